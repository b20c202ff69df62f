/*
 * Backs a tabbed ViewPager with two parallel lists: the fragment at a position is the page, and
 * the title at the same position is its tab label.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_rank.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The ranking pages with their tab titles. Only the shown page is resumed, and setUserVisibleHint is
 * not called (the pages read their views there, which may not exist yet).
 */
class RankPagerAdapter(fm: FragmentManager, private val titles: List<String>, private val fragments: List<Fragment>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    /**
     * titles needs at least as many entries as fragments, or a later tab's title lookup throws
     * IndexOutOfBoundsException.
     */
    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
