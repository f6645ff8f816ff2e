/*
 * Wraps a status code, a message and a nullable CheckAbConfigResponseData payload.
 */
package com.app.nobrokerhood.models

data class CheckAbConfigResponse(
    val sts: Int,
    val msg: String,
    val data: CheckAbConfigResponseData?
)
