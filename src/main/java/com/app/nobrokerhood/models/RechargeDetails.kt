/*
 * Flattens one recharge record, including an optional nested Transaction, into a Parcel and
 * rebuilds it. writeToParcel and createFromParcel must read and write the same fields in the same
 * order, because a Parcel has no field names and one misplaced read shifts every later value.
 */
package com.app.nobrokerhood.models

import android.os.Parcel
import android.os.Parcelable

data class RechargeDetails (
    val id: String,
    val type: String,
    val identifier: String,
    val utilityType: String,
    val utilityServiceProvider: String,
    val transaction: Transaction?,
    val amount: Float,
    val rechargeTokenNumber: String?,
    val showTokenNumber: Boolean?,
    val rechargeStatus: String?,
    val billId: String,
    val orderId: String,
    val displayName:String?
):Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nullable strings go through writeString as they are, and the non-null fields rely on the
     * reader's !! to reject a null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(type)
        parcel.writeString(identifier)
        parcel.writeString(utilityType)
        parcel.writeString(utilityServiceProvider)
        // Writes the nested transaction with the same flags, and null is allowed because the field
        // is nullable.
        parcel.writeParcelable(transaction,flags)
        parcel.writeFloat(amount)
        parcel.writeString(rechargeTokenNumber)
        // A presence flag is written first; the value follows only when present
        if (showTokenNumber != null) {
            parcel.writeInt(1)
            // For example, true writes 1,1, false writes 1,0 and null writes a single 0, so absent
            // values use one int fewer.
            parcel.writeInt(if (showTokenNumber) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(rechargeStatus)
        parcel.writeString(billId)
        parcel.writeString(orderId)
        parcel.writeString(displayName)
    }

    /**
     * The companion is named CREATOR so that it becomes the static CREATOR field that Parcelable
     * unmarshalling requires.
     */
    companion object CREATOR : Parcelable.Creator<RechargeDetails> {
        override fun createFromParcel(parcel: Parcel): RechargeDetails {
            // Arguments are read in constructor order. The showTokenNumber argument reads the
            // presence int first and reads the second int only when the first is non-zero, which
            // mirrors the writer. Non-null fields use !!, so a null in those slots throws.
            return RechargeDetails(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readParcelable(RechargeDetails::class.java.classLoader),
                parcel.readFloat(),
                parcel.readString(),
                if (parcel.readInt()!=0)  parcel.readInt()!=0 else null,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()
            )
        }

        /**
         * Returns an array filled with nulls of the requested size, as Parcelable.Creator expects.
         */
        override fun newArray(size: Int): Array<RechargeDetails?> {
            return arrayOfNulls(size)
        }
    }
}
