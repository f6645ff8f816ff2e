/*
 * Turns a status string from data into a display colour and message. All five choices are read
 * from resources once, when the provider is constructed. getStatusColor matches the string without
 * regard to case and returns the SAFE entry for anything it does not recognise.
 */
package com.app.nobrokerhood.utilities

import android.content.Context
import androidx.core.content.ContextCompat
import com.app.nobrokerhood.R
import java.util.Locale

class StatusColorProvider(private val context: Context) {

    /**
     * mainColor is a resolved colour value, not a resource id.
     */
    data class SaStatus(
        val mainColor: Int,
        val message: String,
    )

    // Define different statuses
    private val lowStatus = SaStatus(
        ContextCompat.getColor(context, R.color.sa_low_status),
        context.getString(R.string.sa_low_status),
    )

    private val midStatus = SaStatus(
        ContextCompat.getColor(context, R.color.sa_mid_status),
        context.getString(R.string.sa_mid_status),
    )

    private val highStatus = SaStatus(
        ContextCompat.getColor(context, R.color.sa_high_status),
        context.getString(R.string.sa_high_status),
    )

    private val positiveStatus = SaStatus(
        ContextCompat.getColor(context, R.color.sa_positive_status),
        context.getString(R.string.sa_positive_status),
    )

    /**
     * Also the fallback entry that getStatusColor returns for unknown strings.
     */
    private val safeStatus = SaStatus(
        ContextCompat.getColor(context, R.color.sa_safe_status),
        context.getString(R.string.sa_safe_status),
    )

    // Map status strings to corresponding SaStatus objects
    private val statusMap = mapOf(
        "LOW" to lowStatus,
        "MID" to midStatus,
        "HIGH" to highStatus,
        "POSITIVE" to positiveStatus,
        "SAFE" to safeStatus,
    )

    // Function to get status for a given status string
    fun getStatusColor(status: String): SaStatus {
        /**
         * "high" becomes "HIGH" and gives highStatus, while "unknown" or "" gives safeStatus.
         * Locale.ENGLISH keeps the upper-casing the same on every device language, so "mid" always
         * becomes "MID".
         */
        return statusMap[status.uppercase(Locale.ENGLISH)] ?: safeStatus
    }
}
