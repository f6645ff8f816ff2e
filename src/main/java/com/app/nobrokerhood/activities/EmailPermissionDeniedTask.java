/*
 * Denial path handed to the permission check: logs the not-now event, then resumes sign-up.
 */
package com.app.nobrokerhood.activities;

import com.app.nobrokerhood.utilities.AppUtils;

class EmailPermissionDeniedTask implements Runnable {

    final SignUpUserNameCallback userNameCallback;

    EmailPermissionDeniedTask(SignUpUserNameCallback userNameCallback) {
        this.userNameCallback = userNameCallback;
    }

    @Override
    public void run() {
        AppUtils.getInstance().logEvent("SignUp_Email_PermissionNotNow", "SignUp_Email_PermissionNotNow");
        // This is the same step that a new user with a non-91 country code reaches directly.
        userNameCallback.activity.missedCallTimeoutTask.run();
    }
}
