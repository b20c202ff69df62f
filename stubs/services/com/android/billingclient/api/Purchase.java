// Stand-in for the Google Play Billing Library 3.x (not served here): only the members this app calls, written from its callers.
package com.android.billingclient.api;

public class Purchase {
    public @interface PurchaseState {
        /**
         * No PENDING state here: every purchase made is already PURCHASED.
         */
        int PURCHASED = 1;
    }

    private final String sku;
    private final String purchaseToken;
    private final int purchaseState;

    Purchase(String sku, String purchaseToken, int purchaseState) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
