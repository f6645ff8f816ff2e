/*
 * Response subtype whose data is one AdminReferralData object.
 */
package com.app.nobrokerhood.models;

public class GetReferralDataResponse extends Response {
    private AdminReferralData data;

    public AdminReferralData getData() {
        return data;
    }
}
