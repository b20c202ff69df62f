/*
 * Logs each SendSuccess event's message and message_id. It then runs a SendSuccessRunnable on the
 * activity's UI thread, where the sent message is stored and displayed.
 */
package com.ixveren.livechat_hookup_random_holla.ui.im_chat

import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import io.reactivex.functions.Consumer

class SendSuccessConsumer(val activity: ChatActivity) : Consumer<RxEvents.SendSuccess> {
    override fun accept(success: RxEvents.SendSuccess) {
        LogUtil.i("/////Message send  from" + success.message+"//////message_id:" + success.message_id)
        activity.runOnUiThread(
                SendSuccessRunnable(
                        this,
                        success
                )
        )
    }
}
