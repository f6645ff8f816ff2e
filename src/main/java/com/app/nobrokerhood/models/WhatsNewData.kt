/*
 * Carries one feature announcement: its text, image, button details and the screen or hybrid page
 * it opens. It can be passed between Android components as a Parcelable. writeToParcel stores the
 * fields in a fixed order, and the Parcel constructor reads them back in that same order. The
 * CREATOR companion is how Android calls that constructor. Adding, removing or reordering a field
 * means changing both methods in step, or every later value will be read into the wrong field.
 */
package com.app.nobrokerhood.models

import android.os.Parcel
import android.os.Parcelable

/**
 * isSeen defaults to false, so a caller that leaves it out gets an item marked unseen.
 */
class WhatsNewData(var id: String, var featureName: String, var appVersionCode: Int, var title: String, var description: String, var imageUrl: String, var activityName: String,
                   var fragmentName: String, var buttonType: String, var buttonText: String,
                   var successMsg: String, var hybridUrl: String, var bundle: String, var screenCount: String,
                   var exploreButtonText: String, var isSeen: Boolean = false): Parcelable {
    /**
     * appVersionCode is the only Int and sits third. Reading it with readInt at any other position
     * would shift every value after it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(featureName)
        parcel.writeInt(appVersionCode)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(imageUrl)
        parcel.writeString(activityName)
        parcel.writeString(fragmentName)
        parcel.writeString(buttonType)
        parcel.writeString(buttonText)
        parcel.writeString(successMsg)
        parcel.writeString(hybridUrl)
        parcel.writeString(bundle)
        parcel.writeString(screenCount)
        parcel.writeString(exploreButtonText)
        // A Boolean is stored as a byte, 1 for true and 0 for false. The constructor treats any
        // non-zero byte as true.
        parcel.writeByte((if (isSeen) 1 else 0).toByte())
    }

    // Missing strings are read back as the text "null"
    constructor(parcel: Parcel) : this(
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readInt(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readByte() != 0.toByte()
    )

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this companion by the name CREATOR when it rebuilds instances from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<WhatsNewData> {
        override fun createFromParcel(parcel: Parcel): WhatsNewData {
            return WhatsNewData(parcel)
        }

        /**
         * Gives back a typed array of the requested size, with every slot null.
         */
        override fun newArray(size: Int): Array<WhatsNewData?> {
            return arrayOfNulls(size)
        }
    }

}
