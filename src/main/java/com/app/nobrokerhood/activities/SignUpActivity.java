/*
 * Drives the sign-up screen: it collects name, email, password and mobile number, validates them
 * on Continue, then picks one of four account paths. A Truecaller profile passed in the intent
 * goes straight to createAccount with its signed payload. A phone number passed in the intent
 * starts Truecaller missed-call verification, whose callback later calls createAccount with an
 * access token. An email passed in the intent starts a username check. Anything else posts to the
 * plain signup API and then requests an OTP. Every failed or timed-out Truecaller step lands in
 * missedCallTimeoutTask, which hides the verify panel and runs the plain signup. Validation state
 * in inputValid and focusedField is shared between validateAndContinue and the text watchers it
 * attaches.
 */
package com.app.nobrokerhood.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.fragments.ContactUpdateListener;
import com.app.nobrokerhood.fragments.ProgressDialogFragment;
import com.app.nobrokerhood.models.OtpFromResponse;
import com.app.nobrokerhood.models.ResidentApartment;
import com.app.nobrokerhood.models.SigninResponse;
import com.app.nobrokerhood.models.UserDataWrapper;
import com.app.nobrokerhood.models.UserNameResponse;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.EncryptedFileStore;
import com.app.nobrokerhood.utilities.Logger;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.hbb20.CountryCodePicker;
import com.truecaller.android.sdk.TrueException;
import com.truecaller.android.sdk.TrueProfile;
import com.truecaller.android.sdk.TruecallerSDK;
import com.truecaller.android.sdk.clients.VerificationCallback;
import com.truecaller.android.sdk.clients.VerificationDataBundle;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click listener: Continue (button or surrounding layout) runs validation,
 * and Back or Login closes the screen.
 */
public class SignUpActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {

    private ImageView backImage;
    private ImageView missedCallImage;
    private TextView loginTextView;
    private TextView termsTextView;
    private RelativeLayout continueLayout;
    private EditText emailField;

    /**
     * Package-private so EmailPermissionAllowTask in the same package can show it. One
     * non-cancelable instance is created in onCreate and is shown and dismissed across the
     * Truecaller steps.
     */
    ProgressDialogFragment loadingDialog;

    /**
     * Both values come from the intent in onCreate. When non-empty they lock their fields, and in
     * validateAndContinue they choose the Truecaller path (phone) or the username-check path
     * (email).
     */
    private String phoneNumber;
    private String emailAddress;

    /**
     * Starts true and is flipped by onPause and onResume. The timeout task checks it, so a
     * fallback that fires while the screen is paused does nothing.
     */
    private boolean isResumed = true;

    /**
     * Created with the no-argument constructor during field initialisation, so it posts to the
     * thread that builds the activity. It is used only to post and cancel missedCallTimeoutTask.
     */
    private Handler handler = new Handler();
    CountryCodePicker countryCodePicker;
    private EditText nameField;
    private EditText passwordField;
    private EditText mobileField;
    private TextInputLayout nameLayout;
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    private Button continueButton;
    /**
     * Parsed from the "truecallerProfile" JSON extra in onCreate. It stays null when the extra is
     * absent or fails to parse, and when non-null it takes priority over every other path in
     * validateAndContinue.
     */
    private TrueProfile truecallerProfile;
    private ConstraintLayout verifyLayout;

