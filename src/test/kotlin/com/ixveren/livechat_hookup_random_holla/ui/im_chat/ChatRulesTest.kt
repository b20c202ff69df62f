package com.ixveren.livechat_hookup_random_holla.ui.im_chat

import com.google.gson.Gson
import com.ixveren.livechat_hookup_random_holla.App
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.ChatRoomResponse
import com.ixveren.livechat_hookup_random_holla.enums.MessageType
import com.ixveren.livechat_hookup_random_holla.message.RtmMesaageControll
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** How a received RTM message becomes a chat row and a conversation entry. */
@RunWith(RobolectricTestRunner::class)
class ChatRulesTest {

    @Test
    fun receivedMessageJoinsThePeersRoomUnreadAndListsInSeconds() {
        AppPreferences.getInstance().userId = 100007
        val json = Gson().toJson(ChatRoomResponse().apply {
            senderid = "20001"
            sendernickname = "Emma"
            messagetype = MessageType.IMAGE.type
            mediaid = "m1"
            sendtime = 1_700_000_123_456.0
        })
        val rtm = RtmMesaageControll()
        val message = rtm.doMessage(json)
        val recent = rtm.doRecent(json, App.getInstance())
        // The room is "<peer><me>", the key the chat screen reads and its own sent rows use.
        assertEquals(20001100007L, message.room_id)
        assertEquals(message.room_id, recent.room_id)
        assertEquals(listOf(1, 1, "m1"), listOf(message.isComing, message.read, message.content))
        assertEquals(App.getInstance().getString(R.string.image_msg), recent.content)
        assertEquals(1_700_000_123L, recent.time)
    }
}
