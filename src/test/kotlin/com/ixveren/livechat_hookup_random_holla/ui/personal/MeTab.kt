/*
 * Base for the Me-tab tests. meTab starts a new guest on the fourth tab. press and item act only
 * once no LoadingDialog shows and after any coupon dialog is dismissed. The other helpers reach
 * the backend directly: api calls the app's API as the signed-in user and returns the body even on
 * an error status, while state, user and others read the backend's control state. picture writes
 * images the photo picker lists first, ordered by the pictures counter, which belongs to each test
 * instance.
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal

import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixveren.livechat_hookup_random_holla.AppTest
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.ui.login_register.account
import com.ixveren.livechat_hookup_random_holla.ui.main.MainActivity
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import com.ixveren.livechat_hookup_random_holla.widget.dialog.LoadingDialog
import host.Host
import org.junit.Assert.assertTrue
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO

/** Helpers of the Me-tab tests. */
abstract class MeTab : AppTest() {
    /**
     * Names each file and pushes its modification time further ahead, so a later picture is always
     * newer than an earlier one.
     */
    private var pictures = 0

    /** A new guest on the Me tab with the profile loaded. */
    fun meTab(): MainActivity {
        val main = guest()
        // Index 3 of main_tab_layout is the Me tab. The user_id label showing the saved userId
        // signals that the profile has loaded.
        item("main_tab_layout", 3)
        until("profile loaded") { text(main, R.id.user_id) == "ID:" + AppPreferences.getInstance().userId }
        return main
    }

    /** Taps [key] as the user does: once no loading spinner shows, and past the new-user gift dialog the main screen
     *  may show at any time. */
    fun press(key: String, action: () -> Unit = { tap(key) }) {
        until("loading done") { phone.dialogs().none { it is LoadingDialog } }
        // Tries one dismissal per press; a coupon dialog that appears after this check is left to
        // the next press.
        if (phone.dialogs().any { it.findViewById<View>(R.id.coupon_btn) != null }) tap("coupon_btn")
        action()
    }

    /**
     * Goes through press so it waits the same way, and fails the test when phone.item returns
     * false for row n or its child.
     */
    fun item(list: String, n: Int, child: String? = null) = press(list) { assertTrue(phone.item(list, n, child)) }

    /**
     * A missing view or null text gives the empty string, so callers can compare inside until
     * without null checks.
     */
    fun text(a: android.app.Activity, id: Int): String = a.findViewById<TextView>(id)?.text?.toString().orEmpty()

    fun count(a: android.app.Activity, id: Int): Int = count(a.findViewById<View>(android.R.id.content), id)

    fun count(v: View, id: Int): Int = v.findViewById<RecyclerView?>(id)?.adapter?.itemCount ?: 0 // none until its fragment shows

    /** A picture in the public Pictures folder, newer than any there, so the album lists it first. */
    fun picture(w: Int = 120, h: Int = 160, rgb: Int = 0x3050c0): File {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        // Files are named pic1.png, pic2.png and so on, in order of creation within one instance.
        val f = File(dir, "pic${++pictures}.png")
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { color = Color(rgb); fillRect(0, 0, w, h) }
        ImageIO.write(img, "png", f)
        // Each picture is set one more hour ahead; the third, for example, is three hours past
        // now. Each new file therefore sorts before every earlier one and before files written at
        // the present time.
        f.setLastModified(System.currentTimeMillis() + 3_600_000L * pictures)
        return f
    }

    /** An API call as the signed-in user: setup the tests take as given. */
    fun api(path: String, body: String? = null): JsonObject {
        // path is appended directly to the FIRST_API_URL property, whose value other tests strip
        // of an api/ suffix.
        val c = URL(System.getProperty(Host.FIRST_API_URL) + path).openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", "Bearer " + AppPreferences.getInstance().token)
        if (body != null) {
            c.requestMethod = "POST"
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        // A status of 400 or higher reads the error stream instead of throwing, so a rejected call
        // still returns its JSON.
        val text = (if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText()
        return JsonParser.parseString(text).asJsonObject
    }

    fun state(): JsonObject = backend("control/state").getAsJsonObject("data")

    /** [n] accounts made on other phones: their ids. */
    fun others(n: Int): List<Int> = List(n) { account() }.let { mails ->
        state().getAsJsonArray("users").map { it.asJsonObject }.filter { it.get("email").toString().trim('"') in mails }.map { it.get("id").asInt }
    }

    /**
     * Fails through single() unless exactly one backend user has this id.
     */
    fun user(id: Int): JsonObject = state().getAsJsonArray("users").map { it.asJsonObject }.single { it.get("id").asInt == id }
}
