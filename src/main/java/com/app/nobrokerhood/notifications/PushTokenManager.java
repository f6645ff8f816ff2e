/*
 * Registers and unregisters this device's Firebase Cloud Messaging token with the backend at
 * ApiUrls.PUSH_TOKEN_URL. registerForPush posts deviceId, messagingId and enable=true when a
 * stored token exists. Otherwise it requests a token from FirebaseMessaging, saves it under
 * "fcm_token" in PreferenceStore and calls itself again. unregisterPushToken posts to the same URL
 * with enable=false, and resetInstanceId deletes the Firebase installation and instance id on a
 * background thread. Each registration outcome is recorded as an analytics event.
 */
package com.app.nobrokerhood.notifications;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.network.ApiResponse;
import com.app.doorcore.utils.DeviceInfo;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.doorcore.network.ApiRequest;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushTokenManager {

    public static void registerForPush() {
        Logger.error("jordan", "register for gcm");
        final String fcmToken = AppUtils.getFcmToken();

        // A null or empty token skips the backend call and goes to token generation in the else
        // branch.
        if (fcmToken != null && fcmToken.length() > 0) {

            AppUtils.getInstance().logEventForCategory("PushTokenApiCallInitiated");

            // An anonymous subclass of the doorcore ApiRequest, built with the app's request
            // headers. Its overrides supply the URL, the params and the result handlers, and
            // request(POST, ApiResponse.class) sends it.
            new ApiRequest<ApiResponse>(AppUtils.getRequestHeaders()) {

                @Override
                public void onError(VolleyError error) {
                    Logger.error("jordan", "register for gcm error " + error.toString());

                    Map<String, String> params = new HashMap<String, String>();
                    // Records the most specific detail available: the HTTP status code first, then
                    // the error message, and otherwise the literal "null".
                    if (error != null && error.networkResponse != null) {
                        params.put("errorCode", "" + error.networkResponse.statusCode);
                    } else if (error != null && error.getMessage() != null) {
                        params.put("errorMessage", error.getMessage());
                    } else {
                        params.put("error", "null");
                    }
                    AppUtils.getInstance().logEventWithExtras("PushTokenApiError", params);
                    Logger.logException(error);
                }

                @Override
                public Map<String, String> getParams() {

                    // Starts from the base class's params and adds to them. The keys here are
                    // camelCase, while unregisterPushToken sends snake_case keys.
                    Map<String, String> params = super.getParams();

                    Logger.error("jordan", "register for gcm params " + params.toString());

                    params.put("deviceId", DeviceInfo.getInstance().getDeviceId());
                    params.put("messagingId", fcmToken);
                    params.put("enable", "true");

                    Logger.error("jordan", "register for gcm params " + params.toString());

                    return params;
                }

                @Override
                public String getUrl() {
                    return ApiUrls.PUSH_TOKEN_URL;
                }

                @Override
                public void onResponse(ApiResponse response) {
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        Logger.error("jordan", "register for gcm response " + response);
                        JSONObject pushTokenResponseJson = new JSONObject(response);

                        // optInt returns 0 when "sts" is missing, so such a response counts as a
                        // failure. Only 1 is treated as success, and malformed JSON is logged as
                        // PushTokenApiCallError.
                        int status = pushTokenResponseJson.optInt("sts");
                        if (status == 1) {

                            Logger.error("jordan", "register for gcm FirebaseInstanceId.getInstance().getToken() " + fcmToken);
                            Map<String, String> params = new HashMap<>();
                            params.put("token", fcmToken);
                            AppUtils.getInstance().logEventWithExtras("PushTokenApiCallSuccess", params);
                        } else {
                            AppUtils.getInstance().logEventForCategory("PushTokenApiCallFail");
                            Logger.logException(new Exception("push token save failed"));
                        }
                    } catch (JSONException e) {
                        Logger.logException(e);
                        AppUtils.getInstance().logEventForCategory("PushTokenApiCallError");
                    }
                }
            }.request(Request.Method.POST, ApiResponse.class);
        } else {
            AppUtils.getInstance().logEventForCategory("PushTokenEmpty");

            // Fetch a fresh token, store it and register again
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (task.isSuccessful()) {
                        String token = task.getResult();
                        Map<String, String> params = new HashMap<>();
                        params.put("token", token);
                        AppUtils.getInstance().logEventWithExtras("PushTokenGenerationSuccess", params);
                        // The token is saved before the recursive call, so the second
                        // registerForPush takes the first branch if AppUtils.getFcmToken returns
                        // this saved value. A failed task logs an event and does not retry.
                        PreferenceStore.getInstance().saveString(DoorAppController.getInstance().getApplicationContext(), "fcm_token", token);
                        PushTokenManager.registerForPush();
                    } else {
                        AppUtils.getInstance().logEventForCategory("PushTokenGenerationFailed");
                    }
                }
            });
        }
    }

    /**
     * deleteInstanceId blocks, so both deletions run on a new thread. Exceptions are logged rather
     * than rethrown, and the caller gets no signal when the work finishes.
     */
    public static void resetInstanceId() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseInstallations.getInstance().delete();
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
        thread.start();
    }

    /**
     * Skips the request when no token is stored. Otherwise it sends device_id, messaging_id and
     * enable=false, and ignores both success and error. The token is read again inside getParams,
     * when the request is built.
     */
    public static void unregisterPushToken() {
        if (!TextUtils.isEmpty(AppUtils.getFcmToken())) {
            new ApiRequest<ApiResponse>(AppUtils.getRequestHeaders()) {

                @Override
                public void onError(VolleyError error) {
                }

                @Override
                public void onResponse(ApiResponse response) {
                }

                @Override
                public Map<String, String> getParams() {
                    final Map<String, String> params = new HashMap<>();
                    params.put("device_id", "" + DeviceInfo.getInstance().getDeviceId());
                    params.put("messaging_id", AppUtils.getFcmToken());
                    params.put("enable", "false");
                    return params;
                }

                @Override
                public String getUrl() {
                    return ApiUrls.PUSH_TOKEN_URL + "";
                }

                @Override
                public void onSuccess(String data) {

                }
            }.request(Request.Method.POST, ApiResponse.class);
        }
    }

}
