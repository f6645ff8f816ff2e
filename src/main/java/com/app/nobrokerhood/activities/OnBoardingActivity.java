/*
 * Shows a paged carousel of onboarding slides whose title and subtitle follow the selected page,
 * then routes the user to sign-in, home, locality selection or sign-up. Get Started asks the
 * Truecaller SDK for a profile. That profile's phone is looked up on the server and either opens
 * sign-up or is exchanged for a session, which handleTruecallerSignIn processes. A pending
 * auto-login model on the app controller triggers a magic-link exchange on start or on an
 * "autoLoginBroadcast" event, leading to OTP verification or a password login handled by
 * handleSignInResponse. After a successful login, credentials are stored in PreferenceStore and
 * user data is refreshed before routing.
 */
package com.app.nobrokerhood.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.fragments.ContactUpdateListener;
import com.app.nobrokerhood.fragments.MoreFragment;
import com.app.nobrokerhood.fragments.MoreFragment2;
import com.app.nobrokerhood.models.MyEvent;
import com.app.nobrokerhood.models.OnboardTextModel;
import com.app.nobrokerhood.models.OtpFromResponse;
import com.app.nobrokerhood.models.SigninResponse;
import com.app.nobrokerhood.models.UserDataWrapper;
import com.app.nobrokerhood.models.UserNameResponse;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.EncryptedFileStore;
import com.app.nobrokerhood.utilities.Logger;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.android.material.tabs.TabLayout;
import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;
import com.truecaller.android.sdk.TruecallerSDK;
import com.truecaller.android.sdk.TruecallerSdkScope;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own click listener for Get Started, Next and Skip, and onClick tells them
 * apart by view id.
 */
public class OnBoardingActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {
    /**
     * Slide models, replaced in onCreate by parsed items and indexed by page position in the
     * adapter and the page listener, so they must hold at least one item before onCreate reads
     * page 0.
     */
    List<OnboardTextModel> onboardItems = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * Copied from the launch intent's "deeplink" extra and forwarded to the home or sign-in
     * screen; stays null when that extra is absent.
     */
    String deeplink;
    private TextView titleView, subTitleView, tncView;
    private Button nextButton, skipButton, getStartedButton;
    private OnBoardingPagerAdapter adapter;
    TabLayout tabLayout;
    /**
     * Holds "gotoHomeScreen", "gotoLocalityScreen" or "gotoLoginScreen", taken from the first
     * matching launch extra; null makes the skip button just finish this activity.
     */
    String targetScreen;
    /**
     * Runs the self-reposting auto-advance task; onDestroy clears its queue so the task stops with
     * the activity.
     */
    private final Handler handler = new Handler();

    /**
     * Passes the stored deeplink, which may be null, and finishes onboarding so back does not
     * return here.
     */
    private void openHomeScreen() {
        Intent intent = new Intent(OnBoardingActivity.this, HomeActivity.class);
        intent.putExtra("deeplink", deeplink);
        startActivity(intent);
        finish();
    }

