/*
 * Holds one in-app review record; every field is nullable, so callers must null-check.
 */
package com.app.nobrokerhood.models

data class InAppReview(
    val status: Boolean?,
    val createdOn: Long?,
    val ratingCategory: String?,
    val ratingStars: Int?,
    val ratingDesc: String?,
    val isCanceled: Boolean?
)
