/*
 * This holds the texts, colour strings and two choice lists for an admin referral banner and its
 * description. All fields are private and have getters only. Nothing in the class assigns them, so
 * every value stays null unless it is filled from outside.
 */
package com.app.nobrokerhood.models;


public class AdminReferralData {
    private String referalAdBannerBigText;
    private String referalAdBannerSmallText;
    /**
     * The ...ColorHex values are kept as plain strings. Nothing here parses or checks them, so a
     * malformed colour reaches whatever code reads it.
     */
    private String referalAdBannerBigTextColorHex;
    private String referalAdBannerSmallTextColorHex;
    private String referalDescTitleColorHex;
    private String referalDescSmallTextColorHex;
    private String referalDescTitle;
    private String referalDescSmallText;
    /**
     * The getters return these arrays themselves, not copies. Changing an element in a returned
     * array changes this object's data. Either array may still be null.
     */
    private String[] cities;
    private String[] designations;
    private String referalDescText;
    private String referalAdInnerBannerBigText;
    private String referalAdInnerBannerSmallText;
    private String referalAdInnerBannerBigTextColorHex;
    private String referalAdInnerBannerSmallTextColorHex;

    public String getReferalAdBannerBigText() {
        return referalAdBannerBigText;
    }

    public String getReferalAdBannerSmallText() {
        return referalAdBannerSmallText;
    }

    public String getReferalAdBannerBigTextColorHex() {
        return referalAdBannerBigTextColorHex;
    }

    public String getReferalAdBannerSmallTextColorHex() {
        return referalAdBannerSmallTextColorHex;
    }

    public String getReferalDescTitleColorHex() {
        return referalDescTitleColorHex;
    }

    public String getReferalDescSmallTextColorHex() {
        return referalDescSmallTextColorHex;
    }

    public String getReferalDescTitle() {
        return referalDescTitle;
    }

    public String getReferalDescSmallText() {
        return referalDescSmallText;
    }

    public String[] getCities() {
        return cities;
    }

    public String[] getDesignations() {
        return designations;
    }

    public String getReferalDescText() {
        return referalDescText;
    }

    public String getReferalAdInnerBannerBigText() {
        return referalAdInnerBannerBigText;
    }

    public String getReferalAdInnerBannerSmallText() {
        return referalAdInnerBannerSmallText;
    }

    public String getReferalAdInnerBannerBigTextColorHex() {
        return referalAdInnerBannerBigTextColorHex;
    }

    public String getReferalAdInnerBannerSmallTextColorHex() {
        return referalAdInnerBannerSmallTextColorHex;
    }
}
