/*
 * Covers the start of the app up to the main screen. It checks the stored API and socket
 * addresses, the splash routing of a signed-in user, guest and email sign-in, refused sign-ins,
 * and signing in again after the backend expires a session. account makes a user by a direct POST
 * to the login endpoint, so tests can sign in to an existing email. signIn gets past the
 * first-open dialogs, and closeOffer dismisses the new-user dialog that a new account meets on the
 * main screen.
 */
package com.ixveren.livechat_hookup_random_holla.ui.login_register

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixveren.livechat_hookup_random_holla.AppTest
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.PersonDetailsActivity
import com.ixveren.livechat_hookup_random_holla.ui.main.MainActivity
import com.ixveren.livechat_hookup_random_holla.ui.splish.SplishActivity
import com.ixveren.livechat_hookup_random_holla.utils.Md5Sign
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import host.Host
import host.Phone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

class StartAndSignInTest : AppTest() {

    @Test
    fun startStoresTheRegionUrlsAndOffersSignIn() {
        phone.start()
        top(FirstActivity::class.java)
        assertTrue(AppPreferences.getInstance().apiUrl.startsWith("http://127.0.0.1:"))
        assertTrue(AppPreferences.getInstance().socketUrl.startsWith("ws://127.0.0.1:"))
    }

    @Test
    fun signedInUserStartsOnTheMainScreen() { // signed-in branch
        // The guest sign-in leaves a stored login behind. A fresh Phone after close must then
        // route from the splash straight to the main screen.
        guest()
        phone.close()
        // phone is replaced here, so every later helper in this test acts on the new phone.
        phone = Phone().start()
        until("the splash routes") { phone.top() !is SplishActivity }
        top(MainActivity::class.java)
    }

    @Test
    fun guestSignsInAsAWoman() {
        phone.start()
        val first = top(FirstActivity::class.java)
        tap("select_ll")
        // The gender label reads the woman string as soon as select_ll is tapped.
        assertEquals(first.getString(R.string.is_woman), first.findViewById<TextView>(R.id.gender_name).text)
        val start = first.findViewById<TextView>(R.id.start_btn)
        // A matching label alone is not enough; the click listener must also be set before the tap
        // can sign in.
        until("guest sign-in offered") { start.hasOnClickListeners() && start.text == first.getString(R.string.start_chatting) }
        tap("start_btn")
        top(MainActivity::class.java)
        // Gender 2 is the value stored for the woman choice, as the sign-up tests expect too.
        assertEquals(2, me().get("gender").asInt)
    }

    @Test
    fun emailUserSignsIn() {
        val email = account()
        signIn(email)
        assertEquals(email, me().get("email").asString)
    }

    @Test
    fun signInRefusesABadEmailAShortPasswordAndAWrongPassword() {
        val email = account()
        phone.start()
        top(FirstActivity::class.java)
        tap("sign_btn")
        val sign = top(SignActivity::class.java)
        // Four attempts in order. An empty email and an incomplete one both get email_required,
        // and a five-character password gets password_error. A wrong password gets the backend's
        // own message.
        for ((mail, password, said) in listOf(Triple("", "secret1", sign.getString(R.string.email_required)),
            Triple("ann@", "secret1", sign.getString(R.string.email_required)),
            Triple(email, "12345", sign.getString(R.string.password_error)),
            Triple(email, "secret2", "Incorrect email or password"))) {
            phone.type("sign_email", mail)
            phone.type("sign_password", password)
            tap("next_btn")
            until("'$said' shown for $mail/$password") { ShadowToast.getTextOfLatestToast() == said }
            // Clears the toast so the next attempt cannot pass on this one's message.
            ShadowToast.reset()
        }
        assertTrue(phone.top() is SignActivity)
        // No refused attempt left a stored login.
        assertFalse(AppPreferences.getInstance().isLogin)
    }

    @Test
    fun expiredSessionSignsInAgainAndReturnsToTheScreen() {
        val email = account()
        val main = signIn(email)
        val token = AppPreferences.getInstance().token
        until("anchors listed") { main.findViewById<RecyclerView>(R.id.hot_rc).childCount > 0 }
        phone.item("hot_rc", 0)
        top(PersonDetailsActivity::class.java)
        // Waits until no dialog is open, so the later tap reaches follow_btn.
        until("profile loaded") { phone.dialogs().isEmpty() }
        backend("control/expire?user_id=" + AppPreferences.getInstance().userId, post = true)
        tap("follow_btn")
        top(SignActivity::class.java)
        phone.type("sign_email", email)
        phone.type("sign_password", "secret1")
        tap("next_btn")
        top(PersonDetailsActivity::class.java)
        assertNotEquals(token, AppPreferences.getInstance().token)
        // Exactly these two screens: the sign-in screen did not stay beneath, and no second
        // MainActivity was started.
        assertEquals(listOf("MainActivity", "PersonDetailsActivity"), phone.stack.map { it.act.javaClass.simpleName })
        tap("follow_btn")
        until("followed with the new session") { me().getAsJsonArray("following").size() == 1 }
    }

    /** Signs in on SignActivity from the first screen, past the first-open terms and permissions. */
    private fun signIn(email: String): MainActivity {
        // firstOpen true and the four permissions granted stand for terms and permissions already
        // answered, so no first-open dialog covers the main screen.
        AppPreferences.getInstance().firstOpen = true
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        phone.start()
        top(FirstActivity::class.java)
        tap("sign_btn")
        top(SignActivity::class.java)
        phone.type("sign_email", email)
        phone.type("sign_password", "secret1")
        tap("next_btn")
        return top(MainActivity::class.java).also { closeOffer() }
    }
}

/** An email account (password "secret1") made on another phone; its address. */
internal fun account(): String {
    // Same random address pattern as the sign-up tests, so each call makes a new account.
    val email = "u" + UUID.randomUUID().toString().take(8) + "@mail.co"
    // FIRST_API_URL is a system property holding the backend's base address; posting a new email
    // to login makes the account.
    val c = URL(System.getProperty(Host.FIRST_API_URL) + "login").openConnection() as HttpURLConnection
    c.requestMethod = "POST"
    c.doOutput = true
    c.setRequestProperty("Content-Type", "application/json")
    // The password goes as its Md5Sign.md5 hash, and the udid is other rather than the test
    // phone's.
    c.outputStream.use { it.write(("{\"app_id\":1,\"udid\":\"other\",\"email\":\"$email\",\"password\":\"" +
        Md5Sign.md5("secret1") + "\",\"profile\":{\"nickname\":\"Ann\"}}").toByteArray()) }
    // A failed creation stops the test here rather than at a later sign-in.
    assertEquals(200, c.responseCode)
    return email
}

/** Closes the new-user offer that the main screen shows a new account. */
internal fun AppTest.closeOffer() {
    // The offer is recognised among the open dialogs by its coupon_btn.
    until("the new-user offer") { phone.dialogs().any { it.findViewById<View>(R.id.coupon_btn) != null } }
    tap("coupon_btn")
}
