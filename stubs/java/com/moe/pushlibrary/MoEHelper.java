// Stand-in for the MoEngage SDK's entry point (analytics; the SDK is served by no registry here).
// Events and attributes are kept in memory until logout (none is sent). One instance per application:
// it lets the in-app controller watch the app's screens. The user's unique id is stored for the SDK's
// requests; setting it, as the app's start does, updates the geofences around the device and syncs
// the user's in-app campaigns.
package com.moe.pushlibrary;

import android.app.Application;
import android.content.Context;

import com.moengage.core.MoEProperties;
import com.moengage.core.SharedPrefs;
import com.moengage.geofence.internal.GeofenceController;
import com.moengage.inapp.InAppController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MoEHelper {
    private static MoEHelper instance;

    private final Context context;
    private final List<String> events = new ArrayList<>();
    private final Map<String, Object> userAttributes = new LinkedHashMap<>();
    private List<String> inAppContext;

    private MoEHelper(Context context) {
        this.context = context.getApplicationContext();
        ((Application) this.context).registerActivityLifecycleCallbacks(InAppController.getInstance());
    }

    public static synchronized MoEHelper getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) instance = new MoEHelper(context);
        return instance;
    }

    public void setUniqueId(String uniqueId) {
        SharedPrefs.getInstance(context).setUniqueId(uniqueId);
        GeofenceController.updateFences(context);
        InAppController.getInstance().syncCampaigns(context);
    }

    public String getUniqueId() {
        return SharedPrefs.getInstance(context).getUniqueId();
    }

    public void logoutUser() {
        SharedPrefs.getInstance(context).setUniqueId(null);
        events.clear();
        userAttributes.clear();
    }

    public void trackEvent(String name, MoEProperties properties) {
        // The properties are dropped, and only the name is kept.
        events.add(name);
    }

    public void setUserAttribute(String name, String value) {
        userAttributes.put(name, value);
    }

    public void setNumericUserAttribute(String name, double value) {
        userAttributes.put(name, value);
    }

    public List<String> getInAppContext() {
        return inAppContext;
    }
}
