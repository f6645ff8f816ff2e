// Stand-in for the caller-id one-tap sign-in SDK. The service can't be reached here, so it reports
// itself unusable: a profile request fails with TrueError.ERROR_TYPE_UNAVAILABLE and a number
// verification with TrueException.TYPE_UNAVAILABLE, both on the main thread, and the app's own
// sign-in runs instead.
package com.truecaller.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.truecaller.android.sdk.clients.VerificationCallback;

public class TruecallerSDK {
    private static TruecallerSDK instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private TruecallerSdkScope scope;

    public static synchronized void init(TruecallerSdkScope scope) {
        getInstance().scope = scope;
    }

    public static synchronized TruecallerSDK getInstance() {
        if (instance == null) instance = new TruecallerSDK();
        return instance;
    }

    /**
     * Always false here, unlike the SDK, which is true when the caller-id app is installed and
     * able to share a profile.
     */
    public boolean isUsable() {
        return false;
    }

    public void getUserProfile(Activity activity) {
        final TruecallerSdkScope current = scope;
        if (current == null || current.callback == null) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                current.callback.onFailureProfileShared(new TrueError(TrueError.ERROR_TYPE_UNAVAILABLE));
            }
        });
    }

    /** Nothing was started by this SDK, so no result is its. */
    public boolean onActivityResultObtained(Activity activity, int resultCode, Intent data) {
        return false;
    }

    public void requestVerification(String countryIso, String phoneNumber, VerificationCallback callback, Activity activity) {
        fail(VerificationCallback.TYPE_MISSED_CALL_INITIATED, callback);
    }

    public void verifyMissedCall(TrueProfile profile, VerificationCallback callback) {
        fail(VerificationCallback.TYPE_VERIFICATION_COMPLETE, callback);
    }

    private void fail(final int requestCode, final VerificationCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onRequestFailure(requestCode, new TrueException(TrueException.TYPE_UNAVAILABLE,
                        "Number verification is not available"));
            }
        });
    }
}
