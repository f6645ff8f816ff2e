/*
 * Serves a caller-supplied list of fragments as pager pages. The first page takes the amenities
 * title given to the constructor, the second is titled "Classes", and any other page has an empty
 * title.
 */
package com.app.nobrokerhood.adapters2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.app.nobrokerhood.fragments.BaseFragment;

import java.util.List;

public class FacilityPagerAdapter extends FragmentPagerAdapter {
    /**
     * The caller's list is used directly, so the page count follows its size.
     */
    private List<BaseFragment> fragments = null;
    private String amenitiesTitle = "Amenities";

    public FacilityPagerAdapter(List<BaseFragment> fragments, FragmentManager fm, String amenitiesTitle) {
        super(fm);
        this.fragments = fragments;
        this.amenitiesTitle = amenitiesTitle;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles depend only on position, so the fragment list has to put amenities first and
        // classes second for the titles to fit.
        switch (position) {
            case 0 :
                return amenitiesTitle;
            case 1 :
                return "Classes";
            default:
                return "";

        }
    }
}
