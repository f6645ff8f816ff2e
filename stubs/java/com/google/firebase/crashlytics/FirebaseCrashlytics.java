// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not served here):
// there is no crash reporting service, so everything is dropped.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
    }

    public void recordException(Throwable throwable) {
    }

    public void setUserId(String identifier) {
    }

    public void setCustomKey(String key, String value) {
    }
}
