/*
 * Summarises ratings with an average, a count, one ReviewList held as curr and a list of all
 * ReviewList entries.
 */
package com.app.nobrokerhood.models;

import java.util.List;

public class RatingList {
    private double avg;
    private int rating_count;
    private ReviewList curr;
    private List<ReviewList> review_list;

    public double getAvg() {
        return avg;
    }

    public int getRating_count() {
        return rating_count;
    }

    public ReviewList getCurr() {
        return curr;
    }

    public List<ReviewList> getReview_list() {
        return review_list;
    }
}
