/*
 * Starts a system unlock prompt that accepts biometrics or the device's PIN, pattern or password.
 * authenticate first checks that the device has a secure lock screen. If it has none, it returns
 * "NO_LOCK" at once and shows nothing. Otherwise it shows the prompt and returns an empty string.
 * The real outcome arrives later through the caller's AuthenticationCallback, so the return value
 * only says whether a prompt was started.
 */
package com.app.nobrokerhood.utilities

import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.Executor

object BiometricAuthHelper {

    @JvmStatic
    fun authenticate(
        activity: FragmentActivity,
        authenticationCallback: BiometricPrompt.AuthenticationCallback,
        title: String,
        subTitle: String
    ): String {
        // The prompt allows the device credential as a fallback, which needs a lock screen, so
        // devices without one are turned away before any prompt is built.
        if (!isDeviceSecure(activity)) {
            return "NO_LOCK"
        }
        // The main executor makes the callback methods run on the UI thread.
        val executor: Executor = ContextCompat.getMainExecutor(activity)
        val biometricPrompt = BiometricPrompt(activity, executor, authenticationCallback)
        // An empty title or subtitle is replaced by a fixed default text, so callers may pass ""
        // to get it.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(if (title.isEmpty()) "Unlock NoBroker" else title)
            .setSubtitle(
                if (subTitle.isEmpty()) "Confirm your screen lock pattern, PIN or password" else subTitle
            ).setConfirmationRequired(true)
            .setDeviceCredentialAllowed(true).build()
        // Returns at once while the prompt is still showing; results come only through the
        // callback.
        biometricPrompt.authenticate(promptInfo)
        return ""
    }

    private fun isDeviceSecure(context: Context): Boolean {
        val keyGuardManager: KeyguardManager = context.let {
            it.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        }
        // From API 23, isDeviceSecure answers directly. Older releases have no such call, so the
        // lock pattern setting and keyguard state are combined instead.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            keyGuardManager.isDeviceSecure
        } else {
            isLockPatternEnabled(context) || isKeyguardSecure(keyGuardManager)
        }
    }

    private fun isKeyguardSecure(keyGuardManager: KeyguardManager): Boolean {
        return keyGuardManager.isKeyguardSecure
    }

    // Return true if lock Pattern is enabled
    private fun isLockPatternEnabled(context: Context): Boolean {
        // Reads the setting with a default of 0, so an absent value counts as not enabled. Only a
        // stored 1 returns true.
        return Settings.System.getInt(
            context.contentResolver,
            Settings.Secure.LOCK_PATTERN_ENABLED, 0
        ) == 1

    }
}
