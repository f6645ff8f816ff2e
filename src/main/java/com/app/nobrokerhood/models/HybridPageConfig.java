/*
 * Bean for one page entry with a title, a web url, a status flag and two icon urls named normal
 * and selected. It has only the implicit no-arg constructor, so every field starts null or false
 * until a setter fills it.
 */
package com.app.nobrokerhood.models;

public class HybridPageConfig {
    private String title;
    private String webUrl;
    private boolean status;
    private String normalIconUrl;
    private String selectedIconUrl;

    public String getNormalIconUrl() {
        return normalIconUrl;
    }

    public String getSelectedIconUrl() {
        return selectedIconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public boolean isStatus() {
        return status;
    }

    public void setNormalIconUrl(String normalIconUrl) {
        this.normalIconUrl = normalIconUrl;
    }

    public void setSelectedIconUrl(String selectedIconUrl) {
        this.selectedIconUrl = selectedIconUrl;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
