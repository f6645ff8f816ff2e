/*
 * Response subtype whose data holds a phone, an otp string and an OTPVerification flag.
 */
package com.app.nobrokerhood.models;

/**
 * Answer of the OTP request and magic-link calls.
 */
public class OtpFromResponse extends Response {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String phone;
        private String otp;
        /**
         * Primitive, so it reads false when never set; its getter is isOTPVerification.
         */
        private boolean OTPVerification;

        public String getPhone() {
            return phone;
        }

        public String getOtp() {
            return otp;
        }

        public boolean isOTPVerification() {
            return OTPVerification;
        }
    }
}
