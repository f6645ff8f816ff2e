/*
 * Runs an OTP entry screen where six display boxes mirror one hidden input, and requests and
 * verifies the code in three modes: login, password reset and IVR number change. onCreate reads
 * intent extras to pick the mode and contact fields and sends the first OTP request. It also
 * starts SMS capture, through a runtime SMS_RECEIVED receiver when READ_SMS is granted and through
 * MySMSBroadcastReceiver's static handler. Any captured six-character code goes through
 * fillOtpAndVerify into verifyOtp, while the Verify button routes by email, loginViaEmailOtp and
 * otpType. After a successful check, user data is refreshed and the screen moves on to home,
 * locality selection, password change or a result for the caller.
 */
package com.app.nobrokerhood.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.activities.DoorBaseActivity;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.fragments.ContactUpdateListener;
import com.app.nobrokerhood.models.OtpFromResponse;
import com.app.nobrokerhood.models.OtpVerificationResponse;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.User;
import com.app.nobrokerhood.models.UserDataWrapper;
import com.app.nobrokerhood.receivers.MySMSBroadcastReceiver;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.EncryptedFileStore;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.views.ApiService;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own listener for focus, keys and text on the pin views, for clicks on verify, back
 * and close, and as the ApiService callback for the email-based requests.
 */
public class OTPVerificationActivity extends ScreenshotFeedbackActivity implements View.OnFocusChangeListener, View.OnKeyListener, TextWatcher, View.OnClickListener, ApiService.ResultCallback {

    private ConstraintLayout actionLayout;
    private ImageView backButton;
    /**
     * Set only from the user extra in the email flow; requestEmailOtpForUser sends nothing while
     * it is null.
     */
    private User user;
    /**
     * When true, requests and verification use the email-OTP endpoints, but only while email is
     * empty, because a non-empty email takes precedence in onClick and in the resend handler.
     */
    private boolean loginViaEmailOtp;
    /**
     * Number being verified in CHANGE_IVR mode, read from the phone extra; it is also the value
     * returned to the caller after verification.
     */
    private String ivrNumber;
    /**
     * Auto-login dialog; it is nulled on dismissal, so later dismiss calls do nothing, for example
     * when the timer finishes after an OTP has already arrived.
     */
    private ProgressDialog progressDialog;
    /**
     * Registered in onCreate or after the permission grant, and unregistered in onStop.
     */
    BroadcastReceiver smsReceiver;
    private EditText pinFirstEditText;
    private EditText pinSecondEditText;
    private EditText pinThirdEditText;
    private EditText pinFourthEditText;
    private EditText pinFifthEditText;
    private EditText pinSixthEditText;
    /**
     * Holds the OTP actually typed; the six boxes above only display its characters, and every
     * verification reads the code from here.
     */
    private EditText pinHiddenEditText;
    private TextView otpErrorTextView;
    private TextView otpTextView;
    private TextView verifyButton;
    private TextView resendOtpTextView;
    private TextView titleTextView;
    private TextView subtitleTextView;
    private View changePasswordView;
    /**
     * May carry a +91 prefix; each request first strips the literal "+91 ", so "+91 1234567890"
     * becomes "1234567890". In email-OTP login this value is sent as the email.
     */
    private String phone = "";
    /**
     * A non-empty value switches requesting and verifying to ApiService's mail calls for personId.
     */
    private String email = "";
    private String personId = "";
    /**
     * Default country code, overridden by the countryCode extra; it is sent only with the IVR OTP
     * request.
     */
    private String countryCode = "91";
    /**
     * Comes from the generateOtp extra; when there is no email, onCreate requests an SMS OTP right
     * away.
     */
    private boolean generateOtp = false;
    /**
     * When false, the home screen opened after login gets bundleTitleKey set to true.
     */
    private boolean bundleKey = false;
    /**
     * Selects the request endpoints and what happens after verification; it stays LOGIN unless
     * onCreate sees bundleItem or a CHANGE_IVR otpType extra.
     */
    private OtpType otpType = OtpType.LOGIN;

    /**
     * Screen mode. Besides choosing endpoints, CHANGE_PASSWORD swaps in its own header, and
     * CHANGE_IVR leaves the saved login password untouched and returns a result instead of
     * navigating.
     */
    enum OtpType {
        LOGIN, CHANGE_PASSWORD, CHANGE_IVR
    }

    /**
     * Limits the auto-login dialog to 20 seconds, with one-second ticks that only log; on finish
     * it closes the dialog so the screen stays usable if no SMS arrives. The timer is not
     * cancelled when an OTP arrives, but by then the dialog field is null, so onFinish does
     * nothing.
     */
    CountDownTimer autoLoginTimer = new CountDownTimer(20000, 1000) {
        @Override
        public void onFinish() {
            dismissProgressDialog();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Logger.debug(DoorBaseActivity.TAG, "tic tic: " + millisUntilFinished);
        }
    };

