// Stand-in for the MoEngage in-app module's size in pixels.
package com.moengage.inapp.model;

public class Dimensions {
    public final int width;
    public final int height;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
