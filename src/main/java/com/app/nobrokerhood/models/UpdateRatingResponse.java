/*
 * Nests a single Rating inside a Data object beside the inherited status and message.
 */
package com.app.nobrokerhood.models;

public class UpdateRatingResponse extends Response {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private Rating rating;

        public Rating getRating() {
            return rating;
        }
    }
}
