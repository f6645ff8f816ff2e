package com.app.nobrokerhood.models;

/**
 * Answer of the OTP validation calls.
 */
public class OtpVerificationResponse extends Response {
    /**
     * Null until assigned; nothing in this class checks it.
     */
    private UserData data;

    public UserData getData() {
        return data;
    }
}
