/*
 * Handles the answer to the username lookup started by SignInActivity.verifyPhoneNumber and
 * decides how an entered phone number is verified. An unknown number opens sign-up with the phone
 * filled in. A known number outside code 91 goes straight to the OTP fallback through the
 * activity's timeoutRunnable. A known Indian number first asks for Truecaller permissions, then
 * starts verification with a TruecallerVerificationCallback, or falls back to OTP if the user
 * declines.
 */
package com.app.nobrokerhood.activities;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.TruecallerUser;
import com.app.nobrokerhood.models.UserNameResponse;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.truecaller.android.sdk.TruecallerSDK;

class UserNameCallback implements ResponseCallback<UserNameResponse> {

    final SignInActivity activity;
    final String phone;

    UserNameCallback(SignInActivity activity, String phone) {
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public void onSuccess(UserNameResponse response) {
        // Any sts other than 1 counts as a new user, including failures where the server returned
        // a message.
        final boolean newUser = (response.getSts() != 1);
        final TruecallerUser truecallerUser = response.getData();

        if(newUser) {
            AppUtils.getInstance().logEvent("SignIn_NewUser", "SignIn_NewUser");
            activity.startActivity(new Intent(activity, SignUpActivity.class).putExtra("phone_number",phone));
            return;
        }

        if (!activity.countryCodePicker.getSelectedCountryCode().equalsIgnoreCase("91")) {
            // Runs the fallback directly, which requests an OTP only while the activity is
            // resumed.
            activity.timeoutRunnable.run();
            return;
        }
        AppUtils.getInstance().logEvent("SignIn_ExistingUser", "SignIn_ExistingUser");
        AppUtils.checkTruecallerPermissions(activity, new Runnable() {
            @Override
            public void run() {
                AppUtils.getInstance().logEvent("SignIn_AllowPermission", "SignIn_AllowPermission");
                // The "IN" region matches the code 91 check above, and the returned user is passed
                // on so a received missed call can be verified with its name.
                TruecallerSDK.getInstance().requestVerification("IN",
                        phone,
                        activity.new TruecallerVerificationCallback(truecallerUser, phone),
                        activity
                );
            }
        }, new Runnable() {
            @Override
            public void run() {
                AppUtils.getInstance().logEvent("SignIn_PermissionNotNow", "SignIn_PermissionNotNow");
                activity.timeoutRunnable.run();
            }
        });
    }

    @Override
    public void onError(VolleyError error) {
        Logger.debug("SignInActivity", error.getLocalizedMessage());
    }
}
