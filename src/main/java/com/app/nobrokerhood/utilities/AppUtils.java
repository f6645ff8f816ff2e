/*
 * Gives the screens one process-wide set of helpers for the signed-in user and selected flat,
 * formatting of URLs, dates and phone numbers, drawables, permissions, pictures, Remote Config
 * lists and the start of a one-to-one chat. User lookups read the UserDataWrapper kept in the
 * encrypted store "user_data", and each missing level yields null or an empty string.
 * refreshUserData and fetchSocietyFeatures overwrite their stores only when the server answers
 * with sts 1. Remote Config readers all go through remoteConfigString, which turns any failure
 * into "", and most Gson readers turn bad JSON into an empty collection or null. Realtime-database
 * listeners report through listener fields on DoorAppController, and startChat keeps its
 * subscriptions in the shared helper and its listener in chatStartListener, which createChatThread
 * reads later.
 */
package com.app.nobrokerhood.utilities;

import com.app.nobrokerhood.utilities.views.ApiService;

import com.app.nobrokerhood.activities.VisitorsActivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.CancelListener;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.fragments.ContactUpdateListener;
import com.app.nobrokerhood.models.Apartment;
import com.app.nobrokerhood.models.Person;
import com.app.nobrokerhood.models.ResidentApartment;
import com.app.nobrokerhood.models.SigninResponse;
import com.app.nobrokerhood.models.SocietyFeature;
import com.app.nobrokerhood.models.SocietyFeatureWrapper;
import com.app.nobrokerhood.models.User;
import com.app.nobrokerhood.models.UserDataWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import com.app.nobrokerhood.activities.PhotoEnlargeDialog;
import com.app.nobrokerhood.models.ChatHomeTileName;
import com.app.nobrokerhood.models.ConsentFirebaseData;
import com.app.nobrokerhood.models.ConsentFirebaseObject;
import com.app.nobrokerhood.models.HomeTileNames;
import com.app.nobrokerhood.models.HybridConfig;
import com.app.nobrokerhood.models.HybridLoaderData;
import com.app.nobrokerhood.models.HybridPageConfig;
import com.app.nobrokerhood.models.TokenData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import org.json.JSONObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.app.nobrokerhood.models.Contact;
import com.app.nobrokerhood.models.HomeTileNames;
import com.app.nobrokerhood.models.NotifyGateRemoteConfig;
import com.app.nobrokerhood.models.Verified;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
/**
 * The app's central helper: the signed-in user and the selected flat, toasts and keyboard,
 * drawables, URLs and dates, analytics events. Called both statically and through getInstance().
 */
public class AppUtils {
    /**
     * The single shared instance, created lazily by getInstance. Instance fields such as helper,
     * chatStartListener and featureListener therefore live as long as the process and are shared
     * by every caller.
     */
    private static AppUtils instance;

    /**
     * Synchronized so that two threads calling at once can't each create an instance and leave
     * callers holding different helper or chatStartListener state.
     */
    public static synchronized AppUtils getInstance() {
        if (instance == null) {
            instance = new AppUtils();
        }
        return instance;
    }

    /**
     * The application context held by the controller. Static helpers and methods that take no
     * Context use it to reach resources, preferences and system services.
     */
    private static Context app() {
        return DoorAppController.getInstance();
    }

    // ---- the signed-in user and the selected flat ----

    /** The user data that sign-in stored under "user_data". */
    public UserDataWrapper getUserData(Context context) {
        // Builds a store object on each call and reads its value through getCached. The name
        // "user_data", the class and the "/db/custom" folder match the save in refreshUserData, so
        // the two must stay in step or reads miss the saved data.
        return new EncryptedFileStore<>(context, "user_data", UserDataWrapper.class, "/db/custom").getCached();
    }

    public User getStoredUser(Context context) {
        UserDataWrapper wrapper = getUserData(context);
        // Each level may be missing, so the chain stops at the first null and returns null rather
        // than throwing.
        return wrapper == null || wrapper.getData() == null ? null : wrapper.getData().getUser();
    }

    public Person getPerson(Context context) {
        User user = getStoredUser(context);
        return user == null ? null : user.getPerson();
    }

    public String getPersonId(Context context) {
        Person person = getPerson(context);
        // An empty string rather than null for a missing person, so callers can compare or
        // concatenate without a check. A person whose id is null still yields null.
        return person == null ? "" : person.getId();
    }

    public String getUserId(Context context) {
        User user = getStoredUser(context);
        // Same fallback as getPersonId, but this is the user's id, not the person's. The two come
        // from different objects and aren't interchangeable.
        return user == null ? "" : user.getId();
    }

    public String getAuthUserId(Context context) {
        // The auth id is the person id, not getUserId. getFirebaseUserId and createChatThread rely
        // on this choice for chat paths.
        return getPersonId(context);
    }

    public String getUserName(Context context) {
        Person person = getPerson(context);
        return person == null ? "" : person.getName();
    }

    public String getPhoneNumber(Context context) {
        Person person = getPerson(context);
        return person == null ? "" : person.getPhone();
    }

    public String getSelectedSocietyId(Context context) {
        // The society choice lives in preferences, apart from the stored user data. It can
        // therefore name a society that none of the stored flats belongs to, and
        // resolveSelectedApartment then falls back to the first flat.
        return PreferenceStore.getInstance().getString(context, "society_id", "");
    }

    public String getSocietyId(Context context) {
        return getSelectedSocietyId(context);
    }

    /** The flat of the selected society among the user's flats; the first flat when none matches. */
    public ResidentApartment resolveSelectedApartment() {
        // Reads through app() rather than a passed context, so static callers such as
        // isFeatureEnabled and isFlatVerified can use it.
        UserDataWrapper wrapper = getUserData(app());
        if (wrapper == null || wrapper.getData() == null || wrapper.getData().getApartments() == null
                || wrapper.getData().getApartments().isEmpty()) {
            // No flats at all. getSelectedSocietyName, getTemperatureUnitLabel and the
            // society-type checks all treat null as "no selection".
            return null;
        }
        String societyId = getSelectedSocietyId(app());
        // The controller's in-memory flat takes priority: a flat chosen in this session wins over
        // the stored society id.
        Apartment current = DoorAppController.getInstance().getApartment();
        for (ResidentApartment apartment : wrapper.getData().getApartments()) {
            // Matched by apartment id. A current flat whose id is not among the stored flats falls
            // through to the society match below. current.getId() must be non-null for equals to
            // run.
            if (current != null && apartment.getApartment() != null && current.getId().equals(apartment.getApartment().getId())) {
                return apartment;
            }
        }
        for (ResidentApartment apartment : wrapper.getData().getApartments()) {
            // Second pass, by society id. When two flats share a society, the first one listed is
            // returned.
            if (apartment.getSociety() != null && societyId.equals(apartment.getSociety().getId())) {
                return apartment;
            }
        }
        // Last resort. For example, a society id of "" on a fresh install still gives the first
        // flat, so callers get a flat whenever the user has any.
        return wrapper.getData().getApartments().get(0);
    }

    public Apartment getSelectedApartment() {
        // Unlike resolveSelectedApartment, this returns the controller's Apartment object as it
        // is, without looking it up among the stored flats.
        Apartment current = DoorAppController.getInstance().getApartment();
        if (current != null) {
            return current;
        }
        ResidentApartment apartment = resolveSelectedApartment();
        return apartment == null ? null : apartment.getApartment();
    }

    public String getSelectedSocietyName(Context context) {
        ResidentApartment apartment = resolveSelectedApartment();
        // An empty string when there is no flat or the flat has no society.
        return apartment == null || apartment.getSociety() == null ? "" : apartment.getSociety().getName();
    }

    /** Signs in again with the stored credentials (password or access token). */
    public void loginUser(Context context, ResponseCallback<SigninResponse> callback) {
        PreferenceStore prefs = PreferenceStore.getInstance();
        Map<String, String> params = new HashMap<>();
        // A stored access token takes precedence. The e-mail and password pair is used only when
        // the token is empty.
        String accessToken = prefs.getString(context, "accessToken", "");
        String url;
        if (!TextUtils.isEmpty(accessToken)) {
            params.put("accessToken", accessToken);
            url = ApiUrls.loginWithAccessTokenUrl;
        } else {
            // Missing values are sent as empty strings rather than left out, so the server always
            // receives both fields.
            params.put("username", prefs.getString(context, "user_email", ""));
            params.put("password", prefs.getString(context, "user_password", ""));
            // The password login appends "login" to loginUrl, while the token login uses its URL
            // as it is.
            url = ApiUrls.loginUrl + "login";
        }
        // Nothing from the answer is stored here. The result or the error goes only to the
        // caller's callback.
        new ApiRequest<>(url, params, Request.Method.POST, callback, SigninResponse.class).execute();
    }

