/*
 * Shows a leaderboard fetched through AllBankViewModel: the first three ranks fill fixed slots at
 * the top of the layout, and any further ranks go into a RecyclerView through LoverRankAdapter.
 * Each request sends the fixed types argument and a range picked by the day, week or month tab.
 * Pull-to-refresh, tab switches and refreshData all end in viewModel.postBankData. Every reply
 * comes back through the banksData observer registered in initData, which sends success to
 * doneRefresh to rebuild the slots and rankList. initView must run first, since it creates the
 * adapter that initData and doneRefresh use.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_rank.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchFragment
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BankResponse
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.PersonDetailsActivity
import com.ixveren.livechat_hookup_random_holla.ui.anchor_rank.adapter.LoverRankAdapter
import com.ixveren.livechat_hookup_random_holla.ui.anchor_rank.vm.AllBankViewModel
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import com.ixveren.livechat_hookup_random_holla.widget.EmptyView
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.lover_comment_fragment.*

class LoverRankFragment : ArchFragment<AllBankViewModel>() {

    // Period sent with each request: 1, 2 or 3 for the day, week and month tabs at positions 0, 1
    // and 2. It starts at 1 because tab 0 is the one selected first.
    private var range : Int = 1
    // Ranking kind read from the "types" argument in initView and sent unchanged with every
    // request. Bundle.getInt gives 0 when the key is absent, so instances from newInstance() or
    // newInstance(args) without that key send 0.
    private var types : Int = 0
    // Holds only the ranks from index 3 onward of the latest successful reply, because the top
    // three go to the fixed slots instead. doneRefresh clears and refills it in place before
    // notifying the adapter, and its size drives the auto-refresh check in setUserVisibleHint.
    private val rankList = ArrayList<BankResponse.Data.Rank>()
    // Created in initView from rankList; initData and doneRefresh both use it, so neither may run
    // before initView.
    private lateinit var adapter: LoverRankAdapter

    override fun initFragment() {

    }

    // Layout holding bank_rc, rank_list_srl, all_bank_tab_layout, v_empty, data_view and the three
    // top slots that the synthetic import refers to.
    override fun setContentLayout(): Int = R.layout.lover_comment_fragment

    companion object {
        /**
         * Gives an empty arguments bundle, so initView reads types as 0.
         */
        fun newInstance() = LoverRankFragment()
            .apply {
                arguments = Bundle()
            }
        /**
         * Copies the caller's bundle, so later changes to args do not reach this fragment's
         * arguments.
         */
        fun newInstance(args: Bundle) = LoverRankFragment()
            .apply {
                arguments = Bundle(args)
            }

        /**
         * The only factory that stores "types", the value initView then sends with every request.
         */
        fun newInstance(types: Int) = LoverRankFragment()
            .apply {
                arguments = Bundle(Bundle().apply { putInt("types", types) })
            }

    }

    override fun initView() {
        // The !! throws only if arguments is null. Each factory above sets a bundle, so a missing
        // key gives 0 rather than a crash.
        types = arguments?.getInt("types")!!

        adapter = LoverRankAdapter(rankList)

        bank_rc.layoutManager =
            LinearLayoutManager(context)
        bank_rc.itemAnimator = DefaultItemAnimator()

        bank_rc.adapter = adapter
        // Only pull-to-refresh is wired: the listener below re-requests the current types and
        // range. Load-more is off, so no further page is ever requested.
        rank_list_srl.setRefreshHeader(MaterialHeader(context))
        rank_list_srl.setEnableLoadMore(false)
        // This listener must be set before the autoRefresh call further down, since autoRefresh
        // reaches the request only through it.
        rank_list_srl.setOnRefreshListener {
            refresh()
        }

        // Tab order matters: the position of each tab is what onTabSelected turns into range.
        val mTabList = ArrayList<String>()

        mTabList.add(getString(R.string.day))
        mTabList.add(getString(R.string.week))
        mTabList.add(getString(R.string.month))

        for (i in 0 until mTabList.size) {
            all_bank_tab_layout.addTab(all_bank_tab_layout.newTab().setText(mTabList[i]), i)
        }
        // Tab 0 is selected before the listener is added, so this sends no request; the first load
        // comes from autoRefresh below.
        all_bank_tab_layout.getTabAt(0)?.select()
        all_bank_tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Turns position into range, e.g. the month tab at position 2 sets range 3; any
                // other position leaves range unchanged.
                when(tab!!.position) {
                    0 -> range = 1
                    1 -> range = 2
                    2 -> range = 3
                }
                // A tab switch requests directly, without showing the refresh header; the reply
                // still goes through the banksData observer.
                viewModel.postBankData(types,range, null)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}

        })

        // It fires the refresh listener set above, so the first request uses range 1 and the types
        // argument.
        rank_list_srl.autoRefresh() // 第一次进入触发自动刷新

        // Sets up the reply observer and the list's row clicks; both rely on the adapter created
        // above.
        initData()

    }

    private fun initData() {
        // Every response, from a refresh, a tab switch or refreshData, lands here. A non-success
        // code ends the refresh as failed and shows the server message. On a failure the list and
        // slot views keep their previous content.
        viewModel.banksData.observe(viewLifecycleOwner, Observer {

            // The it!! throws if banksData ever holds null. For a non-null reply, exactly one
            // branch runs, since one tests equality and the other inequality.
            when {
                it!!.errorCode == HttpCode.SUCCESS.code -> doneRefresh(it)
                it.errorCode != HttpCode.SUCCESS.code -> {
                    rank_list_srl.finishRefresh(false)
                    toastShort(context, it.message)
                }
            }
        })
        // Positions here index rankList, which starts at overall rank index 3, so row 0 is the
        // fourth entry of the reply. Rows whose other_people is null open nothing.
        adapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.data[position] as BankResponse.Data.Rank
            if (item.other_people != null) {
                val bundle = Bundle()
                bundle.putInt("anchorId", item.other_people!!.id)
                bundle.putBoolean("isHunting", false)
                // The details screen gets the other_people id under "anchorId" and isHunting
                // false, the same extras the top-three slots send.
                launchActivity(PersonDetailsActivity::class.java, bundle)
            }
        }
    }

    private fun refresh() {
        viewModel.postBankData(types,range, null)
    }

    // When the fragment becomes visible, it reloads only if the empty view is not showing,
    // rankList is empty and the layout is attached. Because rankList holds only ranks past the
    // third, a reply of one to three ranks leaves it empty, so each return to visibility refreshes
    // again. An empty reply shows v_empty, which stops these reloads until a manual refresh.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) { //判断当前fragment是否可见
        super.setUserVisibleHint(isVisibleToUser)
        if ((view?.findViewById<EmptyView>(R.id.v_empty)) != null && view?.findViewById<EmptyView>(R.id.v_empty)?.visibility == View.VISIBLE) {
        } else {
            if (userVisibleHint) {//如果当前可见
                // Before the view exists, view is null, so this lookup fails and no refresh is
                // attempted.
                if (rankList.size == 0 && view?.findViewById<SmartRefreshLayout>(R.id.rank_list_srl) != null) {//没数据自动刷新
                    rank_list_srl.autoRefresh()
                }
            }
        }
    }

    /**
     * 刷新列表
     */
    private fun doneRefresh(listResponse : BankResponse?) {

        // Only a null reply reaches the else branch, which ends the refresh as failed; the
        // banksData observer passes only non-null replies here.
        if (listResponse != null) {
            // The header is closed as successful before any view work, so it closes whether or not
            // the list turns out empty.
            rank_list_srl.finishRefresh()
            // An empty rank list clears rankList, shows v_empty and hides data_view. While v_empty
            // is visible, setUserVisibleHint no longer auto-refreshes.
            if (listResponse.data.rank.isEmpty()) {
                rankList.clear()
                adapter.notifyDataSetChanged()
                v_empty.show()
                data_view.visibility = View.GONE
            } else {
                v_empty.hide()
                data_view.visibility = View.VISIBLE
                rankList.clear()
                // Every slot starts blank, so a rank without other_people or a profile shows no one
                // from an earlier response.
                listOf(R.id.first_img_avatar, R.id.first_man_img_avatar, R.id.second_img_avatar, R.id.second_man_img_avatar,
                    R.id.third_img_avatar, R.id.third_man_img_avatar)
                    .forEach { view?.findViewById<CircleImageView>(it)?.setImageResource(R.drawable.img_place_head) }
                // Score texts are not reset here. Each branch below writes the score of every slot
                // it shows, and the slots it hides keep their old score out of sight.
                listOf(R.id.first_name_tv, R.id.first_man_name_tv, R.id.second_name_tv, R.id.second_man_name_tv,
                    R.id.third_name_tv, R.id.third_man_name_tv)
                    .forEach { view?.findViewById<TextView>(it)?.text = null }
                // Slot clicks are cleared too, so a slot whose rank lacks other_people cannot open
                // a profile from an earlier reply.
                listOf(R.id.first_view, R.id.second_view, R.id.third_view)
                    .forEach { view?.findViewById<LinearLayoutCompat>(it)?.setOnClickListener(null) }
                // The empty case is handled above, so this branch means exactly one rank, and only
                // the first slot is shown.
                if (listResponse.data.rank.size <= 1) {
                    view?.findViewById<LinearLayoutCompat>(R.id.first_view)?.visibility = View.VISIBLE
                    view?.findViewById<LinearLayoutCompat>(R.id.second_view)?.visibility = View.GONE
                    view?.findViewById<LinearLayoutCompat>(R.id.third_view)?.visibility = View.GONE
                    // Each slot pairs two people. The profile of other_people fills the avatar and
                    // name views without "man" in their ids, and the rank's own profile fills the
                    // "man" views.
                    val first = listResponse.data.rank[0]
                    first.other_people?.let {
                        it.profile?.let { profile ->
                            if (profile.head.isNullOrBlank()) {
                                // A null or blank head shows the placeholder without asking Glide
                                // to load anything. When Glide does load, it also shows the
                                // placeholder while loading and on error.
                                view?.findViewById<CircleImageView>(R.id.first_img_avatar)
                                    ?.setImageResource(R.drawable.img_place_head)
                            } else {
                                Glide.with(requireContext())
                                    .load(profile.head)
                                    .placeholder(R.drawable.img_place_head)
                                    .error(R.drawable.img_place_head)
                                    .into(view?.findViewById<CircleImageView>(R.id.first_img_avatar)!!)
                            }
                            view?.findViewById<TextView>(R.id.first_name_tv)?.text = profile.nickname
                        }

                        // In this branch, the listener is set whenever other_people is non-null,
                        // even when its profile is null and the slot shows no name. The id is read
                        // from first.other_people at click time.
                        view?.findViewById<LinearLayoutCompat>(R.id.first_view)?.setOnClickListener {
                            val bundle = Bundle()
                            bundle.putInt("anchorId", first.other_people!!.id)
                            bundle.putBoolean("isHunting", false)
                            launchActivity(PersonDetailsActivity::class.java, bundle)
                        }
                    }

                    first.profile?.let {
                        if (it.head.isNullOrBlank()) {
                            view?.findViewById<CircleImageView>(R.id.first_man_img_avatar)
                                ?.setImageResource(R.drawable.img_place_head)
                        } else {
                            Glide.with(requireContext())
                                .load(it.head)
                                .placeholder(R.drawable.img_place_head)
                                .error(R.drawable.img_place_head)
                                .into(view?.findViewById<CircleImageView>(R.id.first_man_img_avatar)!!)
                        }
                        view?.findViewById<TextView>(R.id.first_man_name_tv)?.text = it.nickname
                    }

                    // The score is shown for the first rank even when neither person has a
                    // profile.
                    view?.findViewById<TextView>(R.id.first_num_tv)?.text = first.score.toString()

                } else if (listResponse.data.rank.size <= 2) {
                    // Two ranks: the first two slots are shown and filled the same way as in the
                    // single-rank case, and the third slot is hidden.
                    view?.findViewById<LinearLayoutCompat>(R.id.first_view)?.visibility = View.VISIBLE
                    view?.findViewById<LinearLayoutCompat>(R.id.second_view)?.visibility = View.VISIBLE
                    view?.findViewById<LinearLayoutCompat>(R.id.third_view)?.visibility = View.GONE
                    val first = listResponse.data.rank[0]
                    first.other_people?.let {
                        it.profile?.let { profile ->
                            if (profile.head.isNullOrBlank()) {
                                view?.findViewById<CircleImageView>(R.id.first_img_avatar)
                                    ?.setImageResource(R.drawable.img_place_head)
                            } else {
                                Glide.with(requireContext())
                                    .load(profile.head)
                                    .placeholder(R.drawable.img_place_head)
                                    .error(R.drawable.img_place_head)
                                    .into(view?.findViewById<CircleImageView>(R.id.first_img_avatar)!!)
                            }
                            view?.findViewById<TextView>(R.id.first_name_tv)?.text = profile.nickname
                        }

                        view?.findViewById<LinearLayoutCompat>(R.id.first_view)?.setOnClickListener {
                            val bundle = Bundle()
                            bundle.putInt("anchorId", first.other_people!!.id)
                            bundle.putBoolean("isHunting", false)
                            launchActivity(PersonDetailsActivity::class.java, bundle)
                        }
                    }

                    first.profile?.let {
                        if (it.head.isNullOrBlank()) {
                            view?.findViewById<CircleImageView>(R.id.first_man_img_avatar)
                                ?.setImageResource(R.drawable.img_place_head)
                        } else {
                            Glide.with(requireContext())
                                .load(it.head)
                                .placeholder(R.drawable.img_place_head)
                                .error(R.drawable.img_place_head)
                                .into(view?.findViewById<CircleImageView>(R.id.first_man_img_avatar)!!)
                        }
                        view?.findViewById<TextView>(R.id.first_man_name_tv)?.text = it.nickname
                    }

                    view?.findViewById<TextView>(R.id.first_num_tv)?.text = first.score.toString()

                    // The second rank follows the same pattern: other_people goes into the second_
                    // views, and its own profile into the second_man views.
                    val second = listResponse.data.rank[1]
                    second.other_people?.let {
                        it.profile?.let { profile ->
                            if (profile.head.isNullOrBlank()) {
                                view?.findViewById<CircleImageView>(R.id.second_img_avatar)
                                    ?.setImageResource(R.drawable.img_place_head)
                            } else {
                                Glide.with(requireContext())
                                    .load(profile.head)
                                    .placeholder(R.drawable.img_place_head)
                                    .error(R.drawable.img_place_head)
                                    .into(view?.findViewById<CircleImageView>(R.id.second_img_avatar)!!)
                            }
                            view?.findViewById<TextView>(R.id.second_name_tv)?.text = profile.nickname
                        }

                        view?.findViewById<LinearLayoutCompat>(R.id.second_view)?.setOnClickListener {
                            val bundle = Bundle()
                            bundle.putInt("anchorId", second.other_people!!.id)
                            bundle.putBoolean("isHunting", false)
                            launchActivity(PersonDetailsActivity::class.java, bundle)
                        }
                    }

                    second.profile?.let {
                        if (it.head.isNullOrBlank()) {
                            view?.findViewById<CircleImageView>(R.id.second_man_img_avatar)
                                ?.setImageResource(R.drawable.img_place_head)
                        } else {
                            Glide.with(requireContext())
                                .load(it.head)
                                .placeholder(R.drawable.img_place_head)
                                .error(R.drawable.img_place_head)
                                .into(view?.findViewById<CircleImageView>(R.id.second_man_img_avatar)!!)
                        }
                        view?.findViewById<TextView>(R.id.second_man_name_tv)?.text = it.nickname
                    }

                    view?.findViewById<TextView>(R.id.second_num_tv)?.text =
                        second.score.toString()

                } else {
                    // Three or more ranks: all three slots are shown, and ranks past the third are
                    // added to rankList after this branch.
                    view?.findViewById<LinearLayoutCompat>(R.id.first_view)?.visibility = View.VISIBLE
                    view?.findViewById<LinearLayoutCompat>(R.id.second_view)?.visibility = View.VISIBLE
                    view?.findViewById<LinearLayoutCompat>(R.id.third_view)?.visibility = View.VISIBLE
                    val first = listResponse.data.rank[0]
                    first.other_people?.let {
                        it.profile?.let { profile ->
                            if (profile.head.isNullOrBlank()) {
                                view?.findViewById<CircleImageView>(R.id.first_img_avatar)
                                    ?.setImageResource(R.drawable.img_place_head)
                            } else {
                                Glide.with(requireContext())
                                    .load(profile.head)
                                    .placeholder(R.drawable.img_place_head)
                                    .error(R.drawable.img_place_head)
                                    .into(view?.findViewById<CircleImageView>(R.id.first_img_avatar)!!)
                            }
                            view?.findViewById<TextView>(R.id.first_name_tv)?.text = profile.nickname
                        }

                        view?.findViewById<LinearLayoutCompat>(R.id.first_view)?.setOnClickListener {
                            val bundle = Bundle()
                            bundle.putInt("anchorId", first.other_people!!.id)
                            bundle.putBoolean("isHunting", false)
                            launchActivity(PersonDetailsActivity::class.java, bundle)
                        }
                    }

                    first.profile?.let {
                        if (it.head.isNullOrBlank()) {
                            view?.findViewById<CircleImageView>(R.id.first_man_img_avatar)
                                ?.setImageResource(R.drawable.img_place_head)
                        } else {
                            Glide.with(requireContext())
                                .load(it.head)
                                .placeholder(R.drawable.img_place_head)
                                .error(R.drawable.img_place_head)
                                .into(view?.findViewById<CircleImageView>(R.id.first_man_img_avatar)!!)
                        }
                        view?.findViewById<TextView>(R.id.first_man_name_tv)?.text = it.nickname
                    }

                    view?.findViewById<TextView>(R.id.first_num_tv)?.text = first.score.toString()

                    val second = listResponse.data.rank[1]
                    // Here `let` runs on a nullable value. The second slot gets its avatar, name
                    // and click listener only when other_people and its profile are both non-null;
                    // otherwise the slot stays blank from the reset above.
                    second.other_people.let {
                        it?.profile?.let { profile ->
                            if (profile.head.isNullOrBlank()) {
                                view?.findViewById<CircleImageView>(R.id.second_img_avatar)
                                    ?.setImageResource(R.drawable.img_place_head)
                            } else {
                                Glide.with(requireContext())
                                    .load(profile.head)
                                    .placeholder(R.drawable.img_place_head)
                                    .error(R.drawable.img_place_head)
                                    .into(view?.findViewById<CircleImageView>(R.id.second_img_avatar)!!)
                            }
                            view?.findViewById<TextView>(R.id.second_name_tv)?.text = profile.nickname

                            // Here the listener is set only inside the profile block, whereas in
                            // the earlier branches a non-null other_people alone was enough for
                            // the first slot.
                            view?.findViewById<LinearLayoutCompat>(R.id.second_view)!!.setOnClickListener {
                                val bundle = Bundle()
                                bundle.putInt("anchorId", second.other_people!!.id)
                                bundle.putBoolean("isHunting", false)
                                launchActivity(PersonDetailsActivity::class.java, bundle)
                            }
                        }
                    }

                    second.profile?.let {
                        if (it.head.isNullOrBlank()) {
                            view?.findViewById<CircleImageView>(R.id.second_man_img_avatar)
                                ?.setImageResource(R.drawable.img_place_head)
                        } else {
                            Glide.with(requireContext())
                                .load(it.head)
                                .placeholder(R.drawable.img_place_head)
                                .error(R.drawable.img_place_head)
                                .into(view?.findViewById<CircleImageView>(R.id.second_man_img_avatar)!!)
                        }
                        view?.findViewById<TextView>(R.id.second_man_name_tv)?.text = it.nickname
                    }

                    view?.findViewById<TextView>(R.id.second_num_tv)?.text =
                        second.score.toString()

                    val third = listResponse.data.rank[2]
                    // The third slot uses the same nullable let as the second: an other_people
                    // without a profile means no avatar, name or click listener.
                    third.other_people.let {
                        it?.profile?.let { profile ->
                            if (profile.head.isNullOrBlank()) {
                                view?.findViewById<CircleImageView>(R.id.third_img_avatar)
                                    ?.setImageResource(R.drawable.img_place_head)
                            } else {
                                Glide.with(requireContext())
                                    .load(profile.head)
                                    .placeholder(R.drawable.img_place_head)
                                    .error(R.drawable.img_place_head)
                                    .into(view?.findViewById<CircleImageView>(R.id.third_img_avatar)!!)
                            }
                            view?.findViewById<TextView>(R.id.third_name_tv)?.text = profile.nickname

                            view?.findViewById<LinearLayoutCompat>(R.id.third_view)!!.setOnClickListener {
                                val bundle = Bundle()
                                bundle.putInt("anchorId", third.other_people!!.id)
                                bundle.putBoolean("isHunting", false)
                                launchActivity(PersonDetailsActivity::class.java, bundle)
                            }
                        }
                    }

                    third.profile?.let {
                        if (it.head.isNullOrBlank()) {
                            view?.findViewById<CircleImageView>(R.id.third_man_img_avatar)
                                ?.setImageResource(R.drawable.img_place_head)
                        } else {
                            Glide.with(requireContext())
                                .load(it.head)
                                .placeholder(R.drawable.img_place_head)
                                .error(R.drawable.img_place_head)
                                .into(view?.findViewById<CircleImageView>(R.id.third_man_img_avatar)!!)
                        }
                        view?.findViewById<TextView>(R.id.third_man_name_tv)?.text = it.nickname
                    }

                    // Written whenever three or more ranks arrive, so third_num_tv matches the
                    // visible third slot.
                    view?.findViewById<TextView>(R.id.third_num_tv)?.text =
                        third.score.toString()
                }
                // Ranks past the third are appended in reply order. Example: a reply of 5 ranks
                // puts indexes 0–2 into the slots and indexes 3 and 4 into rankList as its rows 0
                // and 1. With 3 or fewer ranks, rankList stays empty from the clear above.
                if (listResponse.data.rank.size > 3) {
                    for (i in 3 until listResponse.data.rank.size) {
                        rankList.add(listResponse.data.rank[i])
                    }
                }
                // Called only after rankList has its final contents, so the adapter redraws from
                // the rebuilt list.
                adapter.notifyDataSetChanged()
            }
        } else {
            // A null reply only closes the header as failed; the slots, list and empty view keep
            // what they showed.
            rank_list_srl.finishRefresh(false)
        }
    }

    override fun loadData() {

    }

    // Lets outside code reload with the current types and range. It does nothing before the view
    // exists; otherwise autoRefresh shows the header and fires the refresh listener set in
    // initView, which sends the request.
    fun refreshData() {
        view?.let {
            if (it.findViewById<SmartRefreshLayout>(R.id.rank_list_srl) != null) {
                rank_list_srl.autoRefresh()
            }
        }
    }
}
