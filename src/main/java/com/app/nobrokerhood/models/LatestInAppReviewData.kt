/*
 * Bundles the latest review, if any, with two optional reminder values.
 */
package com.app.nobrokerhood.models

data class LatestInAppReviewData(
    val review: InAppReview?,
    val lowRatingReminder: Int?,
    val ratingCanceledReminder: Int?
)
