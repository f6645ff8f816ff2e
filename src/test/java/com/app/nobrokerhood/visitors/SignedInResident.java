package com.app.nobrokerhood.visitors;

import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.SigninResponse;
import com.app.nobrokerhood.models.UserDataWrapper;
import com.app.nobrokerhood.utilities.AppUtils;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;
import stubs.backend.Store;

/** The backend stand-in on 18080 and Asha (flat A-101, apartment a1) signed in through the app's own login. */
final class SignedInResident {
    final BackendServer server;

    SignedInResident() throws IOException {
        server = startOn18080();
        DoorAppController app = DoorAppController.getInstance();
        PreferenceStore.getInstance().putString(app, "user_email", "asha.rao@example.com");
        PreferenceStore.getInstance().putString(app, "user_password", "Asha@1234");
        final boolean[] done = new boolean[2];
        AppUtils.getInstance().loginUser(app, new ResponseCallback<SigninResponse>() {
            @Override
            public void onSuccess(SigninResponse data) {
                done[0] = true;
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
        await(() -> done[0]);
        AppUtils.getInstance().refreshUserData(app, new ResponseCallback<UserDataWrapper>() {
            @Override
            public void onSuccess(UserDataWrapper data) {
                done[1] = true;
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
        await(() -> done[1]);
        PreferenceStore.getInstance().putString(app, "society_id", "s1");
        app.setApartment(AppUtils.getInstance().resolveSelectedApartment().getApartment());
    }

    /** Other builds on this machine may hold the port for a while: wait for it. */
    private static BackendServer startOn18080() throws IOException {
        long end = System.currentTimeMillis() + 120_000;
        while (true) {
            try {
                return BackendServer.start(18080);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                try {
                    Thread.sleep(250);
                } catch (InterruptedException ie) {
                    throw new IOException(ie);
                }
            }
        }
    }

    void stop() {
        server.stop();
    }

    /** A visitor the gate has registered for flat a1, waiting for the resident's answer. */
    JsonObject waitingVisitor(String name, String type) {
        long now = System.currentTimeMillis();
        return server.store().insert("visits", Store.rec("apartmentId", "a1", "visitorType", type, "visitorName", name,
                "phone", "9000000001", "approvalType", "WAITING", "active", true, "expectedInTime", now,
                "expectedOutTime", now + 3_600_000L, "createdOn", now,
                "visitingApartment", Store.rec("id", "a1", "name", "A-101")));
    }

    /** Runs the main looper (where Volley answers) until the condition holds, for at most 10 s. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
