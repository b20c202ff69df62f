package com.ixveren.livechat_hookup_random_holla.ui.personal

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.PersonDetailsActivity
import com.ixveren.livechat_hookup_random_holla.ui.im_chat.ChatActivity
import com.ixveren.livechat_hookup_random_holla.ui.personal.fragment.FollowingFragment
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ListsTest : MeTab() {

    private fun chatWith(): Int {
        val chat = top(ChatActivity::class.java)
        val id = chat.intent.getIntExtra("anchorId", 0)
        back()
        return id
    }

    @Test
    fun blacklistListsOpensTheProfileAndUnblocks() { // J39
        meTab()
        api("user/block", """{"user_id":20005}""")
        press("black_btn")
        val black = top(BlackRecordActivity::class.java)
        until("blocked user listed") { count(black, R.id.black_rc) == 1 }
        item("black_rc", 0)
        assertEquals(20005, top(PersonDetailsActivity::class.java).intent.getIntExtra("anchorId", 0))
        back()
        top(BlackRecordActivity::class.java)
        item("black_rc", 0, "delete_btn")
        until("unblocked") { me().getAsJsonArray("blocked").size() == 0 }
        until("empty list shown") { count(black, R.id.black_rc) == 0 && black.findViewById<View>(R.id.v_empty).isShown }
    }

    @Test
    fun expenseRecordShowsTheCheckIn() { // J40
        meTab()
        api("checkin", "{}")
        press("record_btn")
        val record = top(ExpensesRecordActivity::class.java)
        val rc = record.findViewById<RecyclerView>(R.id.black_rc)
        val checkIn = record.getString(R.string.check_in)
        until("check-in row listed") {
            (0 until rc.childCount).map { rc.getChildAt(it) }.any {
                it.findViewById<TextView>(R.id.record_type).text == checkIn && it.findViewById<TextView>(R.id.record_just_price).text == "10"
            }
        }
    }

    @Test
    fun followCentreChatsUnfollowsAndListsFollowers() { // J41
        meTab()
        api("user/follow", """{"user_id":20001}""")
        api("user/follow", """{"user_id":20002}""")
        backend("control/follow?anchor_id=20003&user_id=${AppPreferences.getInstance().userId}", true)
        press("follow_btn")
        val follow = top(FollowActivity::class.java)
        val pager = follow.findViewById<ViewPager>(R.id.follow_pager)
        val followings = { follow.supportFragmentManager.fragments.filterIsInstance<FollowingFragment>().single().requireView() }
        until("followings listed") { count(followings(), R.id.follow_rc) == 2 }
        item("follow_rc", 0, "message_btn")
        assertEquals(20002, chatWith()) // newest first
        top(FollowActivity::class.java)
        item("follow_rc", 0, "delete_btn")
        until("unfollowed") { me().getAsJsonArray("following").map { it.asInt } == listOf(20001) }
        until("list reloaded") { count(followings(), R.id.follow_rc) == 1 }

        press(follow.getString(R.string.followers))
        until("followers page shown") { pager.computeScroll(); pager.scrollX == pager.width } // the pager scrolls as it is drawn
        item("follow_rc", 0, "message_btn")
        assertEquals(20003, chatWith())
    }
}
