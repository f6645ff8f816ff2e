/*
 * Checks that the new password is not empty and matches its confirmation, comparing both after
 * trimming. It then posts the password to the secured password endpoint through ApiRequest. A
 * status of 1 stores it under user_password, shows the server's message in a green toast and
 * finishes with RESULT_OK. Any other status keeps the screen open and shows the message as a plain
 * toast.
 */
package com.app.nobrokerhood.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets a new password for the signed-in user. Opened by OTPVerificationActivity once the
 * RESET_PASSWORD OTP is verified, and by ResetPasswordSheetFragment after an e-mail OTP login.
 * On success the new password becomes the stored sign-in password and the screen closes.
 */
public class ChangePasswordActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {

    private EditText newPasswordEdit, confirmPasswordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        superView = findViewById(android.R.id.content);
        setContentView(R.layout.activity_change_password);
        newPasswordEdit = findViewById(R.id.editTextNewPassword);
        confirmPasswordEdit = findViewById(R.id.editTextConfirmPassword);
        Button saveButton = findViewById(R.id.buttonChangePassword);
        saveButton.setOnClickListener(this);
        findViewById(R.id.imgBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back and save share this listener; back returns before any field is read.
        if (v.getId() == R.id.imgBack) {
            finish();
            return;
        }
        // Both fields are trimmed, so "abc " and "abc" count as a match and "abc" is what gets
        // sent and stored.
        final String password = newPasswordEdit.getText().toString().trim();
        // Only the first failing check gets an error mark. An empty password never reaches the
        // match test.
        if (TextUtils.isEmpty(password)) {
            newPasswordEdit.setError(getString(R.string.enter_password));
        } else if (!password.equals(confirmPasswordEdit.getText().toString().trim())) {
            confirmPasswordEdit.setError("Passwords do not match");
        } else {
            changePassword(password);
        }
    }

    private void changePassword(final String password) {
        Map<String, String> params = new HashMap<>();
        // Only the new password is sent; this screen does not ask for the old one.
        params.put("password", password);
        ResponseCallback<Response> callback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                if (response.getSts() == 1) {
                    // The stored copy changes only after the server accepts, so a rejected or
                    // failed change leaves the previous one in place.
                    PreferenceStore.getInstance().putString(getApplicationContext(), "user_password", password);
                    AppUtils.getInstance().showGreenToast(response.getMsg(), ChangePasswordActivity.this);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    AppUtils.getInstance().showToast(response.getMsg(), ChangePasswordActivity.this);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network and HTTP failures show a generic message and leave both fields filled,
                // so the user can try again.
                AppUtils.getInstance().showToast(getString(R.string.something_went_wrong), ChangePasswordActivity.this);
            }
        };
        new ApiRequest<Response>(ApiUrls.baseUrl + "api/v1/secured/user/password", params, Request.Method.POST,
                callback, Response.class).execute("Please wait...", getSupportFragmentManager());
    }
}
