/*
 * Carries an order id and a signature between Android components by flattening them into a Parcel.
 * writeToParcel writes orderId and then signature, and CREATOR reads them back in that same order,
 * so the two sides must keep matching sequences.
 */
package com.app.nobrokerhood.models

import android.os.Parcel
import android.os.Parcelable

data class RazorPayResponse(
    val orderId: String,
    val signature: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.orderId)
        parcel.writeString(this.signature)
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable
     * unmarshalling looks for.
     */
    companion object CREATOR: Parcelable.Creator<RazorPayResponse> {
        override fun createFromParcel(parcel: Parcel): RazorPayResponse {
            // Both reads use !!, so a parcel holding a null string in either slot throws
            // NullPointerException here.
            return RazorPayResponse(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<RazorPayResponse?> {
            return arrayOfNulls(size)
        }
    }
}
