/*
 * Read-only feature section: title, subtitle, link, an enabled switch and the list of services it
 * offers.
 */
package com.app.nobrokerhood.models;

import java.util.List;

public class BbpsFeatureDetails {
    private String title;
    private String subTitle;
    private String url;
    private boolean enabled;
    /**
     * Stays null unless filled; nothing in this class substitutes an empty list.
     */
    private List<BbpsService> data;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<BbpsService> getData() {
        return data;
    }
}
