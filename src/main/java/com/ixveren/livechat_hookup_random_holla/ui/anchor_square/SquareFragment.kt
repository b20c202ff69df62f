/*
 * Hosts two tabbed pages, a hot anchor list and a new anchor list, in a ViewPager backed by
 * SquarePagerAdapter, plus a button that opens the ranking screen. Tab titles in tabList and
 * fragments in fragmentList are paired by index, so both lists must keep the same order.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_square

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.ui.AbstractFragment
import com.ixveren.livechat_hookup_random_holla.ui.anchor_rank.AnchorRankActivity
import com.ixveren.livechat_hookup_random_holla.ui.anchor_square.adapter.SquarePagerAdapter
import kotlinx.android.synthetic.main.search_fragment.*

class SquareFragment : AbstractFragment() {

    private val fragmentList = ArrayList<Fragment>()
    override fun initView() {

        fragmentList.apply {
            add(SquareHotAnchorFragment.newInstance())
            add(SquarNewsAnchorFragment.newInstance())
        }

        val tabList = ArrayList<String>()
        tabList.add(getString(R.string.hot))
        tabList.add(getString(R.string.new_search))

        // Linking before the adapter is assigned works, because TabLayout rebuilds its tabs when
        // the pager's adapter changes.
        search_list_tab_layout.setupWithViewPager(search_list_pager)

        // childFragmentManager is used because the pages are nested inside this fragment.
        val searchFragmentAdapter =
            SquarePagerAdapter(
                childFragmentManager,
                tabList,
                fragmentList
            )

        search_list_pager.adapter = searchFragmentAdapter
        // With only two pages, this limit keeps both list fragments alive while switching tabs, so
        // neither reloads.
        search_list_pager.offscreenPageLimit = 2

        // Selects the first tab, the hot list, as the initial page.
        search_list_tab_layout.getTabAt(0)?.select()

        //排行
        band_btn.setOnClickListener {
            //排行列表页面
            launchActivity(AnchorRankActivity::class.java)
        }

    }

    override fun setContentLayout(): Int = R.layout.search_fragment

    override fun initFragment() {

    }

    override fun loadData() {

    }

    companion object {
        fun newInstance() = SquareFragment().apply { arguments = Bundle() }
        fun newInstance(args : Bundle) = SquareFragment().apply { arguments = Bundle(args) }
    }

}
