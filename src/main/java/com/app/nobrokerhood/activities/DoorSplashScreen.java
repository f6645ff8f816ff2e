/*
 * Splash screen that turns a launch (launcher icon, notification, deep link or app shortcut) into
 * a decision on where to send the user next. onCreate reads launch extras into fields and the
 * shared DoorAppController, and starts background work: onboarding assets, remote config, install
 * referrer, dynamic shortcuts and dynamic links. onResume checks stored credentials and either
 * goes straight to login, asks about a guest visit, or signs in and routes. Every exit opens
 * OnBoardingActivity with a marker extra that names the screen to show. The delayed routeUser
 * Runnable and the sign-in callback race, and each goTo method clears the pending callbacks before
 * it calls finish().
 */
package com.app.nobrokerhood.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.app.doorcore.app.AppContextHolder;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.fragments.ContactUpdateListener;
import com.app.nobrokerhood.models.RemoteConfigTileWrapper;
import com.app.nobrokerhood.models.RemoteConfigWrapper;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.SigninResponse;
import com.app.nobrokerhood.models.UserDataWrapper;
import com.app.nobrokerhood.receivers.NBAppInstallRefrerReceiver;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.EncryptedFileStore;
import com.app.nobrokerhood.utilities.InstallReferrerListener;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.OnBoardingAssetsTask;
import com.app.nobrokerhood.utilities.views.ApiService;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.Gson;
import com.truecaller.android.sdk.TrueProfile;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch values are kept in package-private fields so that goToHome, goToLogin,
 * goToLocalitySelection and handleDynamicLink can forward or read them after onCreate has
 * returned.
 */
public class DoorSplashScreen extends ScreenshotFeedbackActivity {
    private static final String TAG = DoorSplashScreen.class.getSimpleName();
    /**
     * Built only on a first install while the "is_referrer_called" preference is true; otherwise
     * it stays null.
     */
    InstallReferrerClient installReferrerClient;

    /**
     * Starts as an empty string but is overwritten in onCreate, so it can be null afterwards; code
     * that reads it checks for null before using it.
     */
    String deeplink = "";
    String visitId = "";
    String ticketId = "";
    String pollId = "";
    String hybridUrl = "";
    String apartmentId;
    String societyId;
    private ProgressBar progressBar;
    private Handler handler;
    /**
     * Makes sure the allow-guest dialog is shown at most once per activity instance, even though
     * onResume runs again each time the activity returns to the foreground.
     */
    private boolean guestVisitPrompted;

