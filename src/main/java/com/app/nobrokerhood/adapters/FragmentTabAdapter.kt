/*
 * Backs a tabbed pager with fragments and their titles, held in two parallel lists. addFragment
 * fills both lists at once, so index n gives page n's fragment and its tab title.
 */
package com.app.nobrokerhood.adapters

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.app.nobrokerhood.fragments.BaseFragment

/**
 * Passing a null fragmentManager throws NullPointerException when the adapter is constructed.
 */
class FragmentTabAdapter internal constructor(fragmentManager: FragmentManager?) :
    FragmentPagerAdapter(fragmentManager!!) {
    private var fragments: MutableList<BaseFragment> = ArrayList()
    private val titles: MutableList<String> = ArrayList()

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    fun addFragment(
        fragment: BaseFragment,
        screen: String,
        bundle: Bundle,
        title: String
    ) {
        // The screen name is written into the caller's own bundle under "screen", replacing any
        // earlier value, before the bundle becomes the fragment's arguments.
        bundle.putString("screen", screen)
        fragment.arguments = bundle
        fragments.add(fragment)
        titles.add(title)
    }

}
