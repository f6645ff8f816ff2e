package com.app.nobrokerhood.models;

/**
 * Answer of the referral data call (ApiUrls.REFERRAL_DATA).
 */
public class GetReferralDataResponse extends Response {
    private AdminReferralData data;

    public AdminReferralData getData() {
        return data;
    }
}
