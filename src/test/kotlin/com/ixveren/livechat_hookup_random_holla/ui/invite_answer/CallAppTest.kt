/*
 * Shared steps for the call and match tests: a guest on the main screen, Emma's profile from the
 * Hot grid, a ringing call to her, and a call the backend answers. The backend's call list, read
 * through control/state and filtered to the signed-in user, is how tests see a call's state and
 * charged minutes; after every test each ringing or active call is hung up so the anchors are
 * free. The steps build on one another: talkToEmma uses ringEmma, which uses emma, which uses
 * home.
 */
package com.ixveren.livechat_hookup_random_holla.ui.invite_answer

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.ixveren.livechat_hookup_random_holla.AppTest
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.PersonDetailsActivity
import com.ixveren.livechat_hookup_random_holla.ui.main.MainActivity
import com.ixveren.livechat_hookup_random_holla.ui.video_chat.VideoChatActivity
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import org.junit.After
import org.junit.Before
import org.robolectric.shadows.ShadowMediaPlayer

/** Steps shared by the call and match tests: the user on the main screen, Emma's profile, calls as the backend sees them. */
abstract class CallAppTest : AppTest() {

    /** The ringtones and match music play (Robolectric's player plays only media it is told the length of). */
    @Before
    fun device() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }

    /**
     * Read on every use, so it is the current guest's id.
     */
    val userId get() = AppPreferences.getInstance().userId

    /** The anchors are free again for the next test. */
    @After
    fun hangUp() = calls().filter { it.get("state").asString in setOf("ringing", "active") }
        .forEach { backend("control/hangup?call_id=" + it.get("id").asInt) }

    fun text(a: Activity, id: Int): String = a.findViewById<TextView>(id).text.toString()

    /** A new guest on the main screen, the new-user gift closed. */
    fun home(): MainActivity {
        val main = guest()
        until("new-user gift offered") { phone.find("coupon_btn") != null }
        tap("coupon_btn")
        return main
    }

    /**
     * Gives the user [n] coins on the backend; talkToEmma uses 130.
     */
    fun coins(n: Int) = backend("control/balance?user_id=$userId&coins=$n")

    /** Emma's profile (anchor 20001, 60/min), first of the Hot grid. */
    fun emma(): PersonDetailsActivity {
        home()
        // The first row must be bound before it can be tapped.
        until("hot grid filled") { ((phone.find("hot_rc") as? RecyclerView)?.adapter?.itemCount ?: 0) > 0 }
        phone.item("hot_rc", 0)
        val profile = top(PersonDetailsActivity::class.java)
        // An open dialog means the profile is still loading.
        until("profile loaded") { phone.dialogs().isEmpty() }
        return profile
    }

    /** [seconds] pass: the countdown view [id] runs out, and the screen's next frame draws it. */
    fun countDown(a: Activity, id: Int, seconds: Int) {
        // A short run lets the countdown start, then the clock jumps the whole time; one draw into
        // a 100×100 bitmap runs the view's drawing, and settle lets what follows happen.
        phone.run(200)
        phone.tick(seconds * 1000L)
        a.findViewById<View>(id).draw(Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)))
        phone.settle()
    }

    fun calls(): List<JsonObject> = backend("control/state").getAsJsonObject("data").getAsJsonArray("calls")
        .map { it.asJsonObject }.filter { it.get("user").asInt == userId }

    /**
     * single throws when the id is not among this user's calls.
     */
    fun call(id: Int): JsonObject = calls().single { it.get("id").asInt == id }

    /** The user's call to Emma from her profile, ringing: the screen and the call id. */
    fun ringEmma(): Pair<CallInviteActivity, Int> {
        emma()
        tap("call_btn")
        // The user's newest call is the one just started.
        return top(CallInviteActivity::class.java) to calls().last().get("id").asInt
    }

    /** A call with Emma she answered, the user's 130 coins charged for its first minute: the call screen and the call id. */
    fun talkToEmma(): Pair<VideoChatActivity, Int> {
        val (_, id) = ringEmma()
        // The coins are set before the answer, which charges the first minute.
        coins(130)
        backend("control/answer?call_id=$id")
        val video = top(VideoChatActivity::class.java)
        // Waits until the backend has counted the first minute.
        until("first minute charged") { call(id).get("minutes").asInt == 1 }
        return video to id
    }
}
