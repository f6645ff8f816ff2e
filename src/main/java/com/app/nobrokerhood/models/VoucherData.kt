/*
 * Immutable account name and amount that can travel in an Android Parcel through the hand-written
 * Creator exposed as CREATOR.
 */
package com.app.nobrokerhood.models

import android.os.Parcel
import android.os.Parcelable

data class VoucherData(val accountName: String, val amount: String)
    : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes accountName before amount, which is the order createFromParcel reads them back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel){
            writeString(accountName)
            writeString(amount)
        }
    }

    class Creator : Parcelable.Creator<VoucherData> {
        override fun createFromParcel(parcel: Parcel): VoucherData {
            // The first read becomes accountName and the second becomes amount; !! throws if
            // either read returns null.
            return VoucherData(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<VoucherData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VoucherData> = Creator()
    }
}
