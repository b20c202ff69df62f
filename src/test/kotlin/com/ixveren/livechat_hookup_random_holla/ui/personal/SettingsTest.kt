/*
 * Robolectric tests of the settings screen reached from the Me tab: clearing the cache, the terms
 * page, the rating link, signing out, deleting the account and sending feedback. Every test enters
 * through settings(), which opens the Me tab, presses the settings button and returns the
 * SettingActivity on top. Results are checked on screen, in the latest toast, in AppPreferences
 * and in the JSON read through user() and state().
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal

import android.widget.EditText
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.ui.login_register.FirstActivity
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import com.ixveren.livechat_hookup_random_holla.widget.dialog.LoadingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class SettingsTest : MeTab() {

    private fun settings(): SettingActivity {
        meTab()
        press("to_setting_btn")
        return top(SettingActivity::class.java)
    }

    /**
     * Null when no toast has been shown. Only the latest toast is read, so a press that shows none
     * leaves the earlier text in place.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    @Test
    fun settingsClearCacheOpenTermsRateAndSignOut() {
        val s = settings()
        press("clear_cache")
        assertEquals("0KB", text(s, R.id.cache_tv))
        press("terms_btn")
        top(AgreementActivity::class.java)
        back()
        top(SettingActivity::class.java)
        press("to_comment_rating") // no store app and no browser on this device
        assertEquals(s.getString(R.string.google_tip), toast())
        press("sign_out_btn")
        top(FirstActivity::class.java)
        // Signing out must leave only the sign-in screen on the stack.
        assertEquals(1, phone.stack.size)
        assertFalse(AppPreferences.getInstance().isLogin)
    }

    @Test
    fun deletingTheAccountLeavesOnlyTheSignInScreen() {
        settings()
        val id = AppPreferences.getInstance().userId
        press("delete_account")
        press("nav_tv")
        top(FirstActivity::class.java)
        // The main screen may close after the sign-in screen shows, so the stack size is polled.
        until("main screen closed") { phone.stack.size == 1 }
        assertTrue(user(id).get("deleted").asBoolean)
    }

    @Test
    fun feedbackNeedsTenCharactersKeepsAtMost280AndIsSent() {
        settings()
        press("feed_book_btn")
        val f = top(FeedBookActivity::class.java)
        val tip = f.getString(R.string.feed_book_tip)
        press("submit_btn")
        assertEquals(tip, toast())
        phone.type("feed_book_et", "123456789")
        press("submit_btn")
        // Nine characters is one short of ten, so the same tip appears again.
        assertEquals(tip, toast())
        phone.type("feed_book_et", "x".repeat(300))
        assertEquals(280, f.findViewById<EditText>(R.id.feed_book_et).text.length)
        phone.type("feed_book_et", "0123456789")
        // The next feedback POST is made to fail. The spinner must still close, and the screen
        // must stay open for a retry.
        backend("control/fail?path=feedback&method=POST")
        press("submit_btn")
        until("spinner closed after a failed post") { phone.dialogs().none { it is LoadingDialog } }
        assertTrue(phone.top() is FeedBookActivity)
        press("submit_btn")
        top(SettingActivity::class.java)
        assertEquals(f.getString(R.string.submit_success), toast())
        // Only this user's entries count. A single entry holding the text shows that the failed
        // post stored nothing.
        val mine = state().getAsJsonArray("feedback").map { it.asJsonObject }.filter { it.get("user").asInt == AppPreferences.getInstance().userId }
        assertEquals(listOf("0123456789"), mine.map { it.get("content").asString })
    }
}
