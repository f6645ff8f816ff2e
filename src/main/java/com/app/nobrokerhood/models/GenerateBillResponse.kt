/*
 * Carries an integer sts code with an optional message and an optional GenerateBillData payload.
 */
package com.app.nobrokerhood.models

data class GenerateBillResponse(
    val sts: Int,
    val msg: String?,
    val data: GenerateBillData?
)
