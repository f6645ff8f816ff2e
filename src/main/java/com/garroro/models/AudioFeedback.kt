/*
 * Carries one feedback record (rating, device details, time and chosen reasons) across Android
 * Parcel boundaries. writeToParcel and the Parcel constructor must handle the fields in the same
 * order and with the same types, so any new field needs matching edits in both. CREATOR is what
 * Android calls to rebuild instances.
 */
package com.garroro.models

import android.os.Parcel
import android.os.Parcelable

class AudioFeedback(
    var societyId: String,
    var userPhone: String,
    var manufacturer: String,
    var model: String,
    var time: Long,
    var appVersion: String,
    var rating: Int,
    var selectedReasons: ArrayList<Reason>
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readInt(),
        // Reasons are stored as a count followed by each entry, without null markers
        parcel.readInt().let { count ->
            ArrayList<Reason>(count).apply {
                repeat(count) { add(Reason.CREATOR.createFromParcel(parcel)) }
            }
        }
    )

    /**
     * writeToParcel does not write these, so an instance rebuilt from a Parcel always gets these
     * defaults back, whatever they held before.
     */
    var appPackage: String = "com.app.societyapp"
    var callType: String = "p2p"

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(societyId)
        parcel.writeString(userPhone)
        parcel.writeString(manufacturer)
        parcel.writeString(model)
        parcel.writeLong(time)
        parcel.writeString(appVersion)
        parcel.writeInt(rating)
        parcel.writeInt(selectedReasons.size)
        for (reason in selectedReasons) {
            // Each Reason is written inline with no class name, which is why the reading side
            // calls Reason.CREATOR directly.
            reason.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AudioFeedback> {
        override fun createFromParcel(parcel: Parcel): AudioFeedback {
            return AudioFeedback(parcel)
        }

        override fun newArray(size: Int): Array<AudioFeedback?> {
            return arrayOfNulls(size)
        }
    }
}
