/*
 * Shows a full-screen prompt over the lock screen that lets the resident approve or deny a visitor
 * at the gate, or ask security to collect a delivery. onCreate binds the views and then calls
 * processIntent. processIntent reads the intent extras and fills the temperature, mask and status
 * rows and the visitor details from the profile-and-visit JSON. It saves that data under
 * "approvalNotificationData" so a later launch without a visitId can restore it, then registers a
 * verification listener and reports the screen as opened. Each action button records
 * approvalStatus, posts to APPROVAL_URL, stops the ringtone and closes the screen. A 401 reply
 * triggers one re-login that resends the same kind of request, steered by the shared fields
 * visitId, approvalStatus, retryCourierCollection and reLoggedIn. DoorAppController.paused stays
 * true from onCreate to onDestroy, and the screen-state receiver is registered in onResume and
 * unregistered in onPause.
 */
package com.app.nobrokerhood.activities;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.app.RingtonePlayer;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.ApprovalNotificationModel;
import com.app.nobrokerhood.models.MyDailyHelpInviteModel;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.SigninResponse;
import com.app.nobrokerhood.models.Verified;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.StatusColorProvider;
import com.bumptech.glide.Glide;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the five action layouts wired in bindViews all route to the
 * single onClick switch below.
 */
public class NotificationActivityForApproval extends ScreenshotFeedbackActivity implements View.OnClickListener{
    /**
     * Icon inside the result banner; the verification listener swaps it between the approved and
     * denied drawables.
     */
    private android.widget.ImageView approvalImage;


