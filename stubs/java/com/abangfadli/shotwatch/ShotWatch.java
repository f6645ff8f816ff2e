// Stand-in for the ShotWatch library (served by no registry here): there is no device whose
// screenshots could be watched, so register() and unregister() watch nothing and the listener is never called.
package com.abangfadli.shotwatch;

import android.content.ContentResolver;

public class ShotWatch {
    public interface Listener {
        void onScreenShotTaken(ScreenshotData data);
    }

    private final ContentResolver contentResolver;
    private final Listener listener;

    public ShotWatch(ContentResolver contentResolver, Listener listener) {
        this.contentResolver = contentResolver;
        this.listener = listener;
    }

    public void register() {
    }

    public void unregister() {
    }
}
