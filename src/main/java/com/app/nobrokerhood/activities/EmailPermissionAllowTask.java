/*
 * Starts Truecaller phone verification for the sign-up screen when it is run: it logs an analytics
 * event, shows the activity's shared loading dialog and asks the Truecaller SDK to verify the
 * callback's phone for country "IN". Results go to a new
 * SignUpActivity.TruecallerVerificationCallback for that phone.
 */
package com.app.nobrokerhood.activities;

import com.app.nobrokerhood.utilities.AppUtils;
import com.truecaller.android.sdk.TruecallerSDK;

class EmailPermissionAllowTask implements Runnable {

    final SignUpUserNameCallback userNameCallback;

    EmailPermissionAllowTask(SignUpUserNameCallback userNameCallback) {
        this.userNameCallback = userNameCallback;
    }

    @Override
    public void run() {
        AppUtils.getInstance().logEvent("SignUp_Email_AllowPermission", "SignUp_Email_AllowPermission");
        userNameCallback.activity.loadingDialog.show(userNameCallback.activity.getSupportFragmentManager(), "SignUpActivity");
        TruecallerSDK.getInstance().requestVerification("IN", userNameCallback.phone, userNameCallback.activity.new TruecallerVerificationCallback(userNameCallback.phone), userNameCallback.activity);
    }
}
