/*
 * Response subtype whose data holds totalList, a list of CurrentResident entries.
 */
package com.app.nobrokerhood.models;

import java.util.List;

public class CurrentResidentResponse extends Response {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Adds one level, so callers go through getData() and then getTotalList() to reach the
     * residents.
     */
    public static class Data {
        private List<CurrentResident> totalList;

        public List<CurrentResident> getTotalList() {
            return totalList;
        }
    }
}
