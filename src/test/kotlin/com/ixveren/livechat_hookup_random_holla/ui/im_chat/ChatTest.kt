/*
 * End-to-end tests of the messages tab and ChatActivity under Robolectric against the test
 * backend; each anchor is a second RTM client in this process (AnchorPhone) that sends messages
 * and records what it gets. Every test starts from home, which makes a guest, claims the gift, and
 * pauses and resumes the top screen so MainActivity logs into RTM with the loaded app id and
 * token. Checks read three places: the views (rows, shown, failButtons), the local Room database
 * through DBHelper, and the backend's control/state record of charged messages. The speaker hook
 * records every media source the player loads.
 */
package com.ixveren.livechat_hookup_random_holla.ui.im_chat

import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.ixveren.livechat_hookup_random_holla.AppTest
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.MessageResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.NewCallResponse
import com.ixveren.livechat_hookup_random_holla.database.DBHelper
import com.ixveren.livechat_hookup_random_holla.enums.MessageType
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.PersonDetailsActivity
import com.ixveren.livechat_hookup_random_holla.ui.google_payment.GooglePayActivity
import com.ixveren.livechat_hookup_random_holla.ui.invite_answer.CallInviteActivity
import com.ixveren.livechat_hookup_random_holla.ui.main.MainActivity
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmRequestId
import host.AnchorPhone
import host.PhoneMicrophone
import host.RtmListener
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

/** The conversation list and the one-to-one chat, the anchor played by a second RTM client of this process. */
@Config(shadows = [PhoneMicrophone::class])
class ChatTest : AppTest() {
    /**
     * Every DataSource the player is asked to load, in order; the voice test looks for the
     * recorded file here.
     */
    private val played = CopyOnWriteArrayList<DataSource>()

    /** The phone's speaker: Robolectric's player plays only media it is told of; here every sound lasts a minute. */
    @Before
    fun speaker() = ShadowMediaPlayer.setMediaInfoProvider {
        played.add(it)
        // Every sound lasts 60 s and gets an info event scheduled at the 60 s mark.
        ShadowMediaPlayer.MediaInfo(60_000, 0).apply { scheduleInfoAtOffset(60_000, 0, 0) }
    }

    @Test
    fun conversationListPinsSupportAndCountsUnread() {
        val main = home()
        val emma = anchor(20001)
        val olivia = anchor(20002)
        // secondsAgo back-dates the message, so Emma's conversation is older than Olivia's.
        emma.say("hi from Emma", secondsAgo = 120)
        // Waiting for the first row to be stored before sending more keeps Emma's two messages in
        // send order.
        until("first message stored") { DBHelper.getAllMessages().size == 1 }
        emma.say("are you there?", secondsAgo = 60)
        olivia.say("hello from Olivia")
        // Tab 2 of the main tab layout holds the messages list.
        phone.item("main_tab_layout", 2)
        until("support first, then the newest conversation, unread counts") {
            // Customer Service is pinned first with no badge, then newest first: Olivia with 1
            // unread, Emma with 2.
            rows(main) == listOf("Customer Service" to "", "Olivia" to "1", "Emma" to "2")
        }
        phone.item("message_rc", 2)
        val chat = top(ChatActivity::class.java)
        until("Emma's messages, oldest first") { shown(chat) == listOf("hi from Emma", "are you there?") }
        back()
        // Reading Emma's chat clears only her badge; Olivia's stays at 1.
        until("Emma's conversation read") { rows(main).getOrNull(2) == "Emma" to "" }
        assertEquals("1", rows(main)[1].second)
    }

    @Test
    fun sendsTextChargedOverRtmAndStored() {
        home()
        val emma = anchor(20001)
        val chat = chatFromTheProfile()
        assertEquals(20001, chat.anchorId)
        // Balance before any send, to check the charge against.
        val balance = me().get("balance").asInt
        // A tap with an empty input sends nothing: the anchor must later get only "Hi Emma".
        tap("chat_send")
        phone.type("chat_input", "Hi Emma")
        tap("chat_send")
        until("sent message shown") { shown(chat) == listOf("Hi Emma") }
        until("the anchor got it") { emma.got.map { it.message } == listOf("Hi Emma") }
        // The RTM message carries the user's id as a string sender id.
        assertEquals(AppPreferences.getInstance().userId.toString(), emma.got[0].senderid)
        val sent = sentMessages().single()
        assertEquals("Hi Emma", sent.get("message").asString)
        // The backend charged 2 coins for this text, and the balance fell by exactly that.
        assertEquals(2, sent.get("price").asInt)
        assertEquals(balance - 2, me().get("balance").asInt)
        // The backend sets notified once chat/notify is called, which can come after the send
        // shows.
        until("chat/notify") { sentMessages().single().get("notified").asBoolean }
        val stored = DBHelper.getMessages(room(20001)).single()
        // isComing 2 marks a sent row.
        assertEquals(listOf("Hi Emma", 2), listOf(stored.content, stored.isComing))
        assertEquals("", chat.findViewById<TextView>(R.id.chat_input).text.toString())
    }

