// Stand-in for the Google Play Billing Library 3.x (not served here): only the members this app calls, written from its callers.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
