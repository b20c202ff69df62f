/*
 * Applies a user info response to the main screen. It closes the loading dialog. On success it
 * shows the new-user coupon dialog when a draw token is present, and it drives the first-recharge
 * banner nine_view. For first recharge it stores the offer on the activity, feeds the recharge
 * dialog, and treats the newsTime preference as a countdown start: the first response saves the
 * start, later ones resume setTime with what remains or hide the banner. An error code shows the
 * message as a toast.
 */
package com.ixveren.livechat_hookup_random_holla.ui.main

import android.view.View
import android.widget.RelativeLayout

import androidx.lifecycle.Observer

import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.UserInfoResponse
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences

class UserInfoObserver (private val mainActivity: MainActivity): Observer<UserInfoResponse> {
        // The countdown's full length, as MainActivity starts with it; every user answer counts from it.
        private val fullTime = mainActivity.newsLongTime
        override fun onChanged(response: UserInfoResponse) {
            // The loading dialog closes before any check, so it also closes on error codes and
            // null data.
            mainActivity.dismissLoadingDialog()
            if (response.errorCode == HttpCode.SUCCESS.code) {
                if (response.data != null) {
                    if (response.data.activity != null) {
                        val activityBean = response.data.activity

                        // The coupon dialog is shown on every successful response that carries a
                        // draw token, apart from the recharge logic below.
                        if (activityBean.new_user_draw_token != null) {
                            mainActivity.newPersonCouponDialog.setData(activityBean.new_user_draw_token.token_amount)
                            mainActivity.newPersonCouponDialog.showDialog(false)
                        }


                        if (activityBean.first_recharge != null) {
                            LogUtil.i("///////activityBean.first_recharge:" + activityBean.first_recharge)
                            mainActivity.firstRecharge = activityBean.first_recharge
                            mainActivity.newPersonFirstRechargeDialog.setData(activityBean.first_recharge)

                            // A stored newsTime of 0 means no start was saved yet. The countdown
                            // then runs with newsLongTime unchanged, and the current time becomes
                            // the start.
                            if (AppPreferences.getInstance().newsTime == 0L) {
                                mainActivity.setTime()
                                AppPreferences.getInstance().newsTime = System.currentTimeMillis()
                                mainActivity.findViewById<RelativeLayout>(R.id.nine_view).visibility = View.VISIBLE
                            } else {
                                val newsTime = AppPreferences.getInstance().newsTime
                                val elapsed = System.currentTimeMillis() - newsTime
                                // Because fullTime was read when this observer was built, lowering
                                // newsLongTime below does not shorten what later responses count
                                // from.
                                if (elapsed < fullTime) {
                                    // setTime runs for what is left of the full length:
                                    // 60000 with elapsed 20000 leaves 40000.
                                    mainActivity.newsLongTime = fullTime - elapsed
                                    mainActivity.setTime()
                                    mainActivity.findViewById<RelativeLayout>(R.id.nine_view).visibility = View.VISIBLE
                                } else {
                                    // Once elapsed time reaches the full length, the banner stays
                                    // hidden.
                                    mainActivity.findViewById<RelativeLayout>(R.id.nine_view).visibility = View.GONE
                                }
                            }

                            // The click listener is set whether the banner ended up visible or
                            // gone, and a tap opens the recharge dialog filled above.
                            mainActivity.findViewById<RelativeLayout>(R.id.nine_view).setOnClickListener {
                                mainActivity.newPersonFirstRechargeDialog.showDialog(false)
                            }

                        } else {
                            // With no first_recharge offer the banner is hidden. With null data or
                            // a null activity block it keeps whatever visibility it had.
                            mainActivity.findViewById<RelativeLayout>(R.id.nine_view).visibility = View.GONE
                        }
                    }
                }
            } else {
                mainActivity.toastShort(response.message)
            }
        }
    }
