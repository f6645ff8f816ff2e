/*
 * Holds a bill id, a url and a bill message, all non-null strings.
 */
package com.app.nobrokerhood.models

data class GenerateBillData(
    val bill_id: String,
    val url: String,
    val bill_msg: String
)
