/*
 * Response subtype whose data is a single string for a booking cancellation.
 */
package com.app.nobrokerhood.models;

public class CancelFacilityBookingResponse extends Response {
    private String data;

    public String getData() {
        return data;
    }
}
