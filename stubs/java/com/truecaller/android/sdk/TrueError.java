// Stand-in for the caller-id one-tap sign-in SDK's profile error.
package com.truecaller.android.sdk;

public class TrueError {
    /** The one-tap sign-in cannot be used on this device. */
    public static final int ERROR_TYPE_UNAVAILABLE = 1;

    private final int errorType;

    public TrueError(int errorType) {
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }
}