    // Falls back to the plain sign-up flow when the screen is still visible
    Runnable missedCallTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // The task is posted with a delay by startMissedCallTimeout and is also run directly
            // as the fallback from permission denial, a non-91 country code, SDK exceptions and
            // Truecaller failures. Each of those ends in submitSignUp.
            if (SignUpActivity.this.isResumed) {
                verifyLayout.setVisibility(View.GONE);
                submitSignUp();
                AppUtils.getInstance().logEvent("SignUp_OtpFlow", "SignUp_OtpFlow");
            }
        }
    };
    /**
     * Shared with the watchers. validateAndContinue recomputes it over all fields, but each
     * watcher sets it from its own field alone, so its value between Continue taps reflects the
     * last edited watched field.
     */
    boolean inputValid = false;
    /**
     * Holds the last field that failed validation. Later checks overwrite earlier ones, so the
     * lowest failing field on the form gets focus.
     */
    View focusedField = null;


    /**
     * Handles the create-account response. An sts of 0 is treated as failure and only shows the
     * server message when there is one. Any other sts records the login, caches credentials and
     * user flags, and then refreshes user data before choosing the next screen.
     */
    private void handleLoginResponse(SigninResponse signupResponse) {
        if (signupResponse.getSts() == 0) {
            if (!TextUtils.isEmpty(signupResponse.getMsg())) {
                AppUtils.getInstance().showToast(signupResponse.getMsg(),SignUpActivity.this);
            }
        } else {
            AppUtils.getInstance().logAnalyticsEvent("Login", "SignUp", new HashMap<String, Object>());
            AppUtils.getInstance().registerGcmToken();
            if (signupResponse.getData() != null) {
                PreferenceStore.getInstance().putString(SignUpActivity.this, "passcode_pref", signupResponse.getData().getCode());
            }
            // The "user_email" preference is filled from the mobile field, not the email field,
            // with a leading "+91 " removed. For example, "+91 9876543210" is stored as
            // "9876543210".
            PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "user_email", mobileField.getText().toString().trim().replace("+91 ", ""));
            PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "user_password", passwordField.getText().toString().trim());
            FirebaseCrashlytics.getInstance().setUserId(emailField.getText().toString().trim());
            FirebaseCrashlytics.getInstance().setCustomKey("email", emailField.getText().toString().trim());
            if (signupResponse.getData() != null) {
                PreferenceStore.getInstance().putBoolean(SignUpActivity.this, "userVerifiedPref", signupResponse.getData().getUser().isUserVerified());
            }
            // Runs once refreshUserData reports an update, and reads the freshly cached user data
            // to decide where to go.
            ContactUpdateListener updateListener = new ContactUpdateListener() {
                @Override
                public void onUpdated() {
                    // Builds the store with the same name, model and folder each time. getCached's
                    // result is dereferenced immediately, so the refresh is expected to have
                    // filled it.
                    EncryptedFileStore<UserDataWrapper> dataFileStore = new EncryptedFileStore<>(getApplicationContext(), "user_data", UserDataWrapper.class, "/db/custom");
                    UserDataWrapper userData = dataFileStore.getCached();
                    if (userData.getData() != null && userData.getData().getApartments() != null) {
                        for (ResidentApartment applications : userData.getData().getApartments()) {
                            // The first apartment whose ownership type matches one of the four
                            // values, ignoring case, sends the user home and returns. For example,
                            // "owner" matches. Apartments with a null type are skipped.
                            if (applications.getApartment().getOwnershipType() != null && (applications.getApartment().getOwnershipType().equalsIgnoreCase("OWNER_FAMILY") ||
                                    applications.getApartment().getOwnershipType().equalsIgnoreCase("RESIDENT_FAMILY") ||
                                    applications.getApartment().getOwnershipType().equalsIgnoreCase("OWNER") ||
                                    applications.getApartment().getOwnershipType().equalsIgnoreCase("RESIDENT"))) {
                                Intent fplIntent = new Intent(SignUpActivity.this, HomeActivity.class);
                                fplIntent.putExtra("bundleTitleKey", true);
                                // The two flags are separate bits, so adding them equals OR-ing
                                // them. Clearing the task keeps Back from returning to sign-up.
                                fplIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK + Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(fplIntent);
                                return;
                            }
                        }
                    }
                    // Reached when no apartment matched, including when the data or the apartment
                    // list is null. The user is sent to pick a locality instead.
                    Logger.error("SignUpActivity", "data updated");
                    Intent fplIntent = new Intent(SignUpActivity.this, SelectLocalityActivity.class);
                    fplIntent.putExtra("fromLogin", true);
                    fplIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK + Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(fplIntent);
                }
            };
            AppUtils.getInstance().refreshUserData(SignUpActivity.this, updateListener);
        }
    }

    /**
     * Plain sign-up used when no Truecaller route applies. It posts the form fields to the signup
     * endpoint under keys phone, email, name and pass, with the phone formatted for the selected
     * country code.
     */
    private void submitSignUp() {
        ResponseCallback<SigninResponse> signUpResponseResponseCallback = new ResponseCallback<SigninResponse>() {
            @Override
            public void onSuccess(SigninResponse signupResponse) {
                Logger.error("jordan", "SignUpActivity onSuccess response " + signupResponse);
                // The failure rule matches handleLoginResponse. On success the same credentials
                // and Crashlytics keys are stored, but the next step is an OTP request rather than
                // a data refresh.
                if (signupResponse.getSts() == 0) {
                    if (!TextUtils.isEmpty(signupResponse.getMsg())) {
                        AppUtils.getInstance().showToast(signupResponse.getMsg(), SignUpActivity.this);
                    }
                } else {
                    AppUtils.getInstance().logAnalyticsEvent("Login", "SignUp", new HashMap<String, Object>());
                    AppUtils.getInstance().registerGcmToken();
                    if (signupResponse.getData() != null) {
                        PreferenceStore.getInstance().putString(SignUpActivity.this, "passcode_pref", signupResponse.getData().getCode());
                    }
                    PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "user_email", mobileField.getText().toString().trim().replace("+91 ", ""));
                    PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "user_password", passwordField.getText().toString().trim());
                    FirebaseCrashlytics.getInstance().setUserId(emailField.getText().toString().trim());
                    FirebaseCrashlytics.getInstance().setCustomKey("email", emailField.getText().toString().trim());
                    requestOtp();
                    if (signupResponse.getData() != null) {
                        PreferenceStore.getInstance().putBoolean(SignUpActivity.this, "userVerifiedPref", signupResponse.getData().getUser().isUserVerified());
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("phone", AppUtils.getInstance().formatPhoneNumber(mobileField.getText().toString().trim(), countryCodePicker.getSelectedCountryCode()));
        params.put("email", emailField.getText().toString());
        params.put("name", nameField.getText().toString());
        params.put("pass", passwordField.getText().toString());

        String url = ApiUrls.BASE_URL + "api/v1/user/signup";
        ApiRequest<SigninResponse> apiRequest = new ApiRequest<>(url, params, Request.Method.POST, signUpResponseResponseCallback, SigninResponse.class);
        apiRequest.show("Please wait...", getSupportFragmentManager());
    }

    /**
     * Asks the OTP endpoint to send a code to the formatted number. The mobile text is not trimmed
     * here, unlike in submitSignUp.
     */
    private void requestOtp() {
        Logger.error("jordan", "requestOTP");
        String mobileNumber = AppUtils.getInstance().formatPhoneNumber(mobileField.getText().toString(), countryCodePicker.getSelectedCountryCode());

        ResponseCallback<OtpFromResponse> otpResponseResponseCallback = new ResponseCallback<OtpFromResponse>() {
            @Override
            public void onSuccess(OtpFromResponse response) {
                Logger.error("jordan", "requestOTP onSuccess -- " + response.getSts() + ", " + response.getMsg());
                Intent otpIntent = new Intent(SignUpActivity.this, OTPVerificationActivity.class);
                otpIntent.putExtra("phone", mobileNumber);
                startActivity(otpIntent);
            }

            @Override
            public void onError(VolleyError error) {

            }
        };

        // The number is appended to the query string as is, without URL encoding.
        String url = ApiUrls.OTP_URL + "?phone=" + mobileNumber;

        ApiRequest<OtpFromResponse> apiRequest = new ApiRequest<>(url, null, Request.Method.GET, otpResponseResponseCallback, OtpFromResponse.class);

        apiRequest.show("Please wait...", getSupportFragmentManager());
    }

    /**
     * Creates the account through CREATE_ACCOUNT_URL. Callers pass either a Truecaller access
     * token or a profile payload, signature and algorithm, with the unused ones empty, so each
     * request carries only one credential set.
     */
    private void createAccount(String phone, String email, String name, String password, String accessToken, String payload, String signature, String signatureAlgorithm) {

        // The backend expects the last ten digits only
        if (phone.length() > 10) {
            // For example, "919876543210" (12 characters) becomes "9876543210". A string of 10
            // characters or fewer is sent unchanged.
            phone = phone.substring(phone.length() - 10);
        }

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("email", email);
        params.put("name", name);
        params.put("password", password);
        // Optional credentials are added only when non-empty, so the empty strings passed by
        // callers never reach the request.
        if (!TextUtils.isEmpty(accessToken)) {
            params.put("accessToken", accessToken);
        }
        if (!TextUtils.isEmpty(payload)) {
            params.put("payload", payload);
        }
        if (!TextUtils.isEmpty(signature)) {
            params.put("signature", signature);
        }
        if (!TextUtils.isEmpty(signatureAlgorithm)) {
            params.put("signatureAlgorithm", signatureAlgorithm);
        }

        ResponseCallback<SigninResponse> loginCallback = new ResponseCallback<SigninResponse>() {
            @Override
            public void onSuccess(SigninResponse response) {
                // Success goes through handleLoginResponse, which applies its own sts check and
                // navigation.
                SignUpActivity.this.handleLoginResponse(response);
            }

            @Override
            public void onError(VolleyError error) {
                Logger.debug("TRUECALLER", error.getLocalizedMessage());
            }
        };

        Logger.error("jordan", "loginUser params " + params.keySet());
        ApiRequest<SigninResponse> apiRequest = new ApiRequest<>(ApiUrls.CREATE_ACCOUNT_URL, params, Request.Method.POST, loginCallback, SigninResponse.class);
        apiRequest.show("Creating your account...", getSupportFragmentManager());
    }

    private void startMissedCallTimeout() {
        // The delay is in milliseconds and defaults to 10000 (10 s) when the preference is unset.
        // The posted task is cancelled when the missed call arrives, when the code-1 branch runs,
        // or when Truecaller fails.
        int timeout = PreferenceStore.getInstance().getInt(SignUpActivity.this, "missed_call_timeout", 10000);
        this.handler.postDelayed(this.missedCallTimeoutTask, timeout);
    }

    /**
     * Each call attaches another listener, and validateAndContinue can call it twice in one pass.
     * Every attached listener re-checks the whole email field on each edit.
     */
    private void addEmailWatcher() {
        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The checks run in order: empty (after trimming) shows enter_your_email, then
                // text that fails Patterns.EMAIL_ADDRESS shows invalid_email, and otherwise the
                // error is cleared and inputValid becomes true.
                if (TextUtils.isEmpty(emailField.getText().toString().trim())) {
                    inputValid = false;
                    emailLayout.setErrorEnabled(true);
                    emailLayout.setError(getString(R.string.enter_your_email));
                } else if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
                    inputValid = false;
                    emailLayout.setErrorEnabled(true);
                    emailLayout.setError(getString(R.string.invalid_email));
                } else {
                    inputValid = true;
                    emailLayout.setErrorEnabled(false);
                }
            }
        });
    }

    /**
     * Validates the form and starts the chosen sign-up path. Every check runs, even after one
     * fails, so every invalid field shows its error in the same tap. Each failing check also
     * attaches a watcher that updates the error live.
     */
    private void validateAndContinue() {
        inputValid = true;
        focusedField = null;
        if (TextUtils.isEmpty(nameField.getText().toString().trim())) {
            focusedField = nameField;
            inputValid = false;
            nameLayout.setErrorEnabled(true);
            nameLayout.setError(getString(R.string.enter_name));
            // The name watcher is inline rather than a helper. It flips inputValid and the name
            // error on every edit.
            nameField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(nameField.getText().toString().trim())) {
                        nameLayout.setErrorEnabled(true);
                        nameLayout.setError(getString(R.string.enter_name));
                        inputValid = false;
                    } else {
                        nameLayout.setErrorEnabled(false);
                        inputValid = true;
                    }
                }
            });
        }
        // An empty email also fails the pattern check below, so both run: the invalid_email
        // message replaces enter_your_email and a second watcher is added.
        if (TextUtils.isEmpty(emailField.getText().toString().trim())) {
            focusedField = emailField;
            inputValid = false;
            emailLayout.setErrorEnabled(true);
            emailLayout.setError(getString(R.string.enter_your_email));
            addEmailWatcher();
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
            focusedField = emailField;
            inputValid = false;
            emailLayout.setErrorEnabled(true);
            emailLayout.setError(getString(R.string.invalid_email));
            addEmailWatcher();
        }
        if (TextUtils.isEmpty(passwordField.getText().toString().trim())) {
            focusedField = passwordField;
            inputValid = false;
            passwordLayout.setError(getString(R.string.enter_password));
            addPasswordWatcher();
        }
        // Validation works on the number as formatted with the picker's country code, while the
        // paths below mostly use the raw field text.
        String mobileNumber = AppUtils.getInstance().formatPhoneNumber(mobileField.getText().toString().trim(), countryCodePicker.getSelectedCountryCode());
        if (TextUtils.isEmpty(mobileNumber)) {
            focusedField = mobileField;
            inputValid = false;
            mobileField.setError("Please Enter Mobile Number");
            addMobileWatcher();
        }
        // Minimum length of the formatted number: 10 for code "91", 9 for any other code. For
        // example, an 8-character number under code "44" fails.
        if ((countryCodePicker.getSelectedCountryCode().equalsIgnoreCase("91") && mobileNumber.length() < 10) || ((!countryCodePicker.getSelectedCountryCode().equalsIgnoreCase("91") && mobileNumber.length() < 9))) {
            focusedField = mobileField;
            inputValid = false;
            mobileField.setError("Please enter valid mobile number");
            addMobileWatcher();
        }
        if (!AppUtils.isValidMobileNumber(mobileNumber, countryCodePicker)) {
            focusedField = mobileField;
            inputValid = false;
            mobileField.setError("Please enter valid mobile number");
            addMobileWatcher();
        }
        // Every failing check sets focusedField, so an invalid form always focuses a field and
        // returns here.
        if (!inputValid) {
            if (focusedField != null) {
                focusedField.requestFocus();
                return;
            }
        }
        if (focusedField != null) {
            focusedField.clearFocus();
        }
        // Path order is Truecaller profile, then intent phone, then intent email, then plain
        // signup. Only the first matching path runs.
        if (truecallerProfile != null) {
            AppUtils.getInstance().logEvent("SignUp_FromTruecaller", "SignUp_FromTruecaller");
            // The profile path sends the field text with "+91 " removed, an empty access token,
            // and the profile's payload, signature and algorithm.
            createAccount(mobileField.getText().toString().replace("+91 ", ""),
                    emailField.getText().toString(),
                    nameField.getText().toString(),
                    passwordField.getText().toString(),
                    "",
                    truecallerProfile.payload,
                    truecallerProfile.signature,
                    truecallerProfile.signatureAlgorithm);
        } else if (!TextUtils.isEmpty(phoneNumber)) {
            if (!countryCodePicker.getSelectedCountryCode().equalsIgnoreCase("91")) {
                AppUtils.getInstance().logEvent("SignUp_PermissionNotNow", "SignUp_Permission_NotNow");
                // Outside code "91" Truecaller is not tried, and the fallback runs at once, ending
                // in submitSignUp.
                this.missedCallTimeoutTask.run();
            } else {
                // The first runnable runs when the permissions are granted and the second when
                // they are not. Both routes can end in the same fallback.
                AppUtils.checkTruecallerPermissions(SignUpActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.getInstance().logEvent("SignUp_AllowPermission", "SignUp_AllowPermission");
                        loadingDialog.show(getSupportFragmentManager(), "SignUpActivity");
                        try {
                            // The verification request is tried twice. If both attempts throw, the
                            // dialog is dismissed and the plain sign-up fallback runs, so the user
                            // is never left on a spinner.
                            TruecallerSDK.getInstance().requestVerification("IN", phoneNumber, new TruecallerVerificationCallback(phoneNumber), SignUpActivity.this);
                        } catch (Exception e) {
                            Logger.logException(e);
                            try {
                                TruecallerSDK.getInstance().requestVerification("IN", phoneNumber, new TruecallerVerificationCallback(phoneNumber), SignUpActivity.this);
                            } catch (Exception e1) {
                                Logger.logException(e1);
                                loadingDialog.dismissAllowingStateLoss();
                                SignUpActivity.this.missedCallTimeoutTask.run();
                            }
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.getInstance().logEvent("SignUp_PermissionNotNow", "SignUp_Permission_NotNow");
                        SignUpActivity.this.missedCallTimeoutTask.run();
                    }
                });
            }
        } else if (!TextUtils.isEmpty(emailAddress)) {
            AppUtils.getInstance().logEvent("SignUp_EmailFlow", "SignUp_EmailFlow");
            // Passes the number formatted with the country code. The result is handled by
            // SignUpUserNameCallback, which keeps this activity and the phone.
            verifyUserExists(mobileNumber);
        } else {
            submitSignUp();
        }
    }

    /**
     * Each call attaches another listener. The watcher only updates inputValid and never clears
     * the field error set by validateAndContinue.
     */
    private void addMobileWatcher(){
        mobileField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Valid only when the trimmed text, after "+91 " is removed, is exactly 10
                // characters, whatever country is selected. For example, "+91 98765" becomes
                // "98765" (5 characters) and is invalid.
                String mobileNumber = mobileField.getText().toString().trim().replace("+91 ","");

                if (TextUtils.isEmpty(mobileNumber)) {
                    inputValid = false;
                } else if(mobileNumber.length() != 10) {
                    inputValid = false;
                }else {
                    inputValid = true;
                }
            }
        });
    }

    /**
     * Each call attaches another listener. Any non-blank password counts as valid.
     */
    private void addPasswordWatcher(){
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(passwordField.getText().toString().trim())) {
                    inputValid = false;
                    passwordLayout.setErrorEnabled(true);
                    passwordLayout.setError(getString(R.string.enter_password));
                } else {
                    inputValid = true;
                    passwordLayout.setErrorEnabled(false);
                }
            }
        });
    }

    private void verifyUserExists(String mobileNumber) {
        SignUpUserNameCallback userNameCallback = new SignUpUserNameCallback(SignUpActivity.this, mobileNumber);
        ApiRequest<UserNameResponse> apiRequest = new ApiRequest<>(ApiUrls.USER_NAME_CHECK_URL.replace("@phone", mobileNumber), new HashMap<String, String>(), Request.Method.GET, userNameCallback, UserNameResponse.class);
        apiRequest.show("Verifying you...", getSupportFragmentManager());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before setContentView. Asking the window for the content frame builds its decor,
        // so the frame exists and is the same view that setContentView then fills.
        superView = findViewById(android.R.id.content);
        setContentView(R.layout.activity_sign_up);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_d9d9d9));

        verifyLayout = (ConstraintLayout) findViewById(R.id.clVerify);
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(this);

        missedCallImage = (ImageView) findViewById(R.id.imgMissedCallBg);

        continueButton = (Button) findViewById(R.id.btnContinue);
        continueButton.setOnClickListener(this);
        TextView signUpDetailTextView = (TextView) findViewById(R.id.textViewSignUpDetail);
        TextView signUpTextView = (TextView) findViewById(R.id.textViewSignUp);
        TextView alreadyMemberTextView = (TextView) findViewById(R.id.textViewAlreadyMember);
        TextView signUpTitleTextView = (TextView) findViewById(R.id.text_view_signup);
        emailField = (EditText) findViewById(R.id.editTextEmail);
        nameField = (EditText) findViewById(R.id.editTextName);
        passwordField = (EditText) findViewById(R.id.editTextPassword);
        mobileField = (EditText) findViewById(R.id.editTextEmailMobile);
        nameLayout = (TextInputLayout) findViewById(R.id.nameWrapper);
        emailLayout = (TextInputLayout) findViewById(R.id.emailWrapper);
        passwordLayout = (TextInputLayout) findViewById(R.id.passwordWrapper);
        countryCodePicker = (CountryCodePicker) findViewById(R.id.ccp);
        this.loginTextView = (TextView) findViewById(R.id.textViewLogin);
        continueLayout = (RelativeLayout) findViewById(R.id.relativeLayoutButton);
        termsTextView = (TextView) findViewById(R.id.tvTermsConditions);
        SpannableString spannableString = new SpannableString("By proceeding your phone number will be verified by Truecaller and you Thereby accept to the Terms & Conditions");
        termsTextView.setText(spannableString);
        continueLayout.setOnClickListener(this);
        loginTextView.setOnClickListener(this);
        // Either extra may be absent. In that case getStringExtra returns null, and
        // TextUtils.isEmpty treats null as empty below.
        phoneNumber = getIntent().getStringExtra("phone_number");
        emailAddress = getIntent().getStringExtra("email");
        countryCodePicker.setAutoDetectedCountry(true);
        countryCodePicker.showNameCode(false);

        Gson jsonEncoder = new Gson();
        try {
            // Gson returns null for a null JSON string, and a malformed string throws and is
            // logged. Either way truecallerProfile stays null and that path is skipped.
            truecallerProfile = jsonEncoder.fromJson(getIntent().getStringExtra("truecallerProfile"), TrueProfile.class);
        } catch (Exception e) {
            Logger.logException(e);
        }

        countryCodePicker.setVisibility(View.VISIBLE);
        mobileField.setInputType(InputType.TYPE_CLASS_NUMBER);
        mobileField.setHint("Mobile Number");
        if (!TextUtils.isEmpty(phoneNumber)) {
            // An intent phone locks the number and the country picker. getCountryCode must return
            // only digits here, or parseInt throws and onCreate fails.
            mobileField.setText("" + AppUtils.getInstance().stripPhonePrefix(phoneNumber));
            mobileField.setEnabled(false);
            countryCodePicker.setCountryForPhoneCode(Integer.parseInt(AppUtils.getInstance().getCountryCode(phoneNumber)));
            countryCodePicker.setCcpClickable(false);
        }
        if (!TextUtils.isEmpty(emailAddress)) {
            emailField.setText(emailAddress);
            emailField.setEnabled(false);
        }

        // Runs after the phone and email extras, so profile values replace them. The name becomes
        // "first last", and the email field stays editable unless an email extra already disabled
        // it.
        if (truecallerProfile != null) {
            nameField.setText(truecallerProfile.firstName + " " + truecallerProfile.lastName);
            emailField.setText(truecallerProfile.email);
            String phone = truecallerProfile.phoneNumber;
            mobileField.setText(phone);
            mobileField.setEnabled(false);
        }

        // Created once and reused. It cannot be cancelled, so it must be dismissed by code, which
        // every Truecaller outcome does.
        loadingDialog = new ProgressDialogFragment();
        loadingDialog.setCancelable(false);

        Animation scaleAnimation = AnimationUtils.loadAnimation(SignUpActivity.this, R.anim.scale_anim);
        missedCallImage.startAnimation(scaleAnimation);

        // setFilters replaces any filters already on the name field with the control-character
        // filter.
        nameField.setFilters(new InputFilter[]{AppUtils.controlCharFilter});
        AppUtils.getInstance().setupPhoneInput(mobileField, countryCodePicker, countryCodePicker.getSelectedCountryCode());
        countryCodePicker.setCustomMasterCountries(AppUtils.getInstance().getCountryList());

        AppUtils.getInstance().lockCountryCodeForIndia(countryCodePicker);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the delayed fallback after a pause. A fallback that fired while the screen
        // was paused is not posted again.
        isResumed = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnContinue:
            case R.id.relativeLayoutButton:
                validateAndContinue();
                break;
            case R.id.imgBack:
            case R.id.textViewLogin:
                finish();
                break;
        }
    }

    /**
     * Receives Truecaller verification results and carries the phone to send when verification
     * completes. It is built here with the intent number, and in EmailPermissionAllowTask with the
     * callback's phone.
     */
    class TruecallerVerificationCallback implements VerificationCallback {

        private String phoneNumber;

        TruecallerVerificationCallback(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        @Override
        public void onRequestSuccess(int requestCode, VerificationDataBundle extras) {

            // Branches by request code, using the names the code logs. 3 (missed call initiated)
            // shows the verify panel, drops the spinner and starts the timeout so a call that
            // never comes still falls back.
            if (requestCode == 3) {
                Logger.debug("SignUpActivity", "TYPE_MISSED_CALL_INITIATED");
                SignUpActivity.this.verifyLayout.setVisibility(View.VISIBLE);
                try {
                    SignUpActivity.this.loadingDialog.dismissAllowingStateLoss();
                } catch (Exception e) {
                    Logger.logException(e);
                }
                startMissedCallTimeout();
                AppUtils.getInstance().logEvent("SignUp_MissedCallInitiate", "SignUp_MissedCallInitiate");
            } else if (requestCode == 4) {
                Logger.debug("SignUpActivity", "TYPE_MISSED_CALL_RECEIVED");
                loadingDialog.show(getSupportFragmentManager(), "SignUpActivity");
                String name = nameField.getText().toString().trim();
                String[] nameArray = name.split(" ");
                String fName = nameArray[0];
                String lName = "";
                if (nameArray.length > 1) {
                    lName = nameArray[1];
                }
                TrueProfile trueProfile = new TrueProfile.Builder(fName, lName).build();
                // This callback is passed again, so the verification result arrives back in
                // onRequestSuccess, usually as code 5.
                TruecallerSDK.getInstance().verifyMissedCall(trueProfile, this);
                SignUpActivity.this.verifyLayout.setVisibility(View.GONE);
                handler.removeCallbacks(missedCallTimeoutTask);
                AppUtils.getInstance().logEvent("SignUp_MissedCallReceived", "SignUp_MissedCallReceived");
            } else if (requestCode == 5) {
                Logger.debug("SignUpActivity", "TYPE_VERIFICATION_COMPLETE");
                if (extras != null) {
                    String accessToken = extras.getString("accessToken");
                    Logger.debug("SignUpActivity", "accessToken: " + (TextUtils.isEmpty(accessToken) ? "empty" : "present"));
                    if (!TextUtils.isEmpty(accessToken)) {
                        createAccount(phoneNumber, emailField.getText().toString(), nameField.getText().toString(), passwordField.getText().toString(), accessToken, "", "", "");
                    } else {
                        AppUtils.getInstance().showToast(getString(R.string.something_went_wrong_please_try_again_in_some_time),SignUpActivity.this);
                    }
                    SignUpActivity.this.verifyLayout.setVisibility(View.GONE);
                    if (loadingDialog != null && loadingDialog.isAdded()) {
                        loadingDialog.dismissAllowingStateLoss();
                    }
                    AppUtils.getInstance().logEvent("SignUp_VerificationComplete", "SignUp_VerificationComplete");
                }
            } else if (requestCode == 6) {
                Logger.debug("SignUpActivity", "TYPE_PROFILE_VERIFIED_BEFORE");
                if (extras != null && extras.getProfile() != null) {
                    String accessToken = extras.getProfile().accessToken;
                    String phoneNumber = extras.getProfile().phoneNumber;
                    Logger.debug("SignUpActivity", "accessToken: " + (TextUtils.isEmpty(accessToken) ? "empty" : "present") + " phone: " + phoneNumber);
                    if (!TextUtils.isEmpty(accessToken)) {
                        createAccount(phoneNumber, emailField.getText().toString(), nameField.getText().toString(), passwordField.getText().toString(), accessToken, "", "", "");
                    } else {
                        AppUtils.getInstance().showToast(getString(R.string.something_went_wrong_please_try_again_in_some_time),SignUpActivity.this);
                    }
                    SignUpActivity.this.verifyLayout.setVisibility(View.GONE);
                    if (loadingDialog != null && loadingDialog.isAdded()) {
                        loadingDialog.dismissAllowingStateLoss();
                    }
                    AppUtils.getInstance().logEvent("SignUp_AlreadyVerified", "SignUp_AlreadyVerified");
                }
            } else if (requestCode == 1) {
                if (SignUpActivity.this.loadingDialog != null && SignUpActivity.this.loadingDialog.isAdded()) {
                    SignUpActivity.this.loadingDialog.dismissAllowingStateLoss();
                }
                handler.removeCallbacks(missedCallTimeoutTask);
                SignUpActivity.this.missedCallTimeoutTask.run();
                AppUtils.getInstance().logEvent("SignUp_OtpInitiate", "SignUp_OtpInitiate");
                AppUtils.getInstance().logEvent("SignUp_PermissionDenied", "SignUp_PermissionDenied");
            }

            // Runs after every branch, including codes that match none of the branches above.
            Logger.debug("SignUpActivity", "extras: " + extras);
            if (extras != null && extras.getProfile() != null) {
                Logger.debug("SignUpActivity", "" + new Gson().toJson(extras.getProfile()));
            }
        }

        @Override
        public void onRequestFailure(int requestCode, TrueException e) {
            Logger.debug("SignUpActivity", "requestCode:" + requestCode + " e " + e.getExceptionMessage());
            SignUpActivity.this.loadingDialog.dismissAllowingStateLoss();
            handler.removeCallbacks(missedCallTimeoutTask);
            SignUpActivity.this.missedCallTimeoutTask.run();
            AppUtils.getInstance().logEvent("SignUp_TruecallerFailed", "SignUp_TruecallerFailed - " + e.getExceptionType());
        }
    }
}
