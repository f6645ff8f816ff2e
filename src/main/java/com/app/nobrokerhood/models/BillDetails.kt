/*
 * Holds a bill's id, approval status and time, message and optional link.
 */
package com.app.nobrokerhood.models

data class BillDetails(
    val bill_id: String,
    val is_approved: String,
    val approved_on: String,
    val msg: String,
    val url: String?
)
