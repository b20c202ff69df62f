/*
 * Shows one ranking board, whose kind comes from the "types" argument, for a day, week or month
 * period picked on a tab bar. Pull-to-refresh, a tab change, becoming visible and refreshData all
 * go through the refresh layout's autoRefresh. Its listener calls refresh(), which asks the view
 * model for the board, and the answer comes back through the banksData observer into doneRefresh.
 * doneRefresh puts the first three entries in header slots, blanked first by blankPodium, and the
 * rest in the list. The tab listener and the observer share rangePicked, so a period picked during
 * a running refresh is asked for once that refresh answers.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_rank.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchFragment
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BankResponse
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.PersonDetailsActivity
import com.ixveren.livechat_hookup_random_holla.ui.anchor_rank.adapter.OtherRankAdapter
import com.ixveren.livechat_hookup_random_holla.ui.anchor_rank.vm.AllBankViewModel
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import com.ixveren.livechat_hookup_random_holla.widget.EmptyView
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Builds its views in initView, which creates the adapter before calling initData, since initData
 * attaches the row click listener to it; requests and answers go through the inherited viewModel.
 */
class GoldRankFragment : ArchFragment<AllBankViewModel>() {
    /**
     * Holds only the entries from fourth place on, because the top three go to header views and
     * never enter this list. A 10-entry answer leaves 7 entries here, and an answer of 3 or fewer
     * leaves it empty.
     */
    private val rankList = ArrayList<BankResponse.Data.Rank>()

    /**
     * Board kind read from the arguments in initView and sent with every request. A value of 1, 2
     * or 3 picks the score icon in the headers, and when it is 2 headers and list rows get no tap
     * action.
     */
    private var types = 0
    /**
     * Period sent with each request: 1 for day, 2 for week, 3 for month, matching tab positions 0,
     * 1 and 2. Only the tab listener changes it after setup.
     */
    private var range = 1
    private var rangePicked = false // picked while a refresh runs: asked for when that one answers
    private lateinit var adapter: OtherRankAdapter

    override fun setContentLayout() = R.layout.comment_fragment

