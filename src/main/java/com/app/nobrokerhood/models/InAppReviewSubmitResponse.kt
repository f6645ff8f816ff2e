/*
 * Reply to a review submit: a status code, an optional message and an optional review record.
 */
package com.app.nobrokerhood.models

data class InAppReviewSubmitResponse(
    val sts: Int,
    val msg: String?,
    val data: InAppReview?
)