    /** Fetches the signed-in user's data and stores it under "user_data", then tells the listener. */
    public void refreshUserData(final Context context, final ContactUpdateListener listener) {
        // Adapts the listener-style overload onto the callback overload below, so the saving
        // happens in one place.
        refreshUserData(context, new ResponseCallback<UserDataWrapper>() {
            @Override
            public void onSuccess(UserDataWrapper result) {
                // The listener hears only of a successful refresh (sts 1). Errors and other sts
                // values are dropped without a word.
                if (listener != null && result != null && result.getSts() == 1) {
                    listener.onUpdated();
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    public void refreshUserData(final Context context, final ResponseCallback<UserDataWrapper> listener) {
        // A GET with no params. The body is parsed straight into UserDataWrapper.
        new ApiRequest<>(ApiUrls.baseUrl + "api/v1/secured/user/data", null, Request.Method.GET, new ResponseCallback<UserDataWrapper>() {
            @Override
            public void onSuccess(UserDataWrapper result) {
                // Only an sts of 1 overwrites the stored user data, so a failed answer never
                // replaces the copy already saved.
                if (result != null && result.getSts() == 1) {
                    new EncryptedFileStore<>(context, "user_data", UserDataWrapper.class, "/db/custom").save(result);
                }
                // The listener is told after the save, so in onSuccess it can read the fresh data
                // back through getUserData. It hears every answer, not only successful ones.
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Errors pass through unchanged, and the stored data stays as it was.
                if (listener != null) {
                    listener.onError(error);
                }
            }
        }, UserDataWrapper.class).execute();
    }

    public SocietyFeatureWrapper getSocietyFeatures() {
        // Written by fetchSocietyFeatures and overwritten by resetSocietyData. It may be null
        // before the first fetch.
        return new EncryptedFileStore<>(app(), "society_feature", SocietyFeatureWrapper.class, "/db/custom").getCached();
    }

    /** Whether the selected society has the feature on; defaultValue when it doesn't say. */
    public static boolean isFeatureEnabled(String featureType, boolean defaultValue) {
        // Reads the stored features on every call, with nothing kept in memory, so a new fetch
        // takes effect at once.
        SocietyFeatureWrapper wrapper = getInstance().getSocietyFeatures();
        if (wrapper != null && wrapper.getData() != null) {
            for (SocietyFeature feature : wrapper.getData()) {
                // Matched ignoring case, and featureType must be non-null. If the list holds
                // duplicates, the first matching entry wins.
                if (featureType.equalsIgnoreCase(feature.getFeatureType())) {
                    return feature.isEnable();
                }
            }
        }
        // Also returned when no features are stored, or when the society doesn't list this type.
        return defaultValue;
    }

    public static String getFcmToken() {
        // An empty string until other code stores a token under "fcm_token".
        return PreferenceStore.getInstance().getString(app(), "fcm_token", "");
    }

    /** Headers that requests outside ApiRequest send: the session cookie. */
    public static Map<String, String> getRequestHeaders() {
        Map<String, String> headers = new HashMap<>();
        // The session value is read under ApiRequest's own key name, so the cookie name and the
        // stored key can't drift apart.
        String session = PreferenceStore.getInstance().getString(app(), ApiRequest.SESSION_KEY, "");
        if (!TextUtils.isEmpty(session)) {
            // For example, a stored value "abc" under key name K gives the header "Cookie: K=abc".
            // With no session the map stays empty and no Cookie header is sent.
            headers.put("Cookie", ApiRequest.SESSION_KEY + "=" + session);
        }
        return headers;
    }

    // ---- messages, keyboard, network ----

    public void showToast(String message, Context context) {
        // Does nothing for a null context or an empty message.
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /** A toast on the app's green, for a success. */
    public void showGreenToast(String message, Context context) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        // A TextView built in code serves as the toast's custom view, so no layout file is needed.
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(ContextCompat.getColor(context, R.color.white));
        text.setGravity(Gravity.CENTER);
        // 12 dp at the sides and half that (6 dp) at top and bottom. At density 2.0 that is 24 px
        // and 12 px.
        int pad = dpToPx(12);
        text.setPadding(pad, pad / 2, pad, pad / 2);
        // The same 16 dp rounded shape as other backgrounds, filled with the green colour
        // resource.
        text.setBackground(getInstance().createRoundedDrawable(context, R.color.button_green));
        Toast toast = new Toast(context);
        toast.setView(text);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public boolean isNetworkConnected(Context context) {
        // getSystemService can return null, hence the guard before asking for the active network.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Connected, not merely available: a network that is still connecting counts as false.
        return info != null && info.isConnected();
    }

    public boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static void hideKeyboard(Context context) {
        // Only an Activity has a current focus. Application or service contexts make this a no-op.
        if (context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            // Without a focused view there is no window token to hide the keyboard from.
            if (focus != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    // ---- drawables ----

    public GradientDrawable createRoundedDrawable(Context context, int colorRes) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The radius is in px, converted from 16 dp with the application's display metrics rather
        // than the caller's context.
        drawable.setCornerRadius(dpToPx(16));
        drawable.setColor(ContextCompat.getColor(context, colorRes));
        return drawable;
    }

    public GradientDrawable createBorderedDrawable(Context context, int fillColorRes, int borderColorRes) {
        GradientDrawable drawable = createRoundedDrawable(context, fillColorRes);
        // A 1 dp stroke drawn over the same rounded fill.
        drawable.setStroke(dpToPx(1), ContextCompat.getColor(context, borderColorRes));
        return drawable;
    }

    public static int dpToPx(int dp) {
        // Math.round gives whole pixels. For example, 12 dp at density 2.625 is 31.5 px and
        // becomes 32, while 16 dp at 1.5 is exactly 24.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, app().getResources().getDisplayMetrics()));
    }

    // ---- text, URLs, dates ----

    public static boolean containsIgnoreCase(String text, String part) {
        // Locale.ROOT keeps case folding independent of the device language. Either side null
        // gives false, and an empty part matches any non-null text.
        return text != null && part != null && text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    /** "?a=1&b=2" with URL-encoded values; "" for no params. */
    public String toQueryString(Map<String, String> params) {
        // Null and empty maps both give "", which buildUrl treats as nothing to add.
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // The first pair gets "?" and later ones "&". Order follows the map's iteration, so a
            // HashMap gives no fixed order. For example, {a:"x y"} gives "?a=x+y", because
            // URLEncoder writes a space as "+".
            query.append(query.length() == 0 ? "?" : "&").append(encode(e.getKey())).append("=").append(encode(e.getValue()));
        }
        return query.toString();
    }

    /** The URL with params added to any query it already has. */
    public static String buildUrl(String url, Map<String, String> params) {
        // Reuses the instance method so that both share one encoding rule.
        String query = getInstance().toQueryString(params);
        if (query.isEmpty()) {
            return url;
        }
        // An existing "?" means a query has already started, so our leading "?" is cut and "&"
        // joins the two. For example, "/list?page=2" with {q:"a"} gives "/list?page=2&q=a".
        return url.contains("?") ? url + "&" + query.substring(1) : url + query;
    }

    private static String encode(String value) {
        try {
            // A null value is encoded as "", so a null map value gives "key=" rather than
            // "key=null".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so in practice this branch is
            // never reached.
            return value;
        }
    }

    public static String formatDate(Long millis, String pattern) {
        // A null time gives "" instead of failing in new Date.
        if (millis == null) {
            return "";
        }
        // A new formatter on each call, since SimpleDateFormat keeps state. Locale.ENGLISH keeps
        // month names English whatever the device language. An invalid pattern from the caller
        // throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(millis));
    }

    public static boolean isValidEmail(String email) {
        // The empty check comes first, and Patterns.EMAIL_ADDRESS must match the whole string, not
        // just a part of it.
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isNotEmpty(String text) {
        // Whitespace-only text counts as empty, unlike TextUtils.isEmpty, which only checks the
        // length.
        return text != null && !text.trim().isEmpty();
    }

    public static String generateUuid() {
        // A random (version 4) UUID in its standard 36-character form with dashes.
        return UUID.randomUUID().toString();
    }

    // ---- analytics (no analytics service here: events go to the log) ----

    public void logAnalyticsEvent(String category, String event, Map<String, ?> properties) {
        // The event only goes to Logger.debug under the tag "analytics", written as
        // "category:event" followed by the map's toString.
        Logger.debug("analytics", category + ":" + event + " " + properties);
    }

    public void logEvent(String category, String event) {
        // An empty map rather than null, so the log line ends in "{}".
        logAnalyticsEvent(category, event, new HashMap<String, String>());
    }

    public void logEventForCategory(String event) {
        // "App" is the fixed category of the one-argument forms.
        logAnalyticsEvent("App", event, new HashMap<String, String>());
    }

    public void logEventWithExtras(String event, Map<String, ?> extras) {
        logAnalyticsEvent("App", event, extras);
    }

    // ---- daily help, directories and in-app calls ----

    /** Glide defaults for people's photos: the profile placeholder while loading and on error. */
    public com.bumptech.glide.request.RequestOptions getPlaceholderOptions() {
        // New options on each call, so a caller's further changes can't leak into other loads.
        return new com.bumptech.glide.request.RequestOptions()
                .placeholder(R.drawable.ic_services_profile_placeholder)
                .error(R.drawable.ic_services_profile_placeholder);
    }

    /** A tap on a photo opens it enlarged; without a photo (or hasPhoto false) the tap does nothing. */
    public void bindDefaultClickAction(final String photoUrl, final Activity activity, android.widget.ImageView view, boolean hasPhoto) {
        if (view == null) return;
        // A click handler needs both the flag and a non-empty URL.
        if (hasPhoto && !TextUtils.isEmpty(photoUrl)) {
            view.setOnClickListener(v -> showZoomImage(activity, photoUrl));
        } else {
            // Clearing the listener doesn't undo the clickable state an earlier setOnClickListener
            // turned on, so clickable is reset as well. This matters for a recycled row that
            // showed a photo before.
            view.setOnClickListener(null);
            view.setClickable(false);
        }
    }

    /** A role's tag colour: the colour resource named after the role (cook, driver, ...), grey when there is none. */
    public static int getRoleColor(String role, Context context) {
        // getIdentifier finds a colour by name at run time: role "Cook" looks for a colour
        // resource named "cook". A result of 0 means no such resource exists.
        int id = role == null ? 0 : context.getResources().getIdentifier(role.toLowerCase(Locale.ENGLISH), "color", context.getPackageName());
        // The grey resource covers unknown roles and a null role alike.
        return ContextCompat.getColor(context, id != 0 ? id : R.color.color_cccccc);
    }

    public static void hideKeyboardIfFocused(Activity activity) {
        hideKeyboard(activity);
    }

    public static boolean isSoftKeyboardShown(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isAcceptingText reports whether an input connection is active, which stands in for "the
        // keyboard is showing".
        return imm != null && imm.isAcceptingText();
    }

    /** Shows the keyboard for the field, or hides it when it is showing. */
    public void toggleKeyboard(android.widget.EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state. The field itself isn't given focus here.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /** Who blocked this person's in-app calls: kept under RESTRICTED_PERSON_IDS_KEY and BLOCKED_BY_USERS_KEY as {"data":[ids]}. */
    public void fetchResident(String personId, String societyId, ContactUpdateListener listener) {
        // Both lists go through fetchBlockList. Only the URL and the two preference keys differ.
        fetchBlockList(ApiUrls.BLOCKED_BY_PERSONS_URL, personId, societyId, ApiUrls.RESTRICTED_PERSON_IDS_KEY, ApiUrls.BLOCKED_BY_USERS_KEY, listener);
    }

    /** Whom this person blocked: kept under ALLOWED_PERSON_IDS_KEY and BLOCKED_USERS_KEY as {"data":[ids]}. */
    public void fetchResidentDetails(String personId, String societyId, ContactUpdateListener listener) {
        fetchBlockList(ApiUrls.BLOCKED_PERSONS_URL, personId, societyId, ApiUrls.ALLOWED_PERSON_IDS_KEY, ApiUrls.BLOCKED_USERS_KEY, listener);
    }

    private void fetchBlockList(String url, String personId, String societyId, final String key1, final String key2, final ContactUpdateListener listener) {
        // Sent as a query string on the URL, while the request body map stays empty.
        Map<String, String> query = new HashMap<>();
        query.put("personId", personId);
        query.put("societyId", societyId);
        // toQueryString appends, for example, "?personId=p1&societyId=s1" to the URL; HashMap
        // order may put the two the other way round.
        new ApiRequest<>(url + toQueryString(query), new HashMap<String, String>(), Request.Method.GET, new ResponseCallback<com.app.nobrokerhood.models.ResidentWrapper>() {
            @Override
            public void onSuccess(com.app.nobrokerhood.models.ResidentWrapper result) {
                // The whole wrapper is serialized back by Gson and stored under both keys, so
                // either key yields the same JSON.
                if (result != null && result.getSts() == 1) {
                    String json = new com.google.gson.Gson().toJson(result);
                    PreferenceStore.getInstance().putString(app(), key1, json);
                    PreferenceStore.getInstance().putString(app(), key2, json);
                }
                // Told after every answer, successful or not, but not on a network error.
                if (listener != null) listener.onUpdated();
            }

            @Override
            public void onError(VolleyError error) {
            }
        }, com.app.nobrokerhood.models.ResidentWrapper.class).execute();
    }

    /** The in-app call settings (Remote Config voip_configuration), or null. */
    public static com.garroro.VoipConfiguration getVoipConfiguration() {
        // remoteConfigString returns "" on any failure, which lands in the null branch.
        String json = remoteConfigString("voip_configuration");
        try {
            // Any parse failure is logged and treated as having no configuration.
            return TextUtils.isEmpty(json) ? null : new com.google.gson.Gson().fromJson(json, com.garroro.VoipConfiguration.class);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    public static boolean isP2PCallingEnabled() {
        com.garroro.VoipConfiguration configuration = getVoipConfiguration();
        // With no configuration, calling is off.
        return configuration != null && configuration.isEnable();
    }

    public static boolean isGuardP2PCallingEnabled() {
        com.garroro.VoipConfiguration configuration = getVoipConfiguration();
        // Calling the guard also needs the general switch turned on.
        return configuration != null && configuration.isEnable() && configuration.isEnableResidentToGuardCall();
    }

    static String remoteConfigString(String key) {
        try {
            // Any exception from Remote Config is logged and turned into "". Every reader below
            // therefore treats a failure the same as an unset key.
            return com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString(key);
        } catch (Exception e) {
            Logger.logException(e);
            return "";
        }
    }

    /** The daily-help service types (Remote Config daily_help_list): name, type id, icon, hidden flag. */
    public java.util.List<com.app.nobrokerhood.models.MyDailyHelpInviteModel> getDailyHelpList() {
        java.util.List<com.app.nobrokerhood.models.MyDailyHelpInviteModel> list = null;
        try {
            // Gson parses an empty string to null, which falls through to the empty list below.
            list = new com.google.gson.Gson().fromJson(remoteConfigString("daily_help_list"),
                    new com.google.gson.reflect.TypeToken<java.util.List<com.app.nobrokerhood.models.MyDailyHelpInviteModel>>() {}.getType());
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Never null, so callers can loop over the result without a check.
        return list == null ? new java.util.ArrayList<>() : list;
    }

    /** The type id for a service's display name; the name itself when no type has it. */
    public String resolveTypeId(String displayName) {
        // Parses the Remote Config JSON again on every call. Matching ignores case, and the first
        // match wins.
        for (com.app.nobrokerhood.models.MyDailyHelpInviteModel model : getDailyHelpList()) {
            if (model.getDisplay_name() != null && model.getDisplay_name().equalsIgnoreCase(displayName)) return model.getTypeId();
        }
        // For example, "Cook" with no type displayed as "cook" in any case comes back as "Cook".
        return displayName;
    }

    /** The display name for a service type id; the id itself when no type has it. */
    public String resolveDisplayName(String typeId) {
        for (com.app.nobrokerhood.models.MyDailyHelpInviteModel model : getDailyHelpList()) {
            // The reverse lookup. A type whose display name is null returns null here.
            if (model.getTypeId() != null && model.getTypeId().equalsIgnoreCase(typeId)) return model.getDisplay_name();
        }
        return typeId;
    }

    /** Reloads the service types, then tells the init listener (the daily help screen). */
    public void refreshServices() {
        // activate() applies the values fetched last. The listener is told on completion whether
        // activation succeeded or not, since the task's result isn't checked.
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().activate().addOnCompleteListener(task -> {
            // Read when the task completes, so a screen that registered after this call started
            // still hears it.
            DoorAppController.InitListener listener = DoorAppController.getInstance().initListener;
            if (listener != null) listener.onInit();
        });
    }

    /** The base URL of the service icons (Remote Config logo_base_url). */
    public String getLogoBaseUrl() {
        // "" when unset, so icon URLs built from it are then just the icon name.
        return remoteConfigString("logo_base_url");
    }

    /** Temperature label, in the unit of the society's country. */
    public String getTemperatureUnitLabel() {
        ResidentApartment apartment = resolveSelectedApartment();
        // Country code "1" selects Fahrenheit. Every other code, and having no flat, gives
        // Celsius.
        boolean fahrenheit = apartment != null && apartment.getSociety() != null && "1".equals(apartment.getSociety().getDefaultCountryCode());
        return fahrenheit ? "Temp (°F)" : "Temp (°C)";
    }

    public String joinApartmentIds(java.util.List<Apartment> apartments) {
        StringBuilder out = new StringBuilder();
        // For example, ids a1, a2 and a3 give "a1,a2,a3". A null or empty list gives "".
        if (apartments != null) for (Apartment a : apartments) out.append(out.length() > 0 ? "," : "").append(a.getId());
        return out.toString();
    }

    public java.util.List<String> getApartmentNames(java.util.List<Apartment> apartments) {
        java.util.List<String> names = new java.util.ArrayList<>();
        // Same order as the input. Null names are added as null.
        if (apartments != null) for (Apartment a : apartments) names.add(a.getName());
        return names;
    }

    /** The flat among these whose society is the selected one, else null. */
    public ResidentApartment findCurrentApartment(java.util.List<ResidentApartment> apartments) {
        // Unlike resolveSelectedApartment, this ignores the controller's current flat and has no
        // fallback to the first flat.
        String societyId = getSelectedSocietyId(app());
        if (apartments != null) {
            for (ResidentApartment apartment : apartments) {
                if (apartment.getSociety() != null && societyId.equals(apartment.getSociety().getId())) return apartment;
            }
        }
        return null;
    }

    /** "+91 98765 43210" for a ten-digit number with its country code; other numbers as given. */
    public String formatPhoneForDisplay(String phone) {
        if (phone == null) return "";
        // Every non-digit goes: "+91 12345-67890" becomes "911234567890".
        String digits = phone.replaceAll("[^0-9]", "");
        // With fewer than ten digits, the input comes back untouched, spacing and signs included.
        if (digits.length() < 10) return phone;
        // The last ten digits are the local number and anything before them is the code. With
        // exactly ten digits the code is empty.
        String local = digits.substring(digits.length() - 10), code = digits.substring(0, digits.length() - 10);
        // For example, "911234567890" gives "+91 12345 67890", and "1234567890" gives "12345
        // 67890".
        return (code.isEmpty() ? "" : "+" + code + " ") + local.substring(0, 5) + " " + local.substring(5);
    }

    public static String capitalizeWords(String text) {
        // null and "" come back as they were given.
        if (TextUtils.isEmpty(text)) return text;
        StringBuilder out = new StringBuilder();
        // Trimming first avoids an empty first word, and runs of whitespace collapse to one space.
        // For example, "  green  MEADOWS " gives "Green Meadows".
        for (String word : text.trim().split("\\s+")) {
            if (out.length() > 0) out.append(' ');
            // The first character is upper-cased and the rest lower-cased under English rules.
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1).toLowerCase(Locale.ENGLISH));
        }
        return out.toString();
    }

    /** A call's length in milliseconds as "m:ss" (or "h:mm:ss"). */
    public static String formatDuration(int millis) {
        // Integer division drops the leftover milliseconds, so 65999 ms counts as 65 s.
        long seconds = millis / 1000;
        // For example, 3725000 ms is 3725 s: h = 1, m = (3725 % 3600) / 60 = 2, s = 5, giving
        // "1:02:05". 65000 ms gives "1:05".
        long h = seconds / 3600, m = (seconds % 3600) / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.ENGLISH, "%d:%02d:%02d", h, m, s) : String.format(Locale.ENGLISH, "%d:%02d", m, s);
    }

    /** UPI apps offered for paying a daily help (Remote Config upi_config, JSON). */
    public String loadUpiConfig() {
        return remoteConfigString("upi_config");
    }

    /** Reasons offered for paying a daily help (Remote Config pay_now_service_options, JSON array). */
    public String loadPaymentReasons() {
        return remoteConfigString("pay_now_service_options");
    }

    /** A JSON list from Remote Config key, else from defaultKey, as objects of the class. */
    public static <T> java.util.List<T> loadList(Activity activity, String key, String defaultKey, Class<T> type) {
        // The primary key wins whenever it is non-empty. The default key is read only as a
        // fallback.
        String json = remoteConfigString(key);
        if (TextUtils.isEmpty(json)) json = remoteConfigString(defaultKey);
        java.util.List<T> list = null;
        if (!TextUtils.isEmpty(json)) {
            // TypeToken.getParameterized builds List<type> at run time, because a type variable
            // can't be named in an anonymous TypeToken. Malformed JSON is not caught here and
            // throws to the caller.
            list = new com.google.gson.Gson().fromJson(json, com.google.gson.reflect.TypeToken.getParameterized(java.util.List.class, type).getType());
        }
        // Copied into a fresh ArrayList so callers can add or remove items.
        return list == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(list);
    }

    /** A bundled icon for a directory entry's icon key (a drawable name); the placeholder when there is none. */
    public int getDirectoryIcon(String iconKey) {
        Context context = app();
        // Looks up a drawable by the key's name at run time. An unknown name gives 0.
        int id = TextUtils.isEmpty(iconKey) ? 0 : context.getResources().getIdentifier(iconKey, "drawable", context.getPackageName());
        return id != 0 ? id : R.drawable.ic_place_holder;
    }

    /** True when the selected flat's society is a commercial one. */
    public static boolean isCurrentSocietyCommercial() {
        ResidentApartment apartment = getInstance().resolveSelectedApartment();
        // Compared with the enum constant's name ignoring case, so "commercial" matches
        // COMMERCIAL.
        return apartment != null && apartment.getSociety() != null
                && ModuleType.COMMERCIAL.name().equalsIgnoreCase(apartment.getSociety().getSocietyType());
    }

    /** True when a contact of the list has a phone number of the given contact (spaces and dashes ignored). */
    public static boolean containsMatchingPhone(java.util.List<com.app.nobrokerhood.models.Contact> contacts, com.app.nobrokerhood.models.Contact contact) {
        // A contact with no phone list matches nothing. The contacts list itself must be non-null.
        if (contact.getPhoneList() == null) {
            return false;
        }
        for (com.app.nobrokerhood.models.Contact other : contacts) {
            if (other.getPhoneList() == null) {
                continue;
            }
            for (String phone : other.getPhoneList()) {
                for (String candidate : contact.getPhoneList()) {
                    // Spaces and dashes are removed from both sides, so "98-76 5" equals "98765".
                    // A "+" or brackets still make two numbers differ.
                    if (phone != null && candidate != null
                            && phone.replaceAll("[\\s-]", "").equals(candidate.replaceAll("[\\s-]", ""))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // ---- home: tiles, tabs and web pages from Remote Config, dialogs, calls ----

    /** A Remote Config value; "" while Remote Config is not set up. */
    /** Remote Config "home_json": tile id to tile, in the order the JSON gives them. */
    public LinkedHashMap<String, HomeTileNames> getHomeTiles() {
        LinkedHashMap<String, HomeTileNames> tiles = null;
        try {
            // The LinkedHashMap TypeToken makes Gson keep the JSON's key order.
            tiles = new Gson().fromJson(remoteConfigString("home_json"), new TypeToken<LinkedHashMap<String, HomeTileNames>>() {
            }.getType());
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Bad JSON and an unset key both give an empty map.
        return tiles == null ? new LinkedHashMap<String, HomeTileNames>() : tiles;
    }

    public List<HomeTileNames> getHomeTileNames() {
        // A copy of the values in the map's order.
        return new ArrayList<>(getHomeTiles().values());
    }

    /** Remote Config "chat_forum_title": the chat tile and the chat tab's title; null when not set. */
    public ChatHomeTileName getChatForumTitle() {
        try {
            // An empty string parses to null, the same as an unset key.
            return new Gson().fromJson(remoteConfigString("chat_forum_title"), ChatHomeTileName.class);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /** The tile that stands for chat on the home grid: the chat title's tile, else home_json's own. */
    public HomeTileNames getChatTile() {
        ChatHomeTileName chatTile = getChatForumTitle();
        // ChatHomeTileName is assignable to HomeTileNames, so the chat title's object stands in
        // for the tile. home_json's "CHAT_FEATURE" entry is read only when chat_forum_title gives
        // nothing.
        return chatTile != null ? chatTile : getHomeTiles().get("CHAT_FEATURE");
    }

    /** Remote Config "hybrid_page_config": a web page that replaces a native page, by page name. */
    public HybridPageConfig getHybridPageConfig(String pageName) {
        try {
            // The whole map is parsed again for each lookup.
            Map<String, HybridPageConfig> pages = new Gson().fromJson(remoteConfigString("hybrid_page_config"),
                    new TypeToken<Map<String, HybridPageConfig>>() {
                    }.getType());
            // null for an unset key or an unknown page name.
            return pages == null ? null : pages.get(pageName);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /** Remote Config "hybridConfig"; its defaults when not set. */
    public static HybridConfig getHybridConfig() {
        try {
            // The key name comes from HybridConfig.KEY, so the model and this reader agree on it.
            HybridConfig config = new Gson().fromJson(remoteConfigString(HybridConfig.KEY), HybridConfig.class);
            if (config != null) {
                return config;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // A fresh default object, never null, so callers can read its fields directly.
        return new HybridConfig();
    }

    /** Remote Config "hybrid_loader_data": a web page's loader (picture and text) by loader name. */
    public static Map<String, HybridLoaderData> getHybridLoaderData(Activity activity) {
        try {
            // Can return null, both for an unset key and for bad JSON, so callers must check.
            return new Gson().fromJson(remoteConfigString("hybrid_loader_data"), new TypeToken<Map<String, HybridLoaderData>>() {
            }.getType());
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /** Remote Config "consent_data": a partner's consent texts by brand name. */
    public static Map<String, ConsentFirebaseObject> getConsentData(Activity activity) {
        try {
            ConsentFirebaseData data = new Gson().fromJson(remoteConfigString("consent_data"), ConsentFirebaseData.class);
            // Only the inner consent map is returned. A missing wrapper gives null.
            return data == null ? null : data.getConsent_map();
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    public void showAccountVerificationAlert(Context context) {
        // A null listener on the button simply closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle("Account not verified")
                .setMessage("Your account is waiting for the society's verification. You can use this once it is verified.")
                .setPositiveButton("OK", null)
                .show();
    }

    public void showUnverifiedFlatDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Flat not verified")
                .setMessage("Your flat is waiting for the society's verification. You can use this once it is verified.")
                .setPositiveButton("OK", null)
                .show();
    }

    /** The stored web token in Base64, for a hybrid page's hash parameter. */
    public static String encodeTokenBase64(Activity activity) {
        // Reads the stored token object. With no token, the empty string encodes to "".
        TokenData data = PreferenceStore.getInstance().getObject(app(), "token_data", null, TokenData.class);
        String token = data == null || data.getToken() == null ? "" : data.getToken();
        // URL_SAFE uses "-" and "_" in place of "+" and "/", and NO_WRAP leaves out line breaks,
        // so the result can go straight into a URL. getBytes uses the default charset, which is
        // UTF-8 on Android.
        return Base64.encodeToString(token.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /** Opens the URL in a Chrome custom tab (for a result when the context is an activity). */
    public void openInChromeTab(Context context, int requestCode, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Only the built intent is used, not launchUrl, so it can be started for a result.
        // setShowTitle shows the page title in the bar.
        Intent intent = new CustomTabsIntent.Builder().setShowTitle(true).build().intent;
        intent.setData(Uri.parse(url));
        try {
            // An activity starts it for a result under requestCode. Any other context needs
            // NEW_TASK, since it has no task of its own.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (ActivityNotFoundException e) {
            // When no app can handle the intent, the failure is logged and nothing is shown.
            Logger.logException(e);
        }
    }

    /** Opens an app screen named by a server item, with its JSON extras and the fragment to show. */
    public void startActivityWithExtras(Context context, String activityName, String bundleJson, String fragmentName,
                                        String screenCount, String featureName) {
        try {
            // The class is found by its fully qualified name at run time. An unknown name throws
            // ClassNotFoundException, which the catch below handles.
            Intent intent = new Intent(context, Class.forName(activityName));
            if (!TextUtils.isEmpty(bundleJson)) {
                // Every value is put as text through optString, so numbers and booleans arrive as
                // string extras: {"id":5} becomes extra "id" = "5".
                JSONObject extras = new JSONObject(bundleJson);
                for (java.util.Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    intent.putExtra(key, extras.optString(key));
                }
            }
            // These three are put after the JSON extras, so they override keys of the same name
            // from bundleJson.
            intent.putExtra("fragment_name_to_open", fragmentName);
            intent.putExtra("screenCount", screenCount);
            intent.putExtra("feature_name", featureName);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure is logged and nothing opens: a bad class name, bad JSON, or an activity
            // that doesn't exist.
            Logger.logException(e);
        }
    }

    public boolean lacksCallPermission(Activity activity) {
        // Anything other than PERMISSION_GRANTED counts as lacking the permission.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED;
    }

    public void requestCallPermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, requestCode);
    }

    @SuppressLint("MissingPermission")
    public static void dialPhone(String phone, Activity activity) {
        // ACTION_CALL places the call at once and needs CALL_PHONE, otherwise startActivity throws
        // a SecurityException. callWithPermission checks for it first.
        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
    }

    /** The picture at the URL, enlarged in a dialog. */
    public void showZoomImage(Context context, String url) {
        // A FragmentActivity is needed for its fragment manager. Other contexts and empty URLs do
        // nothing.
        if (context instanceof FragmentActivity && !TextUtils.isEmpty(url)) {
            PhotoEnlargeDialog dialog = new PhotoEnlargeDialog();
            Bundle args = new Bundle();
            // The URL travels as a dialog argument under the key "bundleTitleKey".
            args.putString("bundleTitleKey", url);
            dialog.setArguments(args);
            // The tag lets the fragment manager find this dialog again.
            dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "PhotoEnlargeDialog");
        }
    }

    // ---- visitors and the gate ----

    /** The cab companies that NotifyGateActivity fetched (enum CAB, kept under cab_company_list_api). */
    public List<NotifyGateRemoteConfig> getCabCompanies() {
        return companies("cab_company_list_api");
    }

    /** The delivery companies (enum DELIVERY, kept under delivery_company_list_api). */
    public List<NotifyGateRemoteConfig> getDeliveryCompanies() {
        return companies("delivery_company_list_api");
    }

    private List<NotifyGateRemoteConfig> companies(String key) {
        // Reads JSON that other code stored. Unset or empty gives an empty list.
        String json = PreferenceStore.getInstance().getString(app(), key, "");
        List<NotifyGateRemoteConfig> list = TextUtils.isEmpty(json) ? null
                : new Gson().<List<NotifyGateRemoteConfig>>fromJson(json, new TypeToken<List<NotifyGateRemoteConfig>>() { }.getType());
        return list == null ? new ArrayList<NotifyGateRemoteConfig>() : list;
    }


    /** The icon URL of a delivery company by display name (any case); "" when unknown. */
    public String getDeliveryCompanyIconUrl(String company) {
        // Matches the display name ignoring case, and skips entries that have no icon name.
        for (NotifyGateRemoteConfig config : getDeliveryCompanies()) {
            if (config.getDisplayName() != null && config.getDisplayName().equalsIgnoreCase(company) && config.getIconName() != null) {
                // The base and the name are joined with no separator, so the base must already end
                // where the icon name begins, for example with "/".
                return getLogoBaseUrl() + config.getIconName();
            }
        }
        return "";
    }

    /** Loads a cab or delivery company's logo (by display name or id), or the "others" art. */
    public void loadCourierLogo(ImageView imageView, String company) {
        loadCourierLogoWithOptions(imageView, company, false, false);
    }

    public void loadCourierLogoCropped(ImageView imageView, String company, boolean circle) {
        loadCourierLogoWithOptions(imageView, company, circle, false);
    }

    public void loadCourierLogoWithOptions(ImageView imageView, String company, boolean circle, boolean placeholder) {
        String url = null;
        // Cab companies come first, so a name that appears in both lists resolves to the cab
        // entry.
        List<NotifyGateRemoteConfig> all = new ArrayList<>(getCabCompanies());
        all.addAll(getDeliveryCompanies());
        for (NotifyGateRemoteConfig config : all) {
            // A match is either the display name in any case or the exact id. Entries without an
            // icon are skipped.
            if (company != null && config.getIconName() != null && (company.equalsIgnoreCase(config.getDisplayName()) || company.equals(config.getId()))) {
                url = getLogoBaseUrl() + config.getIconName();
                break;
            }
        }
        // The "others" art appears whenever loading fails.
        RequestOptions options = new RequestOptions().error(R.drawable.others);
        if (placeholder) options = options.placeholder(R.drawable.others);
        if (circle) options = options.circleCrop();
        // With no match, the bundled "others" drawable is loaded. The cast gives the ternary the
        // type Object, so Glide's load(Object) accepts either a resource id or a URL string.
        Glide.with(imageView.getContext()).load(url == null ? (Object) R.drawable.others : url).apply(options).into(imageView);
    }

    /** The tiles stored as JSON (tile id to tile) under a preference, in their order. */
    public Map<String, HomeTileNames> getHomeTileMap(String key) {
        // Same approach as companies(): an unset or empty preference gives an empty map that keeps
        // order.
        String json = PreferenceStore.getInstance().getString(app(), key, "");
        Map<String, HomeTileNames> map = TextUtils.isEmpty(json) ? null
                : new Gson().<LinkedHashMap<String, HomeTileNames>>fromJson(json, new TypeToken<LinkedHashMap<String, HomeTileNames>>() { }.getType());
        return map == null ? new LinkedHashMap<String, HomeTileNames>() : map;
    }


    /** "14 Dec 2026, 09:05 AM". */
    public String formatShortDate(long millis) {
        // Locale.ENGLISH keeps month names and AM/PM in English. hh is the 12-hour clock.
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(new Date(millis));
    }

    /** The date, the time and the month header of a moment: {"14 Dec, 2026", "09:05 AM", "December 2026"}. */
    public String[] formatDateParts(long millis) {
        Date date = new Date(millis);
        // Three formatters read the same Date, so all three parts describe one instant.
        return new String[]{new SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH).format(date),
                new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(date),
                new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(date)};
    }


    public static Date addMonths(int months, Date from) {
        // Calendar.add clamps the day when the target month is shorter: one month after 31 January
        // gives the last day of February.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(from);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    public GradientDrawable createRoundedBackground(Context context, int colorRes) {
        return createRoundedDrawable(context, colorRes);
    }

    public GradientDrawable getRoundedBackground(Context context, int colorRes) {
        return createRoundedDrawable(context, colorRes);
    }

    /** Selected contacts first, each group in its old order. */
    public static void moveSelectedContactsToTop(List<Contact> contacts) {
        // Selected and unselected contacts are gathered apart, so the caller's list can then be
        // cleared and refilled in place while each group keeps its order.
        List<Contact> selected = new ArrayList<>();
        List<Contact> rest = new ArrayList<>();
        for (Contact contact : contacts) {
            (contact.isSelected() ? selected : rest).add(contact);
        }
        // Changes the caller's own list object. An unmodifiable list throws at this point.
        contacts.clear();
        contacts.addAll(selected);
        contacts.addAll(rest);
    }


    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra information. Only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The fragment the intent names by class ("fragment" extra), with the intent's extras; else the fallback. */
    public static Fragment getFragmentFromIntent(Context context, Fragment fallback) {
        // Only an activity's intent can name the fragment to show.
        if (context instanceof Activity && ((Activity) context).getIntent() != null) {
            Intent intent = ((Activity) context).getIntent();
            String name = intent.getStringExtra("fragment");
            if (!TextUtils.isEmpty(name)) {
                try {
                    // newInstance calls the public no-argument constructor, so the named class
                    // must have one and must be a Fragment.
                    Fragment fragment = (Fragment) Class.forName(name).newInstance();
                    // All of the intent's extras become the fragment's arguments, including the
                    // "fragment" name itself.
                    fragment.setArguments(intent.getExtras());
                    return fragment;
                } catch (Exception e) {
                    // A bad name or a failed construction falls back to the given fragment instead
                    // of crashing.
                    Logger.logException(e);
                }
            }
        }
        return fallback;
    }



    /**
     * Answers given elsewhere to a visit (the gate or another resident): the realtime node
     * visits/<visitId>/verified, handed to DoorAppController's verificationListener.
     */
    public void listenForVerifiedVisit(Context context, String visitId) {
        // Without a visit id, no listener is registered.
        if (TextUtils.isEmpty(visitId)) return;
        // addValueEventListener stays registered for every later change, not just the first
        // answer, and calling again adds another listener on the node.
        FirebaseDatabase.getInstance().getReference("visits").child(visitId).child("verified")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // The controller's listener is read at each event, so whichever screen set
                        // it last hears the answer.
                        DoorAppController.VerificationListener listener = DoorAppController.getInstance().verificationListener;
                        // A node that doesn't exist yet means there is no answer, and nothing is
                        // passed on.
                        if (listener != null && snapshot.exists()) {
                            listener.onVerified(snapshot.getValue(Verified.class));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        DoorAppController.VerificationListener listener = DoorAppController.getInstance().verificationListener;
                        // A cancelled or denied read is reported as a failed verification.
                        if (listener != null) listener.onVerificationFailed();
                    }
                });
    }

    /** Tells DoorAppController's doneListener at once (the first load) and whenever the selected flat's visits change (realtime node apartments/<id>/visits). */
    public void registerVisitListener() {
        // Uses the flat that is selected at registration time. Switching flats later doesn't move
        // this listener.
        Apartment apartment = getSelectedApartment();
        if (apartment == null) return;
        FirebaseDatabase.getInstance().getReference("apartments").child(apartment.getId()).child("visits")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // The snapshot isn't passed on, so the listener learns only that something
                        // changed and must read the data itself.
                        if (DoorAppController.getInstance().doneListener != null) {
                            DoorAppController.getInstance().doneListener.onDone();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
    }

    // ---- start, sign-in and onboarding ----

    /**
     * Sends this device's push token to the backend (notifications/PushTokenManager). A push
     * service that can't be loaded (LinkageError) fails the registration only, not the sign-in.
     */
    public void registerGcmToken() {
        try {
            com.app.nobrokerhood.notifications.PushTokenManager.registerForPush();
        } catch (Exception | LinkageError e) {
            Logger.logException(e);
        }
    }

    /** Drops control characters from what is typed (names). */
    public static final android.text.InputFilter controlCharFilter = new android.text.InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
            // A new buffer for each edit, holding only the characters that are kept.
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                // isISOControl covers U+0000 to U+001F and U+007F to U+009F, so tabs and newlines
                // are dropped too.
                if (!Character.isISOControl(source.charAt(i))) {
                    kept.append(source.charAt(i));
                }
            }
            // Returning null tells the framework to accept the input unchanged, while returning
            // the shorter text replaces it. For example, a pasted "ab\ncd" becomes "abcd".
            return kept.length() == end - start ? null : kept;
        }
    };

    /** Digits only (spaces and a leading "+" allowed): a phone number rather than an e-mail. */
    public boolean isPhoneNumber(String text) {
        return text != null && text.trim().matches("\\+?[0-9 ]+");
    }

    private static io.michaelrocks.libphonenumber.android.Phonenumber.PhoneNumber parseInternational(String phone) {
        try {
            // A null region means the text must start with "+" and a country code, or parse throws
            // and null comes back. A new util instance is created on each call.
            return io.michaelrocks.libphonenumber.android.PhoneNumberUtil.createInstance(app()).parse(phone.trim(), null);
        } catch (Exception e) {
            return null;
        }
    }

    /** The number without its "+<country code>" prefix, digits only. */
    public String stripPhonePrefix(String phone) {
        if (phone == null) {
            return "";
        }
        String p = phone.trim();
        // Only "+"-prefixed numbers are parsed. The rest simply lose their non-digits.
        if (p.startsWith("+")) {
            io.michaelrocks.libphonenumber.android.Phonenumber.PhoneNumber parsed = parseInternational(p);
            if (parsed != null) {
                // The national number is a long, so it carries no leading zeros.
                return String.valueOf(parsed.getNationalNumber());
            }
        }
        // Also the path taken when parsing fails, so an unparsable "+" number keeps its
        // country-code digits in front of the rest.
        return p.replaceAll("[^0-9]", "");
    }

    /** The country code of a "+<code> <number>" number; "91" for a number without one. */
    public String getCountryCode(String phone) {
        if (phone != null && phone.trim().startsWith("+")) {
            io.michaelrocks.libphonenumber.android.Phonenumber.PhoneNumber parsed = parseInternational(phone);
            if (parsed != null) {
                // The numeric code as text: a "+44 …" number gives "44".
                return String.valueOf(parsed.getCountryCode());
            }
        }
        // "91" is the default for null, for numbers without "+" and for numbers that fail to
        // parse.
        return "91";
    }

    /** An Indian number as its ten digits; any other as "+<code><number>". */
    public String formatPhoneNumber(String phone, String countryCode) {
        String national = stripPhonePrefix(phone);
        // India, or no code at all, keeps only the national digits. Other countries get "+" and
        // the code joined to the number with no space.
        if (TextUtils.isEmpty(countryCode) || "91".equals(countryCode)) {
            return national;
        }
        return "+" + countryCode + national;
    }

    /** Ten digits for an Indian number, nine to fifteen for another country's. */
    public static boolean isValidMobileNumber(String number, com.hbb20.CountryCodePicker picker) {
        // The prefix is stripped first, so "+91 12345 67890" counts as ten digits.
        String digits = getInstance().stripPhonePrefix(number);
        // The picker's chosen country decides the rule, not the number's own prefix.
        if ("91".equals(picker.getSelectedCountryCode())) {
            return digits.length() == 10;
        }
        return digits.length() >= 9 && digits.length() <= 15;
    }

    public static boolean isValidPhoneForCountry(String number, com.hbb20.CountryCodePicker picker) {
        return isValidMobileNumber(number, picker);
    }

    /** Limits the field to the digits a number of the picked country has. */
    public void setupPhoneInput(android.widget.EditText editText, com.hbb20.CountryCodePicker picker, String countryCode) {
        // setFilters replaces every filter already on the field. Only the countryCode argument
        // chooses between 10 and 15.
        editText.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter("91".equals(countryCode) ? 10 : 15)});
    }

    /** India picked: the picker can't be changed. */
    public void lockCountryCodeForIndia(com.hbb20.CountryCodePicker picker) {
        // Clickable only when the picked country isn't India, so once India is picked the user
        // can't switch away.
        picker.setCcpClickable(!"91".equals(picker.getSelectedCountryCode()));
    }

    /** The countries the server lists (stored by the splash as "country_list"), as the picker's name codes. */
    public String getCountryList() {
        // When unset, JSONArray("") throws, and this returns "" as well.
        String json = PreferenceStore.getInstance().getString(app(), "country_list", "");
        StringBuilder codes = new StringBuilder();
        try {
            org.json.JSONArray list = new org.json.JSONArray(json);
            for (int i = 0; i < list.length(); i++) {
                // optString gives "" for an entry without "key", and such entries are skipped.
                String key = list.getJSONObject(i).optString("key");
                if (!TextUtils.isEmpty(key)) {
                    // Lower-cased and joined with commas: keys "IN" and "US" give "in,us".
                    codes.append(codes.length() == 0 ? "" : ",").append(key.toLowerCase(Locale.ROOT));
                }
            }
        } catch (org.json.JSONException e) {
            // Any malformed JSON drops the whole list, including entries read before the error.
            return "";
        }
        return codes.toString();
    }

    /** The caller-ID SDK's number check needs phone and call-log access: asks first unless granted. */
    public static void checkTruecallerPermissions(Context context, final Runnable onAllow, final Runnable onNotNow) {
        String[] needed = {android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_CALL_LOG};
        boolean granted = true;
        // granted stays true only if every permission is granted. &= doesn't short-circuit, so
        // each one is checked.
        for (String permission : needed) {
            granted &= ContextCompat.checkSelfPermission(context, permission) == android.content.pm.PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            // Already granted, so no dialog is shown.
            onAllow.run();
            return;
        }
        // The dialog itself asks for nothing, so onAllow must request the permissions. It can't be
        // cancelled, so the user leaves only through one of the two buttons, which run exactly one
        // runnable.
        new androidx.appcompat.app.AlertDialog.Builder(context)
                .setTitle("Verify your number")
                .setMessage("Allow access to calls so that your number can be verified with a missed call.")
                .setCancelable(false)
                .setPositiveButton("Allow", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        onAllow.run();
                    }
                })
                .setNegativeButton("Not now", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        onNotNow.run();
                    }
                })
                .show();
    }

    private String onBoardingConfig(String key) {
        // Preferences come first. Remote Config is read only when the preference is empty and the
        // controller holds a Remote Config instance.
        String value = PreferenceStore.getInstance().getString(app(), key, "");
        if (TextUtils.isEmpty(value) && DoorAppController.getInstance().remoteConfig != null) {
            // Remote Config gives "" for a string key it doesn't have.
            value = DoorAppController.getInstance().remoteConfig.getString(key);
        }
        return value;
    }

    /** The onboarding pages: Remote Config on_boarding_items, a JSON array of {title, subTitle, url}. */
    public java.util.List<com.app.nobrokerhood.models.OnboardTextModel> parseOnBoardingItems() {
        java.util.List<com.app.nobrokerhood.models.OnboardTextModel> items = new java.util.ArrayList<>();
        try {
            // Parsed as an array so Gson needs no TypeToken. An empty string parses to null.
            com.app.nobrokerhood.models.OnboardTextModel[] parsed = new com.google.gson.Gson().fromJson(
                    onBoardingConfig("on_boarding_items"), com.app.nobrokerhood.models.OnboardTextModel[].class);
            if (parsed != null) {
                // Copied into an ArrayList, because Arrays.asList alone would be fixed-size.
                items.addAll(java.util.Arrays.asList(parsed));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return items;
    }

    /** Version of the onboarding GIFs (Remote Config onboard_version); a higher one downloads them again. */
    public int getOnBoardingVersion() {
        try {
            // trim allows spaces around the number. An empty or non-numeric value gives 0.
            return Integer.parseInt(onBoardingConfig("onboard_version").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Launcher shortcuts: Remote Config in_app_shortcuts, a JSON array of {id, shortLabel, longLabel, deeplink, rank, icon_url, event_name}. */
    public String getInAppShortcutJson() {
        return onBoardingConfig("in_app_shortcuts");
    }

    /** First start since install: no update has happened since. */
    public static boolean isFirstInstall() {
        try {
            android.content.pm.PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), 0);
            // Equal times mean there has been no update since install. Any update makes this
            // false, even on the first start after it.
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Called by the splash at each start; what shortcut it adds the code doesn't say, so it adds none. */
    public static void addAllowShortcut() {
    }

    public boolean lacksContactsPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CONTACTS) != android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    public void requestContactsPermission(Context context, int requestCode) {
        // The context must be an Activity, or the cast throws a ClassCastException.
        androidx.core.app.ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.READ_CONTACTS}, requestCode);
    }

    /** Thanks for a society referral; from the login flow, OK closes the referral screen. */
    public void showReferredDialog(final Activity activity, final boolean fromLogin) {
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle("Thank you")
                .setMessage("We will get in touch with your society soon.")
                .setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // Only from the login flow does OK close the activity. Otherwise the
                        // button just dismisses the dialog.
                        if (fromLogin) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    /** A profile option's bundled icon: the drawable named by the option's icon key, else the placeholder. */
    public int getProfileOptionIcon(String key) {
        // Same rule as getDirectoryIcon: the drawable named by the key, or the placeholder for a
        // null, empty or unknown key.
        int id = key == null || key.isEmpty() ? 0 : app().getResources().getIdentifier(key, "drawable", app().getPackageName());
        return id != 0 ? id : R.drawable.ic_place_holder;
    }
    /** The enlarged picture of a local file or content Uri. */
    public void showZoomImageUri(Context context, android.net.Uri uri) {
        // The Uri's string form is passed on as if it were a URL, so a null Uri does nothing.
        if (uri != null) showZoomImage(context, uri.toString());
    }

    /** The document types that home preloads from the DOCUMENTS enum (pref document_verification_type_api). */
    public List<com.app.nobrokerhood.models.DocumentTypeModel> getDocumentTypes() {
        List<com.app.nobrokerhood.models.DocumentTypeModel> list = null;
        try {
            // The default "[]" gives an empty list when nothing is stored.
            list = new Gson().fromJson(PreferenceStore.getInstance().getString(app(), "document_verification_type_api", "[]"),
                    new com.google.gson.reflect.TypeToken<List<com.app.nobrokerhood.models.DocumentTypeModel>>() {}.getType());
        } catch (Exception e) {
            Logger.logException(e);
        }
        return list == null ? new ArrayList<>() : list;
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        // Focus comes first, because showSoftInput acts on the view that has focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /** "+<code> <number>", the number without a leading 0 or code. */
    public String formatPhoneWithCountryCode(String phone, String countryCode) {
        // A leading "+" is removed, so "+44" and "44" both give "+44 ". With no code, India is
        // assumed: ("12345 67890", "") gives "+91 1234567890".
        String code = TextUtils.isEmpty(countryCode) ? "91" : countryCode.replace("+", "");
        return "+" + code + " " + stripPhonePrefix(phone);
    }

    public String formatPhoneWithCode(String phone, String countryCode) {
        return formatPhoneWithCountryCode(phone, countryCode);
    }

    /** The picture (or its placeholder) in a dialog of its own. */
    public void showTitleDialog(String url, Activity activity, int placeholder) {
        ImageView image = new ImageView(activity);
        // Glide loads in the background, so the dialog opens at once with the placeholder until
        // the picture arrives.
        Glide.with(activity).load(url).apply(new RequestOptions().placeholder(placeholder).error(placeholder)).into(image);
        new AlertDialog.Builder(activity).setView(image).setPositiveButton(android.R.string.ok, null).show();
    }

    /** Shares the family member's invite: the passcode that lets them in at the gate. */
    public void sendFamilyInvite(String passcode, String apartmentName, String date, Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The passcode, flat name and date are put into the text exactly as given.
        share.putExtra(Intent.EXTRA_TEXT, "You are added as a family member of " + apartmentName
                + ". Show passcode " + passcode + " at the gate (valid from " + date + ").");
        activity.startActivity(Intent.createChooser(share, "Share passcode"));
    }

    public static void makeCall(String phoneNumber, Activity activity) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    /** A new file for a camera picture (type 1) in the app's pictures folder, as a file Uri. */
    public static Uri getOutputMediaUri(Context context, int type) {
        // The app-specific external folder needs no storage permission. It is null when external
        // storage isn't available, hence the fallback to internal storage.
        java.io.File dir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = context.getFilesDir();
        // If the folder doesn't exist and can't be created, the result is null.
        if (!dir.exists() && !dir.mkdirs()) return null;
        return Uri.fromFile(new java.io.File(dir, (type == 1 ? "IMG_" : "FILE_") + System.currentTimeMillis() + (type == 1 ? ".jpg" : "")));
    }

    /** The number's parts (country code, national number); India when it has no +code. */
    public io.michaelrocks.libphonenumber.android.Phonenumber.PhoneNumber parsePhoneNumber(String number) {
        try {
            // "IN" is the default region: a number without "+" is read as Indian, while one with
            // "+" keeps its own code.
            return io.michaelrocks.libphonenumber.android.PhoneNumberUtil.createInstance(app()).parse(number, "IN");
        } catch (Exception e) {
            Logger.logException(e);
            // On failure an empty PhoneNumber comes back instead of null, so callers must not take
            // its fields as real.
            return new io.michaelrocks.libphonenumber.android.Phonenumber.PhoneNumber();
        }
    }

    public void openNotificationSettings(Activity activity) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // EXTRA_APP_PACKAGE selects this app's page in the notification settings.
        intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }

    public static void openBatterySettings(Activity activity) {
        activity.startActivity(new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
    }

    public void logContentSelected(String category, String item, HashMap<String, String> params) {
        // Changes the caller's map by adding "item" before logging, so params must be non-null and
        // mutable.
        params.put("item", item);
        logAnalyticsEvent(category, item, params);
    }

    /** Camera, gallery or remove: the picked source's request codes come back to the activity. */
    public void showPhotoPickerWithRemove(final Activity activity, int cameraPermissionRequest, int storagePermissionRequest,
                                          final int cameraRequest, final int galleryRequest, final CancelListener removeListener) {
        // The tapped index decides the action: 0 is the camera, 1 the gallery, and 2 removes the
        // photo.
        new AlertDialog.Builder(activity).setItems(new String[]{"Take Photo", "Choose from Library", "Remove Photo"}, (dialog, which) -> {
            if (which == 0) {
                Intent camera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                // The output file is chosen before the camera starts, because a capture written to
                // EXTRA_OUTPUT returns no picture data in the result intent.
                Uri output = getFileUri(activity, 1);
                // The home screen's profile tab reads the picture from this file (HomeActivity.getDeepLinkUri).
                if (activity instanceof com.app.nobrokerhood.activities.HomeActivity) {
                    ((com.app.nobrokerhood.activities.HomeActivity) activity).setDeepLinkUri(output);
                }
                camera.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, output);
                // The result comes back to the activity's onActivityResult under cameraRequest.
                activity.startActivityForResult(camera, cameraRequest);
            } else if (which == 1) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                activity.startActivityForResult(pick, galleryRequest);
            } else if (removeListener != null) {
                removeListener.onCancel();
            }
        }).show();
    }

    public void loadProfileImage(String url, Activity activity, ImageView imageView, boolean circle) {
        RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_services_profile_placeholder)
                .error(R.drawable.ic_services_profile_placeholder);
        // The placeholder shows while loading and when loading fails. circle crops the picture to
        // a round shape.
        Glide.with(activity).load(url).apply(circle ? options.circleCrop() : options).into(imageView);
    }

    /** Signs out (the More tab's Logout): the server ends the session, the stored user and settings go, and the login carousel opens. */
    public void logout(final Activity activity) {
        // A POST with no body, run with a "logging out..." progress that uses the activity's
        // fragment manager when it has one. Nothing is cleared until the server answers
        // successfully.
        new ApiRequest<com.app.nobrokerhood.models.Response>(ApiUrls.BASE_URL + "logout", null, Request.Method.POST,
                new ResponseCallback<com.app.nobrokerhood.models.Response>() {
                    @Override
                    public void onSuccess(com.app.nobrokerhood.models.Response result) {
                        // Both preferences and the encrypted "/db/custom" store are wiped before
                        // the login screen opens.
                        PreferenceStore.getInstance().clearAll(activity);
                        EncryptedFileStore.clearCustomDb(activity);
                        // The controller's auto-login model is dropped as well, so nothing in
                        // memory still holds the old session.
                        DoorAppController.getInstance().setAutoLoginModel(null);
                        // Opened by class name, so no compile-time reference to the activity is
                        // needed.
                        android.content.Intent intent = new android.content.Intent().setClassName(activity, "com.app.nobrokerhood.activities.OnBoardingActivity");
                        intent.putExtra("gotoLoginScreen", "gotoLoginScreen");
                        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so
                        // back can't return to the signed-in screens.
                        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // On error the user stays signed in, and nothing is cleared.
                        getInstance().showToast(activity.getString(R.string.something_went_wrong), activity);
                    }
                }, com.app.nobrokerhood.models.Response.class).execute("logging out...",
                activity instanceof androidx.fragment.app.FragmentActivity ? ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager() : null);
    }

    /** The drawable for a More row's icon key ("share", "logout", ...); a plain placeholder for others. */
    public int getIconForSetting(String key) {
        int id = key == null ? 0 : app().getResources().getIdentifier(key, "drawable", app().getPackageName());
        return id != 0 ? id : R.drawable.ic_place_holder;
    }

    // ---- chat: find or create the 1:1 thread with another user, chat login helpers ----

    /** Holds what startChat subscribes (the thread stream and its timer): cleared on a result, released with the screen. */
    public static class ChatStartHelper {
        /**
         * Both of startChat's subscriptions go into one CompositeDisposable so they can be dropped
         * together.
         */
        private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

        void add(io.reactivex.disposables.Disposable d) {
            disposables.add(d);
        }

        public void clear() {
            // clear() disposes everything it holds but keeps the container usable, so a later
            // startChat can add to it again.
            disposables.clear();
        }

        public void release() {
            // The same as clear: the container stays usable for the next startChat.
            disposables.clear();
        }
    }

    /**
     * One helper per AppUtils, and AppUtils is a singleton, so every startChat shares it. Each new
     * call disposes the previous call's subscriptions.
     */
    public final ChatStartHelper helper = new ChatStartHelper();
    /**
     * Set by startChat and read by createChatThread, so a thread created later goes to the
     * listener of the most recent startChat.
     */
    private com.app.nobrokerhood.callbacks.ThreadActionListener chatStartListener;

    public ChatStartHelper getHelper() {
        return helper;
    }

    /**
     * Looks through the current user's threads for a 1:1 thread with the other user: the thread
     * found is handed to the listener; with none (or none within 5 s), asks to start a new chat.
     */
    public void startChat(String currentUserId, String chatId, Activity activity, String otherUserId,
                          com.app.nobrokerhood.callbacks.ThreadActionListener actionListener) {
        // Cancels the debounce and timer subscriptions of any earlier startChat first.
        helper.clear();
        chatStartListener = actionListener;
        // A string range query, not a set: "member" and "owner" both match, and so would any other
        // status that sorts between them.
        final com.google.firebase.database.Query chatRef = com.google.firebase.database.FirebaseDatabase.getInstance()
                .getReference().child("chat/" + chatId + "/threads")
                .orderByChild("users/" + currentUserId + "/status").startAt("member").endAt("owner");
        // Carries the per-thread observables from the snapshot consumer to ThreadListConsumer.
        io.reactivex.subjects.PublishSubject<java.util.List<io.reactivex.Observable<com.app.nobrokerhood.models.ThreadDetails>>> subject =
                io.reactivex.subjects.PublishSubject.create();
        // Each thread child that the query adds goes to this consumer, which is given the subject
        // to publish into.
        final ThreadSnapshotConsumer snapshotConsumer = new ThreadSnapshotConsumer(this, new java.util.ArrayList(), currentUserId, activity, subject);
        com.google.firebase.database.ChildEventListener threadListener = new com.google.firebase.database.ChildEventListener() {
            @Override
            public void onChildAdded(com.google.firebase.database.DataSnapshot snapshot, String previousChildName) {
                // Only additions are handled. Changes, removals and moves are ignored for this
                // search.
                snapshotConsumer.accept(snapshot);
            }

            @Override
            public void onChildChanged(com.google.firebase.database.DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onChildRemoved(com.google.firebase.database.DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(com.google.firebase.database.DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }
        };
        // debounce lets an item through only after 500 ms without a newer one. The burst of
        // children that arrive one by one on the first load therefore reaches ThreadListConsumer
        // as one settled list rather than once per thread.
        helper.add(subject.debounce(500, java.util.concurrent.TimeUnit.MILLISECONDS)
                .subscribe(new ThreadListConsumer(this, currentUserId, otherUserId, chatRef, threadListener, chatId, actionListener, activity)));
        // A 5-second timer observed on the main thread. ChatStartTimerConsumer receives the same
        // query and listener so that it can act when no thread was found in time.
        helper.add(io.reactivex.Observable.timer(5, java.util.concurrent.TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ChatStartTimerConsumer(this, chatRef, threadListener, chatId, otherUserId, actionListener, activity)));
        // The listener is attached last, after both subscriptions exist. A PublishSubject drops
        // items sent before anyone subscribes, so attaching earlier could lose the first threads.
        chatRef.addChildEventListener(threadListener);
    }

    /** A thread snapshot (chat/<society>/threads/<key>) as ThreadDetails; null without members. */
    public com.app.nobrokerhood.models.ThreadDetails buildThreadDetails(com.google.firebase.database.DataSnapshot snapshot,
                                                                        String currentUserId, Activity activity) {
        // A thread without a "users" child gives null, so callers must check.
        if (!snapshot.hasChild("users")) {
            return null;
        }
        com.app.nobrokerhood.models.ThreadDetails thread = new com.app.nobrokerhood.models.ThreadDetails();
        thread.setFirebaseKey(snapshot.getKey());
        java.util.ArrayList<com.app.nobrokerhood.models.ThreadDetails.Users> users = new java.util.ArrayList<>();
        for (com.google.firebase.database.DataSnapshot userSnapshot : snapshot.child("users").getChildren()) {
            com.app.nobrokerhood.models.ThreadDetails.Users user = new com.app.nobrokerhood.models.ThreadDetails.Users();
            user.setUserId(userSnapshot.getKey());
            // A "deleted" child overrides whatever status the user has.
            user.setStatus(userSnapshot.hasChild("deleted") ? "deleted" : userSnapshot.child("status").getValue(String.class));
            Long count = userSnapshot.child("count").getValue(Long.class);
            // A missing count is read as 0.
            user.setCount(count == null ? 0L : count);
            users.add(user);
        }
        thread.setUsersList(users);
        com.google.firebase.database.DataSnapshot detailSnapshot = snapshot.child("details");
        // Without a details node, the thread's details stay unset.
        if (detailSnapshot.exists()) {
            com.app.nobrokerhood.models.ThreadDetails.Details details = new com.app.nobrokerhood.models.ThreadDetails.Details();
            details.setName(detailSnapshot.child("name").getValue(String.class));
            details.setPictureURL(detailSnapshot.child("pictureURL").getValue(String.class));
            Long type = detailSnapshot.child("type").getValue(Long.class);
            Long typeV4 = detailSnapshot.child("type_v4").getValue(Long.class);
            // Only types that are present are set. Missing ones keep the model's default.
            if (type != null) details.setType(type);
            if (typeV4 != null) details.setType_v4(typeV4);
            thread.setDetails(details);
        }
        return thread;
    }

    /** A chat user's snapshot (chat/<society>/users/<id>) as a contact; its name is empty when the user has no meta. */
    public com.app.nobrokerhood.models.UserContact buildContactFromSnapshot(com.google.firebase.database.DataSnapshot snapshot, Activity activity) {
        com.app.nobrokerhood.models.UserContact contact = new com.app.nobrokerhood.models.UserContact();
        contact.setLayoutType(com.app.nobrokerhood.models.UserContact.CONTACT_LAYOUT.CONTACT);
        contact.setFirebaseId(snapshot.getKey());
        com.google.firebase.database.DataSnapshot meta = snapshot.child("meta");
        // getValue on a missing child returns null, so a user without meta ends up with null
        // fields.
        contact.setName(meta.child("name").getValue(String.class));
        contact.setPictureURL(meta.child("pictureURL").getValue(String.class));
        contact.setFlats(meta.child("flats").getValue(String.class));
        contact.setPushToken(meta.child("pushToken").getValue(String.class));
        return contact;
    }

    /** Writes a new 1:1 thread with the contact, as SelectContactActivity does, and hands it to startChat's listener. */
    public void createChatThread(final Activity activity, final com.app.nobrokerhood.models.UserContact contact) {
        // The chat id of the current user is the person id, as in getFirebaseUserId.
        final String currentUserId = getAuthUserId(activity);
        com.google.firebase.database.DatabaseReference societyRef = com.google.firebase.database.FirebaseDatabase.getInstance()
                .getReference().child("chat").child(getSelectedSocietyId(activity));
        // push() generates a unique, time-ordered key on the device without a round trip, so the
        // key is known before anything is written.
        final String threadKey = societyRef.child("threads").push().getKey();
        Map<String, Object> message = new HashMap<>();
        // ServerValue.TIMESTAMP is replaced by the server's own clock when the write arrives.
        message.put(DataKey.DATE.value, com.google.firebase.database.ServerValue.TIMESTAMP);
        message.put(DataKey.JSON.value, "{\"text\": \"Chat created\"}");
        message.put(DataKey.PAYLOAD.value, "Chat created");
        message.put(DataKey.TYPE.value, 5);
        message.put(DataKey.USER_FIREBASE_ID.value, currentUserId);
        message.put(DataKey.USER_NAME.value, getUserName(activity));
        // All paths are relative to chat/<society> and go out in one updateChildren call. The
        // thread, its first message and the user's thread index therefore appear together or not
        // at all.
        Map<String, Object> map = new HashMap<>();
        map.put("threads/" + threadKey + "/details/creation-date", com.google.firebase.database.ServerValue.TIMESTAMP);
        map.put("threads/" + threadKey + "/details/creator-entity-id", currentUserId);
        map.put("threads/" + threadKey + "/details/type", 0);
        map.put("threads/" + threadKey + "/details/type_v4", 2);
        map.put("threads/" + threadKey + "/lastMessage", message);
        // A second push key, for the first message inside the thread. The same message map also
        // serves as lastMessage.
        map.put("threads/" + threadKey + "/messages/" + societyRef.child("threads/" + threadKey + "/messages").push().getKey(), message);
        // The contact is "member" and the creator "owner", both inside the status range that
        // startChat queries.
        map.put("threads/" + threadKey + "/users/" + contact.getFirebaseId() + "/status", "member");
        map.put("threads/" + threadKey + "/users/" + currentUserId + "/status", "owner");
        map.put("users/" + currentUserId + "/threads/" + threadKey + "/invitedBy", currentUserId);
        societyRef.updateChildren(map).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                // On failure only a toast appears, and the listener hears nothing.
                if (!task.isSuccessful()) {
                    showToast(activity.getString(R.string.something_went_wrong), activity);
                    return;
                }
                // The thread is rebuilt locally from what was written, not read back, so values
                // the server fills in, such as the timestamps, aren't part of it.
                com.app.nobrokerhood.models.ThreadDetails thread = new com.app.nobrokerhood.models.ThreadDetails();
                thread.setFirebaseKey(threadKey);
                com.app.nobrokerhood.models.ThreadDetails.Details details = new com.app.nobrokerhood.models.ThreadDetails.Details();
                details.setType_v4(2L);
                thread.setDetails(details);
                thread.setUserContact(contact);
                java.util.ArrayList<com.app.nobrokerhood.models.ThreadDetails.Users> users = new java.util.ArrayList<>();
                // The contact is listed first, then the current user.
                for (String id : new String[]{contact.getFirebaseId(), currentUserId}) {
                    com.app.nobrokerhood.models.ThreadDetails.Users user = new com.app.nobrokerhood.models.ThreadDetails.Users();
                    user.setUserId(id);
                    user.setStatus(id.equals(currentUserId) ? "owner" : "member");
                    user.setCount(0L);
                    users.add(user);
                }
                thread.setUsersList(users);
                // Null until startChat has run once in this process.
                if (chatStartListener != null) {
                    chatStartListener.onThreadSelected(thread, activity);
                }
            }
        });
    }

    /** SHA-1 of the text as lower-case hex (the chat account's password). */
    public String sha1Hex(String text) throws java.security.NoSuchAlgorithmException, UnsupportedEncodingException {
        // UTF-8 is named so that the same text gives the same digest on every device.
        byte[] digest = java.security.MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Two lower-case hex digits per byte, with a leading zero: byte 0x0a gives "0a", and
            // the 20-byte digest gives 40 characters.
            hex.append(String.format(Locale.US, "%02x", b));
        }
        return hex.toString();
    }

    /** True when the selected flat is not waiting in the NO_ACTION (unverified) state. */
    public static boolean hasNoActionApartment() {
        ResidentApartment apartment = getInstance().resolveSelectedApartment();
        // No flat gives false here, whereas isFlatVerified gives true for the same case.
        return apartment != null && !"NO_ACTION".equalsIgnoreCase(apartment.getState());
    }

    public String getUserPhotoUrl(Context context) {
        Person person = getPerson(context);
        // An empty string for no person or no photo.
        return person == null || person.getPhoto() == null ? "" : person.getPhoto();
    }

    // ---- chat screens: permissions, pictures, mentions, chat settings ----

    /** Told which attachment a granted permission was for (handlePermissionRequest). */
    public interface FlagsCallback {
        void onFlags(Boolean cameraFlag, Boolean galleryFlag, Boolean contactsFlag, Boolean storageFlag);
    }

    public interface BooleanResultCallback {
        void onBooleanResult(boolean b);
    }

    private BooleanResultCallback featureListener;

    /** The screen told when the society's features are read again. */
    public void setFeatureListener(BooleanResultCallback listener) {
        featureListener = listener;
    }

    /** The chat settings stored under "chat_configuration", else those of Remote Config chat_configuration. */
    public static com.app.nobrokerhood.models.ChatConfiguration getChatConfiguration() {
        // The Remote Config JSON is passed as getObject's default value, so a stored preference
        // wins whenever there is one.
        com.app.nobrokerhood.models.ChatConfiguration configuration = PreferenceStore.getInstance().getObject(app(),
                "chat_configuration", remoteConfigString("chat_configuration"), com.app.nobrokerhood.models.ChatConfiguration.class);
        // A fresh default object rather than null when neither source gives one.
        return configuration != null ? configuration : new com.app.nobrokerhood.models.ChatConfiguration();
    }

    /** Whether polls start switched off for a society that has not set them (setting "polls_disabled_by_default"). */
    public static boolean isPollsDisabledByDefault() {
        return PreferenceStore.getInstance().getBoolean(app(), "polls_disabled_by_default", false);
    }

    /** The secured settings (map keys), readable once signed in to chat, kept under "configuration_key". */
    public void fetchSecuredConfiguration() {
        // One read of the root "configuration" node. Later changes there aren't followed.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("configuration")
                .addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                        com.app.nobrokerhood.models.ConfigureKey key = snapshot.getValue(com.app.nobrokerhood.models.ConfigureKey.class);
                        if (key != null) {
                            // Stored as Gson JSON. A missing node gives null and stores nothing.
                            PreferenceStore.getInstance().putString(app(), "configuration_key", new com.google.gson.Gson().toJson(key));
                        }
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError error) {
                        // A failed read is only logged, and the old stored value stays.
                        Logger.error("AppUtils", "secured configuration: " + error.getMessage());
                    }
                });
    }

    /** The chat user id: the signed-in person's id. */
    public String getFirebaseUserId(Context context) {
        return getAuthUserId(context);
    }

    /** The chat space of the selected society (chat/<id>). */
    public String getChatRoomId(Context context) {
        // The chat space is keyed by the society id, the same value getChatRootId returns.
        return getSelectedSocietyId(context);
    }

    public String getChatRootId(Context context) {
        return getSelectedSocietyId(context);
    }

    // ---- home: the selected flat on the home screen, banners, society features, device ----

    public Apartment getCurrentApartment() {
        return getSelectedApartment();
    }

    public void trackEvent(String category, String event, Map<String, ?> properties) {
        logAnalyticsEvent(category, event, properties);
    }

    public void logEvent(String category, String event, Map<String, ?> properties) {
        logAnalyticsEvent(category, event, properties);
    }

    public static void hideKeyboard(android.widget.EditText editText) {
        // Goes through the field's context, which helps only when that context is an Activity.
        hideKeyboard(editText.getContext());
    }

    public void showChatAuthFailure(Context context) {
        showToast("Chat is not signed in yet, please try again", context);
    }

    public void showChatUnavailableDialog(Activity activity) {
        new AlertDialog.Builder(activity).setMessage("Chat is not available right now, please try again later")
                .setPositiveButton("OK", null).show();
    }

    public void showAlertDialog(Context context, String title, String message, String button,
                                android.content.DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(button, listener).show();
    }

    public void showBlackToast(String message, Context context) {
        showToast(message, context);
    }

    public void showSuccessToast(String message, Context context) {
        showGreenToast(message, context);
    }

    /** The picture in a dialog over the screen; tapping it closes the dialog. */
    public void showImageZoom(Activity activity, View view, View container, String url, ImageView zoomView, android.app.Dialog dialog) {
        // Nothing happens without a URL, the zoom view or the dialog.
        if (TextUtils.isEmpty(url) || zoomView == null || dialog == null) {
            return;
        }
        Glide.with(activity).load(url).apply(new RequestOptions().placeholder(R.drawable.ic_services_profile_placeholder)).into(zoomView);
        // A tap on the picture dismisses the dialog that holds it.
        zoomView.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /** A selector: the first colour normally, the second while pressed. */
    public android.graphics.drawable.StateListDrawable getSelectorDrawable(Context context, int normalColor, int pressedColor) {
        android.graphics.drawable.StateListDrawable selector = new android.graphics.drawable.StateListDrawable();
        // Order matters: StateListDrawable picks the first state that matches, and the empty state
        // set matches everything, so it has to come last.
        selector.addState(new int[]{android.R.attr.state_pressed}, createRoundedDrawable(context, pressedColor));
        selector.addState(new int[]{}, createRoundedDrawable(context, normalColor));
        return selector;
    }

    /** Message text with *bold*, _italic_, ~strike~ and `mono` markup shown as styles. */
    public static void applyStyle(TextView textView) {
        // The four patterns are applied to the view's current text, which is replaced by the
        // styled result.
        new TextFormatter().addPattern(MarkdownPatterns.BOLD_PATTERN).addPattern(MarkdownPatterns.UNDERSCORE_PATTERN)
                .addPattern(MarkdownPatterns.TILDE_PATTERN).addPattern(MarkdownPatterns.BACKTICK_PATTERN).applyToView(textView);
    }

    public static void makeLinksClickable(TextView textView) {
        // Linkify marks web URLs and phone numbers as link spans. The movement method is what
        // makes those spans respond to taps.
        android.text.util.Linkify.addLinks(textView, android.text.util.Linkify.WEB_URLS | android.text.util.Linkify.PHONE_NUMBERS);
        textView.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
    }

    /** Shows the text with each mention token @[userId:<id>] as @name (names from the cache, else the local contacts). */
    public void replaceMentionIds(android.text.SpannableStringBuilder text, java.util.List<com.app.nobrokerhood.models.ThreadDetails.Users> users,
                                  TextView view, HashMap<String, String> names) {
        // The group captures everything up to the first "]": "@[userId:u1]" gives the id "u1".
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("@\\[userId:([^\\]]+)\\]").matcher(text);
        android.text.SpannableStringBuilder out = new android.text.SpannableStringBuilder();
        int last = 0;
        while (m.find()) {
            String id = m.group(1);
            // The caller's map caches names across calls, and a found or defaulted name is stored,
            // so each id reaches the database only once.
            String name = names.get(id);
            if (name == null) {
                // A database query on the calling thread, run once for each id not yet cached.
                java.util.List<com.app.nobrokerhood.models.UserContact> found = com.orm.SugarRecord.find(
                        com.app.nobrokerhood.models.UserContact.class, "FIREBASE_ID = ?", id);
                // Unknown ids are shown as "@user".
                name = found.isEmpty() ? "user" : found.get(0).getName();
                names.put(id, name);
            }
            // Text between matches is copied as it is, with its spans.
            out.append(text.subSequence(last, m.start()));
            int start = out.length();
            out.append("@").append(name);
            // Only the "@name" part is made bold.
            out.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), start, out.length(), 0);
            last = m.end();
        }
        // The rest after the last match. With no matches at all, the whole text is copied.
        out.append(text.subSequence(last, text.length()));
        // The new text goes to the view, and the input builder itself is left unchanged.
        view.setText(out);
    }

    public void applyMentionSpans(android.text.SpannableStringBuilder text, java.util.List<com.app.nobrokerhood.models.ThreadDetails.Users> users,
                                  TextView view, HashMap<String, String> names) {
        replaceMentionIds(text, users, view, names);
    }

    /** "Today", "Yesterday" or the date of the time stamp. */
    public String formatRelativeDay(Context context, Long timeStamp) {
        java.util.Calendar day = java.util.Calendar.getInstance();
        // timeStamp must be non-null, because unboxing a null Long throws.
        day.setTimeInMillis(timeStamp);
        java.util.Calendar today = java.util.Calendar.getInstance();
        // Both the year and the day of the year are compared, so the same date in another year
        // isn't "Today".
        if (day.get(java.util.Calendar.YEAR) == today.get(java.util.Calendar.YEAR)
                && day.get(java.util.Calendar.DAY_OF_YEAR) == today.get(java.util.Calendar.DAY_OF_YEAR)) {
            return "Today";
        }
        // Moving "today" back one day also handles the year boundary: on 1 January it becomes 31
        // December of the year before.
        today.add(java.util.Calendar.DAY_OF_YEAR, -1);
        if (day.get(java.util.Calendar.YEAR) == today.get(java.util.Calendar.YEAR)
                && day.get(java.util.Calendar.DAY_OF_YEAR) == today.get(java.util.Calendar.DAY_OF_YEAR)) {
            return "Yesterday";
        }
        // Uses the device locale, unlike the English formatters above.
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(timeStamp));
    }

    // permissions

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /** True while the storage permission is not granted: the screens then ask for it, else go on. */
    public boolean hasStoragePermission(Context context) {
        // True when not granted, so a caller's "if (hasStoragePermission) request" asks only when
        // the permission is missing.
        return !granted(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestStoragePermission(Context context, int requestCode) {
        androidx.core.app.ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    public boolean lacksCameraPermissions(Context context) {
        return !granted(context, android.Manifest.permission.CAMERA);
    }

    public void requestCameraPermissions(Context context, int requestCode) {
        androidx.core.app.ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.CAMERA}, requestCode);
    }

    public static boolean hasMissingMediaPermission(Activity activity) {
        // Missing either permission is enough to return true.
        return !granted(activity, android.Manifest.permission.RECORD_AUDIO) || !granted(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestRecordPermissions(Activity activity, int requestCode) {
        androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    /** Camera and gallery permissions asked together (results under the two codes); once granted, the picker. */
    public void requestImagePermissions(Activity activity, int cameraPermissionCode, int galleryPermissionCode, int cameraCode, int galleryCode) {
        // Each call asks for at most one missing permission, camera before storage. The picker
        // shows only when both are granted.
        if (lacksCameraPermissions(activity)) {
            requestCameraPermissions(activity, cameraPermissionCode);
        } else if (hasStoragePermission(activity)) {
            requestStoragePermission(activity, galleryPermissionCode);
        } else {
            showPhotoPickerDialog(activity, cameraPermissionCode, galleryPermissionCode, cameraCode, galleryCode);
        }
    }

    /**
     * With the permission granted, tells the screen (a FlagsCallback) which attachment it was for,
     * by the key: permission_camera, permission_gallery, permission_contacts, permission_write.
     * Otherwise asks for it.
     */
    public static void handlePermissionRequest(Context context, String key, String permission) {
        if (granted(context, permission)) {
            // Only a context that implements FlagsCallback hears of it. Exactly one flag is true,
            // the one whose key matched.
            if (context instanceof FlagsCallback) {
                ((FlagsCallback) context).onFlags("permission_camera".equals(key), "permission_gallery".equals(key),
                        "permission_contacts".equals(key), "permission_write".equals(key));
            }
        } else {
            // hashCode can be negative and large. % 60000 keeps the size under 60000 and abs
            // removes the sign, which fits the 16-bit limit FragmentActivity puts on request
            // codes. For example, a hash of -1234567 gives -34567 and then 34567. The same key
            // always gives the same code.
            androidx.core.app.ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, Math.abs(key.hashCode() % 60000));
        }
    }

    // pictures

    /** A new file for the camera to write (type 1 a picture, else a video), as a content Uri the camera may write. */
    public static android.net.Uri getFileUri(Context context, int type) {
        // A subfolder of the public Pictures folder. mkdirs leaves an existing folder as it is.
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "Android File Upload");
        dir.mkdirs();
        java.io.File file = new java.io.File(dir,
                (type == 1 ? "IMG_" : "VID_") + System.currentTimeMillis() + (type == 1 ? ".jpg" : ".mp4"));
        // FileProvider turns the file into a content Uri under the authority "<package>.provider",
        // which another app such as the camera can be allowed to write. The folder must be one of
        // the paths the provider is configured with.
        return androidx.core.content.FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    public void launchCamera(Activity activity, int requestCode) {
        openCamera(activity, requestCode);
    }

    public void openCamera(Activity activity, int requestCode) {
        android.content.Intent intent = new android.content.Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, getFileUri(activity, 1));
        activity.startActivityForResult(intent, requestCode);
    }

    public void openGallery(Activity activity, int requestCode) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    public void openFilePickerForResult(Activity activity, int requestCode) {
        openGallery(activity, requestCode);
    }

    /** Camera or gallery; each asks for its permission first (under the permission codes). */
    public void showPhotoPickerDialog(final Activity activity, final int cameraPermissionCode, final int galleryPermissionCode,
                                      final int cameraCode, final int galleryCode) {
        new AlertDialog.Builder(activity).setTitle("Add Photo!").setItems(new CharSequence[]{"Take Photo", "Choose from Gallery"},
                (dialog, which) -> {
                    if (which == 0) {
                        // Each branch asks for its permission instead of opening, so the user has
                        // to pick again after granting.
                        if (lacksCameraPermissions(activity)) requestCameraPermissions(activity, cameraPermissionCode);
                        else openCamera(activity, cameraCode);
                    } else {
                        if (hasStoragePermission(activity)) requestStoragePermission(activity, galleryPermissionCode);
                        else openGallery(activity, galleryCode);
                    }
                }).show();
    }

    /** The picture scaled so that its longer side is at most maxSize, saved as a JPEG in the cache; null when it can't be read. */
    public static android.net.Uri resizeImageUri(android.net.Uri uri, int maxSize, Context context) {
        try (java.io.InputStream in = context.getContentResolver().openInputStream(uri)) {
            // The whole picture is decoded at full size before it is scaled.
            android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeStream(in);
            // Input that doesn't decode as an image gives null.
            if (bitmap == null) {
                return null;
            }
            // min(1, …) never enlarges. A 4000x3000 picture with maxSize 1000 gets scale 0.25 and
            // becomes 1000x750, while an 800x600 one keeps scale 1.
            float scale = Math.min(1f, maxSize / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
            android.graphics.Bitmap scaled = android.graphics.Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // The source is left untouched, and the scaled copy is saved as a new JPEG in the
            // cache.
            return getInstance().saveBitmapToUri(context, scaled);
        } catch (java.io.IOException e) {
            Logger.logException(e);
            return null;
        }
    }

    public static android.net.Uri compressImage(android.net.Uri uri, int maxSize, Context context) {
        return resizeImageUri(uri, maxSize, context);
    }

    /** The bitmap turned upright as the picture file's EXIF orientation says. */

    public void setStatusBarColor(Activity activity, int color) {
        if (activity != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from API 21 (LOLLIPOP).
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /** Ticket state filters by display name (the name a ticket's state shows, and the filter menu's title), from Remote Config, in their order. */
    public Map<String, com.app.nobrokerhood.models.FilterNames> loadComplaintFilters() {
        Map<String, com.app.nobrokerhood.models.FilterNames> filters = new LinkedHashMap<>();
        try {
            List<com.app.nobrokerhood.models.FilterNames> list = new Gson().fromJson(remoteConfigString("complaint_filters"),
                    new TypeToken<List<com.app.nobrokerhood.models.FilterNames>>() {}.getType());
            if (list != null) {
                // Keyed by display name. A later entry with the same name replaces the earlier one
                // but keeps its position in the LinkedHashMap.
                for (com.app.nobrokerhood.models.FilterNames f : list) filters.put(f.getDisplay_name(), f);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return filters;
    }

    public String capitalize(String text) {
        if (TextUtils.isEmpty(text)) return text;
        // Only the first character of the whole text is upper-cased, unlike capitalizeWords:
        // "hELLO world" gives "Hello world".
        return text.substring(0, 1).toUpperCase(Locale.ROOT) + text.substring(1).toLowerCase(Locale.ROOT);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Context context, String permission, int requestCode) {
        // The context must be an Activity for the cast to succeed.
        ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
    }

    /** Shows the picture of the tapped image view in the screen's full-screen image view. */
    public void zoomImageFromView(Activity activity, View thumbView, int fullScreenImageId) {
        ImageView fullScreen = activity.findViewById(fullScreenImageId);
        if (fullScreen != null && thumbView instanceof ImageView) {
            // The same drawable object is shared between the thumbnail and the full view, not
            // copied.
            fullScreen.setImageDrawable(((ImageView) thumbView).getDrawable());
            // Made visible here. Hiding it again is left to the screen.
            fullScreen.setVisibility(View.VISIBLE);
        }
    }

    public boolean lacksAudioPermission(Context context) {
        return !hasPermission(context, Manifest.permission.RECORD_AUDIO);
    }

    public void requestAudioAndStoragePermissions(Context context, int requestCode) {
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    /** The bitmap turned upright by the EXIF orientation of the picture file it was read from. */
    public android.graphics.Bitmap fixImageOrientationFromPath(android.graphics.Bitmap bitmap, String path) {
        // The stream is closed by try-with-resources once the EXIF data has been read.
        try (java.io.InputStream in = new java.io.FileInputStream(path)) {
            return fixImageOrientation(bitmap, in);
        } catch (java.io.IOException e) {
            Logger.logException(e);
            // The bitmap comes back unchanged when the file can't be opened.
            return bitmap;
        }
    }

    public android.graphics.Bitmap rotateBitmap(android.graphics.Bitmap bitmap, String path) {
        return fixImageOrientationFromPath(bitmap, path);
    }

    /** The bitmap as a JPEG file in the cache folder, as a content Uri whose type the uploads read (image/jpeg). */
    public android.net.Uri saveBitmapToUri(Context context, android.graphics.Bitmap bitmap) {
        // nanoTime keeps file names distinct for saves made in quick succession.
        java.io.File file = new java.io.File(context.getCacheDir(), "IMG_" + System.nanoTime() + ".jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // JPEG at quality 85 out of 100.
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 85, out);
            // Same provider authority as getFileUri, so the cache folder must also be among the
            // provider's paths.
            return androidx.core.content.FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        } catch (java.io.IOException e) {
            Logger.logException(e);
            return null;
        }
    }

    public android.net.Uri saveBitmap(Context context, android.graphics.Bitmap bitmap) {
        return saveBitmapToUri(context, bitmap);
    }

    /** The start sheet's default options (when "PREF_START_FORUM_LIST" holds none): forum, chat, poll. */
    public String loadCreateForumDefaults() {
        // Three entries, with ids FORUM_FEATURE, CHAT_FEATURE and START_POLLS, and empty iconUrl
        // and url fields.
        return "[{\"id\":\"FORUM_FEATURE\",\"title\":\"Start a discussion\",\"subTitle\":\"Post to everyone in the society\",\"iconUrl\":\"\",\"url\":\"\"},"
                + "{\"id\":\"CHAT_FEATURE\",\"title\":\"New chat\",\"subTitle\":\"Chat with a neighbour or a group\",\"iconUrl\":\"\",\"url\":\"\"},"
                + "{\"id\":\"START_POLLS\",\"title\":\"Create a poll\",\"subTitle\":\"Ask the society a question\",\"iconUrl\":\"\",\"url\":\"\"}]";
    }

    /** Person ids of the user's family members, as saved under "family_member_ids" (a JSON list). */
    public List<String> getFamilyMemberIds(Context context) {
        // This parse has no try, so malformed JSON throws. An unset key gives "[]" and an empty
        // list.
        List<String> ids = new Gson().fromJson(PreferenceStore.getInstance().getString(context, "family_member_ids", "[]"),
                new TypeToken<List<String>>() {}.getType());
        return ids != null ? ids : new ArrayList<String>();
    }

    /** Who a poll can be shown to (key sent to the server, label shown), from Remote Config "polls_visibility". */
    public static ArrayList<com.app.nobrokerhood.models.PollVisibilityOptions> getPollsVisibility(Context context) {
        // This parse has no try either. An unset key gives "", which parses to null and then an
        // empty list.
        List<com.app.nobrokerhood.models.PollVisibilityOptions> list = new Gson().fromJson(remoteConfigString("polls_visibility"),
                new TypeToken<List<com.app.nobrokerhood.models.PollVisibilityOptions>>() {}.getType());
        return list == null ? new ArrayList<com.app.nobrokerhood.models.PollVisibilityOptions>() : new ArrayList<>(list);
    }

    /** The kinds of poll question (single or multiple choice), from Remote Config "poll_question_types". */
    public static ArrayList<com.app.nobrokerhood.models.QuestionType> getQuestionType(Context context) {
        List<com.app.nobrokerhood.models.QuestionType> list = new Gson().fromJson(remoteConfigString("poll_question_types"),
                new TypeToken<List<com.app.nobrokerhood.models.QuestionType>>() {}.getType());
        return list == null ? new ArrayList<com.app.nobrokerhood.models.QuestionType>() : new ArrayList<>(list);
    }

    public static boolean isClubSociety(ResidentApartment apartment) {
        return apartment != null && apartment.getSociety() != null
                && ModuleType.CLUB.name().equalsIgnoreCase(apartment.getSociety().getSocietyType());
    }

    public static boolean isCommercialSociety(ResidentApartment apartment) {
        return apartment != null && apartment.getSociety() != null
                && ModuleType.COMMERCIAL.name().equalsIgnoreCase(apartment.getSociety().getSocietyType());
    }

    /** "A-101 (Tech Park)": commercial and club flats are named with their society in brackets. */
    public static boolean useBracketAddressFormat(ResidentApartment apartment) {
        // True for either society type, using the two checks above.
        return isCommercialSociety(apartment) || isClubSociety(apartment);
    }

    /** "A-101, Green Meadows" when the flat has no block to name. */
    public static boolean useShortAddressFormat(ResidentApartment apartment) {
        // True for a flat with no area, or with an area whose name is empty. No flat at all gives
        // false.
        return apartment != null && (apartment.getArea() == null || TextUtils.isEmpty(apartment.getArea().getName()));
    }

    public ResidentApartment findApartmentById(Context context, String apartmentId) {
        UserDataWrapper wrapper = getUserData(context);
        if (wrapper != null && wrapper.getData() != null && wrapper.getData().getApartments() != null) {
            for (ResidentApartment apartment : wrapper.getData().getApartments()) {
                // Compared by apartment id. Each stored flat's apartment must have a non-null id.
                if (apartment.getApartment() != null && apartment.getApartment().getId().equals(apartmentId)) {
                    return apartment;
                }
            }
        }
        return null;
    }

    public ResidentApartment findApartmentBySocietyId(Context context, String societyId) {
        UserDataWrapper wrapper = getUserData(context);
        if (wrapper != null && wrapper.getData() != null && wrapper.getData().getApartments() != null) {
            for (ResidentApartment apartment : wrapper.getData().getApartments()) {
                // The first flat of that society wins.
                if (apartment.getSociety() != null && apartment.getSociety().getId().equals(societyId)) {
                    return apartment;
                }
            }
        }
        return null;
    }

    public String getSocietyType() {
        ResidentApartment apartment = resolveSelectedApartment();
        return apartment == null || apartment.getSociety() == null ? "" : apartment.getSociety().getSocietyType();
    }

    public String getStoredEmail(Context context) {
        User user = getStoredUser(context);
        return user != null && user.getPerson() != null ? user.getPerson().getEmail() : "";
    }

    /** The selected flat is verified unless the society has yet to act on it. */
    public static boolean isFlatVerified() {
        ResidentApartment apartment = getInstance().resolveSelectedApartment();
        // Unlike hasNoActionApartment, having no flat counts as verified.
        return apartment == null || !"NO_ACTION".equalsIgnoreCase(apartment.getState());
    }

    /** Club access is approved once the member has accepted the club's terms for the flat. */
    public static boolean isClubAccessApproved() {
        return PreferenceStore.getInstance().getBoolean(app(), "club_access_approved", false);
    }

    public void saveUserIdHex(String userIdHex) {
        PreferenceStore.getInstance().putString(app(), "user_id_hex", userIdHex);
    }

    /** Adds what every home request names: the platform and the app version. */
    public void appendCommonParams(Map<String, String> params) {
        params.put("platform", "android");
        // The version code as text, for example "123". It is 0 if the package lookup fails.
        params.put("appVersion", String.valueOf(getAppVersionCode()));
    }

    public int getAppVersionCode() {
        try {
            // The int versionCode field of this app's own package info.
            return app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isBeaconSupported() {
        // Asks the package manager whether the device has Bluetooth Low Energy.
        return app().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean areNotificationsDisabled(Context context) {
        // Follows the app-wide notification switch in system settings.
        return !androidx.core.app.NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public boolean isNotificationDisabled(Activity activity) {
        return areNotificationsDisabled(activity);
    }

    public static void openBatterySettings(Context context) {
        try {
            // Catching here keeps devices without this settings screen from crashing.
            context.startActivity(new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        } catch (ActivityNotFoundException e) {
            Logger.logException(e);
        }
    }

    /** {"latitude":..,"longitude":..,"accuracy":..} for a web page. */
    public static String locationToJson(android.location.Location location) {
        try {
            // put returns the same object, so the calls chain. Accuracy is a float in metres.
            return new JSONObject().put("latitude", location.getLatitude()).put("longitude", location.getLongitude())
                    .put("accuracy", location.getAccuracy()).toString();
        } catch (org.json.JSONException e) {
            return "{}";
        }
    }

    /** Shares text through the apps that take it, under the chooser title. */
    public void shareText(Activity activity, String text, String subject, String chooserTitle, boolean asHtml, String fallback) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType(asHtml ? "text/html" : "text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The fallback replaces null or empty text.
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(text) ? fallback : text);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /** The selected society's feature switches from the server, kept under "society_feature"; home is then redrawn. */
    public void fetchSocietyFeatures() {
        // The society id is URL-encoded and appended to the URL with no separator.
        String url = ApiUrls.SOCIETY_FEATURES + encode(getSelectedSocietyId(app()));
        new ApiRequest<>(url, null, Request.Method.GET, new ResponseCallback<SocietyFeatureWrapper>() {
            @Override
            public void onSuccess(SocietyFeatureWrapper result) {
                // Only an sts of 1 updates anything. Any other answer leaves the old features in
                // place.
                if (result != null && result.getSts() == 1) {
                    new EncryptedFileStore<>(app(), "society_feature", SocietyFeatureWrapper.class, "/db/custom").save(result);
                    // The visitor screens read these two society switches as settings.
                    PreferenceStore.getInstance().putBoolean(app(), "pref_manage_courier", isFeatureEnabled("COURIER_MANAGE", false));
                    // Read right after the save, so isFeatureEnabled sees the new features. Both
                    // switches default to false when the server doesn't list them.
                    PreferenceStore.getInstance().putBoolean(app(), "FREQUENT_VISIT", isFeatureEnabled("FREQUENT_VISIT", false));
                    // Home's parcels banner follows the courier switch (GridMenuFragment.onMessageEvent).
                    com.app.nobrokerhood.models.Response courierChanged = new com.app.nobrokerhood.models.Response();
                    // Listeners tell this event apart by its sts and msg values, so the two must
                    // match what they check.
                    courierChanged.setSts(1929);
                    courierChanged.setMsg("pref_manage_courier");
                    org.greenrobot.eventbus.EventBus.getDefault().post(courierChanged);
                    // Home redraws only after the preferences are written, so it reads the new
                    // values.
                    refreshHomeData();
                    // A broadcast with the action "intentSocietyFetch" for receivers that
                    // registered for it.
                    app().sendBroadcast(new Intent("intentSocietyFetch"));
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Errors are only logged, and the stored features stay as they were.
                Logger.logException(error);
            }
        }, SocietyFeatureWrapper.class).execute();
    }

    /** Redraws home (the grid and the tabs) through the listener that home keeps on the controller. */
    public void refreshHomeData() {
        DoorAppController.CallbackListener listener = DoorAppController.getInstance().callback;
        // Home may not be open, and then nothing happens.
        if (listener != null) {
            listener.onCallback();
        }
    }

    public void onSocietySelected() {
        fetchSocietyFeatures();
    }

    /** Forgets what belonged to the society being left: its feature switches and counts. */
    public void resetSocietyData() {
        new EncryptedFileStore<>(app(), "society_feature", SocietyFeatureWrapper.class, "/db/custom").save(null);
        // Both of the controller's counters go back to 0.
        DoorAppController.getInstance().noticeCount = 0;
        DoorAppController.getInstance().setCount(0);
    }

    public void onApartmentSwitched(Activity activity) {
        logAnalyticsEvent("PageOpen", "SwitchFlats-done", new HashMap<String, String>());
        fetchSocietyFeatures();
    }

    public void syncConfiguration() {
        fetchSecuredConfiguration();
    }

    /** The URL with one more path segment (an id) and then the query of params. */
    public static String buildUrl(String url, Map<String, String> params, String pathSegment) {
        // For example, ("/items", {page:"2"}, "a b") gives "/items/a+b?page=2". The segment goes
        // through URLEncoder, so a space becomes "+".
        return buildUrl(url + "/" + encode(pathSegment), params);
    }

    /** No flat: the member belongs to the society without one (a club member). */
    public static boolean isEmpty(ResidentApartment apartment) {
        // Also empty when the member record has no flat.
        return apartment == null || apartment.getApartment() == null;
    }

    /** Opens the visitor log on its Current tab. */
    public static void openCurrentVisitors(Context context) {
        Intent intent = new Intent(context, VisitorsActivity.class);
        // The tab index travels under "bundleTitleKey".
        intent.putExtra("bundleTitleKey", 0);
        // A context that isn't an activity has no task, so NEW_TASK is needed.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Asks before cancelling a frequent entry; on OK cancels it and reports "cancelFrequent" to the callback. */
    public void showCancelFrequentDialog(final Context context, final String name, final ApiService.ResultCallback callback,
                                         final String frequentId, final FragmentManager fragmentManager) {
        new AlertDialog.Builder(context)
                .setMessage("This will cancel the frequent entry" + (TextUtils.isEmpty(name) ? "." : " for " + name + "."))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tag "cancelFrequent" lets the callback tell this answer apart from
                        // others.
                        new ApiService(context, callback, "cancelFrequent").cancelVisitorInvite(fragmentManager, frequentId, name);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /** Shows what's new (the server's answer) in its dialog; anything else is ignored. */
    public static void showWhatsNewDialog(Object response, Context context) {
        // Both conditions are needed. Any other response, or a context without a fragment manager,
        // is ignored without a word.
        if (response instanceof com.app.nobrokerhood.models.WhatsNewResponse && context instanceof androidx.fragment.app.FragmentActivity) {
            com.app.nobrokerhood.fragments.WhatsNewFragment fragment = new com.app.nobrokerhood.fragments.WhatsNewFragment();
            android.os.Bundle args = new android.os.Bundle();
            // The cast requires WhatsNewResponse to be Parcelable.
            args.putParcelable("WHATS_NEW", (android.os.Parcelable) response);
            fragment.setArguments(args);
            fragment.show(((androidx.fragment.app.FragmentActivity) context).getSupportFragmentManager(), "WhatsNewFragment");
        }
    }

    // ---- push notifications ----

    /** The notification text with its HTML markup (bold, links) as styled text. */
    public static CharSequence buildStyledText(String text) {
        // FROM_HTML_MODE_LEGACY separates block elements with blank lines. Null text gives "".
        return text == null ? "" : androidx.core.text.HtmlCompat.fromHtml(text, androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /** The text with each mention token @[userId:<id>] as @name (names from the local contacts). */
    public String replaceMentionsWithNames(android.text.SpannableStringBuilder text) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("@\\[userId:([^\\]]+)\\]").matcher(text);
        // StringBuffer, because Matcher.appendReplacement takes one here.
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            List<com.app.nobrokerhood.models.UserContact> found = com.orm.SugarRecord.find(
                    com.app.nobrokerhood.models.UserContact.class, "FIREBASE_ID = ?", m.group(1));
            // quoteReplacement keeps a "$" or "\" in a name from being read as a group reference.
            m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement("@" + (found.isEmpty() ? "user" : found.get(0).getName())));
        }
        // appendTail adds the text after the last match.
        m.appendTail(out);
        // The result is plain text, so any spans in the input are lost.
        return out.toString();
    }

    /** A short buzz pattern for an alert (the device vibrates whatever the ringer mode). */
    public void vibrateDevice() {
        android.os.Vibrator vibrator = (android.os.Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Wait 0 ms, buzz 500 ms, pause 300 ms, buzz 500 ms. A repeat index of -1 plays it
            // once.
            vibrator.vibrate(new long[]{0, 500, 300, 500}, -1);
        }
    }

    /** The app's notification channel of that id, or null (API 26 and up). */
    public static android.app.NotificationChannel getNotificationChannel(String channelId) {
        android.app.NotificationManager manager = (android.app.NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotificationChannel exists from API 26. An unknown id gives null.
        return manager == null ? null : manager.getNotificationChannel(channelId);
    }

    /** Signs in again in the background with the stored credentials (the callback may be null). */
    public void performLogin(Context context, ResponseCallback<SigninResponse> callback, boolean showProgress, Activity activity) {
        loginUser(context, callback);
    }

    /** A bundled icon for a notice/admin option icon key: the same rule as the directory list. */
    public int getNoticeIcon(String iconKey) {
        return getDirectoryIcon(iconKey);
    }

    /** A phone number with the country code of the stored user's own (two-argument form). */
    public String formatPhoneNumber(String phone) {
        // The code comes from the same number: "+44…" gives "44", while a number without "+" gives
        // "91" and comes back as bare digits.
        return formatPhoneNumber(phone, getCountryCode(phone));
    }

    /** Today in pattern. */
    public String getCurrentDate(String pattern) {
        // Uses the device locale and time zone.
        return new SimpleDateFormat(pattern, java.util.Locale.getDefault()).format(new java.util.Date());
    }

    /** Shows the keyboard for the activity's focused view. */
    public void showKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        // A focused view that isn't an EditText gets no keyboard.
        if (focused instanceof EditText) showKeyboard(activity, (EditText) focused);
    }

    public static void hideKeyboardFromContext(Context context) {
        hideKeyboard(context);
    }

    public boolean needsCameraPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
    }

    public boolean needsStoragePermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    public String readUpiSubmitMessage() {
        // The "\A" delimiter makes next() return the whole stream at once. An empty resource gives
        // "".
        java.util.Scanner s = new java.util.Scanner(DoorAppController.getInstance().getResources().openRawResource(R.raw.upi_submit_message), "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /** Refreshes the stored user data whenever the selected flat's state changes (realtime node apartments/<id>/state). */
    public void watchApartmentVerification(final Context context) {
        Apartment apartment = getSelectedApartment();
        if (apartment == null) return;
        // Watches the state node, so the first read and every later change each trigger a refresh.
        FirebaseDatabase.getInstance().getReference("apartments").child(apartment.getId()).child("state")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // The cast picks the ContactUpdateListener overload, since a bare null
                        // would match both refreshUserData methods.
                        if (snapshot.exists()) refreshUserData(context, (ContactUpdateListener) null);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
    }

    /** Brings the society's contacts into the local table (ChatLoginManager.prefetchContacts). */
    public void syncPhoneContacts() {
        ChatLoginManager.getInstance(app()).prefetchContacts();
    }

    /** Clears the notifications shown and the grouped chat/forum lists (after logout). */
    public void initNotifications() {
        // Removes every notification this app is showing.
        androidx.core.app.NotificationManagerCompat.from(app()).cancelAll();
        // New empty lists replace the shared static ones, dropping the grouped messages.
        com.app.nobrokerhood.notifications.DoorFirebaseMessagingService.chatNotifications = new ArrayList<>();
        com.app.nobrokerhood.notifications.DoorFirebaseMessagingService.forumNotifications = new ArrayList<>();
    }

    // ---- forum ----

    public void shareText(String text, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // Shown through a chooser, so the user picks an app each time.
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    /** Fetches the picture off the main thread, then shares it with the text (the text alone when it can't be had). */
    public void fetchInBackground(final String text, final String imageUrl, final Context context) {
        // A plain background thread, because network access isn't allowed on the main thread.
        new Thread(() -> {
            Uri uri = null;
            // The stream closes after decoding. Any IO failure leaves uri null.
            try (java.io.InputStream in = new java.net.URL(imageUrl).openStream()) {
                android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeStream(in);
                if (bitmap != null) uri = saveBitmapToUri(context, bitmap);
            } catch (java.io.IOException e) {
                Logger.logException(e);
            }
            // A final copy so the lambda below can capture it.
            final Uri image = uri;
            // Back on the main thread to start the share activity.
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                if (image == null) { shareText(text, context); return; }
                Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_TEXT, text)
                        .putExtra(Intent.EXTRA_STREAM, image).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(Intent.createChooser(intent, "Share"));
            });
        }).start();
    }

    /** "5 minutes ago", "Yesterday"... for a past time in millis. */
    public String formatRelativeTime(Context context, Long timeStamp) {
        // Minutes are the finest unit shown. timeStamp must be non-null for unboxing.
        return android.text.format.DateUtils.getRelativeTimeSpanString(timeStamp, System.currentTimeMillis(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /** The time of day for today's times, else the day and time. */
    public String getFormattedTime(Context context, long timeStamp) {
        // isToday uses the device's time zone.
        boolean today = android.text.format.DateUtils.isToday(timeStamp);
        // Device locale, so month names follow the device language.
        return new SimpleDateFormat(today ? "hh:mm a" : "dd MMM, hh:mm a", Locale.getDefault()).format(new Date(timeStamp));
    }

    /** The like icon and count text in the primary colour when liked, grey otherwise. */
    public static void updateThumbState(Context context, ImageView icon, TextView text, boolean liked) {
        int color = ContextCompat.getColor(context, liked ? R.color.colorPrimary : R.color.gray);
        // Either view may be null and is then skipped.
        if (icon != null) icon.setColorFilter(color);
        if (text != null) text.setTextColor(color);
    }

    /** Whether posts show the writer's designation (setting "designation_enabled"). */
    public static boolean isDesignationEnabled() {
        return PreferenceStore.getInstance().getBoolean(app(), "designation_enabled", false);
    }

    public static void playVideo(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            getInstance().showToast("No app to play the video", activity);
        }
    }

    public static void loadImage(String url, ImageView imageView) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    /** Audio isn't played while a call holds the audio. */
    public boolean isPlaybackBlocked(Context context) {
        android.media.AudioManager audio = (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Both a regular call and communication mode (VoIP) count as blocking.
        return audio != null && (audio.getMode() == android.media.AudioManager.MODE_IN_CALL
                || audio.getMode() == android.media.AudioManager.MODE_IN_COMMUNICATION);
    }

    /** Calls the number, asking for the call permission first when it is missing. */
    public void callWithPermission(Activity activity, String phone) {
        // The activity receives the permission result under 1101. The call isn't retried from
        // here.
        if (lacksCallPermission(activity)) requestCallPermission(activity, 1101);
        else dialPhone(phone, activity);
    }

    /** The date (pattern) of a millisecond time held as text; empty for none. */
    public String formatDate(String pattern, String millis) {
        // Long.valueOf throws NumberFormatException for text that isn't a number.
        return TextUtils.isEmpty(millis) ? "" : formatDate(Long.valueOf(millis), pattern);
    }

    /** With a picture, a click on the image shows it enlarged. */
    public void bindItemClickAction(final String url, int placeholder, final Activity activity, ImageView image, boolean hasImage) {
        // Without an image, the view keeps whatever click handler it had before.
        if (!hasImage) return;
        image.setOnClickListener(v -> showZoomImage(activity, url));
    }

    /** Signs in again and then tells the listener to reload. */
    public void setCallback(final com.app.nobrokerhood.callbacks.RefreshListener listener) {
        loginUser(app(), new ResponseCallback<SigninResponse>() {
            @Override
            public void onSuccess(SigninResponse result) {
                // Only a successful sign-in triggers the refresh, and the listener must be
                // non-null.
                listener.onRefresh();
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /** The admin card links stored under "admin_card_urls". */
    public List<com.app.nobrokerhood.models.AdminCardUrl> getAdminCardUrls(Context context) {
        com.app.nobrokerhood.models.AdminCardUrl[] urls = PreferenceStore.getInstance().getObject(context, "admin_card_urls", "[]",
                com.app.nobrokerhood.models.AdminCardUrl[].class);
        // Copied into an ArrayList so callers can change it.
        return urls == null ? new ArrayList<>() : new ArrayList<>(java.util.Arrays.asList(urls));
    }

    /** Asks whether to drop the unsaved notice; on yes, leaves the screen without it. */
    public void showDiscardDialog(final Activity activity, final com.app.nobrokerhood.admin.ui.PostNoticeFragment.NoticeDraft draft) {
        new AlertDialog.Builder(activity).setMessage("Discard this notice?")
                .setPositiveButton("Discard", (d, w) -> {
                    // saved is set before onBackPressed runs, so whatever the back handling reads
                    // already sees true.
                    draft.saved = true;
                    activity.onBackPressed();
                })
                .setNegativeButton("Cancel", null).show();
    }

    /** Shows (show) or hides the view with a circular reveal from its centre over the duration in ms. */
    public void circularRevealView(Activity activity, int viewId, int duration, boolean centre, boolean show) {
        final View view = activity.findViewById(viewId);
        if (view == null) return;
        // From the centre, max(width, height) is at least half the diagonal, so the circle covers
        // the whole view. With centre false, the circle starts at the middle of the right edge.
        int r = Math.max(view.getWidth(), view.getHeight());
        android.animation.Animator anim = android.view.ViewAnimationUtils.createCircularReveal(view,
                centre ? view.getWidth() / 2 : view.getWidth(), view.getHeight() / 2, show ? 0 : r, show ? r : 0);
        anim.setDuration(duration);
        // When showing, the view becomes visible before the animation so the circle is seen
        // growing. When hiding, it becomes GONE only once the shrink has ended.
        if (show) view.setVisibility(View.VISIBLE);
        else anim.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator a) {
                view.setVisibility(View.GONE);
            }
        });
        anim.start();
    }

    /** A phone number of nine to fifteen digits (after any "+<code>" prefix). */
    public static boolean isValidPhone(String phone) {
        // isPhoneNumber first rejects letters and symbols, then 9 to 15 digits are required after
        // stripping. "+91 12345 67890" gives ten digits and passes.
        return getInstance().isPhoneNumber(phone) && getInstance().stripPhonePrefix(phone).matches("[0-9]{9,15}");
    }

    /** The bitmap turned upright by the EXIF orientation read from the picture's stream. */
    public android.graphics.Bitmap fixImageOrientation(android.graphics.Bitmap bitmap, java.io.InputStream in) {
        try {
            // EXIF data is read from the stream, which must be at the start of the file.
            int orientation = new androidx.exifinterface.media.ExifInterface(in).getAttributeInt(
                    androidx.exifinterface.media.ExifInterface.TAG_ORIENTATION, androidx.exifinterface.media.ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations map to degrees. Flipped and transposed orientations
            // count as 0, and the bitmap comes back as it is.
            int degrees = orientation == androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (degrees == 0) {
                return bitmap;
            }
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.postRotate(degrees);
            // createBitmap with the matrix returns a rotated copy. 90 and 270 degrees swap width
            // and height.
            return android.graphics.Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            Logger.logException(e);
            // Any failure returns the bitmap unchanged.
            return bitmap;
        }
    }

    /**
     * Offers the marks that change a daily help's state on dateLabel (type is its current state:
     * 0 absent, 1 half day, 2 present) and sends the chosen one for dateToSend; listener hears of success.
     */
    public void showAttendanceMarkDialog(FragmentActivity activity, int type, String dateToSend, String dateLabel,
                                         ApiService.ResultCallback listener, String personId) {
        // Type 0 offers only PRESENT, type 2 only ABSENT, and anything else, such as 1, offers
        // both.
        final String[] modes = type == 0 ? new String[]{"PRESENT"} : type == 2 ? new String[]{"ABSENT"} : new String[]{"PRESENT", "ABSENT"};
        // which is the index of the tapped mode. The tag "DAILY_HELP_ATTENDANCE" marks the answer
        // for the listener.
        new AlertDialog.Builder(activity).setTitle(dateLabel)
                .setItems(modes, (dialog, which) -> new ApiService(activity, listener, "DAILY_HELP_ATTENDANCE")
                        .markDailyHelpAttendance(personId, activity.getSupportFragmentManager(), dateToSend, modes[which]))
                .show();
    }
}
