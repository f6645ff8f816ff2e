package com.app.nobrokerhood.adapters2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.m_2;

import com.app.nobrokerhood.fragments.BaseFragment;

import java.util.List;

/**
 * Serves a fixed list of fragments to a pager; the list is kept by reference, not copied.
 */
public class BookingPagerAdapter extends m_2 {

    private List<BaseFragment> fragments = null;

    public BookingPagerAdapter(List<BaseFragment> fragments, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public int d() {
        // Throws if a null list was passed to the constructor.
        return fragments.size();
    }

    @Override
    public Fragment t(int position) {
        return fragments.get(position);
    }

}
