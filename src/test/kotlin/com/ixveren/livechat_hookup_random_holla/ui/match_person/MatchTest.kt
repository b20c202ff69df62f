/*
 * Drives the match screens end to end against the backend. Each test starts a new user on the
 * match tab through matchTab, taps through the app, and checks both the screens that open and the
 * match records the backend keeps. matches reads the backend's control state for this user only.
 * api calls the app's API with the saved token, and head reads the saved avatar. found skips the
 * backend and posts a match event straight onto RxBus, so each branch of that event's routing can
 * be driven on its own.
 */
package com.ixveren.livechat_hookup_random_holla.ui.match_person

import android.content.Intent
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.huantansheng.easyphotos.ui.EasyPhotosActivity
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.MatchToUserResponse
import com.ixveren.livechat_hookup_random_holla.rx.RxBus
import com.ixveren.livechat_hookup_random_holla.rx.RxEvents
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.PersonDetailsActivity
import com.ixveren.livechat_hookup_random_holla.ui.invite_answer.CallAppTest
import com.ixveren.livechat_hookup_random_holla.ui.main.MainActivity
import com.ixveren.livechat_hookup_random_holla.ui.video_chat.VideoChatActivity
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.awt.image.BufferedImage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO

/** The match tab, the user match (profile check, found, confirm) and the hunting match; the anchor played by the backend. */
class MatchTest : CallAppTest() {

    /**
     * Keeps backend order while filtering to records whose user equals userId, so last() is the
     * newest record as the tests read it.
     */
    private fun matches() = backend("control/state").getAsJsonObject("data").getAsJsonArray("matches")
        .map { it.asJsonObject }.filter { it.get("user").asInt == userId }

