/*
 * Records a sent message. It first notifies the view model with the event's message_id, then
 * parses the sent JSON into a ChatRoomResponse. From that it saves a MessageResponse row and a
 * RecentResponse conversation summary to the database, then appends the row to msgList and
 * redraws. The stored id is always freshly generated from the clock, so the event's message_id is
 * used only for the notification.
 */
package com.ixveren.livechat_hookup_random_holla.ui.im_chat

import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.ChatRoomResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.MessageResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.RecentResponse
import com.ixveren.livechat_hookup_random_holla.database.DBHelper
import com.ixveren.livechat_hookup_random_holla.enums.MessageType
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import org.json.JSONObject

class SendSuccessRunnable(private val owner: SendSuccessConsumer, private val success: RxEvents.SendSuccess) : Runnable {
    override fun run() {
            // The view model receives a JSON object holding only the message_id key.
            val map = JSONObject()
            map.put("message_id", success.message_id)
            owner.activity.viewModel.postNotifyData(map)

            val chatRoom = Gson().fromJson(success.message, ChatRoomResponse::class.java)
            //自己生成唯一id
            val message_id = System.currentTimeMillis() + owner.activity.anchorId + AppPreferences.getInstance().userId

            //保存到数据库
            val messageResponse = MessageResponse()
            messageResponse.audio = success.duration
            messageResponse.isComing = 2
            messageResponse.message_type = chatRoom.messagetype
            messageResponse.user_id = chatRoom.senderid.toInt()
            messageResponse.picture = chatRoom.senderhead
            messageResponse.read = 0
            messageResponse.message_id = message_id
            messageResponse.room_id =
                "${owner.activity.anchorId}${chatRoom.senderid}".toLong()

            // Content uses the same per-type mapping as SendFailRunnable; unmatched types leave it
            // unset.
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

            messageResponse.file_path = success.fileName

            // The message row is saved before the recent entry and before any UI change.
            DBHelper.saveMessage(messageResponse)

            val recentResponse = RecentResponse()
            recentResponse.auto = null
            // The recent entry keeps the body for text, but a localized label for image, audio and
            // gift instead of the media or gift id.
            when {
                chatRoom.messagetype == MessageType.TEXT.type -> {
                    recentResponse.content = chatRoom.message
                }
                chatRoom.messagetype == MessageType.IMAGE.type -> {
                    recentResponse.content =
                        owner.activity.getString(R.string.image_msg)
                }
                chatRoom.messagetype == MessageType.AUDIO.type -> {
                    recentResponse.content = owner.activity.getString(R.string.voice_msg)
                }
                chatRoom.messagetype == MessageType.GIFT.type -> {
                    recentResponse.content = owner.activity.getString(R.string.give_a_gift)
                }
            }
            recentResponse.isComing = 2
            recentResponse.message_type = chatRoom.messagetype
            // Here user_id is the anchor, whereas the message row's user_id is the sender.
            recentResponse.user_id = owner.activity.anchorId
            recentResponse.read = 0
            recentResponse.message_id = message_id
            recentResponse.room_id =
                "${owner.activity.anchorId}${chatRoom.senderid}".toLong()
            // Name and picture come from the anchor's profile when it is loaded. Without details
            // or a profile, the name falls back to anchorId as text and the picture to an empty
            // string. data must be non-null whenever anchorDetailResponse is set, since it is read
            // with !!.
            if (owner.activity.anchorDetailResponse != null) {
                val response = owner.activity.anchorDetailResponse!!.data!!
                if (response.profile != null) {
                    recentResponse.name = response.profile!!.nickname
                    recentResponse.picture = response.profile!!.head
                } else {
                    recentResponse.name = owner.activity.anchorId.toString()
                    recentResponse.picture = ""
                }
            } else {
                recentResponse.picture = ""
                recentResponse.name = owner.activity.anchorId.toString()
            }
            // sendtime is divided by 1000 before conversion, so 5500 is stored as 5.
            recentResponse.time = (chatRoom.sendtime / 1000).toLong()
            DBHelper.saveRecent(recentResponse)
            //刷新ui
            owner.activity.msgList.add(messageResponse)
            // setIsFail(false) is applied before the redraw; ids already in failIds from earlier
            // failures stay there.
            owner.activity.imChatAdapter.setIsFail(false)
            owner.activity.imChatAdapter.notifyDataSetChanged()
            owner.activity.findViewById<RecyclerView>(R.id.message_img_rc)
                .scrollToPosition(owner.activity.msgList.size - 1)
    }

}
