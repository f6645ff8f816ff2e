/*
 * Robolectric tests that drive the app's Home screen and its push service against the local
 * BackendServer and check what the com.moengage code did. They cover which geofences it keeps and
 * reports, which inbox message reaches the push handler, and how an in-app campaign shows, opens
 * its screen and goes away on Home. Each test gets a fresh server and a signed-in user from
 * TestSupport first. Data is seeded into the server's store tables before the screen or service
 * starts, and results are read back from the same store or from the SDK's singletons.
 */
package com.moengage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static stubs.backend.Store.rec;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.HomeActivity;
import com.app.nobrokerhood.activities.NoticeBoardActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.notifications.DoorFirebaseMessagingService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.moengage.core.SharedPrefs;
import com.moengage.inapp.InAppController;
import com.moengage.push.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer;
import stubs.backend.Store;

/** The copied MoEngage code as the app's own calls reach it: geofences and in-apps from Home's start, the inbox from a new push token. */
@RunWith(RobolectricTestRunner.class)
public class MoEngageSdkTest {
    private final DoorAppController app = DoorAppController.getInstance();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void fence(String geoId, String type, double lat) {
        // Every fence uses the device's longitude 77.5946, cid c1 and distance 200, so only lat
        // and transitionType differ between fences.
        server.store().insert("geofences", rec("geoId", geoId, "cid", "c1", "lat", lat, "lng", 77.5946, "distance", 200, "transitionType", type));
    }

    private static HomeActivity startHome() {
        // Robolectric's setup() runs Home through create, start and resume, so whatever Home's
        // start calls has already been called when this returns.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void homeStartFetchesTheFencesAroundTheDeviceAndReportsTheOneItIsIn() throws Exception {
        // The permission grant and the simulated fix come before Home starts, so a device position
        // exists when the fences are fetched.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        fence("g1", "enter", 12.9716);
        // This fence is 0.0184 degrees of latitude from the device (12.99 minus 12.9716), roughly
        // 2 km at about 111 km per degree, far outside its distance of 200.
        fence("g2", "enter", 12.99);
        fence("g3", "leave", 12.9716);

        startHome();

        List<JsonObject> hits = server.store().table("geofence_hits");
        // Waits on the same list object that the assertions below read.
        TestSupport.waitFor(() -> !hits.isEmpty());
        // g2 is 2 km off; g3's transition type is not one the SDK knows, so it is neither kept nor reported
        assertEquals("g1:c1;g2:c1;", SharedPrefs.getInstance(app).getGeofenceIds());
        // Of the two fences kept, only g1 contains the device, so exactly one hit is recorded, and
        // it names g1:c1 in the same geoId:cid form as the stored list.
        assertEquals(1, hits.size());
        assertEquals("g1:c1", Store.str(hits.get(0), "geoIds"));
        assertEquals("enter", Store.str(hits.get(0), "transitionType"));
    }

    @Test
    public void aNewPushTokenSyncsItsInboxIntoThePushHandler() throws Exception {
        long now = System.currentTimeMillis();
        // Only this message's pushId matches the token passed to onNewToken below; the
        // other-device message must not reach the handler, which the exact count checks.
        server.store().insert("inbox_messages", rec("pushId", "push-token-7", "createdAt", now, "data", rec("gcm_title", "Water cut", "count", 5)));
        server.store().insert("inbox_messages", rec("pushId", "other-device", "createdAt", now, "data", rec("gcm_title", "Not mine")));
        List<Map<String, String>> handled = PushManager.getInstance().getPushHandler().getHandledPayloads();
        // Counting from the current size keeps payloads handled earlier from being taken for this
        // sync.
        int before = handled.size();

        // setupService creates the service under Robolectric, and onNewToken is called directly,
        // as Firebase would call it for a new token.
        Robolectric.setupService(DoorFirebaseMessagingService.class).onNewToken("push-token-7");

        TestSupport.waitFor(() -> handled.size() > before);
        assertEquals(before + 1, handled.size());
        Map<String, String> campaign = handled.get(before);
        assertEquals("Water cut", campaign.get("gcm_title"));
        // The number 5 stored in data arrives as the string "5", because the payload is a map of
        // strings.
        assertEquals("5", campaign.get("count"));
        // These two keys are not in the stored message, so the sync itself added them.
        assertEquals("remote_inbox", campaign.get("moe_push_source"));
        assertEquals("true", campaign.get("from_appOpen"));
    }

    /**
     * Only the direct children of the content view are searched, so a matching view nested inside
     * another layout would give null.
     */
    private static TextView inApp(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof TextView && "Tank cleaning on Sunday".equals(((TextView) content.getChildAt(i)).getText().toString()))
                return (TextView) content.getChildAt(i);
        }
        return null;
    }

    @Test
    public void anInAppShowsOnHomeAndItsTapOpensItsScreenOnlyOnce() throws Exception {
        JsonArray actions = new JsonArray();
        // The NAVIGATE action names NoticeBoardActivity by its class name; after the tap, the test
        // expects that screen to start and the in-app view to be detached.
        actions.add(rec("type", "NAVIGATE", "navigationType", "SCREEN", "url", NoticeBoardActivity.class.getName()));
        actions.add(rec("type", "DISMISS"));
        server.store().insert("inapp_campaigns", rec("campaignId", "tank-1", "campaignName", "Tank", "templateType", "POP_UP",
                "expiry", System.currentTimeMillis() + 86400000L, "message", "Tank cleaning on Sunday", "actions", actions));

        HomeActivity home = startHome();
        // Waits until the SDK reports it can show in-apps before looking for the view.
        TestSupport.waitFor(() -> InAppController.getInstance().canShowInApp());
        TextView inApp = inApp(home);
        assertNotNull("no in-app on Home", inApp);
        inApp.performClick();

        // Other screens may be started first, so the queue is read until a NoticeBoardActivity
        // intent or its end; next is null if none was started.
        Intent next = shadowOf(home).getNextStartedActivity();
        while (next != null && !NoticeBoardActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(home).getNextStartedActivity();
        }
        assertNotNull("notice board not opened", next);
        // A null parent shows that the tap removed the in-app from Home's content view.
        assertNull(inApp.getParent());
        // tapped, and not persistent: the next start does not show it again
        HomeActivity again = startHome();
        TestSupport.waitFor(() -> InAppController.getInstance().canShowInApp());
        assertNull(inApp(again));
    }
}
