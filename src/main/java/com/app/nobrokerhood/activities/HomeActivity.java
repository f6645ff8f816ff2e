/*
 * Runs the app's home screen: a bottom navigation bar whose tabs swap fragments into one frame,
 * plus the startup work done when the screen opens. onCreate builds the bar, picks the menu
 * variant from society features, starts remote config, user-data refresh, contact sync and update
 * checks, then routes any incoming deep link. Short links are resolved through ApiService and
 * return via onResult, keyed by request tag, which may re-enter routeDeepLink. Chat and society
 * redirects share pending ids in the DoorAppController singleton; a society-switch dialog plus the
 * "intentSocietyFetch" broadcast finish them in onSocietyFetchReceived. The receiver and EventBus
 * are registered in onResume and onStart and released in onStop.
 */
package com.app.nobrokerhood.activities;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.app.doorcore.network.ApiRequest;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.admin.ui.AdminActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.deeplink.DeeplinkHandler;
import com.app.nobrokerhood.fragments.BaseFragment;
import com.app.nobrokerhood.fragments.ChangeSocietyDialogFragment;
import com.app.nobrokerhood.fragments.ChatFragment;
import com.app.nobrokerhood.fragments.ContactUpdateListener;
import com.app.nobrokerhood.fragments.GridMenuFragment;
import com.app.nobrokerhood.fragments.HybridWebFragment;
import com.app.nobrokerhood.fragments.MoreFragment2;
import com.app.nobrokerhood.fragments.NotificationDisabledDialog;
import com.app.nobrokerhood.fragments.NotificationSettingsFragment;
import com.app.nobrokerhood.fragments.ProfileDetailFragment;
import com.app.nobrokerhood.fragments.ResetPasswordSheetFragment;
import com.app.nobrokerhood.fragments.WhatsAppAlertDialog;
import com.app.nobrokerhood.inappreview.InAppReviewManager;
import com.app.nobrokerhood.models.ApprovalNotificationModel;
import com.app.nobrokerhood.models.HybridPageConfig;
import com.app.nobrokerhood.models.MyEvent;
import com.app.nobrokerhood.models.RemoteConfigTileWrapper;
import com.app.nobrokerhood.models.ResidentApartment;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.RetrieveShortUrlResponse;
import com.app.nobrokerhood.models.SigninResponse;
import com.app.nobrokerhood.models.SocietyFeature;
import com.app.nobrokerhood.models.SocietyFeatureEnum;
import com.app.nobrokerhood.models.SocietyFeatureWrapper;
import com.app.nobrokerhood.models.TokenData;
import com.app.nobrokerhood.models.UserData;
import com.app.nobrokerhood.models.UserDataWrapper;
import com.app.nobrokerhood.models.WhatsAppAlertConfig;
import com.app.nobrokerhood.models.WhatsNewResponse;
import com.app.nobrokerhood.notifications.DoorFirebaseMessagingService;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.ChatLoginManager;
import com.app.nobrokerhood.utilities.DeeplinkScreenMapper;
import com.app.nobrokerhood.utilities.EncryptedFileStore;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.ModuleType;
import com.app.nobrokerhood.utilities.ResourceCache;
import com.app.nobrokerhood.utilities.views.ApiService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.moe.pushlibrary.MoEHelper;
import com.moengage.push.PushManager;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ApiService.ResultCallback, so every ApiService built with this activity as its
 * callback delivers its result to onResult together with the tag string given at construction
 * ("Whats new", "FetchUrlData", "AdminDeeplink"). onResult also handles a "retrieveShortUrl" tag.
 */
public class HomeActivity extends ScreenshotFeedbackActivity implements ApiService.ResultCallback {


    public static final String TAG = HomeActivity.class.getName();
    public static boolean isActive = false;
    /**
     * Default feature name handed to ChatFragment as its "feature_name" argument; a non-empty
     * pollId replaces it with "POLLS" when the chat tab opens.
     */
    public String featureName = "0";
    public BottomNavigationView bottomNavigation;
    public ImageView marketPlaceIcon;
    public String pollId;
    /**
     * Read from the "bundleTitleKey" intent extra in onCreate; when true the profile tab is
     * selected at start instead of home.
     */
    private boolean openProfileOnStart;
    /**
     * Filled only in onActivityResult, by scanning the attached fragments; until then
     * updateProfilePhoto does nothing and camera or gallery results are dropped.
     */
    ProfileDetailFragment profileFragment = null;
    ResetPasswordSheetFragment emailOtpDialog;
    /**
     * Fragment most recently installed by the navigation listener; its type is compared against
     * the tapped tab so that reselecting the same native screen returns false and builds nothing
     * new.
     */
    BaseFragment currentFragment;
    /**
     * Kept when the home tab builds a GridMenuFragment so that handleChatRedirect can ask it to
     * switch apartment.
     */
    GridMenuFragment homeFragment = null;
    HybridPageConfig marketPlaceConfig;
    /**
     * Created in onCreate, registered for "intentSocietyFetch" in onResume and unregistered in
     * onStop; each broadcast calls onSocietyFetchReceived.
     */
    private BroadcastReceiver societyFetchReceiver;
    private WhatsNewResponse whatsNewResponse;
    private DeeplinkHandler deepLinkRouter;
    /**
     * Intent data captured by handleIntentDeepLink; onSocietyFetchReceived later checks its path
     * for "/admin" or "/app" to decide where to go after a society switch.
     */
    private Uri launchUri;
    /**
     * Visit id taken from an "id" query parameter; fetchVisitDetails builds its URL from it and
     * openApprovalActivity forwards it as an extra.
     */
    private String visitId;
    /**
     * Set by handleChatRedirect and cleared by onSocietyFetchReceived, so only the first
     * society-fetch broadcast after a redirect request triggers navigation.
     */
    private boolean pendingBackNavigation = false;
    /**
     * Loaded from the encrypted "user_data" cache near the end of onCreate; checkWhatsAppConsent
     * reads it and does nothing while it is null.
     */
    private UserData currentUser;
    /**
     * Set by showWhatsAppAlert so the consent dialog appears at most once per activity instance.
     */
    private boolean whatsAppAlertShown = false;
    /**
     * Created in checkForAppUpdate during onCreate, which finishes before onStart registers the
     * install listener on it and before onResume queries it.
     */
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateListener;
    /**
     * Null until updateBottomNavigation or switchToChatNavigation first inflates a menu; compared
     * by name to avoid re-inflating an identical menu.
     */
    private NavigationMode navigationMode;
    private NotificationDisabledDialog notificationDialog;
    /**
     * Held for other screens through getDeepLinkUri and setDeepLinkUri; this class only stores it.
     */
    private Uri deepLinkUri;

    private void refreshChatLogin() {
        syncChatLogin();
    }

    /**
     * Returns true when no menu mode has been recorded yet or when the recorded mode's name
     * differs. Example: with navigationMode CHAT and "CHAT" passed in, it returns false and the
     * caller keeps the current menu.
     */
    private boolean isNavigationModeChanged(String modeName) {
        return this.navigationMode == null || !this.navigationMode.name().equals(modeName);
    }

    /**
     * Shows the badge on the second navigation item when either the chat or the forum badge
     * preference is true; when both are false it removes any badge views.
     */
    private void refreshChatBadge() {
        boolean hasChatNotification = PreferenceStore.getInstance().getBoolean(this, "chatNotificationBadge", false);
        boolean hasForumNotification = PreferenceStore.getInstance().getBoolean(this, "forumNotificationBadge", false);

        if (hasChatNotification || hasForumNotification) {
            addChatBadge();
        } else {
            removeChatBadge();
        }
    }

