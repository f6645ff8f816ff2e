/*
 * Carries a server reply that, on top of the shared Response fields, sorts visitors into current,
 * expired and denied lists and adds ratings for expired visits. The getters return the stored
 * lists themselves, not copies.
 */
package com.app.nobrokerhood.models;

import java.util.List;

public class VisitorWrapper extends Response {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Visitor> current;
        private List<Visitor> expired;
        private List<Visitor> denied;
        private List<ReviewList> expiredVisitRatings;

        public List<Visitor> getCurrent() {
            return current;
        }

        public List<Visitor> getExpired() {
            return expired;
        }

        public List<Visitor> getDenied() {
            return denied;
        }

        public List<ReviewList> getExpiredVisitRatings() {
            return expiredVisitRatings;
        }
    }
}
