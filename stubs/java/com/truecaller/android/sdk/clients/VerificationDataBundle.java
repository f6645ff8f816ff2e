// Stand-in for the caller-id sign-in SDK's verification data: named values and the verified profile.
package com.truecaller.android.sdk.clients;

import com.truecaller.android.sdk.TrueProfile;

import java.util.HashMap;
import java.util.Map;

public class VerificationDataBundle {
    private final Map<String, String> values = new HashMap<>();
    private final TrueProfile profile;

    public VerificationDataBundle(Map<String, String> values, TrueProfile profile) {
        if (values != null) this.values.putAll(values);
        this.profile = profile;
    }

    public String getString(String key) {
        return values.get(key);
    }

    public TrueProfile getProfile() {
        return profile;
    }

    @Override
    public String toString() {
        return "VerificationDataBundle" + values;
    }
}
