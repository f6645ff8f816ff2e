/*
 * Tests ChatLoginManager's chat sign-in against a backend started per test. A successful login
 * stores the saved push token and the name under the user's chat meta node. A refused Firebase
 * sign-in leads the manager to register the user with the backend. Repeated refusals leave the
 * manager in state 3, which is also reported to its listener. setUp saves an fcm_token preference
 * before any login so there is a token to publish.
 */
package com.app.nobrokerhood.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.ChatLoginManager;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/** Chat login: signs in to chat, publishes the push token under the chat user; a refused sign-in registers the user with the backend. */
@RunWith(RobolectricTestRunner.class)
public class ChatLoginTest {
    private BackendServer backend;
    /**
     * A bare AppCompatActivity, passed to ChatLoginManager.getInstance as its context.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        TestSupport.signIn();
        PreferenceStore.getInstance().putString(DoorAppController.getInstance(), "fcm_token", "token-1");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void loginPublishesThePushTokenOfTheChatUser() throws Exception {
        ChatLoginManager manager = ChatLoginManager.getInstance(activity);
        manager.login();
        // Polls the manager's loginState field directly until it reaches 2.
        TestSupport.waitFor(() -> manager.loginState == 2);

        assertTrue(manager.isChatReady());
        String me = AppUtils.getInstance().getAuthUserId(activity);
        // token-1 is the fcm_token saved in setUp.
        assertEquals("token-1", ChatTestSupport.read("chat/s1/users/" + me + "/meta/pushToken"));
        assertEquals("Asha Rao", ChatTestSupport.read("chat/s1/users/" + me + "/meta/name"));
    }

    @Test
    public void refusedSignInRegistersTheChatUser() throws Exception {
        // Creates the refused sign-in: a sign-in with another password, then a sign-out, before
        // the manager logs in.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("9876543210@chat-user.example", "an-old-password");
        FirebaseAuth.getInstance().signOut();

        ChatLoginManager.getInstance(activity).login();
        // Waits until the backend store holds a chatUsers record with userId u1.
        TestSupport.waitFor(() -> backend.store().first("chatUsers", "userId", "u1") != null);

        assertEquals("9876543210@chat-user.example", backend.store().first("chatUsers", "userId", "u1").get("email").getAsString());
    }

    @Test
    public void signInThatKeepsBeingRefusedEndsAsFailed() throws Exception {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("9876543210@chat-user.example", "an-old-password");
        FirebaseAuth.getInstance().signOut();
        ChatLoginManager manager = ChatLoginManager.getInstance(activity);
        final int[] told = {0};
        // The listener copies each reported state into told, so the test can wait for the value 3.
        manager.setLoginListener(state -> told[0] = state);

        manager.login();
        TestSupport.waitFor(() -> told[0] == 3);
        assertEquals(3, manager.loginState);
    }
}
