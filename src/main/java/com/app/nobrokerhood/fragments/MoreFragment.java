/*
 * Builds the More screen, a list of rows for feedback, sharing, settings, FAQ or support, privacy
 * policy, the onboarding walkthrough, admin tools and logout. onCreateView inflates the layout and
 * registers the fragment as click listener for each row, and onClick dispatches on the view id.
 * onStart refreshes the header, shows the admin row according to the is_admin preference and sets
 * faqEnabled from the society features. Web pages open in a Chrome custom tab. Logout posts to the
 * server before wiping local user data and restarting at onboarding.
 */
package com.app.nobrokerhood.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import com.android.volley.Request;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.HybridGenericActivity;
import com.app.nobrokerhood.activities.OnBoardingActivity;
import com.app.nobrokerhood.activities.SettingActivity;
import com.app.nobrokerhood.activities.SupportActivity;
import com.app.nobrokerhood.admin.ui.AdminActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.HybridPageConfig;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.SocietyFeature;
import com.app.nobrokerhood.models.SocietyFeatureWrapper;
import com.app.nobrokerhood.models.ThreadDetails;
import com.app.nobrokerhood.models.UserContact;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.ChatLoginManager;
import com.app.nobrokerhood.utilities.EncryptedFileStore;
import com.app.nobrokerhood.utilities.Logger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.moe.pushlibrary.MoEHelper;

import java.io.IOException;
import java.util.HashMap;

