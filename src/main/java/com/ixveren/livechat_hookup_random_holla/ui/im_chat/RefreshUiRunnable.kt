/*
 * Reloads the whole conversation from the database and replaces the activity's msgList with it.
 * Each loaded message's room is passed to updateUserRead first, then the adapter is redrawn and
 * scrolled to the end.
 */
package com.ixveren.livechat_hookup_random_holla.ui.im_chat

import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.database.DBHelper
import com.ixveren.livechat_hookup_random_holla.utils.LogUtil
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences

class RefreshUiRunnable(private val owner: RefreshUiConsumer) : Runnable {
    override fun run() {
        // The room key is the anchorId digits followed by the userId digits, parsed as a Long; for
        // example anchorId 12 and userId 345 give room 12345.
        val messageResponses = DBHelper.getMessages("${owner.activity.anchorId}${AppPreferences.getInstance()
            .userId}".toLong())
        LogUtil.i("//////收到消息刷新UI" + Gson().toJson(messageResponses))
        for (messageResponse in messageResponses.iterator()) {
            // Called once per message, so a room is updated as many times as it has messages.
            DBHelper.updateUserRead(0, messageResponse.room_id)
        }
        // Clear followed by addAll replaces the list rather than appending, so repeated refreshes
        // do not duplicate rows.
        owner.activity.msgList.clear()
        owner.activity.msgList.addAll(
            messageResponses
        )
        owner.activity.imChatAdapter.notifyDataSetChanged()
        owner.activity.findViewById<RecyclerView>(R.id.message_img_rc)
            .scrollToPosition(owner.activity.msgList.size - 1)
    }
}
