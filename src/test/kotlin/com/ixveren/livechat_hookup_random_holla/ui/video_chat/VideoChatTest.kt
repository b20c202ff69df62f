/*
 * Robolectric tests of the video-call screen. Each call starts from talkToEmma(), which yields the
 * VideoChatActivity and the call id, or from the profile's call button. emmaJoins() plays the
 * other side with a second RtcEngine joining the channel named channel-<call id>, and backend
 * control paths answer calls, send gifts and tick the balance. Outcomes are read on screen and
 * from call() and calls(), and field() reaches private state by reflection.
 */
package com.ixveren.livechat_hookup_random_holla.ui.video_chat

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.PersonDetailsActivity
import com.ixveren.livechat_hookup_random_holla.ui.google_payment.GooglePayActivity
import com.ixveren.livechat_hookup_random_holla.ui.invite_answer.CallAppTest
import com.ixveren.livechat_hookup_random_holla.ui.invite_answer.CallInviteActivity
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** The video call, the rating or report after it, and the balance events of a call; the anchor played by the backend and an RTC engine of this process. */
class VideoChatTest : CallAppTest() {

    /** Emma's phone joins the call's channel with her camera on. */
    private fun emmaJoins(callId: Int): RtcEngine = RtcEngine.create(RuntimeEnvironment.getApplication(), "anchor-app",
        object : IRtcEngineEventHandler() {}).apply { enableVideo(); joinChannel("rtc-anchor", "channel-$callId", "", 20001) }

    private fun visible(a: VideoChatActivity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * getDeclaredField finds only fields declared by the object's own class, not inherited ones.
     * The cast to T is unchecked, so a wrong T fails only where the result is used.
     */
    private fun <T> field(o: Any, name: String): T =
        o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o).let { @Suppress("UNCHECKED_CAST") (it as T) }

    @Test
    fun videoCallShowsBothCamerasChatsGiftsBlursFollowsAndHangsUp() {
        val (video, id) = talkToEmma()
        emmaJoins(id)
        val large = video.findViewById<ViewGroup>(R.id.remote_video_view_container)
        val small = video.findViewById<ViewGroup>(R.id.local_video_view_container)
        // One child in the large container means the second engine's video has arrived.
        until("Emma's video shown") { large.childCount == 1 }
        val hers = large.getChildAt(0)
        until("call time counting") { text(video, R.id.chronometer) != "00:00" }
        tap("local_video_view_container")
        // Tapping the small view swaps the streams, moving her view into the local container.
        assertEquals(hers, small.getChildAt(0))
        tap("change_video")
        // Switching the camera must clear frontCamera on the activity's private mRtcEngine.
        assertFalse(field<Boolean>(field<RtcEngine>(video, "mRtcEngine"), "frontCamera"))
        tap("close_open_video")
        // Closing the video sends a fuzzy message. It is compared as an exact string, so its field
        // order matters.
        until("blur sent") { call(id).get("blur").asString == """{"type":"fuzzy","callid":$id,"isFuzzy":"1"}""" }
        phone.type("video_et", "Hello Emma")
        tap("send_btn")
        val messages = video.findViewById<RecyclerView>(R.id.msg_rc)
        until("message listed") { messages.childCount == 1 && messages.getChildAt(0).findViewById<TextView>(R.id.user_message_tv).text == "Hello Emma" }
        tap("send_gift_btn")
        until("gifts listed") { (phone.find("gift_rc") as? RecyclerView)?.adapter?.itemCount == 6 }
        phone.item("gift_rc", 0) // an ice cream, 10 coins
        until("gift banner") { visible(video, R.id.v_gift_send) }
        // 130, less one 60-coin minute and the 10-coin gift, leaves 60.
        until("gift paid") { me().get("balance").asInt == 130 - 60 - 10 }
        backend("control/gift?call_id=$id&gift_id=4")
        until("Emma's gift shown") { visible(video, R.id.gift_view) }
        tap("follow_btn")
        // The follow button hides once following succeeds.
        until("following Emma") { !visible(video, R.id.follow_btn) }
        assertTrue(me().getAsJsonArray("following").any { it.asInt == 20001 })
        tap("hang_up_btn")
        // pos_tv must also be tapped before the rating screen opens and the call is ended.
        tap("pos_tv")
        top(CommentAnchorActivity::class.java)
        assertEquals("ended", call(id).get("state").asString)
    }

