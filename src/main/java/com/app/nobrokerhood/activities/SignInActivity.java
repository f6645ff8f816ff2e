/*
 * Runs the sign-in screen, where the user enters an email or a phone number and is sent down a
 * password, OTP or Truecaller path. The text watcher on the id field switches between password
 * controls and the country picker, and the login button splits the flow. A valid phone number goes
 * through verifyPhoneNumber, UserNameCallback and TruecallerVerificationCallback, with
 * timeoutRunnable falling back to requestOtp. An email goes through validateCredentials and
 * loginWithPassword. Every server login ends in handleLoginResponse, which saves credentials and
 * routes to OTP verification, locality selection or home. Auto-login parameters held by
 * DoorAppController are redeemed from onResume or from an EventBus event, which is only received
 * between onStart and onStop.
 */
package com.app.nobrokerhood.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.fragments.ProgressDialogFragment;
import com.app.nobrokerhood.fragments.ContactUpdateListener;
import com.app.nobrokerhood.models.MyEvent;
import com.app.nobrokerhood.models.OtpFromResponse;
import com.app.nobrokerhood.models.SigninResponse;
import com.app.nobrokerhood.models.TruecallerUser;
import com.app.nobrokerhood.models.UserDataWrapper;
import com.app.nobrokerhood.models.UserNameResponse;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.EncryptedFileStore;
import com.app.nobrokerhood.utilities.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.hbb20.CountryCodePicker;
import com.truecaller.android.sdk.TrueException;
import com.truecaller.android.sdk.TrueProfile;
import com.truecaller.android.sdk.TruecallerSDK;
import com.truecaller.android.sdk.clients.VerificationCallback;
import com.truecaller.android.sdk.clients.VerificationDataBundle;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles every click through the single onClick switch; the password visibility icons are the
 * only views with their own listeners.
 */
public class SignInActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {

    private ConstraintLayout verifyLayout;
    private TextView signUpText, termsText, sendOtpText, forgotPasswordText, signUpDetailText;
    private EditText editTextEmailMobile, editTextPassword;
    private Button buttonLogin;
    private TextInputLayout passwordWrapper;
    private AppCompatCheckBox loginCheckbox;
    CountryCodePicker countryCodePicker;
    /**
     * Recomputed from scratch on each validateCredentials call; it means the id field holds a
     * valid email or phone, not that the password was checked.
     */
    private boolean emailValid = false;
    private ImageView imgBack, imgMissedCallBg;
    /**
     * Schedules timeoutRunnable for the missed-call timeout; the Truecaller callbacks remove it
     * with removeCallbacks once the call arrives or the flow fails.
     */
    private Handler handler = new Handler();
    /**
     * Created in onCreate and never recreated; shown when the missed call is received and
     * dismissed with dismissAllowingStateLoss in the later callbacks.
     */
    private ProgressDialogFragment loadingDialog;
    /**
     * Taken from the launching intent and forwarded only to HomeActivity by openHome.
     */
    private String deepLink;

    private ImageView ivPasswordToggleHide, ivPasswordToggleShow;
    /**
     * Cleared in onPause and set again in onResume, so a timeout that fires while the screen is in
     * the background does not start an OTP request.
     */
    private boolean isActive = true;

    // Falls back to the OTP flow when the missed-call verification does not complete.
    Runnable timeoutRunnable = new Runnable() {

        @Override
        public void run() {
            Logger.debug("SignInActivity", "timeout runnable: ");
            // The runnable is also called directly, not only through the handler: on
            // OTP_INITIATED, on Truecaller failure, and from UserNameCallback for non-91 numbers
            // or when permission is declined.
            if (isActive) {
                verifyLayout.setVisibility(View.GONE);
                requestOtp();
                AppUtils.getInstance().logEvent("SignIn_OtpFlow", "SignIn_OtpFlow");
            }

        }
    };