    /**
     * Reached after login when the cached user has an empty apartments list; finishes this screen.
     */
    private void openLocalitySelection() {
        Intent intent = new Intent(this, SelectLocalityActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Plain OTP path: delegates with skipOTP false, so no bundle_key extra is added.
     */
    private void goToOtpVerification(String username) {
        goToOtpVerificationWithFlag(username, false);
    }
    /**
     * The OTP screen receives the raw username as "phone" with generateOtp true, plus bundle_key
     * true when skipOTP is set. This activity is not finished, so it stays beneath the OTP screen.
     */
    private void goToOtpVerificationWithFlag(String username, boolean skipOTP) {
        Logger.error("devlog", "goToOtpVerification phone " + username);
        // Trimming runs before the replace so a leading space cannot block the prefix match, e.g.
        // " +91 1234567890" is stored as "1234567890".
        PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "user_email", username.trim().replace("+91 ", ""));
        Logger.error("devlog", "username " + PreferenceStore.getInstance().getString(DoorAppController.getInstance().getApplicationContext(), "user_email", ""));
        Intent intent = new Intent(this, OTPVerificationActivity.class);
        intent.putExtra("phone", username);
        intent.putExtra("generateOtp", true);
        if (skipOTP) {
            intent.putExtra("bundle_key", true);
        }
        startActivity(intent);
    }

    /**
     * Status 1 records the verified flag, registers the push token, saves the passcode and clears
     * the auto-login model, then goes to OTP for an unverified phone or refreshes user data before
     * routing. Status 0 opens sign-up, shows the server message, or shows a default toast. Any
     * other status does nothing.
     */
    private void handleTruecallerSignIn(SigninResponse signinResponse, final String phone, TrueProfile profile) {
        if (signinResponse.getSts() == 1) {
            AppUtils.getInstance().logAnalyticsEvent("Login", "UserLoggedIn-" + "password", new HashMap<String, String>());
            if (signinResponse.getData() != null) {
                PreferenceStore.getInstance().putBoolean(this, "userVerifiedPref", signinResponse.getData().getUser().isUserVerified());
            }
            AppUtils.getInstance().registerGcmToken();
            // Token registration above runs even when data is null; everything below needs data.
            if (signinResponse.getData() == null) {
                return;
            }
            PreferenceStore.getInstance().putString(this, "passcode_pref", signinResponse.getData().getCode());
            // Clearing the model stops onStart and the event subscriber from starting another
            // magic-link login.
            DoorAppController.getInstance().setAutoLoginModel(null);
            if (!signinResponse.getData().getUser().isPhoneVerified())
                goToOtpVerification(signinResponse.getData().getUser().getPerson().getPhone());
            else {
                // Runs once refreshUserData reports completion: it saves the phone as
                // "user_email", the server code as "user_password" and the profile as JSON under
                // "truecaller_data", skipping empty or null values, then routes from the encrypted
                // user cache.
                ContactUpdateListener contactUpdateListener = new ContactUpdateListener() {
                    @Override
                    public void onUpdated() {
                        if (!TextUtils.isEmpty(phone))
                            PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "user_email", phone);
                        if (!TextUtils.isEmpty(signinResponse.getData().getCode()))
                            PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "user_password", signinResponse.getData().getCode());
                        if (profile != null)
                            PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "truecaller_data", new Gson().toJson(profile));
                        EncryptedFileStore<UserDataWrapper> userStore = new EncryptedFileStore<>(getApplicationContext(), "user_data", UserDataWrapper.class, "/db/custom");
                        // Only a non-null empty apartments list leads to locality selection; a
                        // null list or one with entries goes home.
                        if (userStore.getCached().getData().getApartments() != null && userStore.getCached().getData().getApartments().isEmpty()) {
                            openLocalitySelection();
                        }
                        else {
                            openHomeScreen();
                        }
                    }
                };

                AppUtils.getInstance().refreshUserData(this, contactUpdateListener);
            }
        } else if (signinResponse.getSts() == 0) {
            // Matching ignores case, so "signup needed" also opens sign-up; this activity stays
            // open beneath it.
            if (signinResponse.getMsg() != null && signinResponse.getMsg().equalsIgnoreCase("Signup Needed"))
                startActivity(new Intent(OnBoardingActivity.this, SignUpActivity.class));
            else if (signinResponse.getMsg() != null && !signinResponse.getMsg().isEmpty())
                AppUtils.getInstance().showToast(signinResponse.getMsg(), this);
            else
                AppUtils.getInstance().showToast("Email/Phone or password is not valid.", this);
        }
    }

    /**
     * Mirrors the Truecaller handler for a credential login, with two differences. isOTPFlow
     * forces the OTP screen even for a verified phone. The stored "user_email" and "user_password"
     * fall back to the server's email and code when username or password is empty.
     * loginWithCredentials passes an empty gToken, so the "accessToken" save is skipped on that
     * path.
     */
    private void handleSignInResponse(SigninResponse signinResponse, final String username, final String password, final String gToken, boolean isOTPFlow) {
        if (signinResponse.getSts() == 1) {
            AppUtils.getInstance().logAnalyticsEvent("Login", "UserLoggedIn-" + "password", new HashMap<String, String>());
            if (signinResponse.getData() != null) {
                PreferenceStore.getInstance().putBoolean(this, "userVerifiedPref", signinResponse.getData().getUser().isUserVerified());
            }
            AppUtils.getInstance().registerGcmToken();
            if (signinResponse.getData() == null) {
                return;
            }
            PreferenceStore.getInstance().putString(this, "passcode_pref", signinResponse.getData().getCode());
            DoorAppController.getInstance().setAutoLoginModel(null);
            // For example, a verified phone with isOTPFlow true still goes to OTP, using the phone
            // from the response rather than the username.
            if (!signinResponse.getData().getUser().isPhoneVerified() || isOTPFlow) {
                goToOtpVerification(signinResponse.getData().getUser().getPerson().getPhone());
            }
            else {
                ContactUpdateListener contactUpdateListener = new ContactUpdateListener() {
                    @Override
                    public void onUpdated() {
                        if (!TextUtils.isEmpty(username))
                            PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "user_email", username);
                        else
                            PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "user_email", signinResponse.getData().getUser().getPerson().getEmail());
                        if (!TextUtils.isEmpty(password))
                            PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "user_password", password);
                        else
                            PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "user_password", signinResponse.getData().getCode());
                        if (!TextUtils.isEmpty(gToken))
                            PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "accessToken", gToken);

                        EncryptedFileStore<UserDataWrapper> userStore = new EncryptedFileStore<>(getApplicationContext(), "user_data", UserDataWrapper.class, "/db/custom");
                        if (userStore.getCached().getData().getApartments() != null && userStore.getCached().getData().getApartments().isEmpty()) {
                            openLocalitySelection();
                        }
                        else {
                            openHomeScreen();
                        }
                    }
                };

                AppUtils.getInstance().refreshUserData(this, contactUpdateListener);
            }
        }
        else if (signinResponse.getSts() == 0) {
            String msg = signinResponse.getMsg();
            // Putting the constant first keeps a null message from throwing; a null message falls
            // through to the default toast below.
            if ("No User found for the given email/phone".equalsIgnoreCase(msg)) {
                AppUtils.getInstance().logEvent("SignIn_NoUserFound", "SignIn_NoUserFound");
                startActivity(new Intent(OnBoardingActivity.this, SignUpActivity.class));
            }
            else if (signinResponse.getMsg() != null && !signinResponse.getMsg().isEmpty()) {
                AppUtils.getInstance().showToast(signinResponse.getMsg(), this);
            }
            else {
                AppUtils.getInstance().showToast("Email/Phone or password is not valid.", this);
            }
        }
    }

    /**
     * Posts the username, trimmed and with the "+91 " prefix removed, and the password to the v4
     * login endpoint behind a progress dialog. The unmodified username and password are handed on
     * to handleSignInResponse.
     */
    private void loginWithCredentials(final String username, final String password, boolean isOTPFlow) {
        Logger.error("devlog", "loginUser");
        HashMap<String, String> params = new HashMap<>();
        params.put("username", username.trim().replace("+91 ", ""));
        params.put("password", password);

        ResponseCallback<SigninResponse> signinResponseResponseCallback = new ResponseCallback<SigninResponse>() {
            @Override
            public void onSuccess(SigninResponse signinResponse) {
                handleSignInResponse(signinResponse, username, password, "", isOTPFlow);
            }

            @Override
            public void onError(VolleyError error) {
            }
        };
        // Only the parameter keys are logged, so the password value does not reach the log.
        Logger.error("devlog", "loginUser params " + params.keySet());
        new ApiRequest<SigninResponse>(ApiUrls.APP_API_V4 + "login", params, Request.Method.POST,
                signinResponseResponseCallback, SigninResponse.class).execute("Please wait...", getSupportFragmentManager());
    }


    /**
     * Requires both param1 and param2 on the auto-login model; param3 is optional. On status 1, a
     * reply flagged for OTP verification opens the OTP screen with bundle_key set. Otherwise the
     * returned phone and OTP are posted as a credential login whose isOTPFlow is that same false
     * flag. Status 0 shows a non-empty message. Exceptions while handling the reply, such as null
     * data in the else branch, are caught and logged.
     */
    private void loginWithMagicLink() {
        if (DoorAppController.getInstance().getAutoLoginModel() != null) {
            if (DoorAppController.getInstance().getAutoLoginModel().getParam1() != null && DoorAppController.getInstance().getAutoLoginModel().getParam2() != null) {
                ResponseCallback<OtpFromResponse> otpFromResponse = new ResponseCallback<OtpFromResponse>() {
                    @Override
                    public void onSuccess(OtpFromResponse response) {
                        try {
                            if (response.getSts() == 1) {
                                if (response.getData() != null && response.getData().isOTPVerification()) {
                                    goToOtpVerificationWithFlag(response.getData().getPhone(), true);
                                }
                                else {
                                    loginWithCredentials(response.getData().getPhone(), response.getData().getOtp(), response.getData().isOTPVerification());
                                }
                            }
                            else if (response.getSts() == 0) {
                                if (response.getMsg() != null && response.getMsg().length() > 0) {
                                    AppUtils.getInstance().showToast(response.getMsg(), OnBoardingActivity.this);
                                }
                            }
                        }
                        catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                    }
                };
                HashMap<String, String> mParams = new HashMap<>();
                // replaceAll removes every "sc=" occurrence, e.g. "sc=abc12" is sent as "abc12".
                mParams.put("sc1", DoorAppController.getInstance().getAutoLoginModel().getParam1().replaceAll("sc=",""));
                mParams.put("sc2", DoorAppController.getInstance().getAutoLoginModel().getParam2());

                if (DoorAppController.getInstance().getAutoLoginModel().getParam3() != null) {
                    mParams.put("sc3", DoorAppController.getInstance().getAutoLoginModel().getParam3());
                }

                new ApiRequest<>(ApiUrls.LOGIN_WITH_SC, mParams, Request.Method.POST, otpFromResponse, OtpFromResponse.class).execute("Please wait...", getSupportFragmentManager());
                AppUtils.getInstance().logEvent("MagicLink","MagicLink");
            }
        }
    }

    /**
     * The server verifies the profile using its payload, signature and signature algorithm, sent
     * with the phone.
     */
    private void loginWithTruecallerProfile(String phoneNumber, final TrueProfile profile) {
        // A longer number keeps only its last ten characters, e.g. "+911234567890" becomes
        // "1234567890".
        if (phoneNumber.length() > 10)
            phoneNumber = phoneNumber.substring(phoneNumber.length() - 10);

        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phoneNumber);
        params.put("payload", profile.payload);
        params.put("signature", profile.signature);
        params.put("signatureAlgorithm", profile.signatureAlgorithm);

        // The parameter is reassigned above, so the anonymous callback needs this final copy to
        // capture the shortened number.
        final String phoneForLogin = phoneNumber;

        ResponseCallback<SigninResponse> signinResponseResponseCallback = new ResponseCallback<SigninResponse>() {
            @Override
            public void onSuccess(SigninResponse signinResponse) {
                handleTruecallerSignIn(signinResponse, phoneForLogin, profile);
            }

            @Override
            public void onError(VolleyError error) {
                Logger.debug("OnBoardingActivity", error.getLocalizedMessage());
            }
        };
        Logger.error("devlog", "loginUser params " + params.keySet());
        new ApiRequest<SigninResponse>(ApiUrls.TRUECALLER_SIGNIN, params, Request.Method.POST,
                signinResponseResponseCallback, SigninResponse.class).execute("Logging you in...", getSupportFragmentManager());
    }

    private void checkTruecallerUser(TrueProfile trueProfile) {
        String phoneNumber = trueProfile.phoneNumber;
        StringBuilder normalizedPhoneNumberBuilder = new StringBuilder();
        String trueCallerPhone = normalizedPhoneNumberBuilder.append(phoneNumber.substring(phoneNumber.length() - 10)).toString();
        ResponseCallback<UserNameResponse> responseCallback = new ResponseCallback<UserNameResponse>() {
            @Override
            public void onSuccess(UserNameResponse userNameResponse) {
                boolean new_user = userNameResponse.getSts() == 1 ? false : true;
                if (new_user) {
                    startActivity(new Intent(OnBoardingActivity.this, SignUpActivity.class).putExtra("truecallerProfile", new Gson().toJson(trueProfile)));
                } else {
                    loginWithTruecallerProfile(trueCallerPhone, trueProfile);
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.debug("OnBoardingActivity", error.getLocalizedMessage());
            }
        };
        new ApiRequest<UserNameResponse>(ApiUrls.USER_NAME.replace("@phone", trueCallerPhone), new HashMap<>(), Request.Method.GET, responseCallback, UserNameResponse.class).execute("Verifying you...", getSupportFragmentManager());
    }

    /**
     * Receives the SDK's outcome after getUserProfile: a shared profile goes to the server lookup,
     * while a failure or a verification request falls back to the skip routing.
     */
    private final ITrueCallback trueCallback = new ITrueCallback() {
        @Override
        public void onSuccessProfileShared(final TrueProfile trueProfile) {
            Logger.debug("OnBoardingActivity", "onSuccessProfileShared: " + new Gson().toJson(trueProfile));
            AppUtils.getInstance().logEvent("OnBoarding_ContinueClicked","OnBoarding_ContinueClicked");
            checkTruecallerUser(trueProfile);
        }

        @Override
        public void onFailureProfileShared(final TrueError trueError) {
            Logger.debug("OnBoardingActivity", "onFailureProfileShared:" + trueError.getErrorType());
            AppUtils.getInstance().logEvent("OnBoarding_TruecallerFailed","OnBoarding_TruecallerFailed" + " - " + trueError.getErrorType());
            AppUtils.getInstance().showToast(getString(R.string.something_went_wrong_please_try_again_in_some_time), OnBoardingActivity.this);
            // performClick runs the skip branch of onClick, so the target screen from the launch
            // intent still decides where the user lands.
            skipButton.performClick();
        }

        @Override
        public void onVerificationRequired() {
            Logger.debug("OnBoardingActivity", "onVerificationRequired");
            AppUtils.getInstance().logEvent("OnBoarding_UseAnotherNumber","OnBoarding_UseAnotherNumber");
            skipButton.performClick();
        }
    };

    /**
     * Request 1001 is the sign-in screen started from skip: result code 101 finishes onboarding
     * too, and any other result leaves it open. Request 123, the terms page, is ignored. Every
     * other request code goes to the Truecaller SDK so it can finish the profile flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (resultCode == 101) {
                finish();
            }
        } else if (requestCode != 123) {
            TruecallerSDK.getInstance().onActivityResultObtained(this, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnGetStarted:
                AppUtils.getInstance().logEvent("OnBoarding_GetStartedClicked","OnBoarding_GetStartedClicked");
                // When the SDK is not usable on the device, Get Started falls back to the skip
                // routing.
                if (TruecallerSDK.getInstance().isUsable())
                    TruecallerSDK.getInstance().getUserProfile(this);
                else
                    skipButton.performClick();
                break;
            case R.id.nextTextView:
                int currentItemIndex = viewPager.getCurrentItem();
                int nextItemIndex = currentItemIndex + 1;
                // On the last page Next acts as skip and rewinds to page 0, e.g. with 4 items,
                // index 3 skips while index 1 moves to 2.
                if (currentItemIndex == adapter.getCount() - 1) {
                    skipButton.performClick();
                    viewPager.setCurrentItem(0);
                }
                else viewPager.setCurrentItem(nextItemIndex);
                break;
            case R.id.skipTextView:
                if (targetScreen != null) {
                    switch (targetScreen) {
                        case "gotoHomeScreen":
                            // Reusing the launch intent carries all its extras into HomeActivity;
                            // the new-task and clear-task flags clear the current task before home
                            // starts.
                            Intent homeIntent = getIntent();
                            homeIntent.setClass(this, HomeActivity.class);
                            if (deeplink != null) {
                                homeIntent.putExtra("deeplink", "" + deeplink);
                            }
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(homeIntent);
                            finish();
                            break;
                        case "gotoLocalityScreen":
                            Intent localityIntent = new Intent(this, SelectLocalityActivity.class);
                            startActivity(localityIntent);
                            finish();
                            break;
                        case "gotoLoginScreen":
                            Intent signInIntent = new Intent(this, SignInActivity.class);
                            if (deeplink != null) {
                                signInIntent.putExtra("deeplink", "" + deeplink);
                            }
                            // Started for result and not finished, so onActivityResult can close
                            // onboarding when sign-in returns 101.
                            startActivityForResult(signInIntent, 1001);
                            break;
                    }
                }
                else {
                    // With no target screen, skip just closes onboarding and returns to whatever
                    // launched it.
                    finish();
                }
                break;
        }
    }

    /**
     * Builds the carousel, reads the routing target from the launch intent, forwards home and
     * locality targets at once through skip, and initialises the Truecaller SDK last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.verbose("processing_time_noti", "onBoardingActivity oncreate");
        getWindow().setStatusBarColor(ContextCompat.getColor(OnBoardingActivity.this, R.color.color_d9d9d9));
        // Hands the parent activity the window's content frame.
        superView = findViewById(android.R.id.content);
        setContentView(R.layout.activity_on_boarding);
        skipButton = findViewById(R.id.skipTextView);
        nextButton = findViewById(R.id.nextTextView);
        titleView = findViewById(R.id.titleTextView);
        subTitleView = findViewById(R.id.subTitleTextView);
        getStartedButton = findViewById(R.id.btnGetStarted);
        getStartedButton.setOnClickListener(this);
        tncView = findViewById(R.id.tvTnc);
        SpannableString spannableString = new SpannableString("By clicking Get Started, you agree to the \nTerms and Conditions");
        // The text before the newline is 42 characters and the newline sits at index 42, so 43 to
        // 63 (end exclusive) spans exactly "Terms and Conditions"; changing the text means moving
        // these offsets.
        spannableString.setSpan(new UnderlineSpan(), 43, 63, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tncView.setText(spannableString);
        tncView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.getInstance().logEvent("OnBoarding_TncClicked","OnBoarding_TncClicked");
                // Reads the terms address from the "tnc_url" preference, with a built-in fallback,
                // and uses request code 123, which onActivityResult ignores.
                AppUtils.getInstance().openInChromeTab(OnBoardingActivity.this, 123, PreferenceStore.getInstance().getString(OnBoardingActivity.this, "tnc_url", "https://www.sample-app.example/terms-and-conditions"));
            }
        });
        skipButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        skipButton.setBackground(AppUtils.getInstance().createBorderedDrawable(this, R.color.color_C4C4C4, R.color.color_C4C4C4));
        // Page 0's text is read just below, so the parsed list must not be empty.
        onboardItems = AppUtils.getInstance().parseOnBoardingItems();
        adapter = new OnBoardingPagerAdapter();
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        titleView.setText(onboardItems.get(0).getTitle());
        subTitleView.setText(onboardItems.get(0).getSubTitle());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the shared title and subtitle in step with the page the pager settles on.
                titleView.setText(onboardItems.get(position).getTitle());
                subTitleView.setText(onboardItems.get(position).getSubTitle());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager, true);
        // Auto-advance the pages every 3 seconds, wrapping around after the last one
        handler.postDelayed(new Runnable() {
            public void run() {
                int currentItem = viewPager.getCurrentItem();
                // Setting -1 lets the pre-increment land on 0; with 3 pages the indices run 1, 2,
                // 0, 1 and so on.
                if (currentItem == adapter.getCount() - 1) {
                    currentItem = -1;
                }
                viewPager.setCurrentItem(++currentItem);
                // Reposting keeps the loop alive until onDestroy clears the handler's queue.
                handler.postDelayed(this, 3000);
            }
        }, 3000);

            // Only the first matching target extra counts, checked in the order home, locality,
            // login.
            if (getIntent() != null) {
                if (getIntent().hasExtra("gotoHomeScreen")) {
                    targetScreen = "gotoHomeScreen";
                    if (getIntent().hasExtra("deeplink")) {
                        deeplink= getIntent().getStringExtra("deeplink");
                    }
                } else if (getIntent().hasExtra("gotoLocalityScreen")) {
                    targetScreen = "gotoLocalityScreen";
                }
                else if (getIntent().hasExtra("gotoLoginScreen")) {
                    targetScreen = "gotoLoginScreen";
                }
                if (getIntent().hasExtra("deeplink")) {
                    deeplink= getIntent().getStringExtra("deeplink");
                }
                // By default the launch shows Get Started and the terms line and hides skip and
                // next.
                getStartedButton.setVisibility(View.VISIBLE);
                tncView.setVisibility(View.VISIBLE);
                skipButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);

                // When opened from MoreFragment or MoreFragment2, matched by simple class name,
                // skip and next return, and INVISIBLE keeps the terms line's space in the layout.
                if (getIntent().hasExtra("bundle_from")){
                    String className = getIntent().getStringExtra("bundle_from");
                    if (className.equals(MoreFragment.class.getSimpleName()) || className.equals(MoreFragment2.class.getSimpleName())){
                        getStartedButton.setVisibility(View.GONE);
                        skipButton.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.VISIBLE);
                        tncView.setVisibility(View.INVISIBLE);
                    }
                }
            }

        // Home and locality targets are forwarded immediately via skip, while a login target or no
        // target waits for the user.
        if (targetScreen == null || "gotoLoginScreen".equals(targetScreen)) {
            // do nothing
        }
        else {
            skipButton.performClick();
        }

        // Registers trueCallback as the receiver of SDK results and uses the app's button colour;
        // init must run before Get Started calls getUserProfile.
        TruecallerSdkScope trueScope = new TruecallerSdkScope.Builder(this, trueCallback)
                .consentMode(128)
                .consentTitleOption(3)
                .ctaTextPrefix(1)
                .footerType(2)
                .sdkOptions(32)
                .buttonShapeOptions(2048)
                .buttonColor(getResources().getColor(R.color.color_0cb88f))
                .buttonTextColor(Color.WHITE)
                .build();

        TruecallerSDK.init(trueScope);
        Logger.verbose("processing_time_noti", "onBoardingActivity End");
    }

    /**
     * Delivered on the main thread only while registered, from onStart to onStop. The key match
     * ignores case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MyEvent event) {
        if (event != null && event.getKey() != null) {
            if (event.getKey().equalsIgnoreCase("autoLoginBroadcast")) {
                if (DoorAppController.getInstance().getAutoLoginModel() != null) {
                    loginWithMagicLink();}
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // A model that is already pending is handled here, and later ones arrive through
        // onMessageEvent after registration.
        if (DoorAppController.getInstance().getAutoLoginModel() != null) {
            loginWithMagicLink();
        }

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pairs with the register call in onStart; EventBus rejects registering the same
        // subscriber twice, so the two calls must stay balanced.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback, ending the auto-advance loop.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The inner class reads the activity's onboardItems, and its inflater comes from the activity
     * when onCreate creates the adapter.
     */
    class OnBoardingPagerAdapter extends PagerAdapter {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public OnBoardingPagerAdapter() {
        }

        @Override
        public int getCount() {

            // A null list yields zero pages.
            return onboardItems != null ? onboardItems.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity ties each page object to
            // its view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without a parent, then added to the container by hand below.
            View itemView = inflater.inflate(R.layout.pager_item, null);
            ImageView feedSquareImage = itemView.findViewById(R.id.feedImage);
            String fileLocation = getApplicationContext().getPackageName();
            // Prefer the locally cached gif for this page, else load it from its url
            File gifFile = new File("/data/user/0/" + fileLocation + "/files/" + position + ".gif");
            if(gifFile.exists())
            {
                Glide.with(OnBoardingActivity.this).load(gifFile).into(feedSquareImage);
            } else {
                Glide.with(OnBoardingActivity.this).load(onboardItems.get(position).getUrl()).into(feedSquareImage);
            }

            container.addView(itemView);
            // The returned view is the page key that isViewFromObject and destroyItem later
            // receive.
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added for this page.
            container.removeView((View) object);
        }
    }
}
