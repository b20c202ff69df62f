/*
 * Shows a paged expenses record in a pull-to-refresh list, using the same scheme as the blacklist
 * screen. Gestures call refresh or loadMore, which set isRefresh and currentPage and ask the view
 * model for a page. The recordData observer sends each reply to doneRefresh or doneLoadMore
 * according to that flag. Those handlers rewrite or extend expendsList, which the adapter was
 * built on, and then notify the adapter. The layout uses the black_rc and black_list_srl view ids.
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal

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
import com.ixveren.livechat_hookup_random_holla.bean.cloud.ExpeneseRecordResponse
import com.ixveren.livechat_hookup_random_holla.network.config.HttpCode
import com.ixveren.livechat_hookup_random_holla.ui.personal.adapter.RecordAdapter
import com.ixveren.livechat_hookup_random_holla.ui.personal.vm.ExpensesRecordViewModel
import com.ixveren.livechat_hookup_random_holla.utils.toastShort
import com.ixveren.livechat_hookup_random_holla.widget.EmptyView
import com.ixveren.livechat_hookup_random_holla.widget.TitleToolbar

class ExpensesRecordActivity : ArchActivity<ExpensesRecordViewModel>() {
    private lateinit var adapter: RecordAdapter
    /**
     * Backing list shared with the adapter; it is only changed in doneRefresh and doneLoadMore,
     * each followed by notifyDataSetChanged.
     */
    private val expendsList = ArrayList<ExpeneseRecordResponse.Data.Expends>()
    /**
     * Records whether the latest request was a refresh; the observer reads it to route the reply,
     * so a reply is handled as whichever kind was started last.
     */
    private var isRefresh = false
    /**
     * Page of the last request; refresh sets it to 1 and loadMore raises it before asking.
     */
    private var currentPage = 1
    override fun initView() {
        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.expenses_record)

        adapter = RecordAdapter(expendsList)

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

        // Triggers the refresh listener, so the first page loads through refresh with currentPage
        // set to 1.
        findViewById<SmartRefreshLayout>(R.id.black_list_srl).autoRefresh()

        initData()
    }

    private fun initData() {
        // LiveData passes the latest reply to this observer even though it is attached after
        // autoRefresh has started the first request.
        viewModel.recordData.observe(this, object : Observer<ExpeneseRecordResponse> {
            override fun onChanged(response: ExpeneseRecordResponse?) {
                // On success, isRefresh picks replace or append; on failure, the running animation
                // is finished as failed and the server message is shown.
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
                    toastShort(this@ExpensesRecordActivity, response.message)
                }
            }
        })

    }


    private fun loadMore() {
        isRefresh = false
        // Pre-increment: the first load-more after a refresh asks for page 2. A failed load-more
        // rolls the counter back in the observer.
        viewModel.getRecordData(++currentPage)
    }


    /**
     * Page 1 always replaces the list, so earlier appended pages are dropped when the reply
     * arrives.
     */
    private fun refresh() {
        isRefresh = true
        currentPage = 1
        viewModel.getRecordData(currentPage)
    }

    /**
     * Clears and refills expendsList from the first page, or clears it and shows the empty view
     * when the page has no entries.
     */
    private fun doneRefresh(listBean: ExpeneseRecordResponse?) {
        if (listBean != null) {
            findViewById<SmartRefreshLayout>(R.id.black_list_srl).finishRefresh()

            if (listBean.data.expends.isEmpty()) {
                expendsList.clear()
                adapter.notifyDataSetChanged()
                findViewById<EmptyView>(R.id.v_empty).show()
            } else {
                findViewById<EmptyView>(R.id.v_empty).hide()
                expendsList.clear()
                expendsList.addAll(listBean.data.expends)
                adapter.notifyDataSetChanged()
            }
        } else {
            findViewById<SmartRefreshLayout>(R.id.black_list_srl).finishRefresh(false)
        }
    }


    /**
     * Appends a non-empty page; an empty page switches the footer to no-more-data without
     * appending, and the page counter is not lowered.
     */
    private fun doneLoadMore(listBean: ExpeneseRecordResponse?) {
        if (listBean != null) {
            if (listBean.data.expends.size > 0) {
                findViewById<SmartRefreshLayout>(R.id.black_list_srl).finishLoadMore()
                expendsList.addAll(listBean.data.expends)
                adapter.notifyDataSetChanged()
            } else {
                findViewById<SmartRefreshLayout>(R.id.black_list_srl).finishLoadMoreWithNoMoreData()
            }
        } else {
            findViewById<SmartRefreshLayout>(R.id.black_list_srl).finishLoadMore(false)
        }
    }



    override fun setContentLayout(): Int = R.layout.activity_expenses_record


}
