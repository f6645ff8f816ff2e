/*
 * Holds the categories reply: a status code, a message and a raw JSON object.
 */
package com.app.nobrokerhood.inappreview

import com.google.gson.JsonObject

data class FeedbackCategoriesResponse(
    val sts: Int,
    val msg: String?,
    val data: JsonObject?
)
