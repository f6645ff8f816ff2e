/*
 * Carries one RatingReview as data along with the inherited status and message.
 */
package com.app.nobrokerhood.models;

public class RatingReviewResponse extends Response {
    private RatingReview data;

    public RatingReview getData() {
        return data;
    }
}
