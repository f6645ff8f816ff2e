package com.moengage.inapp;

import com.moengage.inapp.model.Dimensions;

/**
 * Display size and top inset for an in-app
 */
public class DisplayInfo {

    /**
     * the dimensions of the in-app
     */
    public final Dimensions size;

    /**
     * the top inset for the in-app
     */
    public final int topInset;

    /**
     * Immutable holder; both fields are set once here.
     */
    public DisplayInfo(Dimensions size, int topInset) {
        this.topInset = topInset;
        this.size = size;
    }
}
