/*
 * CourierData holds one courier delivery record and implements Parcelable so it can travel through
 * an Android Parcel. writeToParcel writes every field in a fixed order, and the nested Creator
 * reads them back in exactly that order to build a new instance. Booleans go over the wire as ints
 * 1 or 0, and the optional items list is sent as a presence flag, a count, and then each Item's
 * own parcel data. Adding, removing or reordering a field means changing both methods in step, or
 * every later read will be misaligned.
 */
package com.app.nobrokerhood.models

import android.os.Parcel
import android.os.Parcelable

class CourierData(
    var companyName: String? = null,
    var collectedAt: String? = null,
    var status: String? = null,
    var collectedBy: String? = null,
    var receivedBy: String? = null,
    var preApprovedBy: String? = null,
    var collectedOn: Long = 0,
    var residentCollectedOn: Long = 0,
    var otp: String? = null,
    var societyId: String? = null,
    var flatNumber: String? = null,
    var courierId: String? = null,
    var imageUrl: String? = null,
    var preApproved: Boolean = false,
    var approvedBy: String? = null,
    var isPreapproved: Boolean = false,
    var approvedBySecurity: Boolean = false,
    var apartmentId: String? = null,
    var serviceType: String? = null,
    var items: List<Item>? = null
) : Parcelable {

    /**
     * Rebuilds a CourierData by reading values in the same sequence writeToParcel wrote them; any
     * mismatch shifts all following reads.
     */
    class Creator : Parcelable.Creator<CourierData> {
        override fun createFromParcel(parcel: Parcel): CourierData {
            val companyName = parcel.readString()
            val collectedAt = parcel.readString()
            val status = parcel.readString()
            val collectedBy = parcel.readString()
            val receivedBy = parcel.readString()
            val preApprovedBy = parcel.readString()
            val collectedOn = parcel.readLong()
            val residentCollectedOn = parcel.readLong()
            val otp = parcel.readString()
            val societyId = parcel.readString()
            val flatNumber = parcel.readString()
            val courierId = parcel.readString()
            val imageUrl = parcel.readString()
            // Any nonzero int reads as true, matching the 1 or 0 written for each Boolean.
            val preApproved = parcel.readInt() != 0
            val approvedBy = parcel.readString()
            val isPreapproved = parcel.readInt() != 0
            val approvedBySecurity = parcel.readInt() != 0
            val apartmentId = parcel.readString()
            val serviceType = parcel.readString()
            var items: ArrayList<Item>? = null
            // A leading 0 means the list was null when written, so items stays null rather than
            // becoming an empty list.
            if (parcel.readInt() != 0) {
                val listSize = parcel.readInt()
                items = ArrayList(listSize)
                // The range 0..(listSize - 1) is empty when listSize is 0, giving an empty list; a
                // size of 3 reads indices 0, 1, 2.
                for (i in 0..(listSize - 1)) {
                    // Each Item reads its own fields from the shared parcel, leaving the position
                    // just after it for the next one.
                    items.add(Item.CREATOR.createFromParcel(parcel) as Item)
                }
            }
            return CourierData(
                companyName, collectedAt, status, collectedBy, receivedBy, preApprovedBy,
                collectedOn, residentCollectedOn, otp, societyId, flatNumber, courierId, imageUrl,
                preApproved, approvedBy, isPreapproved, approvedBySecurity, apartmentId, serviceType,
                items
            )
        }

        override fun newArray(size: Int): Array<CourierData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CourierData> = Creator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(companyName)
        parcel.writeString(collectedAt)
        parcel.writeString(status)
        parcel.writeString(collectedBy)
        parcel.writeString(receivedBy)
        parcel.writeString(preApprovedBy)
        parcel.writeLong(collectedOn)
        parcel.writeLong(residentCollectedOn)
        parcel.writeString(otp)
        parcel.writeString(societyId)
        parcel.writeString(flatNumber)
        parcel.writeString(courierId)
        parcel.writeString(imageUrl)
        parcel.writeInt(if (preApproved) 1 else 0)
        parcel.writeString(approvedBy)
        parcel.writeInt(if (isPreapproved) 1 else 0)
        parcel.writeInt(if (approvedBySecurity) 1 else 0)
        parcel.writeString(apartmentId)
        parcel.writeString(serviceType)
        // A null list writes a single 0; two items write 1, then 2, then each item's data in turn.
        items?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (item in it) {
                // Items are written with flags 0 instead of the flags passed to this method.
                item.writeToParcel(parcel, 0)
            }
        } ?: parcel.writeInt(0)
    }

    /**
     * Returning 0 declares no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}
