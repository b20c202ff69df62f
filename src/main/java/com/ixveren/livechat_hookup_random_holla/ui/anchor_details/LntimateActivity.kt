/*
 * Hosts a back button and a two-tab pager of ranking lists for one anchor, whose id comes from the
 * launching intent's "anchor_id" extra. Both tabs use type 4; the day tab passes range 1 and the
 * week tab passes range 2.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_details

import androidx.fragment.app.Fragment

import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.ui.anchor_details.vm.LntimateViewModel
import com.ixveren.livechat_hookup_random_holla.ui.anchor_square.adapter.SquarePagerAdapter

import kotlinx.android.synthetic.main.activity_lntimate_all.*

class LntimateActivity : ArchActivity<LntimateViewModel>() {

    private var anchor_id: Int? = 0
    private val fragmentList = ArrayList<Fragment>()

    override fun initView() {
        immersiveStyle()
        hideToolbar()

        anchor_id = this.intent.extras?.getInt("anchor_id")

        lntimate_back.setOnClickListener {
            finish()
        }

        fragmentList.clear()
        fragmentList.add(LntDayFragment.newInstance(4, 1, anchor_id!!))
        fragmentList.add(LntDayFragment.newInstance(4, 2, anchor_id!!))

        val tabIndicators = ArrayList<String>()

        tabIndicators.add(getString(R.string.day))
        tabIndicators.add(getString(R.string.week))


        lntimate_tab_layout.setupWithViewPager(lntimate_vp)
        val adapter = SquarePagerAdapter(supportFragmentManager, tabIndicators, fragmentList)
        // A limit of 2 keeps both pages' fragments created, rather than destroying the hidden one
        // when the user switches tabs.
        lntimate_vp.offscreenPageLimit = 2
        lntimate_vp.adapter = adapter

        // Selects the day tab as the starting page.
        lntimate_tab_layout.getTabAt(0)?.select()
    }

    override fun setContentLayout(): Int = R.layout.activity_lntimate_all

}
