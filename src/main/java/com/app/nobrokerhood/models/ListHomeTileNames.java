/*
 * Holds two separate lists of HomeTileNames, first and second. The only constructor stores both
 * given list references directly, so the empty ArrayList initializers are always replaced, and a
 * null argument leaves that list null.
 */
package com.app.nobrokerhood.models;

import java.util.ArrayList;
import java.util.List;

public class ListHomeTileNames {
    private List<HomeTileNames> first = new ArrayList<>();
    private List<HomeTileNames> second = new ArrayList<>();

    public ListHomeTileNames(List<HomeTileNames> first, List<HomeTileNames> second) {
        this.first = first;
        this.second = second;
    }

    public List<HomeTileNames> getFirst() {
        return first;
    }

    public List<HomeTileNames> getSecond() {
        return second;
    }

    public void setFirst(List<HomeTileNames> first) {
        this.first = first;
    }

    public void setSecond(List<HomeTileNames> second) {
        this.second = second;
    }
}
