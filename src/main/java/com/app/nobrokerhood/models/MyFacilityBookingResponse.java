/*
 * Response subtype whose data splits FacilityBookingWrapper entries into previous and upcoming
 * lists.
 */
package com.app.nobrokerhood.models;

import java.util.List;

public class MyFacilityBookingResponse extends Response {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * The two lists are independent and either may be null, so callers check each before
     * iterating.
     */
    public static class Data {
        private List<FacilityBookingWrapper> previous;
        private List<FacilityBookingWrapper> upcoming;

        public List<FacilityBookingWrapper> getPrevious() {
            return previous;
        }

        public List<FacilityBookingWrapper> getUpcoming() {
            return upcoming;
        }
    }
}
