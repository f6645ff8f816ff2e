package com.app.nobrokerhood.models;

/**
 * One onboarding page: its title, subtitle and GIF URL (Remote Config on_boarding_items).
 */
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
