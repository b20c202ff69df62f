/*
 * Runs a one-time in-app purchase through the Play Billing library. initPay builds a client tied
 * to the activity, connects, looks up a fixed product list and launches the purchase flow for the
 * product whose id equals orderID. Play reports the outcome to the PurchasesUpdatedListener, which
 * consumes each completed purchase and only then hands it to the callback set by setOnListener.
 * When Play reports the item as already owned, or a consume fails, queryHistory consumes past
 * in-app purchases and reports each one to the history callback. Both callbacks should be set
 * before initPay, and release closes the connection.
 */
package com.ixveren.livechat_hookup_random_holla.ui.google_payment

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.gson.Gson
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil

class GooglePayManager {

    /**
     * Set only by initPay. Methods that reach it through !! throw if initPay has not run, and the
     * null-checked ones simply do nothing.
     */
    private var billingClient: BillingClient? = null
    /**
     * Receives the purchase and its sku, but only after consumeAsync returns OK for that purchase.
     */
    private var listener: ((Purchase, String) -> Unit)? = null
    /**
     * Receives a history record and its sku, but only after that record's consume returns OK.
     */
    private var historyListener: ((PurchaseHistoryRecord, String) -> Unit)? = null
    private var purchasesUpdatedListener: PurchasesUpdatedListener? = null

    fun setOnListener(listener: (Purchase, String) -> Unit) {
        this.listener = listener
    }

    fun setOnHistoryListener(historyListener: (PurchaseHistoryRecord, String) -> Unit) {
        this.historyListener = historyListener
    }

    /**
     * The purchase listener captures the activity so handlePurchase gets it for every update. The
     * purchase flow starts only from a successful setup callback, so it never runs on an
     * unconnected client.
     */
    fun initPay(activity: Activity, orderID: String) {

        purchasesUpdatedListener = object : PurchasesUpdatedListener {
            override fun onPurchasesUpdated(
                billingResult: BillingResult,
                purchases: List<Purchase>?
            ) {

                LogUtil.i("//////purchase2:${billingResult.responseCode}")
                // Codes other than OK and ITEM_ALREADY_OWNED are only logged here. This includes a
                // user cancel.
                when (billingResult.responseCode) {

                    BillingClient.BillingResponseCode.OK -> {
                        if (purchases != null) {
                            for (purchase in purchases) {
                                handlePurchase(purchase, activity)
                            }
                        }
                    }

                    BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                        // An owned, unconsumed earlier purchase blocks buying the same item again,
                        // so past purchases are consumed to clear it.
                        queryHistory()
                    }
                }
            }
        }

        billingClient = BillingClient
            .newBuilder(activity)
            .setListener(purchasesUpdatedListener!!)
            .enablePendingPurchases()
            .build()
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {

            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {

                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails(orderID, activity)
                }
            }
        })
    }

    /**
     * All seven ids are requested in one query, and only the returned entry whose sku equals
     * orderID is bought. An orderID missing from the list or from the result starts no flow.
     */
    fun querySkuDetails(orderID: String, activity: Activity) {

        val skuList = ArrayList<String>()
        skuList.add("com.usapp.stripchat.1")
        skuList.add("com.usapp.stripchat.2")
        skuList.add("com.usapp.stripchat.3")
        skuList.add("com.usapp.stripchat.4")
        skuList.add("com.usapp.stripchat.5")
        skuList.add("com.usapp.stripchat.6")
        skuList.add("com.usapp.stripchat.7")

        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        billingClient!!.querySkuDetailsAsync(
            params.build()
        ) { billingResult, skuDetailsList ->

            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                // Skus in the list are distinct, so at most one entry matches and at most one flow
                // is launched.
                for (i in skuDetailsList.indices) {

                    if (orderID == skuDetailsList[i].sku) {
                        LogUtil.i("////orderID:${orderID}------:${skuDetailsList[i].sku}")
                        toBuy(skuDetailsList[i], activity)
                    }
                }
            }
        }
    }

    fun toBuy(skuDetails: SkuDetails, activity: Activity) {

        val billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        billingClient!!.launchBillingFlow(activity, billingFlowParams).responseCode
    }

    /**
     * A purchase whose state is not PURCHASED, such as a pending one, returns without being
     * consumed or reported.
     */
    fun handlePurchase(purchase: Purchase, activity: Activity) {

        if (billingClient == null) {
            return
        }

        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            return
        }

        // The consume result decides the path. OK reports the purchase to the main callback, a
        // disconnect is only logged, and every other failure falls back to consuming from history.
        val listener = ConsumeResponseListener { billingResult, _ ->

            when (billingResult.responseCode) {

                BillingClient.BillingResponseCode.OK -> {
                    this@GooglePayManager.listener?.invoke(purchase, purchase.sku)
                }

                -1 -> {
                    LogUtil.i("//////purchase44:网络原因")
                }
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {

                    LogUtil.d("//////purchase8:${billingResult.debugMessage}")
                    queryHistory()
                }

                else -> {

                    queryHistory()
                    LogUtil.d("//////purchase9:${billingResult.responseCode}//////billingResult.debugMessage::::${billingResult.debugMessage}/////::::${Gson().toJson(purchase)}")
                }
            }
        }

        // Consuming needs a ready connection. If the client is not ready it reconnects first, and
        // the consume happens only if setup returns OK. Otherwise the purchase stays unconsumed.
        if (billingClient!!.isReady) {

            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            billingClient!!.consumeAsync(consumeParams, listener)

        } else {

            billingClient!!.startConnection(object : BillingClientStateListener {
                override fun onBillingServiceDisconnected() {

                }

                override fun onBillingSetupFinished(billingResult: BillingResult) {

                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

                        val consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                        billingClient!!.consumeAsync(consumeParams, listener)
                    }
                }
            })
        }
    }

    /**
     * A consume that does not return OK is logged and dropped, so the history callback never fires
     * for that record.
     */
    fun handlePurchaseHistory(purchase: PurchaseHistoryRecord) {

        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        val listener = ConsumeResponseListener { billingResult, _ ->

            LogUtil.i("//////purchase:${billingResult.responseCode}/////token:${purchase.purchaseToken}")
            // 处理消耗的结果
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
// 消耗成功，可能需要发放对应的权益或奖励
                historyListener?.invoke(purchase, purchase.sku)
            }
        }

        if (billingClient != null) {

            billingClient!!.consumeAsync(consumeParams, listener)
        }
    }

    fun isGooglePlayInstalled(context: Context): Boolean {

        val packageManager = context.packageManager
        try {
            val packageInfo = packageManager.getPackageInfo(
                "com.ixveren.livechat_hookup_random_holla",
                PackageManager.GET_ACTIVITIES
            )
            return (packageInfo.applicationInfo.loadLabel(packageManager) as String) != "Market"
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return false
    }

    /**
     * Walks the in-app purchase history and consumes each record separately. Each record's result
     * reaches historyListener on its own, so one failure does not stop the others.
     */
    private fun queryHistory() {
        if (billingClient != null) {

            billingClient!!.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP) { billingResult, purchases ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (purchase in purchases) {
                        handlePurchaseHistory(purchase)
                    }
                }
            }
        }
    }

    fun release() {
        if (billingClient == null) {
            return
        }

        // endConnection is called only on a ready client, and the client reference is kept after
        // the connection ends.
        if (billingClient!!.isReady) {
            billingClient!!.endConnection()
        }
    }
}
