/*
 * Response subtype whose data holds availability as a list of FacilityUnit entries plus the
 * Facility they belong to.
 */
package com.app.nobrokerhood.models;

import java.util.List;

public class FacilityTimeSlotsResponse extends Response {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Callers reach both parts through getData() first, and either may be null.
     */
    public static class Data {
        private List<FacilityUnit> availabilityByUnit;
        private Facility facility;

        public List<FacilityUnit> getAvailabilityByUnit() {
            return availabilityByUnit;
        }

        public Facility getFacility() {
            return facility;
        }
    }
}
