/*
 * Shows the user's followers as a paged list with pull-to-refresh and load-more. A refresh resets
 * the page to 1, a load-more advances it, and both ask FollowViewModel for that page. The replies
 * arrive through its followersData LiveData. The isRefresh flag records which kind of request was
 * last sent, and the observer uses it to either replace the list or append to it. The followers
 * list backs the adapter, so every change to it is followed by notifyDataSetChanged.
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

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.BallPulseFooter
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchFragment
import com.ixveren.livechat_hookup_random_holla.bean.cloud.FollowerResponse
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.PersonDetailsActivity
import com.ixveren.livechat_hookup_random_holla.ui.im_chat.ChatActivity
import com.ixveren.livechat_hookup_random_holla.ui.main.MainActivity
import com.ixveren.livechat_hookup_random_holla.ui.personal.adapter.FollowersAdapter
import com.ixveren.livechat_hookup_random_holla.ui.personal.vm.FollowViewModel
import com.ixveren.livechat_hookup_random_holla.utils.toastShort

class FollowersFragment : ArchFragment<FollowViewModel>() {
    /**
     * Set by refresh() and loadMore() just before each request, and read by the observer to route
     * the next reply, so the reply is always handled as the kind of request issued last.
     */
    private var isRefresh = false
    /**
     * Starts at 1, which is the page refresh() always asks for; loadMore() adds one before each
     * request.
     */
    private var currentPage = 1
    /**
     * The adapter is built over this same list instance, so clearing it or adding to it changes
     * what the RecyclerView shows once the adapter is notified.
     */
    private val followers = ArrayList<FollowerResponse.Data.Followers>()
    private lateinit var adapter: FollowersAdapter

    companion object {
        fun newInstance(): FollowersFragment {
            val fragment = FollowersFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Wraps the caller's entries in a new Bundle, so later changes to args itself do not reach
         * the fragment.
         */
        fun newInstance(args: Bundle): FollowersFragment {
            val fragment = FollowersFragment()
            fragment.arguments = Bundle(args)
            return fragment
        }
    }



    override fun setContentLayout(): Int {
        return R.layout.follow_fragment
    }

    /**
     * The adapter must exist before initData(), because initData() attaches its click listeners to
     * it.
     */
    override fun initView() {
        adapter = FollowersAdapter(followers)
        requireView().findViewById<RecyclerView>(R.id.follow_rc).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.follow_rc).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.follow_rc).adapter = adapter
        requireView().findViewById<SmartRefreshLayout>(R.id.follow_list_srl)!!.setRefreshHeader(MaterialHeader(context))
        requireView().findViewById<SmartRefreshLayout>(R.id.follow_list_srl)!!.setRefreshFooter(BallPulseFooter(requireContext()))
        requireView().findViewById<SmartRefreshLayout>(R.id.follow_list_srl)!!.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                refresh()
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.follow_list_srl).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                loadMore()
            }
        })
        // Starts a refresh without a user gesture; this runs the refresh listener above, which
        // loads page 1.
        requireView().findViewById<SmartRefreshLayout>(R.id.follow_list_srl).autoRefresh()

        initData()
    }


    /**
     * Left empty; all setup happens in initView().
     */
    override fun initFragment() {

    }

    override fun loadData() {

    }

    private fun initData() {

        // The observer is tied to this fragment's lifecycle. Each reply ends the refresh or
        // load-more animation that is in progress, either as a success or as a failure.
        viewModel.followersData.observe(
           this, Observer<FollowerResponse>{

            if (it.errorCode == HttpCode.SUCCESS.code) {
                if (isRefresh) {
                    doneRefresh(it)
                } else {
                    doneLoadMore(it)
                }
            } else if (it.errorCode != HttpCode.SUCCESS.code) {

                // On failure, only the animation matching the pending request is ended as failed.
                // For example, if page 2 fails to load, currentPage goes back to 1.
                if (isRefresh) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.follow_list_srl).finishRefresh(false)
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.follow_list_srl).finishLoadMore(false)
                    // The failed page is asked for again on the next load-more.
                    currentPage--
                }
                requireView().findViewById<SmartRefreshLayout>(R.id.follow_list_srl).finishRefresh(false)

                toastShort(context,it.message)
            }
        })

        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View?,
                i: Int
            ) {
                // i is a position in the adapter's data, which is the followers list, so each item
                // is a Followers entry.
                val follow = adapter.data.get(i) as FollowerResponse.Data.Followers
                val bundle = Bundle()
                bundle.putInt("anchorId", follow.id)
                // Opens the follower's profile with isHunting set to false.
                bundle.putBoolean("isHunting",false)
                launchActivity(PersonDetailsActivity::class.java, bundle)
            }
        })

        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View?,
                i: Int
            ) {
                // Tapping a child view of a row opens a chat with that follower rather than the
                // profile.
                val follow = adapter.data.get(i) as FollowerResponse.Data.Followers
                val bundle = Bundle()
                bundle.putInt("anchorId", follow.id)
                launchActivity(ChatActivity::class.java, bundle)

            }
        })

        // The sure_btn button sends the user to MainActivity with toSearch set to 1.
        requireView().findViewById<TextView>(R.id.sure_btn).setOnClickListener(View.OnClickListener {
            val bundle = Bundle()
            bundle.putInt("toSearch",1)
            launchActivity(MainActivity::class.java, bundle)
        })
    }

    private fun loadMore() {
        isRefresh = false
        currentPage++
        viewModel.getfollowersData(currentPage)
    }

    private fun refresh() {
        isRefresh = true
        currentPage = 1
        viewModel.getfollowersData(currentPage)
    }

    /**
     * A successful refresh replaces the whole list with page 1. A null or empty followers list
     * clears the rows and swaps the RecyclerView for empty_view. Otherwise the list is shown again
     * and the empty view is hidden.
     */
    private fun doneRefresh(listBean: FollowerResponse?) {
        if (listBean != null) {


            requireView().findViewById<SmartRefreshLayout>(R.id.follow_list_srl).finishRefresh()
            if (listBean.data.followers.isNullOrEmpty()) {
                followers.clear()
                adapter.notifyDataSetChanged()
                requireView().findViewById<LinearLayoutCompat>(R.id.empty_view).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.follow_rc).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayoutCompat>(R.id.empty_view).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.follow_rc).visibility = View.VISIBLE
                followers.clear()

                followers.addAll( listBean.data.followers)
                adapter.notifyDataSetChanged()
            }
        } else {
            // A null reply ends the refresh as failed and leaves the current rows untouched.
            requireView().findViewById<SmartRefreshLayout>(R.id.follow_list_srl).finishRefresh(false)
        }
    }



    /**
     * Appends a later page to the rows already shown. A page with zero followers tells the layout
     * there is no more data, so further load-more gestures stop being offered.
     */
    private fun doneLoadMore(listBean: FollowerResponse?) {
        if (listBean != null) {

            if (listBean.data.followers.size > 0) {
                requireView().findViewById<SmartRefreshLayout>(R.id.follow_list_srl).finishLoadMore()
                followers.addAll(listBean.data.followers)
                adapter.notifyDataSetChanged()
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.follow_list_srl).finishLoadMoreWithNoMoreData()
            }
        } else {
            // A null reply ends load-more as failed and adds nothing to the list.
            requireView().findViewById<SmartRefreshLayout>(R.id.follow_list_srl).finishLoadMore(false)
        }
    }

}
