/*
 * Forwards each SendFail event, together with this consumer, to a SendFailRunnable that runs on
 * the activity's UI thread.
 */
package com.ixveren.livechat_hookup_random_holla.ui.im_chat

import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import io.reactivex.functions.Consumer

class SendFailConsumer(val activity: ChatActivity) : Consumer<RxEvents.SendFail> {
    override fun accept(fail: RxEvents.SendFail) {
        activity.runOnUiThread(SendFailRunnable(this, fail))
    }
}
