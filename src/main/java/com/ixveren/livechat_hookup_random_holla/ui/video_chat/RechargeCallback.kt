/*
 * Carries a VideoChatActivity, wrapped in a nested Section, to the recharge listeners, and lets
 * the activity start a recharge purchase directly.
 */
package com.ixveren.livechat_hookup_random_holla.ui.video_chat

import com.ixveren.livechat_hookup_random_holla.bean.cloud.BalanceUpdateResponse

/**
 * What RechargeClickListener and RechargeTipOptionListener buy for: the call screen in section.
 */
class RechargeCallback(val section: Section) {
    class Section(val activity: VideoChatActivity)
}

/**
 * Buys the hunting offer's recharge through Google Play, as a tap on its recharge button does.
 */
internal fun VideoChatActivity.chooseRecharge(recharge: BalanceUpdateResponse.Data.Biz.NotifyRecharge.Recharge) {
    // onClick receives a null view, and a new listener and callback are created on every call.
    RechargeClickListener(RechargeCallback(RechargeCallback.Section(this)), recharge).onClick(null)
}
