/*
 * Serves two fixed tabs, "Inside" and "Outside", each backed by its own guards-directory fragment,
 * both created along with the adapter.
 */
package com.app.nobrokerhood.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.app.nobrokerhood.fragments.GuardsDirectoryFragment
import com.app.nobrokerhood.fragments.GuardsDirectoryFragment2

// Behavior 1: only the current fragment is resumed
class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, 1) {

    /**
     * List order matches the titles: index 0 is Inside, index 1 is Outside.
     */
    private val fragments = listOf(GuardsDirectoryFragment(), GuardsDirectoryFragment2())

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        // Fixed at 2, the size of fragments.
        return 2
    }

    /**
     * Any position other than 0 or 1 gets an empty title.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> "Inside"
            1 -> "Outside"
            else -> ""
        }
    }
}
