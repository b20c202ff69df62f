/*
 * Shows the following and followers lists as two swipeable tabbed pages, with a back button that
 * closes the screen. The fragment list and the title list are built in the same order, following
 * first and followers second, so each title index matches its fragment when both go to
 * SquarePagerAdapter. The TabLayout is bound to the ViewPager and then receives its tabs from the
 * adapter set afterwards.
 */
package com.ixveren.livechat_hookup_random_holla.ui.personal

import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixveren.livechat_hookup_random_holla.R
import com.ixveren.livechat_hookup_random_holla.arch.ArchActivity
import com.ixveren.livechat_hookup_random_holla.ui.anchor_square.adapter.SquarePagerAdapter
import com.ixveren.livechat_hookup_random_holla.ui.personal.fragment.FollowersFragment
import com.ixveren.livechat_hookup_random_holla.ui.personal.fragment.FollowingFragment
import com.ixveren.livechat_hookup_random_holla.ui.personal.vm.FollowViewModel

class FollowActivity : ArchActivity<FollowViewModel>(){
    /**
     * Holds the page fragments in tab order. initView fills it and hands it to the adapter.
     */
    private val fragmentList = ArrayList<Fragment>()

    override fun setContentLayout() = R.layout.activity_follow

    override fun initView() {
        immersiveStyle()
        hideToolbar()
        fragmentList.add(FollowingFragment.newInstance())
        fragmentList.add(FollowersFragment.newInstance())

        val title = ArrayList<String>().apply {
            add(getString(R.string.following))
            add(getString(R.string.followers))
        }

        // The tabs are bound before the adapter exists, and TabLayout builds them from the adapter
        // once it is set below.
        findViewById<TabLayout>(R.id.follow_tab_layout).setupWithViewPager(
            findViewById<ViewPager>(
                R.id.follow_pager
            )
        )
        val adapter = SquarePagerAdapter(supportFragmentManager, title, fragmentList)
        findViewById<ViewPager>(R.id.follow_pager).adapter = adapter
        // With only two pages, a limit of 2 keeps both fragments alive while the user swipes.
        findViewById<ViewPager>(R.id.follow_pager).offscreenPageLimit = 2
        // This explicitly opens the following tab. The safe call does nothing if no tab exists at
        // index 0.
        findViewById<TabLayout>(R.id.follow_tab_layout).getTabAt(0)?.select()

        findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            finish()
        }
    }
}
