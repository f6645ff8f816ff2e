package com.app.doorcore.callbacks;

/** Told when the permissions that PermissionHelper asked for are granted. */
public interface PermissionListener {
    /**
     * PermissionHelper calls this only when every permission is granted. A denial calls nothing.
     */
    void onPermissionGranted();
}
