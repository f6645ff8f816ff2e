// Stand-in for the MoEngage SDK's preference store: the values its modules read and write, kept in
// the app's SharedPreferences file "moe_sdk".
package com.moengage.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.moe.pushlibrary.models.GeoLocation;

public class SharedPrefs {
    private static SharedPrefs instance;
    private final SharedPreferences prefs;

    private SharedPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("moe_sdk", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPrefs getInstance(Context context) {
        if (instance == null) instance = new SharedPrefs(context);
        return instance;
    }

    public String getPushId() {
        return prefs.getString("push_id", null);
    }

    public void savePushId(String pushId) {
        prefs.edit().putString("push_id", pushId).apply();
    }

    public long getLastFetchTime() {
        return prefs.getLong("geo_last_fetch", 0);
    }

    public void setLastFetchTime(long time) {
        prefs.edit().putLong("geo_last_fetch", time).apply();
    }

    public String getGeofenceIds() {
        return prefs.getString("geo_ids", null);
    }

    public void saveGeofenceIds(String ids) {
        prefs.edit().putString("geo_ids", ids).apply();
    }

    public GeoLocation getLastLocation() {
        if (!prefs.contains("geo_last_lat")) return null;
        return new GeoLocation(Double.longBitsToDouble(prefs.getLong("geo_last_lat", 0)),
                Double.longBitsToDouble(prefs.getLong("geo_last_lng", 0)));
    }

    public void saveLastLocation(GeoLocation location) {
        prefs.edit().putLong("geo_last_lat", Double.doubleToLongBits(location.latitude))
                .putLong("geo_last_lng", Double.doubleToLongBits(location.longitude)).apply();
    }

    public long getLastSyncTime() {
        return prefs.getLong("push_amp_last_sync", 0);
    }

    public void setLastSyncTime(long time) {
        prefs.edit().putLong("push_amp_last_sync", time).apply();
    }

    public boolean isSyncEnabled() {
        return prefs.getBoolean("push_amp_sync_enabled", true);
    }

    public String getUniqueId() {
        return prefs.getString("unique_id", null);
    }

    public void setUniqueId(String uniqueId) {
        prefs.edit().putString("unique_id", uniqueId).apply();
    }
}
