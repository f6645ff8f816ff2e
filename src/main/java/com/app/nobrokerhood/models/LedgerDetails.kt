package com.app.nobrokerhood.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code from the constructor, so adding or reordering properties
 * changes what gets written to and read from a Parcel.
 */
@Parcelize
data class LedgerDetails(
    val ledger_name: String,
    val voucher_no: String,
    val reference_no: String,
    val tran_date: String,
    val amount: String,
    val small_narration: String?,
    val receipt_no: String,
    val voucher_name: String,
    val cheque_number: String?,
    val url: String?,
    val is_url: String,
    val bill_id: String,
    val dc: String,
) : Parcelable
