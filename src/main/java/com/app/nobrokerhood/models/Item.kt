/*
 * Holds one received-item record and makes it Parcelable so it can pass between Android
 * components. writeToParcel and CREATOR.createFromParcel must handle the same fields in the same
 * order, or every value after the first mismatch is read into the wrong field.
 */
package com.app.nobrokerhood.models

import android.os.Parcel
import android.os.Parcelable

data class Item(
    var id: String? = null,
    var receivedFrom: String? = null,
    var receivedBy: String? = null,
    var receivedOn: Long = 0,
    var imageUrl: String? = null,
    var status: String? = null,
    var receivedByPhone: String? = null,
    var isReceivedUsingOtp: Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(receivedFrom)
        parcel.writeString(receivedBy)
        parcel.writeLong(receivedOn)
        parcel.writeString(imageUrl)
        parcel.writeString(status)
        parcel.writeString(receivedByPhone)
        // The flag is stored as an int, 1 for true and 0 for false; createFromParcel reads any
        // nonzero value back as true.
        parcel.writeInt(if (isReceivedUsingOtp) 1 else 0)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because Android looks up that static field to rebuild Item objects from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Item> {
        override fun createFromParcel(parcel: Parcel): Item {
            // Reads fields in the same order writeToParcel writes them
            return Item(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        /**
         * Used when arrays of Item are unmarshalled; every slot starts as null.
         */
        override fun newArray(size: Int): Array<Item?> {
            return arrayOfNulls(size)
        }
    }
}
