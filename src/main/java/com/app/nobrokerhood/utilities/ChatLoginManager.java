/*
 * Signs the stored app user in to Firebase Authentication for chat, registers them through the
 * backend when sign-in fails, and then publishes the device's push token and prefetches contacts.
 * Callers get the shared instance through getInstance, may set a LoginListener, and then call
 * login(), which sets firebaseAuth before the asynchronous sign-in runs. Progress is kept in the
 * public loginState field and reported to the single listener. A failed sign-in sends a register
 * request, and its success starts sign-in again, bounded by the static retryCount. Logout signs
 * out and deletes the locally cached threads, contacts and forum questions.
 */
package com.app.nobrokerhood.utilities;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.activities.SelectContactActivity;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.ForumQuestionModel;
import com.app.nobrokerhood.models.MyEvent;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.ThreadDetails;
import com.app.nobrokerhood.models.User;
import com.app.nobrokerhood.models.UserContact;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.orm.SugarRecord;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ChatLoginManager {
    private final HashMap errors = new HashMap() ;
    private static ChatLoginManager instance;
    /**
     * Holds the first context ever passed to getInstance, and later contexts are ignored. The
     * sign-in listener casts it to Activity, so that first context must be an Activity when login
     * runs.
     */
    private static Context appContext;
    /**
     * Counts failed sign-ins that led to a registration; it is static and every getInstance call
     * resets it to 0.
     */
    private static int retryCount = 0;
    /**
     * Assigned only in login(), yet loginWithFirebase and its retry path dereference it, so
     * login() must run first.
     */
    private FirebaseAuth firebaseAuth;

    // -1 not started, 1 logging in, 2 logged in, 3 failed
    public int loginState = -1;
    public interface LoginListener {
        void onLoginStateChanged(int state);
    }
    /**
     * Only one listener is kept, and setLoginListener replaces any earlier one.
     */
    private LoginListener loginListener;
    String chatPassword = "";

    private ChatLoginManager() {

    }

    /**
     * Deletes every row of the three cached tables and logs how many rows each lost, which is 0
     * for a table that was already empty.
     */
    public void deleteCachedData(){
        int tDAffected = SugarRecord.deleteAll(ThreadDetails.class);
        int uCAffected = SugarRecord.deleteAll(UserContact.class);
        int frAffected = SugarRecord.deleteAll(ForumQuestionModel.class);
        Logger.error("contact_not_saved", "on Changed Perform delete Opp::ThreadDetails:" + tDAffected + ", UserContact:" + uCAffected+",Delete forum:"+frAffected);
    }
    private void loginWithFirebase() throws UnsupportedEncodingException, NoSuchAlgorithmException {

        // An existing Firebase session skips the credential step, so no auth_success event is
        // posted and no secured-configuration fetch happens on this path.
        if (isFirebaseLoggedIn()) {
            onLoginSuccess();
            AppUtils.getInstance().logEvent("Chat","OldLogin");
        } else {
            AppUtils.getInstance().logEvent("Chat","AttemptingNewLogin");

            // The email is the phone with spaces and the +91 prefix removed, e.g. "+91 98765
            // 43210" becomes "9876543210", followed by the fixed domain.
            String email = AppUtils.getInstance().getStoredUser(appContext).getPerson().getPhone().replaceAll(" ","").replaceAll("\\+91","")+"@chat-user.example";
            User user = AppUtils.getInstance().getStoredUser(appContext);
            // The password is the SHA-1 hex of the unstripped phone, the account creation value
            // and a constant, so a given user always derives the same password and none needs
            // storing.
            chatPassword = AppUtils.getInstance().sha1Hex(user.getPerson().getPhone() + user.getCreatedOn() + "PASSWORD_SALT_PLACEHOLDER");
            // The completion listener is tied to the context as an Activity. A non-Activity
            // context throws ClassCastException here, outside the try block below.
            firebaseAuth.signInWithEmailAndPassword(email, chatPassword)
                    .addOnCompleteListener((Activity) appContext, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            try {
                                if (task.isSuccessful()) {
                                    firebaseAuth.getCurrentUser();
                                    onLoginSuccess();
                                    MyEvent myEvent = new MyEvent();
                                    myEvent.setKey("auth_success");
                                    EventBus.getDefault().post(myEvent);
                                    AppUtils.getInstance().fetchSecuredConfiguration();
                                    AppUtils.getInstance().logEvent("Chat","SigninSuccess");
                                    Logger.verbose("chatLoginStatus","login success");
                                } else {
                                   // Allows two registrations. On the first failure the count goes
                                   // from 0 to 1 and the user is registered, and on the second it
                                   // goes from 1 to 2 and the user is registered again. The third
                                   // failure sees 2 > 1, sets state 3 and notifies the listener.
                                   if(retryCount > 1){
                                       loginState = 3;
                                       if (loginListener != null) {
                                           loginListener.onLoginStateChanged(loginState);
                                       }
                                       return;
                                   }
                                   retryCount++;
                                    Logger.verbose("chatLoginStatus","login fail create new user");
                                    registerChatUser();
                                    AppUtils.getInstance().logEvent("Chat","SigninFailed");
                                }
                            } catch (Exception ex) {
                                Logger.logException(ex);
                            }
                        }
                    });
        }
    }

    /**
     * Asks the backend to create the chat account for the current phone. An sts of 1 starts
     * sign-in again, which can lead back here until retryCount stops it. Any other outcome only
     * sets loginState to 3, and the listener is not called on this path.
     */
    private void registerChatUser(){
        ResponseCallback<Response> responseCallback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                if(response.getSts() == 1){
                    try {
                        loginWithFirebase();
                    }catch (Exception e){
                        Logger.logException(e);
                    }
                }else{
                    loginState = 3;
                }
            }

            @Override
            public void onError(VolleyError error) {
                loginState = 3;
            }
        };
        Map<String,String> paramMap = new HashMap<>();
        paramMap.put("phone",AppUtils.getInstance().getPhoneNumber(appContext));
        new ApiRequest<>(ApiUrls.CHAT_REGISTER_URL,paramMap,Request.Method.POST,responseCallback,Response.class).execute();
    }

    /**
     * Creates the singleton on first call without locking. Every call resets retryCount to 0, and
     * this also restarts the cap for a sign-in still in flight.
     */
    public static ChatLoginManager getInstance(Context context) {
        if(instance == null){
            instance = new ChatLoginManager();
        }
        if(appContext==null) {
            appContext = context;
        }
        retryCount = 0;
        return instance;
    }

    /**
     * State 1 is set without calling the listener.
     */
    public void login() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        loginState = 1;
        firebaseAuth = FirebaseAuth.getInstance();
        loginWithFirebase();
    }

    public boolean isFirebaseLoggedIn() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Reads the live FirebaseAuth session rather than loginState, and counts a current user
        // with a non-null uid as signed in.
        if (user != null && user.getUid() != null) {
            return true;
        }
        return false;
    }
    /**
     * The push token is written before loginState becomes 2. An exception there is caught, which
     * skips the state change, the contact prefetch and the listener call.
     */
    public void onLoginSuccess()  {
        try {
            updateChatToken();
            loginState = 2;
            Logger.error("contact_not_saved","after login success ");
            prefetchContacts();
            if (loginListener != null) {
                loginListener.onLoginStateChanged(loginState);
            }
            Logger.error("success", "login success to firebase auth");
        }catch (Exception e){
            Logger.logException(e);
        }
    }

    /**
     * Both branches only log the cached contact count. The fetch through a newly constructed
     * SelectContactActivity runs in either case and uses the stored appContext.
     */
    public void prefetchContacts() {
        Logger.verbose("contact_not_saved", "===============Prefetch society contacts===================");
        SelectContactActivity selectContactActivity = new SelectContactActivity();
        if (SugarRecord.count(UserContact.class) > 0) {
            Logger.error("TAG", "contacts found : " + SugarRecord.count(UserContact.class));
        }else{
            Logger.error("TAG", "contacts found : " + SugarRecord.count(UserContact.class));
        }
        selectContactActivity.fetchContacts(appContext);
    }

    public void updateChatToken(){
        String userId = AppUtils.getInstance().getAuthUserId(appContext);
        // Goes on when either a stored auth user id or a Firebase session exists; with both
        // missing there is nothing to write.
        if (TextUtils.isEmpty(userId) && !isFirebaseLoggedIn()){
            return;
        }
        // The user must also be marked verified in preferences and AppUtils.hasNoActionApartment
        // must hold, or nothing is written.
        if (!PreferenceStore.getInstance().getBoolean(appContext,"userVerifiedPref",		false)){
            return;
        }
        if (!AppUtils.hasNoActionApartment()){
            return;
        }
        String fcmToken = AppUtils.getFcmToken();
        Logger.verbose("firebase_push_token","fcmToken::::-->>"+(TextUtils.isEmpty(fcmToken) ? "empty" : "present"));
        // Nothing is written without an FCM token or, checked below, without a selected society.
        if (!TextUtils.isEmpty(fcmToken)) {
            DatabaseReference dataRef = FirebaseDatabase.getInstance().getReference();
            String societyId = AppUtils.getInstance().getSelectedSocietyId(appContext);
            if (TextUtils.isEmpty(societyId)){
                return;
            }
            DatabaseReference ref = dataRef.child(DataKey.CHAT.toString()).child(societyId);
            String userName = AppUtils.getInstance().getUserName(appContext);
            String pictureUrl = AppUtils.getInstance().getUserPhotoUrl(appContext);
            HashMap<String,Object> meta = new HashMap<>();
            meta.put(DataKey.NAME.toString(),userName);
            meta.put("pictureURL",pictureUrl);
            meta.put("pushToken",fcmToken);
            meta.put("deviceType","Android");
            // updateChildren merges just these four fields under
            // CHAT/<society>/users/<userId>/meta and leaves the other children of meta untouched.
            // The result is only logged.
            ref.child("users/"+userId+"/meta")
                    .updateChildren(meta).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if(task.isSuccessful()){
                        Logger.verbose("firebase_push_token","added successfully:"+userId);
                    }else{
                        Logger.verbose("firebase_push_token","not added");
                    }
                }
            });
        }
    }

    /**
     * Sign-out, removal of the stored auth user id and the cache wipe run in that order. An
     * exception stops the remaining steps and is only logged, and loginState is left as it was.
     */
    public void logout(){
        try {
            FirebaseAuth.getInstance().signOut();
            PreferenceStore.getInstance().remove(appContext, "auth_user_id");
            deleteCachedData();
            Logger.verbose("contact_not_saved", "On logout ");
        }catch (Exception e){
            Logger.logException(e);
        }
    }
    public void setLoginListener(LoginListener listener) {
        this.loginListener = listener;
    }

    /** Chat can be used once the chat account is signed in. */
    public boolean isChatReady() {
        return isFirebaseLoggedIn();
    }


}
