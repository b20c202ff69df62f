/*
 * Sends an uploaded voice recording as an audio chat message. The media id goes into both the
 * first and fourth arguments of sendToMessage, along with 0, the local file path, the recorded
 * duration and the event's message_id.
 */
package com.ixveren.livechat_hookup_random_holla.ui.im_chat

import com.ixveren.livechat_hookup_random_holla.enums.MessageType
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents

class UploadFileRunnable(private val owner: UploadFileConsumer, private val success: RxEvents.UploadFileSuccess) : Runnable {
    override fun run() {
            val mediaId = success.mediaId
            owner.activity.sendToMessage(
                mediaId,
                MessageType.AUDIO.type,
                0,
                mediaId,
                success.filePath,
                success.duration,
                success.message_id
            )

    }

}
