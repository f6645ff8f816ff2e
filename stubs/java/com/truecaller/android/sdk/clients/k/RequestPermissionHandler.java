// Stand-in for an internal of the caller-id sign-in SDK: a permission request, getPermissions() the
// permissions to ask for and onRequestPermissionsResult(...) the answer, which runs onGranted when all
// were granted, else onDenied.
package com.truecaller.android.sdk.clients.k;

import android.content.pm.PackageManager;

import java.util.List;

public class RequestPermissionHandler {
    private final List<String> permissions;
    private final Runnable onGranted;
    private final Runnable onDenied;

    public RequestPermissionHandler(List<String> permissions, Runnable onGranted, Runnable onDenied) {
        this.permissions = permissions;
        this.onGranted = onGranted;
        this.onDenied = onDenied;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean all = grantResults.length > 0;
        for (int result : grantResults) all &= result == PackageManager.PERMISSION_GRANTED;
        (all ? onGranted : onDenied).run();
    }
}
