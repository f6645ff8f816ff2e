// Stand-in for the caller-id one-tap sign-in SDK's profile (the SDK is served by no registry here).
package com.truecaller.android.sdk;

public class TrueProfile {
    public String firstName;
    public String lastName;
    public String phoneNumber;
    public String email;
    public String payload;
    public String signature;
    public String signatureAlgorithm;
    public String accessToken;

    public static class Builder {
        private final TrueProfile profile = new TrueProfile();

        public Builder(String firstName, String lastName) {
            profile.firstName = firstName;
            profile.lastName = lastName;
        }

        public TrueProfile build() {
            return profile;
        }
    }
}
