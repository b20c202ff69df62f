/*
 * Drives the call screens against the test backend, which plays the anchor's side through its
 * control endpoints: call, answer, refuse and hangup. Each test starts or receives a call and
 * waits with until for the screen to fill. It then checks both the activity on top and the call's
 * state as the backend records it. An outgoing ring is CallInviteActivity and an incoming one is
 * CallAnswerActivity. An answer opens VideoChatActivity with the call id, while too few coins lead
 * to InsuffcientActivity or GooglePayActivity. The last test draws the three countdown views into
 * bitmaps and counts their white pixels.
 */
package com.ixveren.livechat_hookup_random_holla.ui.invite_answer

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.PersonDetailsActivity
import com.ixveren.livechat_hookup_random_holla.ui.google_payment.GooglePayActivity
import com.ixveren.livechat_hookup_random_holla.ui.google_payment.InsuffcientActivity
import com.ixveren.livechat_hookup_random_holla.ui.main.MainActivity
import com.ixveren.livechat_hookup_random_holla.ui.video_chat.RecommendAnchorActivity
import com.ixveren.livechat_hookup_random_holla.ui.video_chat.VideoChatActivity
import com.ixveren.livechat_hookup_random_holla.widget.CallTimerView
import com.ixveren.livechat_hookup_random_holla.widget.DetailTimerView
import com.ixveren.livechat_hookup_random_holla.widget.MatchTimerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** Ringing, answering, refusing, and the screens for too few coins; the anchor played by the backend. */
class CallTest : CallAppTest() {

    /**
     * Reads the state string of the call with this id from the backend's record of it; the tests
     * expect ringing, active, cancelled or refused.
     */
    private fun state(id: Int) = call(id).get("state").asString

    /** The anchor calls the user: the call id (0 when the user's coins don't cover a minute). */
    private fun ringFrom(anchor: Int) = backend("control/call?anchor_id=$anchor&user_id=$userId").getAsJsonObject("data").get("call_id").asInt

    /**
     * An outgoing call. The ringing screen shows the callee's name, age and price per minute. The
     * backend answers for the anchor, and the video screen must then take over with the same call
     * id while the ringing screen finishes.
     */
    @Test
    fun outgoingCallRingsAndTheAnswerOpensTheVideoCall() {
        val (ring, id) = ringEmma()
        until("callee shown") { text(ring, R.id.name_age_tv) == "Emma,23" && text(ring, R.id.person_min_tv) == "60/min" }
        assertEquals("ringing", state(id))
        backend("control/answer?call_id=$id")
        val video = top(VideoChatActivity::class.java)
        // getIntExtra falls back to 0, the id the backend gives when no call is made, so a missing
        // extra cannot pass as the real call.
        assertEquals(id, video.intent.getIntExtra("callId", 0))
        assertTrue(ring.isFinishing)
        assertEquals("active", state(id))
    }

    /**
     * Three calls in a row from the profile page. The user's own hang-up and the unanswered
     * countdown both cancel the call and return to PersonDetailsActivity. A refusal by the anchor
     * opens the recommendation screen instead.
     */
    @Test
    fun callEndsOnHangUpOrNoAnswerAndARefusalRecommendsOthers() { // hang-up, no answer, missed
        val (_, first) = ringEmma()
        tap("hang_up_btn")
        top(PersonDetailsActivity::class.java)
        assertEquals("cancelled", state(first))
        tap("call_btn")
        val ring = top(CallInviteActivity::class.java)
        // Tapping call_btn hands the test no id, so the new call is taken as the last one the
        // backend lists.
        val second = calls().last().get("id").asInt
        // Runs the ring's v_timer through 50 counts, so the call times out with no answer.
        countDown(ring, R.id.v_timer, 50) // no answer
        top(PersonDetailsActivity::class.java)
        assertEquals("cancelled", state(second))
        tap("call_btn")
        top(CallInviteActivity::class.java)
        backend("control/refuse?call_id=" + calls().last().get("id").asInt)
        val recommend = top(RecommendAnchorActivity::class.java)
        // Both recommended anchors must have loaded before the first one is tapped.
        until("two anchors recommended") { text(recommend, R.id.first_age_tv).isNotEmpty() && text(recommend, R.id.second_age_tv).isNotEmpty() }
        tap("first_item")
        // The default true makes this fail unless the profile opened from a recommendation carries
        // isHunting set to false.
        assertFalse(top(PersonDetailsActivity::class.java).intent.getBooleanExtra("isHunting", true))
    }

    /**
     * Two calls at once. A hang-up sent for the incoming call from anchor 20003 must not close the
     * outgoing ringing screen; only the hang-up for its own id does.
     */
    @Test
    fun hangUpOfAnotherCallIsIgnored() {
        val (ring, id) = ringEmma()
        val other = ringFrom(20003)
        // The second ring brings the answer screen up over the invite screen.
        top(CallAnswerActivity::class.java)
        backend("control/hangup?call_id=$other")
        // Hanging up the incoming call leads to the recommendation screen, yet the first ringing
        // activity stays alive.
        top(RecommendAnchorActivity::class.java)
        assertFalse(ring.isFinishing)
        backend("control/hangup?call_id=$id")
        // The ringing screen may finish a step after the hang-up, so until polls for it.
        until("ringing screen closed") { ring.isFinishing }
    }

