/*
 * Checks the ranking screen's four pages against the backend's own rankings. Spends are recorded
 * through the backend. rankPage opens the screen and finds pages by their types argument, and
 * shown flattens a page into strings that expected builds the same way from the backend's JSON.
 * Types 1 to 4 are anchor, gold, gift and lover; ranges 1 to 3 are day, week and month.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_rank

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BankResponse
import com.ixveren.livechat_hookup_random_holla.ui.anchor_rank.fragment.GoldRankFragment
import com.ixveren.livechat_hookup_random_holla.ui.anchor_rank.fragment.LoverRankFragment
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.PersonDetailsActivity
import com.ixveren.livechat_hookup_random_holla.ui.anchor_square.AnchorAppTest
import org.junit.Assert.assertFalse
import org.junit.Test

class AnchorRankTest : AnchorAppTest() {

    private fun rankPage(): (Int) -> Fragment {
        square()
        tap("band_btn")
        val act = top(AnchorRankActivity::class.java)
        return { type -> act.supportFragmentManager.fragments.single { it.arguments?.getInt("types") == type } }
    }

    /** What a rank page shows: the podium's places, then the list's rows, each "place name [partner] score". */
    private fun shown(page: Fragment): List<String> {
        val v = page.requireView()
        // A page that shows its empty view counts as having no rows.
        if (v.findViewById<View>(R.id.v_empty).visibility == View.VISIBLE) return emptyList()
        // Finds a TextView by resource name; a name with no id, or with no such view, gives null,
        // which listOfNotNull drops.
        fun t(root: View, name: String) = root.findViewById<TextView?>(v.resources.getIdentifier(name, "id", v.context.packageName))?.text?.toString()
        // Only podium slots that have a name view and are visible count, and slot i is place i+1.
        val podium = listOf("first", "second", "third").withIndex().filter { t(v, it.value + "_name_tv") != null && v.findViewById<View>(
            v.resources.getIdentifier(it.value + "_view", "id", v.context.packageName)).visibility == View.VISIBLE }
            .map { (i, s) -> listOfNotNull("${i + 1}", t(v, s + "_name_tv"), t(v, s + "_man_name_tv"), t(v, s + "_num_tv")).joinToString(" ") }
        val list = v.findViewById<RecyclerView>(R.id.bank_rc)
        return podium + (0 until list.childCount).map { list.getChildAt(it) }
            .map { listOfNotNull(t(it, "num_tv"), t(it, "user_name_tv"), t(it, "user_man_name_tv"), t(it, "user_fir_num")).joinToString(" ") }
    }

    private fun expected(type: Int, rank: JsonArray) = rank.map { it.asJsonObject }.mapIndexed { i, r ->
        val name = r.getAsJsonObject("profile").get("nickname").asString
        val partner = if (type == 4) r.getAsJsonObject("other_people").getAsJsonObject("profile").get("nickname").asString else null
        // Lover rows show the partner's name before the ranked person's: place 1 with partner P,
        // person N and score 9 reads 1 P N 9.
        listOfNotNull("${i + 1}", partner ?: name, partner?.let { name }, r.get("score").asString).joinToString(" ")
    }

    @Test
    fun fourPagesShowTheirOwnRankingByDayWeekAndMonth() {
        val stars = (1..5).map { newAnchor("Star$it") }
        // One spender gives 500 down to 100 today, and the other gives 5 up to 25 three days back,
        // so the day's scores differ from the week's and the month's.
        stars.forEachIndexed { i, id -> spend(30001, id, 500 - 100 * i); spend(30002, id, 5 * (i + 1), daysAgo = 3) }
        val page = rankPage()
        for ((title, type) in listOf("Anchor" to 1, "Gold" to 2, "Gift" to 3, "Lover" to 4)) {
            page(title, phone.top()!!.findViewById(R.id.bank_list_pager))
            for ((range, r) in listOf("Day" to 1, "Week" to 2, "Month" to 3)) {
                tap(range)
                val want = expected(type, rank(type, r))
                // Every type and range must match the backend's ranking exactly, podium and list
                // alike.
                until("$title × $range: $want") { shown(page(type)) == want }
            }
        }
    }

    @Test
    fun listGoesOnFromRankFourInScoreOrderAndOpensTheProfile() {
        val tops = (1..5).map { newAnchor("Top$it") }
        // Scores from 9,000,000 down to 5,000,000 fix the order Top1 to Top5.
        tops.forEachIndexed { i, id -> spend(30002, id, 9_000_000 - 1_000_000 * i) }
        val anchors = rankPage()(1)
        until("today's anchor ranking") {
            shown(anchors).take(5).map { it.substringBeforeLast(' ') } == listOf("1 Top1", "2 Top2", "3 Top3", "4 Top4", "5 Top5")
        }
        // The first list row is place 4, so its profile must be Top4's.
        phone.item("bank_rc", 0)
        top(PersonDetailsActivity::class.java)
        shown("Top4")
    }

    @Test
    fun aRangePickedWhileARefreshRunsIsTheOneShown() {
        backend("control/spend?user_id=30001&anchor_id=${newAnchor("Late")}&coins=0&gift=70&days_ago=10") // counts for the month only
        val page = rankPage()
        for ((title, type) in listOf("Anchor" to 1, "Gold" to 2, "Gift" to 3)) {
            page(title, phone.top()!!.findViewById(R.id.bank_list_pager))
            val (day, want) = listOf(1, 3).map { expected(type, rank(type, it)) }
            until("$title × Day") { shown(page(type)) == day }
            tap("Week")
            phone.tick(17) // a frame: the week's request is sent, its answer waits for the looper
            tap("Month")
            // The week's answer, arriving after Month was picked, must not replace the month's
            // ranking.
            until("$title × Month: $want") { shown(page(type)) == want }
        }
    }

    @Test
    fun goldPageTakesTheVisibleHintWithoutAView() = GoldRankFragment.newInstance(2).setUserVisibleHint(true)

    @Test
    fun podiumSlotWithoutItsPersonShowsNoOneFromBefore() {
        val lovers = (1..3).map { newAnchor("Love$it") }
        // The same spender gives each new anchor 1000.
        lovers.forEach { spend(30001, it, 1000) }
        val lover = rankPage()(4) as LoverRankFragment
        page("Lover", phone.top()!!.findViewById(R.id.bank_list_pager))
        // A full podium row has four parts: place, partner, name and score.
        until("a full podium") { shown(lover).size > 3 && shown(lover).take(3).all { it.split(' ').size == 4 } }
        // Three entries: only the first has a profile, only the second has other_people, and the
        // third has neither.
        lover.viewModel.banksData.value = Gson().fromJson("""{"errorCode":200,"data":{"rank":[{"id":30002,"score":3,"profile":{"nickname":"Tom"}},
            {"id":30002,"score":2,"other_people":{"id":${lovers[0]}}},{"id":30002,"score":1}]}}""", BankResponse::class.java)
        // Empty name views leave runs of spaces, collapsed here; slots two and three must show no
        // name left over from the earlier podium.
        until("the new podium alone") { shown(lover).map { it.replace(Regex(" +"), " ") } == listOf("1 Tom 3", "2 2", "3 1") }
        // The first and third entries have no other_people, and their slots get no click listener.
        assertFalse(lover.requireView().findViewById<View>(R.id.first_view).hasOnClickListeners())
        assertFalse(lover.requireView().findViewById<View>(R.id.third_view).hasOnClickListeners())
    }
}
