/*
 * Shows one ranking, chosen by the "types" argument, as a podium of the top three places plus a
 * scrolling list of every later place, with day, week and month tabs that set range to 1, 2 or 3.
 * A load normally starts through the pull-to-refresh layout: autoRefresh fires its listener,
 * refresh posts types and range to the view model, and the banksData observer either fails the
 * refresh or hands the response to doneRefresh. doneRefresh fills the header slots from ranks 0 to
 * 2 and copies the rest into rankList, the list the adapter was built with. initView must run
 * first, since it reads types, builds the adapter and registers the observer through initData.
 * rangePicked carries a tab change made while a refresh is still running over to the next answer.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_rank.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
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

class GiftsRankFragment : ArchFragment<AllBankViewModel>(){
    /**
     * Built in initView from rankList and types; initData and doneRefresh both use it, so both
     * depend on initView having run.
     */
    private lateinit var adapter: OtherRankAdapter
    /**
     * Rank kind read from the "types" argument. 1, 2 and 3 choose the score icon in the header, 0
     * adds none, and 2 also turns off every tap that would open PersonDetailsActivity.
     */
    private var types = 0
    private var range = 1   // 1(日榜)   2（周榜） 3（月榜）
    private var rangePicked = false // picked while a refresh runs: asked for when that one answers
    /**
     * Holds only the places from the fourth on: doneRefresh clears it and appends ranks from index
     * 3, while the first three go to the header. This same list object is handed to the adapter,
     * which is notified after each change.
     */
    private val rankList = ArrayList<BankResponse.Data.Rank>()

    companion object {
        // With an empty bundle, initView reads types as 0, the default Bundle.getInt gives for a
        // missing key.
        fun newInstance(): GiftsRankFragment {
            val args = Bundle()
            val fragment = GiftsRankFragment()
            fragment.arguments = args
            return fragment
        }

        // Copies args into a fresh Bundle, so later puts into the caller's bundle do not reach
        // this fragment; a missing "types" key again reads as 0.
        fun newInstance(args: Bundle): GiftsRankFragment {
            val fragment = GiftsRankFragment()
            fragment.arguments = Bundle(args)
            return fragment
        }

        // Stores the rank kind under "types", the key initView reads.
        fun newInstance(types: Int): GiftsRankFragment {
            val fragment = GiftsRankFragment()
            val bundle = Bundle()
            bundle.putInt("types", types)
            fragment.arguments = Bundle(bundle)
            return fragment
        }
    }

    override fun initFragment() {}

    override fun setContentLayout(): Int {
        // The layout must hold every id looked up below: bank_rc, rank_list_srl,
        // all_bank_tab_layout, v_empty, data_view and the first, second and third header views
        // with their avatar, name and number children.
        return R.layout.comment_fragment
    }

    /**
     * Order matters here. types is read before the adapter that takes it. The adapter exists
     * before initData sets its click listener. Tab 0 is selected before the tab listener is added,
     * so that selection starts no second load.
     */
    override fun initView() {
        // A missing key reads as 0; the !! throws only when the fragment has no arguments at all.
        types = arguments?.getInt("types")!!
        adapter = OtherRankAdapter(rankList, types)
        requireView().findViewById<RecyclerView>(R.id.bank_rc).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.bank_rc).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.bank_rc).adapter = adapter
        requireView().findViewById<SmartRefreshLayout>(R.id.rank_list_srl).setRefreshHeader(MaterialHeader(context))
        // Load more stays off: each answer replaces the whole ranking, and nothing here asks for
        // further pages.
        requireView().findViewById<SmartRefreshLayout>(R.id.rank_list_srl).setEnableLoadMore(false)
        // Every pull, and every autoRefresh call in this class, reaches refresh through this
        // listener, using the types and range current at that moment.
        requireView().findViewById<SmartRefreshLayout>(R.id.rank_list_srl).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refresh()
            }
        })
        // Starts the first load with range 1, the field's initial value; initData on the next line
        // registers the observer that receives the answer.
        requireView().findViewById<SmartRefreshLayout>(R.id.rank_list_srl).autoRefresh()
        initData()

        // Tab order fixes the mapping in the listener below: position 0 is day, 1 is week, 2 is
        // month.
        val tabNames: ArrayList<String> = ArrayList<String>()
        tabNames.add(getString(R.string.day))
        tabNames.add(getString(R.string.week))
        tabNames.add(getString(R.string.month))
        for (i in tabNames.indices) {
            requireView().findViewById<TabLayout>(R.id.all_bank_tab_layout).addTab(
                requireView().findViewById<TabLayout>(R.id.all_bank_tab_layout).newTab().setText(tabNames[i]), i)
        }
        // Selected while no listener is attached yet, so it changes no state; range is then set by
        // hand to match tab 0.
        requireView().findViewById<TabLayout>(R.id.all_bank_tab_layout).getTabAt(0)?.select()
        range = 1
        requireView().findViewById<TabLayout>(R.id.all_bank_tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Position p gives range p + 1. For example, the week tab at position 1 gives
                    // range 2. Any other position leaves range as it was.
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
                    // autoRefresh runs the refresh listener, which posts the request with the new
                    // range; while a refresh still runs it starts none, and its answer asks again.
                    if (!requireView().findViewById<SmartRefreshLayout>(R.id.rank_list_srl).autoRefresh()) rangePicked = true
                }
                // Unselect and reselect do nothing, so tapping the tab already shown starts no new
                // load.
                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }
            })

    }

    /**
     * This can be called while no view exists, so every lookup here is a safe call on view, and a
     * missing view simply skips the refresh.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Refreshes only when the fragment becomes visible, the empty view is not showing and
        // rankList is empty. rankList holds only places four and up, so after an answer of one to
        // three ranks this list check still passes.
        if (view?.findViewById<EmptyView>(R.id.v_empty) == null || view?.findViewById<EmptyView>(R.id.v_empty)?.visibility != View.VISIBLE)
            if (userVisibleHint && rankList.size == 0 && view?.findViewById<SmartRefreshLayout>(R.id.rank_list_srl) != null)
                view?.findViewById<SmartRefreshLayout>(R.id.rank_list_srl)?.autoRefresh()
    }

    override fun loadData() {}

    /**
     * Called once from initView; ties the answer handling and the row taps to the view lifecycle
     * created there.
     */
    private fun initData() {
        // The observer follows this fragment's view lifecycle. A failed code ends the refresh as
        // failed and shows the server message; list and header stay as they were.
        viewModel.banksData.observe(
            viewLifecycleOwner, { listResponse: BankResponse ->
                // The answer of the range before one picked during its refresh: the picked one is
                // asked for now.
                if (rangePicked) {
                    // Cleared before asking again, so the answer to the new request is shown
                    // rather than skipped too. No finishRefresh runs for the dropped answer, so
                    // the refresh indicator stays on until the new one arrives.
                    rangePicked = false
                    refresh()
                    return@observe
                }
                // Only a code equal to HttpCode.SUCCESS counts as success; any other code takes
                // the failure branch.
                if (listResponse.errorCode == HttpCode.SUCCESS.code) {
                    doneRefresh(listResponse)
                } else if (listResponse.errorCode != HttpCode.SUCCESS.code) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.rank_list_srl).finishRefresh(false)
                    toastShort(context, listResponse.message)
                }
            })
        // With types 2, row taps do nothing. Otherwise the row's id goes out as "anchorId" with
        // "isHunting" false, the same bundle the header slots build.
        adapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.data[position] as BankResponse.Data.Rank
            if (types != 2) {
                val bundle = Bundle()
                bundle.putInt("anchorId", item.id)
                bundle.putBoolean("isHunting", false)
                launchActivity(PersonDetailsActivity::class.java, bundle)
            }
        }
    }

    /**
     * Only posts the request; the answer comes back through the banksData observer in initData.
     * Called by the refresh listener, and by that observer when a tab was picked during a refresh.
     */
    private fun refresh() {
        viewModel.postBankData(types, range, null)
    }

    /**
     * A null answer ends the refresh as failed and changes nothing on screen.
     */
    private fun doneRefresh(listResponse: BankResponse?) {
        if (listResponse != null) {
            // Success ends the refresh before the views are filled, for empty and non-empty
            // rankings alike.
            requireView().findViewById<SmartRefreshLayout>(R.id.rank_list_srl).finishRefresh()
            // An empty ranking clears the list and swaps the data view for the empty view; the
            // header slots are not touched on this path.
            if (listResponse.data.rank.isEmpty()) {
                rankList.clear()
                adapter.notifyDataSetChanged()
                requireView().findViewById<EmptyView>(R.id.v_empty).show()
                requireView().findViewById<NestedScrollView>(R.id.data_view).visibility = (View.GONE)
            } else {
                // The reverse swap: the empty view is hidden and the data view shown.
                requireView().findViewById<EmptyView>(R.id.v_empty).hide()
                requireView().findViewById<NestedScrollView>(R.id.data_view).visibility = (View.VISIBLE)
                rankList.clear()
                // Every header slot starts blank, so a rank without a profile shows no one from an
                // earlier result.
                blankPodium(requireView())
                // The number of ranks picks the branch, and the empty case is already handled
                // above. So this branch gets exactly 1 rank and shows only the first slot, the
                // next gets exactly 2 and shows two slots, and the last gets 3 or more and shows
                // all three. Each slot repeats the same steps.
                if (listResponse.data.rank.size <= 1) {
                    requireView().findViewById<LinearLayoutCompat>(R.id.first_view).visibility = (View.VISIBLE)
                    requireView().findViewById<LinearLayoutCompat>(R.id.second_view).visibility = (View.GONE)
                    requireView().findViewById<LinearLayoutCompat>(R.id.third_view).visibility = (View.GONE)
                    val firstRank = listResponse.data.rank[0]
                    // A rank with no profile leaves its header slot visible and blank, with no
                    // click target.
                    if (firstRank.profile != null) {
                        // A null or blank head sets the placeholder directly. Otherwise Glide
                        // loads the head, showing that same placeholder while loading and on
                        // error.
                        if (firstRank.profile!!.head.isNullOrBlank()) {
                            requireView().findViewById<CircleImageView>(R.id.first_img_avatar).setImageResource(R.drawable.img_place_head)
                        } else {
                            Glide.with(requireContext())
                                .load(firstRank.profile!!.head)
                                .placeholder(R.drawable.img_place_head)
                                .error(R.drawable.img_place_head)
                                .into(requireView().findViewById<CircleImageView>(R.id.first_img_avatar))
                        }
                        // The score is shown as plain text; the icon beside it, set next, depends
                        // on types.
                        requireView().findViewById<TextView>(R.id.first_name_tv).text = firstRank.profile!!.nickname
                        requireView().findViewById<TextView>(R.id.first_num_tv).text = firstRank.score.toString()
                        // 1 sets fir_img, 2 sets gold and 3 sets gift_image as the left drawable;
                        // 0 and any other value set nothing here.
                        when (types) {
                            0 -> {
                            }
                            1 -> {
                                requireView().findViewById<TextView>(R.id.first_num_tv).setCompoundDrawablesWithIntrinsicBounds(R.drawable.fir_img, 0, 0, 0)
                            }
                            2 -> {
                                requireView().findViewById<TextView>(R.id.first_num_tv).setCompoundDrawablesWithIntrinsicBounds(R.drawable.gold, 0, 0, 0)
                            }
                            3 -> {
                                requireView().findViewById<TextView>(R.id.first_num_tv).setCompoundDrawablesWithIntrinsicBounds(R.drawable.gift_image, 0, 0, 0)
                            }
                        }
                        // The listener captures this rank's id, so a tap opens the details of the
                        // person shown by this answer.
                        if (types != 2) {
                            requireView().findViewById<LinearLayoutCompat>(R.id.first_view).setOnClickListener {
                                val bundle = Bundle()
                                bundle.putInt("anchorId", firstRank.id)
                                bundle.putBoolean("isHunting", false)
                                launchActivity(PersonDetailsActivity::class.java, bundle)
                            }
                        }
                    }
                } else if (listResponse.data.rank.size <= 2) {
                    // Two ranks: the third slot is gone, and the first and second are filled the
                    // same way as in the branch above.
                    requireView().findViewById<LinearLayoutCompat>(R.id.first_view).visibility = (View.VISIBLE)
                    requireView().findViewById<LinearLayoutCompat>(R.id.second_view).visibility = (View.VISIBLE)
                    requireView().findViewById<LinearLayoutCompat>(R.id.third_view).visibility = (View.GONE)
                    val firstRank = listResponse.data.rank[0]
                    if (firstRank.profile != null) {
                        if (firstRank.profile!!.head.isNullOrBlank()) {
                            requireView().findViewById<CircleImageView>(R.id.first_img_avatar).setImageResource(R.drawable.img_place_head)
                        } else {
                            Glide.with(requireContext())
                                .load(firstRank.profile!!.head)
                                .placeholder(R.drawable.img_place_head)
                                .error(R.drawable.img_place_head)
                                .into(requireView().findViewById<CircleImageView>(R.id.first_img_avatar))
                        }
                        requireView().findViewById<TextView>(R.id.first_name_tv).text = firstRank.profile!!.nickname
                        requireView().findViewById<TextView>(R.id.first_num_tv).text = firstRank.score.toString()
                        when (types) {
                            0 -> {
                            }
                            1 -> {
                                requireView().findViewById<TextView>(R.id.first_num_tv).setCompoundDrawablesWithIntrinsicBounds(R.drawable.fir_img, 0, 0, 0)
                            }
                            2 -> {
                                requireView().findViewById<TextView>(R.id.first_num_tv).setCompoundDrawablesWithIntrinsicBounds(R.drawable.gold, 0, 0, 0)
                            }
                            3 -> {
                                requireView().findViewById<TextView>(R.id.first_num_tv).setCompoundDrawablesWithIntrinsicBounds(R.drawable.gift_image, 0, 0, 0)
                            }
                        }
                        if (types != 2) {
                            requireView().findViewById<LinearLayoutCompat>(R.id.first_view).setOnClickListener {
                                val bundle = Bundle()
                                bundle.putInt("anchorId", firstRank.id)
                                bundle.putBoolean("isHunting", false)
                                launchActivity(PersonDetailsActivity::class.java, bundle)
                            }
                        }
                    }
                    // Index 1 is present because this branch only runs with exactly 2 ranks.
                    val secondRank = listResponse.data.rank[1]
                    if (secondRank.profile != null) {
                        if (secondRank.profile!!.head.isNullOrBlank()) {
                            requireView().findViewById<CircleImageView>(R.id.second_img_avatar).setImageResource(R.drawable.img_place_head)
                        } else {
                            Glide.with(requireContext())
                                .load(secondRank.profile!!.head)
                                .placeholder(R.drawable.img_place_head)
                                .error(R.drawable.img_place_head)
                                .into(requireView().findViewById<CircleImageView>(R.id.second_img_avatar))
                        }
                        requireView().findViewById<TextView>(R.id.second_name_tv).text = secondRank.profile!!.nickname
                        requireView().findViewById<TextView>(R.id.second_num_tv).text = secondRank.score.toString()
                        when (types) {
                            0 -> {
                            }
                            1 -> {
                                requireView().findViewById<TextView>(R.id.second_num_tv).setCompoundDrawablesWithIntrinsicBounds(R.drawable.fir_img, 0, 0, 0)
                            }
                            2 -> {
                                requireView().findViewById<TextView>(R.id.second_num_tv).setCompoundDrawablesWithIntrinsicBounds(R.drawable.gold, 0, 0, 0)
                            }
                            3 -> {
                                requireView().findViewById<TextView>(R.id.second_num_tv).setCompoundDrawablesWithIntrinsicBounds(R.drawable.gift_image, 0, 0, 0)
                            }
                        }
                        if (types != 2) {
                            requireView().findViewById<LinearLayoutCompat>(R.id.second_view).setOnClickListener {
                                val bundle = Bundle()
                                bundle.putInt("anchorId", secondRank.id)
                                bundle.putBoolean("isHunting", false)
                                launchActivity(PersonDetailsActivity::class.java, bundle)
                            }
                        }
                    }
                } else {
                    // Three or more ranks: all slots are shown, and indices 0 to 2 are always
                    // present.
                    requireView().findViewById<LinearLayoutCompat>(R.id.first_view).visibility = (View.VISIBLE)
                    requireView().findViewById<LinearLayoutCompat>(R.id.second_view).visibility = (View.VISIBLE)
                    requireView().findViewById<LinearLayoutCompat>(R.id.third_view).visibility = (View.VISIBLE)
                    val firstRank = listResponse.data.rank[0]
                    if (firstRank.profile != null) {
                        if (firstRank.profile!!.head.isNullOrBlank()) {
                            requireView().findViewById<CircleImageView>(R.id.first_img_avatar).setImageResource(R.drawable.img_place_head)
                        } else {
                            Glide.with(requireContext())
                                .load(firstRank.profile!!.head)
                                .placeholder(R.drawable.img_place_head)
                                .error(R.drawable.img_place_head)
                                .into(requireView().findViewById<CircleImageView>(R.id.first_img_avatar))
                        }
                        requireView().findViewById<TextView>(R.id.first_name_tv).text = firstRank.profile!!.nickname
                        requireView().findViewById<TextView>(R.id.first_num_tv).text = firstRank.score.toString()
                        when (types) {
                            0 -> {
                            }
                            1 -> {
                                requireView().findViewById<TextView>(R.id.first_num_tv).setCompoundDrawablesWithIntrinsicBounds(R.drawable.fir_img, 0, 0, 0)
                            }
                            2 -> {
                                requireView().findViewById<TextView>(R.id.first_num_tv).setCompoundDrawablesWithIntrinsicBounds(R.drawable.gold, 0, 0, 0)
                            }
                            3 -> {
                                requireView().findViewById<TextView>(R.id.first_num_tv).setCompoundDrawablesWithIntrinsicBounds(R.drawable.gift_image, 0, 0, 0)
                            }
                        }
                        if (types != 2) {
                            requireView().findViewById<LinearLayoutCompat>(R.id.first_view).setOnClickListener {
                                val bundle = Bundle()
                                bundle.putInt("anchorId", firstRank.id)
                                bundle.putBoolean("isHunting", false)
                                launchActivity(PersonDetailsActivity::class.java, bundle)
                            }
                        }
                    }
                    val secondRank = listResponse.data.rank[1]
                    if (secondRank.profile != null) {
                        if (secondRank.profile!!.head.isNullOrBlank()) {
                            requireView().findViewById<CircleImageView>(R.id.second_img_avatar).setImageResource(R.drawable.img_place_head)
                        } else {
                            Glide.with(requireContext())
                                .load(secondRank.profile!!.head)
                                .placeholder(R.drawable.img_place_head)
                                .error(R.drawable.img_place_head)
                                .into(requireView().findViewById<CircleImageView>(R.id.second_img_avatar))
                        }
                        requireView().findViewById<TextView>(R.id.second_name_tv).text = secondRank.profile!!.nickname
                        requireView().findViewById<TextView>(R.id.second_num_tv).text = secondRank.score.toString()
                        when (types) {
                            0 -> {
                            }
                            1 -> {
                                requireView().findViewById<TextView>(R.id.second_num_tv).setCompoundDrawablesWithIntrinsicBounds(R.drawable.fir_img, 0, 0, 0)
                            }
                            2 -> {
                                requireView().findViewById<TextView>(R.id.second_num_tv).setCompoundDrawablesWithIntrinsicBounds(R.drawable.gold, 0, 0, 0)
                            }
                            3 -> {
                                requireView().findViewById<TextView>(R.id.second_num_tv).setCompoundDrawablesWithIntrinsicBounds(R.drawable.gift_image, 0, 0, 0)
                            }
                        }
                        if (types != 2) {
                            requireView().findViewById<LinearLayoutCompat>(R.id.second_view).setOnClickListener {
                                val bundle = Bundle()
                                bundle.putInt("anchorId", secondRank.id)
                                bundle.putBoolean("isHunting", false)
                                launchActivity(PersonDetailsActivity::class.java, bundle)
                            }
                        }
                    }
                    // The third slot uses index 2; any ranks past it go to the list below.
                    val thirdRank = listResponse.data.rank[2]
                    if (thirdRank.profile != null) {
                        if (thirdRank.profile!!.head.isNullOrBlank()) {
                            requireView().findViewById<CircleImageView>(R.id.third_img_avatar).setImageResource(R.drawable.img_place_head)
                        } else {
                            Glide.with(requireContext())
                                .load(thirdRank.profile!!.head)
                                .placeholder(R.drawable.img_place_head)
                                .error(R.drawable.img_place_head)
                                .into(requireView().findViewById<CircleImageView>(R.id.third_img_avatar))
                        }
                        requireView().findViewById<TextView>(R.id.third_name_tv).text = thirdRank.profile!!.nickname
                        requireView().findViewById<TextView>(R.id.third_num_tv).text = thirdRank.score.toString()
                        when (types) {
                            0 -> {
                            }
                            1 -> {
                                requireView().findViewById<TextView>(R.id.third_num_tv).setCompoundDrawablesWithIntrinsicBounds(R.drawable.fir_img, 0, 0, 0)
                            }
                            2 -> {
                                requireView().findViewById<TextView>(R.id.third_num_tv).setCompoundDrawablesWithIntrinsicBounds(R.drawable.gold, 0, 0, 0)
                            }
                            3 -> {
                                requireView().findViewById<TextView>(R.id.third_num_tv).setCompoundDrawablesWithIntrinsicBounds(R.drawable.gift_image, 0, 0, 0)
                            }
                        }
                        if (types != 2) {
                            requireView().findViewById<LinearLayoutCompat>(R.id.third_view).setOnClickListener {
                                val bundle = Bundle()
                                bundle.putInt("anchorId", thirdRank.id)
                                bundle.putBoolean("isHunting", false)
                                launchActivity(PersonDetailsActivity::class.java, bundle)
                            }
                        }
                    }
                }
                // For example, 5 ranks put indices 0, 1 and 2 in the header and 3 and 4 into
                // rankList, two rows. With 3 or fewer ranks the list stays empty after the clear
                // above.
                if (listResponse.data.rank.size > 3) {
                    for (i in 3 until listResponse.data.rank.size) {
                        rankList.add(listResponse.data.rank[i])
                    }
                }
                // One full notify after the list has been refilled in place.
                adapter.notifyDataSetChanged()
            }
        } else {
            // Fails the refresh indicator for a null answer; header, list and empty view keep
            // their state.
            requireView().findViewById<SmartRefreshLayout>(R.id.rank_list_srl).finishRefresh(false)
        }
    }

    /**
     * Lets a host reload through autoRefresh, so the current types and range are used. With no
     * view it does nothing. If a refresh is already running, no further load is queued, unlike the
     * tab path.
     */
    fun refreshData() {
        if (view?.findViewById<SmartRefreshLayout>(R.id.rank_list_srl) != null) {
            view?.findViewById<SmartRefreshLayout>(R.id.rank_list_srl)?.autoRefresh()
        }
    }

}
