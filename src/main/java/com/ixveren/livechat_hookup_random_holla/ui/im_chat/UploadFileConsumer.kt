/*
 * Passes each UploadFileSuccess event to an UploadFileRunnable on the activity's UI thread, which
 * sends the uploaded voice clip as a message.
 */
package com.ixveren.livechat_hookup_random_holla.ui.im_chat

import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import io.reactivex.functions.Consumer

class UploadFileConsumer(val activity: ChatActivity) : Consumer<RxEvents.UploadFileSuccess> {
    override fun accept(success: RxEvents.UploadFileSuccess) {
        activity.runOnUiThread(UploadFileRunnable(this, success))
    }
}
