/*
 * The Application singleton and a shared store of state between screens. onCreate records the
 * instance, gives the context to AppContextHolder, sets remote-config defaults, starts Sugar ORM
 * and installs the emoji provider. getInstance returns null until onCreate has run. The rest is
 * unsynchronized state that screens write and read directly: static lists, public fields and
 * getter/setter pairs. Nothing here clears the pending push fields, so a value stays until some
 * caller sets it again.
 */
package com.app.nobrokerhood.app;

import android.app.Application;

import com.app.doorcore.app.AppContextHolder;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.models.Apartment;
import com.app.nobrokerhood.models.AutoLoginModel;
import com.app.nobrokerhood.models.Contact;
import com.app.nobrokerhood.models.DailyHelps;
import com.app.nobrokerhood.models.ForumQuestionModel;
import com.app.nobrokerhood.models.RemoteConfigTileWrapper;
import com.app.nobrokerhood.models.Society;
import com.app.nobrokerhood.models.SocietyBlock;
import com.app.nobrokerhood.models.ThreadDetails;
import com.app.nobrokerhood.models.Verified;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Application: a singleton that screens use as a Context, and the holder of state that screens
 * hand on to each other (the selected flat, pending push targets, lists kept between screens).
 */
public class DoorAppController extends Application {
    /**
     * Assigned only in onCreate.
     */
    private static DoorAppController instance;

    /**
     * These statics live as long as the process and are shared by every screen that touches them.
     */
    public static long lastTimestamp;
    public static ArrayList<Society> societies;
    public static ArrayList<SocietyBlock> societyBlocks;
    public static ArrayList<Apartment> apartments;

    public FirebaseRemoteConfig remoteConfig;
    public RemoteConfigTileWrapper remoteConfigTile;
    public List<Contact> items;
    public List<Contact> contacts;
    public List<DailyHelps> dailyHelps;
    public List<ThreadDetails> threadDetails;
    public ForumQuestionModel forumQuestion;
    public CallbackListener callback;
    public InitListener initListener;
    public DoneListener doneListener;
    public VerificationListener verificationListener;
    public boolean flag;
    public boolean enabled;
    public boolean paused;
    public boolean initialized;
    public int retryCount;
    public int noticeCount;
    public int cachedValue;
    public long expiryMillis;

    private Apartment apartment;
    private AutoLoginModel autoLoginModel;
    private String deviceToken;
    private int pendingId;
    private int count;
    private String currentThreadKey;
    private String currentChatSpace;
    /**
     * Both maps are final and returned by reference, so callers change them in place and every
     * reader sees the change.
     */
    private final Map<String, Object> reviewLists = new HashMap<>();
    private final Map<String, Object> visitorRatingMap = new HashMap<>();

    // A push or link that opened the app parks its chat/forum target here until the screen that
    // shows it reads it: society id, thread id, forum id, reply id, and whether several messages
    // or forum posts are waiting.
    private String pendingSocietyId;
    private String pendingThreadId;
    private String pendingForumId;
    private String pendingReplyId;
    private boolean multipleMessages;
    private boolean forumOrReplyLike;

    /**
     * The synchronized keyword guards only this read. The result is null before onCreate.
     */
    public static synchronized DoorAppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // AppContextHolder is initialized before anything else here; ApiRequest queues through
        // AppContextHolder.getInstance(), so it needs this done first.
        AppContextHolder.getInstance().init(this);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // setDefaultsAsync loads the defaults in the background, so a read right after startup may
        // not see them yet.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        com.orm.SugarContext.init(this);
        com.vanniktech.emoji.EmojiManager.install(new com.vanniktech.emoji.google.GoogleEmojiProvider());
    }

    public String getAppServerUrl() {
        return ApiUrls.serverUrl;
    }

    public Apartment getApartment() {
        return apartment;
    }

    public void setApartment(Apartment apartment) {
        this.apartment = apartment;
    }

    /**
     * Returns the same field as getApartment.
     */
    public Apartment getCurrentApartment() {
        return apartment;
    }

    /**
     * Returns pendingSocietyId, the same value as getPendingSocietyId.
     */
    public String getCurrentSocietyId() {
        return pendingSocietyId;
    }

    public AutoLoginModel getAutoLoginModel() {
        return autoLoginModel;
    }

    public void setAutoLoginModel(AutoLoginModel autoLoginModel) {
        this.autoLoginModel = autoLoginModel;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public int getPendingId() {
        return pendingId;
    }

    public void setPendingId(int pendingId) {
        this.pendingId = pendingId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCurrentThreadKey() {
        return currentThreadKey;
    }

    public void setCurrentThreadKey(String currentThreadKey) {
        this.currentThreadKey = currentThreadKey;
    }

    public String getCurrentChatSpace() {
        return currentChatSpace;
    }

    public void setCurrentChatSpace(String currentChatSpace) {
        this.currentChatSpace = currentChatSpace;
    }

    public Map<String, Object> getReviewLists() {
        return reviewLists;
    }

    public Map<String, Object> getVisitorRatingMap() {
        return visitorRatingMap;
    }

    public void setPendingSocietyId(String pendingSocietyId) {
        this.pendingSocietyId = pendingSocietyId;
    }

    public String getPendingThreadId() {
        return pendingThreadId;
    }

    public void setPendingThreadId(String pendingThreadId) {
        this.pendingThreadId = pendingThreadId;
    }

    public String getPendingForumId() {
        return pendingForumId;
    }

    public void setPendingForumId(String pendingForumId) {
        this.pendingForumId = pendingForumId;
    }

    public String getPendingReplyId() {
        return pendingReplyId;
    }

    public void setPendingReplyId(String pendingReplyId) {
        this.pendingReplyId = pendingReplyId;
    }

    public boolean getForumOrReplyLike() {
        return forumOrReplyLike;
    }

    public void setForumOrReplyLike(boolean forumOrReplyLike) {
        this.forumOrReplyLike = forumOrReplyLike;
    }

    /**
     * Writes the public field enabled, which callers can also set directly.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getPendingSocietyId() {
        return pendingSocietyId;
    }

    /**
     * The field is primitive, so the boxed result is never null.
     */
    public Boolean getMultipleMessages() {
        return multipleMessages;
    }

    public void setMultipleMessages(boolean multipleMessages) {
        this.multipleMessages = multipleMessages;
    }

    public interface CallbackListener {
        void onCallback();
    }

    public interface InitListener {
        void onInit();
    }

    public interface DoneListener {
        void onDone();
    }

    public interface VerificationListener {
        void onVerified(Verified verified);

        void onVerificationFailed();

        // A push that removes the approval screen ends the wait the same way as a failed check.
        default void onVerificationCancelled() {
            onVerificationFailed();
        }
    }

}
