/*
 * Checks the Me tab's lists against the backend: the blacklist, the following and followers pages,
 * and the expense record. It also binds RecordAdapter's call row directly, with no screen. Setup
 * goes through MeTab's api and the backend control calls. Each test then opens a list and waits
 * until its adapter and the backend's saved state agree. failedPageComesNext serves all three
 * paged lists and needs each list to hold exactly 10 rows on its first page. chatWith reads which
 * anchor a chat was opened with.
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.ExpeneseRecordResponse.Data.Expends
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.PersonDetailsActivity
import com.ixveren.livechat_hookup_random_holla.ui.im_chat.ChatActivity
import com.ixveren.livechat_hookup_random_holla.ui.personal.adapter.RecordAdapter
import com.ixveren.livechat_hookup_random_holla.ui.personal.fragment.FollowersFragment
import com.ixveren.livechat_hookup_random_holla.ui.personal.fragment.FollowingFragment
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

class ListsTest : MeTab() {

    /**
     * Reads anchorId from the ChatActivity on top and goes back, which leaves the caller on the
     * list it came from.
     */
    private fun chatWith(): Int {
        val chat = top(ChatActivity::class.java)
        val id = chat.intent.getIntExtra("anchorId", 0)
        back()
        return id
    }

    @Test
    fun blacklistListsOpensTheProfileAndUnblocks() {
        meTab()
        // Blocks 20005 before the list opens, so it starts with exactly one row.
        api("user/block", """{"user_id":20005}""")
        press("black_btn")
        val black = top(BlackRecordActivity::class.java)
        until("blocked user listed") { count(black, R.id.black_rc) == 1 }
        item("black_rc", 0)
        assertEquals(20005, top(PersonDetailsActivity::class.java).intent.getIntExtra("anchorId", 0))
        back()
        top(BlackRecordActivity::class.java)
        // The row's delete_btn unblocks. The test first waits for the backend's blocked array to
        // empty, then for the list to show v_empty.
        item("black_rc", 0, "delete_btn")
        until("unblocked") { me().getAsJsonArray("blocked").size() == 0 }
        until("empty list shown") { count(black, R.id.black_rc) == 0 && black.findViewById<View>(R.id.v_empty).isShown }
    }

    /** Loads more on the list [rc] (its first page of 10 shown) while the next page's request fails, then again. */
    private fun failedPageComesNext(rc: () -> RecyclerView, path: String) {
        until("first page") { rc().adapter!!.itemCount == 10 }
        // Clearing the count means the wait below sees only toasts from the failing load.
        ShadowToast.reset()
        // The retry below must return the 11th row, so the failure set here must not outlast the
        // first load-more.
        backend("control/fail?path=$path")
        // Scrolling far past the end asks for the next page. A shown toast is the failure signal
        // waited on.
        until("load-more failed") { rc().scrollBy(0, 100000); ShadowToast.shownToastCount() > 0 }
        // Scrolling up 300 and back to the end each round reaches the bottom again. 11 rows means
        // the second page, here a single row, has loaded after the failure.
        until("the failed page shown after loading more again") { rc().scrollBy(0, -300); rc().scrollBy(0, 100000); rc().adapter!!.itemCount == 11 }
    }

    @Test
    fun aFailedLoadMoreIsAskedForAgain() {
        meTab()
        val me = AppPreferences.getInstance().userId
        // Eleven accounts give a first page of 10 and a second page of 1. Each account is blocked,
        // followed by the user and made to follow the user, so all three lists reach 11 rows.
        for (id in others(11)) {
            api("user/block", """{"user_id":$id}""")
            api("user/follow", """{"user_id":$id}""")
            backend("control/follow?anchor_id=$id&user_id=$me", true)
        }
        press("black_btn")
        val black = top(BlackRecordActivity::class.java)
        failedPageComesNext({ black.findViewById(R.id.black_rc) }, "user/black/list")
        back()
        press("follow_btn")
        val follow = top(FollowActivity::class.java)
        // Looks inside the single fragment of class c, because both pager pages use the same
        // follow_rc id.
        val list = { c: Class<*> -> follow.supportFragmentManager.fragments.single { c.isInstance(it) }.requireView().findViewById<RecyclerView>(R.id.follow_rc) }
        failedPageComesNext({ list(FollowingFragment::class.java) }, "user/followings")
        press(follow.getString(R.string.followers))
        failedPageComesNext({ list(FollowersFragment::class.java) }, "user/followers")
    }

    @Test
    fun aReusedCallRowShowsOnlyItsOwnGiftAndRating() {
        // Three rows share biz_code 2: a gift of 30 with rating 5, a biz with neither set, and a
        // null biz. Binding them in turn into one holder checks that no value carries over from
        // the row before.
        val rated = Expends.Biz().apply { gift_token = 30; comment = Expends.Biz.Comment().apply { rating = 5 } }
        val adapter = RecordAdapter(listOf(rated, Expends.Biz(), null).map { b -> Expends().apply { biz_code = 2; biz = b } })
        val row = adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
        adapter.onBindViewHolder(row, 0)
        assertEquals(listOf("30", "5"), listOf(row.recordGiftPrice, row.recordRatingPrice).map { it.text.toString() })
        adapter.onBindViewHolder(row, 1) // no rating
        // The empty biz shows a gift of 0 but hides the rating view.
        assertEquals(listOf("0", View.GONE), listOf(row.recordGiftPrice.text.toString(), row.recordRatingView.visibility))
        adapter.onBindViewHolder(row, 2) // no gift or rating
        // A null biz hides both the gift and rating views.
        assertEquals(listOf(View.GONE, View.GONE), listOf(row.recordGiftView.visibility, row.recordRatingView.visibility))
    }

    @Test
    fun expenseRecordShowsTheCheckIn() {
        meTab()
        // A check-in made through the API must then be listed with 10, the same reward the daily
        // check-in test credits.
        api("checkin", "{}")
        press("record_btn")
        val record = top(ExpensesRecordActivity::class.java)
        // The expense record reuses the black_rc id for its list.
        val rc = record.findViewById<RecyclerView>(R.id.black_rc)
        val checkIn = record.getString(R.string.check_in)
        until("check-in row listed") {
            (0 until rc.childCount).map { rc.getChildAt(it) }.any {
                it.findViewById<TextView>(R.id.record_type).text == checkIn && it.findViewById<TextView>(R.id.record_just_price).text == "10"
            }
        }
    }

    @Test
    fun followCentreChatsUnfollowsAndListsFollowers() {
        meTab()
        // Two followings, 20001 then 20002, and one follower, 20003, made to follow through the
        // backend.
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
        // Deleting row 0 unfollows 20002, leaving only 20001 in the backend.
        until("unfollowed") { me().getAsJsonArray("following").map { it.asInt } == listOf(20001) }
        until("list reloaded") { count(followings(), R.id.follow_rc) == 1 }

        press(follow.getString(R.string.followers))
        until("followers page shown") { pager.computeScroll(); pager.scrollX == pager.width } // the pager scrolls as it is drawn
        item("follow_rc", 0, "message_btn")
        assertEquals(20003, chatWith())
    }
}
