/*
 * Shows a two-column grid of anchors requested with the "new" key, with pull-to-refresh and paged
 * load-more. Both actions set isRefresh and currentPage and then call viewModel.getHotData. Every
 * result comes back through the one hotData observer, which reads isRefresh to route it to
 * doneRefresh or doneLoadMore. anchorList is shared with SquareAdapter, so each change to it is
 * followed by notifyDataSetChanged. Tapping a cell opens PersonDetailsActivity for that anchor.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_square

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.footer.BallPulseFooter
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchFragment
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnchorListResponse
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.PersonDetailsActivity
import com.ixveren.livechat_hookup_random_holla.ui.anchor_square.adapter.SquareAdapter
import com.ixveren.livechat_hookup_random_holla.ui.anchor_square.vm.HotViewModel
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import kotlinx.android.synthetic.main.new_fragment.*

class SquarNewsAnchorFragment : ArchFragment<HotViewModel>() {

    private lateinit var adapter : SquareAdapter
    // Records which action issued the latest request; the hotData observer reads it to decide
    // which completion handler gets the result.
    private var isRefresh = false
    // This list is handed to SquareAdapter by reference, so every mutation here must be followed
    // by a notify call for the grid to update.
    private var anchorList = ArrayList<AnchorListResponse.Data.Anchors>()
    // Pages start at 1: refresh resets to 1, and load-more increments before requesting, so two
    // load-mores after a refresh ask for pages 2 and 3; a failed load-more steps back.
    private var currentPage = 1

    override fun initView() {

        adapter = SquareAdapter(anchorList)
        hot_rc.layoutManager = GridLayoutManager(requireContext(), 2)
        hot_rc.itemAnimator = DefaultItemAnimator()
        hot_rc.adapter = adapter

        anchor_list_srl.setRefreshHeader(MaterialHeader(requireContext()))
        anchor_list_srl.setRefreshFooter(BallPulseFooter(requireContext()))
        //下拉刷新
        anchor_list_srl.setOnRefreshListener {
            refresh()
        }
        //加载
        anchor_list_srl.setOnLoadMoreListener {
            //加载更多
            loadMore()
        }
        // autoRefresh starts the first load through the refresh listener above. The observer is
        // attached in initData just after, and LiveData still delivers a value that was posted
        // before that.
        anchor_list_srl.autoRefresh()

        initData()

        adapter.setOnItemClickListener { adapter, view, position ->
            //查看主播详情
            val anchors = anchorList[position]
            val bundle = Bundle()
            // The detail screen is opened with the anchor's id and isHunting set to false.
            bundle.putInt("anchorId",anchors.id)
            bundle.putBoolean("isHunting", false)
            launchActivity(PersonDetailsActivity::class.java,bundle)
        }

    }

    private fun initData() {

        //获取主播列表
        viewModel.hotData.observe(viewLifecycleOwner, Observer {
            if (it.errorCode == HttpCode.SUCCESS.code) {
                if (isRefresh) {
                    doneRefresh(it)
                } else {
                    doneLoadMore(it)
                }
            } else if(it.errorCode != HttpCode.SUCCESS.code) {
                // Only the pending action is failed, chosen by the same flag as the success
                // branch; a failed load-more gives its page back, so the next one asks for it again.
                if (isRefresh) {
                    anchor_list_srl.finishRefresh(false)
                } else {
                    currentPage -= 1
                    anchor_list_srl.finishLoadMore(false)
                }
                // This runs after either branch, so the refresh header is also closed as failed
                // when the failed request was a load-more.
                anchor_list_srl.finishRefresh(false)
                // The server's message is shown to the user for every non-success code.
                requireContext().toastShort(it.message)
            }
        })

    }

    //刷新
    private fun refresh() {
        isRefresh = true
        currentPage = 1
        viewModel.getHotData("new",currentPage)
    }

    //加载更多
    private fun loadMore() {
        isRefresh = false
        currentPage += 1
        viewModel.getHotData("new",currentPage)
    }

    //刷新完成
    private fun doneRefresh(listResponse: AnchorListResponse?) {
        // A refresh replaces the whole list. Null data or an empty anchors list clears the list
        // and shows the empty view; otherwise the list is replaced with the new page and the empty
        // view is hidden.
        if (listResponse != null) {

            // The header is closed as successful before the data is checked, so an empty result
            // still ends the refresh normally.
            anchor_list_srl.finishRefresh()

            if (listResponse.data != null) {
                if (listResponse.data.anchors.isEmpty()){
                    anchorList.clear()
                    adapter.notifyDataSetChanged()
                    //显示空布局
                    v_empty.show()
                    return
                }
                //隐藏空布局
                v_empty.hide()
                anchorList.clear()
                anchorList.addAll(listResponse.data.anchors)
                adapter.notifyDataSetChanged()

            } else {

                anchorList.clear()
                adapter.notifyDataSetChanged()
                //显示空布局
                v_empty.show()


            }

        } else {
            // A null response ends the refresh as failed and leaves the current list in place.
            anchor_list_srl.finishRefresh(false)
        }
    }

    //加载更多完成
    private fun doneLoadMore(listResponse: AnchorListResponse?) {
        if (listResponse != null) {

            // An empty page or a missing data block ends pagination so no further load-more is
            // triggered; a non-empty page is appended.
            if(listResponse.data != null && listResponse.data.anchors.size > 0){
                anchor_list_srl.finishLoadMore()
                anchorList.addAll(listResponse.data.anchors)
                adapter.notifyDataSetChanged()
            }else{
                anchor_list_srl.finishLoadMoreWithNoMoreData()
            }

        } else {
            // A null response fails only this load-more; currentPage is not stepped back here.
            anchor_list_srl.finishLoadMore(false)
        }
    }

    override fun loadData() {

    }

    override fun setContentLayout(): Int = R.layout.new_fragment

    override fun initFragment() {

    }

    companion object {
        fun newInstance() = SquarNewsAnchorFragment().apply { arguments = Bundle() }
        /**
         * The arguments are copied into a new Bundle instead of storing the caller's instance.
         */
        fun newInstance(args : Bundle) = SquarNewsAnchorFragment().apply { arguments = Bundle(args) }
    }
}
