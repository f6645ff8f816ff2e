/*
 * One admin summary entry: a description, link, icon, colour, a total, counts by key and an enable
 * flag. Only url and enable have setters.
 */
package com.app.nobrokerhood.models;

import java.util.Map;

public class AdminSummary {
    private String summaryTypeDesc;
    private String url;
    private String iconUrl;
    private String colorHex;
    private int totalCount;
    /**
     * The count values are strings, kept apart from totalCount. The getter returns the map itself,
     * which may be null.
     */
    private Map<String, AdminSummaryCount> counts;
    private boolean enable;

    public String getSummaryTypeDesc() {
        return summaryTypeDesc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getColorHex() {
        return colorHex;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public Map<String, AdminSummaryCount> getCounts() {
        return counts;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
