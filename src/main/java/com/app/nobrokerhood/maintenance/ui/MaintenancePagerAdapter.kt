/*
 * Serves a fixed list of fragments as ViewPager pages, titling each position with the same index
 * of titles; titles must hold at least as many entries as fragments.
 */
package com.app.nobrokerhood.maintenance.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MaintenancePagerAdapter(private val fragments: List<Fragment>, private val titles:List<String>, fm: FragmentManager) : FragmentPagerAdapter(fm) {

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}