public class MoreFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = MoreFragment.class.getName();
    private View rootView;
    private RelativeLayout feedbackLayout;
    private RelativeLayout shareLayout;
    private RelativeLayout faqLayout;
    private RelativeLayout privacyPolicyLayout;
    private RelativeLayout howItWorksLayout;
    private TextView versionText;
    private RelativeLayout settingLayout;
    private RelativeLayout adminLayout;
    private View adminDivider;
    private TextView supportText;
    private ImageView supportIcon;
    /**
     * Set in onStart from the FAQ_FEATURE society feature and read in onClick. When true, the FAQ
     * row opens the in-app support screen and gets a different icon and label.
     */
    private boolean faqEnabled = false;

    /**
     * Sends a POST to the logout endpoint behind a progress dialog. All local cleanup happens only
     * in onSuccess, so a failed request leaves the user signed in with local data intact.
     */
    private void logout() {
        ResponseCallback<Response> responseCallback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                try {
                    // The chat login, all preferences and the encrypted store are cleared before
                    // the activity finishes and onboarding starts. An exception in any step is
                    // logged and stops every step after it.
                    ChatLoginManager.getInstance(getActivity()).logout();
                    PreferenceStore.getInstance().clearAll(getContext());
                    com.orm.SugarRecord.deleteInTx(UserContact.class, ThreadDetails.class);
                    EncryptedFileStore.clearCustomDb(DoorAppController.getInstance());
                    getActivity().finish();
                    Intent intent = new Intent(getActivity(), OnBoardingActivity.class);
                    intent.putExtra("gotoLoginScreen", "gotoLoginScreen");
                    // NEW_TASK with CLEAR_TASK drops every activity in the back stack, so pressing
                    // back on the login screen cannot return into the signed-in app.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    // These writes come after clearAll, so secondTime stays true, and the
                    // credential, remember_me and session keys are left as empty strings rather
                    // than absent.
                    PreferenceStore.getInstance().putBoolean(DoorAppController.getInstance().getApplicationContext(), "secondTime", true);
                    PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "user_email", "");
                    PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "user_password", "");
                    PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "remember_me", "");
                    PreferenceStore.getInstance().putString(DoorAppController.getInstance().getApplicationContext(), "session", "");
                    DoorAppController.getInstance().setAutoLoginModel(null);
                    AppUtils.getInstance().initNotifications();
                    MoEHelper.getInstance(DoorAppController.getInstance()).logoutUser();
                    // Delete the cached Firebase instance id after logout
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // deleteInstanceId does blocking network work, which is why it
                                // runs on its own thread. An IOException there is only logged.
                                FirebaseInstanceId.getInstance().deleteInstanceId();
                            } catch (IOException e) {
                                Logger.logException(e);
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onError(com.android.volley.VolleyError error) {

            }
        };
        // request method 1 is POST
        ApiRequest<Response> logoutRequest = new ApiRequest<>(ApiUrls.BASE_URL + "logout", null, Request.Method.POST, responseCallback, Response.class);
        // The progress dialog is shown through the activity's fragment manager, so getActivity
        // must be non-null when logout is called.
        logoutRequest.executeWithProgress("logging out...", getActivity().getSupportFragmentManager());
    }

    private void openUrl(String url) {
        // Request code 100 comes back to the host activity's onActivityResult, not to this
        // fragment, because openCustomTab starts the tab through the activity.
        openCustomTab(getActivity(), 100, url);
    }

    /**
     * These fields hold the state of the latest openCustomTab call. The client and session are
     * filled in later by the service connection callback.
     */
    CustomTabsClient customTabsClient;
    CustomTabsSession customTabsSession;
    CustomTabsServiceConnection customTabsConnection;
    CustomTabsIntent customTabsIntent;

    /**
     * Returns true when the package manager knows the package. NameNotFoundException signals that
     * it is not installed and yields false.
     */
    public boolean isPackageInstalled(Context context, String packageName) {

        PackageManager pm = context.getPackageManager();

        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        return false;
    }

    public void openCustomTab(Activity activity, int requestCode, String url) {

        // Chrome must be both installed and enabled, and a disabled Chrome gets the same
        // not-installed toast. When Chrome is absent, getApplicationInfo throws, the stack trace
        // is printed and the first branch returns.
        boolean packageInstalled = this.isPackageInstalled(activity, "com.android.chrome");
        boolean isComponentEnabled = false;
        try {
            isComponentEnabled = activity.getPackageManager().getApplicationInfo("com.android.chrome", 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (!packageInstalled) {
            AppUtils.getInstance().showToast("Chrome is not installed.", getActivity());
            return;
        } else if (packageInstalled && !isComponentEnabled) {
            AppUtils.getInstance().showToast("Chrome is not installed.", getActivity());

            return;
        }

        // This callback runs later, once the service binds. It warms up the browser and stores a
        // new session in customTabsSession, and disconnection clears only the client.
        customTabsConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                customTabsClient = client;
                customTabsClient.warmup(0);
                customTabsSession = customTabsClient.newSession(null);

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                customTabsClient = null;
            }
        };

        CustomTabsClient.bindCustomTabsService(activity, "com.android.chrome", customTabsConnection);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(customTabsSession);
        builder.setShowTitle(true);
        builder.setToolbarColor(Color.parseColor("#009087"));
        builder.build();
        customTabsIntent = builder.build();
        // The intent is pinned to the Chrome package so the link opens only in Chrome, which is
        // why the installed and enabled checks above are required.
        customTabsIntent.intent.setData(Uri.parse(url));
        customTabsIntent.intent.setPackage("com.android.chrome");
        activity.startActivityForResult(customTabsIntent.intent, requestCode);
    }

    @Override
    public void onClick(View view) {
        // Each case matches a row bound in onCreateView, and ids that are not listed do nothing.
        switch (view.getId()) {
            case R.id.relativeLayoutFeedback:
                AppUtils.getInstance().logAnalyticsEvent("PageOpen", "Feedback", new HashMap<String, Object>());
                FeedbackDialogFragment featureDialogFragment = new FeedbackDialogFragment();
                featureDialogFragment.show(getActivity().getSupportFragmentManager(), TAG);
                break;
            case R.id.relativeLayoutShare:
                AppUtils.getInstance().logAnalyticsEvent("PageOpen", "ShareApp", new HashMap<String, Object>());
                Intent share = new Intent();
                // The share text comes from the share_app_text string resource and is sent as
                // text/plain through ACTION_SEND.
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_app_text));
                share.setType("text/plain");
                startActivity(share);
                break;
            case R.id.relativeLayoutSetting:
                // When a hybrid page config named NOTIFICATION_SETTINGS exists with status true,
                // its web page replaces the native SettingActivity.
                HybridPageConfig notificationSettingsConfig = AppUtils.getInstance().getHybridPageConfig("NOTIFICATION_SETTINGS");
                if (notificationSettingsConfig != null && notificationSettingsConfig.isStatus()) {
                    HybridGenericActivity.openFromActivity(requireActivity(), notificationSettingsConfig.getWebUrl());
                } else {
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                }
                break;
            case R.id.linearLayoutLogout:
                AppUtils.getInstance().logAnalyticsEvent("PageOpen", "Logout", new HashMap<String, Object>());
                logout();
                break;
            case R.id.faqRelativeLayout:
                // Only the web FAQ path logs a FAQs analytics event. The support screen opens
                // without one.
                if (faqEnabled) {
                    startActivity(new Intent(getActivity(), SupportActivity.class));

                } else {
                    AppUtils.getInstance().logAnalyticsEvent("PageOpen", "FAQs", new HashMap<String, Object>());
                    openUrl("http://www.societyapp.example/home#faqs");
                }
                break;
            case R.id.privacyPolicyRelativeLayout:
                AppUtils.getInstance().logAnalyticsEvent("PageOpen", "PrivacyPolicy", new HashMap<String, Object>());
                openUrl("http://www.societyapp.example/privacy-policy");
                break;
            case R.id.relativeLayoutHowItWorks:
                // The launch is tagged with this class's simple name under the bundle_from extra.
                startActivity(new Intent(getActivity(), OnBoardingActivity.class).putExtra("bundle_from", MoreFragment.class.getSimpleName()));
                break;
            case R.id.relativeLayoutAdmin:
                startActivity(new Intent(getActivity(), AdminActivity.class));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every row that onClick handles gets this fragment as its listener here. The logout row
        // is looked up without being kept in a field.
        rootView = inflater.inflate(R.layout.fragment_more, container, false);
        feedbackLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutFeedback);
        shareLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutShare);
        versionText = (TextView) rootView.findViewById(R.id.textViewVersion);
        adminLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutAdmin);
        feedbackLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        settingLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutSetting);
        settingLayout.setOnClickListener(this);
        rootView.findViewById(R.id.linearLayoutLogout).setOnClickListener(this);
        faqLayout = (RelativeLayout) rootView.findViewById(R.id.faqRelativeLayout);
        faqLayout.setOnClickListener(this);
        privacyPolicyLayout = (RelativeLayout) rootView.findViewById(R.id.privacyPolicyRelativeLayout);
        privacyPolicyLayout.setOnClickListener(this);
        howItWorksLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutHowItWorks);
        howItWorksLayout.setOnClickListener(this);

        String info = "Version 3.1.158";
        versionText.setText(info);

        supportIcon = rootView.findViewById(R.id.imageViewSupportIcon);
        supportText = rootView.findViewById(R.id.textViewFaq);
        adminDivider = rootView.findViewById(R.id.view_admin_divider);
        adminLayout.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // imageViewNotificationIcon is a header container. Its right-hand image is hidden and its
        // title is set each time the fragment starts.
        rootView.findViewById(R.id.imageViewNotificationIcon).findViewById(R.id.imageViewRight).setVisibility(View.GONE);
        TextView title = (TextView) rootView.findViewById(R.id.imageViewNotificationIcon).findViewById(R.id.textViewTitle);
        title.setText("More");

        // This is checked on every start, so the admin row and its divider follow the current
        // is_admin value and stay hidden when the key is missing.
        if (PreferenceStore.getInstance().getBoolean(getActivity(), "is_admin", false)) {
            adminLayout.setVisibility(View.VISIBLE);
            adminDivider.setVisibility(View.VISIBLE);
        } else {
            adminLayout.setVisibility(View.GONE);
            adminDivider.setVisibility(View.GONE);
        }

        try {
            SocietyFeatureWrapper societyFeatureWrapper = AppUtils.getInstance().getSocietyFeatures();
            if (societyFeatureWrapper != null && societyFeatureWrapper.getData() != null && !societyFeatureWrapper.getData().isEmpty()) {
                // Every FAQ_FEATURE entry overwrites faqEnabled, so the last match wins. With no
                // match or no feature data, the flag keeps its previous value, which is false at
                // first.
                for (SocietyFeature item : societyFeatureWrapper.getData()) {
                    if ("FAQ_FEATURE".equalsIgnoreCase(item.getFeatureType())) {
                        faqEnabled = item.isEnable();
                    }
                }
            }
            // Only the enabled case changes the icon and label. Otherwise the layout's own
            // defaults stay in place.
            if (faqEnabled) {
                supportIcon.setImageDrawable(getResources().getDrawable(R.drawable.support_icon));
                supportText.setText(getResources().getString(R.string.support_and_help));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }
}
