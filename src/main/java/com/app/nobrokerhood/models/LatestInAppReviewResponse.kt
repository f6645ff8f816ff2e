/*
 * Wraps a status code, an optional message and optional review data.
 */
package com.app.nobrokerhood.models

data class LatestInAppReviewResponse(
    val sts: Int,
    val msg: String?,
    val data: LatestInAppReviewData?
)
