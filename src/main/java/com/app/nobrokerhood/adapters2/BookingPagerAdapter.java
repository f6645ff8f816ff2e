/*
 * Serves a fixed list of fragments to a ViewPager: the page count is the list size, and each page
 * is the fragment stored at that index.
 */
package com.app.nobrokerhood.adapters2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.app.nobrokerhood.fragments.BaseFragment;

import java.util.List;

public class BookingPagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> fragments = null;

    /**
     * The caller's list is kept by reference, not copied.
     */
    public BookingPagerAdapter(List<BaseFragment> fragments, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

}
