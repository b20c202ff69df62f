/*
 * Starts a purchase of the clicked recharge item through the activity's googlePayManager, using
 * the item's code. It then registers two listeners, one for a new purchase and one for a history
 * purchase. Each builds a JSON body, saves it locally with the sku, and posts it through the view
 * model with type 2.
 */
package com.ixveren.livechat_hookup_random_holla.ui.video_chat

import android.view.View
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BalanceUpdateResponse
import org.json.JSONObject

class RechargeClickListener(
    val callback: RechargeCallback,
    val recharge: BalanceUpdateResponse.Data.Biz.NotifyRecharge.Recharge
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Every dependency is reached through callback.section.activity, so the listener works
        // only while that activity is alive.
        callback.section.activity.googlePayManager.apply {
            // initPay is called before the listeners are set. Any result it reports synchronously
            // would reach whatever listeners were registered earlier.
            initPay(callback.section.activity, recharge.code)
            // Both listeners send the purchase token to the server as the receipt
            setOnListener { purchase, code ->
                val jsonObject = JSONObject()
                val receipt = JSONObject()
                // For code "c1" and token "t1", the body is
                // {"code":"c1","receipt":{"purchaseToken":"t1"}}.
                jsonObject.put("code", code)
                receipt.put("purchaseToken", purchase.purchaseToken)
                jsonObject.put("receipt", receipt)
                // The ticket is saved locally before the network post, so a failed post still
                // leaves a saved copy of the same body.
                callback.section.activity.saveRechargeSmallTicketData(
                    2,
                    purchase.sku,
                    jsonObject.toString()
                )
                callback.section.activity.viewModel.postChargeData(jsonObject, 2, code)
            }
            // The history path builds and saves exactly the same body as a new purchase.
            setOnHistoryListener { purchase, code ->
                val jsonObject = JSONObject()
                val receipt = JSONObject()
                jsonObject.put("code", code)
                receipt.put("purchaseToken", purchase.purchaseToken)
                jsonObject.put("receipt", receipt)
                callback.section.activity.saveRechargeSmallTicketData(
                    2,
                    purchase.sku,
                    jsonObject.toString()
                )
                callback.section.activity.viewModel.postChargeData(jsonObject, 2, code)
            }
        }
    }
}
