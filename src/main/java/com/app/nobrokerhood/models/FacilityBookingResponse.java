/*
 * Response subtype whose data is a single FacilityBookingWrapper.
 */
package com.app.nobrokerhood.models;

public class FacilityBookingResponse extends Response {
    private FacilityBookingWrapper data;

    public FacilityBookingWrapper getData() {
        return data;
    }
}