    /**
     * Registered at runtime in onResume for USER_PRESENT and SCREEN_OFF. Only SCREEN_OFF produces
     * a log line. If getAction() returns null, the equals call throws, and the exception is logged
     * instead of escaping the receiver.
     */
    public class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    Logger.debug(activityName, "Phone locked");

                }
            } catch (Exception e) {
                Logger.logException(e);
            }

        }
    }

    /**
     * A new instance is created on every onResume and unregistered in onPause, so each resume and
     * pause pair uses its own receiver.
     */
    ScreenStateReceiver screenReceiver;
    IntentFilter screenFilter;
    /**
     * setDeliveryMode shows exactly one of deliveryLayout and otherLayout. approvedLayout and
     * buttonsLayout swap when a verification with approver details arrives.
     */
    private LinearLayout approveLayout, denyLayout, deliveryLayout,
                        otherLayout, denyOtherLayout, approveOtherLayout,collectCourierLayout,saStatusLayout,approvedLayout,buttonsLayout;
    private RelativeLayout tempLayout, maskLayout;
    private LinearLayout visitorStatusLayout;
    private TextView tempText, maskText,saStatusText;
    private ImageView maskStatusImage, saStatusIcon;
    private ImageView profileImage, notificationTypeImage;
    /**
     * Comes from the "notificationId" extra, defaulting to 0, or is restored from preferences. It
     * is used to cancel the system notification when a button is tapped or a verification arrives.
     */
    private int notificationId;
    /**
     * Null when the intent has no "visitId" extra; processIntent then tries to restore it from the
     * saved notification data.
     */
    String visitId;
    private final String activityName = NotificationActivityForApproval.class.getName();
    /**
     * Set to false just before finish() on the close-button path and on the no-approver
     * verification path.
     */
    boolean finishOnClose;
    /**
     * Last status the user chose, either "RESIDENT" or "DENIED". It is set before each submit so
     * reLoginAndRetry can resend the same value.
     */
    private String approvalStatus = "";
    /**
     * Sent as "id" to the screen-open tracking endpoint and persisted with the notification data.
     * It may become null when the intent lacks the "identifier" extra.
     */
    private String trackIdentifier = "";
    /**
     * Chooses which request reLoginAndRetry resends. The onError of each submit method sets it
     * just before calling reLoginAndRetry.
     */
    private boolean retryCourierCollection = false;
    /**
     * Set in reLoginAndRetry and never cleared in this class, so the guard lasts for the lifetime
     * of this activity instance.
     */
    private boolean reLoggedIn = false;

    /**
     * Posts visitId and approval as form parameters to APPROVAL_URL. For example, tapping Approve
     * on visit "v1" sends {visitId=v1, approval=RESIDENT}. It is called from onClick and again
     * from reLoginAndRetry after a 401.
     */
    private void submitApproval(String visitId, String approval) {
        Logger.error("robin", "loginUser visitid " + visitId + " , status " + approval);
        Map<String, String> params = new HashMap<>();
        params.put("visitId", visitId);
        params.put("approval", approval);

        ResponseCallback<Response> callback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response data) {
                Logger.error("robin", "onSuccess response " + data);

                // Only sts == 1 logs the success event and deletes the saved notification data.
                // Any other sts leaves the data stored, so a later launch without a visitId still
                // restores this visit.
                if(data.getSts() == 1) {

                    AppUtils.getInstance().logAnalyticsEvent("notification_button_success", "notification_button_success", new HashMap<>());
                    PreferenceStore.getInstance().delete(DoorAppController.getInstance(), "approvalNotificationData");
                }
            }

            @Override
            public void onError(VolleyError error) {
                //Error received from server is non null in case of 401
                //relogin should be done again and retry should be made
                //NetworkResponse is null when volley is not able to reach server
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    // Cleared so the retry goes through submitApproval and not through the courier
                    // request.
                    retryCourierCollection = false;
                    reLoginAndRetry();
                }

            }
        };
        Logger.error("robin", "loginUser params " + params);
        ApiRequest<Response> request = new ApiRequest<>(ApiUrls.APPROVAL_URL, params, Request.Method.POST, callback, Response.class);
        request.execute();
    }

    /**
     * Uses the same endpoint and parameters as submitApproval plus
     * deliveryCollectionType=SECURITY. Unlike submitApproval, its success path logs no analytics
     * event.
     */
    private void submitCourierCollection(String visitId, String approval) {
        Logger.error("robin", "loginUser visitid " + visitId + " , status " + approval);
        Map<String, String> params = new HashMap<>();
        params.put("visitId", visitId);
        params.put("approval", approval);
        params.put("deliveryCollectionType", "SECURITY");
        ResponseCallback<Response> callback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response data) {
                Logger.error("robin", "onSuccess response " + data);

                if(data.getSts() == 1) {

                    PreferenceStore.getInstance().delete(DoorAppController.getInstance(), "approvalNotificationData");
                }
            }

            @Override
            public void onError(VolleyError error) {
                //Error received from server is non null in case of 401
                //relogin should be done again and retry should be made
                //NetworkResponse is null when volley is not able to reach server
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    // The retry after re-login goes through submitCourierCollection, so the
                    // deliveryCollectionType field is sent again on that retry.
                    retryCourierCollection = true;
                    reLoginAndRetry();
                }

            }
        };
        Logger.error("robin", "loginUser params " + params);
        ApiRequest<Response> request = new ApiRequest<>(ApiUrls.APPROVAL_URL, params, Request.Method.POST, callback, Response.class);
        request.execute();
    }

    /**
     * Handles each of the three values on its own, and hides the whole block only when all three
     * are empty. For example, temp "98.6" with mask and status empty gives "<unit label> : 98.6",
     * a mask row reading ": NA" with its icon hidden, and a hidden status row.
     */
    private void bindVisitorStatus(String temp, String mask, String status){
        if(TextUtils.isEmpty(temp) && TextUtils.isEmpty(mask) && TextUtils.isEmpty(status)){
            visitorStatusLayout.setVisibility(View.GONE);
        }
        else{
            if(TextUtils.isEmpty(temp)){
                // An empty temperature still shows "NA". tempLayout visibility is left as the
                // layout declares it here and is only forced visible when a reading exists.
                tempText.setText(String.format("%s : %s",AppUtils.getInstance().getTemperatureUnitLabel(), "NA"));
            }else{
                tempLayout.setVisibility(View.VISIBLE);
                tempText.setText(String.format("%s : %s",AppUtils.getInstance().getTemperatureUnitLabel(), temp));
            }

            if(TextUtils.isEmpty(mask)){
                maskStatusImage.setVisibility(View.GONE);
                // maskText is written only in this empty case. When a value exists, the icon alone
                // shows the result and the text is left as is.
                maskText.setText(String.format(": NA"));
            }else{
                maskStatusImage.setVisibility(View.VISIBLE);
                maskLayout.setVisibility(View.VISIBLE);
                // A mask value other than "true" or "false" (case-insensitive) keeps the icon
                // visible with whatever drawable it already has.
                if ("true".equalsIgnoreCase(mask)) {
                    maskStatusImage.setImageResource(R.drawable.ic_check_circle_grey);
                    maskStatusImage.setColorFilter(ContextCompat.getColor(NotificationActivityForApproval.this, R.color.green), PorterDuff.Mode.SRC_IN);
                } else if ("false".equalsIgnoreCase(mask)) {
                    maskStatusImage.setImageResource(R.drawable.ic_close_chat);
                    maskStatusImage.setColorFilter(ContextCompat.getColor(NotificationActivityForApproval.this, R.color.red), PorterDuff.Mode.SRC_IN);
                }
            }

            if(TextUtils.isEmpty(status)){
                saStatusLayout.setVisibility(View.GONE);
            }else{
                saStatusLayout.setVisibility(View.VISIBLE);
                // StatusColorProvider maps the status string to a color for the icon tint and a
                // message for the label.
                StatusColorProvider colorProvider = new StatusColorProvider(NotificationActivityForApproval.this);
                StatusColorProvider.SaStatus statusProvider = colorProvider.getStatusColor(status);
                saStatusIcon.setColorFilter(statusProvider.getMainColor());
                saStatusText.setText(statusProvider.getMessage());
            }

        }
    }

    /**
     * Must run before processIntent, because the binding methods write to these fields; onCreate
     * keeps that order.
     */
    private void bindViews(){
        denyOtherLayout = findViewById(R.id.linearLayoutDenyOther);
        tempLayout = findViewById(R.id.relativeLayoutTemp);
        maskLayout = findViewById(R.id.relativeLayoutMask);
        visitorStatusLayout = findViewById(R.id.visitorStatus);
        tempText = findViewById(R.id.textViewTemp);
        maskStatusImage = findViewById(R.id.imageViewMaskStatus);
        maskText = findViewById(R.id.textViewMask);
        approveOtherLayout = findViewById(R.id.linearLayoutApproveOther);
        otherLayout = findViewById(R.id.linearLayoutOther);
        deliveryLayout = findViewById(R.id.linearLayoutDelivery);
        collectCourierLayout = findViewById(R.id.linearLayoutCollectCourier);
        denyLayout = findViewById(R.id.linearLayoutDeny);
        approveLayout = findViewById(R.id.linearLayoutApprove);
        visitorTagText = (TextView) findViewById(R.id.visitorTag);
        approvalImage = (android.widget.ImageView) findViewById(R.id.approvalImageView);
        flatText = (TextView) findViewById(R.id.visitorFlat);
        societyText = (TextView) findViewById(R.id.visitorSociety);
        visitorNameText = (TextView) findViewById(R.id.visitorName);
        visitorNumberText = (TextView) findViewById(R.id.visitorNumber);
        profileImage = (ImageView) findViewById(R.id.profilePicImageView);
        notificationTypeImage = (ImageView) findViewById(R.id.notificationTypeImageView);

        ((ImageView)findViewById(R.id.closeImageView)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                resetAppState();
                finishOnClose = false;
                finish();
                Logger.error(activityName, "close button closing activity");

            }
        });
        saStatusLayout = findViewById(R.id.sa_status_linear_layout);
        saStatusIcon = findViewById(R.id.sa_status_icon_image_view);
        saStatusText = findViewById(R.id.sa_status_text_view);
        callImage = findViewById(R.id.callImageView);
        approvalText = findViewById(R.id.approvaltextView);
        approvedLayout = findViewById(R.id.visitorApprovedLinearLayout);
        buttonsLayout = findViewById(R.id.buttonsLinearLayout);
        // These five layouts share onClick; the close button is the one view with its own
        // listener.
        approveLayout.setOnClickListener(this);
        denyLayout.setOnClickListener(this);
        collectCourierLayout.setOnClickListener(this);
        denyOtherLayout.setOnClickListener(this);
        approveOtherLayout.setOnClickListener(this);
    }

    /*
      Logs the user in again and, on success,
      resends the approval with the last chosen status.
    */
    private void reLoginAndRetry() {

        // A new login is made for the first 401 only. A retry that fails again with 401 stops here.
        if (reLoggedIn) return;
        // The flag is set before the login call, so a second 401 that arrives while login is still
        // pending also returns early.
        reLoggedIn = true;
        // The login error callback is empty, so a failed login ends the retry with no message and
        // the approval is not resent.
        AppUtils.getInstance().loginUser(NotificationActivityForApproval.this, new ResponseCallback<SigninResponse>() {
            @Override
            public void onSuccess(SigninResponse data) {
                Logger.error("casey", "================4");
                if (data.getSts() == 1) {
                    // The retry goes to the request that failed, with the last chosen status. It
                    // takes effect only when login returns sts == 1.
                    if (retryCourierCollection) {
                        submitCourierCollection(visitId,approvalStatus);
                    } else {
                        submitApproval(visitId,approvalStatus);
                    }
                } else if (data.getSts() == 0) {
                    // Only sts 0 is logged; any other value neither retries nor logs.
                    Logger.error("TAG", "auto login failed in battery_notification Screen");
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * Cancels by notificationId. When no extra was supplied and nothing was restored, the id is 0.
     */
    private void cancelNotification() {
        NotificationManager notificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    // For screen open tracking
    private void trackScreenOpen() {
        // The result is only logged; nothing on screen depends on this call.
        ResponseCallback<Response> callback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                Logger.error("jordan", "onSuccess:screenOpenTrack " + response.toString());
            }

            @Override
            public void onError(VolleyError error) {
                Logger.logException(error);
            }
        }; Map<String, String> map = new HashMap<>();
        // trackIdentifier can be null here when the intent lacked the "identifier" extra.
        map.put("id", trackIdentifier);
        map.put("status", "OPENED");
        ApiRequest<Response> request = new ApiRequest(ApiUrls.SCREEN_OPEN_TRACK_URL,map, Request.Method.POST, callback, Response.class);
        // Request headers are added only when an identifier exists; without one the request is
        // sent without them.
        if (!TextUtils.isEmpty(trackIdentifier)) {
            request.addHeaders(AppUtils.getRequestHeaders());
        }
        request.execute();
    }

    /**
     * Declared here but assigned in bindViews, which must run before bindVisitData writes to them.
     */
    TextView visitorTagText, flatText, visitorNameText, visitorNumberText, societyText,approvalText;
    ImageView callImage;

    /**
     * Expects JSON with a "profile" array, whose first element is used, and a "visit" object. Any
     * failure lands in the catch, which logs and shows a toast. Views filled before the failing
     * line keep their new values.
     */
    private void bindVisitData(String response) {
        String profilePic = "";
        String phone = "";

        Logger.error("robin", "response 1 1 22  response " + response);

        try {
            JSONObject responseJson = new JSONObject(response);
            Logger.error("jordan", "onSuccess: " + responseJson.optString("sts"));

            JSONArray profileArrays = responseJson.optJSONArray("profile");
            // A missing "profile" key yields null from optJSONArray, and an empty array makes
            // get(0) throw. Both cases end in the catch below.
            JSONObject profile = (JSONObject) profileArrays.get(0);
            Logger.error("robin", "---------");

            // The name is chosen in this order: visit.visitorName, with accompanyingGuests
            // appended, so "X" with guests "2" shows "X +2"; then visit.visitor.name; otherwise
            // the text is left unchanged and only a log line is written.
            if (responseJson.optJSONObject("visit") != null) {
                JSONObject firstObjectVisitor = responseJson.optJSONObject("visit");
                if(!TextUtils.isEmpty(firstObjectVisitor.optString("visitorName"))){
                    Logger.error("jordan", "setDataToViews: " + firstObjectVisitor.optString("visitorName"));
                    if(!TextUtils.isEmpty(firstObjectVisitor.optString("accompanyingGuests"))){
                        visitorNameText.setText(firstObjectVisitor.optString("visitorName") + " +" + firstObjectVisitor.optString("accompanyingGuests"));
                    }else{
                        visitorNameText.setText(firstObjectVisitor.optString("visitorName"));
                    }

                }
                else if(firstObjectVisitor.optJSONObject("visitor") != null && !TextUtils.isEmpty(firstObjectVisitor.optJSONObject("visitor").optString("name"))){
                    Logger.error("jordan", "setDataToViews: " + firstObjectVisitor.optJSONObject("visitor").optString("name"));
                    visitorNameText.setText(firstObjectVisitor.optJSONObject("visitor").optString("name"));
                }
                else{
                    Logger.error("jordan", "setDataToViews: " + "NOTHING");
                }
            } else {
                // Without a visit object the name comes from profile.person. The later lines also
                // read "visit", so in that case they throw and end in the catch after the name,
                // phone and tag are set.
                JSONObject firstObject = profile.optJSONObject("person");
                visitorNameText.setText(firstObject.optString("name"));
            }
            // The phone number always comes from profile.person, whichever source supplied the
            // name.
            phone = profile.optJSONObject("person").optString("phone");
            visitorNumberText.setText(phone);

            // An effectively final copy, so the anonymous click listener can capture it.
            String finalPhone = phone;

            callImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Without the CALL_PHONE permission, a tap only asks for it with request code
                    // 102 on API 23 and above, and below that does nothing. The tap that asks does
                    // not dial; a later tap after the grant does.
                    if (ContextCompat.checkSelfPermission(NotificationActivityForApproval.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            NotificationActivityForApproval.this.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 102);
                        }

                    } else {

                        // Dials only numbers of exactly 10 characters: "0123456789" dials, while a
                        // 13-character number with a country prefix does nothing.
                        if (finalPhone.length() > 0 && finalPhone.length() == 10) {
                            AppUtils.getInstance().dialPhone(finalPhone, NotificationActivityForApproval.this);
                        }
                    }

                }
            });

            // With a company, the tag reads "visitorType-company", for example "DELIVERY-X".
            if (profile.optString("company").length() > 0) {

                visitorTagText.setText(profile.optString("visitorType") + "-" + profile.optString("company"));
                String company = profile.optString("company");
                String baseUrl = AppUtils.getInstance().getLogoBaseUrl();
                List<MyDailyHelpInviteModel> icons_list =  AppUtils.getInstance().getDailyHelpList();
                // For visitor types other than cab, each list entry that does not match the
                // company loads the "others" drawable. A matching entry loads baseUrl plus its
                // icon name and stops the loop, so the matching icon is the last load. An empty
                // list loads nothing.
                if(!profile.optString("visitorType").equalsIgnoreCase("cab")) {
                    for( MyDailyHelpInviteModel exmple: icons_list ){
                        if (company.equalsIgnoreCase(exmple.getDisplay_name())) {
                            Glide.with(this).load(baseUrl + exmple.getIconName()).into(notificationTypeImage);
                            break;
                        }
                        Glide.with(this).load(R.drawable.others).into(notificationTypeImage);
                    }
                }
                else {
                    AppUtils.getInstance().loadCourierLogo(notificationTypeImage, profile.optString("company"));
                }
            } else {
                visitorTagText.setText(profile.optString("visitorType"));
                // Without a company, only the guest type sets an icon; other types keep the image
                // from the layout.
                if(profile.optString("visitorType").equalsIgnoreCase("guest")) {
                    notificationTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.guest_icon));
                }
            }

            // This runs after the tag-based icon, so for DELIVERY a known company icon URL
            // replaces the icon chosen above before delivery mode is switched on.
            if ("DELIVERY".equalsIgnoreCase(profile.optString("visitorType"))) {
                if(!TextUtils.isEmpty(profile.optString("company")) && !TextUtils.isEmpty(AppUtils.getInstance().getDeliveryCompanyIconUrl(profile.optString("company")))){
                    Glide.with(this).load(AppUtils.getInstance().getDeliveryCompanyIconUrl(profile.optString("company"))).into(notificationTypeImage);
                }
                setDeliveryMode(true);
            } else {
                setDeliveryMode(false);
            }

            // The empty-string prefix forces a String. A missing visit or visitingApartment object
            // makes optJSONObject return null, which throws into the catch.
            flatText.setText("" + responseJson.optJSONObject("visit").optJSONObject("visitingApartment").optString("name"));
            String photo = responseJson.optJSONObject("visit").optJSONObject("visitor").optString("photo");
            JSONObject visitorProfile = responseJson.optJSONObject("visit").optJSONObject("visitorProfile");
            if (visitorProfile != null) {
                profilePic = visitorProfile.optString("profilePic");
            }
            // the profile picture wins over the visitor photo
            if (!TextUtils.isEmpty(profilePic)) {
                // Loads with the application context, showing the loading gif while fetching and
                // the profile placeholder on error, and crops the image to a circle.
                Glide.with(getApplicationContext())
                        .setDefaultRequestOptions(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.loading_gif)
                        .error(R.drawable.ic_services_profile_placeholder)).load(profilePic)
                        .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(profileImage);
            } else if (photo != null && photo.length() > 0) {
                Glide.with(getApplicationContext())
                        .setDefaultRequestOptions(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.loading_gif)
                        .error(R.drawable.ic_services_profile_placeholder)).load(photo)
                        .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(profileImage);
            }
            // The society label is written only for a non-empty name; otherwise it keeps its
            // earlier text.
            if (responseJson.optJSONObject("visit").optJSONObject("society").optString("name").length() > 0) {
                societyText.setText(responseJson.optJSONObject("visit").optJSONObject("society").optString("name"));
            }
        } catch (Exception e) {
            Logger.logException(e);
            AppUtils.getInstance().showToast("Something went wrong", NotificationActivityForApproval.this);
            e.printStackTrace();
        }

    }

    /**
     * Runs from onCreate and again from onNewIntent. Each call re-reads every extra, overwriting
     * visitId, trackIdentifier and notificationId, possibly with null or 0. It then rebinds the
     * views, replaces the verification listener and starts listening again.
     */
    private void processIntent(){
        visitId = getIntent().getStringExtra("visitId");
        trackIdentifier = getIntent().getStringExtra("identifier");
        // Defaults to 0 when the extra is absent.
        notificationId = getIntent().getIntExtra("notificationId", 0);
        String isMaskWear = getIntent().getStringExtra("isVisitorWearMask");
        String tempReading = getIntent().getStringExtra("visitorTemperature");
        String saStatus = getIntent().getStringExtra("visitorHealthValue");
        bindVisitorStatus(tempReading, isMaskWear, saStatus);

        //Visitor details passed with the intent
        String jsonString = null;
        try {

            jsonString = getIntent().getStringExtra("profileAndVisitJson");

            // The JSON is bound and then saved with the ids, which is exactly what the restore
            // branch below reads back when visitId is missing.
            if(jsonString != null) {
                bindVisitData(jsonString);
                ApprovalNotificationModel notificationModel = new ApprovalNotificationModel();
                notificationModel.setProfileId(visitId);
                notificationModel.setTrackIdentifier(trackIdentifier);
                notificationModel.setNotificationId(notificationId);
                notificationModel.setProfileAndVisitJson(jsonString);

                // Saved with the activity context; the delete calls elsewhere use the
                // DoorAppController instance with the same key.
                PreferenceStore.getInstance().save(NotificationActivityForApproval.this, "approvalNotificationData", notificationModel);
            }
            Logger.error(activityName, activityName);

            try {
                // Asks for READ_PHONE_STATE with request code 13 on every processIntent call,
                // whether or not JSON was supplied.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 13);
            } catch (Exception e) {
                Logger.logException(e);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        try{
            // Restore path for a launch without a visitId. If nothing is saved, visitId stays
            // null, so screen-open tracking is skipped below. An exception here closes the screen.
            if(visitId == null) {
                ApprovalNotificationModel notificationModel = PreferenceStore.getInstance().load(NotificationActivityForApproval.this,  "approvalNotificationData", null, ApprovalNotificationModel.class);
                if(notificationModel != null) {

                    visitId = notificationModel.getProfileId();
                    trackIdentifier = notificationModel.getTrackIdentifier();
                    notificationId = notificationModel.getNotificationId();
                    bindVisitData(notificationModel.getProfileAndVisitJson()); //setting up the views
                }
            }

        } catch (Exception e){
            Logger.logException(e);
            finish();
        }

        //Listening to get verification from other party on same visit id
        DoorAppController.getInstance().verificationListener = new DoorAppController.VerificationListener() {
            @Override
            public void onVerified(Verified verified) {
                //Handle Verified Screen
               if(verified != null) {

                   try {
                       NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                       manager.cancel(notificationId);


                       String status = "";

                       // Branches are checked in order: approved by SECURITY and collected;
                       // approved by SECURITY and not collected; approved by any approver and
                       // collected; approved; otherwise denied. For example, "approved" by
                       // SECURITY with a null collection status fails the first three and shows
                       // "This visitor is approved by\nsecurity, <name>". A null notification
                       // status throws here and is logged by the catch.
                       if(verified.getNotificationStatus().equalsIgnoreCase("approved") && ("SECURITY").equalsIgnoreCase(verified.getApproverType()) && verified.getCollectionStatus() != null && verified.getCollectionStatus()){
                           //approved and collected by guard
                           status = String.format("Parcel has been collected at gate by security, %s", verified.getApproverName());
                           approvalText.setTextColor(getResources().getColor(R.color.color_3c763d));
                           approvedLayout.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.color_dff0d8)));
                           approvalImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_visitor_approved));
                       }else if(verified.getNotificationStatus().equalsIgnoreCase("approved") && ("SECURITY").equalsIgnoreCase(verified.getApproverType()) && verified.getCollectionStatus() != null && !verified.getCollectionStatus()){
                           status = String.format("Parcel has not been collected at gate by security, %s", verified.getApproverName());
                           approvalText.setTextColor(getResources().getColor(R.color.colorAccent));
                           approvedLayout.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.semi_trans_fd3753)));
                           approvalImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_approval_denied));
                       }else if("approved".equalsIgnoreCase(verified.getNotificationStatus()) && verified.getCollectionStatus() != null && verified.getCollectionStatus()){
                           status = String.format("%s has requested guard to collect parcel at gate", verified.getApproverName());
                           approvalText.setTextColor(getResources().getColor(R.color.color_3c763d));
                           approvedLayout.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.color_dff0d8)));
                           approvalImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_visitor_approved));
                       }else if(verified.getNotificationStatus().equalsIgnoreCase("approved")){
                           // String.valueOf turns a null approver type into "null". The check
                           // below closes the screen in that case before the text is shown.
                           status = "This visitor is approved by" + "\n" + String.valueOf(verified.getApproverType()).toLowerCase() + ", " + verified.getApproverName();
                           approvalText.setTextColor(getResources().getColor(R.color.color_3c763d));
                           approvedLayout.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.color_dff0d8)));
                           approvalImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_visitor_approved));
                       }else{
                           // this visitor is denied by the approver
                           status = "This visitor is denied by" + "\n" + verified.getApproverType() + ", " + verified.getApproverName();
                           approvalText.setTextColor(getResources().getColor(R.color.colorAccent));
                           approvedLayout.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.semi_trans_fd3753)));
                           approvalImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_approval_denied));
                       }

                       // The banner replaces the buttons only when both approver name and type are
                       // present. The colors and icon set above are applied either way.
                       if(verified.getApproverName() != null && verified.getApproverType() != null) {
                           approvalText.setText(status);
                           approvedLayout.setVisibility(View.VISIBLE);
                           buttonsLayout.setVisibility(View.GONE);
                          // Deleting the saved data here stops a later launch from restoring a
                          // visit that is already settled.
                          PreferenceStore.getInstance().delete(DoorAppController.getInstance(), "approvalNotificationData");
                       } else {
                           //no approver details received, so closing the screen
                           Logger.error(activityName, "got event closing activity");
                           // When approver details are missing, the screen closes without showing
                           // the banner.
                           finishOnClose = false;
                           finish();
                           HashMap<String, String> map = new HashMap<>();
                           map.put("visitId", visitId);
                           AppUtils.getInstance().logAnalyticsEvent("Approval","closing_on_listener",new HashMap<String, String>());
                       }
                       // Stops the ringtone on both the banner path and the closing path.
                       resetAppState();

                   } catch (Exception e) {
                       Logger.logException(e);
                   }

               }
            }

            @Override
            public void onVerificationFailed() {

            }
        };

        // A touch outside the window does not close the prompt; only the buttons do.
        setFinishOnTouchOutside(false);
        // Starts listening for this visit, even when visitId is still null after the restore
        // attempt.
        AppUtils.getInstance().listenForVerifiedVisit(NotificationActivityForApproval.this, visitId); //starting listener

        // Screen-open tracking is sent only when a visitId was found.
        if (!TextUtils.isEmpty(visitId)) {
            trackScreenOpen();
        }

    }

    /**
     * Called from the close button, every action button, the verification listener, the volume
     * keys and onDestroy. Errors are logged, so callers still go on to finish.
     */
    private void resetAppState() {
        //stopping the ringtone
        try {
            RingtonePlayer.getInstance().stopRingtone();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Always leaves exactly one of the two button groups visible.
     */
    private void setDeliveryMode(boolean isDelivery) {
        if (isDelivery) {
            deliveryLayout.setVisibility(View.VISIBLE);
            otherLayout.setVisibility(View.GONE);
        } else {
            deliveryLayout.setVisibility(View.GONE);
            otherLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each action cancels the notification, records the status, sends the request, stops the
        // ringtone, finishes and opens the current visitors screen. The request is sent before
        // finish, so its callback and any re-login retry run after the screen has closed, using
        // this instance's fields.
        switch(v.getId()){
            // Sends "RESIDENT" through the courier request, with collection by SECURITY; unlike
            // the approve and deny paths, no analytics event is logged here.
            case R.id.linearLayoutCollectCourier:
                cancelNotification();
                approvalStatus = "RESIDENT";
                submitCourierCollection(visitId,"RESIDENT");
                resetAppState();
                finish();
                Logger.error(activityName, "courier button closing activity");
                AppUtils.openCurrentVisitors(NotificationActivityForApproval.this);
                break;

            case R.id.linearLayoutApprove:
            case R.id.linearLayoutApproveOther:
                cancelNotification();
                approvalStatus = "RESIDENT";
                submitApproval(visitId,"RESIDENT");
                resetAppState();
                AppUtils.getInstance().logAnalyticsEvent("notification_button","notification_button",new HashMap<String, String>());
                finish();
                Logger.error(activityName, "approve button closing activity");
                AppUtils.openCurrentVisitors(NotificationActivityForApproval.this);
                break;

            case R.id.linearLayoutDenyOther:
            case R.id.linearLayoutDeny:
                cancelNotification();
                // Recorded before sending, so a retry after a 401 resends "DENIED".
                approvalStatus = "DENIED";
                submitApproval(visitId,"DENIED");
                resetAppState();
                AppUtils.getInstance().logAnalyticsEvent("notification_button","notification_button",new HashMap<String, String>());
                finish();
                Logger.error(activityName, "denied button closing activity");
                AppUtils.openCurrentVisitors(NotificationActivityForApproval.this);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Logger.error("casey", "oncreate NotificationActivityForApproval");
        // Lets the prompt show over the lock screen, turn the screen on, dismiss the keyguard and
        // keep the display awake while it is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        //Building the analytics for Approval
        AppUtils.getInstance().logAnalyticsEvent("Approval","approval_screen_open",new HashMap<String, String>());

        bindViews();
        // Stays true for as long as this screen exists and is set back to false in onDestroy.
        DoorAppController.getInstance().paused = true;
        Logger.error("robin", "NotificationActivityForApproval oncreate");
        // Must follow bindViews, because processIntent writes into the bound views.
        processIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            Logger.error("casey", "onDestroy NotificationActivityForApproval");
            resetAppState();
            DoorAppController.getInstance().paused = false;
        }catch (Exception e){
            Logger.logException(e);
        }
    }

    /**
     * Back does nothing, so the prompt closes only through the close button, an action button or a
     * verification event.
     */
    @Override
    public void onBackPressed() {

    }

    //volume keys stop the ringtone; all keys are consumed
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                resetAppState();
                return true;
        }
        return true;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so that getIntent() inside processIntent returns the new extras
        // and not the ones from the first launch.
        super.onNewIntent(intent);
        Logger.error("robin", "NotificationActivityForApproval onNewIntent");
        setIntent(intent);
        processIntent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {

            // Pairs with the registration in onResume. If registration failed, unregistering
            // throws and the exception is only logged.
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            Logger.logException(e);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.error("casey", "onResume NotificationActivityForApproval");
        Logger.error("robin", "NotificationActivityForApproval onResume");

        try {
            //register the screen off listener
            screenReceiver = new NotificationActivityForApproval.ScreenStateReceiver();
            // SCREEN_OFF is delivered only to receivers registered at runtime, which is why
            // registration happens here and not in a manifest entry.
            screenFilter = new IntentFilter();
            screenFilter.addAction(Intent.ACTION_USER_PRESENT);
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenReceiver, screenFilter);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only logs; the receiver is already unregistered in onPause.
        Logger.error(activityName,"onStop()");
    }
}
