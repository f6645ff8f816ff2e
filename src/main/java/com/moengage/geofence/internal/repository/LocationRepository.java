/*
 * Coordinates geofence persistence and network calls. It builds requests from GeofenceLocalStore
 * data, sends them through RemoteDataSource, and exposes the stored last location, fetch time and
 * fence ids. A fetch only updates the last fetch time when the parsed response reports success.
 * Hit reports are sent without inspecting their response.
 */
package com.moengage.geofence.internal.repository;

import com.moe.pushlibrary.models.GeoLocation;
import com.moengage.core.CoreUtils;
import com.moengage.core.Logger;
import com.moengage.geofence.internal.model.FetchRequest;
import com.moengage.geofence.internal.model.FetchResponse;
import com.moengage.geofence.internal.model.Geofence;
import com.moengage.geofence.internal.model.HitRequest;

import java.util.List;

import org.json.JSONException;

public class LocationRepository {
    private GeofenceLocalStore localStore;
    private RemoteDataSource remoteSource;

    public LocationRepository(GeofenceLocalStore localStore, RemoteDataSource remoteSource) {
        this.localStore = localStore;
        this.remoteSource = remoteSource;
    }

    public FetchResponse fetchGeofence(GeoLocation location, boolean isForeground) throws JSONException {
        // A JSONException while reading the payload params propagates to the caller before any
        // network call is made.
        FetchRequest fetchRequest = new FetchRequest(localStore.getPayloadParams(), location, isForeground);
        FetchResponse fetchResponse = remoteSource.fetchGeofence(fetchRequest);
        Logger.info("LocationRepository fetchGeofence() : Api response: " + fetchResponse);
        // parseFetchResponse returns a response object on every path, so success can be read
        // without a null check. On failure the stored last fetch time stays unchanged.
        if (!fetchResponse.success)
            return fetchResponse;
        localStore.setLastFetchTime(CoreUtils.getCurrentTimeMillis());
        return fetchResponse;
    }

    /**
     * Any failure here, including JSON errors while building params, is logged and swallowed, so
     * callers get no signal.
     */
    public void geofenceHit(GeoLocation location, String geofenceIds, String transitionType, boolean isForeground) {
        try {
            HitRequest hitRequest = new HitRequest(localStore.getPayloadParams(), isForeground, location, transitionType, geofenceIds, localStore.getPushId());
            remoteSource.geofenceHit(hitRequest);
        } catch (Exception e) {
            Logger.error("LocationRepository geofenceHit() : ", e);
        }
    }

    public GeoLocation getLastLocation() {
        return localStore.getLastLocation();
    }

    public long getLastFetchTime() {
        return localStore.getLastFetchTime();
    }

    public List<String> getGeofenceIds() {
        return localStore.getGeofenceIds();
    }

    public void saveLastLocation(GeoLocation currentLocation) {
        localStore.saveLastLocation(currentLocation);
    }

    /**
     * Null or empty lists are ignored, so a fetch that yields no fences leaves the previously
     * stored ids in place.
     */
    public void saveGeofences(List<Geofence> geofences) {
        if (geofences != null && !geofences.isEmpty())
            localStore.saveGeofenceIds(geofences);
    }
}
