package com.app.nobrokerhood.models;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * Hands a list adapter the screen it sits on; each screen overrides what it offers.
 */
public abstract class Helper {

    /**
     * Defaults to null, so a screen that does not override this yields no fragment and callers
     * must check.
     */
    public Fragment getFragmentInstance() {
        return null;
    }

    public Activity getActivityInstance() {
        return null;
    }

    public void loadView() {
    }

    public void doCall(String phoneNumber) {
    }
}
