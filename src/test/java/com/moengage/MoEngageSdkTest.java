package com.moengage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import sdkservers.SdkServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class MoEngageSdkTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SdkServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new SdkServerStandIn();
        SdkConfig.getConfig().baseUrl = server.url() + "/";
        PushManager.getInstance().refreshToken(context, "push-token-1");
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void geofenceFetchSendsLocationAndKeepsParsableFences() throws Exception {
        LocationRepository repository = new LocationRepository(new GeofenceLocalStore(context),
                new RemoteDataSource(new ApiManager()));
        server.reply("/v1/geoFences", 500, "");
        assertFalse(repository.fetchGeofence(new GeoLocation(12.5, 77.25), true).success);
        assertEquals(0, repository.getLastFetchTime());

        String fence = "{\"transitionType\":\"%s\",\"lat\":12.5,\"lng\":77.25,\"distance\":100,\"geoId\":\"%s\",\"cid\":\"c1\"%s}";
        server.reply("/v1/geoFences", 200, "{\"result\":\"OK\",\"fencesInfo\":["
                + String.format(fence, "enter", "g1", "") + ","
                + String.format(fence, "dwell", "g2", ",\"ldelay\":60000") + ","
                + String.format(fence, "dwell", "g3", ",\"expiry\":3600") + ","
                + String.format(fence, "leave", "g4", "") + "]}");
        FetchResponse response = repository.fetchGeofence(new GeoLocation(12.5, 77.25), true);

        JSONObject query = new JSONObject(server.received("/v1/geoFences")).getJSONObject("query_params");
        assertEquals("12.5", query.getString("lat"));
        assertEquals("77.25", query.getString("lng"));
        assertTrue(query.getBoolean("isForeground"));
        assertEquals("push-token-1", query.getString("push_id"));
        assertTrue(response.success);
        assertEquals(2, response.geofences.size());
        assertEquals(4, response.geofences.get(1).transitionType);
        assertTrue(repository.getLastFetchTime() > 0);
        repository.saveGeofences(response.geofences);
        assertEquals(Arrays.asList("g1:c1", "g2:c1"), repository.getGeofenceIds());
    }

    @Test
    public void inboxSyncHandsEachCampaignToThePushHandler() throws Exception {
        server.reply("/v1/getAndroidInboxMessages", 200, "{\"on_app_open\":true,\"messagesInfo\":["
                + "{\"data\":{\"gcm_title\":\"Water cut\",\"count\":5}},{\"other\":1}]}");
        final boolean[] done = {false};
        int before = PushManager.getInstance().getPushHandler().getHandledPayloads().size();

        new PushAmpServerSyncTask(context, true, new JobCallback(callback -> done[0] = true)).execute();

        JSONObject query = new JSONObject(server.received("/v1/getAndroidInboxMessages")).getJSONObject("query_params");
        assertTrue(query.getBoolean("on_app_open"));
        assertEquals("0", query.getString("last_updated"));
        assertTrue(done[0]);
        java.util.List<Map<String, String>> handled = PushManager.getInstance().getPushHandler().getHandledPayloads();
        assertEquals(before + 1, handled.size());
        Map<String, String> campaign = handled.get(before);
        assertEquals("Water cut", campaign.get("gcm_title"));
        assertEquals("5", campaign.get("count"));
        assertEquals("remote_inbox", campaign.get("moe_push_source"));
        assertEquals("true", campaign.get("from_appOpen"));
        assertTrue(SharedPrefs.getInstance(context).getLastSyncTime() > 0);
    }
}
