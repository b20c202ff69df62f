/*
 * Shows a paged blacklist of users in a pull-to-refresh list, removes an entry when an item's
 * child view is tapped, and opens a person's details when an item is tapped. Pull-down and pull-up
 * gestures call refresh and loadMore, which set isRefresh and currentPage and ask the view model
 * for a page. The blackListData observer reads isRefresh to send each reply to doneRefresh or
 * doneLoadMore, which rewrite or extend blackList, the list the adapter was built on. A successful
 * removal calls autoRefresh, so the whole list is reloaded from page 1 rather than patched in
 * place.
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal

import android.os.Bundle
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
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.bean.cloud.BlackListResponse
import com.ixveren.livechat_hookup_random_holla.bean.cloud.DropBlackResponse
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.PersonDetailsActivity
import com.ixveren.livechat_hookup_random_holla.ui.personal.adapter.BlackRecordAdapter
import com.ixveren.livechat_hookup_random_holla.ui.personal.vm.BlackRecordViewModel
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import com.ixveren.livechat_hookup_random_holla.widget.EmptyView
import com.ixveren.livechat_hookup_random_holla.widget.TitleToolbar
import org.json.JSONObject

class BlackRecordActivity : ArchActivity<BlackRecordViewModel>() {
    private lateinit var adapter: BlackRecordAdapter
    private val blackList = ArrayList<BlackListResponse.Data.Blacks>()
    /**
     * Set when a request starts and read when its reply arrives, so it holds the kind of the
     * latest request and decides whether a reply replaces or extends the list.
     */
    private var isRefresh = false
    /**
     * Page number of the last request: 1 after a refresh, raised before each load-more and lowered
     * again when that load-more fails.
     */
    private var currentPage = 1
    override fun initView() {
        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.blacklist)

        // The adapter gets blackList itself; later code changes that list and calls
        // notifyDataSetChanged instead of passing new data to the adapter.
        adapter = BlackRecordAdapter(blackList)

        findViewById<RecyclerView>(R.id.black_rc).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.black_rc).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.black_rc).adapter = adapter

        findViewById<SmartRefreshLayout>(R.id.black_list_srl).setRefreshHeader(MaterialHeader(this))
        findViewById<SmartRefreshLayout>(R.id.black_list_srl).setRefreshFooter(BallPulseFooter(this))
        findViewById<SmartRefreshLayout>(R.id.black_list_srl).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                refresh()
            }
        })
        findViewById<SmartRefreshLayout>(R.id.black_list_srl).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                loadMore()
            }
        })

        // Starts the header animation, which fires the refresh listener above, so the first page
        // loads through the same path as a manual pull.
        findViewById<SmartRefreshLayout>(R.id.black_list_srl).autoRefresh()

        initData()
    }

    private fun initData() {
        // The observer is attached after autoRefresh; LiveData hands its latest value to an
        // observer added later, so an early first reply is still delivered.
        viewModel.blackListData.observe(this, object : Observer<BlackListResponse> {
            override fun onChanged(response: BlackListResponse?) {
                // A non-success code ends the animation the current request started as failed and
                // shows the server's message.
                if (response!!.errorCode == HttpCode.SUCCESS.code) {
                    if (isRefresh) {
                        doneRefresh(response)
                    } else {
                        doneLoadMore(response)
                    }
                } else {
                    if (isRefresh) {
                        findViewById<SmartRefreshLayout>(R.id.black_list_srl).finishRefresh(false)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.black_list_srl).finishLoadMore(false)
                        // The failed page is asked for again on the next load-more.
                        currentPage--
                    }

                    findViewById<SmartRefreshLayout>(R.id.black_list_srl).finishRefresh(false)
                    toastShort(this@BlackRecordActivity, response.message)
                }
            }
        })

        // Tapping an item's child view removes that user from the blacklist
        adapter.setOnItemChildClickListener { adapter, _, position ->
            val bean = adapter.data[position] as BlackListResponse.Data.Blacks

            val param = JSONObject().apply {
                put("user_id", bean.id)
            }
            // The position goes to the view model with the request, but the observer below does
            // not use it.
            viewModel.postDropBlackData(param, position)
            showLoadingDialog()
        }

        viewModel.dropBlackData.observe(this, object : Observer<DropBlackResponse> {
            override fun onChanged(response: DropBlackResponse?) {

                if (response!!.errorCode == HttpCode.SUCCESS.code) {
                    // Success reloads from page 1 through the refresh listener instead of removing
                    // the single row.
                    findViewById<SmartRefreshLayout>(R.id.black_list_srl).autoRefresh()
                } else {
                    toastShort(this@BlackRecordActivity, response.message)
                }
                // Closes the dialog opened in the click handler, on success and on failure alike.
                dismissLoadingDialog()
            }
        })

        // Opens the person's details, passing the blacklisted user's id as anchorId and isHunting
        // as false.
        adapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.data[position] as BlackListResponse.Data.Blacks
            val bundle = Bundle()
            bundle.putInt("anchorId", bean.id)
            bundle.putBoolean("isHunting", false)
            launchActivity(PersonDetailsActivity::class.java, bundle)
        }


    }


    /**
     * After a refresh the counter is 1, so the first load-more asks for page 2 and the next one
     * for page 3.
     */
    private fun loadMore() {
        isRefresh = false
        // The page is bumped before the request; the observer rolls it back if the call fails.
        viewModel.getUserData(++currentPage)
    }


    /**
     * Resets paging so the reply replaces the list rather than being appended.
     */
    private fun refresh() {
        isRefresh = true
        currentPage = 1
        viewModel.getUserData(currentPage)
    }

    /**
     * Replaces the whole list with the first page; with zero entries the list is cleared and the
     * empty view is shown instead.
     */
    private fun doneRefresh(listBean: BlackListResponse?) {
        if (listBean != null) {
            findViewById<SmartRefreshLayout>(R.id.black_list_srl).finishRefresh()

            if (listBean.data.blacks.isEmpty()) {
                blackList.clear()
                adapter.notifyDataSetChanged()
                findViewById<EmptyView>(R.id.v_empty).show()
            } else {
                findViewById<EmptyView>(R.id.v_empty).hide()
                blackList.clear()
                blackList.addAll(listBean.data.blacks)
                adapter.notifyDataSetChanged()
            }
        } else {
            findViewById<SmartRefreshLayout>(R.id.black_list_srl).finishRefresh(false)
        }
    }


    /**
     * Appends one more page; an empty page ends paging with the no-more-data footer, and
     * currentPage keeps its raised value.
     */
    private fun doneLoadMore(listBean: BlackListResponse?) {
        if (listBean != null) {
            if (listBean.data.blacks.size > 0) {
                findViewById<SmartRefreshLayout>(R.id.black_list_srl).finishLoadMore()
                blackList.addAll(listBean.data.blacks)
                adapter.notifyDataSetChanged()
            } else {
                findViewById<SmartRefreshLayout>(R.id.black_list_srl).finishLoadMoreWithNoMoreData()
            }
        } else {
            findViewById<SmartRefreshLayout>(R.id.black_list_srl).finishLoadMore(false)
        }
    }



    override fun setContentLayout(): Int = R.layout.activity_black_list


}