    @Test
    fun afterTheCallTheUserRatesOrReports() { // the anchor leaving the channel ends the call too
        val (_, first) = talkToEmma()
        tap("hang_up_btn")
        tap("pos_tv")
        val rate = top(CommentAnchorActivity::class.java)
        assertEquals(listOf("Emma", "20001"), listOf(text(rate, R.id.user_name_tv), text(rate, R.id.user_name_id)))
        until("tags shown") { phone.find("Funny") != null }
        tap("Funny")
        tap("face_button3")
        tap("confirm_button")
        top(PersonDetailsActivity::class.java)
        val comment = call(first).getAsJsonObject("comment")
        assertEquals(3, comment.get("rating").asInt)
        // Funny is sent as tag id 2, and face_button3 as rating 3.
        assertEquals("[2]", comment.get("tag_ids").toString())
        tap("call_btn")
        top(CallInviteActivity::class.java)
        // The newest call is the one just started from the profile's call button.
        val second = calls().last().get("id").asInt
        backend("control/answer?call_id=$second")
        val video = top(VideoChatActivity::class.java)
        val emma = emmaJoins(second)
        until("Emma's video shown") { video.findViewById<ViewGroup>(R.id.remote_video_view_container).childCount == 1 }
        emma.leaveChannel()
        top(CommentAnchorActivity::class.java)
        tap("complaint_btn")
        phone.type("content_message", "She left at once")
        tap("continue_tv")
        top(PersonDetailsActivity::class.java)
        assertEquals("She left at once", call(second).getAsJsonObject("report").get("content").asString)
    }

    @Test
    fun balanceEventTipsOnlyWhenTheNextMinuteIsShort() { // socket 200 of a plain call
        val (video, id) = talkToEmma() // 70 coins left: no tip
        phone.run(300)
        // Time passing with 70 coins left must show no dialog.
        assertTrue(phone.dialogs().isEmpty())
        backend("control/tick?call_id=$id") // 10 left, under 60/min
        until("recharge tip") { phone.find("continue_tv") != null }
        // This tip of a plain call keeps the first-recharge button hidden.
        assertFalse(visible(video, R.id.recharge_btn))
        tap("continue_tv")
        // isShow must be false. Defaulting to true makes a missing extra fail too.
        assertFalse(top(GooglePayActivity::class.java).intent.getBooleanExtra("isShow", true))
    }

    @Test
    fun huntingCallOffersItsFirstRechargeAndBuysIt() { // socket 200 of a hunting call, its free first minute
        home()
        coins(30)
        phone.item("main_tab_layout", 0)
        // The match tab must show the 30 coins before the hunt starts.
        until("prices") { (phone.find("match_balance_tv") as? TextView)?.text == "30" }
        tap("match_hunt_btn")
        tap("first_option")
        top(PersonDetailsActivity::class.java, 15) // an anchor found, though the coins don't cover her minute
        // All dialogs must close before the call button is tapped.
        until("profile loaded") { phone.dialogs().isEmpty() }
        tap("call_btn")
        top(CallInviteActivity::class.java)
        val id = calls().last().get("id").asInt
        assertEquals(2, call(id).get("type").asInt)
        backend("control/answer?call_id=$id")
        val video = top(VideoChatActivity::class.java)
        until("hunting offer") { visible(video, R.id.recharge_btn) }
        // The offer of 300 coins for 1.99 shows while the account still shows 30.
        assertEquals(listOf("300", "1.99"), listOf(text(video, R.id.first_coupon_tv), text(video, R.id.first_coupon_price)))
        assertEquals("30", (phone.find("account_tv") as TextView).text.toString())
        BillingClient.testApproveNextPurchase("coins.first")
        tap("continue_tv")
        // Buying the offer adds 300 to the 30 coins, giving 330.
        until("offer bought") { me().get("balance").asInt == 330 }
    }
}
