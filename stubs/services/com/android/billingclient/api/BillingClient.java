// Stand-in for the Google Play Billing Library 3.x (not served here): only the members this app calls, written from its callers.
// The store here takes no payment: every purchase flow ends as cancelled, with no purchase. Only a test may
// let one purchase of a product succeed, by calling testApproveNextPurchase(sku) itself. Purchases made so are
// owned until consumed. Results arrive on the main thread, as from the library.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    // The store of this process (one device, one store account), guarded by BillingClient.class.
    private static final List<String> APPROVED = new ArrayList<>();
    private static final List<Purchase> OWNED = new ArrayList<>();

    /** For tests only: the next purchase flow for this sku ends paid, with a PURCHASED purchase. */
    public static synchronized void testApproveNextPurchase(String sku) {
        APPROVED.add(sku);
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored, so build() never rejects a null one as the library does.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (!pendingPurchases) throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Setup always succeeds here and onBillingServiceDisconnected is never called, while the
     * library calls it when the connection to the Play Store service drops.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            main.post(() -> responseListener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        if (SkuType.INAPP.equals(params.type)) {
            // Every requested sku gets details, known or not, and they carry only the sku; the
            // library returns only products set up for the app, with prices and titles.
            for (String sku : params.skus) details.add(new SkuDetails(sku));
            // A product a test approved is on sale too, whatever list the app asks for.
            synchronized (BillingClient.class) {
                for (String sku : APPROVED) if (!params.skus.contains(sku)) details.add(new SkuDetails(sku));
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return disconnected();
        if (params.skuDetails == null) return result(BillingResponseCode.DEVELOPER_ERROR, "No SkuDetails given");
        String sku = params.skuDetails.getSku();
        BillingResult outcome;
        List<Purchase> bought = null;
        synchronized (BillingClient.class) {
            if (owned(sku)) {
                outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned");
            } else if (APPROVED.remove(sku)) {
                Purchase p = new Purchase(sku, UUID.randomUUID().toString(), Purchase.PurchaseState.PURCHASED);
                OWNED.add(p);
                bought = Collections.singletonList(p);
                outcome = result(BillingResponseCode.OK, "");
            } else {
                outcome = result(BillingResponseCode.USER_CANCELED, "No payment was made");
            }
        }
        final List<Purchase> purchases = bought;
        main.post(() -> listener.onPurchasesUpdated(outcome, purchases));
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        BillingResult outcome;
        if (!ready) {
            outcome = disconnected();
        } else {
            synchronized (BillingClient.class) {
                Purchase found = null;
                for (Purchase p : OWNED) if (p.getPurchaseToken().equals(token)) found = p;
                outcome = found != null && OWNED.remove(found)
                        ? result(BillingResponseCode.OK, "")
                        : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned");
            }
        }
        main.post(() -> responseListener.onConsumeResponse(outcome, token));
    }

    /** Lists the purchases still owned (bought and not yet consumed). */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        // Consumed purchases drop out of this list, whereas the library's history still holds the
        // latest purchase of each sku after it is consumed.
        if (!ready) {
            main.post(() -> responseListener.onPurchaseHistoryResponse(disconnected(), null));
            return;
        }
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType)) {
            synchronized (BillingClient.class) {
                for (Purchase p : OWNED) records.add(new PurchaseHistoryRecord(p.getSku(), p.getPurchaseToken()));
            }
        }
        main.post(() -> responseListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), records));
    }

    private static boolean owned(String sku) {
        for (Purchase p : OWNED) if (p.getSku().equals(sku)) return true;
        return false;
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
    }

    private static BillingResult result(int code, String debugMessage) {
        return new BillingResult(code, debugMessage);
    }
}
