/*
 * Supplies a fixed list of ready-made fragments to a ViewPager by position. The pager calls
 * getItem only for a position that has no fragment yet, and the page count is the list size.
 */
package com.ixveren.livechat_hookup_random_holla.ui.anchor_details.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages of the profile's top pager (video, photos). Only the shown page is resumed.
 */
class VpPagerAdapter(private val fragments: List<Fragment>, fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
