/*
 * Walks the four sign-up screens (email, password, name, birthday) against the test backend. The
 * first path is a new account started from FirstActivity; the second is a guest binding an email
 * from the hot page. Guest sign-in is switched off through control/guest before the first screen
 * opens, so its start button offers sign-up. guestsAgain switches it back on after every test,
 * since the switch lives on the shared backend. Both paths reuse steps and then check the user
 * record that me returns.
 */
package com.ixveren.livechat_hookup_random_holla.ui.login_register

import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import com.ixveren.livechat_hookup_random_holla.AppTest
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.UUID

/** Email sign-up in four steps, and the same steps binding an email to a guest. */
class SignUpTest : AppTest() {
    /**
     * A fresh random address for each test instance, so a run does not reuse an email the backend
     * already holds.
     */
    private val email = "u" + UUID.randomUUID().toString().take(8) + "@mail.co"
    /**
     * The current year, used to check that the year picker stops 18 years back and to pick a birth
     * year 30 years back.
     */
    private val year = Calendar.getInstance().get(Calendar.YEAR)

    /**
     * Runs after every test, even a failed one, because later tests expect guest sign-in to be on.
     */
    @After
    fun guestsAgain() { backend("control/guest?on=true", post = true) }

    /** The first screen offering sign-up instead of guest sign-in. */
    private fun signUpOffered(): FirstActivity {
        // Guest sign-in goes off before the phone starts, so the first screen's start button ends
        // up labelled for sign-up.
        backend("control/guest?on=false", post = true)
        phone.start()
        val first = top(FirstActivity::class.java)
        // The label changes once the backend answers, so until polls for it.
        until("sign-up offered") { first.findViewById<TextView>(R.id.start_btn).text == first.getString(R.string.sign_up) }
        return first
    }

    private fun steps(name: String) {
        top(SignUpEmailActivity::class.java)
        phone.type("email_tv", email)
        tap("next_btn")
        top(SignUpPasswordActivity::class.java)
        phone.type("password_tv", "secret1")
        tap("next_btn")
        top(SignUpUserNameActivity::class.java)
        phone.type("name_tv", name)
        tap("next_btn")
        // np3 is the birthday screen's year picker; its top value must leave the user at least 18.
        val years = top(SignUpBirthdayActivity::class.java).findViewById<NumberPicker>(R.id.np3)
        assertTrue(years.maxValue <= year - 18) // adults only
        years.value = year - 30 // the user's real birth year
        tap("next_btn")
    }

    /**
     * Tapping select_ll before start picks woman, so the backend must store gender 2. The stored
     * birthday must also begin with the year chosen in steps.
     */
    @Test
    fun womanSignsUpWithEmail() {
        signUpOffered()
        tap("select_ll")
        tap("start_btn")
        steps("Ann")
        top(MainActivity::class.java)
        val me = me()
        assertEquals(email, me.get("email").asString)
        assertEquals("Ann", me.get("nickname").asString)
        assertEquals(2, me.get("gender").asInt)
        // Only the year is fixed; month and day are whatever the pickers held, one or two digits
        // each.
        assertTrue(me.get("birthday").asString.matches(Regex("${year - 30}-\\d{1,2}-\\d{1,2}")))
    }

    @Test
    fun signUpRefusesBadEmailsATakenOneAShortPasswordAndName() {
        val taken = account()
        signUpOffered()
        tap("start_btn")
        val screen = top(SignUpEmailActivity::class.java)
        fun refused(field: String, text: String, said: Int) {
            // Clearing the toasts first keeps the previous case's message from satisfying this
            // wait.
            ShadowToast.reset()
            phone.type(field, text)
            tap("next_btn")
            until("'${screen.getString(said)}' shown for '$text'") { ShadowToast.getTextOfLatestToast() == screen.getString(said) }
        }
        refused("email_tv", "", R.string.email_required)
        // An address with no dot in its domain gets the same message as an empty one.
        refused("email_tv", "ann@mail", R.string.email_required)
        // The address made by account is refused as already in use.
        refused("email_tv", taken, R.string.email_have_use)
        assertTrue(phone.top() is SignUpEmailActivity)
        phone.type("email_tv", email)
        tap("next_btn")
        top(SignUpPasswordActivity::class.java)
        refused("password_tv", "12345", R.string.password_error)
        phone.type("password_tv", "secret1")
        tap("next_btn")
        top(SignUpUserNameActivity::class.java)
        refused("name_tv", "An", R.string.name_error)
        assertTrue(phone.top() is SignUpUserNameActivity)
    }

    @Test
    fun guestBindsAnEmailFromTheHotPage() {
        val main = guest()
        closeOffer()
        val banner = main.findViewById<View>(R.id.hot_top_btn)
        until("bind banner shown") { banner.visibility == View.VISIBLE }
        tap("hot_top_btn")
        steps("Bobby")
        val again = top(MainActivity::class.java)
        assertTrue(again !== main)
        val me = me()
        assertEquals(email, me.get("email").asString)
        assertEquals("Bobby", me.get("nickname").asString)
        until("bind banner hidden") { again.findViewById<View>(R.id.hot_top_btn).visibility == View.GONE }
    }
}
