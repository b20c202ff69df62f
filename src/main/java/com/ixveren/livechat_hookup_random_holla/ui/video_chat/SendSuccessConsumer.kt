/*
 * Turns a "message sent" event into a local outgoing chat entry for the current video call. The
 * event's JSON payload is parsed into a ChatRoomResponse. Its fields, together with the call
 * partner from activity.newCallBean, fill a MessageResponse, which is appended to
 * activity.msgList. The chat list is then redrawn and scrolled to the bottom, all on the UI
 * thread.
 */
package com.ixveren.livechat_hookup_random_holla.ui.video_chat

import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.ChatRoomResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.MessageResponse
import com.ixveren.livechat_hookup_random_holla.enums.MessageType
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import io.reactivex.functions.Consumer

internal class SendSuccessConsumer(private val activity: VideoChatActivity) : Consumer<RxEvents.SendSuccess> {


    /**
     * The log line runs on the calling thread. Everything that reads or changes the activity's
     * list and views is posted to the UI thread.
     */
    override fun accept(success: RxEvents.SendSuccess) {
        LogUtil.i("/////Message send  from" + success.message)
        activity.runOnUiThread(
            object : Runnable {
                override fun run() {
                    // If there is no current call, or the call has no partner, the event is
                    // dropped and nothing is added to the list.
                    if (activity.newCallBean != null && activity.newCallBean!!.data != null && activity.newCallBean!!.data.other_people != null){

                        val targetID = activity.newCallBean!!.data.other_people.id
                        // A payload that is not valid JSON for ChatRoomResponse makes Gson throw
                        // inside the posted runnable.
                        val msgContentBean = Gson().fromJson(success.message, ChatRoomResponse::class.java)
                        // The id is the sum of the current millisecond time, the partner id and
                        // the own user id. For example, a time of 1,000,000 with partner 5 and
                        // user 7 gives 1,000,012.
                        val messageID: Long =
                            System.currentTimeMillis() + targetID + AppPreferences.getInstance().userId
                        val messageBean = MessageResponse()
                        messageBean.setAudio(success.duration)
                        messageBean.setIsComing(2)
                        messageBean.setMessage_type(msgContentBean.getMessagetype())
                        messageBean.setUser_id(msgContentBean.senderid.toInt())
                        messageBean.setPicture(msgContentBean.senderhead)
                        messageBean.setRead(0)
                        messageBean.setMessage_id(messageID)
                        // The room id joins the two ids as decimal text and parses the result. For
                        // example, partner 12 and sender 34 give "1234", which becomes 1234.
                        // toLong throws NumberFormatException if the joined digits exceed the Long
                        // range.
                        messageBean.setRoom_id((targetID.toString() + msgContentBean.senderid).toLong())
                        // The content field depends on the message type: text uses the message
                        // body, image and audio use the media id, and gift uses the gift id as
                        // text. Any other type leaves content unset.
                        if (messageBean.getMessage_type() == MessageType.TEXT.type) {
                            messageBean.setContent(msgContentBean.message)
                        } else if (messageBean.getMessage_type() == MessageType.IMAGE.type) {
                            messageBean.setContent(msgContentBean.mediaid)
                        } else if (messageBean.getMessage_type() == MessageType.AUDIO.type) {
                            messageBean.setContent(msgContentBean.mediaid)
                        } else if (messageBean.getMessage_type() == MessageType.GIFT.type) {
                            messageBean.setContent(msgContentBean.giftid.toString())
                        }
                        // The local file name from the event is kept on the entry alongside the
                        // server-side media id.
                        messageBean.setFile_path(success.fileName)
                        activity.msgList.add(messageBean)
                        activity.chatListAdapter.notifyDataSetChanged()
                        // The list was just appended to, so size - 1 is a valid index of the
                        // newest entry.
                        activity.findViewById<RecyclerView>(R.id.msg_rc).scrollToPosition(activity.msgList.size - 1)
                    }

                }
            }
        )

    }
}
