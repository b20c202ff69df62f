/*
 * Shows four ranking lists as fragments paged by a ViewPager under a TabLayout, with a back button
 * that closes the activity. initView builds the fragments with type codes 1 to 4 and pairs them by
 * index with four tab titles in a RankPagerAdapter. Switching tabs calls refreshData on the
 * fragment at the chosen position, so the fragment list, the title list and the when branches must
 * keep the same order.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_rank

import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.ui.anchor_rank.adapter.RankPagerAdapter
import com.ixveren.livechat_hookup_random_holla.ui.anchor_rank.fragment.AnchorRankFragment
import com.ixveren.livechat_hookup_random_holla.ui.anchor_rank.fragment.GiftsRankFragment
import com.ixveren.livechat_hookup_random_holla.ui.anchor_rank.fragment.GoldRankFragment
import com.ixveren.livechat_hookup_random_holla.ui.anchor_rank.fragment.LoverRankFragment
import com.ixveren.livechat_hookup_random_holla.ui.anchor_rank.vm.AnchorRankViewModel

class AnchorRankActivity : ArchActivity<AnchorRankViewModel>() {
    private val fragmentList = ArrayList<Fragment>()
    override fun initView() {
        immersiveStyle()
        hideToolbar()
        findViewById<ImageView>(R.id.all_bank_back).setOnClickListener { finish() }
        val anchorFragment = AnchorRankFragment.newInstance(1)
        val goldFragment = GoldRankFragment.newInstance(2)
        val giftsFragment = GiftsRankFragment.newInstance(3)
        val loverFragment = LoverRankFragment.newInstance(4)
        // Cleared first so that a second call to initView still leaves four pages, not eight.
        fragmentList.clear()
        fragmentList.add(anchorFragment)
        fragmentList.add(goldFragment)
        fragmentList.add(giftsFragment)
        fragmentList.add(loverFragment)
        val tagList = ArrayList<String>()
        tagList.add(getString(R.string.anchor))
        tagList.add(getString(R.string.gold))
        tagList.add(getString(R.string.gift))
        tagList.add(getString(R.string.lover))
        val tabLayout = findViewById<TabLayout>(R.id.bank_tab_layout)
        val viewPager = findViewById<ViewPager>(R.id.bank_list_pager)
        // The tabs are linked before the pager has an adapter; TabLayout builds them once the
        // adapter is set on the pager below.
        tabLayout.setupWithViewPager(viewPager)
        val adapter =
            RankPagerAdapter(supportFragmentManager, tagList, fragmentList)
        // A limit of 4 covers more than the three other pages, so every fragment stays alive while
        // swiping.
        findViewById<ViewPager>(R.id.bank_list_pager).offscreenPageLimit = 4
        findViewById<ViewPager>(R.id.bank_list_pager).adapter = adapter
        findViewById<TabLayout>(R.id.bank_tab_layout).getTabAt(0)?.select()
        // Added after tab 0 is selected, so that first selection does not call refreshData; only
        // later tab changes do. Reselecting the current tab does nothing.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> anchorFragment.refreshData()
                    1 -> goldFragment.refreshData()
                    2 -> giftsFragment.refreshData()
                    3 -> loverFragment.refreshData()
                }
            }


            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
        })
    }

    override fun setContentLayout(): Int = R.layout.activity_bank
}
