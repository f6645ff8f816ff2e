/*
 * Wraps one private SharedPreferences file behind a singleton. Every getter and setter goes
 * through prefs, which uses the application context held by AppContextHolder and falls back to the
 * caller's own application context before init has run. Objects are stored as Gson JSON strings.
 * Writes use apply, so they are visible in memory at once and reach disk in the background. Each
 * alias method forwards to one put, get or remove.
 */
package com.app.doorcore.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.doorcore.app.AppContextHolder;
import com.google.gson.Gson;

/**
 * The app's key-value settings, kept in one SharedPreferences file. Callers use several names for
 * the same operations (put/putValue/save/setBoolean, getObject/load, delete/remove).
 */
public class PreferenceStore {
    private static final String FILE = "door_prefs";
    private static PreferenceStore instance;

    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    // The one settings file is the application's: a caller's context (a screen that may have gone) only stands for it.
    private SharedPreferences prefs(Context context) {
        Context application = AppContextHolder.getInstance().getApplicationContext();
        // Both branches resolve to an application context, so the file is the same whichever
        // screen asks.
        return (application != null ? application : context.getApplicationContext()).getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        // A key stored under another type makes the typed getters throw ClassCastException rather
        // than return the default.
        return prefs(context).getBoolean(key, defaultValue);
    }

    public int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public long getLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    /** The object stored as JSON under key, else the default JSON's object (null when that is null). */
    public <T> T getObject(Context context, String key, String defaultJson, Class<T> type) {
        String json = prefs(context).getString(key, defaultJson);
        // Reached only when the key is missing and defaultJson is null.
        if (json == null) {
            return null;
        }
        // A stored "null", as written by putObject(null), comes back as null from fromJson.
        return new Gson().fromJson(json, type);
    }

    public <T> T load(Context context, String key, String defaultJson, Class<T> type) {
        return getObject(context, key, defaultJson, type);
    }

    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public void saveString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public void put(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public void putValue(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public void save(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public void saveValue(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public void setBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /** Stores the object as JSON. */
    public void putObject(Context context, String key, Object value) {
        // Gson turns a null value into the string "null", so the key stays present and getObject
        // then returns null.
        putString(context, key, new Gson().toJson(value));
    }

    /**
     * Overload choice decides the stored type. save(ctx, k, true) goes to the boolean overload,
     * but a Boolean variable matches Object without unboxing and is stored as the string "true".
     */
    public void save(Context context, String key, Object value) {
        putObject(context, key, value);
    }

    public void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public void delete(Context context, String key) {
        remove(context, key);
    }

    public void clearAll(Context context) {
        // This removes every key, including the JSESSIONID that AppContextHolder adds to each
        // request, so later calls carry no session.
        prefs(context).edit().clear().apply();
    }
}