    override fun initView() {
        // getInt gives 0 when the key is absent, as with newInstance() or a Bundle lacking
        // "types". The !! throws only when arguments is null, and every newInstance below sets
        // them.
        types = arguments?.getInt("types")!!
        adapter = OtherRankAdapter(rankList, types)
        requireView().findViewById<RecyclerView>(R.id.bank_rc).apply{
            layoutManager = LinearLayoutManager(this@GoldRankFragment.context)
            itemAnimator = DefaultItemAnimator()
            adapter = this@GoldRankFragment.adapter
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.rank_list_srl).apply{
            setRefreshHeader(MaterialHeader(this@GoldRankFragment.context))
            // The whole board comes in one answer, so only pull-down refresh is enabled.
            setEnableLoadMore(false)
            setOnRefreshListener {
                refresh()
            }
            // Starts the first load: the refresh listener fires and calls refresh() with range
            // still at its initial 1, the day board.
            autoRefresh()
        }
        // Registers the answer observer and the row click listener; both need the adapter built
        // above.
        initData()

        // Titles are added in day, week, month order, so a tab's position is always its range
        // minus one.
        val periodTitles = arrayListOf<String>()
        periodTitles.add(getString(R.string.day))
        periodTitles.add(getString(R.string.week))
        periodTitles.add(getString(R.string.month))

        for (i in 0 until periodTitles.size) {
            requireView().findViewById<TabLayout>(R.id.all_bank_tab_layout).addTab(
                requireView().findViewById<TabLayout>(R.id.all_bank_tab_layout).newTab().setText(periodTitles[i]),
                i
            )
        }
        requireView().findViewById<TabLayout>(R.id.all_bank_tab_layout).apply{
            // The tab is selected before the listener is attached, so this selection sends no
            // request beyond the one autoRefresh already started, and range is set to day to match
            // it.
            getTabAt(0)?.select()
            range = 1
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                // Tab positions map to the day, week and month ranges
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Worked example: tapping the week tab gives position 1, so range becomes 2
                    // and the next request asks for the week board.
                    when (tab!!.position) {
                        0 -> {
                            range = 1
                        }

                        1 -> {
                            range = 2
                        }

                        2 -> {
                            range = 3
                        }
                    }
                    // Reloads with the new range through the refresh listener, which also shows
                    // the refresh header; while a refresh still runs, its answer asks again.
                    if (!requireView().findViewById<SmartRefreshLayout>(R.id.rank_list_srl).autoRefresh()) rangePicked = true
                }
                // Leaving a tab and tapping the one already selected do nothing; only a new
                // selection reloads.
                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }
            })
        }

    }

    /**
     * Wires up the two inputs that reach the fragment after setup: answers from the view model and
     * taps on list rows.
     */
    private fun initData(){
        // Tied to the fragment's view lifecycle, so updates stop once the view is destroyed.
        viewModel.banksData.observe(viewLifecycleOwner, Observer {
            // The answer of the range before one picked during its refresh: the picked one is
            // asked for now.
            if (rangePicked) {
                // Cleared before asking, so the next answer, for the picked range, is shown.
                // Worked example: while the day board refreshes, the user picks week; autoRefresh
                // returns false, so rangePicked is set. The day answer lands here and is dropped
                // whatever its errorCode, then postBankData goes out with range 2. The refresh
                // header keeps spinning, because finishRefresh is not called until the week answer
                // reaches doneRefresh or the error branch.
                rangePicked = false
                refresh()
                return@Observer
            }
            // Only HttpCode.SUCCESS leads to doneRefresh; a null value posted to banksData throws
            // at the !!.
            when(it!!.errorCode){
                HttpCode.SUCCESS.code -> {
                    doneRefresh(it)
                }
                else -> {
                    // Any other code ends the refresh as failed and shows the server message. The
                    // headers, list and empty view keep whatever the last good answer put there.
                    requireView().findViewById<SmartRefreshLayout>(R.id.rank_list_srl).finishRefresh(false)
                    toastShort(context, it.message)
                }
            }
        })

        // A tap on a list row opens the tapped entry's details unless this board's types is 2, in
        // which case rows do nothing. The header taps in doneRefresh use the same Bundle keys.
        adapter.setOnItemClickListener { adapter, _, position ->
            val rank = adapter.data[position] as BankResponse.Data.Rank
            if (types != 2) {
                val bundle = Bundle().apply {
                    putInt("anchorId", rank.id)
                    putBoolean("isHunting", false)
                }
                launchActivity(PersonDetailsActivity::class.java, bundle)
            }
        }
    }

    private fun refresh(){
        // Sends the request for the current types and range; the answer comes back only through
        // banksData, observed in initData.
        viewModel.postBankData(types, range, null)
    }

    override fun loadData() {
    }

    override fun initFragment() {
    }

    /**
     * When the page is shown to the user and has no list rows yet, starts a load through the
     * refresh layout.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // While the empty view is showing, becoming visible triggers no reload. The hint can come
        // before the view exists or after it is gone, so the view is read as nullable.
        if (view?.findViewById<EmptyView>(R.id.v_empty)?.visibility == View.VISIBLE) {
            return
        }
        // rankList.size == 0 is also true after a good answer with 1 to 3 entries, since those all
        // go to the headers, so such a page reloads each time it becomes visible.
        if (userVisibleHint && rankList.size == 0 && view?.findViewById<SmartRefreshLayout>(R.id.rank_list_srl) != null) {
            view?.findViewById<SmartRefreshLayout>(R.id.rank_list_srl)?.autoRefresh()
        }
    }

    /**
     * Renders a successful answer: ends the refresh, then either shows the empty view or fills the
     * headers and the list. A null answer only ends the refresh as failed.
     */
    private fun doneRefresh(listResponse: BankResponse?) {
        if (listResponse == null) {
            requireView().findViewById<SmartRefreshLayout>(R.id.rank_list_srl).finishRefresh(false)
            return
        }
        // The refresh is marked as succeeded before any view is filled, on the empty path as well
        // as the filled one.
        requireView().findViewById<SmartRefreshLayout>(R.id.rank_list_srl).finishRefresh()
        // An empty board clears the rows left from the previous answer and swaps the data view for
        // the empty view.
        if (listResponse.data.rank.isEmpty()) {
            rankList.clear()
            adapter.notifyDataSetChanged()

            requireView().findViewById<EmptyView>(R.id.v_empty).show()
            requireView().findViewById<NestedScrollView>(R.id.data_view).visibility = View.GONE
        } else {
            requireView().findViewById<EmptyView>(R.id.v_empty).hide()
            requireView().findViewById<NestedScrollView>(R.id.data_view).visibility = View.VISIBLE
            // The rows are rebuilt from scratch on each good answer, never merged with the
            // previous one.
            rankList.clear()
            // Every header starts blank, so an entry without a profile shows no one from an earlier
            // result.
            blankPodium(requireView())

            // The top three entries are shown in the header views, the rest in the list
            if (listResponse.data.rank.size <= 1) {
                // This branch means exactly one entry, since an empty board was handled above, so
                // rank[0] exists; the second and third slots are hidden.
                requireView().findViewById<LinearLayoutCompat>(R.id.first_view).visibility = View.VISIBLE
                requireView().findViewById<LinearLayoutCompat>(R.id.second_view).visibility = View.GONE
                requireView().findViewById<LinearLayoutCompat>(R.id.third_view).visibility = View.GONE
                val first = listResponse.data.rank[0]
                // With a null profile, the visible first header stays blank, with no click
                // target.
                if (first.profile != null) {
                    // A null or blank head sets the placeholder directly; otherwise Glide loads
                    // it, showing the placeholder while loading and on failure.
                    if (first.profile.head.isNullOrBlank()) {
                        requireView().findViewById<CircleImageView>(R.id.first_img_avatar).setImageResource(R.drawable.img_place_head)
                    } else {
                        Glide.with(requireContext())
                            .load(first.profile.head)
                            .placeholder(R.drawable.img_place_head)
                            .error(R.drawable.img_place_head)
                            .into(requireView().findViewById<CircleImageView>(R.id.first_img_avatar))
                    }
                    requireView().findViewById<TextView>(R.id.first_name_tv).text = first.profile.nickname
                    requireView().findViewById<TextView>(R.id.first_num_tv).text = first.score.toString()
                    // The score icon follows the board kind: 1 gets fir_img, 2 gold, 3 gift_image,
                    // and any other types sets no icon here.
                    when (types) {
                        1 -> {
                            requireView().findViewById<TextView>(R.id.first_num_tv).setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.fir_img,
                                0,
                                0,
                                0
                            )
                        }

                        2 -> {
                            requireView().findViewById<TextView>(R.id.first_num_tv).setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.gold,
                                0,
                                0,
                                0
                            )
                        }

                        3 -> {
                            requireView().findViewById<TextView>(R.id.first_num_tv).setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.gift_image,
                                0,
                                0,
                                0
                            )
                        }
                    }
                    // The header tap is set only when types is not 2. blankPodium removed the
                    // previous one, so on a types 2 board, or for an entry without a profile, the
                    // slot has no tap action.
                    if (types != 2) {
                        requireView().findViewById<LinearLayoutCompat>(R.id.first_view).setOnClickListener {
                            val bundle = Bundle().apply {
                                putInt("anchorId", first.id)
                                putBoolean("isHunting", false)
                            }
                            launchActivity(PersonDetailsActivity::class.java, bundle)
                        }
                    }

                }


            } else if (listResponse.data.rank.size <= 2) {
                // Exactly two entries: the first and second slots are shown and filled as in the
                // branch above, and the third is hidden.
                requireView().findViewById<LinearLayoutCompat>(R.id.first_view).visibility = View.VISIBLE
                requireView().findViewById<LinearLayoutCompat>(R.id.second_view).visibility = View.VISIBLE
                requireView().findViewById<LinearLayoutCompat>(R.id.third_view).visibility = View.GONE
                val first = listResponse.data.rank[0]
                if (first.profile != null) {
                    if (first.profile.head.isNullOrBlank()) {
                        requireView().findViewById<CircleImageView>(R.id.first_img_avatar).setImageResource(R.drawable.img_place_head)
                    } else {
                        Glide.with(requireContext())
                            .load(first.profile.head)
                            .placeholder(R.drawable.img_place_head)
                            .error(R.drawable.img_place_head)
                            .into(requireView().findViewById<CircleImageView>(R.id.first_img_avatar))
                    }
                    requireView().findViewById<TextView>(R.id.first_name_tv).text = first.profile.nickname
                    requireView().findViewById<TextView>(R.id.first_num_tv).text = first.score.toString()
                    when (types) {
                        1 -> {
                            requireView().findViewById<TextView>(R.id.first_num_tv).setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.fir_img,
                                0,
                                0,
                                0
                            )
                        }

                        2 -> {
                            requireView().findViewById<TextView>(R.id.first_num_tv).setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.gold,
                                0,
                                0,
                                0
                            )
                        }

                        3 -> {
                            requireView().findViewById<TextView>(R.id.first_num_tv).setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.gift_image,
                                0,
                                0,
                                0
                            )
                        }
                    }
                    if (types != 2) {
                        requireView().findViewById<LinearLayoutCompat>(R.id.first_view).setOnClickListener {
                            val bundle = Bundle().apply {
                                putInt("anchorId", first.id)
                                putBoolean("isHunting", false)
                            }
                            launchActivity(PersonDetailsActivity::class.java, bundle)
                        }
                    }

                }
                // rank[1] exists because this branch only runs with two entries.
                val second = listResponse.data.rank[1]
                if (second.profile != null) {
                    if (second.profile.head.isNullOrBlank()) {
                        requireView().findViewById<CircleImageView>(R.id.second_img_avatar).setImageResource(R.drawable.img_place_head)
                    } else {
                        Glide.with(requireContext())
                            .load(second.profile.head)
                            .placeholder(R.drawable.img_place_head)
                            .error(R.drawable.img_place_head)
                            .into(requireView().findViewById<CircleImageView>(R.id.second_img_avatar))
                    }
                    requireView().findViewById<TextView>(R.id.second_name_tv).text = second.profile.nickname
                    requireView().findViewById<TextView>(R.id.second_num_tv).text = second.score.toString()

                    when (types) {
                        1 -> {
                            requireView().findViewById<TextView>(R.id.second_num_tv).setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.fir_img,
                                0,
                                0,
                                0
                            )
                        }

                        2 -> {
                            requireView().findViewById<TextView>(R.id.second_num_tv).setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.gold,
                                0,
                                0,
                                0
                            )
                        }

                        3 -> {
                            requireView().findViewById<TextView>(R.id.second_num_tv).setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.gift_image,
                                0,
                                0,
                                0
                            )
                        }
                    }
                    if (types != 2) {
                        requireView().findViewById<LinearLayoutCompat>(R.id.second_view).setOnClickListener {
                            val bundle = Bundle().apply {
                                putInt("anchorId", second.id)
                                putBoolean("isHunting", false)
                            }
                            launchActivity(PersonDetailsActivity::class.java, bundle)
                        }
                    }
                }
            } else {
                // Three or more entries: all slots are shown and filled from rank[0] to rank[2],
                // and the rest go to the list below.
                requireView().findViewById<LinearLayoutCompat>(R.id.first_view).visibility = View.VISIBLE
                requireView().findViewById<LinearLayoutCompat>(R.id.second_view).visibility = View.VISIBLE
                requireView().findViewById<LinearLayoutCompat>(R.id.third_view).visibility = View.VISIBLE
                val first = listResponse.data.rank[0]
                if (first.profile != null) {
                    if (first.profile.head.isNullOrBlank()) {
                        requireView().findViewById<CircleImageView>(R.id.first_img_avatar).setImageResource(R.drawable.img_place_head)
                    } else {
                        Glide.with(requireContext())
                            .load(first.profile.head)
                            .placeholder(R.drawable.img_place_head)
                            .error(R.drawable.img_place_head)
                            .into(requireView().findViewById<CircleImageView>(R.id.first_img_avatar))
                    }
                    requireView().findViewById<TextView>(R.id.first_name_tv).text = first.profile.nickname
                    requireView().findViewById<TextView>(R.id.first_num_tv).text = first.score.toString()
                    when (types) {
                        1 -> {
                            requireView().findViewById<TextView>(R.id.first_num_tv).setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.fir_img,
                                0,
                                0,
                                0
                            )
                        }

                        2 -> {
                            requireView().findViewById<TextView>(R.id.first_num_tv).setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.gold,
                                0,
                                0,
                                0
                            )
                        }

                        3 -> {
                            requireView().findViewById<TextView>(R.id.first_num_tv).setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.gift_image,
                                0,
                                0,
                                0
                            )
                        }
                    }
                    if (types != 2) {
                        requireView().findViewById<LinearLayoutCompat>(R.id.first_view).setOnClickListener {
                            val bundle = Bundle().apply {
                                putInt("anchorId", first.id)
                                putBoolean("isHunting", false)
                            }
                            launchActivity(PersonDetailsActivity::class.java, bundle)
                        }
                    }

                }
                val second = listResponse.data.rank[1]
                if (second.profile != null) {
                    if (second.profile.head.isNullOrBlank()) {
                        requireView().findViewById<CircleImageView>(R.id.second_img_avatar).setImageResource(R.drawable.img_place_head)
                    } else {
                        Glide.with(requireContext())
                            .load(second.profile.head)
                            .placeholder(R.drawable.img_place_head)
                            .error(R.drawable.img_place_head)
                            .into(requireView().findViewById<CircleImageView>(R.id.second_img_avatar))
                    }
                    requireView().findViewById<TextView>(R.id.second_name_tv).text = second.profile.nickname
                    requireView().findViewById<TextView>(R.id.second_num_tv).text = second.score.toString()

                    when (types) {
                        1 -> {
                            requireView().findViewById<TextView>(R.id.second_num_tv).setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.fir_img,
                                0,
                                0,
                                0
                            )
                        }

                        2 -> {
                            requireView().findViewById<TextView>(R.id.second_num_tv).setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.gold,
                                0,
                                0,
                                0
                            )
                        }

                        3 -> {
                            requireView().findViewById<TextView>(R.id.second_num_tv).setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.gift_image,
                                0,
                                0,
                                0
                            )
                        }
                    }
                    if (types != 2) {
                        requireView().findViewById<LinearLayoutCompat>(R.id.second_view).setOnClickListener {
                            val bundle = Bundle().apply {
                                putInt("anchorId", second.id)
                                putBoolean("isHunting", false)
                            }
                            launchActivity(PersonDetailsActivity::class.java, bundle)
                        }
                    }
                }
                // Filled the same way as the first two slots, from the third entry.
                val third = listResponse.data.rank[2]
                if (third.profile != null) {
                    if (third.profile.head.isNullOrBlank()) {
                        requireView().findViewById<CircleImageView>(R.id.third_img_avatar).setImageResource(R.drawable.img_place_head)
                    } else {
                        Glide.with(requireContext())
                            .load(third.profile.head)
                            .placeholder(R.drawable.img_place_head)
                            .error(R.drawable.img_place_head)
                            .into(requireView().findViewById<CircleImageView>(R.id.third_img_avatar))
                    }
                    requireView().findViewById<TextView>(R.id.third_name_tv).text = third.profile.nickname
                    requireView().findViewById<TextView>(R.id.third_num_tv).text = third.score.toString()
                    when (types) {
                        1 -> {
                            requireView().findViewById<TextView>(R.id.third_num_tv).setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.fir_img,
                                0,
                                0,
                                0
                            )
                        }

                        2 -> {
                            requireView().findViewById<TextView>(R.id.third_num_tv).setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.gold,
                                0,
                                0,
                                0
                            )
                        }

                        3 -> {
                            requireView().findViewById<TextView>(R.id.third_num_tv).setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.gift_image,
                                0,
                                0,
                                0
                            )
                        }
                    }
                    if (types != 2) {
                        requireView().findViewById<LinearLayoutCompat>(R.id.third_view).setOnClickListener {
                            val bundle = Bundle().apply {
                                putInt("anchorId", third.id)
                                putBoolean("isHunting", false)
                            }
                            launchActivity(PersonDetailsActivity::class.java, bundle)
                        }
                    }
                }
            }

            // Worked example: with 10 entries, indices 3 to 9 are copied, so the list shows 7 rows
            // starting at fourth place. With exactly 3, nothing is copied and the list is empty.
            if (listResponse.data.rank.size > 3) {
                for (i in 3 until listResponse.data.rank.size) {
                    rankList.add(listResponse.data.rank[i])
                }
            }
            // Redraws the list after rankList has been rebuilt.
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Lets callers outside the fragment start a reload of the current types and range. requireView
     * throws if the view is not yet created or already destroyed, so call this only while the view
     * exists. If a refresh is already running, autoRefresh starts nothing, and unlike a tab change
     * no follow-up request is set up.
     */
    fun refreshData() {
        if (requireView().findViewById<SmartRefreshLayout>(R.id.rank_list_srl) != null) {
            requireView().findViewById<SmartRefreshLayout>(R.id.rank_list_srl).autoRefresh()
        }
    }

    companion object {
        /**
         * Leaves "types" unset, so initView reads 0: the board gets no score icon, and its headers
         * and rows stay tappable.
         */
        fun newInstance() = GoldRankFragment().apply {
            arguments = Bundle()
        }

        /**
         * Copies the caller's Bundle, so later changes to args do not reach the fragment; it must
         * carry "types" for any board kind other than 0.
         */
        fun newInstance(args: Bundle) = GoldRankFragment().apply {
            arguments = Bundle(args)
        }

        /**
         * Wraps the kind in a fresh Bundle under the "types" key that initView reads.
         */
        fun newInstance(types: Int) = GoldRankFragment().apply {
            val args = run {
                val bundle = Bundle()
                bundle.putInt("types", types)
                bundle
            }
            arguments = Bundle(args)
        }
    }
}

/** Empties the three podium slots of a rank page (avatar, name, score, tap), for the Gold and Gifts pages. */
internal fun blankPodium(view: View) {
    // Resets every avatar to the placeholder, whether or not the new answer fills that slot.
    listOf(R.id.first_img_avatar, R.id.second_img_avatar, R.id.third_img_avatar)
        .forEach { view.findViewById<CircleImageView>(it).setImageResource(R.drawable.img_place_head) }
    // Null text empties each name and score; the score's compound icon is left as it was.
    listOf(R.id.first_name_tv, R.id.first_num_tv, R.id.second_name_tv, R.id.second_num_tv, R.id.third_name_tv, R.id.third_num_tv)
        .forEach { view.findViewById<TextView>(it).text = null }
    // Removes the header tap actions, so only slots that are re-filled with a profile on boards
    // other than types 2 get one back.
    listOf(R.id.first_view, R.id.second_view, R.id.third_view)
        .forEach { view.findViewById<LinearLayoutCompat>(it).setOnClickListener(null) }
}
