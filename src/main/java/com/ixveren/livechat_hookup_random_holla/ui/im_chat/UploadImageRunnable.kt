/*
 * Sends an uploaded picture as an image chat message through sendToMessage. The media id is passed
 * twice, with 0, the local file name, a duration of 0 and the event's message_id.
 */
package com.ixveren.livechat_hookup_random_holla.ui.im_chat

import com.ixveren.livechat_hookup_random_holla.enums.MessageType
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents

class UploadImageRunnable(private val owner: UploadImageConsumer, private val success: RxEvents.UploadImageSuccess) : Runnable {
    override fun run() {
            val mediaId = success.mediaId
            owner.activity.sendToMessage(
                mediaId,
                MessageType.IMAGE.type,
                0,
                mediaId,
                success.fileName, 0,
                success.message_id
            )

    }

}
