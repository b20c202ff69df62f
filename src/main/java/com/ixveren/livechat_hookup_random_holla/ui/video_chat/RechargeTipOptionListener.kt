/*
 * Runs the same purchase flow as a recharge click, but starts it from the charge option of the
 * hunting recharge tip dialog. The item's code starts the purchase. Both listeners send a JSON
 * body with the code and purchase token, save it locally, and post it through the view model with
 * type 2. Only a new purchase also closes the tip dialog.
 */
package com.ixveren.livechat_hookup_random_holla.ui.video_chat

import com.ixveren.livechat_hookup_random_holla.bean.cloud.BalanceUpdateResponse
import com.ixveren.livechat_hookup_random_holla.widget.dialog.RechargeHuntingTipDialog
import org.json.JSONObject

class RechargeTipOptionListener(
    val callback: RechargeCallback,
    val recharge: BalanceUpdateResponse.Data.Biz.NotifyRecharge.Recharge
) : RechargeHuntingTipDialog.OptionListener {
    override fun toCharge() {
        callback.section.activity.googlePayManager.apply {
            // The listeners are registered on the shared googlePayManager after this call, and
            // they replace any set by an earlier recharge click or dialog option.
            initPay(callback.section.activity, recharge.code)
            // Both listeners send the purchase token to the server as the receipt
            setOnListener { purchase, code ->
                val jsonObject = JSONObject()
                val receipt = JSONObject()
                // The body has the same shape as in a recharge click, e.g.
                // {"code":"c1","receipt":{"purchaseToken":"t1"}}.
                jsonObject.put("code", code)
                receipt.put("purchaseToken", purchase.purchaseToken)
                jsonObject.put("receipt", receipt)
                callback.section.activity.saveRechargeSmallTicketData(
                    2,
                    purchase.sku,
                    jsonObject.toString()
                )
                callback.section.activity.viewModel.postChargeData(jsonObject, 2, code)
                // The dialog is dismissed only after the save and the post have been started, so
                // it stays open until the purchase result arrives.
                callback.section.activity.rechargeHuntingTipDialog.dismiss()
            }
            // Unlike the new-purchase path, this path leaves rechargeHuntingTipDialog open.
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
