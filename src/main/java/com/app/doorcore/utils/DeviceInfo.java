/*
 * Reads the device's ANDROID_ID through the application context that AppContextHolder holds, so
 * getDeviceId needs init to have run first.
 */
package com.app.doorcore.utils;

import android.provider.Settings;

import com.app.doorcore.app.AppContextHolder;

/** Facts about this device that the backend keys registrations on. */
public class DeviceInfo {
    private static DeviceInfo instance;

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public String getDeviceId() {
        return Settings.Secure.getString(AppContextHolder.getInstance().getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
