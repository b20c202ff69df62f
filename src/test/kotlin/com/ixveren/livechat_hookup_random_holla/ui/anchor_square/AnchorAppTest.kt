/*
 * Shared steps for the anchor-square tests: anchors and coin spends are created through the
 * backend's control endpoints, the API is called as the signed-in user, and the square tab's Hot
 * and New grids are driven and read. Every anchor made by newAnchor is remembered and removed
 * after the test, so later tests see the same grids. Most steps wait with until instead of
 * asserting at once, because the app loads its grids asynchronously. square must run first, so the
 * main screen and its one SquareFragment exist before grid, cell, page or profileFromNew are used.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_square

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixveren.livechat_hookup_random_holla.AppTest
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.PersonDetailsActivity
import com.ixveren.livechat_hookup_random_holla.ui.anchor_square.adapter.SquareAdapter
import com.ixveren.livechat_hookup_random_holla.ui.main.MainActivity
import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences
import org.junit.After
import java.net.HttpURLConnection
import java.net.URL

/** Steps shared by the anchor screens' tests: anchors and spends made on the backend, the square tab, pages and lists. */
abstract class AnchorAppTest : AppTest() {
    /**
     * Ids of the anchors newAnchor made; JUnit builds a new test instance per test method, so the
     * list starts empty each time.
     */
    private val added = ArrayList<Int>()

    /**
     * Runs after every test, passed or failed, so no anchor made here stays on the backend and
     * shifts later tests' grids.
     */
    @After
    fun removeAddedAnchors() = added.forEach { backend("control/anchor?remove=$it") }

    /** A new anchor on the backend (taken off again after the test); [opts] e.g. "busy=true", "online=false". */
    fun newAnchor(name: String, vararg opts: String): Int =
        backend("control/anchor?nickname=$name" + opts.joinToString("") { "&$it" }).getAsJsonObject("data").get("id").asInt.also { added += it }

    /**
     * Records on the backend that [user] spent [coins] on [anchor], [daysAgo] days back; the reply
     * is ignored.
     */
    fun spend(user: Int, anchor: Int, coins: Int, daysAgo: Int = 0) {
        backend("control/spend?user_id=$user&anchor_id=$anchor&coins=$coins&days_ago=$daysAgo")
    }

    /** The signed-in user's GET on the API, as the app sends it: the reply's data. */
    fun api(path: String): JsonObject {
        // Base URL and token come from AppPreferences, so this only works after sign-in; trimming
        // trailing slashes makes a base ending in "/" and a path "rank" join with a single slash.
        val c = URL(AppPreferences.getInstance().apiUrl.trimEnd('/') + "/" + path).openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", "Bearer " + AppPreferences.getInstance().token)
        // Reads the whole body and keeps only its "data" object; on a 4xx or 5xx status
        // HttpURLConnection's inputStream throws, which fails the test.
        return JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject.getAsJsonObject("data")
    }

    /**
     * With [anchor] null no anchor_id parameter is sent, so the ranking is not narrowed to one
     * anchor.
     */
    fun rank(type: Int, range: Int, anchor: Int? = null): JsonArray =
        api("rank?type=$type&range=$range" + (anchor?.let { "&anchor_id=$it" } ?: "")).getAsJsonArray("rank")

    /** A new guest on the square tab with the Hot grid filled, the new-user gift closed. */
    fun square(): MainActivity {
        val main = guest()
        // The gift dialog covers the screen, so it is closed before the grid is read.
        until("new-user gift offered") { phone.find("coupon_btn") != null }
        tap("coupon_btn")
        // A bound first row means the Hot page has its data and a laid-out grid.
        until("hot grid shown") { cell(grid(main, SquareHotAnchorFragment::class.java), 0) != null }
        return main
    }

    /**
     * Both pages use the id hot_rc for their grid, so the page class picks which one; single
     * throws when there is no SquareFragment, or no page of that class, or more than one.
     */
    fun grid(main: MainActivity, page: Class<out Fragment>): RecyclerView =
        main.supportFragmentManager.fragments.filterIsInstance<SquareFragment>().single().childFragmentManager.fragments
            .single { page.isInstance(it) }.requireView().findViewById(R.id.hot_rc)

    /** The "name,age" text of row [n] of a grid. */
    fun cell(grid: RecyclerView, n: Int): String? =
        grid.findViewHolderForAdapterPosition(n)?.itemView?.findViewById<TextView>(R.id.name_age)?.text?.toString()

    /** Taps the tab [title] of a tab layout over [pager] and waits until the pager has scrolled to that page. */
    fun page(title: String, pager: ViewPager) {
        tap(title)
        // The pager has stopped when its scroll offset is the current index times its width, e.g.
        // page 1 of a 1080-pixel-wide pager at scrollX 1080.
        until("page $title shown") { pager.scrollX == pager.currentItem * pager.width }
    }

    /** Opens the profile of [name] from the New grid. */
    fun profileFromNew(main: MainActivity, name: String): PersonDetailsActivity {
        page(main.getString(R.string.new_search), main.findViewById(R.id.search_list_pager))
        val grid = grid(main, SquarNewsAnchorFragment::class.java)
        // The row is looked up in the adapter's data, not the views, so it can be found even when
        // it is off screen.
        until("$name in the New grid") { (grid.adapter as SquareAdapter).data.any { it.profile.nickname == name } }
        // item taps by adapter position, so the index of the first anchor with that nickname is
        // passed.
        phone.item("hot_rc", (grid.adapter as SquareAdapter).data.indexOfFirst { it.profile.nickname == name })
        return shown(name)
    }

    /** The profile on top, once it shows [name]. */
    fun shown(name: String): PersonDetailsActivity {
        val p = top(PersonDetailsActivity::class.java)
        // Matching "name," keeps, e.g., "Nova" from being taken for a profile reading "Novak,30".
        until("$name's profile") { p.findViewById<TextView>(R.id.name_age_tv).text.startsWith("$name,") }
        return p
    }
}
