/*
 * Base for the Robolectric sign-in tests: before each test it starts a fresh BackendServer on port
 * 18080 and takes the app singleton, and after each test it tears down every screen opened through
 * launch and then stops the server. Tests open screens with launch, then use await, or its helpers
 * awaitStarted and awaitToast, to keep running the main looper until the replies handled on the
 * server's threads have been processed. signedInAs stores credentials and runs the app's login and
 * user-data refresh, so a test can begin already signed in.
 */
package com.app.nobrokerhood.signin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.fragments.ContactUpdateListener;
import com.app.nobrokerhood.utilities.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/** The sign-in part's tests: the backend stand-in on 18080 (the app's server_url), screens started through Robolectric. */
@RunWith(RobolectricTestRunner.class)
public abstract class StartTestBase {
    protected BackendServer server;
    protected DoorAppController app;
    /**
     * Holds each controller that launch has set up, so stopAll can take every one of them down
     * after the test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(18080);
        app = DoorAppController.getInstance();
    }

    @After
    public void stopAll() {
        for (ActivityController<?> c : started) {
            try {
                // Swallowing the failure lets the remaining screens be taken down and server.stop
                // still run.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the flow
            }
        }
        // Runs after the loop whatever the screens did, since every test starts a new server on
        // the same port.
        server.stop();
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // Robolectric's setup() drives create, start, postCreate, resume and visible, so the
        // screen has been resumed and made visible by the time launch returns.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        // Builds an explicit intent for type with the app as context and no extras.
        return launch(type, new Intent(app, type));
    }

    /** Runs the main looper, with the clock following real time, until the condition holds (the server answers on other threads). */
    protected void await(String what, BooleanSupplier condition) {
        // Sets a 15-second wall-clock limit: about 1,500 rounds of the 10 ms sleep, fewer when the
        // condition itself is slow.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // Thrown as AssertionError, so the test fails with a message naming what it was
                // waiting for.
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // Sleeping gives the server threads time to work; idleFor then runs the
                // main-looper work that came due, such as replies posted there, before the
                // condition is checked again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The next screen the app starts that is of the given class (others started meanwhile are skipped). */
    protected Intent awaitStarted(Class<? extends Activity> target) {
        // A one-slot array, because the lambda can only write through a captured final reference.
        Intent[] found = new Intent[1];
        await(target.getSimpleName() + " to start", () -> {
            Intent next;
            // Each check drains the queue of started screens, and intents of other classes are
            // taken off and not returned, so a later awaitStarted cannot find them: with A then B
            // queued and target B, A is dropped and B is returned.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // Intents without a component are implicit ones and are skipped.
                if (next.getComponent() != null && target.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    protected String awaitToast() {
        // Any toast satisfies this, including one shown earlier in the test, and the text returned
        // is that of the latest one.
        await("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected String pref(String key) {
        return PreferenceStore.getInstance().getString(app, key, "");
    }

    /** Signs a seeded user in as the app does at start (stored credentials, then the user data). */
    protected void signedInAs(String username, String password) {
        // These are the same keys LauncherRun fills from -Dstart.user.
        PreferenceStore.getInstance().putString(app, "user_email", username);
        PreferenceStore.getInstance().putString(app, "user_password", password);
        // Set only in the refreshUserData callback, so await returns only after the login and then
        // the user-data refresh have both answered.
        boolean[] done = new boolean[1];
        AppUtils.getInstance().loginUser(app, new com.app.nobrokerhood.callbacks.ResponseCallback<com.app.nobrokerhood.models.SigninResponse>() {
            @Override
            public void onSuccess(com.app.nobrokerhood.models.SigninResponse r) {
                AppUtils.getInstance().refreshUserData(app, (ContactUpdateListener) () -> done[0] = true);
            }

            @Override
            public void onError(com.android.volley.VolleyError error) {
                throw new AssertionError(error);
            }
        });
        await("sign-in", () -> done[0]);
    }
}
