package com.app.nobrokerhood.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.SigninResponse;
import com.app.nobrokerhood.models.UserDataWrapper;
import com.app.nobrokerhood.utilities.AppUtils;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** The chat part's tests: the seed user signed in through the app against the backend stand-in on 18080. */
final class ChatTestSupport {
    private ChatTestSupport() {
    }

    /** Runs the main looper until the condition holds (Volley and Rx answer on other threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs the seed user in and stores the user's data, as the splash does; the chat society is s1. */
    static void signIn() throws Exception {
        DoorAppController app = DoorAppController.getInstance();
        PreferenceStore.getInstance().putString(app, "user_email", "asha.rao@example.com");
        PreferenceStore.getInstance().putString(app, "user_password", "Asha@1234");
        final Object[] done = new Object[1];
        AppUtils.getInstance().loginUser(app, new ResponseCallback<SigninResponse>() {
            @Override
            public void onSuccess(SigninResponse result) {
                AppUtils.getInstance().refreshUserData(app, new ResponseCallback<UserDataWrapper>() {
                    @Override
                    public void onSuccess(UserDataWrapper data) {
                        done[0] = data;
                    }

                    @Override
                    public void onError(VolleyError error) {
                        done[0] = error;
                    }
                });
            }

            @Override
            public void onError(VolleyError error) {
                done[0] = error;
            }
        });
        waitFor(() -> done[0] != null);
        assertTrue("sign-in failed: " + done[0], done[0] instanceof UserDataWrapper);
        PreferenceStore.getInstance().putString(app, "society_id", "s1");
        PreferenceStore.getInstance().putBoolean(app, "userVerifiedPref", true);
    }

    /** The value at the path of the Realtime Database stand-in, read as the app reads it. */
    static Object read(String path) throws Exception {
        final Object[] value = new Object[1];
        final boolean[] done = new boolean[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                done[0] = true;
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return value[0];
    }

    /** A chat user of society s1 with a name, as the app's contact sync reads chat/<society>/users. */
    static void chatUser(String id, String name) {
        FirebaseDatabase.getInstance().getReference("chat/s1/users/" + id + "/meta/name").setValue(name);
    }

    /** A thread of society s1 between the given users (first one the owner), of the given type_v4. */
    static void thread(String key, long typeV4, String owner, String member) {
        Map<String, Object> t = new HashMap<>();
        t.put("details/type_v4", typeV4);
        t.put("details/type", 0);
        t.put("users/" + owner + "/status", "owner");
        t.put("users/" + member + "/status", "member");
        t.put("lastMessage/payload", "hello");
        FirebaseDatabase.getInstance().getReference("chat/s1/threads/" + key).updateChildren(t);
    }
}
