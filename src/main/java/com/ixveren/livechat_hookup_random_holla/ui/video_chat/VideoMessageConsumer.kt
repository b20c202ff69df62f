/*
 * Appends a received in-call chat message to VideoChatActivity's message list on the main thread.
 * It then refreshes the chat adapter and scrolls the message list to the newest entry.
 */
package com.ixveren.livechat_hookup_random_holla.ui.video_chat

import androidx.recyclerview.widget.RecyclerView
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import io.reactivex.functions.Consumer

internal class VideoMessageConsumer(private val activity: VideoChatActivity) : Consumer<RxEvents.VideoMessage> {
    override fun accept(message: RxEvents.VideoMessage) {
        LogUtil.i("/////Message send  from" + message.msg)
        activity.runOnUiThread(
            object : Runnable {
                override fun run() {
                    // The message object is added as received, with no check for repeats, so a
                    // message delivered twice appears twice.
                    activity.msgList.add(message.msg)
                    activity.chatListAdapter.notifyDataSetChanged()
                    activity.findViewById<RecyclerView>(R.id.msg_rc).scrollToPosition(activity.msgList.size - 1)
                }
            }
        )

    }
}