    private fun api(path: String, post: String? = null): JsonObject {
        // The saved base URL may or may not end in a slash; trimming it and adding one leaves
        // exactly one between base and path.
        val c = URL(AppPreferences.getInstance().apiUrl.trimEnd('/') + "/" + path).openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", "Bearer " + AppPreferences.getInstance().token)
        // A body turns the request into a JSON POST, and without one it stays a GET. Reading
        // inputStream throws on an HTTP error status, so a rejected call fails the test instead of
        // returning a body.
        if (post != null) {
            c.requestMethod = "POST"
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(post.toByteArray()) }
        }
        return JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject
    }

    /**
     * A missing or JSON-null head becomes the empty string, so callers can poll with isNotEmpty.
     */
    private fun head() = me().get("head")?.takeUnless { it.isJsonNull }?.asString.orEmpty()

    /** A new user on the match tab, the balance and prices loaded. */
    private fun matchTab(withPicture: Boolean = false): MainActivity {
        val main = home()
        // The balance label waited on below must read this same 130.
        coins(130)
        // Sets a nickname and head, built from the API URL minus its api/ suffix. Tests that pass
        // true go straight to MatchPersonOverActivity, while the test without it meets the
        // commit_btn profile check first.
        if (withPicture) api("user", """{"nickname":"Tommy","head":"${AppPreferences.getInstance().apiUrl.removeSuffix("api/")}files/emma1.png"}""")
        phone.item("main_tab_layout", 0)
        until("balance shown") { (phone.find("match_balance_tv") as? TextView)?.text == "130" }
        // The price assertions need viewModel.iniData loaded. single() also fails unless the tab
        // holds exactly one MatchPersonFragment.
        until("prices loaded") { main.supportFragmentManager.fragments.filterIsInstance<MatchPersonFragment>().single().viewModel.iniData.value != null }
        return main
    }

    /**
     * Builds an event_code 311 MatchToUserResponse with match id 99 and Maria (20003) as the other
     * person. need_confirm and auto_call choose the branch the app takes.
     */
    private fun found(needConfirm: Boolean, autoCall: Boolean) = RxBus.post(RxEvents.MatchToUserInfo(Gson().fromJson(
        """{"event_code":311,"data":{"id":99,"need_confirm":$needConfirm,"auto_call":$autoCall,"other_people":{"id":20003,"nickname":"Maria"}}}""",
        MatchToUserResponse::class.java)))

    @Test
    fun matchTabShowsBalanceOnlineCountAndPrices() {
        val main = matchTab()
        // Reads the count from the same user/count endpoint, so the label must equal
        // chat_match_online formatted with that number.
        val online = api("user/count").getAsJsonObject("data").get("count").asInt
        until("online count") { text(main, R.id.match_online_tv) == main.getString(R.string.chat_match_online, online) }
        tap("match_start_btn")
        // After start, the option sheet lists its three option prices and then coupon_num, in view
        // order.
        assertEquals(listOf("60", "80", "80", "130"),
            listOf("first_num", "second_num", "third_num", "coupon_num").map { (phone.find(it) as TextView).text.toString() })
    }

    @Test
    fun genderOptionsStartMatchingWithTheirGenderCodeAndPrice() { // option index → gender code
        matchTab()
        // Each triple holds the option view, the gender extra and the price extra. The first
        // option sends 0 at 60, the second 2 at 80 and the third 1 at 80.
        for ((option, gender, price) in listOf(Triple("first_option", 0, "60"), Triple("second_option", 2, "80"), Triple("third_option", 1, "80"))) {
            tap("match_start_btn")
            tap(option)
            val match = top(MatchPersonActivity::class.java)
            assertEquals(option, gender, match.intent.getIntExtra("gender", -1))
            assertEquals(option, price, match.intent.getStringExtra("selectBalance"))
            until("profile check") { phone.find("match_close_btn") != null }
            // Closing the profile check returns to MainActivity, so the next round starts from the
            // tab again.
            tap("match_close_btn")
            top(MainActivity::class.java)
        }
        // The hunt button uses the same option sheet but opens MatchPersonOnActivity. The third
        // option still sends gender 1.
        tap("match_hunt_btn")
        tap("third_option")
        assertEquals(1, top(MatchPersonOnActivity::class.java).intent.getIntExtra("gender", -1))
    }

    @Test
    fun userMatchChecksTheProfileThenConfirmsIntoTheCall() {
        matchTab()
        tap("match_start_btn")
        tap("third_option") // men: Jack
        top(MatchPersonActivity::class.java)
        until("profile check") { phone.find("commit_btn") != null }
        // Writes a 64x48 PNG into the public Pictures folder so the photo picker has an image to
        // list.
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", File(pictures, "me.png"))
        tap("upload_btn")
        val album = top(EasyPhotosActivity::class.java)
        // Reaches the picker's grid by position, as the second child of the content view's root
        // layout.
        val grid = (album.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1) as RecyclerView
        until("album filled") { grid.childCount > 0 }
        grid.getChildAt(0).performClick()
        phone.settle()
        top(MatchPersonActivity::class.java)
        // Taps commit, then runs 300 ms, until head is set, so the loop ends however many taps the
        // upload needs.
        until("avatar uploaded and profile saved") { phone.tap("commit_btn"); phone.run(300); head().isNotEmpty() }
        top(MatchPersonOverActivity::class.java, 15)
        val match = matches().last()
        assertEquals(20007, match.get("anchor").asInt)
        tap("start_btn")
        // start_btn only marks the user side confirmed; the call opens once the backend accepts
        // the match in the next step.
        until("confirmed") { matches().last().get("userOk").asBoolean }
        backend("control/match/accept?id=" + match.get("id").asInt)
        val video = top(VideoChatActivity::class.java)
        assertTrue(video.intent.getBooleanExtra("isHunting", false))
        assertEquals("connected", matches().last().get("state").asString)
        // The last recorded call must be of type 2 and with the same anchor 20007 as the match.
        assertEquals(listOf(2, 20007), calls().last().let { listOf(it.get("type").asInt, it.get("anchor").asInt) })
    }

    @Test
    fun foundMatchIsSkippedOrRefusedByTheAnchor() { // MatchPersonOverActivity: skip; socket 313
        matchTab(withPicture = true)
        tap("match_start_btn")
        tap("second_option")
        top(MatchPersonOverActivity::class.java, 15)
        // Keeps the first id so that record can be checked after a second match has been added.
        val first = matches().last().get("id").asInt
        tap("skip_btn")
        top(MatchPersonActivity::class.java)
        // Skipping marks that match refused and returns to waiting, after which a new, different
        // match is found.
        assertEquals("refused", matches().single { it.get("id").asInt == first }.get("state").asString)
        top(MatchPersonOverActivity::class.java, 15)
        val second = matches().last().get("id").asInt
        assertNotEquals(first, second)
        // A refusal from the anchor side also sends the user back to the waiting screen.
        backend("control/match/refuse?id=$second")
        top(MatchPersonActivity::class.java)
    }

    @Test
    fun matchEventsRouteByNeedConfirmAndAutoCall() { // socket 311 branches
        matchTab(withPicture = true)
        tap("match_start_btn")
        tap("second_option")
        val match = top(MatchPersonActivity::class.java)
        // With neither flag set, the event opens the other person's profile with the hunting flag
        // and the chosen option's price of 80.
        found(needConfirm = false, autoCall = false)
        val profile = top(PersonDetailsActivity::class.java)
        assertEquals(20003, profile.intent.getIntExtra("anchorId", 0))
        assertTrue(profile.intent.getBooleanExtra("isHunting", false))
        assertEquals("80", profile.intent.getStringExtra("selectBalance"))
        back()
        top(MatchPersonActivity::class.java)
        // Auto call without confirm opens nothing, so the same waiting screen is still on top
        // after 300 ms.
        found(needConfirm = false, autoCall = true)
        phone.run(300)
        assertEquals(match, phone.top())
        // With both flags set, need_confirm decides, and the found screen opens.
        found(needConfirm = true, autoCall = true)
        top(MatchPersonOverActivity::class.java)
    }

    @Test
    fun matchingPausesWhileTheUserIsAwayAfterComingBack() { // the user's profile answered while away starts one poll
        matchTab(withPicture = true)
        tap("match_start_btn")
        tap("second_option")
        val match = top(MatchPersonActivity::class.java)
        // Opening a profile on top of the waiting screen stands for the user leaving it.
        val away = { match.startActivity(Intent(match, PersonDetailsActivity::class.java).putExtra("anchorId", 20001)); phone.settle() }
        away() // before the profile answer comes
        phone.run(1000)
        back()
        top(MatchPersonActivity::class.java)
        phone.run(1000)
        away()
        phone.run(6000)
        // No match record after 6000 ms away shows that no match was made while the waiting screen
        // was hidden.
        assertTrue(matches().isEmpty())
    }

    @Test
    fun huntingMatchOpensTheProfileWithItsCountdown() {
        matchTab()
        tap("match_hunt_btn")
        tap("first_option")
        val hunting = top(MatchPersonOnActivity::class.java)
        until("balance shown") { text(hunting, R.id.my_account) == "130" }
        // Hunting has no confirm step. The profile opens by itself with the hunting flag and the
        // first option's price of 60.
        val profile = top(PersonDetailsActivity::class.java, 15)
        assertTrue(profile.intent.getBooleanExtra("isHunting", false))
        assertEquals("60", profile.intent.getStringExtra("selectBalance"))
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.v_timer).visibility)
        // Once countDown has run v_timer through 20, the same hunting screen instance must be on
        // top again.
        countDown(profile, R.id.v_timer, 20)
        assertEquals(hunting, top(MatchPersonOnActivity::class.java))
    }
}
