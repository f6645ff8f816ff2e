// Stand-in for the ShotWatch library (served by no registry here): there is no device whose
// screenshots could be watched, so register() only keeps the listener while registered and the device
// never reports a screenshot by itself. Only tests call reportScreenshot(path), playing the device's event.
package com.abangfadli.shotwatch;

import android.content.ContentResolver;

import java.util.ArrayList;
import java.util.List;

public class ShotWatch {
    public interface Listener {
        void onScreenShotTaken(ScreenshotData data);
    }

    private static final List<ShotWatch> REGISTERED = new ArrayList<>();
    private final ContentResolver contentResolver;
    private final Listener listener;

    public ShotWatch(ContentResolver contentResolver, Listener listener) {
        this.contentResolver = contentResolver;
        this.listener = listener;
    }

    public void register() {
        if (!REGISTERED.contains(this)) REGISTERED.add(this);
    }

    public void unregister() {
        REGISTERED.remove(this);
    }

    /** Test-only: a screenshot saved at path, reported to every registered watcher as the library does. */
    public static void reportScreenshot(String path) {
        for (ShotWatch w : new ArrayList<>(REGISTERED)) w.listener.onScreenShotTaken(new ScreenshotData(path));
    }
}
