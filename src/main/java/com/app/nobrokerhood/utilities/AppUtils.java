package com.app.nobrokerhood.utilities;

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

import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.app.DoorAppController;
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

/**
 * The app's central helper: the signed-in user and the selected flat, toasts and keyboard,
 * drawables, URLs and dates, analytics events. Called both statically and through getInstance().
 */
public class AppUtils {
    private static AppUtils instance;

    public static synchronized AppUtils getInstance() {
        if (instance == null) {
            instance = new AppUtils();
        }
        return instance;
    }

    private static Context app() {
        return DoorAppController.getInstance();
    }

    // ---- the signed-in user and the selected flat ----

    /** The user data that sign-in stored under "user_data". */
    public UserDataWrapper getUserData(Context context) {
        return new EncryptedFileStore<>(context, "user_data", UserDataWrapper.class, "/db/custom").getCached();
    }

    public User getStoredUser(Context context) {
        UserDataWrapper wrapper = getUserData(context);
        return wrapper == null || wrapper.getData() == null ? null : wrapper.getData().getUser();
    }

    public Person getPerson2(Context context) {
        User user = getStoredUser(context);
        return user == null ? null : user.getPerson();
    }

    public String getPersonId(Context context) {
        Person person = getPerson2(context);
        return person == null ? "" : person.getId();
    }

    public String getUserId2(Context context) {
        User user = getStoredUser(context);
        return user == null ? "" : user.getId();
    }

    public String getAuthUserId(Context context) {
        return getPersonId(context);
    }

    public String getUserName(Context context) {
        Person person = getPerson2(context);
        return person == null ? "" : person.getName();
    }

    public String getPhoneNumber(Context context) {
        Person person = getPerson2(context);
        return person == null ? "" : person.getPhone();
    }

    public String getSelectedSocietyId(Context context) {
        return PreferenceStore.getInstance().getString(context, "society_id", "");
    }

    public String getSocietyId(Context context) {
        return getSelectedSocietyId(context);
    }

    /** The flat of the selected society among the user's flats; the first flat when none matches. */
    public ResidentApartment resolveSelectedApartment() {
        UserDataWrapper wrapper = getUserData(app());
        if (wrapper == null || wrapper.getData() == null || wrapper.getData().getApartments() == null
                || wrapper.getData().getApartments().isEmpty()) {
            return null;
        }
        String societyId = getSelectedSocietyId(app());
        Apartment current = DoorAppController.getInstance().getApartment();
        for (ResidentApartment apartment : wrapper.getData().getApartments()) {
            if (current != null && apartment.getApartment() != null && current.getId().equals(apartment.getApartment().getId())) {
                return apartment;
            }
        }
        for (ResidentApartment apartment : wrapper.getData().getApartments()) {
            if (apartment.getSociety() != null && societyId.equals(apartment.getSociety().getId())) {
                return apartment;
            }
        }
        return wrapper.getData().getApartments().get(0);
    }

    public Apartment getSelectedApartment() {
        Apartment current = DoorAppController.getInstance().getApartment();
        if (current != null) {
            return current;
        }
        ResidentApartment apartment = resolveSelectedApartment();
        return apartment == null ? null : apartment.getApartment();
    }

    public String getSelectedSocietyName(Context context) {
        ResidentApartment apartment = resolveSelectedApartment();
        return apartment == null || apartment.getSociety() == null ? "" : apartment.getSociety().getName();
    }

    /** Signs in again with the stored credentials (password or access token). */
    public void loginUser(Context context, ResponseCallback<SigninResponse> callback) {
        PreferenceStore prefs = PreferenceStore.getInstance();
        Map<String, String> params = new HashMap<>();
        String accessToken = prefs.getString(context, "accessToken", "");
        String url;
        if (!TextUtils.isEmpty(accessToken)) {
            params.put("accessToken", accessToken);
            url = ApiUrls.loginWithAccessTokenUrl;
        } else {
            params.put("username", prefs.getString(context, "user_email", ""));
            params.put("password", prefs.getString(context, "user_password", ""));
            url = ApiUrls.loginUrl + "login";
        }
        new ApiRequest<>(url, params, 1, callback, SigninResponse.class).execute();
    }