    /**
     * Everything sits inside one try block, so any exception is logged and the screen stays on the
     * splash layout; onResume still runs and performs the routing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            // Looked up before setContentView, so the result is the platform content frame, not a
            // view from the splash layout.
            try {
                superView = findViewById(android.R.id.content);
            } catch (Exception e) {
                Logger.logException(e);
            }
            setContentView(R.layout.splashscreen);

            progressBar = (ProgressBar) findViewById(R.id.progressBar);

            // Logs each non-null extra as "key value (class)", for example "visitId 42
            // (java.lang.String)"; a launch without extras logs "no bundle ".
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if (value == null)
                        continue;
                    Logger.debug("from_direct_launch",
                            String.format("%s %s (%s)", key,
                                    value.toString(), value.getClass().getName()));
                }
            } else {
                Logger.error("from_direct_launch", "no bundle ");
            }

            if (intent.getData() != null)
                Logger.error("from_direct_launch", "data:" + intent.getData());
            else
                Logger.error("from_direct_launch", "no data ");

            // Each lookup returns null when the extra is missing, so these fields can be null even
            // though some of them start as empty strings.
            deeplink = getIntent().getStringExtra("deeplink");
            societyId = getIntent().getStringExtra("societyId");
            apartmentId = getIntent().getStringExtra("apartmentId");
            pollId = getIntent().getStringExtra("pollId");
            hybridUrl = getIntent().getStringExtra("hybridUrl");

            // deeplink is filled in priority order: the "deeplink" extra, then "messageType", then
            // the intent's data URI further down. For a launch that has only data, both extras are
            // null and the URI string is used.
            if (deeplink == null) {
                deeplink = getIntent().getStringExtra("messageType");
            }

            visitId = getIntent().getStringExtra("visitId");

            // Chat state in DoorAppController is shared across launches. The two boolean flags are
            // reset to false when their extra is missing, so a plain launch does not reuse flags
            // from an earlier notification.
            if (getIntent() != null) {
                if (getIntent().hasExtra("isMultipleMessage")) {
                    Logger.error("chat_notification", "Splash isMultipleMessage forum message available");
                    DoorAppController.getInstance().setMultipleMessages(getIntent().getBooleanExtra("isMultipleMessage", false));
                } else {
                    DoorAppController.getInstance().setMultipleMessages(false);
                }
                if (getIntent().hasExtra("isMultipleForumMessage")) {
                    Logger.error("chat_notification", "SPlash isMultipleForumMessage  forum message available");
                    DoorAppController.getInstance().setEnabled(getIntent().getBooleanExtra("isMultipleForumMessage", false));
                } else {
                    DoorAppController.getInstance().setEnabled(false);
                }

                // For each id, the "chat"-prefixed key wins over the plain key. When neither key
                // is present, the controller's value is left as it was.
                if (getIntent().hasExtra("chatSocietyId")) {
                    DoorAppController.getInstance().setPendingSocietyId(getIntent().getStringExtra("chatSocietyId"));
                } else if (getIntent().hasExtra("societyId")) {
                    DoorAppController.getInstance().setPendingSocietyId(getIntent().getStringExtra("societyId"));
                }
                if (getIntent().hasExtra("chatThreadId")) {
                    DoorAppController.getInstance().setPendingThreadId(getIntent().getStringExtra("chatThreadId"));
                } else if (getIntent().hasExtra("threadId")) {
                    DoorAppController.getInstance().setPendingThreadId(getIntent().getStringExtra("threadId"));
                }
                if (getIntent().hasExtra("chatForumId")) {
                    DoorAppController.getInstance().setPendingForumId(getIntent().getStringExtra("chatForumId"));
                } else if (getIntent().hasExtra("forumId")) {
                    DoorAppController.getInstance().setPendingForumId(getIntent().getStringExtra("forumId"));
                }
                if (getIntent().hasExtra("chatReplyId")) {
                    DoorAppController.getInstance().setPendingReplyId(getIntent().getStringExtra("chatReplyId"));
                } else if (getIntent().hasExtra("replyId")) {
                    DoorAppController.getInstance().setPendingReplyId(getIntent().getStringExtra("replyId"));
                }
                if (getIntent().hasExtra("isForumOrReplyLike")) {
                    DoorAppController.getInstance().setForumOrReplyLike(getIntent().getBooleanExtra("isForumOrReplyLike", false));
                }
            }

            // The data-URI fallback is applied only when both the "deeplink" and "messageType"
            // extras were absent.
            ticketId = getIntent().getStringExtra("ticketId");
            if (deeplink == null) {
                if (getIntent().getData() != null)
                    deeplink = getIntent().getData().toString();
            }

            Logger.error("DoorSplashScreen", "onCreate deeplink " + deeplink);
            Logger.error("ivo", "xxxxxxxxxxxxxxxxxxxx");

            // Runs now with the stored asset version and runs again after remote config stores new
            // onboarding values.
            checkOnBoardingAssets();

            // Returns at once; the config values are applied later in the fetch callback, possibly
            // after routing has already happened.
            initRemoteConfig();

            try {
                // The preference lookup defaults to true, so the referrer client is built on a
                // first install unless something has stored false under that key.
                if (AppUtils.isFirstInstall() && PreferenceStore.getInstance().getBoolean(this, "is_referrer_called", true)) {
                    // Create new referrer client
                    installReferrerClient = InstallReferrerClient.newBuilder(this).build();
                    new InstallReferrerListener(this, installReferrerClient);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

            // Shortcut icons load asynchronously, so the shortcuts may be registered after this
            // activity has already finished.
            createDynamicShortcuts();
            Logger.error("TOKEN", "" + AppUtils.getFcmToken());
            AppUtils.addAllowShortcut();
            // Dynamic-link parsing also falls back to the deeplink field, so it has to run after
            // that field has been filled above.
            handleDynamicLink(getIntent());

            // Country list fetch is started here and is not waited on before routing.
            new ApiService(this).getCountryList(this);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Copies the controller's server URL into the static ApiUrls.serverUrl. This replaces any
     * value that initRemoteConfig set directly on that static during this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.verbose("processing_time_noti", "Splash onDestroy");
        ApiUrls.serverUrl = DoorAppController.getInstance().getAppServerUrl();
    }

    /**
     * Only dynamic-link handling sees the new intent. Fields such as deeplink, visitId and
     * ticketId keep the values read in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDynamicLink(intent);
        // Called after handleDynamicLink, so later getIntent() calls return this intent and not
        // the original launch intent.
        setIntent(intent);
    }

    /**
     * Runs on every return to the foreground, so sign-in and the routing timer can be started
     * again while an earlier attempt is still pending.
     */
    @Override
    protected void onResume() {

        Logger.error(TAG, "onResume");
        super.onResume();
        try {

            // All four values default to empty strings, so the emptiness checks below never see
            // null.
            String email = PreferenceStore.getInstance().getString(DoorAppController.getInstance().getApplicationContext(), "user_email", "");
            String password = PreferenceStore.getInstance().getString(DoorAppController.getInstance().getApplicationContext(), "user_password", "");
            String access_token = PreferenceStore.getInstance().getString(DoorAppController.getInstance().getApplicationContext(), "accessToken", "");
            String trueProfileJson = PreferenceStore.getInstance().getString(DoorAppController.getInstance().getApplicationContext(), "truecaller_data", "");
            // A malformed stored profile is logged and treated as absent (null), so it counts as
            // "no login" in the check below.
            TrueProfile trueProfile = null;
            try {
                if (!TextUtils.isEmpty(trueProfileJson))
                    trueProfile = new Gson().fromJson(trueProfileJson, TrueProfile.class);
            } catch (Exception e) {
                Logger.logException(e);
            }
            Logger.error("Milo", "onResume: " + email);
            // Goes to login only when no login method is usable: email or password is empty, no
            // access token, and no parsed TrueProfile. With email "a", password "" and token ""
            // the user goes to login; the same values with a non-empty token take the sign-in
            // branch.
            if (((TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) && access_token.isEmpty()) && trueProfile == null) {
                // Posted on a new Handler, not the field. cancelDelayedCallbacks therefore does
                // not remove this 200 ms login jump.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goToLogin();
                    }
                }, 200);

            } else if (!guestVisitPrompted && deeplink != null && AppUtils.containsIgnoreCase(deeplink, "allow")) {
                // Only deep links containing "allow" in any letter case reach this branch, and the
                // flag is set before the dialog is shown so it cannot show twice.
                guestVisitPrompted = true;
                confirmAllowGuestVisit(email, password);
            } else {

                // Sign-in and the 2500 ms timer both call routeUser. Whichever reaches navigation
                // first clears the field handler through cancelDelayedCallbacks and finishes the
                // activity.
                signInUser(email, password);

                // The field is replaced each time, so a later cancelDelayedCallbacks removes only
                // what was posted on the latest Handler.
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        routeUser();
                    }
                }, 2500);
            }

            Logger.error("ivo", "vvvvvvvvvvvvvvvvvvv");
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Sign-in and routing wait in the dismiss listener, so they start after the user presses OK,
     * presses Cancel or dismisses the dialog. OK also starts the approval request, which runs on
     * its own.
     */
    private void confirmAllowGuestVisit(final String email, final String password) {
        new AlertDialog.Builder(this)
                .setMessage("Allow this guest visit?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> allowGuestVisit())
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(dialog -> {
                    // Skips sign-in when the dialog is dismissed because the activity is already
                    // finishing, so a second navigation does not start.
                    if (isFinishing()) return;
                    signInUser(email, password);
                    handler = new Handler();
                    handler.postDelayed(this::routeUser, 2500);
                })
                .show();
    }

    /**
     * Sends visitId with approval "RESIDENT" as a POST to ApiUrls.visitApprovalUrl. visitId comes
     * from the launch extra and can be null.
     */
    private void allowGuestVisit() {
        Logger.error("tomas", "allowGuest visitid " + visitId);
        Map<String, String> params = new HashMap<>();
        params.put("visitId", visitId);
        params.put("approval", "RESIDENT");

        // The result only reaches the log; neither callback changes the screen or the routing.
        ResponseCallback listener = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                Logger.error("tomas", "onSuccess response " + response);
                response.getSts();
            }

            @Override
            public void onError(VolleyError error) {
            }
        };

        Logger.error("tomas", "loginUser params " + params);
        new ApiRequest(ApiUrls.visitApprovalUrl, params, Request.Method.POST,
                listener, Response.class).execute();

    }

    // Cancel all pending callbacks
    private void cancelDelayedCallbacks() {
        // Passing null removes every Runnable and message on this Handler, which stops the pending
        // 2500 ms routeUser call.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Builds a launcher shortcut that reopens this splash screen carrying the shortcut's deeplink
     * and event name, so shortcut launches go through the same onCreate parsing as notifications.
     */
    private ShortcutInfo createShortcutInfo(String id, String shortLabel, String longLabel,
                                            String deepLink, int rank, Icon icon, String eventName) {
        Intent intent = new Intent(this, DoorSplashScreen.class);
        intent.putExtra("deeplink", deepLink);
        intent.putExtra("shortcut_action", eventName);
        // ShortcutInfo.Builder rejects an intent that has no action, so ACTION_MAIN is set before
        // the intent is attached.
        intent.setAction(Intent.ACTION_MAIN);
        ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(this, id)
                .setShortLabel(shortLabel)
                .setLongLabel(longLabel)
                .setIcon(icon)
                .setRank(rank)
                .setIntent(intent)
                .build();
        return shortcutInfo;
    }

    /**
     * Success and failure listeners are registered with the activity, so the Task API drops them
     * when the activity stops.
     */
    private void handleDynamicLink(Intent intent) {
        // The resolved link supplies s1, s2 and s4 through query parameters, read into mobile, sid
        // and cid. s4 is optional and cid may stay null.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        Logger.error(TAG, "onSuccess of FirebaseDynamicLinks " + ((pendingDynamicLinkData != null) ? pendingDynamicLinkData.getLink() : "null"));
                        String mobile = null, sid = null, cid = null;

                        // Link values are used only when both s1 and s2 are present; otherwise the
                        // deeplink field is tried instead.
                        if (pendingDynamicLinkData != null && pendingDynamicLinkData.getLink() != null && pendingDynamicLinkData.getLink().getQueryParameter("s1") != null && pendingDynamicLinkData.getLink().getQueryParameter("s2") != null) {
                            mobile = pendingDynamicLinkData.getLink().getQueryParameter("s1");
                            sid = pendingDynamicLinkData.getLink().getQueryParameter("s2");
                            cid = pendingDynamicLinkData.getLink().getQueryParameter("s4");
                        } else {
                            // Falls back to the intent's own deeplink, parsed only when it
                            // contains "s3=magic", so plain deep links never trigger auto-login.
                            String deeplink = DoorSplashScreen.this.deeplink;
                            if (deeplink != null && deeplink.contains("s3=magic")) {
                                Uri refUri = Uri.parse(deeplink);
                                mobile = refUri.getQueryParameter("s1");
                                sid = refUri.getQueryParameter("s2");
                                cid = refUri.getQueryParameter("s4");
                            }

                        }

                        // Auto-login needs both mobile and sid to be non-empty; a null or empty
                        // value from either source skips the block.
                        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(sid)) {
                            EncryptedFileStore<UserDataWrapper> userDataStore = new EncryptedFileStore<>(DoorSplashScreen.this.getApplicationContext(), "user_data", UserDataWrapper.class, "/db/custom");
                            UserDataWrapper userDataWrapper = userDataStore.getCached();
                            // A cached user means someone is already signed in, so the link's
                            // parameters are ignored and no auto-login event is posted.
                            if (userDataWrapper != null && userDataWrapper.getData() != null && userDataWrapper.getData().getUser() != null) {
                                Logger.error(TAG, "user is already logged in skipping magic link");
                            } else {
                                Logger.error(TAG, "magic link ");
                                // Parameters are saved before the event is posted, so whatever
                                // handles the event can read them.
                                NBAppInstallRefrerReceiver.saveAutoLoginParams(mobile, sid, cid);
                                NBAppInstallRefrerReceiver.postAutoLoginEvent();
                            }
                        }
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@androidx.annotation.NonNull Exception e) {
                Logger.logException(e);
            }
        });
    }

    /**
     * Routing is based only on the cached user data in the encrypted "user_data" store, so it
     * works offline and whenever sign-in has not yet refreshed the data.
     */
    private void routeUser() {

        try {
            EncryptedFileStore<UserDataWrapper> userDataStore = new EncryptedFileStore<>(getApplicationContext(), "user_data", UserDataWrapper.class, "/db/custom");
            UserDataWrapper userDataWrapper = userDataStore.getCached();
            // The guard makes a late call from the timer or the sign-in callback do nothing once
            // the activity is finishing because of an earlier navigation.
            if (!isFinishing()) {
                // Routes in order: at least one apartment goes home (after registering the push
                // token); a user whose phone is not verified goes to login; anything else,
                // including no cached data, goes to locality selection.
                if ((userDataWrapper != null && userDataWrapper.getData() != null && userDataWrapper.getData().getApartments() != null && userDataWrapper.getData().getApartments().size() > 0)) {

                    AppUtils.getInstance().registerGcmToken();
                    goToHome();
                } else if (userDataWrapper != null && userDataWrapper.getData() != null && userDataWrapper.getData().getUser() != null && !userDataWrapper.getData().getUser().isPhoneVerified()) {
                    goToLogin();
                } else {
                    goToLocalitySelection();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The stored "onBoardVersion" defaults to 0, so any current version above 0 starts the task on
     * a fresh install. With current 3 and stored 3 the task still runs if 1.gif exists in the
     * files directory.
     */
    private void checkOnBoardingAssets() {
        int currentAssetVersion = AppUtils.getInstance().getOnBoardingVersion();
        int oldAssetVersion = PreferenceStore.getInstance().getInt(AppContextHolder.getInstance().getApplicationContext(), "onBoardVersion", 0);
        boolean assetExists = new File(getApplicationContext().getFilesDir() + "/" + "1.gif").exists();
        // The task runs on the shared thread-pool executor, so it does not wait behind other
        // AsyncTasks on the default serial executor.
        if (currentAssetVersion > oldAssetVersion || assetExists) {
            new OnBoardingAssetsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The deeplink extra is always put, even when it is null; the other launch values are added
     * only when they are present.
     */
    private void goToHome() {
        cancelDelayedCallbacks();
        Logger.error("tomas", "splash goToHome " + deeplink);
        Intent intent = new Intent(this, OnBoardingActivity.class);
        intent.putExtra("deeplink", deeplink);
        intent.putExtra("gotoHomeScreen", "gotoHomeScreen");
        // ticketId, pollId and hybridUrl are skipped when they are null or empty; societyId and
        // apartmentId are skipped only when null, so an empty value is still forwarded.
        if (ticketId != null && ticketId.length() > 0) {
            intent.putExtra("ticketId", ticketId);
        }
        if (societyId != null) intent.putExtra("societyId", societyId);
        if (apartmentId != null) intent.putExtra("apartmentId", apartmentId);
        if (!TextUtils.isEmpty(pollId)) intent.putExtra("pollId", pollId);
        if (!TextUtils.isEmpty(hybridUrl)) intent.putExtra("hybridUrl", hybridUrl);
        startActivity(intent);
        finish();
    }

    /**
     * Forwards only the deeplink. Ticket, poll and society extras are dropped on this path.
     */
    private void goToLocalitySelection() {

        cancelDelayedCallbacks();
        Intent intent = new Intent(this, OnBoardingActivity.class);
        intent.putExtra("deeplink", deeplink);
        intent.putExtra("gotoLocalityScreen", "gotoLocalityScreen");
        startActivity(intent);
        finish();
    }

    /**
     * Reached from the no-credentials check, a failed sign-in, a non-network error and an
     * unverified phone number.
     */
    private void goToLogin() {
        cancelDelayedCallbacks();

        Intent intent = new Intent(this, OnBoardingActivity.class);
        intent.putExtra("deeplink", deeplink);
        intent.putExtra("gotoLoginScreen", "gotoLoginScreen");

        startActivity(intent);
        finish();
    }

    /**
     * The email and password are not passed on to loginUser, which receives only this activity and
     * the callback.
     */
    private void signInUser(final String userName, final String password) {

        AppUtils.getInstance().loginUser(this, new ResponseCallback<SigninResponse>() {
            @Override
            public void onSuccess(final SigninResponse response) {

                progressBar.setVisibility(View.GONE);
                // sts 1 means success. routeUser then waits for the refreshed user data, so the
                // routing check sees fresh apartment and verification fields and not just the
                // cache.
                if (response.getSts() == 1) {
                    ContactUpdateListener listener = new ContactUpdateListener() {
                        @Override
                        public void onUpdated() {
                            routeUser();
                        }
                    };
                    // Cancellation happens only when routeUser navigates. If the refresh takes
                    // longer than 2500 ms, the timer routes on cached data first.
                    AppUtils.getInstance().refreshUserData(DoorSplashScreen.this, listener);
                } else {
                    AppUtils.getInstance().showToast(response.getMsg(), getApplicationContext());
                    goToLogin();
                }
            }

            @Override
            public void onError(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // Network failures route on cached data so an offline user can still get in. The
                // timeout test matches the exact TimeoutError class, so subclasses of TimeoutError
                // go to login.
                if (error instanceof NoConnectionError || error.getClass().equals(TimeoutError.class)) {
                    routeUser();
                } else {
                    goToLogin();
                }
            }
        });
    }

    /**
     * Shortcuts come from a JSON array of objects with id, shortLabel, longLabel, deeplink, rank,
     * icon_url and event_name. A missing field becomes "" or, for rank, the item's index.
     */
    private void createDynamicShortcuts() {
        try {
            String shortcutJson = AppUtils.getInstance().getInAppShortcutJson();
            // ShortcutManager exists only from API 25 (N_MR1), so older devices skip this
            // entirely.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                if (!TextUtils.isEmpty(shortcutJson)) {
                    JSONArray jsonArray = new JSONArray(shortcutJson);

                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                    if (shortcutManager != null) {
                        // Clearing first means shortcuts from an earlier launch that are no longer
                        // in the JSON disappear. An empty array leaves the launcher with no
                        // dynamic shortcuts.
                        shortcutManager.removeAllDynamicShortcuts();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.optJSONObject(i);
                            // Copies the loop index into an effectively final variable, since the
                            // anonymous Glide target captures it for the default rank.
                            int finalI = i;
                            Glide.with(DoorSplashScreen.this)
                                    .asBitmap()
                                    .load(item.optString("icon_url", ""))
                                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onLoadFailed(Drawable errorDrawable) {
                                            super.onLoadFailed(errorDrawable);
                                            // When the icon cannot be loaded, the shortcut is
                                            // still added, using the bundled notification_small
                                            // drawable as its icon.
                                            ShortcutInfo shortcutInfo = createShortcutInfo(item.optString("id", ""),
                                                    item.optString("shortLabel", ""),
                                                    item.optString("longLabel", ""),
                                                    item.optString("deeplink", ""),
                                                    item.optInt("rank", finalI),
                                                    Icon.createWithResource(DoorSplashScreen.this,
                                                            com.app.nobrokerhood.R.drawable.notification_small),
                                                    item.optString("event_name", ""));
                                            shortcutManager.addDynamicShortcuts(Arrays.asList(shortcutInfo));
                                        }

                                        // Each shortcut is added by itself when its icon is ready,
                                        // so they arrive in load order; the rank value, not the
                                        // order of arrival, decides their position.
                                        @Override
                                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                            ShortcutInfo shortcutInfo = createShortcutInfo(item.optString("id", ""),
                                                    item.optString("shortLabel", ""),
                                                    item.optString("longLabel", ""),
                                                    item.optString("deeplink", ""),
                                                    item.optInt("rank", finalI),
                                                    Icon.createWithBitmap(resource),
                                                    item.optString("event_name", ""));
                                            shortcutManager.addDynamicShortcuts(Arrays.asList(shortcutInfo));
                                        }
                                    });

                        }
                    }

                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void noOp() {
    }


    /**
     * Called from onCreate. On success it refreshes stored config values; on an unsuccessful task
     * it falls back to the notify_gate tile saved by an earlier successful fetch.
     */
    public void initRemoteConfig() {
        Logger.error("tomas", "initRemoteConfig");

        // With no remote config instance on the controller, nothing is fetched and
        // remoteConfigTile is not restored from the store either.
        if (DoorAppController.getInstance().remoteConfig == null)
            return;
        // The argument is 12 * 60 * 60 = 43200, which is twelve hours expressed in seconds.
        DoorAppController.getInstance().remoteConfig.fetch(12 * 60 * 60)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                        try {
                            Logger.error("tomas", "initRemoteConfig    1");

                            // activate() is called before the getString reads that follow, so the
                            // reads can see the values that were just fetched.
                            if (task.isSuccessful()) {
                                DoorAppController.getInstance().remoteConfig.activate();

                                String serverUrlConfig = DoorAppController.getInstance().remoteConfig.getString("server_url");
                                Logger.verbose("check_stagging_url", "serverString:" + serverUrlConfig);
                                Logger.error("Milo", "onComplete: " + serverUrlConfig);

                                try {

                                    // server_url holds a JSON object whose "url" field is the
                                    // server address. A value that is not valid JSON is caught
                                    // here, and both the stored preference and ApiUrls.serverUrl
                                    // stay unchanged.
                                    JSONObject serverObject = new JSONObject(serverUrlConfig);
                                    String serverString = serverObject.optString("url");

                                    // An empty or missing "url" leaves the current server URL in
                                    // place instead of clearing it.
                                    if (!TextUtils.isEmpty(serverString)) {
                                        PreferenceStore.getInstance().putString(DoorSplashScreen.this, "prefAppServerUrl", serverString);
                                        ApiUrls.serverUrl = serverString;
                                    }
                                    Logger.error("Milo Url", "onComplete: " + serverString);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // These values are copied into preferences as they are, even when
                                // empty, so readers of "ivr_numbers" and the notify keys always
                                // find the latest fetched value.
                                String ivrList = DoorAppController.getInstance().remoteConfig.getString("ivrNumber");
                                PreferenceStore.getInstance().putString(DoorSplashScreen.this, "ivr_numbers", ivrList);

                                String tactList = DoorAppController.getInstance().remoteConfig.getString("notify_first");
                                PreferenceStore.getInstance().putString(DoorSplashScreen.this, "notify_first_json", tactList);

                                String manListJson = DoorAppController.getInstance().remoteConfig.getString("notify_second");
                                Logger.verbose("tomas", "notify_second found: " + manListJson);
                                PreferenceStore.getInstance().putString(DoorSplashScreen.this, "notify_second_json", manListJson);

                                String appUpdateVersion = DoorAppController.getInstance().remoteConfig.getString("android_updated_version");
                                PreferenceStore.getInstance().putString(DoorSplashScreen.this, "appUpdateVersion", appUpdateVersion);

                                String docValue = DoorAppController.getInstance().remoteConfig.getString("document_verification_type");

                                String commercialDocValue = DoorAppController.getInstance().remoteConfig.getString("commercial_document_verification_type");
                                String notifyGate = DoorAppController.getInstance().remoteConfig.getString("notify_gate");

                                // notify_gate is parsed into the shared remoteConfigTile and saved
                                // to an encrypted store. A failed fetch on a later launch can then
                                // restore it below.
                                Gson gson = new Gson();
                                DoorAppController.getInstance().remoteConfigTile = gson.fromJson(notifyGate, RemoteConfigTileWrapper.class);
                                Logger.error("Milo", "onComplete: " + DoorAppController.getInstance().remoteConfigTile.toString());

                                // Shares the "remote_config_notify_gate" name with the failure
                                // branch, so both branches read and write the same stored tile.
                                EncryptedFileStore<RemoteConfigTileWrapper> remoteConfigTileStore =
                                        new EncryptedFileStore<>(getApplicationContext(), "remote_config_notify_gate", RemoteConfigTileWrapper.class, "/db/custom");
                                remoteConfigTileStore.save(DoorAppController.getInstance().remoteConfigTile);
                                String onBoardingImages = DoorAppController.getInstance().remoteConfig.getString("onboard_images");
                                PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "onboard_images", onBoardingImages);
                                String onBoardingText = DoorAppController.getInstance().remoteConfig.getString("onboard_text");
                                PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "onboard_text", onBoardingText);
                                String onBoardingItems = DoorAppController.getInstance().remoteConfig.getString("on_boarding_items");
                                PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "on_boarding_items", onBoardingItems);
                                // Runs again now that the onboarding keys are stored, so asset
                                // downloading can start based on values from the same fetch.
                                checkOnBoardingAssets();

                                // The long is narrowed to int before it is stored. Values within
                                // the int range are kept exactly, and larger values wrap around.
                                int missedCallTimeout = (int) DoorAppController.getInstance().remoteConfig.getLong("missed_call_timeout");
                                Logger.debug(TAG, "missedCallTimeout: " + missedCallTimeout);
                                PreferenceStore.getInstance().putInt(DoorAppController.getInstance(), "missed_call_timeout", missedCallTimeout);
                            } else {
                                // An unsuccessful task leaves all preferences as they were and
                                // only restores the tile, and only when a cached copy exists.
                                Logger.verbose("tomas", "initRemoteConfig 3");
                                EncryptedFileStore<RemoteConfigWrapper> remoteConfigStore =
                                        new EncryptedFileStore<>(getApplicationContext(), "remote_config_others", RemoteConfigWrapper.class, "/db/custom");

                                EncryptedFileStore<RemoteConfigTileWrapper> remoteConfigTileStore =
                                        new EncryptedFileStore<>(getApplicationContext(), "remote_config_notify_gate", RemoteConfigTileWrapper.class, "/db/custom");
                                if (remoteConfigTileStore.getCached() != null) {
                                    DoorAppController.getInstance().remoteConfigTile = remoteConfigTileStore.getCached();
                                }
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            // This failure listener is not registered with the activity, so it can still run after
            // the splash screen has finished.
            @Override
            public void onFailure(@androidx.annotation.NonNull Exception e) {
                Logger.verbose("tomas", "initRemoteConfig faliur " + e.toString());
                e.printStackTrace();
            }
        });
    }
}
