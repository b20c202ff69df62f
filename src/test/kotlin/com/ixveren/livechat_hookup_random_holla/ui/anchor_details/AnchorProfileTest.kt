/*
 * Drives an anchor's profile through the real screens. Each test opens it from the square, either
 * through the hot list's first item or by name after newAnchor, then reads views or the backend's
 * state. text and rows turn views into strings, so expectations read as plain lists, and until
 * holds each check back until the data has arrived.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_details

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.VideoListBean
import com.ixveren.livechat_hookup_random_holla.ui.anchor_square.AnchorAppTest
import com.ixveren.livechat_hookup_random_holla.ui.im_chat.BigImageActivity
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class AnchorProfileTest : AnchorAppTest() {

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Gives one string per row laid out, made of the given TextViews' texts joined by single
     * spaces.
     */
    private fun rows(list: RecyclerView, vararg ids: Int) =
        (0 until list.childCount).map { r -> ids.joinToString(" ") { list.getChildAt(r).findViewById<TextView>(it).text.toString() } }

    private fun emma(): PersonDetailsActivity {
        square()
        // Opens the first card of the hot list, then checks that the profile shown belongs to the
        // expected anchor.
        phone.item("hot_rc", 0)
        return shown("Emma")
    }

    @Test
    fun profileShowsDetailsPhotosVideosTagsRatingAndIntimacyTop3() {
        val p = emma()
        // Eleven profile fields read in the listed order, so a value that lands in the wrong view
        // fails here.
        assertEquals(listOf("Emma,23", "20001", "United States", "4.8", "60/min", "Let's talk about music", "168cm", "52kg", "White", "Slim", "Leo"),
            listOf(R.id.name_age_tv, R.id.id_tv, R.id.country_tv, R.id.star_tv, R.id.pre_min_tv, R.id.person_message, R.id.height_tv,
                R.id.weight_tv, R.id.belong_tv, R.id.body_type, R.id.constellation_tv).map { text(p, it) })
        val tags = p.findViewById<RecyclerView>(R.id.label_rc)
        until("tags") { tags.childCount == 2 }
        assertEquals(listOf("Sweet", "Funny"), rows(tags, R.id.lable_tv))
        until("video strip") { p.findViewById<RecyclerView>(R.id.video_show_rc).adapter?.itemCount == 1 }
        assertEquals(2, p.findViewById<ViewPager>(R.id.details_top_view).adapter!!.count) // the video, then the photos
        until("photos") { p.findViewById<ViewPager>(R.id.photo_pager)?.adapter?.count == 2 }
        // The backend's lover ranking for this anchor over the week; the profile shows at most
        // three entries from it.
        val lovers = rank(4, 2, 20001).size()
        assertTrue(lovers >= 2)
        until("intimacy top 3") { p.findViewById<RecyclerView>(R.id.lntimate_rc).adapter?.itemCount == minOf(3, lovers) }
    }

    @Test
    fun videoPlaysAndPhotosOpenFullScreen() {
        val p = emma()
        until("video strip") { p.findViewById<RecyclerView>(R.id.video_show_rc).adapter?.itemCount == 1 }
        phone.item("video_show_rc", 0)
        val play = top(PlayVideoActivity::class.java)
        val video = shadowOf(play.findViewById<VideoView>(R.id.video_play_view))
        // Only the end of the path is checked, so the directory in front of it may differ.
        assertTrue(video.videoPath, video.videoPath.endsWith("/files/emma_v1.mp4"))
        // The player counts as ready once no dialog is left on screen.
        until("the player ready") { phone.dialogs().isEmpty() }
        assertEquals(View.GONE, play.findViewById<View>(R.id.videoView_thumbnail).visibility)
        // Tapping the playing video closes the player and goes back to the profile.
        tap("video_play_view")
        top(PersonDetailsActivity::class.java)
        until("photos") { p.findViewById<ViewPager>(R.id.photo_pager)?.adapter?.count == 2 }
        // The second photo opens full screen, and its counter reads 2/2.
        phone.item("photo_pager", 1)
        top(BigImageActivity::class.java)
        assertNotNull(phone.find("2/2"))
        back()
        top(PersonDetailsActivity::class.java)
    }

    @Test
    fun videoWithoutACoverShowsOverTheHeadPhotoAndPlays() {
        // An anchor that has a video but no cover image.
        newAnchor("Vid", "video=true")
        val p = profileFromNew(square(), "Vid")
        until("video strip") { p.findViewById<RecyclerView>(R.id.video_show_rc).adapter?.itemCount == 1 }
        assertEquals(2, p.findViewById<ViewPager>(R.id.details_top_view).adapter!!.count) // the video (over the head photo), then the photos
        phone.item("video_show_rc", 0)
        val play = top(PlayVideoActivity::class.java)
        assertTrue(shadowOf(play.findViewById<VideoView>(R.id.video_play_view)).videoPath.endsWith("v.mp4"))
    }

    @Test
    fun firstVideoWithoutAFileLeavesThePhotosAlone() {
        val p = emma()
        until("video strip") { p.findViewById<RecyclerView>(R.id.video_show_rc).adapter?.itemCount == 1 }
        // Replaces the video list directly. LiveData's setValue notifies observers on this thread
        // straight away, so the assertion just after it sees the rebuilt pager.
        p.viewModel.videoListData.value = Gson().fromJson("""{"errorCode":200,"data":{"videos":[{"cover":null}]}}""", VideoListBean::class.java)
        assertEquals(1, p.findViewById<ViewPager>(R.id.details_top_view).adapter!!.count) // the photos alone
    }

    @Test
    fun intimacyPageWithItsViewMadeAgainAnswersOnce() {
        val p = emma()
        until("intimacy top") { p.findViewById<View>(R.id.lntimate_more_btn).isShown }
        tap("lntimate_more_btn")
        val lnt = top(LntimateActivity::class.java)
        // The day page is the fragment whose range argument is 1.
        val day = lnt.supportFragmentManager.fragments.single { it.arguments?.getInt("range") == 1 }
        until("day list") { day.view?.findViewById<RecyclerView>(R.id.bank_rc)?.adapter?.itemCount ?: 0 > 0 }
        // Detach then attach destroys and rebuilds the page's view while the fragment itself lives
        // on.
        lnt.supportFragmentManager.beginTransaction().detach(day).commitNow() // its view made again, as a pager does for a page far off
        lnt.supportFragmentManager.beginTransaction().attach(day).commitNow()
        phone.run(500)
        val toasts = ShadowToast.shownToastCount()
        // From here on the backend fails rank requests, so the refresh must end in a toast.
        backend("control/fail?path=rank")
        (day as LntDayFragment).refreshData()
        until("the failure told") { ShadowToast.shownToastCount() > toasts }
        // Waiting on after the first toast catches a duplicate that arrives late: there must be
        // exactly one toast per failure, even with the view built twice.
        phone.run(300)
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
    }

    @Test
    fun intimacyRankingByDayAndWeek() { // with an empty day
        val ivy = newAnchor("Ivy")
        // Two spends, three and five days back: both inside the week, neither today.
        spend(30001, ivy, 50, daysAgo = 3)
        spend(30002, ivy, 80, daysAgo = 5)
        val p = profileFromNew(square(), "Ivy")
        until("intimacy top") { p.findViewById<RecyclerView>(R.id.lntimate_rc).adapter?.itemCount == 2 }
        tap("lntimate_more_btn")
        val lnt = top(LntimateActivity::class.java)
        val (day, week) = listOf(1, 2).map { r -> lnt.supportFragmentManager.fragments.single { it.arguments?.getInt("range") == r }.requireView() }
        // The day tab shows its empty view, since nothing was spent today.
        until("nothing today") { day.findViewById<View>(R.id.v_empty).visibility == View.VISIBLE }
        page(lnt.getString(R.string.week), lnt.findViewById(R.id.lntimate_vp))
        val list = week.findViewById<RecyclerView>(R.id.bank_rc)
        // Highest spend first, and each row reads name then score.
        until("this week's ranking") { rows(list, R.id.user_name_tv, R.id.user_fir_num) == listOf("Tom 80", "Mike 50") }
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.num_iv).visibility) // a medal for the top
    }

    @Test
    fun followReportAndBlock() {
        val p = emma()
        // The follow button hides once the follow has gone through, which me() then confirms on
        // the backend.
        tap("follow_btn")
        until("follow button gone") { p.findViewById<View>(R.id.follow_btn).visibility == View.GONE }
        assertTrue(me().getAsJsonArray("following").any { it.asInt == 20001 })
        tap("show_anchor_btn")
        tap("report_btn")
        // Committing with no text only shows the prompt toast.
        tap("commit_report")
        assertEquals(p.getString(R.string.input_report), ShadowToast.getTextOfLatestToast())
        phone.type("report_et", "Rude on the call")
        tap("commit_report")
        until("report sent") { ShadowToast.getTextOfLatestToast() == p.getString(R.string.report_success) }
        // The backend's report list must hold one from this user about 20001, with the typed text.
        assertTrue(backend("control/state").getAsJsonObject("data").getAsJsonArray("reports").map { it.asJsonObject }.any {
            it.get("user").asInt == AppPreferences.getInstance().userId && it.get("about").asInt == 20001 && it.get("content").asString == "Rude on the call"
        })
        tap("show_anchor_btn")
        tap("block_btn")
        // nav_tv confirms the block in the dialog that block_btn opens.
        tap("nav_tv")
        until("blocked") { ShadowToast.getTextOfLatestToast() == p.getString(R.string.black_success) }
        assertTrue(me().getAsJsonArray("blocked").any { it.asInt == 20001 })
    }

    @Test
    fun callButtonShowsOnlineBusyOrOffline() {
        newAnchor("Free")
        newAnchor("Taken", "busy=true")
        newAnchor("Away", "online=false")
        val main = square()
        // Free, busy and offline each get their own icon and button background; busy and offline
        // share an icon but not a shape.
        for ((name, icon, shape) in listOf(Triple("Free", R.drawable.call, R.drawable.detail_call_shape),
                Triple("Taken", R.drawable.call_busy, R.drawable.call_yellow_shape), Triple("Away", R.drawable.call_busy, R.drawable.call_gray_shape))) {
            val p = profileFromNew(main, name)
            // createdFromResId gives the drawable resource the view was given, with the anchor's
            // name as the failure message.
            assertEquals(name, icon, shadowOf(p.findViewById<ImageView>(R.id.call_iv).drawable).createdFromResId)
            assertEquals(name, shape, shadowOf(p.findViewById<View>(R.id.call_btn).background).createdFromResId)
            // Goes back to the square before the next profile is opened.
            back()
        }
    }
}
