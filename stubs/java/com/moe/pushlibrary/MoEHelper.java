// Stand-in for the MoEngage SDK's entry point (analytics; the SDK is served by no registry here).
// It sends nothing: the user's unique id is stored for the SDK's requests, and events and
// attributes are kept in memory until logout.
package com.moe.pushlibrary;

import android.content.Context;

import com.moengage.core.MoEProperties;
import com.moengage.core.SharedPrefs;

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
    }

    public static synchronized MoEHelper getInstance(Context context) {
        if (instance == null) instance = new MoEHelper(context);
        return instance;
    }

    public void setUniqueId(String uniqueId) {
        SharedPrefs.getInstance(context).setUniqueId(uniqueId);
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
