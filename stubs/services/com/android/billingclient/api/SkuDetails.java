// Stand-in for the Google Play Billing Library 3.x (not served here): only the members this app calls, written from its callers.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
