package com.app.nobrokerhood.facilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.api.ClassApiClient;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.Class;
import com.app.nobrokerhood.models.SigninResponse;
import com.app.nobrokerhood.presenter.ClassSubscriptionPresenterImpl;
import com.app.nobrokerhood.presenter.contract.ClassActionView;
import com.app.nobrokerhood.utilities.ActivityHelper;
import com.app.nobrokerhood.utilities.AppUtils;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

/** J7 rules through the subscription presenter: subscribing once, a second time is refused, unsubscribing. */
@RunWith(RobolectricTestRunner.class)
public class ClassSubscriptionTest {
    private BackendServer server;
    private final Object[] last = new Object[1];

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18080);
        server.store().insert("classes", JsonParser.parseString("{\"id\":\"c1\",\"societyId\":\"s1\",\"name\":\"Yoga\"}").getAsJsonObject());
        DoorAppController app = DoorAppController.getInstance();
        PreferenceStore.getInstance().putString(app, "user_email", "asha.rao@example.com");
        PreferenceStore.getInstance().putString(app, "user_password", "Asha@1234");
        AppUtils.getInstance().loginUser(app, new ResponseCallback<SigninResponse>() {
            public void onSuccess(SigninResponse result) { last[0] = result; }
            public void onError(VolleyError error) { last[0] = error; }
        });
        waitFor(() -> last[0] != null);
        assertTrue("sign-in failed: " + last[0], last[0] instanceof SigninResponse);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void subscribeOnceThenUnsubscribe() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClassSubscriptionPresenterImpl presenter = new ClassSubscriptionPresenterImpl(new ClassApiClient(), new ActivityHelper(activity));
        presenter.attachView(new ClassActionView() {
            public void showClassDetails(Class classObj) { last[0] = classObj; }
            public void refreshClasses() { last[0] = "refreshed"; }
            public void showErrorMessage(String errorMessage) { last[0] = errorMessage; }
            public void showGenericError() { last[0] = "generic"; }
            public void setRefreshing(boolean isShowing) { }
            public void showMessage(String message) { }
        });

        last[0] = null;
        presenter.loadUpcomingBookings("p1", "c1", "a1");
        waitFor(() -> last[0] != null);
        assertTrue(((Class) last[0]).isSubscribed());

        last[0] = null;
        presenter.loadUpcomingBookings("p1", "c1", "a1");
        waitFor(() -> last[0] != null);
        assertEquals("Already subscribed to Yoga", last[0]);

        last[0] = null;
        presenter.loadPastBookings("p1", "c1", "a1");
        waitFor(() -> last[0] != null);
        assertEquals("refreshed", last[0]);
        assertTrue(server.store().where("classSubscriptions", "classId", "c1").isEmpty());
    }
}
