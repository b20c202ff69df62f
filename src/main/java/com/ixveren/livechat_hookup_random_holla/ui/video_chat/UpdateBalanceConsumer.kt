/*
 * Handles a balance-update event by storing the new balance on VideoChatActivity, then updating
 * the recharge UI on the main thread. When the event has business info, activity.isHunting is
 * refreshed from its type. A recharge offer then picks one of two branches. A type-2, unfinished
 * hunting offer with gid 2 shows the recharge button, the coupon texts, a countdown timer and the
 * hunting tip dialog. Any other offer shows the plain recharge tip instead. A notice without an
 * offer hides the hunting button and dialog. The gift dialog's balance is updated on every event
 * that carries data.
 */
package com.ixveren.livechat_hookup_random_holla.ui.video_chat

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.widget.CallImageCoupnTimerView
import com.ixveren.livechat_hookup_random_holla.widget.dialog.RechargeHuntingTipDialog
import io.reactivex.functions.Consumer

internal class UpdateBalanceConsumer(private val activity: VideoChatActivity) : Consumer<RxEvents.UpdateBalanceData> {

    override fun accept(data: RxEvents.UpdateBalanceData) {
        val balanceUpdateResponse = data.balanceUpdateResponse
        // Events with no response or no data are ignored entirely, and the balance is left
        // unchanged.
        if (balanceUpdateResponse?.data != null) {
            // The balance is written before the runnable is posted, so the gift dialog reads this
            // value when the runnable runs.
            activity.amountBalance = balanceUpdateResponse.data.balance

            activity.runOnUiThread(
                object : Runnable {
                    override fun run() {

                        activity.giftDialog.setBalance(activity.amountBalance)

                        if (balanceUpdateResponse.data.biz != null) {
                            // isHunting becomes true only when biz.type is 2. If biz is null, the
                            // previous value is kept.
                            activity.isHunting = balanceUpdateResponse.data.biz.type == 2
                            // If there is no recharge notice, only the balance and isHunting are
                            // updated, and the button and dialogs stay as they were.
                            if (balanceUpdateResponse.data.biz.notify_recharge != null) {
                                if (balanceUpdateResponse.data.biz.notify_recharge.recharge != null) {

                                    val rechargeBean = balanceUpdateResponse.data.biz.notify_recharge.recharge

                                    // All three conditions must hold for the hunting offer. For
                                    // example, type 2, not finished and gid 2 takes this branch,
                                    // while the same event with gid 1 falls to the plain tip
                                    // dialog.
                                    if (balanceUpdateResponse.data.biz.type == 2 && !balanceUpdateResponse.data.biz.isHunting_finished && rechargeBean.gid == 2) {

                                            // 显示
                                            activity.findViewById<RelativeLayout>(R.id.recharge_btn).visibility =
                                                View.VISIBLE

                                            // The coupon token amount and price are shown as plain
                                            // number text.
                                            activity.findViewById<TextView>(R.id.first_coupon_tv).text =
                                                rechargeBean.token_amount.toString()


                                            activity.findViewById<TextView>(R.id.first_coupon_price).text =
                                                rechargeBean.price.toString()

                                            activity.rechargeHuntingTipDialog.setTitle(
                                                balanceUpdateResponse.data.biz.notify_recharge.content,
                                                balanceUpdateResponse.data.balance
                                            )
                                            // The dialog's title is refreshed on every event, but
                                            // it is opened only if it is not already showing, so
                                            // repeated events do not reopen it.
                                            if (!activity.rechargeHuntingTipDialog.isShow()) activity.rechargeHuntingTipDialog.showDialog(
                                                true,
                                                false
                                            )

                                            activity.findViewById<CallImageCoupnTimerView>(R.id.v_timer)
                                                .startTimer()
                                            // The countdown listener shows the recharge button on
                                            // every tick and hides it once the count reaches 0.
                                            activity.findViewById<CallImageCoupnTimerView>(R.id.v_timer)
                                                .setOnListener { countDown ->
                                                    run {
                                                        if (countDown == 0) {
                                                            activity.findViewById<RelativeLayout>(R.id.recharge_btn).visibility =View.GONE
                                                        } else {
                                                            activity.findViewById<RelativeLayout>(R.id.recharge_btn).visibility =View.VISIBLE
                                                        }
                                                    }
                                                }

                                            // Each event replaces the click listener, so a click
                                            // always uses the offer from the latest hunting event.
                                            activity.findViewById<RelativeLayout>(R.id.recharge_btn)
                                                .setOnClickListener() {
                                                    activity.chooseRecharge(rechargeBean)
                                                }

                                            // The dialog's options receive the same offer as the
                                            // button, so both paths recharge with the same
                                            // rechargeBean.
                                            activity.rechargeHuntingTipDialog.setOptionListener(
                                                RechargeTipOptionListener(RechargeCallback(RechargeCallback.Section(activity)), rechargeBean))
                                    } else {
                                        // For a non-hunting offer the hunting button is hidden,
                                        // and the plain tip is offered instead.
                                        activity.findViewById<RelativeLayout>(R.id.recharge_btn).visibility =
                                            View.GONE

                                        activity.rechargeTipDialog.setTitle(balanceUpdateResponse.data.biz.notify_recharge.content)
                                        // The plain tip opens only while the gift dialog is
                                        // closed, although its title is updated either way.
                                        if (!activity.giftDialog.isShow)
                                            activity.rechargeTipDialog.showDialog(true, false)

                                        // Closing the hunting dialog here means the two recharge
                                        // dialogs are not left open together.
                                        if (activity.rechargeHuntingTipDialog.isShow) {
                                            activity.rechargeHuntingTipDialog.dismiss()
                                        }
                                    }

                                }else{
                                    // A notice with no recharge offer hides the hunting button and
                                    // dialog, and shows no other dialog.
                                    activity.findViewById<RelativeLayout>(R.id.recharge_btn).visibility =
                                        View.GONE
                                    if (activity.rechargeHuntingTipDialog.isShow) {
                                        activity.rechargeHuntingTipDialog.dismiss()
                                    }
                                }
                            }

                        }

                    }

                }
            )
        }
    }

}
