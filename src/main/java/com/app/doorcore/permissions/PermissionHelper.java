/*
 * Asks for runtime permissions on a fragment's behalf. requestPermission shows the system prompt
 * for the whole set when any one is missing, otherwise it calls the listener at once. The fragment
 * must pass its onRequestPermissionsResult to this helper, which calls the listener only when
 * every result is a grant.
 */
package com.app.doorcore.permissions;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.app.doorcore.callbacks.PermissionListener;

/** Asks a fragment's runtime permissions and calls back once all of them are granted. */
public class PermissionHelper {
    public static final int REQUEST_CODE = 4102;
    private final Fragment fragment;
    private final PermissionListener listener;

    public PermissionHelper(Fragment fragment, PermissionListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    public void requestPermission(String... permissions) {
        for (String permission : permissions) {
            // One missing permission is enough to ask for the whole array again.
            if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                fragment.requestPermissions(permissions, REQUEST_CODE);
                return;
            }
        }
        listener.onPermissionGranted();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Another request code, or an empty result as from a cancelled prompt, gets no callback.
        if (requestCode != REQUEST_CODE || grantResults.length == 0) {
            return;
        }
        // Any denial ends the check silently, so the listener never hears of a refusal.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        listener.onPermissionGranted();
    }
}
