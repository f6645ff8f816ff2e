/*
 * Opens a hybrid web screen for a given url, and first fetches a token when the url asks for one
 * and no unexpired token is stored. Callers enter through openFromActivity or openFromContext.
 * Both store the context in a static field that openWithTokenCheck and launchActivity read
 * afterwards, so that field must be set before either of them runs. The started instance reads the
 * url back from its intent extra in getUrl and keeps it in an instance field.
 */
package com.app.nobrokerhood.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.models.TokenData;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.views.ApiService;

import com.google.gson.Gson;

public class HybridGenericActivity extends BaseHybridWebActivity implements ApiService.ResultCallback {

    private String url = "";
    private static Context appContext;
    /**
     * Set from the most recently created instance in onCreate.
     */
    private static ApiService.ResultCallback callback;

    // Opens the url directly, or first fetches a token when the url needs one and the stored token has expired.
    private static void openWithTokenCheck(String url) {
        if(url.contains("isTokenRequired=true")){
            // An empty TokenData serialized to JSON is passed as the default for the "token_data"
            // key.
            TokenData data = PreferenceStore.getInstance().getObject(appContext, "token_data", new Gson().toJson(new TokenData()), TokenData.class);
            // An expiry of zero counts as no token. Otherwise the expiry is compared with the
            // current time in milliseconds and is inclusive, so an expiry equal to now still
            // launches directly.
            if(data != null && data.getExpTime() != 0 && System.currentTimeMillis() <= data.getExpTime()) {
                launchActivity(url);
            } else {
                // The lambda captures the url, so the screen opens only when the fetch returns a
                // TokenData with a non-null token; any other result opens nothing.
                ApiService service = new ApiService(appContext, (result, tag) -> {
                    if (result instanceof TokenData && ((TokenData) result).getToken() != null) launchActivity(url);
                }, "GetToken");
                service.getToken(ApiUrls.GET_TOKEN);
            }
        } else {
            launchActivity(url);
        }
    }

    public static void openFromActivity(Activity appActivityContext, String url) {
        appContext = appActivityContext;
        openWithTokenCheck(url);
    }

    /**
     * An application context is not an activity, so starting an activity from it adds a
     * new-task flag at launch.
     */
    public static void openFromContext(Context appApplicationContext, String url) {
        appContext = appApplicationContext;
        openWithTokenCheck(url);
    }

    private static void launchActivity(String url) {
        Intent intent = new Intent(appContext, HybridGenericActivity.class);
        intent.putExtra("url", url);
        // Starting an activity from a context that is not an Activity needs the new-task flag; an
        // Activity context launches into its own task.
        if (!(appContext instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = this;
    }

    @Override
    public boolean isToolbarVisible() {
        return true;
    }

    @Override
    public String getUrl() {
        // The extra is read only while the field is empty. If the extra itself is empty, the field
        // stays empty and the next call reads the intent again.
        if(TextUtils.isEmpty(url) && getIntent().hasExtra("url")) {
            url = getIntent().getStringExtra("url");
            if(!TextUtils.isEmpty(url))
                return url;
        }
        return url;
    }

    @Override
    public void onResult(Object object, String apicall) {
        // Only "GetToken" results that carry a token relaunch, and they use this instance's url
        // field rather than the url captured at the first launch.
        if(apicall.equalsIgnoreCase("GetToken") && object != null && object instanceof TokenData && ((TokenData) object).getToken() != null) {
            launchActivity(url);
        }
    }
}
