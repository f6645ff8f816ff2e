/*
 * Holds four tracking opt-out flags. The GAID and Android ID flags are private fields read and
 * changed through explicit is and set methods, the carrier flag is fixed at construction, and the
 * device attribute flag is a public mutable property; toString prints all four.
 */
package com.moengage.core.settings

class TrackingOptOut internal constructor(
        private var isGaidTrackingOptedOut: Boolean,
        private var isAndroidIdTrackingOptedOut: Boolean,
        val isCarrierTrackingOptedOut: Boolean,
        var isDeviceAttributeTrackingOptedOut: Boolean
) {

    fun isGaidTrackingOptedOut(): Boolean {
        return isGaidTrackingOptedOut
    }

    fun setGaidTrackingOptedOut(isGaidTrackingOptedOut: Boolean) {
        this.isGaidTrackingOptedOut = isGaidTrackingOptedOut
    }

    fun isAndroidIdTrackingOptedOut(): Boolean {
        return isAndroidIdTrackingOptedOut
    }

    fun setAndroidIdTrackingOptedOut(isAndroidIdTrackingOptedOut: Boolean) {
        this.isAndroidIdTrackingOptedOut = isAndroidIdTrackingOptedOut
    }

    override fun toString(): String {
        return "(isGaidTrackingOptedOut=$isGaidTrackingOptedOut, isAndroidIdTrackingOptedOut=$isAndroidIdTrackingOptedOut, isCarrierTrackingOptedOut=$isCarrierTrackingOptedOut, isDeviceAttributeTrackingOptedOut=$isDeviceAttributeTrackingOptedOut)"
    }
}
