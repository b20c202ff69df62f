/*
 * Shows a two-column grid of "hot" anchors with pull-to-refresh and paged load-more, plus a top
 * button whose visibility depends on the user's email. refresh and loadMore set the shared
 * isRefresh flag and currentPage, then ask the view model for a page. The single hotData observer
 * reads that flag to send a success to doneRefresh or doneLoadMore, and a failure to the matching
 * failed finish. A separate userData observer, fed by the request made in onResume, shows or hides
 * the top button. Item taps open PersonDetailsActivity for the anchor at that position.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_square

import android.os.Bundle
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.BallPulseFooter
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchFragment
import com.ixveren.livechat_hookup_random_holla.bean.cloud.AnchorListResponse
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.PersonDetailsActivity
import com.ixveren.livechat_hookup_random_holla.ui.anchor_square.adapter.SquareAdapter
import com.ixveren.livechat_hookup_random_holla.ui.anchor_square.vm.HotViewModel
import com.ixveren.livechat_hookup_random_holla.ui.login_register.SignUpEmailActivity
import com.ixveren.livechat_hookup_random_holla.utils.FormatUtil
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import com.ixveren.livechat_hookup_random_holla.widget.EmptyView
import org.raphets.roundimageview.RoundImageView

class SquareHotAnchorFragment : ArchFragment<HotViewModel>() {

    /**
     * Tells the hotData observer which kind of request a response answers. Because refresh and
     * load-more share this one flag, each response is handled as whichever kind of request was
     * started last.
     */
    private var isRefresh = false

    /**
     * The adapter holds this same list. Every update changes it in place and then calls
     * notifyDataSetChanged, and item clicks index into it by position.
     */
    private val anchorList = ArrayList<AnchorListResponse.Data.Anchors>()

    private lateinit var adapter: SquareAdapter

    /**
     * One-based page number; refresh resets it to 1.
     */
    private var currentPage = 1

    override fun initFragment() {

    }

    override fun setContentLayout() = R.layout.hot_fragment

    override fun loadData() {

    }

    companion object {
        /**
         * Attaches an empty Bundle so that arguments is never null for this fragment.
         */
        fun newInstance(): SquareHotAnchorFragment {
            val fragment = SquareHotAnchorFragment()
            fragment.arguments = Bundle()
            return fragment
        }

        fun newInstance(args: Bundle): SquareHotAnchorFragment {
            val fragment = SquareHotAnchorFragment()
            // Copies the caller's bundle, so keys the caller adds to it afterwards do not reach
            // the fragment.
            fragment.arguments = Bundle(args)
            return fragment
        }
    }

    override fun initView() {
        adapter = SquareAdapter(anchorList)
        // The grid has two columns.
        requireView().findViewById<RecyclerView>(R.id.hot_rc).layoutManager = GridLayoutManager(requireContext(), 2)
        requireView().findViewById<RecyclerView>(R.id.hot_rc).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.hot_rc).adapter = adapter

        requireView().findViewById<SmartRefreshLayout>(R.id.anchor_list_srl).setRefreshHeader(MaterialHeader(requireContext()))
        requireView().findViewById<SmartRefreshLayout>(R.id.anchor_list_srl).setRefreshFooter(BallPulseFooter(requireContext()))

        requireView().findViewById<SmartRefreshLayout>(R.id.anchor_list_srl).setOnRefreshListener {
            refresh()
        }

        requireView().findViewById<RoundImageView>(R.id.hot_top_btn).setOnClickListener {
            val data = Bundle()
            // SignUpEmailActivity gets is_band set to true.
            data.putBoolean("is_band", true)
            launchActivity(SignUpEmailActivity::class.java,data)
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.anchor_list_srl).setOnLoadMoreListener {
            loadMore()
        }

        // Starts the first page load through the refresh listener above, so the grid fills from
        // page 1 without a separate initial request.
        requireView().findViewById<SmartRefreshLayout>(R.id.anchor_list_srl).autoRefresh()

        initData()


        // The position indexes anchorList, which is the list the adapter renders, so the anchor id
        // matches the tapped cell.
        adapter.setOnItemClickListener { _, _, position ->
            val bean = anchorList[position]
            val data = Bundle()
            data.putInt("anchorId", bean.id)
            data.putBoolean("isHunting", false)
            launchActivity(PersonDetailsActivity::class.java, data)
        }

    }

    private fun initData() {

        // A success goes to doneRefresh or doneLoadMore depending on isRefresh. A failure finishes
        // the pending gesture as failed and toasts the server message.
        viewModel.hotData.observe(viewLifecycleOwner){
            if (it.errorCode == HttpCode.SUCCESS.code) {
                if (isRefresh) {
                    doneRefresh(it)
                } else {
                    doneLoadMore(it)
                }
            } else {
                if (it.errorCode != HttpCode.SUCCESS.code) {
                    if (isRefresh) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.anchor_list_srl).finishRefresh(false)
                    } else {
                        // The failed page is given back, so the next load-more asks for it again.
                        currentPage--
                        requireView().findViewById<SmartRefreshLayout>(R.id.anchor_list_srl).finishLoadMore(false)
                    }
                }

                // This runs on every failure, after the branch above, for load-more failures as
                // well as refresh failures.
                requireView().findViewById<SmartRefreshLayout>(R.id.anchor_list_srl).finishRefresh(false)
                toastShort(requireContext(), it.message)
            }
        }


        // Each user response closes the loading dialog first. Only a successful response with
        // non-null data changes the button.
        viewModel.userData.observe(viewLifecycleOwner){
            dismissLoadingDialog()
            if (it.errorCode == HttpCode.SUCCESS.code) {
                if (it.data != null) {
                    // A null or blank email shows the button. An email that
                    // FormatUtil.confirmEmailLegal accepts hides it, and any other email shows it
                    // again. For example, "" leaves it visible.
                    if (it.data.email == null || it.data.email.isBlank()){
                        requireView().findViewById<RoundImageView>(R.id.hot_top_btn).visibility = View.VISIBLE
                    }else if (FormatUtil.confirmEmailLegal(it.data.email)){
                        requireView().findViewById<RoundImageView>(R.id.hot_top_btn).visibility = View.GONE
                    }else{
                        requireView().findViewById<RoundImageView>(R.id.hot_top_btn).visibility = View.VISIBLE
                    }
                }
            } else {
                toastShort(context, it.message)
            }
        }

    }

    private fun refresh() {
        isRefresh = true
        currentPage = 1
        // Both refresh and loadMore ask for the "hot" list, and only the page number differs.
        viewModel.getHotData("hot", currentPage)
    }

    /**
     * 上拉加载更多
     */
    private fun loadMore() {
        isRefresh = false
        // The page advances before the request is sent. After a refresh (page 1), two load-mores
        // request page 3; a failed one steps back (see initData).
        currentPage++
        viewModel.getHotData("hot", currentPage)
    }

    /**
     * 下啦刷新数据
     * */
    private fun doneRefresh(bean: AnchorListResponse?) {
        // A null response still finishes the refresh, marked as failed, so the header stops
        // spinning.
        bean?.let {
            requireView().findViewById<SmartRefreshLayout>(R.id.anchor_list_srl).finishRefresh()

            if (bean.data != null) {
                // An empty first page clears the grid and shows the empty view instead of keeping
                // the previous anchors.
                if (bean.data.anchors.isEmpty()) {
                    anchorList.clear()
                    adapter.notifyDataSetChanged()
                    requireView().findViewById<EmptyView>(R.id.v_empty).show()
                } else {
                    // The empty view is hidden before new rows arrive, so it does not stay visible
                    // after a refresh that follows an empty one.
                    requireView().findViewById<EmptyView>(R.id.v_empty).hide()
                    anchorList.clear()
                    anchorList.addAll(bean.data.anchors)
                    adapter.notifyDataSetChanged()
                }

            } else {
                anchorList.clear()
                adapter.notifyDataSetChanged()
                requireView().findViewById<EmptyView>(R.id.v_empty).show()
            }
        }  ?: kotlin.run {
            requireView().findViewById<SmartRefreshLayout>(R.id.anchor_list_srl).finishRefresh(false)
        }
    }

    /**
     * 加载更多数据
     * */
    private fun doneLoadMore(bean: AnchorListResponse?) {
        bean?.let {
            // An empty page or a missing data block marks the footer as having no more data rather
            // than as failed.
            if (bean.data != null && bean.data.anchors.size > 0) {
                requireView().findViewById<SmartRefreshLayout>(R.id.anchor_list_srl).finishLoadMore()
                // New anchors are appended after the ones already loaded, so pages accumulate
                // until the next refresh clears them.
                anchorList.addAll(bean.data.anchors)
                adapter.notifyDataSetChanged()
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.anchor_list_srl).finishLoadMoreWithNoMoreData()
            }
        } ?: kotlin.run {
            // A null response finishes the load-more as failed, unlike an empty page, which ends
            // it with no more data.
            requireView().findViewById<SmartRefreshLayout>(R.id.anchor_list_srl).finishLoadMore(false)
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Requests user data on each resume, so the top button reflects the email the account
        // holds at that moment.
        viewModel.loadUserData()
    }
}
