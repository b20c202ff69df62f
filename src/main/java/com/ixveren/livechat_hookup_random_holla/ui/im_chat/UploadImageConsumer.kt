/*
 * Passes each UploadImageSuccess event to an UploadImageRunnable on the activity's UI thread,
 * which sends the uploaded picture as a message.
 */
package com.ixveren.livechat_hookup_random_holla.ui.im_chat

import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import io.reactivex.functions.Consumer

class UploadImageConsumer(val activity: ChatActivity) : Consumer<RxEvents.UploadImageSuccess> {
    override fun accept(success: RxEvents.UploadImageSuccess) {
        activity.runOnUiThread(UploadImageRunnable(this, success))
    }
}
