/*
 * Robolectric tests of RtmMesaageControll and ImChatRecordListAdapter without the app's screens: a
 * ChatRoomResponse is serialized with Gson as an incoming RTM message, and doMessage and doRecent
 * turn it into the stored chat row and the conversation-list entry. Each test sets the signed-in
 * user id first, because the room id joins the peer's id with it. The second test also passes both
 * through saveMessage with a real RtmClient and polls the Room database, since storing happens off
 * the test thread. The last one binds a recycled conversation row.
 */
package com.ixveren.livechat_hookup_random_holla.ui.im_chat

import android.graphics.Bitmap
import android.widget.FrameLayout
import com.google.gson.Gson
import com.ixveren.livechat_hookup_random_holla.App
import com.ixveren.livechat_hookup_random_holla.AppTest
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.ChatRoomResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.RecentResponse
import com.ixveren.livechat_hookup_random_holla.database.DBHelper
import com.ixveren.livechat_hookup_random_holla.enums.MessageType
import com.ixveren.livechat_hookup_random_holla.message.RtmMesaageControll
import com.ixveren.livechat_hookup_random_holla.ui.im_chat.adapter.ImChatRecordListAdapter
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import host.RtmListener
import io.agora.rtm.RtmClient
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** How a received RTM message becomes a chat row and a conversation entry. */
@RunWith(RobolectricTestRunner::class)
class ChatRulesTest {
    @Before
    fun newProcess() = AppTest.newProcess()

    @Test
    fun receivedMessageJoinsThePeersRoomUnreadAndListsInSeconds() {
        // doMessage and doRecent read this id to build the room, so it is set first.
        AppPreferences.getInstance().userId = 100007
        val json = Gson().toJson(ChatRoomResponse().apply {
            senderid = "20001"
            sendernickname = "Emma"
            messagetype = MessageType.IMAGE.type
            mediaid = "m1"
            // sendtime is in milliseconds.
            sendtime = 1_700_000_123_456.0
        })
        val rtm = RtmMesaageControll()
        val message = rtm.doMessage(json)
        val recent = rtm.doRecent(json, App.getInstance())
        // The room is "<peer><me>", the key the chat screen reads and its own sent rows use.
        assertEquals(20001100007L, message.room_id)
        // The conversation entry gets the same room id, which is how the list and the chat screen
        // meet.
        assertEquals(message.room_id, recent.room_id)
        // isComing 1 marks a received row (sent rows have 2), read is 1, and an image keeps its
        // media id as content.
        assertEquals(listOf(1, 1, "m1"), listOf(message.isComing, message.read, message.content))
        // The list shows the image string, not the media id.
        assertEquals(App.getInstance().getString(R.string.image_msg), recent.content)
        // 1_700_000_123_456 ms becomes 1_700_000_123: the time is kept in whole seconds.
        assertEquals(1_700_000_123L, recent.time)
    }

    @Test
    fun mediaWhoseDownloadFailsIsStillStored() { // a received picture and a voice message whose files can't be fetched
        AppPreferences.getInstance().userId = 100007
        DBHelper.getRoom()
        val rtm = RtmMesaageControll()
        // saveMessage takes an RtmClient for fetching the media; "gone" names no stored file, so
        // both fetches fail.
        val client = RtmClient.createInstance(App.getInstance(), "app", RtmListener())
        for ((sender, type) in listOf("20001" to MessageType.IMAGE.type, "20002" to MessageType.AUDIO.type)) {
            val json = Gson().toJson(ChatRoomResponse().apply { senderid = sender; sendernickname = "A"; messagetype = type; mediaid = "gone" })
            rtm.saveMessage(rtm.doMessage(json), rtm.doRecent(json, App.getInstance()), client, App.getInstance())
        }
        fun stored() = listOf(20001100007L, 20002100007L).map { room -> DBHelper.getRoom().messageDao().getRoomMessages(room).map { it.content } }
        // saveMessage stores off the test thread, so both rooms are polled every 50 ms for up to
        // five seconds.
        val end = System.currentTimeMillis() + 5000
        while (stored() != listOf(listOf("gone"), listOf("gone")) && System.currentTimeMillis() < end) Thread.sleep(50)
        // Each room holds its one row with the media id as content, the failed download
        // notwithstanding.
        assertEquals(listOf(listOf("gone"), listOf("gone")), stored())
        client.release()
    }

    @Test
    fun conversationWithoutPictureShowsThePlaceholderOnARecycledRow() {
        // A conversation with a name and no picture.
        val adapter = ImChatRecordListAdapter(listOf(RecentResponse().apply { name = "Ann" }))
        val row = adapter.onCreateViewHolder(FrameLayout(App.getInstance()), 0)
        row.messageImgAvatar.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)) // the row's last conversation's picture
        adapter.onBindViewHolder(row, 0)
        // createdFromResId tells which drawable resource was set: the earlier bitmap must be
        // replaced by the placeholder, not kept.
        assertEquals(R.drawable.img_place_head, shadowOf(row.messageImgAvatar.drawable).createdFromResId)
    }
}
