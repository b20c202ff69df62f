/*
 * Shows the users the current user follows as a paged list with pull-to-refresh and load-more.
 * initView binds the RecyclerView and SmartRefreshLayout and starts a refresh; refresh() and
 * loadMore() set the page and the isRefresh flag, then ask FollowViewModel for that page. The
 * single followingData observer reads isRefresh to decide whether doneRefresh replaces the list or
 * doneLoadMore appends to it. Unfollowing sends cancelFollowData, and on success the list reloads
 * from page 1. The followings list is shared with the adapter and changed in place, so each change
 * must be followed by notifyDataSetChanged.
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.BallPulseFooter
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchFragment
import com.ixveren.livechat_hookup_random_holla.bean.cloud.FollowingResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.FollowingResponse.Data.Followings
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.PersonDetailsActivity
import com.ixveren.livechat_hookup_random_holla.ui.im_chat.ChatActivity
import com.ixveren.livechat_hookup_random_holla.ui.main.MainActivity
import com.ixveren.livechat_hookup_random_holla.ui.personal.adapter.FollowingAdapter
import com.ixveren.livechat_hookup_random_holla.ui.personal.vm.FollowViewModel
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import org.json.JSONObject

class FollowingFragment : ArchFragment<FollowViewModel>() {
    /**
     * Backing list handed to FollowingAdapter in initView; the adapter shows whatever this list
     * holds.
     */
    private val followings = ArrayList<Followings>()
    /**
     * Page of the most recent request: set to 1 by refresh(), raised by one per load-more, and
     * lowered again when a load-more fails.
     */
    private var currentPage: Int = 1
    /**
     * Set just before each request so the shared response observer knows whether the reply belongs
     * to a refresh or a load-more.
     */
    private var isRefresh = false
    private lateinit var adapter: FollowingAdapter

    override fun setContentLayout(): Int {
        return R.layout.follow_fragment
    }

    companion object {

        fun newInstance(): FollowingFragment {
            val fragment = FollowingFragment()
            fragment.arguments = Bundle()
            return fragment
        }

        /**
         * Copies args into a new Bundle, so later changes to the caller's bundle do not reach this
         * fragment's arguments.
         */
        fun newInstance(args: Bundle): FollowingFragment {
            val fragment = FollowingFragment()
            val bundle = Bundle(args)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initFragment() {

    }

    override fun initView() {
        // Must run before initData, which registers click listeners on this adapter.
        adapter = FollowingAdapter(followings)
        requireView().findViewById<RecyclerView>(R.id.follow_rc).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.follow_rc).itemAnimator =
            DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.follow_rc).adapter = adapter
        requireView().findViewById<SmartRefreshLayout>(R.id.follow_list_srl)
            .setRefreshHeader(MaterialHeader(context))
        requireView().findViewById<SmartRefreshLayout>(R.id.follow_list_srl)
            .setRefreshFooter(BallPulseFooter(requireContext()))
        requireView().findViewById<SmartRefreshLayout>(R.id.follow_list_srl)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    refresh()
                }
            })

        requireView().findViewById<SmartRefreshLayout>(R.id.follow_list_srl)
            .setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(it: RefreshLayout) {
                    loadMore()
                }
            })
        // Starts the header animation and fires the OnRefreshListener above, so the first page
        // loads through refresh().
        requireView().findViewById<SmartRefreshLayout>(R.id.follow_list_srl).autoRefresh()

        initData()
    }

    private fun initData() {
        viewModel.followingData.observe(this, Observer {
            // Success is routed by isRefresh, e.g. a reply after a pull goes to doneRefresh, a
            // reply after scrolling to the end goes to doneLoadMore.
            if (it.errorCode == HttpCode.SUCCESS.code) {
                if (isRefresh) {
                    doneRefresh(it)
                } else {
                    doneLoadMore(it)
                }
            } else if (it.errorCode != HttpCode.SUCCESS.code) {
                if (isRefresh) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.follow_list_srl)
                        .finishRefresh(false)
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.follow_list_srl)
                        .finishLoadMore(false)
                    // The failed page is asked for again on the next load-more.
                    currentPage--
                }
                // Runs after both failure branches, so the header is also finished when a
                // load-more fails.
                requireView().findViewById<SmartRefreshLayout>(R.id.follow_list_srl)
                    .finishRefresh(false)
                toastShort(context, it.message)
            }

        })
        // Child views of a row: delete_btn unfollows that user, message_btn opens a chat with
        // them.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val data = adapter.data[position] as Followings
            when (view.id) {
                R.id.delete_btn -> {
                    // Request body is a JSON object holding the row's id under user_id.
                    viewModel.cancelFollowData(JSONObject().apply { put("user_id", data.id) })
                    // The dialog stays up until the cancelFollowData observer below dismisses it.
                    showLoadingDialog()
                }
                R.id.message_btn -> {
                    var bundle = Bundle()
                    // The followed user's id travels under the key anchorId.
                    bundle.putInt("anchorId", data.id)
                    launchActivity(ChatActivity::class.java, bundle)
                }
            }
        }

        viewModel.cancelFollowData.observe(this, Observer {
            if (it.errorCode == HttpCode.SUCCESS.code) {
                // The list is rebuilt from page 1 rather than removing the row locally, which also
                // resets currentPage.
                requireView().findViewById<SmartRefreshLayout>(R.id.follow_list_srl).autoRefresh()
            } else {
                toastShort(context, it.message)
            }
            // Runs on success and failure alike, so the dialog opened by the delete click never
            // stays up.
            dismissLoadingDialog()
        })
        adapter.setOnItemClickListener { adapter, view, position ->
            val data = adapter.data[position] as Followings
            val bundle = Bundle()
            bundle.putInt("anchorId", data.id)
            launchActivity(PersonDetailsActivity::class.java, bundle)
        }
        // Opens MainActivity with toSearch set to 1.
        requireView().findViewById<TextView>(R.id.sure_btn).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("toSearch", 1)
            launchActivity(MainActivity::class.java, bundle)
        }
    }

    override fun loadData() {

    }

    /**
     * After a refresh, currentPage is 1, so this asks for page 2; if that fails the observer sets
     * it back to 1, and the next load-more asks for page 2 again.
     */
    private fun loadMore() {
        isRefresh = false
        currentPage += 1;
        viewModel.getfollowingData(currentPage)
    }

    /**
     * Starting at page 1 again means later load-mores count up from 2.
     */
    private fun refresh() {
        isRefresh = true
        currentPage = 1
        viewModel.getfollowingData(currentPage)
    }

    /**
     * A null reply is reported as a failed refresh; otherwise the header is finished first and the
     * list contents are replaced.
     */
    private fun doneRefresh(listBean: FollowingResponse?) {
        if (listBean != null) {
            requireView().findViewById<SmartRefreshLayout>(R.id.follow_list_srl).finishRefresh()
            // A null or empty page clears old rows, then shows empty_view in place of the list.
            if (listBean.data.followings.isNullOrEmpty()) {
                followings.clear()
                adapter.notifyDataSetChanged()
                requireView().findViewById<LinearLayoutCompat>(R.id.empty_view).visibility =
                    View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.follow_rc).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayoutCompat>(R.id.empty_view).visibility =
                    View.GONE
                requireView().findViewById<RecyclerView>(R.id.follow_rc).visibility = View.VISIBLE
                // Replaces rather than appends, so rows from earlier pages are dropped on every
                // refresh.
                followings.clear()
                followings.addAll(listBean.data.followings)
                adapter.notifyDataSetChanged()
            }
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.follow_list_srl).finishRefresh(false)//传入false表示刷新失败
        }
    }

    /**
     * A non-empty page is appended after the rows already shown.
     */
    private fun doneLoadMore(listBean: FollowingResponse?) {
        if (listBean != null) {
            if (listBean.data.followings.size > 0) {
                requireView().findViewById<SmartRefreshLayout>(R.id.follow_list_srl)
                    .finishLoadMore()
                followings.addAll(listBean.data.followings)
                adapter.notifyDataSetChanged()
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.follow_list_srl)
                    .finishLoadMoreWithNoMoreData()//完成加载并标记没有更多数据
            }
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.follow_list_srl)
                .finishLoadMore(false)//传入false表示加载失败
        }
    }
}
