package com.moengage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stubs.backend.Store.rec;

import android.content.Context;

import com.google.gson.JsonObject;
import com.moe.pushlibrary.models.GeoLocation;
import com.moengage.core.SdkConfig;
import com.moengage.core.SharedPrefs;
import com.moengage.core.model.JobCallback;
import com.moengage.geofence.internal.model.FetchResponse;
import com.moengage.geofence.internal.repository.ApiManager;
import com.moengage.geofence.internal.repository.GeofenceLocalStore;
import com.moengage.geofence.internal.repository.LocationRepository;
import com.moengage.geofence.internal.repository.RemoteDataSource;
import com.moengage.push.PushManager;
import com.moengage.pushamp.internal.sync.remote.PushAmpServerSyncTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer;
import stubs.backend.Store;

@RunWith(RobolectricTestRunner.class)
public class MoEngageSdkTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        SdkConfig.getConfig().baseUrl = server.url();
        PushManager.getInstance().refreshToken(context, "push-token-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void fence(String geoId, String type, double lat, Object... more) {
        JsonObject f = rec("geoId", geoId, "cid", "c1", "lat", lat, "lng", 77.6, "distance", 100, "transitionType", type);
        for (int i = 0; i < more.length; i += 2) f.addProperty((String) more[i], (Number) more[i + 1]);
        server.store().insert("geofences", f);
    }

    @Test
    public void geofenceFetchKeepsNearbyParsableFencesAndReportsHits() throws Exception {
        LocationRepository repository = new LocationRepository(new GeofenceLocalStore(context),
                new RemoteDataSource(new ApiManager()));
        fence("g1", "enter", 12.9);
        fence("g2", "dwell", 12.9, "ldelay", 60000);
        fence("g3", "dwell", 12.9, "expiry", 3600);
        fence("g4", "leave", 12.9);
        fence("far", "enter", 19.0);

        FetchResponse response = repository.fetchGeofence(new GeoLocation(12.91, 77.6), true);
        assertTrue(response.success);
        assertEquals(2, response.geofences.size());
        assertEquals(4, response.geofences.get(1).transitionType);
        long fetchedAt = repository.getLastFetchTime();
        assertTrue(fetchedAt > 0);
        repository.saveGeofences(response.geofences);
        assertEquals(Arrays.asList("g1:c1", "g2:c1"), repository.getGeofenceIds());

        repository.geofenceHit(new GeoLocation(12.9, 77.6), "g1:c1", "enter", false);
        JsonObject hit = server.store().table("geofence_hits").get(0);
        assertEquals("g1:c1", Store.str(hit, "geoIds"));
        assertEquals("push-token-1", Store.str(hit, "push_id"));

        server.stop();
        assertFalse(repository.fetchGeofence(new GeoLocation(12.91, 77.6), true).success);
        assertEquals(fetchedAt, repository.getLastFetchTime());
    }

    @Test
    public void inboxSyncHandsEachNewCampaignToThePushHandler() {
        SharedPrefs.getInstance(context).setLastSyncTime(5000);
        JsonObject data = rec("gcm_title", "Water cut", "count", 5);
        server.store().insert("inbox_messages", rec("pushId", "push-token-1", "createdAt", 9000, "data", data));
        server.store().insert("inbox_messages", rec("pushId", "push-token-1", "createdAt", 4000, "data", rec("gcm_title", "Old")));
        server.store().insert("inbox_messages", rec("pushId", "other-device", "createdAt", 9000, "data", rec("gcm_title", "Not mine")));
        final boolean[] done = {false};
        List<Map<String, String>> handled = PushManager.getInstance().getPushHandler().getHandledPayloads();
        int before = handled.size();

        new PushAmpServerSyncTask(context, true, new JobCallback(callback -> done[0] = true)).execute();

        assertTrue(done[0]);
        assertEquals(before + 1, handled.size());
        Map<String, String> campaign = handled.get(before);
        assertEquals("Water cut", campaign.get("gcm_title"));
        assertEquals("5", campaign.get("count"));
        assertEquals("remote_inbox", campaign.get("moe_push_source"));
        assertEquals("true", campaign.get("from_appOpen"));
        assertTrue(SharedPrefs.getInstance(context).getLastSyncTime() > 5000);
    }
}
