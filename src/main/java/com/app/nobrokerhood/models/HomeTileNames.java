/*
 * Plain holder for one home tile entry, set and read through accessors. It keeps an id, display
 * name, url and icon name, plus badge and hide flags, a description, a screen title and a web url.
 * It has no Parcel support, and nothing in it ties the fields to one another.
 */
package com.app.nobrokerhood.models;

public class HomeTileNames {
    private String tileid;
    private String display_name;
    private String url;
    private String iconName;
    private boolean showNewBadge;
    private String description;
    private boolean hideTile;
    private String screenTitle;
    private String webUrl;

    public HomeTileNames() {
    }

    public String getDescription() {
        return description;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getIconName() {
        return iconName;
    }

    public String getScreenTitle() {
        return screenTitle;
    }

    public String getTileid() {
        return tileid;
    }

    public String getUrl() {
        return url;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public boolean isHideTile() {
        return hideTile;
    }

    public boolean isShowNewBadge() {
        return showNewBadge;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setHideTile(boolean hideTile) {
        this.hideTile = hideTile;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setScreenTitle(String screenTitle) {
        this.screenTitle = screenTitle;
    }

    public void setShowNewBadge(boolean showNewBadge) {
        this.showNewBadge = showNewBadge;
    }

    public void setTileid(String tileid) {
        this.tileid = tileid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    @Override
    public String toString() {
        // Prints only tileid, display_name, url and iconName; the badge and hide flags,
        // description, screen title and web url never show in its output.
        return "HomeTileNames{" +
                "tileid='" + tileid + '\'' +
                ", display_name='" + display_name + '\'' +
                ", url='" + url + '\'' +
                ", iconName='" + iconName + '\'' +
                '}';
    }

    /**
     * Fills only the id, display name and url. The rest keep Java defaults, so those strings stay
     * null and both flags stay false until their setters run.
     */
    public HomeTileNames(String tileid, String display_name, String url) {
        this.tileid = tileid;
        this.display_name = display_name;
        this.url = url;
    }
}
