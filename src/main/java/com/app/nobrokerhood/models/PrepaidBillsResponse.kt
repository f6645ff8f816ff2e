/*
 * Wraps prepaid bill data with a status code and nullable message; data is required.
 */
package com.app.nobrokerhood.models

data class PrepaidBillsResponse(
    val sts: Int,
    val msg: String?,
    val data: PrepaidBillsData
)
