/*
 * Carries one ledger entry as thirteen string properties and makes it Parcelable so it can travel
 * between Android components. writeToParcel and CREATOR must keep the same field order and count.
 */
package com.app.nobrokerhood.models

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelled in constructor order, so adding or reordering properties changes what gets written to
 * and read from a Parcel.
 */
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
) : Parcelable {
    override fun describeContents() = 0
    /**
     * Writes all thirteen properties with writeString. Null values of the nullable fields are
     * written as nulls.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = listOf(ledger_name, voucher_no, reference_no, tran_date, amount,
        small_narration, receipt_no, voucher_name, cheque_number, url, is_url, bill_id, dc).forEach(dest::writeString)

    companion object CREATOR : Parcelable.Creator<LedgerDetails> {
        // Reads the strings back in write order. Each field that is non-null in the constructor is
        // asserted with !!, so a null read there throws NullPointerException.
        override fun createFromParcel(p: Parcel) = LedgerDetails(p.readString()!!, p.readString()!!, p.readString()!!,
            p.readString()!!, p.readString()!!, p.readString(), p.readString()!!, p.readString()!!, p.readString(),
            p.readString(), p.readString()!!, p.readString()!!, p.readString()!!)
        // Returns an array of nulls of the given size for Parcelable array creation.
        override fun newArray(size: Int) = arrayOfNulls<LedgerDetails>(size)
    }
}
