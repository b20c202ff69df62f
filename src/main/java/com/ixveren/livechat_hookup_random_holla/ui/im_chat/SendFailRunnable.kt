/*
 * Shows a message that failed to send as an outgoing chat row, without writing it to the database.
 * The event's JSON is parsed into a ChatRoomResponse and copied into a MessageResponse. That row
 * replaces the msgList entry with the same message_id, or is appended if there is none. Its id is
 * then added to the adapter's failIds before the list is redrawn and scrolled to the end.
 */
package com.ixveren.livechat_hookup_random_holla.ui.im_chat

import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.ChatRoomResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.MessageResponse
import com.ixveren.livechat_hookup_random_holla.enums.MessageType
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences

class SendFailRunnable(private val owner: SendFailConsumer, private val fail: RxEvents.SendFail) : Runnable {
    override fun run() {

            LogUtil.i("////it.message:" + fail.message)
            val chatRoom = Gson().fromJson(fail.message, ChatRoomResponse::class.java)
            // When the parse yields null, none of the steps below run.
            if (chatRoom != null) {
                //自己生成唯一id
                val message_id: Long
                // A non-zero message_id from the event is reused so the row can match one already
                // in msgList. Otherwise the id is current time in ms plus anchorId plus userId,
                // summed as numbers; for example 1000 + 12 + 345 = 1357.
                if (fail.message_id != 0L) {
                    message_id = fail.message_id
                } else {
                    message_id =
                        System.currentTimeMillis() + owner.activity.anchorId + AppPreferences.getInstance().userId
                }

                val messageResponse = MessageResponse()
                messageResponse.audio = fail.duration
                // isComing 2 is the same value SendSuccessRunnable writes for sent messages.
                messageResponse.isComing = 2
                messageResponse.message_type = chatRoom.messagetype
                messageResponse.user_id = chatRoom.senderid.toInt()
                messageResponse.picture = chatRoom.senderhead
                messageResponse.read = 0
                messageResponse.message_id = message_id
                // room_id joins the anchorId digits with the sender id digits, so anchorId 12 and
                // sender 345 give 12345.
                messageResponse.room_id =
                    "${owner.activity.anchorId}${chatRoom.senderid}".toLong()
                // Text keeps the message body, image and audio store mediaid, and gift stores
                // giftid as a string. Any other type leaves content unset.
                when {
                    messageResponse.message_type == MessageType.TEXT.type -> {
                        messageResponse.content = chatRoom.message
                    }
                    messageResponse.message_type == MessageType.IMAGE.type -> {
                        messageResponse.content = chatRoom.mediaid
                    }
                    messageResponse.message_type == MessageType.AUDIO.type -> {
                        messageResponse.content = chatRoom.mediaid
                    }
                    messageResponse.message_type == MessageType.GIFT.type -> {
                        messageResponse.content = chatRoom.giftid.toString()
                    }
                }

                messageResponse.file_path = fail.fileName
                var old_pos = -1
                // The loop does not stop at a match, so with duplicate ids the last matching index
                // wins. Every element is cast to MessageResponse.
                for (i in 0 until owner.activity.msgList.size) {
                    val msg = owner.activity.msgList[i] as MessageResponse
                    if (msg.message_id == messageResponse.message_id) {
                        old_pos = i
                    }
                }
                if (old_pos != -1) {
                    owner.activity.msgList[old_pos] = messageResponse
                } else {
                    owner.activity.msgList.add(messageResponse)
                }

                // setIsFail(true) and the failIds entry let the adapter mark this row; nothing
                // here removes ids from failIds.
                owner.activity.imChatAdapter.setIsFail(true)
                owner.activity.imChatAdapter.failIds.add(message_id)
                owner.activity.imChatAdapter.notifyDataSetChanged()
                owner.activity.findViewById<RecyclerView>(R.id.message_img_rc)
                    .scrollToPosition(owner.activity.msgList.size - 1)

        }
    }
}