    /**
     * An incoming call answered from the home screen opens the video call. A second incoming call
     * during that call is turned down with hang_up_btn.
     */
    @Test
    fun incomingCallIsAnsweredOrRefused() {
        home()
        val id = ringFrom(20003)
        val answer = top(CallAnswerActivity::class.java)
        until("caller shown") { text(answer, R.id.name_age_tv) == "Maria,22" && text(answer, R.id.person_min_tv) == "40/min" }
        tap("call_up_btn")
        val video = top(VideoChatActivity::class.java)
        assertEquals(id, video.intent.getIntExtra("callId", 0))
        assertEquals("active", state(id))
        val other = ringFrom(20005)
        top(CallAnswerActivity::class.java)
        tap("hang_up_btn")
        // The same instance: turning down the second call neither restarted nor replaced the
        // running video screen, and only the second call is marked refused.
        assertEquals(video, top(VideoChatActivity::class.java))
        assertEquals("refused", state(other))
    }

    /**
     * Covers three coin checks. With 0 coins the call is refused and the insufficient screen opens
     * for anchor 20001. With 30 coins, under the 60 per minute price, no call is recorded and the
     * pay screen opens with isShow. An incoming call whose id comes back as 0 leads to the
     * insufficient screen when it is answered.
     */
    @Test
    fun tooFewCoinsLeadToThePayScreens() { // INSUFFICIENT (402) and call_id 0, outgoing and incoming
        emma()
        coins(0)
        tap("call_btn")
        assertEquals(20001, top(InsuffcientActivity::class.java).intent.getIntExtra("anchorId", 0))
        // Going back returns to the profile, so the next tap starts from there.
        back()
        top(PersonDetailsActivity::class.java)
        coins(30) // under Emma's 60/min: the call comes back with call_id 0
        tap("call_btn")
        assertTrue(top(GooglePayActivity::class.java).intent.getBooleanExtra("isShow", false))
        // The empty list shows that the backend made no call record for the 30-coin attempt.
        assertTrue(calls().isEmpty())
        assertEquals(0, ringFrom(20001))
        top(CallAnswerActivity::class.java)
        tap("call_up_btn")
        assertEquals(20001, top(InsuffcientActivity::class.java).intent.getIntExtra("anchorId", 0))
    }

    @Test
    fun tooFewCoinsScreenShowsTheAnchorAndSellsCoins() {
        emma()
        coins(0)
        tap("call_btn")
        val screen = top(InsuffcientActivity::class.java)
        until("anchor shown") { text(screen, R.id.name_age_tv) == "Emma,23" && text(screen, R.id.person_min_tv) == "60/min" }
        until("offers shown") { (phone.find("recharge_rc") as? RecyclerView)?.adapter?.itemCount == 6 } // the first-recharge offer left out
        assertEquals("0", (phone.find("my_d_tv") as TextView).text.toString())
        // The coins.60 purchase is approved ahead of the tap, so the billing flow that the tap
        // starts is answered with a success.
        BillingClient.testApproveNextPurchase("coins.60")
        // Taps the first row of recharge_rc, which must be the coins.60 offer for the balance to
        // reach exactly 60.
        phone.item("recharge_rc", 0)
        until("60 coins bought") { me().get("balance").asInt == 60 }
    }

    /**
     * A call screen started with a bare Intent carries no call id. The invite screen still closes
     * on back, and both the invite and answer screens close when their countdown ends, each time
     * leaving MainActivity on top.
     */
    @Test
    fun callScreensWithoutCallDataCloseOnBackOrTimeout() { // no call to hang up: the screen still closes
        val main = home()
        main.startActivity(Intent(main, CallInviteActivity::class.java))
        // settle lets the started activity come up before top inspects the stack.
        phone.settle()
        top(CallInviteActivity::class.java)
        back()
        top(MainActivity::class.java)
        for (screen in listOf(CallInviteActivity::class.java, CallAnswerActivity::class.java)) {
            main.startActivity(Intent(main, screen))
            phone.settle()
            countDown(top(screen), R.id.v_timer, 50)
            top(MainActivity::class.java)
        }
    }

    /**
     * Leaving the insufficient screen after its slide ends, but before the charge dialog is due,
     * must keep the dialog from showing. Ticking 2000 ms passes the 1.5 s delay.
     */
    @Test
    fun leavingTheTooFewCoinsScreenEarlyOpensNoChargeDialog() { // the dialog is due 1.5 s after the slide
        emma()
        coins(0)
        tap("call_btn")
        val screen = top(InsuffcientActivity::class.java)
        // The slide is the animation on personal_img_view, and the dialog's delay counts from its
        // end, so the test waits for hasEnded before going back.
        val slide = screen.findViewById<View>(R.id.personal_img_view).animation
        until("slide ended") { slide.hasEnded() }
        back()
        top(PersonDetailsActivity::class.java)
        phone.tick(2000)
        assertFalse(screen.insuffcvientChargeDialog.isShow)
    }

    @Test
    fun countdownDigitsAreDrawnFilled() { // not as thick outlines of the ring's stroke
        // Each timer view is laid out at 128 by 128 and drawn into a bitmap of the same size.
        // Counting pure white pixels tells filled digits, about 220, from outlined ones, about
        // 1,400, with 600 as the cut.
        val app = RuntimeEnvironment.getApplication()
        for (view in listOf(CallTimerView(app), MatchTimerView(app), DetailTimerView(app))) {
            view.layout(0, 0, 128, 128)
            val bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // Walks the 16,384 pixels in row order: index 130 is x 2, y 1.
            val white = (0 until 128 * 128).count { bitmap.getPixel(it % 128, it / 128) == Color.WHITE }
            assertTrue("${view.javaClass.simpleName}: $white white pixels", white < 600) // filled "20" or "50": about 220; outlined: about 1,400
        }
    }
}
