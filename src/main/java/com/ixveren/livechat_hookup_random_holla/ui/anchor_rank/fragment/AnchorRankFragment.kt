/*
 * Shows one kind of ranking, fixed by the "types" argument, for a day, week or month period chosen
 * by tabs. The top three entries go on a podium and the rest go in a RecyclerView. A pull or
 * autoRefresh() on the SmartRefreshLayout calls refresh(), which asks the view model for types and
 * range. The answer comes back through the banksData LiveData observed in initData() and is drawn
 * by doneRefresh(). range and rangePicked are shared by the tab listener, the refresh listener and
 * the observer, so a period picked during a refresh is requested once the older answer arrives.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_rank.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.header.MaterialHeader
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
import kotlinx.android.synthetic.main.comment_fragment.*

class AnchorRankFragment : ArchFragment<AllBankViewModel>() {
    // The ranking kind, read once from arguments in initView and never changed. 1, 2 and 3 choose
    // the score icon, and 2 also turns off opening a profile; any other value (0 when the argument
    // is absent) shows no icon and keeps clicks on.
    private var types = 0
    // The period sent with each request: 1 for day, 2 for week, 3 for month, matching tab
    // positions 0, 1 and 2. It starts at 1 because tab 0 is the one selected first.
    private var range = 1
    private var rangePicked = false // picked while a refresh runs: asked for when that one answers

    companion object {
        /**
         * Builds an empty arguments bundle, so "types" is missing and initView reads it as 0.
         */
        fun newInstance() = AnchorRankFragment().apply {
            arguments = Bundle()
        }

        /**
         * Bundle(args) copies the caller's mappings, so later changes to the caller's bundle do
         * not reach this fragment; "types" is read from it like any other argument.
         */
        fun newInstance(args: Bundle) = AnchorRankFragment().apply {
            arguments = Bundle(args)
        }

        /**
         * The factory that sets the ranking kind; the value lands in the types field when initView
         * runs.
         */
        fun newInstance(types: Int) = AnchorRankFragment().apply {
            arguments = Bundle().apply {
                putInt("types", types)
            }
        }
    }

    // Built in initView with rankList and types, so it must not be touched before initView.
    private lateinit var adapter: OtherRankAdapter
    // Holds only the entries after the podium (rank index 3 and on). With 5 ranked entries it
    // holds entries 3 and 4, so adapter position 0 is the fourth place. It is cleared and refilled
    // in place on each answer, then the adapter is notified.
    private val rankList = mutableListOf<BankResponse.Data.Rank>()

    override fun initFragment() {
    }

    override fun loadData() {
    }

    override fun setContentLayout(): Int {
        return R.layout.comment_fragment
    }

    override fun initView() {
        // Bundle.getInt returns 0 for a missing key, so the two factories without "types" give
        // types 0.
        types = arguments?.getInt("types")!!
        adapter = OtherRankAdapter(rankList, types)
        bank_rc.layoutManager = LinearLayoutManager(context)
        bank_rc.itemAnimator = DefaultItemAnimator()
        bank_rc.adapter = adapter
        // Only pull-to-refresh is offered: there is no paging, and each answer replaces the whole
        // ranking.
        rank_list_srl.setRefreshHeader(MaterialHeader(context))
        rank_list_srl.setEnableLoadMore(false)

        // Every refresh, whether pulled, started by autoRefresh() or started by a tab change, ends
        // up here, so refresh() always sends the range current at that moment.
        rank_list_srl.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                refresh()
            }
        })
        // Starts the first load with range 1. initData() registers the observer that will receive
        // its answer.
        rank_list_srl.autoRefresh()
        initData()

        // 设置tab
        val tabTitleList = mutableListOf<String>()
        tabTitleList.add(getString(R.string.day))
        tabTitleList.add(getString(R.string.week))
        tabTitleList.add(getString(R.string.month))
        // Tab positions 0, 1 and 2 are day, week and month. onTabSelected maps those same
        // positions to range 1, 2 and 3, so this order must stay in step with that mapping.
        for (index in 0 until tabTitleList.size) {
            all_bank_tab_layout.addTab(
                all_bank_tab_layout.newTab().setText(tabTitleList[index]),
                index
            )
        }

        // The listener is added only after this select, so this selection does not trigger a load.
        // range is set to 1 here by hand to match tab 0.
        all_bank_tab_layout.getTabAt(0)?.select()
        range = 1

        all_bank_tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Any position other than 0 to 2 leaves range as it was.
                range = when (tab!!.position) {
                    0 ->
                        // day
                        1
                    1 ->
                        // week
                        2
                    2 ->
                        // month
                        3
                    else -> range
                }
                // The selected range is read by refresh() through the refresh listener, so a tab
                // change reloads that period; while a refresh still runs, its answer asks again.
                if (!rank_list_srl.autoRefresh()) rangePicked = true
            }

        })
    }

    private fun initData() {

        // The only place answers arrive. A success is drawn by doneRefresh. A failure ends the
        // refresh as failed and shows the server message, leaving the rows and podium from the
        // last success on screen.
        viewModel.banksData.observe(viewLifecycleOwner, Observer<BankResponse> {
            // The answer of the range before one picked during its refresh: the picked one is
            // asked for now.
            if (rangePicked) {
                // Cleared before refresh() is called, so a tab change during this new request can
                // set it again.
                rangePicked = false
                // This sends the request directly, not through autoRefresh(), so the header is not
                // started again. The refresh the layout started for the first request is also
                // never finished by this answer.
                refresh()
                return@Observer
            }
            if (it.errorCode == HttpCode.SUCCESS.code) {
                doneRefresh(it)
            } else if (it.errorCode != HttpCode.SUCCESS.code) {
                rank_list_srl.finishRefresh(false)
                context.toastShort(it.message)
            }
        })

        // The lambda's adapter parameter shadows the field. Positions index only the rows after
        // the podium, so position 0 is the fourth-ranked entry.
        adapter.setOnItemClickListener { adapter, _, position ->
            val rank = adapter.data[position] as BankResponse.Data.Rank
            // For types 2 the rows do not open a profile; the podium follows the same rule.
            if (types != 2) {
                val bundle = Bundle()
                bundle.putInt("anchorId", rank.id)
                bundle.putBoolean("isHunting", false)
                launchActivity(PersonDetailsActivity::class.java, bundle)
            }
        }

    }

    // This can be called before the view exists. The synthetic lookups are then null, and the
    // checks keep this method away from views that are not there yet.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (v_empty != null) {
            // An answer with no entries shows v_empty, so becoming visible again does not reload
            // an empty ranking.
            if (v_empty.visibility == View.VISIBLE) {
                return
            }
        }

        // rankList holds only entries past third place. With 1 to 3 ranked entries it stays empty,
        // so each time the fragment becomes visible it refreshes again.
        if (userVisibleHint && rankList.size == 0) {
            if (rank_list_srl != null) {
                rank_list_srl.autoRefresh()
            }
        }
    }

    private fun refresh() {
        // Sends the request for the fixed types and the current range. The result arrives later
        // through banksData in initData, not as a return value.
        viewModel.postBankData(types, range, null)
    }

    // Splits one successful answer: entries 0 to 2 go to the podium views, and entries from 3 on
    // go to rankList. A null answer only marks the refresh as failed.
    private fun doneRefresh(listResponse: BankResponse?) {
        if (listResponse != null) {
            rank_list_srl.finishRefresh()
            // For an empty ranking the list is emptied, the whole data view is hidden and the
            // method returns before any podium index is read.
            if (listResponse.data.rank.isEmpty()) {
                rankList.clear()
                adapter.notifyDataSetChanged()
                // Leaves v_empty visible, and setUserVisibleHint checks that before it reloads.
                v_empty.show()
                data_view.visibility = View.GONE
                return
            }
            v_empty.hide()
            data_view.visibility = View.VISIBLE

            rankList.clear()
            // Every podium slot starts blank, so an entry without a profile shows no one from an
            // earlier result.
            listOf(first_img_avatar, second_img_avatar, third_img_avatar).forEach { it.setImageResource(R.drawable.img_place_head) }
            listOf(first_name_tv, first_num_tv, second_name_tv, second_num_tv, third_name_tv, third_num_tv).forEach { it.text = null }
            listOf(first_view, second_view, third_view).forEach { it.setOnClickListener(null) }
            // Empty results have already returned, so this branch means exactly one entry, and
            // only rank[0] is read.
            if (listResponse.data.rank.size <= 1) {
                first_view.visibility = View.VISIBLE
                second_view.visibility = View.GONE
                third_view.visibility = View.GONE

                // The first podium slot fills the same way in every branch: avatar, nickname,
                // score and icon. A null or blank head URL falls back to the placeholder.
                val firstRank = listResponse.data.rank[0]
                // A slot whose entry has a null profile stays blank, with no click listener.
                if (firstRank.profile != null) {
                    if (!firstRank.profile!!.head.isNullOrBlank()) {
                        Glide.with(requireContext())
                            .load(firstRank.profile!!.head)
                            .placeholder(R.drawable.img_place_head)
                            .error(R.drawable.img_place_head)
                            .into(first_img_avatar)
                    } else {
                        first_img_avatar.setImageResource(R.drawable.img_place_head)
                    }
                    first_name_tv.text = firstRank.profile!!.nickname
                    // The score is shown as its plain string form, with no formatting.
                    first_num_tv.text = "${firstRank.score}"
                    // types is fixed for the fragment, so each slot gets the same icon. For types
                    // 0 or any value beyond 1 to 3, no icon is set.
                    when (types) {
                        1 -> {
                            //亲密度
                            first_num_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fir_img, 0, 0, 0)
                        }
                        2 -> {
                            //充值
                            first_num_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gold, 0, 0, 0)
                        }
                        3 -> {
                            //礼物
                            first_num_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gift_image, 0, 0, 0)
                        }
                    }
                    // The listener captures this answer's entry. Clearing listeners at the top of
                    // the method stops an earlier answer's entry from staying clickable.
                    if (types != 2) {
                        first_view.setOnClickListener {
                            val bundle = Bundle()
                            bundle.putInt("anchorId", firstRank.id)
                            bundle.putBoolean("isHunting", false)
                            launchActivity(PersonDetailsActivity::class.java, bundle)
                        }
                    }
                }

            } else if (listResponse.data.rank.size <= 2) {
                first_view.visibility = View.VISIBLE
                second_view.visibility = View.VISIBLE
                third_view.visibility = View.GONE

                // 1
                val firstRank = listResponse.data.rank[0]
                if (firstRank.profile != null) {
                    if (!firstRank.profile!!.head.isNullOrBlank()) {
                        Glide.with(requireContext())
                            .load(firstRank.profile!!.head)
                            .placeholder(R.drawable.img_place_head)
                            .error(R.drawable.img_place_head)
                            .into(first_img_avatar)
                    } else {
                        first_img_avatar.setImageResource(R.drawable.img_place_head)
                    }
                    first_name_tv.text = firstRank.profile!!.nickname
                    first_num_tv.text = "${firstRank.score}"
                    when (types) {
                        1 -> {
                            //亲密度
                            first_num_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fir_img, 0, 0, 0)
                        }
                        2 -> {
                            //充值
                            first_num_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gold, 0, 0, 0)
                        }
                        3 -> {
                            //礼物
                            first_num_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gift_image, 0, 0, 0)
                        }
                    }
                    if (types != 2) {
                        first_view.setOnClickListener {
                            val bundle = Bundle()
                            bundle.putInt("anchorId", firstRank.id)
                            bundle.putBoolean("isHunting", false)
                            launchActivity(PersonDetailsActivity::class.java, bundle)
                        }
                    }
                }

                // 2
                val secondRank = listResponse.data.rank[1]
                if (secondRank.profile != null) {
                    if (!secondRank.profile!!.head.isNullOrBlank()) {
                        Glide.with(requireContext())
                            .load(secondRank.profile!!.head)
                            .placeholder(R.drawable.img_place_head)
                            .error(R.drawable.img_place_head)
                            .into(second_img_avatar)
                    } else {
                        second_img_avatar.setImageResource(R.drawable.img_place_head)
                    }
                    second_name_tv.text = secondRank.profile!!.nickname
                    second_num_tv.text = "${secondRank.score}"
                    when (types) {
                        1 -> {
                            //亲密度
                            second_num_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fir_img, 0, 0, 0)
                        }
                        2 -> {
                            //充值
                            second_num_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gold, 0, 0, 0)
                        }
                        3 -> {
                            //礼物
                            second_num_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gift_image, 0, 0, 0)
                        }
                    }
                    if (types != 2) {
                        second_view.setOnClickListener {
                            val bundle = Bundle()
                            bundle.putInt("anchorId", secondRank.id)
                            bundle.putBoolean("isHunting", false)
                            launchActivity(PersonDetailsActivity::class.java, bundle)
                        }
                    }
                }

            } else {
                first_view.visibility = View.VISIBLE
                second_view.visibility = View.VISIBLE
                third_view.visibility = View.VISIBLE
                // 1
                val firstRank = listResponse.data.rank[0]
                if (firstRank.profile != null) {
                    if (!firstRank.profile!!.head.isNullOrBlank()) {
                        Glide.with(requireContext())
                            .load(firstRank.profile!!.head)
                            .placeholder(R.drawable.img_place_head)
                            .error(R.drawable.img_place_head)
                            .into(first_img_avatar)
                    } else {
                        first_img_avatar.setImageResource(R.drawable.img_place_head)
                    }
                    first_name_tv.text = firstRank.profile!!.nickname
                    first_num_tv.text = "${firstRank.score}"
                    when (types) {
                        1 -> {
                            //亲密度
                            first_num_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fir_img, 0, 0, 0)
                        }
                        2 -> {
                            //充值
                            first_num_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gold, 0, 0, 0)
                        }
                        3 -> {
                            //礼物
                            first_num_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gift_image, 0, 0, 0)
                        }
                    }
                    if (types != 2) {
                        first_view.setOnClickListener {
                            val bundle = Bundle()
                            bundle.putInt("anchorId", firstRank.id)
                            bundle.putBoolean("isHunting", false)
                            launchActivity(PersonDetailsActivity::class.java, bundle)
                        }
                    }
                }

                // 2
                val secondRank = listResponse.data.rank[1]
                if (secondRank.profile != null) {
                    if (!secondRank.profile!!.head.isNullOrBlank()) {
                        Glide.with(requireContext())
                            .load(secondRank.profile!!.head)
                            .placeholder(R.drawable.img_place_head)
                            .error(R.drawable.img_place_head)
                            .into(second_img_avatar)
                    } else {
                        second_img_avatar.setImageResource(R.drawable.img_place_head)
                    }
                    second_name_tv.text = secondRank.profile!!.nickname
                    second_num_tv.text = "${secondRank.score}"
                    when (types) {
                        1 -> {
                            //亲密度
                            second_num_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fir_img, 0, 0, 0)
                        }
                        2 -> {
                            //充值
                            second_num_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gold, 0, 0, 0)
                        }
                        3 -> {
                            //礼物
                            second_num_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gift_image, 0, 0, 0)
                        }
                    }
                    if (types != 2) {
                        second_view.setOnClickListener {
                            val bundle = Bundle()
                            bundle.putInt("anchorId", secondRank.id)
                            bundle.putBoolean("isHunting", false)
                            launchActivity(PersonDetailsActivity::class.java, bundle)
                        }
                    }
                }

                // 3
                val thirdRank = listResponse.data.rank[2]
                if (thirdRank.profile != null) {
                    if (!thirdRank.profile!!.head.isNullOrBlank()) {
                        Glide.with(requireContext())
                            .load(thirdRank.profile!!.head)
                            .placeholder(R.drawable.img_place_head)
                            .error(R.drawable.img_place_head)
                            .into(third_img_avatar)
                    } else {
                        third_img_avatar.setImageResource(R.drawable.img_place_head)
                    }
                    third_name_tv.text = thirdRank.profile!!.nickname
                    third_num_tv.text = "${thirdRank.score}"
                    when (types) {
                        1 -> {
                            //亲密度
                            third_num_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fir_img, 0, 0, 0)
                        }
                        2 -> {
                            //充值
                            third_num_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gold, 0, 0, 0)
                        }
                        3 -> {
                            //礼物
                            third_num_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gift_image, 0, 0, 0)
                        }
                    }
                    if (types != 2) {
                        third_view.setOnClickListener {
                            val bundle = Bundle()
                            bundle.putInt("anchorId", thirdRank.id)
                            bundle.putBoolean("isHunting", false)
                            launchActivity(PersonDetailsActivity::class.java, bundle)
                        }
                    }
                }
            }

            // Copies entries from index 3 to the end, in server order. With 3 or fewer entries the
            // range is empty and rankList stays cleared.
            if (listResponse.data.rank.size > 3) {
                for (i in 3 until listResponse.data.rank.size) {
                    rankList.add(listResponse.data.rank[i])
                }
            }
            // Needed because rankList was changed in place after the adapter was built with it.
            adapter.notifyDataSetChanged()

        } else {
            // Marks the pull as failed without touching the views already shown.
            rank_list_srl.finishRefresh(false)
        }
    }

    // For callers outside this fragment. It goes through autoRefresh(), so the reload uses the
    // refresh listener and the currently selected range. The null check covers calls made while no
    // view exists.
    fun refreshData() {
        if (rank_list_srl != null) {
            rank_list_srl.autoRefresh()
        }
    }
}