    /**
     * Returns true only when Play services are available, and only then records
     * "play_service_available"; otherwise it shows the resolution dialog for recoverable errors or
     * a toast, and returns false.
     */
    private boolean checkPlayServices() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, 9000);
                if (dialog != null) {
                    //This dialog will help the user update to the latest GooglePlayServices
                    dialog.setCancelable(false);
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Only for SERVICE_INVALID does dismissing the dialog close this
                            // activity; for other recoverable statuses the user stays on the
                            // sign-in screen.
                            if (ConnectionResult.SERVICE_INVALID == status)
                                finish();
                        }
                    });
                    return false;
                }

            } else
                Toast.makeText(DoorAppController.getInstance().getApplicationContext(), "This device is not supported", Toast.LENGTH_SHORT).show();

            return false;
        }
        PreferenceStore.getInstance().putBoolean(getApplicationContext(), "play_service_available", true);
        return true;
    }

    private void openHome() {
        Intent intent = new Intent(SignInActivity.this, HomeActivity.class);
        intent.putExtra("deeplink", deepLink);
        startActivity(intent);
        // Result code 101 reaches the activity that started this one for a result, if any, before
        // finish closes the screen.
        setResult(101);
        finish();
    }

    private void openSelectLocality() {
        Intent intent = new Intent(SignInActivity.this, SelectLocalityActivity.class);
        startActivity(intent);
        setResult(101);
        finish();
    }

    private void openOtpVerification(String phone) {
        Logger.error("morgan", "goToOtpVerification phone " + phone);
        // Stores the number without the "+91 " prefix, so "+91 9876543210" is saved as
        // "9876543210"; the unmodified phone still goes into the intent extra.
        PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "user_email", phone.trim().replace("+91 ", ""));
        Logger.error("morgan", "username " + PreferenceStore.getInstance().getString(DoorAppController.getInstance().getApplicationContext(), "user_email", ""));
        Intent intent = new Intent(SignInActivity.this, OTPVerificationActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("generateOtp", true);
        startActivity(intent);

    }

    /**
     * Reached from both password and access-token logins; sts 1 is success and sts 0 is failure,
     * and any other sts value does nothing.
     */
    private void handleLoginResponse(SigninResponse response, String email, String password, String accessToken) {
        if (response.getSts() == 1) {

            AppUtils.getInstance().logAnalyticsEvent("Login", "UserLoggedIn-password", new HashMap<String, String>());
            if (response.getData() != null) {
                PreferenceStore.getInstance().putBoolean(this, "userVerifiedPref", response.getData().getUser().isUserVerified());
            }


            // The token is registered even when the response carries no data, because the null
            // check that returns comes after this call.
            AppUtils.getInstance().registerGcmToken();
            if (response.getData() == null) {
                return;
            }
            PreferenceStore.getInstance().putString(SignInActivity.this, "passcode_pref", response.getData().getCode());
            // Clearing the auto-login model stops onResume and the EventBus handler from replaying
            // autoLogin after a successful login.
            DoorAppController.getInstance().setAutoLoginModel(null);

            if (!response.getData().getUser().isPhoneVerified()) {
                openOtpVerification(response.getData().getUser().getPerson().getPhone());
            } else {


                // Runs after refreshUserData, which must have written the encrypted "user_data"
                // cache read below, so the routing decision uses fresh apartment data.
                ContactUpdateListener listener = new ContactUpdateListener() {
                    @Override
                    public void onUpdated() {
                        if (!TextUtils.isEmpty(email))
                            PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "user_email", email);
                        else
                            PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "user_email", editTextEmailMobile.getText().toString());
                        // Access-token logins pass an empty password, so the server's code from
                        // the response is stored as "user_password" instead.
                        if (!TextUtils.isEmpty(password))
                            PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "user_password", password);
                        else
                            PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "user_password", response.getData().getCode());
                        if (!TextUtils.isEmpty(accessToken))
                            PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "accessToken", accessToken);
                        EncryptedFileStore<UserDataWrapper> user_data = new EncryptedFileStore<>(getApplicationContext(), "user_data", UserDataWrapper.class, "/db/custom");


                        // Only an empty, non-null apartment list opens locality selection; a null
                        // list or any apartments go to home.
                        if (user_data.getCached().getData().getApartments() != null && user_data.getCached().getData().getApartments().isEmpty()) {
                            openSelectLocality();
                        } else {
                            openHome();
                        }

                    }
                };
                AppUtils.getInstance().refreshUserData(this, listener);

            }

        } else if (response.getSts() == 0) {
            // Clears the password and triggers the sign-up text's click, which opens
            // SignUpActivity through onClick.
            if (response.getMsg() != null && response.getMsg().equalsIgnoreCase("Signup Needed")) {
                editTextPassword.setText("");
                signUpText.performClick();
            } else if ("No User found for the given email/phone".equalsIgnoreCase(response.getMsg())) {
                AppUtils.getInstance().logEvent("SignIn_NoUserFound", "SignIn_NoUserFound");
                Intent intent = new Intent(this, SignUpActivity.class);
                intent.putExtra("email",editTextEmailMobile.getText().toString());
                startActivity(intent);
            } else if (response.getMsg() != null && !response.getMsg().isEmpty()) {
                AppUtils.getInstance().showToast(response.getMsg(), this);
            } else {
                AppUtils.getInstance().showToast("Email/Phone or password is not valid.", this);
            }
        }
    }

    private void setClickListeners() {
        imgBack.setOnClickListener(this);
        signUpText.setOnClickListener(this);
        buttonLogin.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        loginCheckbox.setOnClickListener(this);
        sendOtpText.setOnClickListener(this);
        signUpDetailText.setOnClickListener(this);
        editTextEmailMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String userId = editable.toString();
                // Re-applies the 50-character limit on every edit, so any filter that
                // setupPhoneInput installs is replaced on the next change.
                editTextEmailMobile.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                // An empty field hides both the password controls and the country picker,
                // returning the screen to its initial state.
                if (userId.length() == 0) {

                    passwordWrapper.setVisibility(View.GONE);
                    forgotPasswordText.setVisibility(View.GONE);
                    loginCheckbox.setVisibility(View.GONE);
                    ivPasswordToggleHide.setVisibility(View.GONE);
                    ivPasswordToggleShow.setVisibility(View.GONE);
                    countryCodePicker.setVisibility(View.GONE);
                } else if (AppUtils.getInstance().isPhoneNumber(userId)) {
                    passwordWrapper.setVisibility(View.GONE);
                    forgotPasswordText.setVisibility(View.GONE);
                    loginCheckbox.setVisibility(View.GONE);
                    ivPasswordToggleHide.setVisibility(View.GONE);
                    countryCodePicker.setVisibility(View.VISIBLE);
                    AppUtils.getInstance().setupPhoneInput(editTextEmailMobile, countryCodePicker, countryCodePicker.getSelectedCountryCode());
                } else {
                    countryCodePicker.setVisibility(View.GONE);
                    passwordWrapper.setVisibility(View.VISIBLE);
                    forgotPasswordText.setVisibility(View.VISIBLE);
                    loginCheckbox.setVisibility(View.GONE);
                    ivPasswordToggleHide.setVisibility(View.VISIBLE);
                }
            }
        });
        editTextPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit to the password removes the blank-password error that
                // validateCredentials set.
                passwordWrapper.setErrorEnabled(false);
            }
        });
        ivPasswordToggleHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two eye icons swap places, so at most one is visible; the hide icon shows
                // while the text is masked, and tapping it reveals plain text.
                ivPasswordToggleHide.setVisibility(View.GONE);
                ivPasswordToggleShow.setVisibility(View.VISIBLE);
                editTextPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });

        ivPasswordToggleShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses the toggle above and masks the password again.
                ivPasswordToggleShow.setVisibility(View.GONE);
                ivPasswordToggleHide.setVisibility(View.VISIBLE);
                editTextPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });
    }

    private void initViews() {


        verifyLayout = findViewById(R.id.clVerify);
        signUpText = findViewById(R.id.textViewSignUp);
        TextView description = findViewById(R.id.textViewDescription);
        TextView textViewAccount = findViewById(R.id.textViewAccount);
        sendOtpText = findViewById(R.id.textViewSendOTP);
        forgotPasswordText = findViewById(R.id.textViewForgotPassword);
        buttonLogin = findViewById(R.id.buttonLogin);
        editTextEmailMobile = findViewById(R.id.editTextEmailMobile);
        editTextPassword = findViewById(R.id.editTextPassword);
        TextInputLayout emailWrapper = findViewById(R.id.emailWrapper);
        passwordWrapper = findViewById(R.id.passwordWrapper);
        loginCheckbox = findViewById(R.id.loginCheckbox);
        signUpDetailText = findViewById(R.id.textViewSignUpDetail);
        countryCodePicker = findViewById(R.id.ccp);
        ivPasswordToggleHide = findViewById(R.id.ivPasswordToggleHide);
        ivPasswordToggleShow = findViewById(R.id.ivPasswordToggleShow);
        findViewById(R.id.referLinearLayout).setOnClickListener(this);

        termsText = findViewById(R.id.tvTermsConditions);
        // Set as a plain SpannableString with no spans, so no part of the terms text is styled or
        // clickable.
        String termsAndConditions = "By proceeding your phone number will be verified by Truecaller and you Thereby accept to the Terms & Conditions";
        SpannableString ss = new SpannableString(termsAndConditions);
        termsText.setText(ss);
        imgBack = findViewById(R.id.imgBack);
        imgMissedCallBg = findViewById(R.id.imgMissedCallBg);
        SpannableString forgotPasswordLabel = new SpannableString("Forgot Password? Login with OTP");
        // The colour starts at index 17, the length of "Forgot Password? ", and ends at 17 + 14 =
        // 31, so only "Login with OTP" is green.
        forgotPasswordLabel.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.button_green)), 17, 17 + "Login with OTP".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        forgotPasswordText.setText(forgotPasswordLabel);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_anim);
        imgMissedCallBg.startAnimation(animation);

        countryCodePicker.setAutoDetectedCountry(true);
        AppUtils.getInstance().lockCountryCodeForIndia(countryCodePicker);
        countryCodePicker.showNameCode(false);
        // The refer option is hidden when the auto-detected or locked code is not 91; this check
        // runs before the custom master country list is applied.
        if (!countryCodePicker.getSelectedCountryCode().equalsIgnoreCase("91")) {
            findViewById(R.id.referLinearLayout).setVisibility(View.GONE);


        }
        countryCodePicker.setCustomMasterCountries(AppUtils.getInstance().getCountryList());

    }

    private void loginWithPassword(final String email, final String password) {
        Logger.error("morgan", "loginUser");
        Map<String, String> params = new HashMap<>();
        // The username is sent without "+91 ", matching how openOtpVerification stores it.
        params.put("username", email.trim().replace("+91 ", ""));
        params.put("password", password);
        ResponseCallback callback = new ResponseCallback<SigninResponse>() {
            @Override
            public void onSuccess(SigninResponse response) {
                // Password logins carry no access token, so an empty string is passed and
                // handleLoginResponse stores no "accessToken".
                handleLoginResponse(response, email, password, "");
            }

            @Override
            public void onError(VolleyError error) {
            }
        };
        Logger.error("morgan", "loginUser params " + params.keySet());
        ApiRequest<SigninResponse> request = new ApiRequest<>(ApiUrls.loginUrl + "login", params, Method.POST,
                callback, SigninResponse.class);
        request.execute("Please wait...", getSupportFragmentManager());
    }

    /**
     * Does nothing unless the auto-login model has both param1 and param2; param3 is optional and
     * only sent when present.
     */
    private void autoLogin() {
        if (DoorAppController.getInstance().getAutoLoginModel() != null && DoorAppController.getInstance().getAutoLoginModel().getParam1() != null && DoorAppController.getInstance().getAutoLoginModel().getParam2() != null) {
            ResponseCallback callback = new ResponseCallback<OtpFromResponse>() {
                @Override
                public void onSuccess(OtpFromResponse response) {
                    try {
                        if (response.getSts() == 1) {
                            // The server returns a phone and an OTP, and these are reused as
                            // username and password for a normal password login.
                            loginWithPassword(response.getData().getPhone(), response.getData().getOtp());
                        } else if (response.getSts() == 0 && response.getMsg() != null && response.getMsg().length() > 0) {
                            AppUtils.getInstance().showToast(response.getMsg(), SignInActivity.this);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            };

            Map<String, String> params = new HashMap<>();
            // A leading "sc=" is stripped, so param1 "sc=abc" is sent as sc1 "abc"; replaceAll
            // removes every occurrence, not just the prefix.
            params.put("sc1", DoorAppController.getInstance().getAutoLoginModel().getParam1().replaceAll("sc=", ""));
            params.put("sc2", DoorAppController.getInstance().getAutoLoginModel().getParam2());
            if (DoorAppController.getInstance().getAutoLoginModel().getParam3() != null) {
                params.put("sc3", DoorAppController.getInstance().getAutoLoginModel().getParam3());
            }

            ApiRequest<OtpFromResponse> request = new ApiRequest<>(ApiUrls.otpFromUrl, params, Method.POST,
                    callback, OtpFromResponse.class);
            request.execute("Please wait...", getSupportFragmentManager());
        }
    }


    private void requestOtp() {
        Logger.error("morgan", "requestOTP");
        // The phone is formatted once here, and the same value is used for the request URL, the
        // stored "user_email" and the intent extra.
        final String inFormatPhone = AppUtils.getInstance().formatPhoneNumber(editTextEmailMobile.getText().toString(), countryCodePicker.getSelectedCountryCode());
        ResponseCallback callback = new ResponseCallback<OtpFromResponse>() {
            @Override
            public void onSuccess(OtpFromResponse response) {
                Logger.error("morgan", "requestOTP onSuccess -- " + response.getSts() + ", " + response.getMsg() + " , " + response.getData());
                if (response.getSts() == 1) {
                    // The checkbox is unchecked on both outcomes, so ticking it again in onClick
                    // sends a new request.
                    loginCheckbox.setChecked(false);
                    PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "user_email", inFormatPhone);
                    Intent intent = new Intent(SignInActivity.this, OTPVerificationActivity.class);
                    intent.putExtra("bundle_key", true);
                    intent.putExtra("phone", inFormatPhone);
                    startActivity(intent);
                    // Crashlytics is tagged with the raw field text, not the formatted number.
                    FirebaseCrashlytics.getInstance().setUserId(editTextEmailMobile.getText().toString().trim());
                    FirebaseCrashlytics.getInstance().setCustomKey("email", editTextEmailMobile.getText().toString().trim());

                } else {
                    loginCheckbox.setChecked(false);
                    AppUtils.getInstance().showToast(response.getMsg(), SignInActivity.this);
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        };
        String url = ApiUrls.otpRequestUrl + "?phone=" + inFormatPhone;

        ApiRequest<OtpFromResponse> request = new ApiRequest<>(url, null, Method.GET,
                callback, OtpFromResponse.class);
        request.execute("Please wait...", getSupportFragmentManager());
    }

    private void loginWithAccessToken(final String phoneNumber, final String accessToken) {
        final String tempNumber;
        // Keeps the last ten digits, so "+919876543210" (13 characters) becomes "9876543210";
        // shorter numbers are sent unchanged.
        if (phoneNumber.length() > 10) {
            tempNumber = phoneNumber.substring(phoneNumber.length() - 10);
        } else
            tempNumber = phoneNumber;
        Map<String, String> params = new HashMap<>();
        params.put("phone", tempNumber);
        params.put("accessToken", accessToken);
        ResponseCallback callback = new ResponseCallback<SigninResponse>() {
            @Override
            public void onSuccess(SigninResponse response) {
                // Passes the trimmed number as the email and an empty password, so the contact
                // listener stores the number and the server code as credentials.
                handleLoginResponse(response, tempNumber, "", accessToken);
            }

            @Override
            public void onError(VolleyError error) {
                Logger.debug("SignInActivity", error.getLocalizedMessage());
            }
        };
        Logger.error("morgan", "loginUser params " + params.keySet());
        ApiRequest<SigninResponse> request = new ApiRequest<>(ApiUrls.loginWithAccessTokenUrl, params, Method.POST,
                callback, SigninResponse.class);
        request.execute("Logging you in...", getSupportFragmentManager());
    }

    /**
     * An inner class so it can use the activity's views, handler, timeoutRunnable and
     * loadingDialog; it is built by UserNameCallback with the user from the name lookup and the
     * formatted phone.
     */
    class TruecallerVerificationCallback implements VerificationCallback {

        private TruecallerUser truecallerUser;
        private String phone;

        TruecallerVerificationCallback(TruecallerUser truecallerUser, String phone) {
            this.truecallerUser = truecallerUser;
            this.phone = phone;
        }

        @Override
        public void onRequestSuccess(int requestCode, VerificationDataBundle extras) {
            if (requestCode == VerificationCallback.TYPE_MISSED_CALL_INITIATED) {
                Logger.debug("SignInActivity", "TYPE_MISSED_CALL_INITIATED");
                // Shows the verify panel and hides the loading dialog while the missed call is
                // awaited, then arms the timeout that falls back to OTP.
                verifyLayout.setVisibility(View.VISIBLE);
                if (loadingDialog != null && loadingDialog.isAdded()) {
                    loadingDialog.dismissAllowingStateLoss();
                }
                startMissedCallTimer();
                AppUtils.getInstance().logEvent("SignIn_MissedCallInitiate", "SignIn_MissedCallInitiate");
            } else if (requestCode == VerificationCallback.TYPE_MISSED_CALL_RECEIVED) {
                Logger.debug("SignInActivity", "TYPE_MISSED_CALL_RECEIVED");
                if (truecallerUser != null) {
                    try {
                        // A failure to show the dialog, for example after the activity state is
                        // saved, is only logged so verification still continues.
                        loadingDialog.show(getSupportFragmentManager(), "SignInActivity");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    TrueProfile trueProfile = new TrueProfile.Builder(truecallerUser.getFirstName(), truecallerUser.getLastName()).build();
                    // Passes this same callback, so the result of the missed-call verification
                    // comes back here as TYPE_VERIFICATION_COMPLETE.
                    TruecallerSDK.getInstance().verifyMissedCall(trueProfile, this);
                }

                verifyLayout.setVisibility(View.GONE);
                // The call has arrived, so the pending OTP fallback is cancelled even when
                // truecallerUser is null.
                handler.removeCallbacks(timeoutRunnable);
                AppUtils.getInstance().logEvent("SignIn_MissedCallReceived", "SignIn_MissedCallReceived");
            } else if (requestCode == VerificationCallback.TYPE_VERIFICATION_COMPLETE) {
                Logger.debug("SignInActivity", "TYPE_VERIFICATION_COMPLETE");
                if (extras != null) {
                    String accessToken = extras.getString("accessToken");
                    Logger.debug("SignInActivity", "accessToken present: " + !TextUtils.isEmpty(accessToken));
                    if (!TextUtils.isEmpty(accessToken)) {
                        // Uses the phone that was entered, because this bundle is only read for
                        // the access token.
                        loginWithAccessToken(phone, accessToken);
                    } else {
                        AppUtils.getInstance().showToast(getString(R.string.something_went_wrong_please_try_again_in_some_time), SignInActivity.this);
                    }
                    verifyLayout.setVisibility(View.GONE);
                    if (loadingDialog != null && loadingDialog.isAdded()) {
                        loadingDialog.dismissAllowingStateLoss();
                    }
                    AppUtils.getInstance().logEvent("SignIn_VerificationComplete", "SignIn_VerificationComplete");
                }
            } else if (requestCode == VerificationCallback.TYPE_PROFILE_VERIFIED_BEFORE) {
                Logger.debug("SignInActivity", "TYPE_PROFILE_VERIFIED_BEFORE");
                if (extras != null && extras.getProfile() != null) {
                    String accessToken = extras.getProfile().accessToken;
                    // This path uses the number from the SDK profile, which may carry a country
                    // prefix; loginWithAccessToken keeps only its last ten digits.
                    String phoneNumber = extras.getProfile().phoneNumber;
                    Logger.debug("SignInActivity", "accessToken present: " + !TextUtils.isEmpty(accessToken) + " phone: " + phoneNumber);
                    if (!TextUtils.isEmpty(accessToken)) {
                        loginWithAccessToken(phoneNumber, accessToken);
                    } else {
                        AppUtils.getInstance().showToast(getString(R.string.something_went_wrong_please_try_again_in_some_time), SignInActivity.this);
                    }
                    verifyLayout.setVisibility(View.GONE);
                    if (loadingDialog != null && loadingDialog.isAdded()) {
                        loadingDialog.dismissAllowingStateLoss();
                    }
                    AppUtils.getInstance().logEvent("SignIn_AlreadyVerified", "SignIn_AlreadyVerified");
                }
            } else if (requestCode == VerificationCallback.TYPE_OTP_INITIATED) {
                Logger.debug("SignInActivity", "TYPE_OTP_INITIATED");
                if (loadingDialog != null && loadingDialog.isAdded()) {
                    loadingDialog.dismissAllowingStateLoss();
                }
                // Cancels any pending timer and runs the fallback at once, so OTP starts
                // immediately instead of after the timeout.
                handler.removeCallbacks(timeoutRunnable);
                timeoutRunnable.run();
                AppUtils.getInstance().logEvent("SignIn_OtpInitiate", "SignIn_OtpInitiate");
                AppUtils.getInstance().logEvent("SignIn_PermissionDenied", "SignIn_PermissionDenied");
            }


            Logger.debug("SignInActivity", "extras: " + extras);
        }

        @Override
        public void onRequestFailure(int requestCode, TrueException e) {
            Logger.debug("SignInActivity", "requestCode:" + requestCode + " e " + e.getExceptionMessage());
            if (loadingDialog != null && loadingDialog.isAdded()) {
                loadingDialog.dismissAllowingStateLoss();
            }
            // Any Truecaller failure ends the same way: dismiss the dialog, cancel the timer and
            // fall back to the OTP request at once.
            handler.removeCallbacks(timeoutRunnable);
            timeoutRunnable.run();
            AppUtils.getInstance().logEvent("SignIn_TruecallerFailed", "SignIn_TruecallerFailed - " + e.getExceptionType());
        }
    }

    private void startMissedCallTimer() {
        // The delay is read from "missed_call_timeout" in milliseconds and defaults to 10000,
        // which is ten seconds.
        int millis = PreferenceStore.getInstance().getInt(this, "missed_call_timeout", 10000);

        handler.postDelayed(timeoutRunnable, millis);
    }

    /**
     * Returns true only when the id is a valid email or phone for the picker and the trimmed
     * password is not blank; every failing branch sets an error on a field.
     */
    private boolean validateCredentials() {
        emailValid = false;
        String userId = editTextEmailMobile.getText().toString();
        editTextEmailMobile.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        if (userId.length() == 0)
            editTextEmailMobile.setError(getString(R.string.enter_your_email));

        else if (AppUtils.getInstance().isPhoneNumber(userId)) {

            if (AppUtils.isValidMobileNumber(userId, countryCodePicker)) {
                AppUtils.getInstance().setupPhoneInput(editTextEmailMobile, countryCodePicker, countryCodePicker.getSelectedCountryCode());
                emailValid = true;
            } else {

                // For code 91 the message only appears when the length is not ten; for other codes
                // only when it is under nine, so some invalid numbers fail without a message.
                if (countryCodePicker.getSelectedCountryCode().equalsIgnoreCase("91") && userId.length() != 10) {
                    editTextEmailMobile.setError(getString(R.string.please_enter_10_digit_phone_number));
                } else if (!countryCodePicker.getSelectedCountryCode().equalsIgnoreCase("91") && userId.length() < 9) {
                    editTextEmailMobile.setError(getString(R.string.please_enter_10_digit_phone_number));

                }
            }
        } else if (!AppUtils.isValidEmail(userId)) {
            editTextEmailMobile.setError(getString(R.string.invalid_email));

        } else if (AppUtils.isValidEmail(userId)) {
            emailValid = true;

        }
        // The blank-password error is only shown once the id is valid, so the user fixes one field
        // at a time.
        if (emailValid) {
            if (TextUtils.isEmpty(editTextPassword.getText().toString().trim())) {
                passwordWrapper.setErrorEnabled(true);
                passwordWrapper.setError("Password field cannot be blank");
            }
        }
        return emailValid && !TextUtils.isEmpty(editTextPassword.getText().toString().trim());
    }

    private void verifyPhoneNumber(final String phone) {
        UserNameCallback callback = new UserNameCallback(this, phone);
        // The formatted phone replaces the "@phone" placeholder in the URL, and UserNameCallback
        // decides the next step.
        String url = ApiUrls.userNameUrl.replace("@phone", phone);
        ApiRequest<UserNameResponse> request = new ApiRequest<>(url, new HashMap<>(), Method.GET,
                callback, UserNameResponse.class);
        request.execute("Verifying you...", getSupportFragmentManager());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the Truecaller SDK so it can handle results from
        // screens it opened.
        TruecallerSDK.getInstance().onActivityResultObtained(this, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imgBack:
                finish();
                break;

            case R.id.loginCheckbox:
                // Acts only when the box becomes checked; unchecking sends nothing.
                if (loginCheckbox.isChecked()) {
                    if (AppUtils.isValidPhoneForCountry(editTextEmailMobile.getText().toString().trim(), countryCodePicker)) {
                        requestOtp();
                    } else {
                        editTextEmailMobile.setError("Enter your Mobile Number");
                        loginCheckbox.setChecked(false);
                    }
                }
                break;

            case R.id.buttonLogin:

                // Only a phone number valid for the selected country takes the Truecaller path;
                // emails and invalid phones go to validateCredentials, which shows the error.
                if (AppUtils.getInstance().isPhoneNumber(editTextEmailMobile.getText().toString()) && AppUtils.isValidPhoneForCountry(editTextEmailMobile.getText().toString(), countryCodePicker)) {
                    AppUtils.getInstance().logEvent("SignIn_NumberVerification", "SignIn_NumberVerification");
                    verifyPhoneNumber(AppUtils.getInstance().formatPhoneNumber(editTextEmailMobile.getText().toString().trim(), countryCodePicker.getSelectedCountryCode()));
                } else {

                    AppUtils.getInstance().logEvent("SignIn_EmailVerification", "SignIn_EmailVerification");
                    if (validateCredentials()) {
                        loginWithPassword(editTextEmailMobile.getText().toString().trim(), editTextPassword.getText().toString().trim());
                    }

                }

                break;

            case R.id.textViewSignUp:
                Intent signUpintent = new Intent(SignInActivity.this, SignUpActivity.class);

                startActivity(signUpintent);

                break;

            case R.id.referLinearLayout:
                Intent refer = new Intent(this,ReferSocietyActivity.class);
                startActivity(refer);
                break;

            case R.id.textViewForgotPassword:
                // Forgot-password uses email OTP only, so a phone number here gets the "valid
                // email" toast.
                String phone = editTextEmailMobile.getText().toString().trim().replace("+91 ", "");
                if (AppUtils.isValidEmail(phone)) {
                    Intent intent = new Intent(SignInActivity.this, OTPVerificationActivity.class);
                    intent.putExtra("loginViaEmailOtp", true);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                } else {
                    AppUtils.getInstance().showToast("Please enter valid email", this);
                }
                break;

            case R.id.textViewSendOTP:
                if (TextUtils.isEmpty(editTextEmailMobile.getText().toString().trim())) {
                    editTextEmailMobile.setError(getString(R.string.please_enter_10_digit_phone_number));

                } else if ((countryCodePicker.getSelectedCountryCode().equalsIgnoreCase("91") && editTextEmailMobile.getText().toString().trim().length() < 10) || (!countryCodePicker.getSelectedCountryCode().equalsIgnoreCase("91") && editTextEmailMobile.getText().toString().trim().length() < 9)) {
                    editTextEmailMobile.setError(getString(R.string.please_enter_10_digit_phone_number));

                } else {
                    requestOtp();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_d9d9d9));
        superView = findViewById(android.R.id.content);
        setContentView(R.layout.activity_sign_in);
        initViews();
        setClickListeners();
        checkPlayServices();
        if (getIntent() != null && getIntent().hasExtra("deeplink")) {
            deepLink = getIntent().getStringExtra("deeplink");
        }
        // The dialog is made non-cancelable so the user cannot close it while verification is
        // running.
        loadingDialog = new ProgressDialogFragment();
        loadingDialog.setCancelable(false);
    }

    /**
     * Delivered on the main thread only while the activity is registered between onStart and
     * onStop; autoLogin re-checks params 1 and 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MyEvent event) {
        if (event != null && event.getKey() != null && event.getKey().equalsIgnoreCase("autoLoginBroadcast")) {
            if (DoorAppController.getInstance().getAutoLoginModel() != null)
                autoLogin();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redeems pending auto-login data each time the screen resumes, until a successful login
        // clears the model.
        if (DoorAppController.getInstance() != null && DoorAppController.getInstance().getAutoLoginModel() != null && DoorAppController.getInstance().getAutoLoginModel().getParam1() != null && DoorAppController.getInstance().getAutoLoginModel().getParam2() != null) {
            autoLogin();
        }
        isActive = true;

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration pairs with unregister in onStop, so onMessageEvent only runs while the
        // screen is started.
        EventBus.getDefault().register(this);


    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