    /**
     * The update manager is created whatever the preference says, so onStart, onResume and onStop
     * have an instance; the Play store query runs only when "enable_app_update" is true. A
     * flexible update starts only when an update is available and the flexible type is allowed,
     * using request code 1212.
     */
    private void checkForAppUpdate() {

        appUpdateManager = AppUpdateManagerFactory.create(this);

        if (PreferenceStore.getInstance().getBoolean(DoorAppController.getInstance().getApplicationContext(), "enable_app_update", false)) {
            Log.e("AppUpdateService", "known user continue process");
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new com.google.android.play.core.tasks.OnSuccessListener<AppUpdateInfo>() {
                @Override
                public void onSuccess(final AppUpdateInfo appUpdateInfo) {

                    Log.e("AppUpdateService", "addOnSuccessListener ");
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                        try {
                            AppUtils.getInstance().logAnalyticsEvent(
                                    "update",
                                    "update_available",
                                    new HashMap<>());
                            Log.e("AppUpdateService", "addOnSuccessListener update available");
                            // startUpdateFlowForResult can throw SendIntentException when the
                            // store intent cannot be sent; it is logged and the check ends without
                            // an update.
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, HomeActivity.this, 1212);
                        } catch (IntentSender.SendIntentException e) {
                            Logger.logException(e);
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("AppUpdateService", "addOnSuccessListener " + appUpdateInfo.updateAvailability());
                    }

                    // These status lines are logged after either branch, whether or not a flow was
                    // started.
                    Log.e("AppUpdateService", "addOnSuccessListener updateAvailability" + appUpdateInfo.updateAvailability());
                    Log.e("AppUpdateService", "addOnSuccessListener installStatus" + appUpdateInfo.installStatus());
                    Log.e("AppUpdateService", "addOnSuccessListener availableVersionCode" + appUpdateInfo.availableVersionCode());
                }
            });
        }

    }

    /**
     * Requests the details of the visit in visitId from the secured visit endpoint with the
     * standard request headers. A 401 with a visitId triggers a fresh login and then a repeat of
     * this request; a reply with "sts" 1 and non-empty "data" opens the approval screen.
     */
    private void fetchVisitDetails() {
        new ApiRequest(AppUtils.getRequestHeaders()) {

            @Override
            public String getUrl() {
                String url = ApiUrls.baseUrl + "api/v1/secured/visit/details?visitId=" + HomeActivity.this.visitId;
                return url;
            }

            @Override
            public void onError(VolleyError error) {
                Logger.error("mira", "================1");
                // Only an HTTP 401 with a non-empty visitId starts the re-login; errors with no
                // network response or other status codes go straight to the base handler.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    if (!TextUtils.isEmpty(visitId)) {
                        Logger.error("mira", "================2");
                        autoLoginThenFetchVisit();
                        Logger.error("mira", "================3");
                    }

                }
                Logger.error("tovan", "response 1 1 22  handleError " + error);
                // The base error handling still runs after a re-login is started, so the failure
                // is reported even when a retry follows.
                super.onError(error);
            }

            @Override
            public void onResponse(String result) {


                if (!TextUtils.isEmpty(result)) {

                    try {
                        JSONObject object = new JSONObject(result);


                        // optInt falls back to 0, so a reply without "sts" is treated like a
                        // failed one and nothing opens.
                        if (object.optInt("sts", 0) == 1) {

                            // The "data" value is passed on as a raw JSON string under
                            // "profileAndVisitJson"; an empty string is skipped.
                            if (object.has("data") && !TextUtils.isEmpty(object.optString("data")))
                                openApprovalActivity(object.optString("data"));

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onSuccess(Object response) {

            }
        }.execute(0, Object.class);
    }


    /**
     * Builds the bar from the base menu, sets the marketplace title and icon when a
     * "NB_MARKETPLACE" config exists, and installs the tab listener. onCreate calls this before
     * any tab is selected and before updateBottomNavigation may swap in another menu, which keeps
     * this listener.
     */
    private void setupBottomNavigation() {

        marketPlaceConfig = AppUtils.getInstance().getHybridPageConfig("NB_MARKETPLACE");
        bottomNavigation = findViewById(R.id.navigation);
        bottomNavigation.inflateMenu(R.menu.bottom_navigation_items);
        // Menu inflation rebuilds the item views, so shifting is turned off again after each
        // inflate here and in updateBottomNavigation.
        ShiftModeHelper.disableShiftMode(bottomNavigation);

        // The base menu may not contain action_item6, so its title is set only when both the item
        // and the marketplace config exist.
        if (bottomNavigation.getMenu().findItem(R.id.action_item6) != null && marketPlaceConfig != null) {
            bottomNavigation.getMenu().findItem(R.id.action_item6).setTitle(marketPlaceConfig.getTitle());
            loadMarketPlaceIcon(marketPlaceConfig.getNormalIconUrl());
        }

        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                BaseFragment selectedFragment = null;

                // The config is re-read on every tap so the marketplace icon and title follow the
                // latest stored value; without a config the gray icon is shown.
                marketPlaceConfig = AppUtils.getInstance().getHybridPageConfig("NB_MARKETPLACE");

                if (marketPlaceConfig != null) {
                    loadMarketPlaceIcon(marketPlaceConfig.getNormalIconUrl());
                    if (bottomNavigation.getMenu().findItem(R.id.action_item6) != null) {
                        bottomNavigation.getMenu().findItem(R.id.action_item6).setTitle(marketPlaceConfig.getTitle());
                    }
                } else {
                    marketPlaceIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_market_place_gray));
                }


                // Returning false leaves the bar's current selection unchanged; returning true
                // marks the tapped item as selected after its fragment replaces the frame.
                switch (item.getItemId()) {
                    case R.id.action_item1:
                        AppUtils.getInstance().logAnalyticsEvent("PageOpen", "Home", new HashMap<>());
                        // Tapping home while the home grid is showing does nothing and logs no
                        // transition beyond the page-open event above.
                        if (currentFragment instanceof GridMenuFragment) {
                            return false;
                        }
                        selectedFragment = new GridMenuFragment();
                        homeFragment = (GridMenuFragment) selectedFragment;
                        break;
                    case R.id.action_item2:

                        // Chat needs a verified account and a flat that is not in the "NO_ACTION"
                        // state; either failure shows a dialog and keeps the previous tab.
                        boolean isVerified = PreferenceStore.getInstance().getBoolean(HomeActivity.this, "userVerifiedPref", false);

                        if (!isVerified) {
                            AppUtils.getInstance().showAccountVerificationAlert(HomeActivity.this);
                            return false;
                        }

                        boolean apartmentState = checkApartmentState();

                        if (!apartmentState) {
                            return false;
                        }


                        // The first chat visit records the current society; when a later visit
                        // finds a different society stored, the chat login is refreshed before the
                        // tab opens.
                        String societyId = AppUtils.getInstance().getSelectedSocietyId(HomeActivity.this);
                        String chatSocietyId = PreferenceStore.getInstance().getString(HomeActivity.this, "chatSelectedSociety", "");

                        if (chatSocietyId.equalsIgnoreCase("")) {
                            PreferenceStore.getInstance().putString(HomeActivity.this, "chatSelectedSociety", societyId);
                        } else if (!chatSocietyId.equalsIgnoreCase(societyId)) {
                            refreshChatLogin();
                        }


                        // This guard comes after the society check so that reselecting chat still
                        // refreshes the login when the society changed.
                        if (currentFragment instanceof ChatFragment) {
                            return false;
                        }

                        selectedFragment = new ChatFragment();
                        Bundle args = new Bundle();

                        args.putString("feature_name", featureName);

                        // A pending poll id turns the chat tab into a poll view. Example:
                        // featureName "0" and pollId "p1" give the arguments feature_name "POLLS"
                        // and poll_id "p1".
                        if (!TextUtils.isEmpty(pollId)) {
                            args.putString("poll_id", pollId);
                            args.putString("feature_name", "POLLS");
                        }

                        selectedFragment.setArguments(args);

                        syncChatLogin();


                        break;
                    case R.id.action_item3:
                        // When the "PROFILE_PAGE" config is present and enabled, the profile tab
                        // shows a web page instead, and it is rebuilt on every tap because this
                        // branch has no same-screen guard.
                        HybridPageConfig hybridPageConfig = AppUtils.getInstance().getHybridPageConfig("PROFILE_PAGE");
                        if (hybridPageConfig != null && hybridPageConfig.isStatus()) {
                            selectedFragment = HybridWebFragment.newInstance(hybridPageConfig.getWebUrl());
                        } else {
                            AppUtils.getInstance().logAnalyticsEvent("PageOpen", "Profile", new HashMap<>());
                            if (currentFragment instanceof ProfileDetailFragment) {
                                return false;
                            }
                            selectedFragment = new ProfileDetailFragment();
                        }
                        break;
                    case R.id.action_item4:
                        // The more tab follows the same rule with the "MORE_PAGE" config, falling
                        // back to the native screen.
                        hybridPageConfig = AppUtils.getInstance().getHybridPageConfig("MORE_PAGE");
                        if (hybridPageConfig != null && hybridPageConfig.isStatus()) {
                            selectedFragment = HybridWebFragment.newInstance(hybridPageConfig.getWebUrl());
                        } else {
                            AppUtils.getInstance().logAnalyticsEvent("PageOpen", "More", new HashMap<>());
                            if (currentFragment instanceof MoreFragment2) {
                                return false;
                            }
                            selectedFragment = new MoreFragment2();
                        }
                        break;

                    case R.id.action_item5:
                        hybridPageConfig = AppUtils.getInstance().getHybridPageConfig("NOTIFICATION_SETTINGS");
                        // The settings tab uses the "NOTIFICATION_SETTINGS" config; its web
                        // version is passed the URL through a "URL" argument rather than
                        // newInstance.
                        if (hybridPageConfig != null && hybridPageConfig.isStatus()) {
                            if (currentFragment instanceof HybridWebFragment) {
                                return false;
                            }
                            selectedFragment = new HybridWebFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("URL", hybridPageConfig.getWebUrl());
                            selectedFragment.setArguments(bundle);
                        } else {
                            if (currentFragment instanceof NotificationSettingsFragment) {
                                return false;
                            }
                            selectedFragment = new NotificationSettingsFragment();
                        }
                        // The page-open event is logged for both the web and the native settings
                        // screens.
                        AppUtils.getInstance().logAnalyticsEvent("PageOpen", "Setting", new HashMap<>());
                        break;
                    case R.id.action_item6:
                        AppUtils.getInstance().logAnalyticsEvent("PageOpen", "MarketPlace", new HashMap<>());
                        // An enabled marketplace config opens its web page and swaps the icon to
                        // the config's selected-state image.
                        if (marketPlaceConfig != null && marketPlaceConfig.isStatus()) {
                            selectedFragment = HybridWebFragment.newInstance(marketPlaceConfig.getWebUrl());

                            loadMarketPlaceIcon(marketPlaceConfig.getSelectedIconUrl());
                            bottomNavigation.getMenu().findItem(R.id.action_item6).setTitle(marketPlaceConfig.getTitle());
                        } else {
                            marketPlaceIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_market_place_selected));
                        }
                        break;
                }
                // currentFragment is updated before the transaction is committed, so the guards
                // above see the new screen even while the commit is still pending.
                currentFragment = selectedFragment;
                replaceFragment(R.id.frame_layout, selectedFragment);
                return true;
            }
        });
    }

    /**
     * Logs the user in again through AppUtils; "sts" 1 repeats fetchVisitDetails, "sts" 0 is only
     * logged, and network errors are ignored.
     */
    private void autoLoginThenFetchVisit() {

        AppUtils.getInstance().loginUser(HomeActivity.this, new ResponseCallback<SigninResponse>() {
            @Override
            public void onSuccess(SigninResponse loginResponse) {

                Logger.error("mira", "================4");
                if (loginResponse.getSts() == 1) {

                    fetchVisitDetails();
                } else if (loginResponse.getSts() == 0) {
                    Logger.error("TAG", "auto login failed in battery_notification Screen");
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * Starts the chat sign-in when the chat client is not yet logged in and attaches a listener
     * that only logs status changes; when already logged in it runs the manager's success handling
     * directly. Any exception is logged so the caller continues.
     */
    private void syncChatLogin() {

        try {
            if (!ChatLoginManager.getInstance(this).isFirebaseLoggedIn()) {
                ChatLoginManager chatLoginManager = ChatLoginManager.getInstance(this);
                chatLoginManager.login();

                chatLoginManager.setLoginListener(new ChatLoginManager.LoginListener() {
                    @Override
                    public void onLoginStateChanged(int login_status) {

                        Logger.verbose("chatLoginStatus", "login_status::" + login_status);
                    }
                });
            } else {
                ChatLoginManager.getInstance(this).onLoginSuccess();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows a snackbar that stays until dismissed; its RESTART action logs a click event and asks
     * the update manager to install the downloaded update. It is used both by the install listener
     * and by onResume when the update is already downloaded.
     */
    private void showUpdateDownloadedSnackbar() {
        AppUtils.getInstance().logAnalyticsEvent(
                "update",
                "update_complete",
                new HashMap<>());
        Snackbar snackbar =
                Snackbar.make(superView,
                        "An update has just been downloaded.",
                        Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("RESTART", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.getInstance().logAnalyticsEvent(
                        "update",
                        "update_restart_button",
                        new HashMap<>());
                appUpdateManager.completeUpdate();
            }
        });
        snackbar.show();
    }

    /**
     * Routes the launch intent's data URI in priority order: a path containing "/admin" is
     * resolved as a short id for the admin flow, an "id" query parameter starts a visit lookup,
     * and any other URI goes to routeDeepLink. Example: path "/admin/abc" gives the short id
     * "abc".
     */
    private void handleIntentDeepLink() {

        try {
            launchUri = getIntent().getData();
            if (launchUri != null && !TextUtils.isEmpty(launchUri.getPath()) && launchUri.getPath().contains("/admin")) {
                AppUtils.getInstance().logAnalyticsEvent("AdminDeeplink", "admin-deeplink-called", new HashMap<>());
                // replace removes every "/admin/" occurrence in the path, not only the leading
                // one.
                String id = launchUri.getPath().replace("/admin/", "");
                ApiService apiService = new ApiService(this, this, "AdminDeeplink");
                apiService.retrieveShortUrl(id);
            } else if (launchUri != null && !TextUtils.isEmpty(launchUri.getQueryParameter("id"))) {

                Logger.error("kelso", "processDeepLink: " + launchUri.toString() + "    " + getIntent().getData().getQueryParameter("id"));
                visitId = launchUri.getQueryParameter("id");
                fetchVisitDetails();
            } else if (launchUri != null) {
                routeDeepLink(launchUri.toString(), null, null);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Resolves a deep link URL. The screen name is only logged. The handler created here is kept
     * in deepLinkRouter, which onSocietyFetchReceived can reuse. Missing society or apartment ids
     * fall back to the intent's "societyId" and "apartmentId" extras. Checks run in order: admin
     * link, "id" query, "/app" short link, then plain routing when no society or apartment id is
     * known, else a society switch.
     */
    private void routeDeepLink(String url, String societyIdExtra, String apartmentIdExtra) {

        try {

            String screenName = DeeplinkScreenMapper.getInstance().resolveScreenName(url);
            Logger.error(TAG, "proocessDeeplink screen " + screenName);

            Logger.verbose(TAG, "Deeplink --->" + url);


            deepLinkRouter = new DeeplinkHandler(HomeActivity.this, url, getIntent());

            // Results tagged "retrieveShortUrl" re-enter here with the society and apartment ids
            // supplied by the server, so these fallbacks apply only to direct calls.
            if (societyIdExtra == null) {
                societyIdExtra = getIntent().getStringExtra("societyId");
            }
            if (apartmentIdExtra == null) {
                apartmentIdExtra = getIntent().getStringExtra("apartmentId");
            }

            // Unlike handleIntentDeepLink, the admin branch here also requires a valid URL.
            if (URLUtil.isValidUrl(url) && url.contains("/admin")) {
                AppUtils.getInstance().logAnalyticsEvent("AdminDeeplink", "admin-deeplink-called", new HashMap<>());
                String id = Uri.parse(url).getPath().replace("/admin/", "");
                ApiService apiService = new ApiService(this, this, "AdminDeeplink");
                apiService.retrieveShortUrl(id);
            } else if (!TextUtils.isEmpty(Uri.parse(url).getQueryParameter("id"))) {

                visitId = Uri.parse(url).getQueryParameter("id");
                fetchVisitDetails();
            } else if (AppUtils.containsIgnoreCase(url, "/app")) {

                String id = Uri.parse(url).getPath().replace("/app/", "");
                ApiService apiService = new ApiService(this, this, "FetchUrlData");
                apiService.retrieveShortUrl(id);
            } else if (societyIdExtra == null && apartmentIdExtra == null) {
                deepLinkRouter.route();
            } else {
                deepLinkRouter.handleSocietySwitch(societyIdExtra, apartmentIdExtra);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Commits asynchronously; an exception from the transaction, such as committing after the
     * state was saved, is printed and the frame keeps its old content.
     */
    private void replaceFragment(int frameLayout, Fragment fragment) {

        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(frameLayout, fragment);
            transaction.commit();
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Opens the chat tab when the selected society equals the pending one, ignoring case, and
     * otherwise asks the user to switch society. A null pending id makes equalsIgnoreCase return
     * false, so the dialog is shown.
     */
    private void openChatOrChangeSociety() {

        String selectedSociety = AppUtils.getInstance().getSelectedSocietyId(HomeActivity.this);

        if (selectedSociety.equalsIgnoreCase(DoorAppController.getInstance().getPendingSocietyId())) {
            bottomNavigation.setSelectedItemId(R.id.action_item2);
        } else {
            showChangeSocietyDialog();
        }

    }

    /**
     * Sets the controller's apartment to the cached resident apartment marked selected; the loop
     * does not break, so the last selected entry wins. With no selected entry, the first apartment
     * is used. The joined name string serves only to detect that no selection was found, and
     * missing society, area or apartment objects end in a caught NullPointerException.
     */
    private void selectSavedApartment() {

        UserDataWrapper userDataInfo = new EncryptedFileStore<>(HomeActivity.this, "user_data", UserDataWrapper.class, "/db/custom").getCached();

        String savedApartment = null;

        if (userDataInfo != null && userDataInfo.getData() != null && userDataInfo.getData().getApartments() != null) {
            try {
                for (ResidentApartment resApartment : userDataInfo.getData().getApartments()) {

                    if (resApartment != null && resApartment.isSelected()) {
                        DoorAppController.getInstance().setApartment(resApartment.getApartment());
                        savedApartment = resApartment.getSociety().getName() + ", " + resApartment.getArea().getName() + ", " + resApartment.getApartment().getName();
                    }
                }

                if (TextUtils.isEmpty(savedApartment) && !userDataInfo.getData().getApartments().isEmpty()) {
                    savedApartment = userDataInfo.getData().getApartments().get(0).getSociety().getName() + ", " + userDataInfo.getData().getApartments().get(0).getArea().getName() + ", " + userDataInfo.getData().getApartments().get(0).getApartment().getName();
                    DoorAppController.getInstance().setApartment(userDataInfo.getData().getApartments().get(0).getApartment());
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Glide caches both the source and the transformed image on disk, skips the fade animation and
     * shows a quarter-size thumbnail while the full image loads.
     */
    private void loadMarketPlaceIcon(String imageUrl) {
        Glide.with(HomeActivity.this).setDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()).load(imageUrl).thumbnail(0.25f).into(marketPlaceIcon);
    }

    private void showChangeSocietyDialog() {

        ChangeSocietyDialogFragment changeSocietyDialogFragment = new ChangeSocietyDialogFragment();
        changeSocietyDialogFragment.show(getSupportFragmentManager(), "ChangeSocietyDialog");
    }

    /**
     * The bar's first child is its menu view, whose child at index 1 is the second item, the chat
     * slot in the chat menus; the badge layout is inflated into that item. Failures, such as a bar
     * without a second item, are logged.
     */
    private void addChatBadge() {

        try {
            BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
            BottomNavigationItemView navView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(1);
            LayoutInflater.from(this).inflate(R.layout.bottom_navigation_badge, navView, true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Reopens the approval screen when a received-time preference is stored together with approval
     * data. The start is posted one second later through the application context, which needs
     * FLAG_ACTIVITY_NEW_TASK, and REORDER_TO_FRONT brings an existing instance forward. A missing
     * model or empty time only logs.
     */
    private void scheduleApprovalActivity() {

        try {

            String callTime = PreferenceStore.getInstance().getString(DoorAppController.getInstance(), "approvalNotificationReceivedTime", "");

            if (callTime != null && callTime.length() > 0) {

                final ApprovalNotificationModel model = PreferenceStore.getInstance().getObject(DoorAppController.getInstance(),
                        "approvalNotificationData", null, ApprovalNotificationModel.class);

                if (model == null) {
                    Logger.error(TAG, "approval notification data is null");
                    return;
                }


                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.error(TAG, "starting approval activity");

                        Logger.error("tovan", "incomingNumber start now");

                        Intent intrnt = new Intent(HomeActivity.this, NotificationActivityForApproval.class);
                        intrnt.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intrnt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        DoorAppController.getInstance().startActivity(intrnt);

                    }
                }, 1000);

            } else {
                Logger.error(TAG, "ttl not matched : " + callTime);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Compares the version code saved in "appUpdateVersion" with the installed one and shows a
     * dialog when the stored code is higher. Example: stored "120" with installed 118 shows the
     * dialog. A non-numeric stored value makes Integer.valueOf throw, which the outer catch logs.
     */
    private void checkAppUpdateVersion() {

        try {
            String availableVersionCode = PreferenceStore.getInstance().getString(HomeActivity.this, "appUpdateVersion", "");
            if (availableVersionCode != null && availableVersionCode != "" && Integer.valueOf(availableVersionCode) > AppUtils.getInstance().getAppVersionCode()) {

                final AlertDialog.Builder builder;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(HomeActivity.this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
                } else {
                    builder = new AlertDialog.Builder(HomeActivity.this);
                }

                AppUtils.getInstance().logAnalyticsEvent("UPDATE", "APP_UPDATE_AVAILABLE", new HashMap<>());
                builder.setTitle("App Update Available");
                builder.setMessage("An update for the application is available.");

                builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            final String appPackageName = getPackageName();
                            try {
                                AppUtils.getInstance().logAnalyticsEvent("UPDATE",
                                        "APP_UPDATE_CLICKED", new HashMap<>());

                                // The store app's market scheme is tried first;
                                // ActivityNotFoundException falls back to opening the store
                                // listing in a browser.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });

                builder.setIcon(R.drawable.ic_exclamation);
                builder.show();
            }
        } catch (Exception e) {

            Logger.logException(e);
        }

    }

    /**
     * The flag is set before showing so later consent checks in this activity skip the dialog.
     */
    private void showWhatsAppAlert() {

        whatsAppAlertShown = true;
        AppUtils.getInstance().logEventForCategory("page_open_whatsapp_alert");
        WhatsAppAlertDialog dlgFragment = new WhatsAppAlertDialog();
        dlgFragment.show(getSupportFragmentManager(), "ShowWhatsAppAlert");
    }

    /**
     * Passes the visit id and raw response to the approval screen and finishes this activity, so
     * back from approval does not return here.
     */
    private void openApprovalActivity(String response) {

        Intent intent = new Intent(this, NotificationActivityForApproval.class);
        intent.putExtra("visitId", visitId);
        intent.putExtra("profileAndVisitJson", response);
        startActivity(intent);
        finish();
    }

    /**
     * Acts only when handleChatRedirect has armed pendingBackNavigation, and disarms it first so
     * repeated broadcasts are ignored. An admin launch link opens the admin screen, an "/app" link
     * goes through openChatOrChangeSociety, and a pending society with a thread or forum opens
     * chat, switching to the chat menu when the current menu has no chat item. Otherwise the
     * handler from the last routeDeepLink call runs.
     */
    private void onSocietyFetchReceived() {

        if (pendingBackNavigation) {
            pendingBackNavigation = false;

            if (launchUri != null && !TextUtils.isEmpty(launchUri.getPath()) && launchUri.getPath().contains("/admin")) {
                Intent intent = new Intent(this, AdminActivity.class);
                startActivity(intent);
            } else if (launchUri != null && !TextUtils.isEmpty(launchUri.getPath()) && launchUri.getPath().contains("/app")) {
                openChatOrChangeSociety();
            } else if (DoorAppController.getInstance().getPendingSocietyId() != null && DoorAppController.getInstance().getPendingSocietyId().length() > 0 && DoorAppController.getInstance().getPendingThreadId() != null && DoorAppController.getInstance().getPendingThreadId().length() > 0) {
                if (bottomNavigation.getMenu().findItem(R.id.action_item2) != null) {
                    bottomNavigation.setSelectedItemId(R.id.action_item2);
                } else {
                    switchToChatNavigation();
                    bottomNavigation.setSelectedItemId(R.id.action_item2);
                }
            } else if (DoorAppController.getInstance().getPendingSocietyId() != null && DoorAppController.getInstance().getPendingSocietyId().length() > 0 && DoorAppController.getInstance().getPendingForumId() != null && DoorAppController.getInstance().getPendingForumId().length() > 0) {
                if (bottomNavigation.getMenu().findItem(R.id.action_item2) != null) {
                    bottomNavigation.setSelectedItemId(R.id.action_item2);
                } else {
                    switchToChatNavigation();
                    bottomNavigation.setSelectedItemId(R.id.action_item2);
                }
            } else {
                deepLinkRouter.route();
            }


        }
    }

    /**
     * Forces the chat menu and records CHAT as the mode so that a later updateBottomNavigation
     * that also wants chat leaves this menu in place.
     */
    private void switchToChatNavigation() {
        bottomNavigation.getMenu().clear();
        bottomNavigation.inflateMenu(R.menu.bottom_navigation_items_chat);
        navigationMode = NavigationMode.CHAT;
        bottomNavigation.invalidate();
        ShiftModeHelper.disableShiftMode(bottomNavigation);
    }

    /**
     * Posts to the UI thread so it can be called from any thread; clicking the home item view goes
     * through the navigation listener just like a user tap.
     */
    public void selectHomeTab() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bottomNavigation.findViewById(R.id.action_item1).performClick();
            }
        });
    }

    /**
     * Offers the WhatsApp consent dialog when the user is flagged for it, the feature is enabled
     * (default true), and it has not been shown here yet. The alert config falls back to a
     * default-constructed config.
     */
    public void checkWhatsAppConsent() {

        if (currentUser != null && currentUser.getShowWhatsappConsentPopup() != null && currentUser.getShowWhatsappConsentPopup() && AppUtils.isFeatureEnabled(SocietyFeatureEnum.WHATS_APP_ALERT.name(), true) && !whatsAppAlertShown) {

            WhatsAppAlertConfig whatsAppAlertDetails = PreferenceStore.getInstance().getObject(this, "whats_app_alert", new Gson().toJson(new WhatsAppAlertConfig()), WhatsAppAlertConfig.class);

            long currentMillis = System.currentTimeMillis();
            // The stored time defaults to the current time, so with nothing stored the difference
            // is 0 and the dialog shows at once.
            long alertShownTime = PreferenceStore.getInstance().getLong(this, "alertShownTime", currentMillis);

            long timeinMilis = currentMillis - alertShownTime;

            if (timeinMilis == 0) {
                showWhatsAppAlert();
            } else {

                // 86400000 ms is one day, and the division truncates. Example: a stored time 3.5
                // days ago gives 3, which shows the dialog when the configured frequency is 3 or
                // less.
                long timeInDays = timeinMilis / 86400000L;
                if (timeInDays >= whatsAppAlertDetails.getFrequency()) {
                    showWhatsAppAlert();
                }
            }
        }

    }

    /**
     * OK calls the superclass back handling directly, bypassing this class's onBackPressed; Cancel
     * just dismisses.
     */
    public void confirmExit(final Context context) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage("Are you sure you want to exit ?");

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HomeActivity.super.onBackPressed();
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.create().show();
    }

    /**
     * Arms pendingBackNavigation so the next society-fetch broadcast finishes the redirect, then
     * asks the home grid to switch apartment. An empty society extra passes null and the pending
     * society id as the second argument. With no home fragment nothing switches, yet the flag
     * stays armed.
     */
    public void handleChatRedirect(String societyIdExtra, String apartmentIdExtra) {
        pendingBackNavigation = true;
        if (homeFragment != null) {
            if (!TextUtils.isEmpty(societyIdExtra)) {
                homeFragment.switchApartment(societyIdExtra, apartmentIdExtra);
            } else {
                homeFragment.switchApartment(null, DoorAppController.getInstance().getPendingSocietyId());
            }
        }
    }

    /**
     * Requests the document verification types and the daily help services lists; ApiService is
     * built without a result callback.
     */
    public void preloadDocumentTypes() {
        ApiService apiService = new ApiService(this);
        apiService.getEnumValues("DOCUMENTS", "document_verification_type_api");
        apiService.getEnumValues("SERVICES", "daily_help_list_api");
    }

    public void updateProfilePhoto(String imageUrl) {
        if (profileFragment != null) {
            profileFragment.updateProfilePhoto(imageUrl);
        }
    }

    public Uri getDeepLinkUri() {
        return deepLinkUri;
    }

    /**
     * Fetches remote config with a cache expiry and, when the fetch succeeds, activates it and
     * copies several values into preferences. The "notify_gate" JSON is parsed into the
     * controller's tile wrapper and saved to an encrypted file. When the task completes
     * unsuccessfully, the saved file restores the tile wrapper. A missing remote config instance
     * skips all of this.
     */
    public void fetchRemoteConfig() {
        Logger.error("tovan", "initRemoteConfig");
        if (DoorAppController.getInstance().remoteConfig == null) {
            return;
        }
        DoorAppController.getInstance().remoteConfig.fetch(43200L) // 12 hours
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        try {

                            Logger.error("tovan", "initRemoteConfig    1");

                            if (task.isSuccessful()) {
                                Logger.error("tovan", "initRemoteConfig  2");

                                DoorAppController.getInstance().remoteConfig.activate();
                                String userHomeJson = DoorAppController.getInstance().remoteConfig.getString("home_json");
                                Logger.error("tovan", "home_json found: " + userHomeJson);
                                AppUtils.getInstance().getHomeTileNames();

                                String notifyFirstJson = DoorAppController.getInstance().remoteConfig.getString("notify_first");
                                PreferenceStore.getInstance().putString(HomeActivity.this, "notify_first_json", notifyFirstJson);
                                Logger.verbose("tovan", "notify_first found: " + notifyFirstJson);

                                String notifySecondJson = DoorAppController.getInstance().remoteConfig.getString("notify_second");
                                Logger.verbose("tovan", "notify_second found: " + notifySecondJson);
                                PreferenceStore.getInstance().putString(HomeActivity.this, "notify_second_json", notifySecondJson);

                                DoorAppController.getInstance().remoteConfig.getString("document_verification_type");

                                DoorAppController.getInstance().remoteConfig.getString("commercial_document_verification_type");

                                String notifyGateJson = DoorAppController.getInstance().remoteConfig.getString("notify_gate");

                                // Parsing or printing a bad "notify_gate" value throws, and the
                                // catch below logs it, so the onboard values after it are not
                                // saved in that run.
                                DoorAppController.getInstance().remoteConfigTile = new Gson().fromJson(notifyGateJson, RemoteConfigTileWrapper.class);
                                Logger.error("kelso", "onComplete: " + DoorAppController.getInstance().remoteConfigTile.toString());
                                new EncryptedFileStore<>(getApplicationContext(), "remote_config_notify_gate", RemoteConfigTileWrapper.class, "/db/custom").save(DoorAppController.getInstance().remoteConfigTile);

                                String onboardImages = DoorAppController.getInstance().remoteConfig.getString("onboard_images");
                                PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "onboard_images", onboardImages);

                                String onboardText = DoorAppController.getInstance().remoteConfig.getString("onboard_text");
                                PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "onboard_text", onboardText);

                            } else {

                                Logger.verbose("tovan", "initRemoteConfig 3");
                                // The cached tile wrapper keeps notify-gate tiles available when
                                // the fetch fails; without a cache the controller's value is left
                                // unchanged.
                                EncryptedFileStore encryptedFileStore = new EncryptedFileStore<>(getApplicationContext(), "remote_config_notify_gate", RemoteConfigTileWrapper.class, "/db/custom");

                                if (encryptedFileStore.getCached() != null) {
                                    DoorAppController.getInstance().remoteConfigTile = (RemoteConfigTileWrapper) encryptedFileStore.getCached();
                                }

                            }

                        } catch (Exception e) {
                            Logger.logException(e);
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.verbose("tovan", "initRemoteConfig faliur " + e.toString());
                e.printStackTrace();
            }
        });
    }

    /**
     * Returns false and shows the unverified-flat dialog only when the cached apartment matching
     * the controller's current apartment id has state "NO_ACTION". Any exception, such as missing
     * cached data or no current apartment, is logged and yields true.
     */
    public boolean checkApartmentState() {
        try {
            EncryptedFileStore encryptedFileStore = new EncryptedFileStore<>(DoorAppController.getInstance().getApplicationContext(), "user_data", UserDataWrapper.class, "/db/custom");
            UserDataWrapper dataInfo = (UserDataWrapper) encryptedFileStore.getCached();
            String currentApartmentId = DoorAppController.getInstance().getApartment().getId();
            if (dataInfo.getData().getApartments() != null && dataInfo.getData().getApartments().size() > 0) {
                for (ResidentApartment apartment : dataInfo.getData().getApartments()) {
                    if (apartment.getApartment().getId().equalsIgnoreCase(currentApartmentId) && apartment.getState().equalsIgnoreCase("NO_ACTION")) {
                        AppUtils.getInstance().showUnverifiedFlatDialog(this);
                        return false;
                    }
                }
            }

        } catch (Exception e) {
            Logger.logException(e);
        }

        return true;
    }

    // Removing the chat badge
    public void removeChatBadge() {

        try {

            BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
            BottomNavigationItemView popupView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(1);

            if (popupView != null) {
                for (int i = 0; i <= popupView.getChildCount(); i++) {

                    if (popupView.getChildAt(2) != null) {
                        popupView.removeViewAt(2);
                    }

                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setDeepLinkUri(Uri deepLinkUri) {
        this.deepLinkUri = deepLinkUri;
    }

    /**
     * Hides or shows the bar and the marketplace icon together; before onCreate has found both
     * views the call does nothing.
     */
    public void setBottomBarHidden(boolean status) {
        if (bottomNavigation != null && marketPlaceIcon != null) {
            if (status) {
                bottomNavigation.setVisibility(View.GONE);
                marketPlaceIcon.setVisibility(View.GONE);
            } else {
                bottomNavigation.setVisibility(View.VISIBLE);
                marketPlaceIcon.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Request 1190 with RESULT_OK shows a thank-you toast when the returned "response" contains
     * "success", ignoring case. The profile fragment is then located among the attached fragments,
     * and successful results for 1202 (camera) and 1203 (gallery), the codes launched from
     * onRequestPermissionsResult, are handed to it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.error("tovan", "requestCode " + requestCode + " , resultCode " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1190 && resultCode == RESULT_OK) {
            if (data != null) {
                String response = data.getStringExtra("response");
                if (response != null) {
                    if (AppUtils.containsIgnoreCase(response, "success")) {
                        AppUtils.getInstance().showGreenToast("Thank you for your payment.", this);
                    }
                }
            }
        }

        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null && fragmentList.size() > 0) {

            for (Fragment fragment : fragmentList) {
                if (fragment instanceof ProfileDetailFragment) {
                    profileFragment = (ProfileDetailFragment) fragment;
                }
            }
        }

        // An earlier found profileFragment stays assigned even when no profile fragment is
        // attached now.
        if (profileFragment == null) {
            return;
        } else if (resultCode == RESULT_OK) {
            if (requestCode == 1202) {
                profileFragment.handleImageResult(data);
            } else if (requestCode == 1203) {
                profileFragment.handleGalleryImage(data);
            }
        }
    }

    /**
     * A web fragment in the frame handles back itself. An attached home grid asks to confirm exit.
     * Any other screen returns to the home tab instead of leaving.
     */
    @Override
    public void onBackPressed() {

        List<Fragment> innerFragments = getSupportFragmentManager().getFragments();
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.frame_layout);

        if (current instanceof HybridWebFragment) {
            ((HybridWebFragment) current).handleBackPress();
        } else if (innerFragments != null) {
            for (Fragment vf : innerFragments) {
                if (vf instanceof GridMenuFragment) {
                    confirmExit(this);
                    return;
                }
            }
            bottomNavigation.setSelectedItemId(R.id.action_item1);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Ordering: the bar is built before any tab is selected, the update manager exists before
        // onStart, and currentUser is loaded before checkWhatsAppConsent reads it.
        super.onCreate(savedInstanceState);
        Logger.verbose("time_taking_process", "HomeActivity oncreateStart outside handler start");

        Logger.verbose("time_taking_process", "HomeActivity oncreateStart inside handler start");
        // Kept for showUpdateDownloadedSnackbar, which anchors its snackbar to this view.
        superView = findViewById(android.R.id.content);
        setContentView(R.layout.activity_home);

        marketPlaceIcon = findViewById(R.id.marketPlaceImageView);

        // Clears the chat and forum notification lists held by the messaging service each time the
        // home screen is created.
        DoorFirebaseMessagingService.chatNotifications = new ArrayList<>();
        DoorFirebaseMessagingService.forumNotifications = new ArrayList<>();

        AppUtils.getInstance().watchApartmentVerification(HomeActivity.this);

        Intent intent = getIntent();

        if (intent != null && intent.hasExtra("bundleTitleKey")) {
            openProfileOnStart = intent.getBooleanExtra("bundleTitleKey", false);
        }

        // Notification channels exist only from API 26 (O); each preference flag makes its channel
        // deletion run once per install.
        boolean isChannelDeleted = PreferenceStore.getInstance().getBoolean(HomeActivity.this, "CHANNEL_DELETED", false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isChannelDeleted) {
            final String channelName = "NOBROKER_1";
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.deleteNotificationChannel(channelName);
            PreferenceStore.getInstance().putBoolean(HomeActivity.this, "CHANNEL_DELETED", Boolean.TRUE);
        }

        boolean isChannelDeletedNoBroker = PreferenceStore.getInstance().getBoolean(HomeActivity.this, "CHANNEL_DELETED_NOBROKER_CHANNEL", false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isChannelDeletedNoBroker) {
            final String channelName = "NOBROKER_1";
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.deleteNotificationChannel(channelName);
            PreferenceStore.getInstance().putBoolean(HomeActivity.this, "CHANNEL_DELETED_NOBROKER_CHANNEL", Boolean.TRUE);
        }

        // Only created here; registration waits for onResume.
        societyFetchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onSocietyFetchReceived();
            }
        };
        Logger.error("kelso", "onCreate: " + TAG);
        setupBottomNavigation();
        // A profile start also selects the saved apartment so the profile shows the right flat.
        if (openProfileOnStart) {
            bottomNavigation.setSelectedItemId(R.id.action_item3);
            selectSavedApartment();
        } else {
            bottomNavigation.setSelectedItemId(R.id.action_item1);
        }

        // Lets the controller refresh the bar, for example after society features change, by
        // calling back into updateBottomNavigation.
        DoorAppController.getInstance().callback = new DoorAppController.CallbackListener() {
            @Override
            public void onCallback() {
                updateBottomNavigation();
            }
        };

        // May replace the base menu inflated in setupBottomNavigation with a chat, marketplace or
        // club variant.
        updateBottomNavigation();

        syncChatLogin();

        // A non-empty pending society id with either a pending thread id or a pending forum id
        // means a chat redirect is pending, so chat or the society switch opens immediately.
        if (DoorAppController.getInstance().getPendingSocietyId() != null && DoorAppController.getInstance().getPendingSocietyId().length() > 0 && DoorAppController.getInstance().getPendingThreadId() != null && DoorAppController.getInstance().getPendingThreadId().length() > 0) {
            openChatOrChangeSociety();
        } else if (DoorAppController.getInstance().getPendingSocietyId() != null && DoorAppController.getInstance().getPendingSocietyId().length() > 0 && DoorAppController.getInstance().getPendingForumId() != null && DoorAppController.getInstance().getPendingForumId().length() > 0) {
            openChatOrChangeSociety();
        }

        fetchRemoteConfig();

        // After the user data refresh, stores the verified flag from the cache and shows the
        // verification alert for an unverified user, except in club societies.
        AppUtils.getInstance().refreshUserData(HomeActivity.this, new ContactUpdateListener() {
            @Override
            public void onUpdated() {

                Logger.error("kelso", "codeToExecute: ");

                UserDataWrapper userDataInfo = new EncryptedFileStore<>(getApplicationContext(), "user_data", UserDataWrapper.class, "/db/custom").getCached();

                if (userDataInfo.getData() != null && userDataInfo.getData().getUser() != null) {
                    PreferenceStore.getInstance().putBoolean(HomeActivity.this, "userVerifiedPref", userDataInfo.getData().getUser().isUserVerified());
                }

                ResidentApartment currentApartment = AppUtils.getInstance().resolveSelectedApartment();

                if (AppUtils.isClubSociety(currentApartment)) {
                    Logger.error(TAG, "skip user verify alert");
                } else {
                    boolean isVerified = PreferenceStore.getInstance().getBoolean(HomeActivity.this, "userVerifiedPref", false);
                    if (!isVerified) {
                        AppUtils.getInstance().showAccountVerificationAlert(HomeActivity.this);
                    }
                }

            }
        });

        ApiService referralService = new ApiService();
        referralService.getReferralData(null);

        // Execute the AsyncTask to sync phone contacts
        new ContactSyncTask().execute("");
        // Check for app updates
        checkAppUpdateVersion();

        try {
            Logger.verbose("chat_society_changed", "fetchSocietyFeature Home");
            AppUtils.getInstance().fetchSocietyFeatures();

            // A "deeplink" string extra takes precedence; only without it is the intent's data URI
            // examined.
            String deeplink = getIntent().getStringExtra("deeplink");
            if (!TextUtils.isEmpty(deeplink)) {
                routeDeepLink(deeplink, null, null);
            } else {
                handleIntentDeepLink();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        // Schedule the approval activity
        scheduleApprovalActivity();

        Logger.verbose("firebase_push_token", "society Id::::-->>" + AppUtils.getInstance().getSelectedSocietyId(HomeActivity.this));
        Logger.verbose("time_taking_process", "HomeActivity oncreateEnd");
        // Check for notification settings
        if (AppUtils.getInstance().areNotificationsDisabled(HomeActivity.this)) {
            if (notificationDialog != null && notificationDialog.isVisible()) {
                notificationDialog.dismiss();
            }
            notificationDialog = new NotificationDisabledDialog();
            notificationDialog.show(getSupportFragmentManager(), "NotificationDisabledDialogFragment");
        }
        // Creates appUpdateManager, which onStart and onResume use, and so must stay in onCreate.
        checkForAppUpdate();
        Logger.verbose("time_taking_process", "HomeActivity oncreateStart inside handler end");


        Logger.verbose("time_taking_process", "HomeActivity oncreateStart outside handler end");
        Logger.error("TOKEN", "" + !TextUtils.isEmpty(AppUtils.getFcmToken()));
        // Passes a non-empty FCM token to the push library so it can deliver to this device.
        if (!TextUtils.isEmpty(AppUtils.getFcmToken())) {
            PushManager.getInstance().refreshToken(getApplicationContext(), AppUtils.getFcmToken());
        }
        try {
            UserDataWrapper userDataInfo = new EncryptedFileStore<>(DoorAppController.getInstance(), "user_data", UserDataWrapper.class, "/db/custom").getCached();
            if (userDataInfo != null) {
                currentUser = userDataInfo.getData();
                if (currentUser != null && currentUser.getUser() != null && currentUser.getUser().getPerson() != null && !TextUtils.isEmpty(currentUser.getUser().getPerson().getId())) {

                    if (AppUtils.getInstance().getSelectedApartment() != null && !TextUtils.isEmpty(AppUtils.getInstance().getSelectedApartment().getId())) {
                        // The push library's unique id joins person id and selected apartment id.
                        // Example: person "p1" and apartment "a9" give "p1_a9".
                        String uniqueId = String.format("%s_%s", currentUser.getUser().getPerson().getId(), AppUtils.getInstance().getSelectedApartment().getId());
                        MoEHelper.getInstance(DoorAppController.getInstance()).setUniqueId(uniqueId);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        checkWhatsAppConsent();

        AppUtils.getInstance().fetchSecuredConfiguration();
        // A stored device token is resolved as a short-url id under "FetchUrlData" and then
        // cleared, so it is used once.
        if (!TextUtils.isEmpty(DoorAppController.getInstance().getDeviceToken())) {
            ApiService apiService = new ApiService(this, this, "FetchUrlData");
            apiService.retrieveShortUrl(DoorAppController.getInstance().getDeviceToken());
            DoorAppController.getInstance().setDeviceToken("");
        }

        DoorAppController.lastTimestamp = System.currentTimeMillis();


        ResourceCache.observeCachedFiles();

        // The result comes back to onResult under the "Whats new" tag.
        ApiService whatsNewService = new ApiService(this, this, "Whats new");
        whatsNewService.getWhatsNew(false, getSupportFragmentManager());

        InAppReviewManager.INSTANCE.preload();
        InAppReviewManager.INSTANCE.startReviewTrigger();

        // A login by email OTP opens the password reset sheet on arrival.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("fromEmailOtpLogin")) {
            if (getIntent().getBooleanExtra("fromEmailOtpLogin", false)) {
                emailOtpDialog = new ResetPasswordSheetFragment();
                emailOtpDialog.show(getSupportFragmentManager(), ResetPasswordSheetFragment.class.getName());
            }
        }

        preloadDocumentTypes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the superclass teardown.
        ResourceCache.init();
        Logger.error("time_taking_process", "HomeActivity OnDestroy start");
        Logger.verbose("processing_time_noti", "HomeActivity onDestroy");
    }

    /**
     * Called on the main thread by EventBus while registered (from onStart to onStop); a Response
     * with sts 2023 refreshes the chat badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Response response) {

        if (response != null && response.getSts() == 2023) {
            refreshChatBadge();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.error("time_taking_process", "HomeActivity OnPause start");
        Logger.verbose("processing_time_noti", "HomeActivity onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        // A granted permission for request 101 posts a "contactPermissionSuccess" event for
        // EventBus subscribers.
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            MyEvent latitudeEvent = new MyEvent();
            latitudeEvent.setKey("contactPermissionSuccess");
            EventBus.getDefault().post(latitudeEvent);

        }

        // Request codes 2201 and 2202 continue into the camera (result 1202) and the file picker
        // (result 1203), which onActivityResult then forwards to the profile fragment.
        if (requestCode == 2201) {
            if (!(AppUtils.getInstance().lacksCameraPermissions(HomeActivity.this))) {
                AppUtils.getInstance().launchCamera(HomeActivity.this, 1202);
            } else {
                Logger.error(TAG, "camera permission failed");
            }
        } else if (requestCode == 2202) {
            if (!AppUtils.getInstance().hasStoragePermission(HomeActivity.this)) {
                AppUtils.getInstance().openFilePickerForResult(this, 1203);
            } else {
                Logger.error(TAG, "gallery permission failed");
            }
        }

        // Each permission is sorted three ways: rationale still allowed counts as denied, granted
        // is only logged, and the rest are recorded as "never ask again" with the camera or
        // gallery preference flag set to true.
        for (String permission : permissions) {

            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this, permission);

            if (showRationale) {
                Logger.error("denied", permission);

            } else if (ContextCompat.checkSelfPermission(HomeActivity.this, permission) == PackageManager.PERMISSION_GRANTED) {
                Logger.error("allowed", permission);

                switch (permission) {
                    case "android.permission.CAMERA":
                        break;
                    case "android.permission.WRITE_EXTERNAL_STORAGE":
                        break;
                }

            } else {
                Logger.error("set to never ask again", permission);

                switch (permission) {
                    case "android.permission.CAMERA":

                        PreferenceStore.getInstance().putBoolean(HomeActivity.this, "permission_camera", Boolean.TRUE);
                        break;
                    case "android.permission.WRITE_EXTERNAL_STORAGE":

                        PreferenceStore.getInstance().putBoolean(HomeActivity.this, "permission_gallery", Boolean.TRUE);
                        break;
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Refreshes the access token when none is stored, its expiry is 0, or it has passed; registers
     * the society-fetch receiver; and applies a pending tab request from the controller. When app
     * updates are enabled it also rechecks install status.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {

            TokenData tokenData = PreferenceStore.getInstance().getObject(HomeActivity.this, "token_data", new Gson().toJson(new TokenData()), TokenData.class);

            if (tokenData == null || tokenData.getExpTime() == 0 || System.currentTimeMillis() > tokenData.getExpTime()) {
                ApiService apiService = new ApiService();
                apiService.getToken(ApiUrls.tokenUrl);
            }

            HomeActivity.this.registerReceiver(this.societyFetchReceiver, new IntentFilter("intentSocietyFetch"));

            Logger.verbose("time_taking_process", "HomeActivity onResume Start");
            AppUtils.getInstance().syncConfiguration();

            Logger.verbose("checking_key", "selectedItem:" + DoorAppController.getInstance().getPendingId());

            // Pending ids map 0 to home, 2 to settings, 3 to profile and 4 to more; any other
            // value selects nothing. Either way it is reset to -1 so it applies once. Example: 2
            // selects action_item5 and then becomes -1.
            int pendingItem = DoorAppController.getInstance().getPendingId();
            if (pendingItem != -1) {
                switch (pendingItem) {
                    case 0:
                        bottomNavigation.setSelectedItemId(R.id.action_item1);
                        break;
                    case 2:
                        bottomNavigation.setSelectedItemId(R.id.action_item5);
                        break;
                    case 3:
                        bottomNavigation.setSelectedItemId(R.id.action_item3);
                        break;
                    case 4:
                        bottomNavigation.setSelectedItemId(R.id.action_item4);
                        break;
                }

                DoorAppController.getInstance().setPendingId(-1);

            } else {
                pendingItem = bottomNavigation.getSelectedItemId();
            }
            refreshChatBadge();

            Logger.verbose("time_taking_process", "HomeActivity onResume Stop");

            if (PreferenceStore.getInstance().getBoolean(DoorAppController.getInstance().getApplicationContext(), "enable_app_update", false)) {
                Log.e("AppUpdateService", "known user continue process");
                com.google.android.play.core.tasks.Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
                appUpdateInfoTask.addOnFailureListener(new com.google.android.play.core.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        Log.e("AppUpdateService", e.getMessage());
                    }
                });
                appUpdateInfoTask.addOnSuccessListener(new com.google.android.play.core.tasks.OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(final AppUpdateInfo appUpdateInfo) {
                        Log.e("AppUpdateService", appUpdateInfo.packageName() + " resume");

                        // A download finished while the app was away shows the restart snackbar
                        // again on each resume until the update is installed.
                        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                            showUpdateDownloadedSnackbar();
                            Log.e("AppUpdateService", appUpdateInfo.packageName() + " downloaded");
                        } else if (appUpdateInfo.installStatus() == InstallStatus.CANCELED) {
                            Log.e("AppUpdateService", appUpdateInfo.packageName() + " cancelled");
                        } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADING) {
                            Log.e("AppUpdateService", appUpdateInfo.packageName() + " downloading");
                        } else if (appUpdateInfo.installStatus() == InstallStatus.FAILED) {
                            Log.e("AppUpdateService", appUpdateInfo.packageName() + " failed");
                        } else if (appUpdateInfo.installStatus() == InstallStatus.INSTALLED) {
                            Log.e("AppUpdateService", appUpdateInfo.packageName() + " installed");
                        } else if (appUpdateInfo.installStatus() == InstallStatus.INSTALLING) {
                            Log.e("AppUpdateService", appUpdateInfo.packageName() + " installing");
                        } else if (appUpdateInfo.installStatus() == InstallStatus.PENDING) {
                            Log.e("AppUpdateService", appUpdateInfo.packageName() + " pending");
                        } else if (appUpdateInfo.installStatus() == InstallStatus.REQUIRES_UI_INTENT) {
                            Log.e("AppUpdateService", appUpdateInfo.packageName() + " REQUIRES_UI_INTENT");
                        } else if (appUpdateInfo.installStatus() == InstallStatus.UNKNOWN) {
                            Log.e("AppUpdateService", appUpdateInfo.packageName() + " UNKNOWN");
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onStart() {
        // The isRegistered check prevents a duplicate registration, which EventBus rejects with an
        // exception.
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A new listener is built on each start so a completed download shows the restart
        // snackbar; onStop unregisters it.
        installStateListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState state) {
                Log.e(TAG, "" + state.installStatus());
                if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    showUpdateDownloadedSnackbar();
                }
            }
        };
        if (appUpdateManager != null && installStateListener != null) {
            appUpdateManager.registerListener(installStateListener);
        }
    }

    @Override
    protected void onStop() {

        // The receiver from onResume is released here; errors from this teardown are logged rather
        // than thrown.
        super.onStop();

        try {
            if (this.societyFetchReceiver != null) {
                HomeActivity.this.unregisterReceiver(this.societyFetchReceiver);
            }
            Logger.error("time_taking_process", "HomeActivity OnStop start");

            EventBus.getDefault().unregister(this);
            if (installStateListener != null) {
                appUpdateManager.unregisterListener(installStateListener);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Picks the menu variant from society features and stores the mode. Poll defaults to enabled
     * only for non-commercial societies, and forum defaults to the chat value. Chat counts as
     * enabled when chat, poll or forum is. Marketplace needs the society's MARKET_PLACE entry
     * enabled and the "pref_bottom_market_place" preference true. Example: chat on with
     * marketplace enabled gives CHAT_AND_MARKET_PLACE; nothing on gives the base menu as NOTHING.
     */
    public void updateBottomNavigation() {
        boolean isPollFeatureEnabled = AppUtils.isFeatureEnabled(SocietyFeatureEnum.POLL_FEATURE.name(), !AppUtils.isCurrentSocietyCommercial());
        boolean chatFeatureEnabled = AppUtils.isFeatureEnabled(SocietyFeatureEnum.CHAT_FEATURE.name(), true);
        boolean forumFeatureEnabled = AppUtils.isFeatureEnabled(SocietyFeatureEnum.FORUM_FEATURE.name(), chatFeatureEnabled);
        boolean enableChat;
        enableChat = chatFeatureEnabled || isPollFeatureEnabled || forumFeatureEnabled;
        boolean enableMarketPlace = false;
        boolean societyEnabled = false;
        SocietyFeatureWrapper societyFeatureWrapper = AppUtils.getInstance().getSocietyFeatures();
        if (societyFeatureWrapper != null && societyFeatureWrapper.getData() != null && !societyFeatureWrapper.getData().isEmpty()) {
            // the last MARKET_PLACE entry decides whether the society has it enabled
            for (SocietyFeature societyFeature : societyFeatureWrapper.getData()) {
                if ("MARKET_PLACE".equalsIgnoreCase(societyFeature.getFeatureType())) {
                    if (societyFeature.isEnable()) {
                        societyEnabled = true;
                    } else {
                        societyEnabled = false;
                    }
                }
            }

            if (societyEnabled && PreferenceStore.getInstance().getBoolean(DoorAppController.getInstance(), "pref_bottom_market_place", false)) {
                enableMarketPlace = true;
            }
        }
        Logger.error(TAG, "enableMarketPlace " + enableMarketPlace + " enableChat " + enableChat);

        ResidentApartment resolveSelectedApartment = AppUtils.getInstance().resolveSelectedApartment();
        // Club societies get the club menu and no marketplace icon; this branch re-inflates
        // without checking the current mode.
        if (resolveSelectedApartment != null && resolveSelectedApartment.getSociety() != null && resolveSelectedApartment.getSociety().getSocietyType() != null && resolveSelectedApartment.getSociety().getSocietyType().equalsIgnoreCase(ModuleType.CLUB.name())) {
            marketPlaceIcon.setVisibility(View.GONE);
            bottomNavigation.getMenu().clear();
            bottomNavigation.inflateMenu(R.menu.bottom_navigation_club_items);
            navigationMode = NavigationMode.CLUB;
        } else if (enableMarketPlace && (enableChat || isPollFeatureEnabled)) {
            if (isNavigationModeChanged(NavigationMode.CHAT_AND_MARKET_PLACE.name())) {
                marketPlaceIcon.setVisibility(View.VISIBLE);
                bottomNavigation.getMenu().clear();
                bottomNavigation.inflateMenu(R.menu.bottom_navigation_items_chat_marketplace);
                navigationMode = NavigationMode.CHAT_AND_MARKET_PLACE;
            }

        } else if (!enableChat && !isPollFeatureEnabled) {
            if (enableMarketPlace) {
                if (isNavigationModeChanged(NavigationMode.MARKET_PLACE.name())) {
                    marketPlaceIcon.setVisibility(View.VISIBLE);
                    bottomNavigation.getMenu().clear();
                    bottomNavigation.inflateMenu(R.menu.bottom_navigation_items_marketplace);
                    navigationMode = NavigationMode.MARKET_PLACE;
                }
            } else {
                if (isNavigationModeChanged(NavigationMode.NOTHING.name())) {
                    marketPlaceIcon.setVisibility(View.GONE);
                    bottomNavigation.getMenu().clear();
                    bottomNavigation.inflateMenu(R.menu.bottom_navigation_items);
                    navigationMode = NavigationMode.NOTHING;
                }
            }
        } else {
            if (isNavigationModeChanged(NavigationMode.CHAT.name())) {
                marketPlaceIcon.setVisibility(View.GONE);
                bottomNavigation.getMenu().clear();
                bottomNavigation.inflateMenu(R.menu.bottom_navigation_items_chat);
                navigationMode = NavigationMode.CHAT;
            }

        }
        // Shifting is turned off again because a re-inflated menu rebuilds its item views.
        bottomNavigation.invalidate();
        ShiftModeHelper.disableShiftMode(bottomNavigation);

        HybridPageConfig marketPlaceConfig = AppUtils.getInstance().getHybridPageConfig("NB_MARKETPLACE");

        if (bottomNavigation.getMenu().findItem(R.id.action_item6) != null && marketPlaceConfig != null) {
            bottomNavigation.getMenu().findItem(R.id.action_item6).setTitle(marketPlaceConfig.getTitle());
        }

        // The chat item title comes from the chat/forum title config when the menu has a chat
        // item.
        if (bottomNavigation.getMenu().findItem(R.id.action_item2) != null && AppUtils.getInstance().getChatForumTitle() != null) {
            bottomNavigation.getMenu().findItem(R.id.action_item2).setTitle(AppUtils.getInstance().getChatForumTitle().getNavigation_title());
        }
    }

    @Override
    public void onResult(Object response, String requestTag) {

        // The dialog shows only when the data is non-null and the preference keyed by the first
        // item's id with the "267" suffix is true, which is its default; the response is kept in
        // whatsNewResponse.
        if (requestTag.equalsIgnoreCase("Whats new")) {
            if (response instanceof WhatsNewResponse) {
                WhatsNewResponse whatsNewResponse = (WhatsNewResponse) response;
                if (whatsNewResponse.getData() != null && PreferenceStore.getInstance().getBoolean(getApplicationContext(), whatsNewResponse.getData().get(0).getId() + "267", true)) {
                    this.whatsNewResponse = whatsNewResponse;
                    AppUtils.showWhatsNewDialog(whatsNewResponse, this);
                }

            }
        } else if (requestTag.equals("FetchUrlData")) {
            if (response != null) {
                try {

                    RetrieveShortUrlResponse retrieveShortUrlResponse = (RetrieveShortUrlResponse) response;
                    String forumId = retrieveShortUrlResponse.getData().getForumId();
                    String societyId = retrieveShortUrlResponse.getData().getSocietyId();

                    // Forum id and society id are carried in the controller's pending forum id and
                    // pending society id, which openChatOrChangeSociety and onSocietyFetchReceived later
                    // read.
                    if (forumId != null && societyId != null && forumId.length() != 0 && societyId.length() != 0) {

                        DoorAppController.getInstance().setPendingForumId(forumId);
                        DoorAppController.getInstance().setPendingSocietyId(societyId);
                        try {
                            String selectedSocietyId = AppUtils.getInstance().getSelectedSocietyId(HomeActivity.this);

                            if (societyId.equals(selectedSocietyId)) {
                                openChatOrChangeSociety();
                            } else {
                                showChangeSocietyDialog();
                                Logger.error(TAG, "society ID: " + societyId);
                            }

                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        } else if (requestTag.equals("AdminDeeplink")) {
            if (response != null) {
                try {
                    RetrieveShortUrlResponse retrieveShortUrlResponse = (RetrieveShortUrlResponse) response;
                    String societyId = retrieveShortUrlResponse.getData().getSocietyId();
                    UserDataWrapper userDataInfo = new EncryptedFileStore<>(HomeActivity.this, "user_data", UserDataWrapper.class, "/db/custom").getCached();
                    UserData userData = userDataInfo.getData();
                    if (userData.getUser().isAdminOfSociety(societyId)) {
                        String selectedSocietyId = AppUtils.getInstance().getSelectedSocietyId(HomeActivity.this);
                        if (societyId.equals(selectedSocietyId)) {
                            Intent intent = new Intent(HomeActivity.this, AdminActivity.class);
                            startActivity(intent);
                        } else {
                            DoorAppController.getInstance().setPendingSocietyId(societyId);
                            showChangeSocietyDialog();
                            Logger.error(TAG, "society ID: " + societyId);
                        }
                    }

                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        } else if (requestTag.equals("retrieveShortUrl")) {

            // The server's URL, society id and apartment id re-enter routeDeepLink; a null
            // response shows a link-not-opened toast.
            if (response != null) {

                RetrieveShortUrlResponse retrieveShortUrlResponse = (RetrieveShortUrlResponse) response;
                String url = retrieveShortUrlResponse.getData().getUrl();
                String apartmentId = retrieveShortUrlResponse.getData().getApartmentId();

                routeDeepLink(url,
                        retrieveShortUrlResponse.getData().getSocietyId(),
                        apartmentId);
            } else {
                AppUtils.getInstance().showToast(getString(R.string.link_not_opened), this);
            }
        }
    }

    /**
     * Menu variants chosen by updateBottomNavigation and switchToChatNavigation; NOTHING stands
     * for the base menu without chat or marketplace.
     */
    enum NavigationMode {CHAT, MARKET_PLACE, CHAT_AND_MARKET_PLACE, CLUB, NOTHING}

    /**
     * Turns off the shifting animation of the bar by writing the private "mShiftingMode" field
     * through reflection and clearing shifting on each item. When the field is absent,
     * NoSuchFieldException is thrown before the item loop, so the items are left as they were.
     */
    static class ShiftModeHelper {

        @SuppressLint("RestrictedApi")
        static void disableShiftMode(BottomNavigationView view) {
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
            try {
                // mShiftingMode field
                Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");

                shiftingMode.setAccessible(true);
                shiftingMode.setBoolean(menuView, false);
                shiftingMode.setAccessible(false);

                for (int i = 0; i < menuView.getChildCount(); i++) {
                    BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);

                    item.setShifting(false);
                    // Reapplying each item's checked state refreshes its look after shifting
                    // changes.
                    item.setChecked(item.getItemData().isChecked());
                }
            } catch (NoSuchFieldException e) {
                Logger.error("ERROR NO SUCH FIELD", "Unable to get shift mode field");
            } catch (IllegalAccessException e) {
                Logger.error("ERROR ILLEGAL ALG", "Unable to change value of shift mode");
            }

        }

    }

    /**
     * AsyncTask to sync phone contacts in the background.
     */
    private class ContactSyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Called before doInBackground() on the UI thread
        }

        /**
         * Syncs phone contacts when more than the controller's expiryMillis has passed since the
         * stored "contact_read_time" (default "0", so a first run syncs). The time is saved only
         * after a successful sync. A SecurityException, such as a missing contacts permission, is
         * ignored without saving, so the next launch tries again. Example: with a stored time of
         * 1000 and expiry 500, a sync runs once the clock passes 1500.
         */
        @Override
        protected String doInBackground(String... params) {
            Logger.error("orlen", "ReadContacts doInBackground---- " + PreferenceStore.getInstance().getString(HomeActivity.this, "contact_read_time", "0"));
            if ((System.currentTimeMillis() - Long.parseLong(PreferenceStore.getInstance().getString(HomeActivity.this, "contact_read_time", "0"))) > DoorAppController.getInstance().expiryMillis) {
                try {
                    Logger.error("orlen", "");
                    AppUtils.getInstance().syncPhoneContacts();
                    PreferenceStore.getInstance().putString(HomeActivity.this, "contact_read_time", "" + System.currentTimeMillis());

                } catch (SecurityException e) {
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Called on the UI thread when publishProgress() is called
        }

        @Override
        protected void onPostExecute(String result) {
            // Called on the UI thread after doInBackground() completes
        }
    }
}
