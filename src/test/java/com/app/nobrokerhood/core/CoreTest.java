/*
 * Exercises the app's shared core against a stub backend started on port 18080 for each test: the
 * preference store, the configured server URL, logins and secured calls through ApiRequest, and
 * the URL and date helpers. Requests finish asynchronously, so each test passes a ResponseCallback
 * that fills a one-element array and then polls with await, which pumps the main looper until the
 * slot is set. In the sign-in test the order matters: the refused login runs first, then the
 * accepted one, then a user-data refresh that relies on the session the accepted login leaves
 * behind.
 */
package com.app.nobrokerhood.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.backend.BackendServer;

/** The core that the whole app calls: settings, backend requests with the session, URL and date rules. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private BackendServer server;
    private DoorAppController app;

    @Before
    public void setUp() throws Exception {
        // The port must match the one in the configured server URL, which theServerURL test
        // asserts exactly.
        server = BackendServer.start(18080);
        app = DoorAppController.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void settingsKeepValuesUnderEveryNameTheCallersUse() {
        PreferenceStore prefs = PreferenceStore.getInstance();
        // Values written through putValue and save are read back through getBoolean, load and
        // getObject, so both styles of call must reach the same stored entries.
        prefs.putValue(app, "is_admin", true);
        assertTrue(prefs.getBoolean(app, "is_admin", false));
        prefs.save(app, "flat", new LinkedHashMap<>(Map.of("id", "a1")));
        assertEquals("a1", prefs.load(app, "flat", null, Map.class).get("id"));
        prefs.delete(app, "flat");
        // After delete, getObject falls back to the supplied default, null here.
        assertNull(prefs.getObject(app, "flat", null, Map.class));
    }

    @Test
    public void theServerURLIsTheRemoteConfigSettingOnThisMachine() {
        assertEquals("http://127.0.0.1:18080/", ApiUrls.serverUrl);
    }

    @Test
    public void signInKeepsTheSessionAndAWrongPasswordIsRefused() {
        // A one-element array lets the anonymous callback, which may capture only effectively
        // final locals, hand its result back to the test.
        SigninResponse[] wrong = new SigninResponse[1];
        post("9876543210", "wrong", r -> wrong[0] = r);
        await(() -> wrong[0] != null);
        // A refused login still arrives through onSuccess, with sts 0 and a non-empty message; the
        // accepted one below has sts 1.
        assertEquals(0, wrong[0].getSts());
        assertFalse(wrong[0].getMsg().isEmpty());

        SigninResponse[] right = new SigninResponse[1];
        post("9876543210", "Asha@1234", r -> right[0] = r);
        await(() -> right[0] != null);
        assertEquals(1, right[0].getSts());

        // the session that sign-in opened lets the signed-in user's data through
        UserDataWrapper[] data = new UserDataWrapper[1];
        // This call has no credentials of its own, so it succeeds only if the previous login
        // stored a session; the name assertion then reads what the refresh saved.
        AppUtils.getInstance().refreshUserData(app, new ResponseCallback<UserDataWrapper>() {
            @Override
            public void onSuccess(UserDataWrapper result) {
                data[0] = result;
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
        await(() -> data[0] != null);
        assertEquals("Asha Rao", AppUtils.getInstance().getUserName(app));
    }

    @Test
    public void aSecuredCallWithoutASessionIsAnError() {
        VolleyError[] error = new VolleyError[1];
        // No login precedes this call in this test, so no session accompanies it; the backend's
        // 401 must reach onError rather than onSuccess.
        new ApiRequest<>(ApiUrls.baseUrl + "api/v1/secured/user/data", null, 0, new ResponseCallback<UserDataWrapper>() {
            @Override
            public void onSuccess(UserDataWrapper result) {
            }

            @Override
            public void onError(VolleyError e) {
                error[0] = e;
            }
        }, UserDataWrapper.class).execute();
        await(() -> error[0] != null);
        assertEquals(401, error[0].networkResponse.statusCode);
    }

    @Test
    public void urlsAndDatesAreFormattedAsTheScreensShowThem() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("name", "Green Meadows");
        params.put("page", "2");
        // The LinkedHashMap keeps insertion order, so parameters appear as added, with the space
        // encoded as '+'.
        assertEquals("?name=Green+Meadows&page=2", AppUtils.getInstance().toQueryString(params));
        // A URL that already has a query gets the parameters joined with '&'; an empty map returns
        // the URL unchanged.
        assertEquals("http://h/x?a=1&name=Green+Meadows&page=2", AppUtils.buildUrl("http://h/x?a=1", params));
        assertEquals("http://h/x", AppUtils.buildUrl("http://h/x", new HashMap<>()));
        // The cast selects the Long overload; a null time gives an empty string rather than an
        // exception.
        assertEquals("", AppUtils.formatDate((Long) null, "dd MMM"));
        assertNotNull(AppUtils.formatDate(0L, "dd MMM, yyyy"));
    }

    private void post(String user, String password, java.util.function.Consumer<SigninResponse> done) {
        Map<String, String> params = new HashMap<>();
        params.put("username", user);
        params.put("password", password);
        // Login posts form parameters with method argument 1, whereas the secured call above
        // passes 0 and no parameters.
        new ApiRequest<>(ApiUrls.loginUrl + "login", params, 1, new ResponseCallback<SigninResponse>() {
            @Override
            public void onSuccess(SigninResponse result) {
                done.accept(result);
            }

            @Override
            public void onError(VolleyError error) {
            }
        }, SigninResponse.class).execute();
    }

    /**
     * Polls for up to 10 seconds. Each round advances the main looper's clock by 20 ms so that
     * posted and delayed callbacks run, then sleeps 10 ms so network threads can deliver. The
     * final assertion checks once more after the deadline.
     */
    private static void await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
