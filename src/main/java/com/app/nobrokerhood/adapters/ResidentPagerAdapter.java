/*
 * Pages through a given list of fragments, one per position, with FragmentStatePagerAdapter saving
 * the state of pages it destroys.
 */
package com.app.nobrokerhood.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.app.nobrokerhood.fragments.BaseFragment;

import java.util.List;

public class ResidentPagerAdapter extends FragmentStatePagerAdapter {
    private int pageCount;
    private List<BaseFragment> fragments;

    public ResidentPagerAdapter(FragmentManager fm, int pageCount, List<BaseFragment> fragments) {
        super(fm);
        this.pageCount = pageCount;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count comes from the constructor, not from the list size, so pageCount must not
        // exceed fragments.size(), or getItem throws IndexOutOfBoundsException.
        return this.pageCount;
    }
}
