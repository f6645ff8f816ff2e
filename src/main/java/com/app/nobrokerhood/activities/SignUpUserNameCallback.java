/*
 * Handles the user-name lookup result for a phone number in sign-up: new numbers continue to the
 * activity's missedCallTimeoutTask, directly or after a permission check, while registered numbers
 * get a toast. Errors are only logged.
 */
package com.app.nobrokerhood.activities;

import com.android.volley.VolleyError;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.UserNameResponse;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;

class SignUpUserNameCallback implements ResponseCallback<UserNameResponse> {

    final SignUpActivity activity;
    final String phone;

    SignUpUserNameCallback(SignUpActivity activity, String phone) {
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public void onSuccess(UserNameResponse response) {
        // Only sts 1 marks the number as registered; any other value, for example 0 or 2, counts
        // as a new user.
        boolean newUser = response.getSts() == 1 ? false : true;
        if (newUser) {
            AppUtils.getInstance().logEvent("SignUp_NewUser", "SignUp_NewUser");
            if (!activity.countryCodePicker.getSelectedCountryCode().equalsIgnoreCase("91")) {
                activity.missedCallTimeoutTask.run();
            } else {
                // Only code 91 gets the check; both outcome tasks keep this callback so they can
                // reach the activity.
                AppUtils.checkTruecallerPermissions(activity, new EmailPermissionAllowTask(this), new EmailPermissionDeniedTask(this));
            }
        } else {
            AppUtils.getInstance().logEvent("SignUp_ExistingUser", "SignUp_ExistingUser");
            AppUtils.getInstance().showToast("Account with this number already exists.", activity);
        }
    }

    @Override
    public void onError(VolleyError error) {
        Logger.debug("SignUpActivity", error.getLocalizedMessage());
    }
}