    @Test
    fun sendsAPictureAndAVoiceMessageAndPlaysItBack() {
        val main = home()
        val emma = anchor(20001)
        val chat = conversation(main, emma)
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        // A 64×48 PNG in the public Pictures folder, for the picker to list.
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", File(pictures, "beach.png"))
        tap("chat_picture")
        // Picks the first item of the picker's list.
        phone.item("RecyclerView", 0)
        top(ChatActivity::class.java)
        until("picture sent") { emma.got.any { it.messagetype == MessageType.IMAGE.type } }
        val picture = emma.got.last()
        val row = awaitRow("picture row") { sentRows(chat).firstOrNull { it.message_type == MessageType.IMAGE.type } }
        assertEquals(picture.mediaid, row.content)
        // The sent row's local file and what the anchor downloads by media id must be the same
        // bytes.
        assertArrayEquals(File(row.file_path!!).readBytes(), emma.download(picture.mediaid))

        // The first tap starts recording and shows record_view; 2.5 s of clock pass before the
        // second tap stops it, with PhoneMicrophone standing in for the microphone.
        tap("chat_record")
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.record_view).visibility)
        phone.run(2500)
        tap("chat_record")
        until("voice sent") { emma.got.any { it.messagetype == MessageType.AUDIO.type } }
        val voice = awaitRow("voice row") { sentRows(chat).firstOrNull { it.message_type == MessageType.AUDIO.type } }
        // The stored length covers at least the 2500 ms that ran.
        assertTrue(voice.audio >= 2500)
        assertArrayEquals(File(voice.file_path!!).readBytes(), emma.download(emma.got.last().mediaid))
        // Two charged messages, typed 1 and 2 in the order sent: the picture, then the voice.
        assertEquals(listOf(1, 2), sentMessages().map { it.get("type").asInt })
        // Row 2 is the voice row, after the anchor's hello and the picture; the tap goes to its
        // voice_btn.
        phone.item("message_img_rc", 2, "voice_btn")
        // Playback loaded the very file that was recorded.
        assertTrue(played.contains(DataSource.toDataSource(voice.file_path)))
    }

    @Test
    fun receivesWhileOpenAndResendsAFailedMessage() { // receive, resend
        val main = home()
        val emma = anchor(20001)
        val chat = conversation(main, emma)
        emma.say("still there?")
        until("received message shown") { shown(chat) == listOf("hello", "still there?") }
        // Messages that arrive while the chat is open are stored with read 0.
        assertTrue(DBHelper.getMessages(room(20001)).all { it.read == 0 })
        phone.type("chat_input", "yes")
        tap("chat_send")
        until("reply delivered") { emma.got.map { it.message } == listOf("yes") }

        // Another login under the user's id takes the RTM session: the message is charged but can't go out.
        val elsewhere = RtmClient.createInstance(chat, AppPreferences.getInstance().agoraId, RtmListener())
        elsewhere.login("t", AppPreferences.getInstance().userId.toString(), null)
        phone.type("chat_input", "lost")
        tap("chat_send")
        // Only the fourth row, index 3, "lost", shows the resend button.
        until("failed row") { shown(chat).lastOrNull() == "lost" && failButtons(chat) == listOf(3) }
        // Three rows: the failed message is not in the database until it is resent.
        assertEquals(3, DBHelper.getMessages(room(20001)).size)
        chat.rtmMesaageControll!!.loginRtm(chat.rtmClient!!, AppPreferences.getInstance().agoraToken) // back online
        elsewhere.release()
        // Resends through row 3's fail button.
        phone.item("message_img_rc", 3, "message_fail_btn")
        // The anchor gets "lost" once, and no row shows the resend button anymore.
        until("resent once") { emma.got.map { it.message } == listOf("yes", "lost") && failButtons(chat).isEmpty() }
        val all = listOf("hello", "still there?", "yes", "lost")
        until("the resent row shown and stored once") { shown(chat) == all && DBHelper.getMessages(room(20001)).map { it.content } == all }
        // Three charges for this user's sends, the resend included.
        assertEquals(3, sentMessages().size)
    }

    @Test
    fun callsFromTheChatAndListsTheCall() { // call from a chat over the profile; call records
        val main = home()
        chatFromTheProfile()
        tap("chat_call")
        val invite = top(CallInviteActivity::class.java)
        phone.run(300)
        assertEquals(1, phone.stack.count { it.act is CallInviteActivity }) // the profile under the chat opens none
        // The invite carries the anchor the chat was with as the other party.
        assertEquals(20001, (invite.intent.getSerializableExtra("newCallBean") as NewCallResponse).data.other_people.id)
        // The backend holds exactly one call of this user, to anchor 20001.
        assertEquals(listOf(20001), backend("control/state").getAsJsonObject("data").getAsJsonArray("calls").map { it.asJsonObject }
            .filter { it.get("user").asInt == AppPreferences.getInstance().userId }.map { it.get("anchor").asInt })
        // Hanging up leads back through the stack: chat, then profile, then main.
        tap("hang_up_btn")
        top(ChatActivity::class.java)
        back()
        top(PersonDetailsActivity::class.java)
        back()
        top(MainActivity::class.java)
        phone.item("main_tab_layout", 2)
        until("messages page") { phone.find("message_list_slr") != null }
        // A pull refreshes the messages page, which brings in the call record.
        phone.pull("message_list_slr")
        until("call record listed") {
            main.findViewById<RecyclerView>(R.id.call_record_rc).let { rc ->
                rc.visibility == View.VISIBLE && rc.childCount == 1 && rc.getChildAt(0).findViewById<TextView>(R.id.record_age_tv).text == "Emma"
            }
        }
    }

    @Test
    fun refusedChargeOpensRechargeOrToasts() { // chat/message errors: 402 opens the store, others toast
        val main = home()
        // A separate anchor, so removing it later leaves the shared anchors alone.
        val gone = backend("control/anchor?nickname=Gone", true).getAsJsonObject("data").get("id").asInt
        val chat = conversation(main, anchor(gone))
        val me = AppPreferences.getInstance().userId
        // One coin is less than a text costs, so the send is refused with 402 and the store opens.
        backend("control/balance?user_id=$me&coins=1", true)
        phone.type("chat_input", "too dear")
        tap("chat_send")
        top(GooglePayActivity::class.java)
        back()
        top(ChatActivity::class.java)
        // With the anchor gone, the next charge fails with another error, shown only as a toast.
        backend("control/anchor?remove=$gone", true)
        phone.type("chat_input", "still there?")
        tap("chat_send")
        until("error toast") { ShadowToast.getTextOfLatestToast() == "No such user $gone" }
        // Neither refused message is shown in the chat or recorded as charged.
        assertEquals(listOf("hello"), shown(chat))
        assertTrue(sentMessages().isEmpty())
    }

    /** A new guest on the main screen, the new-user gift claimed. A token that came before the ini's app id is used from
     *  MainActivity's next resume on (its initRtm), so the user looks away and back once to be sure of messaging. */
    private fun home(): MainActivity {
        val main = guest()
        until("new-user gift offered") { phone.find("claim_btn") != null }
        tap("claim_btn")
        // Both must be in place before the pause and resume below.
        until("app id and token loaded") { AppPreferences.getInstance().agoraId.isNotBlank() && AppPreferences.getInstance().agoraToken.isNotBlank() }
        phone.stack.last().ctl.pause().resume()
        return main
    }

    private fun anchor(id: Int): AnchorPhone {
        // AnchorPhone's client needs the app id the app loads.
        until("RTM app id") { AppPreferences.getInstance().agoraId.isNotBlank() }
        return phone.anchor(id)
    }

    /** The anchor writes first; the user opens the conversation from the list. */
    private fun conversation(main: MainActivity, anchor: AnchorPhone): ChatActivity {
        anchor.say("hello")
        phone.item("main_tab_layout", 2)
        until("${anchor.nickname} listed") { rows(main).any { it.first == anchor.nickname } }
        // Tapped by adapter position, which rows keeps.
        phone.item("message_rc", rows(main).indexOfFirst { it.first == anchor.nickname })
        return ready(top(ChatActivity::class.java))
    }

    /** Emma's profile from the Hot grid, then her chat from there. */
    private fun chatFromTheProfile(): ChatActivity {
        until("hot grid filled") { ((phone.find("hot_rc") as? RecyclerView)?.adapter?.itemCount ?: 0) > 0 }
        phone.item("hot_rc", 0)
        top(PersonDetailsActivity::class.java)
        // An open dialog means the profile is still loading.
        until("profile loaded") { phone.dialogs().isEmpty() }
        tap("to_message_btn")
        return ready(top(ChatActivity::class.java))
    }

    private fun ready(chat: ChatActivity) = chat.also {
        // Sending needs both the loaded user data and the RTM client.
        until("chat ready") { chat.viewModel.userData.value != null && chat.rtmClient != null }
    }

    private fun awaitRow(what: String, find: () -> MessageResponse?): MessageResponse {
        // until only reports whether find gave a row, so the row itself is kept here.
        var found: MessageResponse? = null
        until(what) { found = find(); found != null }
        return found!!
    }

    /**
     * Peer id then user id as digits, e.g. anchor 20001 and user 100007 give 20001100007.
     */
    private fun room(anchorId: Int) = "$anchorId${AppPreferences.getInstance().userId}".toLong()

    /** Conversation rows: name and unread badge ("" when hidden). */
    private fun rows(main: MainActivity): List<Pair<String, String>> {
        val list = main.findViewById<RecyclerView>(R.id.message_rc) ?: return emptyList()
        // Any row not yet bound makes the whole answer empty, so until retries instead of matching
        // part of the list.
        val rows = (0 until (list.adapter?.itemCount ?: 0)).map { list.findViewHolderForAdapterPosition(it)?.itemView ?: return emptyList() }
        return rows.map { row -> // by adapter position, as item() taps; none while the list is being rebound
            val unread = row.findViewById<TextView>(R.id.time_unread)
            // The badge counts only while visible.
            row.findViewById<TextView>(R.id.user_name_tv).text.toString() to (if (unread.visibility == View.VISIBLE) unread.text.toString() else "")
        }
    }

    /** The texts of the chat's rows, in list order. */
    private fun shown(chat: ChatActivity): List<String> {
        val list = chat.findViewById<RecyclerView>(R.id.message_img_rc)
        // A row's text is whichever of the sent or received text views is visible; rows with
        // neither, such as pictures and voice, are left out.
        return (0 until list.childCount).map { list.getChildAt(it) }.mapNotNull { row ->
            listOf(R.id.message_tv, R.id.come_message_tv).mapNotNull { row.findViewById<TextView>(it) }
                .firstOrNull { it.visibility == View.VISIBLE }?.text?.toString()
        }
    }

    /** The rows showing the resend button. */
    private fun failButtons(chat: ChatActivity): List<Int> {
        val list = chat.findViewById<RecyclerView>(R.id.message_img_rc)
        // Indices among the list's current children, where the button is visible.
        return (0 until list.childCount).filter { list.getChildAt(it).findViewById<View>(R.id.message_fail_btn)?.visibility == View.VISIBLE }
    }

    /**
     * The chat's own sent rows, isComing 2.
     */
    private fun sentRows(chat: ChatActivity) = chat.msgList.map { it as MessageResponse }.filter { it.isComing == 2 }

    /** The backend's record of this user's charged messages. */
    private fun sentMessages(): List<JsonObject> = backend("control/state").getAsJsonObject("data").getAsJsonArray("messages")
        .map { it.asJsonObject }.filter { it.get("sender").asInt == AppPreferences.getInstance().userId }

    /** The file the anchor's phone gets for a media message. */
    private fun AnchorPhone.download(mediaId: String): ByteArray {
        // A one-slot queue hands the callback's bytes to the test thread; a failure puts an empty
        // array, so the byte comparison fails.
        val bytes = ArrayBlockingQueue<ByteArray>(1)
        client.downloadMediaToMemory(mediaId, RtmRequestId(), object : ResultCallback<ByteArray> {
            override fun onSuccess(b: ByteArray) { bytes.put(b) }
            override fun onFailure(e: ErrorInfo) { bytes.put(ByteArray(0)) }
        })
        // No answer within five seconds makes poll return null, and !! throws.
        return bytes.poll(5, TimeUnit.SECONDS)!!
    }
}
