/*
 * Every app test starts here with a fresh device id, a dropped database handle and a new Phone.
 * Steps then go through until, which moves the Phone on in 50 ms slices until a condition holds.
 * tap, back and top first wait for loading dialogs to go or for the wanted activity. guest chains
 * these into a signed-in main screen whose live connection the backend reports as bound.
 */
package com.ixveren.livechat_hookup_random_holla

import android.Manifest
import android.app.Activity
import android.provider.Settings
import android.widget.TextView
import com.google.gson.JsonObject
import com.ixveren.livechat_hookup_random_holla.database.DBHelper
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import com.ixveren.livechat_hookup_random_holla.ui.login_register.FirstActivity
import com.ixveren.livechat_hookup_random_holla.ui.main.MainActivity
import com.ixveren.livechat_hookup_random_holla.widget.dialog.LoadingDialog
import host.AppRunner
import host.Phone
import host.PhoneServices
import host.PhoneStarts
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import java.util.UUID

/**
 * Base of the app tests: the app runs as the start program runs it (host.Phone, the backend stand-in that AppRunner
 * starts), on a new device each test, so each test signs in as a new user.
 */
@RunWith(AppRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(sdk = [35], qualifiers = "w360dp-h640dp-xhdpi", shadows = [PhoneServices::class, PhoneStarts::class])
abstract class AppTest {
    /**
     * Replaced in every test by newDevice.
     */
    lateinit var phone: Phone

    @Before
    fun newDevice() {
        // The device id the app reads is randomised here, before the app starts.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID,
            UUID.randomUUID().toString())
        // Drops the old database handle before anything can reopen it.
        newProcess()
        phone = Phone()
    }

    @After
    fun closeApp() = phone.close()

    /** Lets the app run until [done] holds, failing after [seconds]. */
    fun until(what: String, seconds: Int = 10, done: () -> Boolean) {
        // The deadline is wall-clock time, while phone.run moves the app on; on timeout, the
        // failure message carries the screen dump.
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            assertTrue("timed out waiting for $what\n" + phone.screen(), System.currentTimeMillis() < end)
            phone.run(50)
        }
    }

    /** The back key as the user presses it: once no loading spinner shows, which the key would only close. */
    fun back() {
        until("loading done") { phone.dialogs().none { it is LoadingDialog } }
        phone.back()
    }

    fun <T : Activity> top(cls: Class<T>, seconds: Int = 10): T {
        until(cls.simpleName + " on top", seconds) { cls.isInstance(phone.top()) }
        // Read again after the wait; the cast cannot fail once the loop has seen an instance of
        // the class.
        return cls.cast(phone.top())!!
    }

    /** A new guest on the main screen, past the first-open terms and permissions (MainScreenTest covers those), its socket bound. */
    fun guest(): MainActivity {
        // Set before start so that the first launch reads it.
        AppPreferences.getInstance().firstOpen = true
        // Granted up front, so the app finds these permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        phone.start()
        val first = top(FirstActivity::class.java)
        val start = first.findViewById<TextView>(R.id.start_btn) // reads "Start chatting" before login/pre answers
        // A tap any earlier could hit the button before its click listener is set.
        until("guest sign-in offered") { start.hasOnClickListeners() && start.text == first.getString(R.string.start_chatting) }
        tap("start_btn")
        val main = top(MainActivity::class.java)
        // me() fails unless the backend lists exactly one user with the stored id.
        until("live connection bound") { me().get("bound").asBoolean } // calls and matches are signalled over it
        return main
    }

    /** Taps [key] as the user does: once no loading spinner covers it. */
    fun tap(key: String) {
        until("loading done") { phone.dialogs().none { it is LoadingDialog } }
        // phone.tap returns false when nothing with this key is on screen.
        assertTrue("no $key to tap\n" + phone.screen(), phone.tap(key))
    }

    /** GET or POST on the backend stand-in, e.g. a control path playing the anchor; the answer as JSON. */
    fun backend(path: String, post: Boolean = false): JsonObject = Phone.backend(path, post)

    /** The backend's record of the signed-in user (see /control/state). */
    fun me(): JsonObject = backend("control/state").getAsJsonObject("data").getAsJsonArray("users")
        .map { it.asJsonObject }.single { it.get("id").asInt == AppPreferences.getInstance().userId }

    /**
     * Reflection clears DBHelper's private room field, so the next getRoom builds a new database;
     * RulesTest also calls this before each test.
     */
    companion object {
        /** A test's app runs in a new process: the database kept by the last test's app was closed with it, though the
         *  sandbox keeps its classes loaded. */
        fun newProcess() = DBHelper::class.java.getDeclaredField("room").apply { isAccessible = true }.set(DBHelper, null)
    }
}
