/*
 * Exercises MainActivity against the test backend and the simulated anchor phone. It covers the
 * first-open dialog chain and the version update, the four tabs, and the push socket with its
 * service. It also covers RTM messaging with the unread badge and banners, the new-user coupon and
 * first-recharge banner, resending queued purchase receipts, and the app rating gate. signIn and
 * mainScreen bring a new guest to the main screen. emmaReaches waits for the RTM app id and token,
 * and pauses and resumes the top screen when the first message is not taken. Backend state is read
 * through control/state and the user record through me.
 */
package com.ixveren.livechat_hookup_random_holla.ui.main

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.ixveren.livechat_hookup_random_holla.AppTest
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.MessageResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.RechargeSmallTicketResponse
import com.ixveren.livechat_hookup_random_holla.database.DBHelper
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.ui.anchor_rank.AnchorRankActivity
import com.ixveren.livechat_hookup_random_holla.ui.anchor_square.SquareFragment
import com.ixveren.livechat_hookup_random_holla.ui.im_chat.ChatActivity
import com.ixveren.livechat_hookup_random_holla.ui.im_chat.RecentFragment
import com.ixveren.livechat_hookup_random_holla.ui.login_register.FirstActivity
import com.ixveren.livechat_hookup_random_holla.ui.match_person.MatchPersonFragment
import com.ixveren.livechat_hookup_random_holla.ui.personal.PersonFragment
import com.ixveren.livechat_hookup_random_holla.ui.personal.SettingActivity
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import com.ixveren.livechat_hookup_random_holla.widget.dialog.LoadingDialog
import com.android.billingclient.api.BillingClient
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** MainActivity and the rules it rests on. */
class MainScreenTest : AppTest() {
    /**
     * Anchor 20001, the one the simulated phone sends from. A room id joins this id and the user
     * id as digits, so user 57 gives room 2000157.
     */
    private val emma = 20001

