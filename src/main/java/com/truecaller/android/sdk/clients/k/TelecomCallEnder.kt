/*
 * Implements CallEnder by ending the ongoing call through the platform TelecomManager. The manager
 * is fetched once from the given context when the object is built, so every endCall reuses it, and
 * endCall returns whatever that manager reports.
 */
package com.truecaller.android.sdk.clients.k

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.telecom.TelecomManager

/**
 * TelecomManager.endCall exists from API 28, hence the P target.
 */
@TargetApi(Build.VERSION_CODES.P)
class TelecomCallEnder(context: Context) : CallEnder {
    private val telecomManager: TelecomManager =
        context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager

    /**
     * Returns true only when endCall reports success; exceptions also yield false.
     */
    override fun endCall(): Boolean {
        var success = false
        try {
            success = telecomManager.endCall()
        } catch (e: Exception) {
            // any failure is reported as false
        }
        return success
    }
}
