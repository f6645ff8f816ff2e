/*
 * Read-only entry for one service: name, tag, category, link, rank and an enabled switch.
 */
package com.app.nobrokerhood.models;

public class BbpsService {
    private String name;
    private String tag;
    private String enumCategory;
    private String url;
    /**
     * Plain int, so it reads 0 when never set; the class itself does no sorting by it.
     */
    private int rank;
    private boolean enabled;

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public String getEnumCategory() {
        return enumCategory;
    }

    public String getUrl() {
        return url;
    }

    public int getRank() {
        return rank;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
