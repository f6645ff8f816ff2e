package com.app.nobrokerhood.fragments

import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseSettings

/* Callback for the result of starting beacon advertising; only forwards to the base class. */
internal class BeaconAdvertiseCallback : AdvertiseCallback() {
    /**
     * A failed start is not passed back to the scanning sheet, which keeps waiting until its own
     * timeout closes it.
     */
    override fun onStartFailure(errorCode: Int) {
        super.onStartFailure(errorCode)
    }

    override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
        super.onStartSuccess(settingsInEffect)
    }
}
