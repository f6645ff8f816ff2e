/*
 * Read-only text block of title, subtitle and URL, all strings with getters only.
 */
package com.app.nobrokerhood.models;

public class OnboardTextModel {
    private String title;
    private String subTitle;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getUrl() {
        return url;
    }
}
