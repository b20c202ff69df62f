/*
 * Robolectric tests of the coin store opened by the Me tab's recharge button. store() returns the
 * store once it has loaded. webOrder() then picks the second payment channel and its first offer,
 * which opens a WebActivity whose url ends with the order id, and order() finds that order in
 * state(). Google Play purchases are approved through BillingClient.testApproveNextPurchase and
 * web results come from phone.link. Credits are checked in the balance and in the receipts queued
 * as JSON in AppPreferences, read by tickets().
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.google.gson.Gson
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.RechargeSmallTicketResponse
import com.ixveren.livechat_hookup_random_holla.ui.web.WebActivity
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.util.UUID

class StoreTest : MeTab() {

    private fun store(): PersonPayActivity {
        meTab()
        press("recharge_btn")
        val store = top(PersonPayActivity::class.java)
        until("channels, offers and balance shown") {
            // All three must hold at once: two payment channels, an offer list in place, and a
            // balance label equal to the balance field written as plain digits.
            count(store, R.id.pay_method_rc) == 2 && store.findViewById<View>(R.id.money_rc) != null && text(store, R.id.my_account) == me().get("balance").asInt.toString()
        }
        return store
    }

    /**
     * A blank preference, or JSON whose smallTicket is null, gives an empty list, so a queue that
     * was never written counts as empty.
     */
    private fun tickets(): List<RechargeSmallTicketResponse.SmallTicket> = AppPreferences.getInstance().rechargeSmallTicket
        .takeIf { it.isNotBlank() }?.let { Gson().fromJson(it, RechargeSmallTicketResponse::class.java).smallTicket } ?: emptyList()

    @Test
    fun storeListsOffersAndCreditsAGooglePlayPurchaseOnlyWhenPaid() {
        val store = store()
        val before = me().get("balance").asInt
        until("Google Play offers listed") { count(store, R.id.money_rc) == 7 }
        // Only coins.330 is approved, so the coins.60 tap credits nothing and the balance must
        // rise by exactly 330, for example from 100 to 430.
        BillingClient.testApproveNextPurchase("coins.330")
        item("money_rc", 0) // coins.60: not paid
        item("money_rc", 1) // coins.330: paid
        until("purchase credited") { me().get("balance").asInt == before + 330 }
        until("balance shown") { text(store, R.id.my_account) == (before + 330).toString() }
        until("receipt confirmed and dropped") { tickets().isEmpty() }
    }

    /** Opens the web channel's first offer; returns the payment page (exactly one). */
    private fun webOrder(): WebActivity {
        val store = store()
        item("pay_method_rc", 1)
        until("web offers listed") { (phone.find("money_rc") as? RecyclerView)?.adapter?.itemCount == 3 }
        item("money_rc", 0)
        val web = top(WebActivity::class.java)
        // The page opens once and over the store, which stays on the stack beneath it.
        assertEquals(1, phone.stack.count { it.act is WebActivity })
        assertTrue(store in phone.stack.map { it.act })
        return web
    }

    /**
     * The slash keeps order 5 from matching a url ending in /15. single() throws unless exactly
     * one order matches.
     */
    private fun order(web: WebActivity) = state().getAsJsonArray("orders").map { it.asJsonObject }
        .single { web.intent.getStringExtra("url")!!.endsWith("/" + it.get("id").asString) }

    @Test
    fun webPaymentSuccessCreditsTheOrderAndClosesThePage() {
        val web = webOrder()
        val before = me().get("balance").asInt
        // The pay link must be handled, and it closes the page back to the store with 70 coins
        // credited for the web offer.
        assertTrue(phone.link("pay"))
        val store = top(PersonPayActivity::class.java)
        assertEquals(web.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast())
        assertEquals("paid", order(web).get("state").asString)
        assertEquals(before + 70, me().get("balance").asInt)
        until("balance shown") { text(store, R.id.my_account) == (before + 70).toString() }
    }

    @Test
    fun webPaymentFailureCreditsNothing() {
        val web = webOrder()
        val before = me().get("balance").asInt
        assertTrue(phone.link("fail"))
        top(PersonPayActivity::class.java)
        assertEquals(web.getString(R.string.pay_failed), ShadowToast.getTextOfLatestToast())
        assertEquals("failed", order(web).get("state").asString)
        assertEquals(before, me().get("balance").asInt)
    }

    @Test
    fun restorePurchasesResendsTheUsersQueuedReceiptsAndDropsThemOnceAccepted() {
        val store = store()
        val before = me().get("balance").asInt
        val me = AppPreferences.getInstance().userId
        fun ticket(user: Int, token: String) = RechargeSmallTicketResponse.SmallTicket().apply {
            gid = 2; user_id = user; code = "coins.60"; receipt = """{"code":"coins.60","receipt":{"purchaseToken":"$token"}}"""
        }
        val token = "lost-" + UUID.randomUUID()
        // The queue holds two copies of one token for this user and one receipt under a user id
        // 1000 higher, which can never be this user's.
        val queued = listOf(ticket(me, token), ticket(me, token), ticket(me + 1000, "other-" + UUID.randomUUID()))
        AppPreferences.getInstance().rechargeSmallTicket = Gson().toJson(RechargeSmallTicketResponse().apply { smallTicket = queued })
        // The bottom view restores purchases by resending the queued receipts.
        press("bottom_view")
        until("own receipts confirmed and dropped") { tickets().none { it.user_id == me } }
        // The other user's receipt must stay queued.
        assertEquals(listOf(me + 1000), tickets().map { it.user_id })
        assertEquals(before + 60, me().get("balance").asInt) // the same receipt twice is credited once
        until("balance shown") { text(store, R.id.my_account) == (before + 60).toString() }
    }
}