    /** A new guest on the main screen: [first] answers the terms and permissions, or they are answered already (as guest()
     *  does, but waiting for start_btn's listener, which login/pre sets: its label is the same before). */
    private fun signIn(first: Boolean = false): MainActivity {
        // Unless first is set, the dialogs count as answered: firstOpen is true and three
        // permissions are granted.
        if (!first) {
            AppPreferences.getInstance().firstOpen = true
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        phone.start()
        val start = top(FirstActivity::class.java).findViewById<View>(R.id.start_btn)
        until("guest sign-in offered") { start.hasOnClickListeners() }
        tap("start_btn")
        return top(MainActivity::class.java)
    }

    /** [signIn], then the new-user coupon (offered at the first start) closed unclaimed. */
    private fun mainScreen(): MainActivity {
        val main = signIn()
        until("the new-user coupon") { main.newPersonCouponDialog.isShow }
        tap("coupon_btn")
        return main
    }

    /**
     * The badge is the second child of the third tab, the messages tab that the tests open with
     * index 2.
     */
    private fun badge(main: MainActivity): TextView =
        (main.findViewById<ViewGroup>(R.id.main_tab_layout).getChildAt(2) as ViewGroup).getChildAt(1) as TextView

    /** Emma's phone sends the user [text]: true when the user's RTM client took it (signed in). */
    private fun emmaSays(text: String): Boolean = phone.anchor(emma).say(text)

    /** Emma's first message ([text]) reaches the user once the user's RTM client is signed in. A token that came before
     *  the ini's app id is used from MainActivity's next resume on (its initRtm): then the user looks away and back. */
    private fun emmaReaches(text: String) {
        // The user's client cannot sign in until both the agora id and the token are stored.
        until("app id and token loaded") { AppPreferences.getInstance().agoraId.isNotBlank() && AppPreferences.getInstance().agoraToken.isNotBlank() }
        // Gives the sign-in 200 ms of looper time before the first try.
        phone.run(200)
        if (!emmaSays(text)) phone.stack.last().ctl.pause().resume()
    }

    /**
     * Counts the views over the activity's content whose text view shows exactly this text, so two
     * banners for one message give 2.
     */
    private fun banners(main: MainActivity, text: String): Int {
        val content = main.findViewById<ViewGroup>(android.R.id.content)
        return (0 until content.childCount).count { content.getChildAt(it).findViewById<TextView>(R.id.text)?.text == text }
    }

    private fun updateShown(main: MainActivity) = main.updateVersionDialog.isShow

    /**
     * With the backend offering 1.0.4, the first open shows the terms and the coupon together. The
     * coupon closes first, and agreeing opens the permission dialog. Allowing all then leads to
     * the update, whose button starts a view intent for the apk.
     */
    @Test
    fun firstOpenGoesFromTermsToPermissionsToTheUpdate() {
        backend("control/version?version=1.0.4", true)
        // The finally puts the backend back to 1.0.3 even when the test fails, so later tests see
        // no update.
        try {
            val main = signIn(first = true)
            until("terms and the new-user coupon") { main.agreementDialog.isShow && main.newPersonCouponDialog.isShow }
            tap("coupon_btn")
            // The permission dialog waits for the terms to be agreed.
            assertFalse(main.permissionDialog.isShow)
            tap("agree_btn")
            // firstOpen is true after agreeing, whereas refusing leaves it false.
            assertTrue(AppPreferences.getInstance().firstOpen)
            assertTrue(main.permissionDialog.isShow)
            assertFalse(updateShown(main))
            tap("allow_all_btn")
            until("the update offered") { updateShown(main) }
            assertFalse(main.permissionDialog.isShow)
            phone.find("to_update_btn")!!.performClick()
            // nextStartedActivity gives the intent that the button started: a view intent for the
            // download, not an app screen.
            val view = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertTrue(view.dataString!!.endsWith("app-1.0.4.apk"))
        } finally {
            backend("control/version?version=1.0.3", true)
        }
    }

    /**
     * Compared as strings, 1.0.10 would sort before 1.0.3 because "1" precedes "3". The update
     * must still be offered, so the parts are compared as numbers.
     */
    @Test
    fun aTwoDigitVersionPartIsNewer() { // 1.0.10 comes after 1.0.3
        backend("control/version?version=1.0.10", true)
        try {
            val main = signIn()
            until("the update offered") { updateShown(main) }
        } finally {
            backend("control/version?version=1.0.3", true)
        }
    }

    @Test
    fun refusingTheTermsClosesTheApp() { // the other answer
        // Refusing the terms exits the app and leaves firstOpen false.
        val main = signIn(first = true)
        until("terms and the new-user coupon") { main.agreementDialog.isShow && main.newPersonCouponDialog.isShow }
        tap("coupon_btn")
        tap("refuse_btn")
        assertTrue(phone.exited)
        assertFalse(AppPreferences.getInstance().firstOpen)
    }

    @Test
    fun theSameVersionOffersNoUpdate() { // the version comparison: only a newer one is offered
        val main = mainScreen()
        // The init answer names 1.0.3 as the latest version. Another 200 ms without the dialog
        // shows that an equal version offers nothing.
        until("init answered") { main.viewModel.settingData.value != null }
        assertEquals("1.0.3", main.viewModel.settingData.value!!.data.last.version)
        phone.run(200)
        assertFalse(updateShown(main))
    }

    /**
     * Starts on the square page, then selects tabs 0, 2, 3 and 1. Each time it checks the one
     * visible fragment and the tab layout's current index. The me page must finally show the user
     * id.
     */
    @Test
    fun fourTabsSwitchTheirPages() {
        val main = mainScreen()
        // single fails when no fragment, or more than one, is visible.
        fun shown() = main.supportFragmentManager.fragments.single { it.isVisible }.javaClass
        assertEquals(SquareFragment::class.java, shown())
        val pages = listOf(MatchPersonFragment::class.java, SquareFragment::class.java, RecentFragment::class.java, PersonFragment::class.java)
        for (n in listOf(0, 2, 3, 1)) {
            until("loading done") { phone.dialogs().none { it is LoadingDialog } } // a page's spinner covers the tabs
            phone.item("main_tab_layout", n)
            until("page $n") { shown() == pages[n] }
            assertEquals(n, main.findViewById<com.flyco.tablayout.CommonTabLayout>(R.id.main_tab_layout).currentTab)
        }
        phone.item("main_tab_layout", 3)
        until("the me page filled") { main.findViewById<TextView>(R.id.user_id)?.text?.contains(AppPreferences.getInstance().userId.toString()) == true }
    }

    /**
     * After sign-in the backend marks the user bound and records one push registration carrying a
     * client id and a push id, while a service holds a wake lock. Signing out from settings must
     * unbind the socket and release that lock.
     */
    @Test
    fun socketIsBoundToTheUserAndSignOutClosesIt() {
        mainScreen()
        until("pusher/bind") { me().get("bound").asBoolean }
        val push = backend("control/state").getAsJsonObject("data").getAsJsonArray("pushes").map { it.asJsonObject }
            .single { it.get("user").asInt == AppPreferences.getInstance().userId }
        assertTrue(push.get("client_id").asString.isNotBlank())
        assertTrue(push.get("onesignal_id").asString.isNotBlank())
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        // The id is saved before sign-out, so the later check does not depend on what sign-out
        // leaves in the preferences.
        val id = AppPreferences.getInstance().userId
        phone.item("main_tab_layout", 3)
        until("the me page") { phone.find("to_setting_btn") != null }
        tap("to_setting_btn")
        top(SettingActivity::class.java)
        tap("sign_out_btn")
        top(FirstActivity::class.java)
        until("socket closed") {
            backend("control/state").getAsJsonObject("data").getAsJsonArray("users").map { it.asJsonObject }
                .single { it.get("id").asInt == id }.get("bound").asBoolean.not()
        }
        until("the service's wake lock released") { !ShadowPowerManager.getLatestWakeLock().isHeld }
    }

    /**
     * Reads one named list from the backend's control/state.
     */
    private fun state(list: String) = backend("control/state").getAsJsonObject("data").getAsJsonArray(list).map { it.asJsonObject }

    @Test
    fun startingTheServiceAgainKeepsOneSocket() { // signing in again starts it once more; one client gets each event
        val main = signIn()
        until("the coupon offered") { main.newPersonCouponDialog.isShow }
        val me = AppPreferences.getInstance().userId
        until("pusher/bind") { me().get("bound").asBoolean }
        // Posting LoginSuccess again starts the service a second time, which records a second push
        // registration.
        RxBus.post(RxEvents.LoginSuccess())
        until("bound again") { state("pushes").count { it.get("user").asInt == me } == 2 }
        // Claiming the coupon changes the balance, which makes the backend push event 200 to the
        // user.
        tap("claim_btn")
        fun balances() = state("socket").filter { it.get("user").asInt == me && it.get("event_code").asInt == 200 }
        until("the new balance pushed") { balances().isNotEmpty() }
        // A delivered count of exactly 1 shows that the second start kept a single socket; two
        // sockets would have taken the event twice.
        assertEquals(1, balances().single().get("delivered").asInt)
    }

    /**
     * Reads the private rtmClient field of an activity or fragment by reflection; it is null
     * before a client is made.
     */
    private fun rtm(owner: Any) = owner.javaClass.getDeclaredField("rtmClient").apply { isAccessible = true }.get(owner) as RtmClient?

    /** A client's answer to a sign-in (under an id of no one here): 0 when taken, else the error (101: released). */
    private fun signInError(client: RtmClient): Int {
        // The callback completes the future either way. Waiting at most 5 s makes a client that
        // never answers throw instead of hanging the test.
        val code = CompletableFuture<Int>()
        client.login("t", "0", object : ResultCallback<Void> {
            override fun onSuccess(v: Void?) { code.complete(0) }
            override fun onFailure(e: ErrorInfo) { code.complete(e.errorCode) }
        })
        return code.get(5, TimeUnit.SECONDS)
    }

    @Test
    fun messagingSignedInAgainReleasesTheEarlierClients() { // each resume signs the main screen and the list in anew
        val main = mainScreen()
        emmaReaches("Hi")
        phone.item("main_tab_layout", 2)
        fun list() = main.supportFragmentManager.fragments.firstOrNull { it is RecentFragment }
        // Once the list is open, the main screen and the messages list each hold their own client.
        until("the list's client") { list()?.let { rtm(it) } != null && rtm(main) != null }
        val list = list()!!
        val earlier = listOf(rtm(main)!!, rtm(list)!!)
        phone.stack.last().ctl.pause().resume()
        // A resume replaces both clients with new objects.
        until("new clients") { rtm(main) !== earlier[0] && rtm(list) !== earlier[1] }
        // Both earlier clients must answer 101 rather than 0, so neither can still sign in.
        assertEquals(listOf(101, 101), earlier.map { signInError(it) })
    }

    @Test
    fun theSoundPlayerOfEachStartIsReleasedAtItsStop() { // ArchActivity: a screen started again makes a new one
        val made = ArrayList<ShadowMediaPlayer>()
        // Gives every media player a length of 1000 ms, and records each player the app makes
        // through the create listener.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { _, player -> made.add(player) }
        val main = mainScreen()
        tap("band_btn")
        top(AnchorRankActivity::class.java)
        back()
        top(MainActivity::class.java)
        val sounds = made.filter { it.sourceResId == R.raw.notify }
        // Of the notify players made when main starts, when the rank screen starts and when main
        // starts again, only main's current baseMediaPlayer may be left outside the END state.
        assertEquals(listOf(shadowOf(main.baseMediaPlayer)), sounds.filter { it.state != ShadowMediaPlayer.State.END })
    }

    @Test
    fun rtmSignsInAsTheUser() {
        mainScreen()
        emmaReaches("Hi")
        assertTrue(AppPreferences.getInstance().agoraToken.startsWith("rtm-" + AppPreferences.getInstance().userId))
        val room = "$emma${AppPreferences.getInstance().userId}".toLong()
        until("the message stored") { DBHelper.getMessages(room).any { it.content == "Hi" } }
    }

    @Test
    fun badgeCountsTheUnreadMessages() {
        val main = mainScreen()
        val me = AppPreferences.getInstance().userId
        // A received message of this user with read 0, and one of another account with read 1,
        // which is called unread. Neither may light the badge.
        DBHelper.saveMessage(MessageResponse().apply { message_id = 1L; room_id = 7L; content = "read"; audio = 0; isComing = 1; read = 0; user_id = 5 })
        AppPreferences.getInstance().userId = me + 1 // an unread message of another account on this phone
        DBHelper.saveMessage(MessageResponse().apply { message_id = 2L; room_id = 8L; content = "not mine"; audio = 0; isComing = 1; read = 1; user_id = 5 })
        // The user id is restored before the badge is checked.
        AppPreferences.getInstance().userId = me
        assertEquals(View.GONE, badge(main).visibility)
        emmaReaches("one")
        until("badge 1") { badge(main).visibility == View.VISIBLE && badge(main).text == "1" }
        assertTrue(emmaSays("two"))
        until("badge 2") { badge(main).text == "2" }
        // Opening the messages tab hides the badge, and a message that arrives while the tab is
        // open leaves it hidden.
        phone.item("main_tab_layout", 2)
        assertEquals(View.GONE, badge(main).visibility)
        assertTrue(emmaSays("three"))
        // Three messages in the room show that the last one arrived; 200 ms later the badge must
        // still be hidden.
        until("stored") { DBHelper.getMessages("$emma$me".toLong()).size == 3 }
        phone.run(200)
        assertEquals(View.GONE, badge(main).visibility)
    }

    /**
     * The coupon shows 30, and claiming it adds 30 coins. The banner then counts down and opens
     * the first recharge, which adds 300 more: 30 plus 300 gives the balance + 330 checked below.
     * The purchase hides the banner and empties the receipt queue.
     */
    @Test
    fun newUserClaimsTheCouponAndBuysTheFirstRecharge() {
        val main = signIn()
        until("the coupon offered") { main.newPersonCouponDialog.isShow }
        assertEquals("30", (phone.find("claim_num") as TextView).text)
        val balance = me().get("balance").asInt
        tap("claim_btn")
        until("coins credited") { me().get("balance").asInt == balance + 30 }
        phone.run(300)
        assertFalse(main.newPersonCouponDialog.isShow)
        // A repeated claim would toast Already received.
        assertNotEquals("Already received", ShadowToast.getTextOfLatestToast())
        val banner = main.findViewById<View>(R.id.nine_view)
        assertEquals(View.VISIBLE, banner.visibility)
        // Within the banner's first minute the count reads 23:59 with any seconds.
        assertTrue(main.findViewById<TextView>(R.id.nine_tv).text.matches(Regex("23:59:[0-5]\\d")))

        tap("nine_view")
        assertTrue(main.newPersonFirstRechargeDialog.isShow)
        assertEquals("300", (phone.find("discount_num") as TextView).text)
        BillingClient.testApproveNextPurchase("coins.first")
        tap("discount_btn")
        until("first recharge credited") { me().get("balance").asInt == balance + 330 }
        until("banner gone") { banner.visibility == View.GONE }
        assertEquals(0, Gson().fromJson(AppPreferences.getInstance().rechargeSmallTicket, RechargeSmallTicketResponse::class.java).smallTicket.size)
    }

    @Test
    fun bannerCountsDownFromTheFirstDayItWasShown() { // the countdown goes on across starts, then the banner goes
        // newsTime an hour back dates the banner's first showing an hour earlier, so a second
        // later the count reads 22:59.
        AppPreferences.getInstance().newsTime = System.currentTimeMillis() - 3600_000L
        val main = signIn()
        until("the coupon offered") { main.newPersonCouponDialog.isShow } // user answered twice: at start, after the sign-up
        var answers = 0
        // Counts the user answers from here on, then forces one more with UpdateAmount.
        main.viewModel.userData.observe(main) { answers++ }
        val seen = answers
        RxBus.post(RxEvents.UpdateAmount()) // and once more, as on each balance change
        until("user answered again") { answers > seen }
        // 1100 ms lets the per-second count tick at least once.
        phone.run(1100)
        assertTrue(main.findViewById<TextView>(R.id.nine_tv).text.toString(), main.findViewById<TextView>(R.id.nine_tv).text.startsWith("22:59:"))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.nine_view).visibility)
        val count = main.findViewById<TextView>(R.id.nine_tv)
        phone.close()
        val left = count.text.toString()
        // After close, 2100 ms of looper time must leave the text unchanged: the count stops with
        // its screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertEquals(left, count.text.toString()) // no count goes on behind the closed screen
        // 25 hours back is past the countdown's 24 hours, so the next start hides the banner.
        AppPreferences.getInstance().newsTime = System.currentTimeMillis() - 25 * 3600_000L
        phone.start()
        val again = top(MainActivity::class.java)
        until("user answered") { again.viewModel.userData.value != null }
        phone.run(200)
        assertEquals(View.GONE, again.findViewById<View>(R.id.nine_view).visibility)
    }

    /**
     * A queued receipt for a user, product code and purchase token; receipt is a JSON string
     * holding the code and the purchaseToken.
     */
    private fun ticket(user: Int, code: String, token: String) = RechargeSmallTicketResponse.SmallTicket().apply {
        gid = 2; user_id = user; this.code = code; receipt = "{\"code\":\"$code\",\"receipt\":{\"purchaseToken\":\"$token\"}}"
    }

    /**
     * Reads the queue back from preferences in the form the app stores it.
     */
    private fun tickets() = Gson().fromJson(AppPreferences.getInstance().rechargeSmallTicket, RechargeSmallTicketResponse::class.java).smallTicket

    @Test
    fun unsentReceiptIsPostedAgainUntilTaken() {
        val main = mainScreen()
        val me = AppPreferences.getInstance().userId
        val balance = me().get("balance").asInt
        val other = ticket(me + 1, "coins.60", "t-other-$me")
        AppPreferences.getInstance().rechargeSmallTicket = Gson().toJson(RechargeSmallTicketResponse().apply {
            smallTicket = arrayListOf(ticket(me, "coins.60", "t-mine-$me"), other)
        })
        // Waits longer than usual, since the coins arrive only after the receipt is posted.
        until("the receipt taken", 15) { me().get("balance").asInt == balance + 60 }
        until("only the taken one dropped") { tickets().map { it.receipt } == listOf(other.receipt) }

        // the same purchase queued twice (purchase and history listeners): its answer drops both
        val last = main.viewModel.rechargeMoneyData.value
        var left: List<String>? = null
        // Takes the queue on the first new recharge answer only, so the check sees it right after
        // that answer and before any later resend.
        main.viewModel.rechargeMoneyData.observe(main) { if (it !== last && left == null) left = tickets().map { t -> t.receipt } }
        AppPreferences.getInstance().rechargeSmallTicket = Gson().toJson(RechargeSmallTicketResponse().apply {
            smallTicket = arrayListOf(ticket(me, "coins.60", "t-mine-$me"), ticket(me, "coins.60", "t-mine-$me"), other)
        })
        until("answered", 15) { left != null }
        // One answer dropped both copies of t-mine and kept the other user's receipt.
        assertEquals(listOf(other.receipt), left)

        // one the backend refuses stays queued and is posted again
        AppPreferences.getInstance().rechargeSmallTicket = Gson().toJson(RechargeSmallTicketResponse().apply {
            // The backend refuses the unknown product code with 400.
            smallTicket = arrayListOf(ticket(me, "no.such.code", "t-bad-$me"), other)
        })
        var posts = 0
        // Counts the refused answers; two of them show that the same receipt was posted again.
        main.viewModel.rechargeMoneyData.observe(main) { if (it.errorCode == 400) posts++ }
        until("posted twice", 15) { posts >= 2 }
        // Both receipts stay queued, and the balance still holds only the first purchase's 60.
        assertEquals(2, tickets().size)
        assertEquals(balance + 60, me().get("balance").asInt)
    }

    @Test
    fun ratingAfterACallSendsFeedback() { // from the event the call's rating screen (CommentAnchorActivity) posts
        val main = mainScreen()
        val me = AppPreferences.getInstance().userId
        // The rating is only asked once the ini has loaded.
        until("ini loaded") { main.iniBean != null }
        RxBus.post(RxEvents.ShowAppComment())
        until("the app rating asked") { main.appCommentDialog.isShow }
        // Item 3 of the rating bar gives 4 stars, as the stored rating confirms.
        phone.item("ratingbar", 3)
        tap("rate_btn")
        phone.type("app_comment_content_et", "Smooth calls")
        tap("done_btn")
        until("thanks shown") { phone.find("Thanks for your feedback!") != null }
        // No loading dialog is left open after the feedback is posted.
        assertFalse(phone.dialogs().any { it is LoadingDialog })
        val fb = backend("control/state").getAsJsonObject("data").getAsJsonArray("feedback").map { it.asJsonObject }.single { it.get("user").asInt == me }
        assertEquals(4, fb.get("rating").asInt)
        assertEquals("Smooth calls", fb.get("content").asString)
    }

    @Test
    fun ratingIsAskedOnlyAsTheGateAllows() { // AppCommentConsumer: ini loaded with feedback on, never rated 5, not yet rated this run
        val main = mainScreen()
        until("ini loaded") { main.iniBean != null }
        // With isShowDialog true, the event shows no dialog.
        AppPreferences.getInstance().isShowDialog = true
        RxBus.post(RxEvents.ShowAppComment())
        phone.run(100)
        assertFalse(main.appCommentDialog.isShow)

        AppPreferences.getInstance().isShowDialog = false
        RxBus.post(RxEvents.ShowAppComment())
        until("asked") { main.appCommentDialog.isShow }
        phone.item("ratingbar", 4)
        tap("rate_btn") // 5 stars: the store page, and never asked again
        assertFalse(main.appCommentDialog.isShow)
        assertTrue(AppPreferences.getInstance().isShowDialog)
        RxBus.post(RxEvents.ShowAppComment())
        phone.run(100)
        assertFalse(main.appCommentDialog.isShow)

        AppPreferences.getInstance().isShowDialog = false
        RxBus.post(RxEvents.ShowAppComment())
        until("asked again") { main.appCommentDialog.isShow }
        phone.item("ratingbar", 2)
        tap("rate_btn") // below 5: on to the message; not asked again in this run
        tap("maybe_btn")
        // After a rating below 5 and maybe_btn, the next event shows nothing for the rest of this
        // run.
        RxBus.post(RxEvents.ShowAppComment())
        phone.run(100)
        assertFalse(main.appCommentDialog.isShow)
    }

    @Test
    fun messageElsewhereShowsABannerThatOpensTheChat() {
        val main = mainScreen()
        emmaReaches("Are you there?")
        until("banner") { phone.find("Are you there?") != null }
        assertEquals("Emma", (main.findViewById<View>(R.id.name) as TextView).text)
        tap("Are you there?")
        val chat = top(ChatActivity::class.java)
        assertEquals(emma, chat.anchorId)
        assertTrue(emmaSays("In the chat now"))
        // Two messages in the room: the first one and the one sent while the chat is open.
        until("the message in the chat") { DBHelper.getMessages(chat.anchorId.toString().plus(AppPreferences.getInstance().userId).toLong()).size == 2 }
        phone.run(300)
        assertEquals(null, chat.findViewById<View>(R.id.text)) // no banner over the chat itself
        back()
        top(MainActivity::class.java)
        emmaReaches("Back again")
        until("banner") { banners(main, "Back again") > 0 }
        phone.run(300)
        // Exactly one banner for the message, even after the chat was opened and left.
        assertEquals(1, banners(main, "Back again"))
    }
}
