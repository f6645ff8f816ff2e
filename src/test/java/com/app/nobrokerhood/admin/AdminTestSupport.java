package com.app.nobrokerhood.admin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.SigninResponse;
import com.app.nobrokerhood.models.UserDataWrapper;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.AppUtils;
import com.google.gson.JsonArray;

import java.util.Map;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

/** The admin part's tests: the seed user, admin of society s1 in the stand-in's data, signed in through the app. */
final class AdminTestSupport {
    private AdminTestSupport() {
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs the seed user in and stores the admin flag the way the home screen does (isAdminOfSelectedSociety). */
    static void signInAsAdmin(BackendServer server) throws Exception {
        JsonArray societies = new JsonArray();
        societies.add("s1");
        server.store().byId("users", "u1").add("adminSocieties", societies);
        DoorAppController app = DoorAppController.getInstance();
        PreferenceStore.getInstance().putString(app, "user_email", "asha.rao@example.com");
        PreferenceStore.getInstance().putString(app, "user_password", "Asha@1234");
        PreferenceStore.getInstance().putString(app, "society_id", "s1");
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
        PreferenceStore.getInstance().putBoolean(app, "is_admin",
                ((UserDataWrapper) done[0]).getData().getUser().isAdminOfSelectedSociety());
    }

    /** One request through the app's ApiRequest; the parsed answer (or the error). */
    static <T> Object call(String url, Map<String, String> params, int method, Class<T> type) throws Exception {
        final Object[] out = new Object[1];
        new ApiRequest<>(url, params, method, new ResponseCallback<T>() {
            @Override
            public void onSuccess(T result) {
                out[0] = result;
            }

            @Override
            public void onError(VolleyError error) {
                out[0] = error;
            }
        }, type).execute();
        waitFor(() -> out[0] != null);
        return out[0];
    }
}
