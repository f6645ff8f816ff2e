/*
 * Envelope pairing an int status and nullable message with ledger data.
 */
package com.app.nobrokerhood.models

data class ErpLedgerResponse(
    val sts : Int,
    val msg: String?,
    val data : ErpLedgerData
)
