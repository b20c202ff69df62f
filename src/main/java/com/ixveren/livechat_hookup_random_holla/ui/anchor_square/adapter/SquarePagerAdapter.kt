/*
 * Feeds a ViewPager and its tab strip from two lists read by the same index, so titles[i] labels
 * fragments[i].
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_square.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Tabbed pages with their titles (square, intimacy ranking, follow centre). Only the shown page is
 * resumed.
 */
class SquarePagerAdapter(fm: FragmentManager, private val titles: List<String>, private val fragments: List<Fragment>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    /**
     * If titles is shorter than fragments, this throws for the tabs past its end.
     */
    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
