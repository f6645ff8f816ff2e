package com.app.nobrokerhood.dailyhelp;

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

import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

/** The daily-help/directory tests: the backend stand-in on 18080 and the seed user (Asha, flat A-101 of Green Meadows) signed in through the app. */
final class DailyHelpTestSupport {
    private DailyHelpTestSupport() {
    }

    static BackendServer startBackend() throws Exception {
        return BackendServer.start(18080);
    }

    /** Runs the main looper until the condition holds (Volley answers on other threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs the seed user in with the stored credentials and stores the user's data and flat, as the splash does. */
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
        app.setApartment(AppUtils.getInstance().resolveSelectedApartment().getApartment());
    }
}