    /**
     * Set only by the resend click, so that a single requestEmailOtp call shows a progress dialog;
     * that call resets the flag, and the request from onCreate runs without a dialog.
     */
    private boolean showEmailOtpProgress;

    /**
     * Shows a cancelable dialog while waiting for the SMS and starts the 20-second timer that
     * removes it; it is called only once READ_SMS is granted.
     */
    private void startAutoLogin() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Trying to auto log in....");
        progressDialog.setCancelable(true);
        progressDialog.show();
        autoLoginTimer.start();
    }

    /**
     * Dismissing a dialog whose window is gone, for example after the activity has closed, can
     * throw; both catches log the exception and continue.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (IllegalArgumentException ex) {
            Logger.logException(ex);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Reads SMS_RECEIVED PDUs and takes the first space-delimited word of each body; when there
     * are several PDUs, only the word from the last one survives the loop.
     */
    class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.error("otpflow", "OurSMSReceiver--onReceive-- ");
            Bundle bundle = intent.getExtras();
            String otp = "";
            // With no extras, otp stays empty, so fillOtpAndVerify stores an empty value and
            // verifies nothing.
            if (bundle != null) {
                Object[] pdus = (Object[]) bundle.get("pdus");
                final SmsMessage[] messages = new SmsMessage[pdus.length];
                for (int i = 0; i < messages.length; i++) {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    messages[i].getDisplayOriginatingAddress();
                    final String message = messages[i].getDisplayMessageBody();

                    // the OTP is the first word of the message body
                    int spaceIndex = message.indexOf(" ");
                    // For example, "123456 is your code" yields "123456"; a body with no space is
                    // used whole.
                    otp = spaceIndex >= 0 ? message.substring(0, spaceIndex) : message;
                }
            }

            if (otp != null && otp.length() > 0) {
                Logger.error("otpflow", "otp---- length " + otp.length());
            }

            // A code that is not exactly six characters is stored but neither fills the boxes nor
            // triggers verification.
            fillOtpAndVerify(otp);

            Logger.debug(DoorBaseActivity.TAG, "received intent action: otp");
        }
    }

    /**
     * Must run before setListeners and before any OTP fill, because both dereference these fields.
     */
    private void bindPinViews() {
        pinFirstEditText = findViewById(R.id.pin_first_edittext);
        pinSecondEditText = findViewById(R.id.pin_second_edittext);
        pinThirdEditText = findViewById(R.id.pin_third_edittext);
        pinFourthEditText = findViewById(R.id.pin_forth_edittext);
        pinFifthEditText = findViewById(R.id.pin_fifth_edittext);
        pinSixthEditText = findViewById(R.id.pin_sixth_edittext);
        pinHiddenEditText = findViewById(R.id.pin_hidden_edittext);
    }

    /**
     * Listens for the platform SMS_RECEIVED broadcast; reading it depends on the READ_SMS grant
     * checked in onCreate.
     */
    private void registerSmsReceiver() {
        smsReceiver = new SmsReceiver();
        Logger.error("otpflow", "registerForReadingSMS");
        IntentFilter smsFilter = new IntentFilter();
        smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver, smsFilter);
    }

    /**
     * The response arrives in onResult with tag "requestOtp", which onResult does not act on.
     */
    private void requestEmailOtpForUser() {
        if (user != null) {
            new ApiService(this, this, "requestOtp").requestOtpMail(user.getPerson().getId(), email, getSupportFragmentManager());
        }
    }

    /**
     * Asks the server to send an OTP. CHANGE_IVR posts an IVR_CALL request for ivrNumber with
     * countryCode, CHANGE_PASSWORD sends a GET with type=RESET_PASSWORD, and any other mode sends
     * a GET with just the phone.
     */
    private void requestOtp() {
        Logger.error("otpflow", "requestOTP");
        ResponseCallback responseCallback = new ResponseCallback<OtpFromResponse>() {


            @Override
            public void onSuccess(OtpFromResponse objResponse) {
                Logger.error("otpflow", "requestOTP onSuccess -- " + objResponse.getSts() + ", " + objResponse.getMsg() + " , " + objResponse.getData());
                // sts 1 is success. Both branches show the server message in a green toast, and
                // only a failed response with no message falls back to the generic error.
                if (objResponse.getSts() == 1) {
                    if (objResponse.getMsg() != null && objResponse.getMsg().length() > 0) {
                        AppUtils.getInstance().showGreenToast(objResponse.getMsg(), getApplicationContext());
                    }
                } else {
                    if (objResponse.getMsg() != null && objResponse.getMsg().length() > 0) {
                        AppUtils.getInstance().showGreenToast(objResponse.getMsg(), OTPVerificationActivity.this);
                    } else {
                        AppUtils.getInstance().showToast(getResources().getString(R.string.something_went_wrong), OTPVerificationActivity.this);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        };
        // Strips the prefix in the field itself, so later calls also see the bare number.
        phone = phone.replace("+91 ", "");
        if (otpType == OtpType.CHANGE_IVR) {
            Map<String, String> params = new HashMap<>();
            params.put("otpType", "IVR_CALL");
            params.put("phone", ivrNumber.replace("+91 ", ""));
            params.put("countryCode", countryCode);
            new ApiRequest<OtpFromResponse>(ApiUrls.requestIvrOtpUrl,
                    params, Request.Method.POST, responseCallback,
                    OtpFromResponse.class)
                    .showProgress("Please wait...", getSupportFragmentManager());
            // Returns so the GET below is not also sent for IVR.
            return;
        }
        String url;
        if (otpType == OtpType.CHANGE_PASSWORD) {
            // For example, phone 1234567890 gives
            // requestOtpUrl?phone=1234567890&type=RESET_PASSWORD.
            url = ApiUrls.requestOtpUrl + "?phone=" + phone + "&type=RESET_PASSWORD";
        } else {
            url = ApiUrls.requestOtpUrl + "?phone=" + phone;
        }

        new ApiRequest<OtpFromResponse>(url,
                null, Request.Method.GET, responseCallback, OtpFromResponse.class)
                .showProgress("Please wait...", getSupportFragmentManager());
    }

    /**
     * Requests an OTP by email for the value held in phone, with the same toast handling as
     * requestOtp.
     */
    private void requestEmailOtp() {
        Logger.error("otpflow", "requestEmailOTP");
        ResponseCallback responseCallback = new ResponseCallback<Response>() {


            @Override
            public void onSuccess(Response objResponse) {
                Logger.error("otpflow", "requestEmailOTP onSuccess -- " + objResponse.getSts() + ", " + objResponse.getMsg());
                if (objResponse.getSts() == 1) {

                    if (objResponse.getMsg() != null && objResponse.getMsg().length() > 0) {
                        AppUtils.getInstance().showGreenToast(objResponse.getMsg(), getApplicationContext());
                    }
                } else {
                    if (objResponse.getMsg() != null && objResponse.getMsg().length() > 0) {
                        AppUtils.getInstance().showGreenToast(objResponse.getMsg(), OTPVerificationActivity.this);
                    } else {
                        AppUtils.getInstance().showToast(getResources().getString(R.string.something_went_wrong), OTPVerificationActivity.this);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        };
        Logger.error("otpflow", "requestEmailOTP -- " + ApiUrls.emailOtpUrlFormat + ", " + phone);
        phone = phone.replace("+91 ", "");
        // emailOtpUrlFormat is formatted with the stripped phone as its only argument.
        String url = String.format(ApiUrls.emailOtpUrlFormat, phone);
        ApiRequest<Response> request = new ApiRequest<Response>(url,
                null, Request.Method.GET, responseCallback, Response.class);

        // The flag is consumed here, so only the first call after a resend click gets a dialog.
        if (showEmailOtpProgress) {
            showEmailOtpProgress = false;
            request.showProgress("Please wait...", getSupportFragmentManager());
        } else {
            request.execute();
        }

    }

    /**
     * Clearing the hidden input also fires onTextChanged with length 0, which empties the first
     * box again; resend calls this so the next code starts from empty boxes.
     */
    private void clearPinFields() {
        pinFirstEditText.setText("");
        pinSecondEditText.setText("");
        pinThirdEditText.setText("");
        pinFourthEditText.setText("");
        pinFifthEditText.setText("");
        pinSixthEditText.setText("");
        pinHiddenEditText.setText("");
    }

    private void clearPinFocus(EditText editText) {

    }

    private void requestPinFocus(EditText editText) {

    }

    /**
     * Enables focus for both touch and non-touch modes first, because requestFocus has no effect
     * on a view that is not focusable.
     */
    public static void focusEditText(EditText editText) {
        if (editText == null)
            return;
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * Entry point for both SMS paths. The trimmed code is saved as user_password before the length
     * check, so any received value is stored. Only a six-character code fills the boxes, closes
     * the auto-login dialog and calls verifyOtp. Setting the hidden input also runs onTextChanged,
     * which writes the same character into the sixth box again.
     */
    private void fillOtpAndVerify(String otp) {
        PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "user_password", otp.trim());
        // The check uses the untrimmed string, so a code with surrounding spaces, such as "
        // 123456", fails it even though the trimmed value was stored.
        if (otp.length() == 6) {
            pinFirstEditText.setText("" + otp.charAt(0));
            pinSecondEditText.setText("" + otp.charAt(1));
            pinThirdEditText.setText("" + otp.charAt(2));
            pinFourthEditText.setText("" + otp.charAt(3));
            pinFifthEditText.setText("" + otp.charAt(4));
            pinSixthEditText.setText("" + otp.charAt(5));
            pinHiddenEditText.setText(otp);

            dismissProgressDialog();
            verifyOtp();

        }
    }

    /**
     * Only the hidden input gets the text watcher. The visible boxes get focus listeners that
     * redirect to it, and all seven views get the key listener, though onKey acts only on the
     * hidden one.
     */
    private void setListeners() {
        pinHiddenEditText.addTextChangedListener(this);
        pinFirstEditText.setOnFocusChangeListener(this);
        pinSecondEditText.setOnFocusChangeListener(this);
        pinThirdEditText.setOnFocusChangeListener(this);
        pinFourthEditText.setOnFocusChangeListener(this);
        pinFifthEditText.setOnFocusChangeListener(this);
        pinSixthEditText.setOnFocusChangeListener(this);

        pinFirstEditText.setOnKeyListener(this);
        pinSecondEditText.setOnKeyListener(this);
        pinThirdEditText.setOnKeyListener(this);
        pinFourthEditText.setOnKeyListener(this);
        pinFifthEditText.setOnKeyListener(this);
        pinSixthEditText.setOnKeyListener(this);
        pinHiddenEditText.setOnKeyListener(this);
    }

    /**
     * Starts the IVR flow: onCreate maps the otpType extra to CHANGE_IVR and reads the number from
     * the phone extra. After verification the caller receives result code 28645 with an ivrNumber
     * extra.
     */
    public static void launch(MobileIntercomActivity activity, OtpType otpType, String ivrNumber, int reqCode) {
        Intent intent = new Intent(activity, OTPVerificationActivity.class);
        intent.putExtra("otpType", otpType);
        intent.putExtra("phone", ivrNumber);
        activity.startActivityForResult(intent, reqCode);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is no longer
     * registered, for example on a second onStop; that case is ignored.
     */
    private void unregisterSmsReceiver() {
        try {
            if (smsReceiver != null) {
                unregisterReceiver(smsReceiver);
            }
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Verifies an email-login OTP by posting the hidden input with otpType LOGIN and the phone
     * value as email. On success it calls registerGcmToken, refreshes user data and, once the
     * refresh finishes, opens home or locality selection.
     */
    private void verifyEmailOtp() {
        try {

            HashMap<String, String> properties = new HashMap<>();
            AppUtils.getInstance().logAnalyticsEvent("Login", "ValidateOTP", properties);
            Logger.error("otpflow", "verifyOTP");
            ResponseCallback responseCallback = new ResponseCallback<Response>() {


                @Override
                public void onSuccess(Response objResponse) {
                    // sts 0 is failure; the server message is shown and the user can retry.
                    if (objResponse.getSts() == 0) {
                        AppUtils.getInstance().showToast(objResponse.getMsg(), OTPVerificationActivity.this);
                    } else {
                        AppUtils.getInstance().registerGcmToken();
                        ContactUpdateListener updateListener = new ContactUpdateListener() {
                            @Override
                            public void onUpdated() {
                                EncryptedFileStore<UserDataWrapper> localUserData = new EncryptedFileStore<>(OTPVerificationActivity.this.getApplicationContext(), "user_data", UserDataWrapper.class, "/db/custom");
                                UserDataWrapper wrapper = localUserData.getCached();
                                // Cached user data with at least one apartment sends the user
                                // home; otherwise they go to locality selection.
                                if (wrapper.getData() != null && wrapper.getData().getApartments() != null && wrapper.getData().getApartments().size() > 0) {
                                    Intent i = new Intent(OTPVerificationActivity.this, HomeActivity.class);
                                    i.putExtra("fromEmailOtpLogin", true);
                                    // NEW_TASK together with CLEAR_TASK drops this screen and the
                                    // rest of the login stack, so Back cannot return here.
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i);
                                } else {
                                    Logger.error(DoorBaseActivity.TAG, "data updated");
                                    Intent i = new Intent(OTPVerificationActivity.this, SelectLocalityActivity.class);
                                    i.putExtra("fromLogin", true);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i);
                                }
                            }
                        };
                        AppUtils.getInstance().refreshUserData(OTPVerificationActivity.this, updateListener);
                        // Saved right after the refresh is started rather than inside onUpdated,
                        // so it is stored before any navigation happens.
                        PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "user_password",
                                pinHiddenEditText.getText().toString().trim());
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            };
            phone = phone.replace("+91 ", "");
            Map<String, String> params = new HashMap<>();
            params.put("otp", pinHiddenEditText.getText().toString());
            params.put("otpType", "LOGIN");
            params.put("email", phone);
            new ApiRequest<Response>(ApiUrls.validateLoginOtpUrl,
                    params, Request.Method.POST, responseCallback,
                    Response.class)
                    .showProgress("Verifying otp...", getSupportFragmentManager());
        } catch (Exception e) {
            // Any exception raised while building or sending the request is only logged, and the
            // screen stays as it is.
            Logger.logException(e);
        }
    }

    /**
     * Verifies the SMS or IVR OTP and branches on otpType afterwards. CHANGE_PASSWORD opens
     * ChangePasswordActivity for request 1007, and onActivityResult then finishes this screen.
     * CHANGE_IVR returns ivrNumber to the caller once user data is refreshed. LOGIN stores the
     * passcode and routes to home or locality selection.
     */
    private void verifyOtp() {
        HashMap<String, String> properties = new HashMap<>();
        AppUtils.getInstance().logAnalyticsEvent("Login", "ValidateOTP", properties);
        Logger.error("otpflow", "verifyOTP");
        ResponseCallback responseCallback = new ResponseCallback<OtpVerificationResponse>() {


            @Override
            public void onSuccess(OtpVerificationResponse objResponse) {
                if (objResponse.getSts() == 0) {
                    AppUtils.getInstance().showToast(objResponse.getMsg(), OTPVerificationActivity.this);
                } else {
                    if (otpType == OtpType.CHANGE_PASSWORD) {
                        startActivityForResult(new Intent(OTPVerificationActivity.this,
                                ChangePasswordActivity.class), 1007);
                    } else {
                        if (objResponse.getData() != null && objResponse.getData().getCode() != null) {
                            // Saved only when the response carries a code.
                            PreferenceStore.getInstance().putString(OTPVerificationActivity.this, "passcode_pref", objResponse.getData().getCode());
                        }
                        if (generateOtp)
                            AppUtils.getInstance().logAnalyticsEvent("Login", "UserLoggedIn-otp", new HashMap<>());
                        else
                            AppUtils.getInstance().logAnalyticsEvent("Login", "UserLoggedIn-otp", new HashMap<>());
                        AppUtils.getInstance().registerGcmToken();
                        ContactUpdateListener updateListener = new ContactUpdateListener() {
                            @Override
                            public void onUpdated() {
                                // Checked when the refresh completes, after the user data reload,
                                // not at the moment of success.
                                if (otpType == OtpType.CHANGE_IVR) {
                                    Intent intent = new Intent();
                                    intent.putExtra("ivrNumber", ivrNumber);
                                    setResult(28645, intent);
                                    finish();
                                } else {
                                    EncryptedFileStore<UserDataWrapper> localUserData = new EncryptedFileStore<>(OTPVerificationActivity.this.getApplicationContext(), "user_data", UserDataWrapper.class, "/db/custom");
                                    UserDataWrapper wrapper = localUserData.getCached();
                                    if (wrapper.getData() != null && wrapper.getData().getApartments() != null && wrapper.getData().getApartments().size() > 0) {
                                        Intent i = new Intent(OTPVerificationActivity.this, HomeActivity.class);
                                        if (!bundleKey) {
                                            i.putExtra("bundleTitleKey", true);
                                        }
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(i);
                                    } else {
                                        Logger.error(DoorBaseActivity.TAG, "data updated");
                                        Intent i = new Intent(OTPVerificationActivity.this, SelectLocalityActivity.class);
                                        i.putExtra("fromLogin", true);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(i);
                                    }
                                }
                            }
                        };
                        AppUtils.getInstance().refreshUserData(OTPVerificationActivity.this, updateListener);
                        // The IVR flow does not overwrite the saved login password with this code.
                        if (otpType != OtpType.CHANGE_IVR) {
                            PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "user_password",
                                    pinHiddenEditText.getText().toString().trim());
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        };

        // The IVR code is checked against ivrNumber on the secured endpoint with otpType IVR_CALL;
        // other modes send the stripped phone, plus type RESET_PASSWORD when resetting.
        if (otpType == OtpType.CHANGE_IVR) {
            Map<String, String> params = new HashMap<>();
            params.put("phone", ivrNumber.replace("+91 ", ""));
            params.put("otp", pinHiddenEditText.getText().toString());
            params.put("otpType", "IVR_CALL");
            new ApiRequest<OtpVerificationResponse>(ApiUrls.baseUrl + "api/v1/secured/user-otp/validate", params,
                    Request.Method.POST, responseCallback,
                    OtpVerificationResponse.class)
                    .showProgress("Verifying otp...", getSupportFragmentManager());
        } else {
            phone = phone.replace("+91 ", "");
            Map<String, String> params = new HashMap<>();
            params.put("phone", phone);
            params.put("otp", pinHiddenEditText.getText().toString());
            if (otpType == OtpType.CHANGE_PASSWORD) {
                params.put("type", "RESET_PASSWORD");
            }
            new ApiRequest<OtpVerificationResponse>(ApiUrls.baseUrl + "api/v1/user/validate/otp", params,
                    Request.Method.POST, responseCallback,
                    OtpVerificationResponse.class)
                    .showProgress("Verifying otp...", getSupportFragmentManager());
        }
    }

    /**
     * Flag 0 requests the keyboard with no extra flags; the target should already have focus,
     * which is why callers run focusEditText first.
     */
    public void showKeyboard(EditText et) {
        if (et == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1007 is the request code used when opening ChangePasswordActivity; whatever its result,
        // this screen closes too.
        if (requestCode == 1007) {
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonVerifyOTP:
                // An empty code only shows the error text, which onTextChanged hides again once a
                // character is typed.
                if (TextUtils.isEmpty(pinHiddenEditText.getText().toString()))
                    otpErrorTextView.setVisibility(View.VISIBLE);
                else {
                    // Routing order is the email flow first, then email-OTP login, then verifyOtp
                    // driven by otpType. The email flow's result arrives in onResult under tag
                    // verifyOtp.
                    if (!TextUtils.isEmpty(email)) {
                        new ApiService(this, this, "verifyOtp").verifyOtpMail(personId, getSupportFragmentManager(), email
                                , pinHiddenEditText.getText().toString());
                    } else if (loginViaEmailOtp) {
                        verifyEmailOtp();
                    } else {
                        verifyOtp();
                    }

                }
                break;
            // Close belongs to the password-change header and Back to the standard header; both
            // just finish.
            case R.id.imgClose:
            case R.id.imgBack:
                finish();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        superView = findViewById(android.R.id.content);
        setContentView(R.layout.activity_otpverification);
        // bundleItem set to true selects CHANGE_PASSWORD and wires the header's close button;
        // otherwise an otpType extra equal to CHANGE_IVR selects IVR mode and reads ivrNumber.
        if (getIntent() != null && getIntent().hasExtra("bundleItem") && getIntent().getBooleanExtra("bundleItem", false)) {
            otpType = OtpType.CHANGE_PASSWORD;
            View changePasswordView = findViewById(R.id.layoutChangePassword);
            TextView tvToolbarTitle = (TextView) changePasswordView.findViewById(R.id.tvTitle);
            tvToolbarTitle.setText(getResources().getString(R.string.enter_otp));
            View imgClose = changePasswordView.findViewById(R.id.imgClose);
            imgClose.setOnClickListener(this);
        } else if (getIntent() != null && getIntent().hasExtra("otpType") && getIntent().getSerializableExtra("otpType") == OtpType.CHANGE_IVR) {
            otpType = OtpType.CHANGE_IVR;
            ivrNumber = getIntent().getStringExtra("phone");
        }

        changePasswordView = findViewById(R.id.layoutChangePassword);
        actionLayout = (ConstraintLayout) findViewById(R.id.actionLinearLayout);
        Logger.verbose("otpflow", "OTPVerificationActivity onCreate");
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(this);
        titleTextView = (TextView) findViewById(R.id.tvVerifyTitle);
        subtitleTextView = (TextView) findViewById(R.id.tvVerifySubtitle);
        otpErrorTextView = (TextView) findViewById(R.id.textViewOTPError);
        TextView descriptionTextView = (TextView) findViewById(R.id.textViewDescription);
        otpTextView = (TextView) findViewById(R.id.textViewOTPText);
        verifyButton = (TextView) findViewById(R.id.buttonVerifyOTP);
        resendOtpTextView = (TextView) findViewById(R.id.resendOtp);
        // Resend clears the boxes, then requests again by the same route as the first request: the
        // email flow, email-OTP with a visible dialog, or requestOtp for the current otpType.
        resendOtpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearPinFields();
                if (TextUtils.isEmpty(email)) {
                    if (loginViaEmailOtp) {
                        showEmailOtpProgress = true;
                        requestEmailOtp();
                    } else {
                        requestOtp();
                    }
                } else {
                    requestEmailOtpForUser();
                }

            }
        });
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("phone")) {
            phone = intent.getStringExtra("phone");
        }
        // The email extra switches the prompt text and also carries personId and the user that the
        // mail requests need.
        if (intent != null && intent.hasExtra("email")) {
            otpTextView.setText(R.string.enter_otp_from_email);
            email = intent.getStringExtra("email");
            personId = intent.getStringExtra("personId");
            user = intent.getParcelableExtra("user");
        }
        if (intent != null && intent.hasExtra("generateOtp")) {
            generateOtp = intent.getBooleanExtra("generateOtp", false);
        }

        if (intent != null && intent.hasExtra("countryCode")) {
            countryCode = intent.getStringExtra("countryCode");
        }
        if (intent != null && intent.hasExtra("bundle_key")) {
            bundleKey = intent.getBooleanExtra("bundle_key", false);
        }

        if (intent != null && intent.hasExtra("loginViaEmailOtp")) {
            loginViaEmailOtp = intent.getBooleanExtra("loginViaEmailOtp", false);
        }

        Logger.verbose("otpflow", "OTPVerificationActivity onCreate phone " + phone);
        // Views must be bound before the listeners are attached.
        bindPinViews();
        setListeners();
        verifyButton.setOnClickListener(this);
        SpannableString subtitle = new SpannableString("We could not verify your mobile number using missed call, please enter OTP sent to " + phone);
        // Bolds the last ten characters, which cover the phone when it is at least ten characters
        // long; a ten-digit number is bolded exactly.
        subtitle.setSpan(new StyleSpan(Typeface.BOLD), subtitle.length() - 10, subtitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitleTextView.setText(subtitle);

        // Without READ_SMS, neither the receiver nor the auto-login dialog starts here;
        // onRequestPermissionsResult starts them if request 1 is granted later. The retriever path
        // below runs either way.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            Logger.verbose("otpflow", "OTPVerificationActivity onCreate    111");
        } else {
            Logger.verbose("otpflow", "OTPVerificationActivity onCreate  2222");
            registerSmsReceiver();
            startAutoLogin();
        }
        // The first requests are checked independently: an email sends the mail request,
        // generateOtp without an email sends the SMS request, loginViaEmailOtp also sends the
        // email-OTP request, and CHANGE_IVR sends requestOtp further down.
        if (generateOtp && TextUtils.isEmpty(email)) {
            requestOtp();
        } else if (!TextUtils.isEmpty(email)) {
            requestEmailOtpForUser();
        }

        // Overrides the title and replaces the missed-call subtitle set above.
        if (loginViaEmailOtp) {
            otpTextView.setText(R.string.enter_otp_from_email);
            titleTextView.setText("Verification Code");
            subtitleTextView.setText("OTP sent to " + phone);
            requestEmailOtp();
        }
        // The password-change header replaces the normal action layout; only the default layout
        // recolours the status bar.
        if (otpType == OtpType.CHANGE_PASSWORD) {
            changePasswordView.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.GONE);
        } else if (otpType == OtpType.CHANGE_IVR) {
            //request otp for ivr
            requestOtp();
        } else {
            changePasswordView.setVisibility(View.GONE);
            actionLayout.setVisibility(View.VISIBLE);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_d9d9d9));

        }

        // A second capture path that runs whatever the READ_SMS result; the handler below receives
        // messages whose data bundle carries an "otp" string.
        MySMSBroadcastReceiver.startSmsRetriever(this);
        // The handler is a static field on the receiver class, so it keeps pointing at this
        // activity until it is replaced; isFinishing skips fills once the screen is closing. A
        // missing otp makes trim throw inside fillOtpAndVerify, and the catch logs it.
        MySMSBroadcastReceiver.otpHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (!OTPVerificationActivity.this.isFinishing()) {
                        Bundle data = msg.getData();
                        String otp = data.getString("otp");
                        fillOtpAndVerify(otp);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        };
    }

    /**
     * Only gaining focus matters; losing it does nothing.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        // any visible pin box hands focus and the keyboard to the hidden input
        switch (view.getId()) {
            case R.id.pin_fifth_edittext:
                if (hasFocus) {
                    focusEditText(pinHiddenEditText);
                    showKeyboard(pinHiddenEditText);
                }
                break;
            case R.id.pin_first_edittext:
                if (hasFocus) {
                    focusEditText(pinHiddenEditText);
                    showKeyboard(pinHiddenEditText);
                }
                break;
            case R.id.pin_forth_edittext:
                if (hasFocus) {
                    focusEditText(pinHiddenEditText);
                    showKeyboard(pinHiddenEditText);
                }
                break;
            case R.id.pin_second_edittext:
                if (hasFocus) {
                    focusEditText(pinHiddenEditText);
                    showKeyboard(pinHiddenEditText);
                }
                break;
            case R.id.pin_sixth_edittext:
                if (hasFocus) {
                    focusEditText(pinHiddenEditText);
                    showKeyboard(pinHiddenEditText);
                }
                break;
            case R.id.pin_third_edittext:
                if (hasFocus) {
                    focusEditText(pinHiddenEditText);
                    showKeyboard(pinHiddenEditText);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles delete on the hidden input itself: it clears the box matching the current length,
     * trims one character, then moves the cursor to the end. Returning true consumes the key, so
     * the EditText does not delete a second character. For example, "1234" plus delete clears the
     * fourth box and leaves "123". Other keys and views return false and get default handling.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (v.getId() == R.id.pin_hidden_edittext) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (pinHiddenEditText.getText().length() == 6) {
                        pinSixthEditText.setText("");
                    } else if (pinHiddenEditText.getText().length() == 5) {
                        pinFifthEditText.setText("");
                    } else if (pinHiddenEditText.getText().length() == 4) {
                        pinFourthEditText.setText("");
                    } else if (pinHiddenEditText.getText().length() == 3) {
                        pinThirdEditText.setText("");
                    } else if (pinHiddenEditText.getText().length() == 2) {
                        pinSecondEditText.setText("");
                    } else if (pinHiddenEditText.getText().length() == 1) {
                        pinFirstEditText.setText("");
                    }
                    if (pinHiddenEditText.length() > 0) {
                        // setText runs onTextChanged again, which also blanks the boxes past the
                        // new length.
                        pinHiddenEditText.setText(pinHiddenEditText.getText().subSequence(0, pinHiddenEditText.length() - 1));
                        // Posted because setText resets the selection; moving it afterwards keeps
                        // new input at the end.
                        pinHiddenEditText.post(new Runnable() {
                            @Override
                            public void run() {
                                pinHiddenEditText.setSelection(pinHiddenEditText.getText().toString().length());
                            }
                        });
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only request 1 with a first result of granted starts SMS reading and the auto-login dialog;
     * a denial leaves manual entry and the retriever path.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Logger.error("otpflow", "onRequestPermissionsResult " + requestCode + ",, ," + "," + grantResults.length);
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    registerSmsReceiver();
                    startAutoLogin();
                    Logger.error("otpflow", "onRequestPermissionsResult  222");
                }
                return;
            }

        }
    }

    @Override
    protected void onStop() {
        // Stops SMS_RECEIVED delivery whenever the screen leaves view.
        unregisterSmsReceiver();
        super.onStop();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    /**
     * Mirrors the hidden input into the boxes: for length n it writes character n into box n and
     * blanks every later box, so deleting or retyping keeps them in step. For example, typing "12"
     * sets box 2 to '2' and clears boxes 3 to 6. Length 0 empties box 1, and length 6 writes only
     * box 6.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        clearPinFocus(pinFirstEditText);
        clearPinFocus(pinSecondEditText);
        clearPinFocus(pinThirdEditText);
        clearPinFocus(pinFourthEditText);
        clearPinFocus(pinFifthEditText);
        // Hides the verify error as soon as any character exists.
        if (s.length() > 0) otpErrorTextView.setVisibility(View.GONE);
        if (s.length() == 0) {
            requestPinFocus(pinFirstEditText);
            pinFirstEditText.setText("");
        } else if (s.length() == 1) {
            requestPinFocus(pinSecondEditText);
            pinFirstEditText.setText("" + s.charAt(0));
            pinSecondEditText.setText("");
            pinThirdEditText.setText("");
            pinFourthEditText.setText("");
            pinFifthEditText.setText("");
            pinSixthEditText.setText("");
        } else if (s.length() == 2) {
            requestPinFocus(pinThirdEditText);
            pinSecondEditText.setText("" + s.charAt(1));
            pinThirdEditText.setText("");
            pinFourthEditText.setText("");
            pinFifthEditText.setText("");
            pinSixthEditText.setText("");
        } else if (s.length() == 3) {
            requestPinFocus(pinFourthEditText);
            pinThirdEditText.setText("" + s.charAt(2));
            pinFourthEditText.setText("");
            pinFifthEditText.setText("");
            pinSixthEditText.setText("");
        } else if (s.length() == 4) {
            requestPinFocus(pinFifthEditText);
            pinFourthEditText.setText("" + s.charAt(3));
            pinFifthEditText.setText("");
            pinSixthEditText.setText("");
        } else if (s.length() == 5) {
            clearPinFocus(pinFifthEditText);
            pinFifthEditText.setText("" + s.charAt(4));
            pinSixthEditText.setText("");
        } else if (s.length() == 6) {
            pinSixthEditText.setText("" + s.charAt(5));
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onResult(Object objResponse, String tag) {
        // Only the mail-verification tag acts: it sets result 123 with an empty intent and
        // finishes, while the requestOtp tag is ignored.
        if (tag.equalsIgnoreCase("verifyOtp")) {
            setResult(123, new Intent());
            finish();
        }

    }
}
