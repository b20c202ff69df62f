/*
 * Shows one ranking list, chosen by the types, range and anchor_id arguments, inside a
 * pull-to-refresh layout. Each refresh, whether from a pull, autoRefresh or refreshData, asks the
 * view model to post a request. The observer on banksData then either replaces the list, or ends
 * the refresh as failed and shows the server message.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_details

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.scwang.smartrefresh.header.MaterialHeader
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchFragment
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BankResponse
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.ui.anchor_rank.vm.AllBankViewModel
import com.ixveren.livechat_hookup_random_holla.utils.toastShort

import kotlinx.android.synthetic.main.lnt_fragment.*

class LntDayFragment : ArchFragment<AllBankViewModel>() {

    private var types: Int = 0
    private var range: Int = 0
    private var anchor_id: Int = 0
    private val rankList = ArrayList<BankResponse.Data.Rank>()
    private lateinit var adapter: LntRankAdapter

    override fun setContentLayout(): Int = R.layout.lnt_fragment

    override fun initView() {

        // Bundle.getInt returns 0 for a missing key, so the no-argument newInstance gives 0 for
        // all three values; the arguments Bundle itself must be set.
        types = arguments?.getInt("types")!!
        range = arguments?.getInt("range")!!
        anchor_id  = arguments?.getInt("anchor_id")!!

        // The adapter holds this same rankList, so doneRefresh edits the list in place and then
        // notifies the adapter.
        adapter = LntRankAdapter(rankList)
        bank_rc.layoutManager = LinearLayoutManager(context)
        bank_rc.itemAnimator = DefaultItemAnimator()
        bank_rc.adapter = adapter

        rank_list_srl.setRefreshHeader(MaterialHeader(context))
        // There is no paging; each response replaces the whole list.
        rank_list_srl.setEnableLoadMore(false)
        rank_list_srl.setOnRefreshListener {
            refresh()
        }

        // autoRefresh starts the refresh animation and fires the listener above, which sends the
        // first request.
        rank_list_srl.autoRefresh()
        initData()

    }

    override fun initFragment() {}

    override fun loadData() {}

    private fun initData() {
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed; any errorCode
        // other than HttpCode.SUCCESS counts as a failure.
        viewModel.banksData.observe(
            viewLifecycleOwner,
            Observer<BankResponse> { banks ->

                if (banks.errorCode == HttpCode.SUCCESS.code) {
                    doneRefresh(banks)
                } else if (banks.errorCode != HttpCode.SUCCESS.code) {
                    rank_list_srl.finishRefresh(false)
                    toastShort(context, banks.message)
                }
            })
    }

    private fun refresh() {
        viewModel.postBankData(types, range, anchor_id.toString())
    }

    private fun doneRefresh(bank: BankResponse?) {
        if (bank != null) {
            rank_list_srl.finishRefresh()
            val data = bank.data
            // An empty rank list still clears the old rows before the empty view is shown, so a
            // previous result never stays on screen.
            if (data.rank.isEmpty()) {
                this.rankList.clear()
                adapter.notifyDataSetChanged()
                v_empty.show()
            } else {
                v_empty.hide()
                this.rankList.clear()
                this.rankList.addAll(data.rank)
                adapter.notifyDataSetChanged()
            }
        } else {
            rank_list_srl.finishRefresh(false)
        }

    }

    fun refreshData() {
        // The synthetic view lookup returns null while the fragment has no view, so in that case
        // this does nothing.
        if (rank_list_srl != null) rank_list_srl.autoRefresh()
    }

    companion object {

        fun newInstance(): LntDayFragment {
            val fragment = LntDayFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        fun newInstance(args: Bundle): LntDayFragment {
            val fragment = LntDayFragment()
            // Copies the caller's Bundle, so later changes to it do not reach this fragment.
            fragment.arguments = Bundle(args)
            return fragment
        }

        fun newInstance(types: Int,range: Int, anchor_id: Int): LntDayFragment {
            val fragment = LntDayFragment()
            val args = Bundle()
            args.putInt("types", types)
            args.putInt("range", range)
            args.putInt("anchor_id", anchor_id)

            fragment.arguments = Bundle(args)
            return fragment
        }

    }

}
