// Stand-in for the caller-id one-tap sign-in SDK's verification error.
package com.truecaller.android.sdk;

public class TrueException extends Exception {
    /** The number verification cannot be used on this device. */
    public static final int TYPE_UNAVAILABLE = 1;

    private final int exceptionType;

    public TrueException(int exceptionType, String message) {
        super(message);
        this.exceptionType = exceptionType;
    }

    public int getExceptionType() {
        return exceptionType;
    }

    public String getExceptionMessage() {
        return getMessage();
    }
}
