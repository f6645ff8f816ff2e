package com.app.nobrokerhood.adapters2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.m_2;

import com.app.nobrokerhood.fragments.BaseFragment;

import java.util.List;

/**
 * Tab titles depend only on position: the first tab takes the given amenities title, the second is
 * fixed to "Classes", and any further tab has an empty title.
 */
public class FacilityPagerAdapter extends m_2 {
    private List<BaseFragment> fragments = null;
    private String amenitiesTitle = "Amenities";

    public FacilityPagerAdapter(List<BaseFragment> fragments, FragmentManager fm, String amenitiesTitle) {
        super(fm);
        this.fragments = fragments;
        this.amenitiesTitle = amenitiesTitle;
    }

    @Override
    public int d() {
        return fragments.size();
    }

    @Override
    public Fragment t(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence f(int position) {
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
