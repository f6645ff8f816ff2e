/*
 * Wraps a list of WhatsNewData so the whole list can be parcelled. Each item is written and read
 * through WhatsNewData's own parcel methods.
 */
package com.app.nobrokerhood.models

import android.os.Parcel
import android.os.Parcelable

class WhatsNewResponse(var data: MutableList<WhatsNewData>) : Response(), Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes the item count, then calls each item's writeToParcel.
        parcel.writeTypedList(data)
    }

    /**
     * Rebuilds every item through WhatsNewData.CREATOR. The !! turns a null list result into an
     * exception.
     */
    constructor(parcel: Parcel) : this(parcel.createTypedArrayList(WhatsNewData)!!)

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WhatsNewResponse> {
        override fun createFromParcel(parcel: Parcel): WhatsNewResponse {
            return WhatsNewResponse(parcel)
        }

        override fun newArray(size: Int): Array<WhatsNewResponse?> {
            return arrayOfNulls(size)
        }
    }
}
