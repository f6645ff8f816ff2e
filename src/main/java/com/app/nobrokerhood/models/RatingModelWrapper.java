/*
 * Nests a single visitor rating, as a ReviewList, inside a Data object beside the inherited status
 * and message.
 */
package com.app.nobrokerhood.models;

public class RatingModelWrapper extends Response {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private ReviewList visitorRating;

        public ReviewList getVisitorRating() {
            return visitorRating;
        }
    }
}
