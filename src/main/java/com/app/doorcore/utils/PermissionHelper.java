/*
 * The Activity counterpart of the fragment helper. request prompts for the whole set through
 * ActivityCompat when any permission is missing, else it calls back at once. The activity must
 * forward its result to handleResult, which calls back only when every entry is a grant. Its
 * request code 4101 differs from the fragment helper's 4102, so each helper acts only on its own
 * results.
 */
package com.app.doorcore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.doorcore.callbacks.PermissionCallback;

/** Asks an activity's runtime permissions and calls back once all of them are granted. */
public class PermissionHelper {
    public static final int REQUEST_CODE = 4101;
    private final Context context;
    private final PermissionCallback callback;

    public PermissionHelper(Context context, PermissionCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void request(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // The cast needs the context to be an Activity; any other context throws
                // ClassCastException.
                ActivityCompat.requestPermissions((Activity) context, permissions, REQUEST_CODE);
                return;
            }
        }
        callback.onGranted();
    }

    public void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        callback.onGranted();
    }
}
