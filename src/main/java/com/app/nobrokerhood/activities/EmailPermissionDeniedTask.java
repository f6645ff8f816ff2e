package com.app.nobrokerhood.activities;

import com.app.nobrokerhood.utilities.AppUtils;

class EmailPermissionDeniedTask implements Runnable {

    final UserNameCallback userNameCallback;

    EmailPermissionDeniedTask(UserNameCallback userNameCallback) {
        this.userNameCallback = userNameCallback;
    }

    @Override
    public void run() {
        AppUtils.getInstance().logEvent("SignUp_Email_PermissionNotNow", "SignUp_Email_PermissionNotNow");
        userNameCallback.activity.missedCallTimeoutTask.run();
    }
}
