package com.ixveren.livechat_hookup_random_holla.ui.login_register

import android.widget.TextView
import com.ixveren.livechat_hookup_random_holla.AppTest
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.ui.main.MainActivity
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartAndSignInTest : AppTest() {

    @Test
    fun startStoresTheRegionUrlsAndOffersSignIn() { // J01
        phone.start()
        top(FirstActivity::class.java)
        assertTrue(AppPreferences.getInstance().apiUrl.startsWith("http://127.0.0.1:"))
        assertTrue(AppPreferences.getInstance().socketUrl.startsWith("ws://127.0.0.1:"))
    }

    @Test
    fun guestSignsInAsAWoman() { // J02
        phone.start()
        val first = top(FirstActivity::class.java)
        tap("select_ll")
        assertEquals(first.getString(R.string.is_woman), first.findViewById<TextView>(R.id.gender_name).text)
        until("guest sign-in offered") { first.findViewById<TextView>(R.id.start_btn).text == first.getString(R.string.start_chatting) }
        tap("start_btn")
        top(MainActivity::class.java)
        assertEquals(2, me().get("gender").asInt)
    }
}