    /** Fetches the signed-in user's data and stores it under "user_data", then tells the listener. */
    public void refreshUserData(final Context context, final ContactUpdateListener listener) {
        refreshUserData(context, new ResponseCallback<UserDataWrapper>() {
            @Override
            public void onSuccess(UserDataWrapper result) {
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
        new ApiRequest<>(ApiUrls.baseUrl + "api/v1/secured/user/data", null, 0, new ResponseCallback<UserDataWrapper>() {
            @Override
            public void onSuccess(UserDataWrapper result) {
                if (result != null && result.getSts() == 1) {
                    new EncryptedFileStore<>(context, "user_data", UserDataWrapper.class, "/db/custom").save(result);
                }
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        }, UserDataWrapper.class).execute();
    }

    public SocietyFeatureWrapper getSocietyFeatures() {
        return new EncryptedFileStore<>(app(), "society_feature", SocietyFeatureWrapper.class, "/db/custom").getCached();
    }

    /** Whether the selected society has the feature on; defaultValue when it doesn't say. */
    public static boolean isFeatureEnabled(String featureType, boolean defaultValue) {
        SocietyFeatureWrapper wrapper = getInstance().getSocietyFeatures();
        if (wrapper != null && wrapper.getData() != null) {
            for (SocietyFeature feature : wrapper.getData()) {
                if (featureType.equalsIgnoreCase(feature.getFeatureType())) {
                    return feature.isEnable();
                }
            }
        }
        return defaultValue;
    }

    public static String getFcmToken() {
        return PreferenceStore.getInstance().getString(app(), "fcm_token", "");
    }

    /** Headers that requests outside ApiRequest send: the session cookie. */
    public static Map<String, String> getRequestHeaders() {
        Map<String, String> headers = new HashMap<>();
        String session = PreferenceStore.getInstance().getString(app(), ApiRequest.SESSION_KEY, "");
        if (!TextUtils.isEmpty(session)) {
            headers.put("Cookie", ApiRequest.SESSION_KEY + "=" + session);
        }
        return headers;
    }

    public Map<String, String> getRequestHeaders2() {
        return getRequestHeaders();
    }

    // ---- messages, keyboard, network ----

    public void showToast(String message, Context context) {
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /** A toast on the app's green, for a success. */
    public void showGreenToast(String message, Context context) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(ContextCompat.getColor(context, R.color.white));
        text.setGravity(Gravity.CENTER);
        int pad = dpToPx(12);
        text.setPadding(pad, pad / 2, pad, pad / 2);
        text.setBackground(getInstance().createRoundedDrawable(context, R.color.button_green));
        Toast toast = new Toast(context);
        toast.setView(text);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static void hideKeyboard(Context context) {
        if (context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            if (focus != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    public void hideKeyboard2(Context context) {
        hideKeyboard(context);
    }

    // ---- drawables ----

    public GradientDrawable createRoundedDrawable(Context context, int colorRes) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(dpToPx(16));
        drawable.setColor(ContextCompat.getColor(context, colorRes));
        return drawable;
    }

    public GradientDrawable createBorderedDrawable(Context context, int fillColorRes, int borderColorRes) {
        GradientDrawable drawable = createRoundedDrawable(context, fillColorRes);
        drawable.setStroke(dpToPx(1), ContextCompat.getColor(context, borderColorRes));
        return drawable;
    }

    public static int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, app().getResources().getDisplayMetrics()));
    }

    // ---- text, URLs, dates ----

    public static boolean containsIgnoreCase(String text, String part) {
        return text != null && part != null && text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    /** "?a=1&b=2" with URL-encoded values; "" for no params. */
    public String toQueryString(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            query.append(query.length() == 0 ? "?" : "&").append(encode(e.getKey())).append("=").append(encode(e.getValue()));
        }
        return query.toString();
    }

    /** The URL with params added to any query it already has. */
    public static String buildUrl(String url, Map<String, String> params) {
        String query = getInstance().toQueryString(params);
        if (query.isEmpty()) {
            return url;
        }
        return url.contains("?") ? url + "&" + query.substring(1) : url + query;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static String formatDate(Long millis, String pattern) {
        if (millis == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(millis));
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.trim().isEmpty();
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    // ---- analytics (no analytics service here: events go to the log) ----

    public void logAnalyticsEvent(String category, String event, Map<String, ?> properties) {
        Logger.debug("analytics", category + ":" + event + " " + properties);
    }

    public void logEvent(String category, String event) {
        logAnalyticsEvent(category, event, new HashMap<String, String>());
    }

    public void logEventForCategory(String event) {
        logAnalyticsEvent("App", event, new HashMap<String, String>());
    }

    public void logEventWithExtras(String event, Map<String, ?> extras) {
        logAnalyticsEvent("App", event, extras);
    }

    // ---- chat: find or create the 1:1 thread with another user (F11), chat login helpers ----

    /** Holds what startChat subscribes (the thread stream and its timer): cleared on a result, released with the screen. */
    public static class ChatStartHelper {
        private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

        void add(io.reactivex.disposables.Disposable d) {
            disposables.add(d);
        }

        public void clear() {
            disposables.clear();
        }

        public void release() {
            disposables.clear();
        }
    }

    public final ChatStartHelper helper = new ChatStartHelper();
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
        helper.clear();
        chatStartListener = actionListener;
        final com.google.firebase.database.Query chatRef = com.google.firebase.database.FirebaseDatabase.getInstance()
                .getReference().child("chat/" + chatId + "/threads")
                .orderByChild("users/" + currentUserId + "/status").startAt("member").endAt("owner");
        io.reactivex.subjects.PublishSubject<java.util.List<io.reactivex.Observable<com.app.nobrokerhood.models.ThreadDetails>>> subject =
                io.reactivex.subjects.PublishSubject.create();
        final ThreadSnapshotConsumer snapshotConsumer = new ThreadSnapshotConsumer(this, new java.util.ArrayList(), currentUserId, activity, subject);
        com.google.firebase.database.ChildEventListener threadListener = new com.google.firebase.database.ChildEventListener() {
            @Override
            public void onChildAdded(com.google.firebase.database.DataSnapshot snapshot, String previousChildName) {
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
        helper.add(subject.debounce(500, java.util.concurrent.TimeUnit.MILLISECONDS)
                .subscribe(new ThreadListConsumer(this, currentUserId, otherUserId, chatRef, threadListener, chatId, actionListener, activity)));
        helper.add(io.reactivex.Observable.timer(5, java.util.concurrent.TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ChatStartTimerConsumer(this, chatRef, threadListener, chatId, otherUserId, actionListener, activity)));
        chatRef.addChildEventListener(threadListener);
    }

    /** A thread snapshot (chat/<society>/threads/<key>) as ThreadDetails; null without members. */
    public com.app.nobrokerhood.models.ThreadDetails buildThreadDetails(com.google.firebase.database.DataSnapshot snapshot,
                                                                        String currentUserId, Activity activity) {
        if (!snapshot.hasChild("users")) {
            return null;
        }
        com.app.nobrokerhood.models.ThreadDetails thread = new com.app.nobrokerhood.models.ThreadDetails();
        thread.setFirebaseKey(snapshot.getKey());
        java.util.ArrayList<com.app.nobrokerhood.models.ThreadDetails.Users> users = new java.util.ArrayList<>();
        for (com.google.firebase.database.DataSnapshot userSnapshot : snapshot.child("users").getChildren()) {
            com.app.nobrokerhood.models.ThreadDetails.Users user = new com.app.nobrokerhood.models.ThreadDetails.Users();
            user.setUserId(userSnapshot.getKey());
            user.setStatus(userSnapshot.hasChild("deleted") ? "deleted" : userSnapshot.child("status").getValue(String.class));
            Long count = userSnapshot.child("count").getValue(Long.class);
            user.setCount(count == null ? 0L : count);
            users.add(user);
        }
        thread.setUsersList(users);
        com.google.firebase.database.DataSnapshot detailSnapshot = snapshot.child("details");
        if (detailSnapshot.exists()) {
            com.app.nobrokerhood.models.ThreadDetails.Details details = new com.app.nobrokerhood.models.ThreadDetails.Details();
            details.setName(detailSnapshot.child("name").getValue(String.class));
            details.setPictureURL(detailSnapshot.child("pictureURL").getValue(String.class));
            Long type = detailSnapshot.child("type").getValue(Long.class);
            Long typeV4 = detailSnapshot.child("type_v4").getValue(Long.class);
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
        contact.setName(meta.child("name").getValue(String.class));
        contact.setPictureURL(meta.child("pictureURL").getValue(String.class));
        contact.setFlats(meta.child("flats").getValue(String.class));
        contact.setPushToken(meta.child("pushToken").getValue(String.class));
        return contact;
    }

    /** Writes a new 1:1 thread with the contact, as SelectContactActivity does, and hands it to startChat's listener. */
    public void createChatThread(final Activity activity, final com.app.nobrokerhood.models.UserContact contact) {
        final String currentUserId = getAuthUserId(activity);
        com.google.firebase.database.DatabaseReference societyRef = com.google.firebase.database.FirebaseDatabase.getInstance()
                .getReference().child("chat").child(getSelectedSocietyId(activity));
        final String threadKey = societyRef.child("threads").push().getKey();
        Map<String, Object> message = new HashMap<>();
        message.put(DataKey.DATE.value, com.google.firebase.database.ServerValue.TIMESTAMP);
        message.put(DataKey.JSON.value, "{\"text\": \"Chat created\"}");
        message.put(DataKey.PAYLOAD.value, "Chat created");
        message.put(DataKey.TYPE.value, 5);
        message.put(DataKey.USER_FIREBASE_ID.value, currentUserId);
        message.put(DataKey.USER_NAME.value, getUserName(activity));
        Map<String, Object> map = new HashMap<>();
        map.put("threads/" + threadKey + "/details/creation-date", com.google.firebase.database.ServerValue.TIMESTAMP);
        map.put("threads/" + threadKey + "/details/creator-entity-id", currentUserId);
        map.put("threads/" + threadKey + "/details/type", 0);
        map.put("threads/" + threadKey + "/details/type_v4", 2);
        map.put("threads/" + threadKey + "/lastMessage", message);
        map.put("threads/" + threadKey + "/messages/" + societyRef.child("threads/" + threadKey + "/messages").push().getKey(), message);
        map.put("threads/" + threadKey + "/users/" + contact.getFirebaseId() + "/status", "member");
        map.put("threads/" + threadKey + "/users/" + currentUserId + "/status", "owner");
        map.put("users/" + currentUserId + "/threads/" + threadKey + "/invitedBy", currentUserId);
        societyRef.updateChildren(map).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                if (!task.isSuccessful()) {
                    showToast(activity.getString(R.string.something_went_wrong), activity);
                    return;
                }
                com.app.nobrokerhood.models.ThreadDetails thread = new com.app.nobrokerhood.models.ThreadDetails();
                thread.setFirebaseKey(threadKey);
                com.app.nobrokerhood.models.ThreadDetails.Details details = new com.app.nobrokerhood.models.ThreadDetails.Details();
                details.setType_v4(2L);
                thread.setDetails(details);
                thread.setUserContact(contact);
                java.util.ArrayList<com.app.nobrokerhood.models.ThreadDetails.Users> users = new java.util.ArrayList<>();
                for (String id : new String[]{contact.getFirebaseId(), currentUserId}) {
                    com.app.nobrokerhood.models.ThreadDetails.Users user = new com.app.nobrokerhood.models.ThreadDetails.Users();
                    user.setUserId(id);
                    user.setStatus(id.equals(currentUserId) ? "owner" : "member");
                    user.setCount(0L);
                    users.add(user);
                }
                thread.setUsersList(users);
                if (chatStartListener != null) {
                    chatStartListener.onThreadSelected(thread, activity);
                }
            }
        });
    }

    /** SHA-1 of the text as lower-case hex (the chat account's password). */
    public String sha1Hex(String text) throws java.security.NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] digest = java.security.MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format(Locale.US, "%02x", b));
        }
        return hex.toString();
    }

    /** True when the selected flat is not waiting in the NO_ACTION (unverified) state. */
    public static boolean hasNoActionApartment() {
        ResidentApartment apartment = getInstance().resolveSelectedApartment();
        return apartment != null && !"NO_ACTION".equalsIgnoreCase(apartment.getState());
    }

    public String getUserPhotoUrl(Context context) {
        Person person = getPerson2(context);
        return person == null || person.getPhoto() == null ? "" : person.getPhoto();
    }

    /** True when the selected flat's society is a commercial one. */
    public static boolean isCurrentSocietyCommercial() {
        ResidentApartment apartment = getInstance().resolveSelectedApartment();
        return apartment != null && apartment.getSociety() != null
                && ModuleType.COMMERCIAL.name().equalsIgnoreCase(apartment.getSociety().getSocietyType());
    }

    /** True when a contact of the list has a phone number of the given contact (spaces and dashes ignored). */
    public static boolean containsMatchingPhone(java.util.List<com.app.nobrokerhood.models.Contact> contacts, com.app.nobrokerhood.models.Contact contact) {
        if (contact.getPhoneList() == null) {
            return false;
        }
        for (com.app.nobrokerhood.models.Contact other : contacts) {
            if (other.getPhoneList() == null) {
                continue;
            }
            for (String phone : other.getPhoneList()) {
                for (String candidate : contact.getPhoneList()) {
                    if (phone != null && candidate != null
                            && phone.replaceAll("[\\s-]", "").equals(candidate.replaceAll("[\\s-]", ""))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // ---- sign-in and onboarding (part: start, sign-in and onboarding) ----

    /** Sends this device's push token to the backend (notifications/PushTokenManager). */
    public void registerGcmToken() {
        try {
            com.app.nobrokerhood.notifications.PushTokenManager.registerForPush();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /** Drops control characters from what is typed (names). */
    public static final android.text.InputFilter controlCharFilter = new android.text.InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                if (!Character.isISOControl(source.charAt(i))) {
                    kept.append(source.charAt(i));
                }
            }
            return kept.length() == end - start ? null : kept;
        }
    };

    /** Digits only (spaces and a leading "+" allowed): a phone number rather than an e-mail. */
    public boolean isPhoneNumber(String text) {
        return text != null && text.trim().matches("\\+?[0-9 ]+");
    }

    private static io.michaelrocks.libphonenumber.android.Phonenumber.PhoneNumber parseInternational(String phone) {
        try {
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
        if (p.startsWith("+")) {
            io.michaelrocks.libphonenumber.android.Phonenumber.PhoneNumber parsed = parseInternational(p);
            if (parsed != null) {
                return String.valueOf(parsed.getNationalNumber());
            }
        }
        return p.replaceAll("[^0-9]", "");
    }

    /** The country code of a "+<code> <number>" number; "91" for a number without one. */
    public String getCountryCode(String phone) {
        if (phone != null && phone.trim().startsWith("+")) {
            io.michaelrocks.libphonenumber.android.Phonenumber.PhoneNumber parsed = parseInternational(phone);
            if (parsed != null) {
                return String.valueOf(parsed.getCountryCode());
            }
        }
        return "91";
    }

    /** An Indian number as its ten digits; any other as "+<code><number>". */
    public String formatPhoneNumber(String phone, String countryCode) {
        String national = stripPhonePrefix(phone);
        if (TextUtils.isEmpty(countryCode) || "91".equals(countryCode)) {
            return national;
        }
        return "+" + countryCode + national;
    }

    /** Ten digits for an Indian number, nine to fifteen for another country's. */
    public static boolean isValidMobileNumber(String number, com.hbb20.CountryCodePicker picker) {
        String digits = getInstance().stripPhonePrefix(number);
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
        editText.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter("91".equals(countryCode) ? 10 : 15)});
    }

    /** India picked: the picker can't be changed. */
    public void lockCountryCodeForIndia(com.hbb20.CountryCodePicker picker) {
        picker.setCcpClickable(!"91".equals(picker.getSelectedCountryCode()));
    }

    /** The countries the server lists (stored by the splash as "country_list"), as the picker's name codes. */
    public String getCountryList() {
        String json = PreferenceStore.getInstance().getString(app(), "country_list", "");
        StringBuilder codes = new StringBuilder();
        try {
            org.json.JSONArray list = new org.json.JSONArray(json);
            for (int i = 0; i < list.length(); i++) {
                String key = list.getJSONObject(i).optString("key");
                if (!TextUtils.isEmpty(key)) {
                    codes.append(codes.length() == 0 ? "" : ",").append(key.toLowerCase(Locale.ROOT));
                }
            }
        } catch (org.json.JSONException e) {
            return "";
        }
        return codes.toString();
    }

    /** The caller-ID SDK's number check needs phone and call-log access: asks first unless granted. */
    public static void checkTruecallerPermissions(Context context, final Runnable onAllow, final Runnable onNotNow) {
        String[] needed = {android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_CALL_LOG};
        boolean granted = true;
        for (String permission : needed) {
            granted &= ContextCompat.checkSelfPermission(context, permission) == android.content.pm.PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onAllow.run();
            return;
        }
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
        String value = PreferenceStore.getInstance().getString(app(), key, "");
        if (TextUtils.isEmpty(value) && DoorAppController.getInstance().remoteConfig != null) {
            value = DoorAppController.getInstance().remoteConfig.getString(key);
        }
        return value;
    }

    /** The onboarding pages: Remote Config on_boarding_items, a JSON array of {title, subTitle, url}. */
    public java.util.List<com.app.nobrokerhood.models.OnboardTextModel> parseOnBoardingItems() {
        java.util.List<com.app.nobrokerhood.models.OnboardTextModel> items = new java.util.ArrayList<>();
        try {
            com.app.nobrokerhood.models.OnboardTextModel[] parsed = new com.google.gson.Gson().fromJson(
                    onBoardingConfig("on_boarding_items"), com.app.nobrokerhood.models.OnboardTextModel[].class);
            if (parsed != null) {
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
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Called by the splash at each start; what shortcut it adds the code doesn't say, so it adds none. */
    public static void addAllowShortcut() {
    }

    /** Opens the URL in a Custom Tab; its result comes back under requestCode. */
    public void openInChromeTab(Activity activity, int requestCode, String url) {
        androidx.browser.customtabs.CustomTabsIntent tab = new androidx.browser.customtabs.CustomTabsIntent.Builder().build();
        tab.intent.setData(android.net.Uri.parse(url));
        activity.startActivityForResult(tab.intent, requestCode);
    }

    public boolean lacksContactsPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CONTACTS) != android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    public void requestContactsPermission(Context context, int requestCode) {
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
                        if (fromLogin) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }
}
