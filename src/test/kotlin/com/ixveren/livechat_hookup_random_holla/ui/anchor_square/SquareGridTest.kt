/*
 * Tests of the square's Hot and New anchor grids: they fill, refresh on a pull, open a profile,
 * and page through load-more, including a failed page and a page answered without data. Page
 * requests are read back from the app's request log captured by Robolectric's ShadowLog, counting
 * only entries after a log size taken earlier, so requests from before that point are not counted.
 * A page holds ten anchors, and the expected order of ids comes from a single API call with
 * per_page=100. eachGrid runs the same check on Hot and then on New.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_square

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.ui.anchor_square.adapter.SquareAdapter
import com.scwang.smartrefresh.layout.footer.BallPulseFooter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

class SquareGridTest : AnchorAppTest() {

    @Test
    fun hotAndNewGridsRefreshAndOpenTheProfile() {
        val main = square()
        assertEquals("Emma,23", cell(grid(main, SquareHotAnchorFragment::class.java), 0)) // TOP 1 leads Hot
        page(main.getString(R.string.new_search), main.findViewById(R.id.search_list_pager))
        val new = grid(main, SquarNewsAnchorFragment::class.java)
        until("new grid filled") { new.adapter!!.itemCount > 0 }
        // Made after the New grid first loaded, so only the pull can bring Nova in.
        val id = newAnchor("Nova")
        phone.pull("hot_rc")
        // Newest anchors lead New; the cell reads name and age joined by a comma.
        until("the newest anchor leads New after a pull") { cell(new, 0) == "Nova,21" }
        phone.item("hot_rc", 0)
        // The profile opened from row 0 must show the id the backend gave Nova.
        assertEquals("$id", shown("Nova").findViewById<TextView>(R.id.id_tv).text.toString())
    }

    @Test
    fun loadMoreAppendsTheNextPageAndAnEmptyPageEndsIt() {
        // Four extra anchors so Hot holds more than one page of ten.
        repeat(4) { newAnchor("Paged$it") }
        // Log size before the app starts, so hotPages reads only this test's requests.
        val logged = ShadowLog.getLogs().size
        val main = square()
        // %5B and %5D are URL-encoded brackets, i.e. filter[quick]=hot.
        val ids = api("anchor/list?filter%5Bquick%5D=hot&per_page=100&page=1").getAsJsonArray("anchors").map { it.asJsonObject.get("id").asInt }
        assertTrue(ids.size > 10)
        val hot = grid(main, SquareHotAnchorFragment::class.java)
        val adapter = hot.adapter as SquareAdapter
        until("first page") { adapter.itemCount >= 10 }
        // Each pass scrolls far down to set off load-more, until the adapter's ids equal the
        // single-request list: pages appended in order, none skipped or doubled.
        until("the next pages appended in order") { hot.scrollBy(0, 100000); adapter.data.map { it.id } == ids }
        // Pages with data end at the ceiling of size/10, and the one after must be empty; e.g. 23
        // ids give (23 + 9) / 10 = 3 full or partial pages, so page 4 is the empty one.
        val empty = (ids.size + 9) / 10 + 1
        // The refresh layout's load-more footer, found among the grid parent's children; it stops
        // showing once no more data is expected.
        val footer = (hot.parent as ViewGroup).let { srl -> (0 until srl.childCount).map { srl.getChildAt(it) } }.single { it is BallPulseFooter }
        until("empty page $empty answered") { hot.scrollBy(0, 100000); empty in hotPages(logged) && !footer.isShown }
        // Scrolling up and down again after the end must not ask for another page.
        hot.scrollBy(0, -300)
        hot.scrollBy(0, 100000)
        phone.run(300)
        // After distinct, the pages asked for are exactly 1 up to the empty page, none beyond.
        assertEquals((1..empty).toList(), hotPages(logged))
        assertEquals(ids, adapter.data.map { it.id })
    }

    /** Each grid, Hot then New, its first page shown: [check] with the grid, its anchors' ids in order and the request log's start. */
    private fun eachGrid(check: (RecyclerView, List<Int>, Int) -> Unit) {
        // Enough anchors for a second page in both grids.
        repeat(4) { newAnchor("Paged$it") }
        val main = square()
        for ((page, quick) in listOf(SquareHotAnchorFragment::class.java to "hot", SquarNewsAnchorFragment::class.java to "new")) {
            if (quick == "new") page(main.getString(R.string.new_search), main.findViewById(R.id.search_list_pager))
            val ids = api("anchor/list?filter%5Bquick%5D=$quick&per_page=100&page=1").getAsJsonArray("anchors").map { it.asJsonObject.get("id").asInt }
            val grid = grid(main, page)
            // Exactly ten rows, so only page 1 has loaded when check runs.
            until("$quick: first page") { grid.adapter!!.itemCount == 10 }
            // The log size here lets check read only requests made after page 1.
            check(grid, ids, ShadowLog.getLogs().size)
        }
    }

    @Test
    fun aFailedLoadMoreAsksForTheSamePageAgain() = eachGrid { grid, ids, _ ->
        val toasts = ShadowToast.shownToastCount()
        // From here anchor/list fails on the backend, and the app answers with a toast.
        backend("control/fail?path=anchor/list")
        until("page 2 failed") { grid.scrollBy(0, 100000); ShadowToast.shownToastCount() > toasts }
        // Scrolling up and down again retries; the grid must end with every id in order, page 2
        // neither skipped nor doubled.
        until("every page appended in order") { grid.scrollBy(0, -300); grid.scrollBy(0, 100000); (grid.adapter as SquareAdapter).data.map { it.id } == ids }
    }

    @Test
    fun aLoadMoreAnsweredWithoutDataEndsTheGrid() = eachGrid { grid, ids, logged ->
        backend("control/fail?path=anchor/list&code=200")
        val footer = (grid.parent as ViewGroup).let { srl -> (0 until srl.childCount).map { srl.getChildAt(it) } }.single { it is BallPulseFooter }
        // Waits for a GET of page 2 in the log after page 1, and for the footer to stop showing.
        until("page 2 answered") { grid.scrollBy(0, 100000); ShadowLog.getLogs().drop(logged).any { "--> GET" in it.msg.orEmpty() && "page=2" in it.msg } && !footer.isShown }
        // Only the first ten remain: the data-less reply ended loading without adding rows.
        assertEquals(ids.take(10), (grid.adapter as SquareAdapter).data.map { it.id })
    }

    /** The Hot pages the app asked the backend for, in order, from its request log (where a line repeats once per start of the app in this JVM). */
    private fun hotPages(logged: Int) = ShadowLog.getLogs().drop(logged).map { it.msg.orEmpty() }.filter { "--> GET" in it && "quick%5D=hot" in it }
        .map { Regex("[?&]page=(\\d+)").find(it)!!.groupValues[1].toInt() }.distinct()
}
