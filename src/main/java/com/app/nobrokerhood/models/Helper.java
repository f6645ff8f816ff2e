package com.app.nobrokerhood.models;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * Joins an adapter's row actions back to the screen that holds it: the screen overrides what its
 * rows use.
 */
public class Helper {

    public Fragment getFragmentInstance() {
        return null;
    }

    public Activity getActivityInstance() {
        Fragment fragment = getFragmentInstance();
        return fragment != null ? fragment.getActivity() : null;
    }

    public void doCall(String phoneNumber) {
    }

    public void loadView() {
    }
}
