/*
 * Keeps geofence state in the SharedPrefs instance for the given context: the last fetch time, the
 * last location and the ids of saved fences. It also supplies request params and the push id for
 * outgoing calls. Fence ids are stored as one ';'-separated string, written by saveGeofenceIds and
 * split again by getGeofenceIds.
 */
package com.moengage.geofence.internal.repository;

import android.content.Context;

import com.moe.pushlibrary.models.GeoLocation;
import com.moengage.core.CoreUtils;
import com.moengage.core.RestUtils;
import com.moengage.core.SharedPrefs;
import com.moengage.core.model.RequestParams;
import com.moengage.geofence.internal.model.Geofence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class GeofenceLocalStore {
    private Context context;

    public GeofenceLocalStore(Context context) {
        this.context = context;
    }

    RequestParams getPayloadParams() throws JSONException {
        return RestUtils.getRequestParams(context);
    }

    long getLastFetchTime() {
        return SharedPrefs.getInstance(context).getLastFetchTime();
    }

    String getPushId() {
        return SharedPrefs.getInstance(context).getPushId();
    }

    /**
     * Splits the stored string back into ids, e.g. "g1;g2;" gives [g1, g2], because split drops
     * trailing empty strings. In that branch Arrays.asList returns a fixed-size list, so callers
     * cannot add or remove entries.
     */
    List<String> getGeofenceIds() {
        String stringIds = SharedPrefs.getInstance(context).getGeofenceIds();
        List<String> geofenceIds;
        if (CoreUtils.isEmpty(stringIds)) {
            geofenceIds = new ArrayList<>();
        } else {
            if (stringIds.contains(";"))
                geofenceIds = Arrays.asList(stringIds.split(";"));
            else {
                geofenceIds = new ArrayList<>();
                geofenceIds.add(stringIds);
            }
        }
        return geofenceIds;
    }

    GeoLocation getLastLocation() {
        return SharedPrefs.getInstance(context).getLastLocation();
    }

    void setLastFetchTime(long lastFetchTime) {
        SharedPrefs.getInstance(context).setLastFetchTime(lastFetchTime);
    }

    /**
     * Saves the given location as the last known location.
     *
     * @param currentLocation location to be saved
     */
    void saveLastLocation(GeoLocation currentLocation) {
        SharedPrefs.getInstance(context).saveLastLocation(currentLocation);
    }


    /**
     * Appends each fence's id followed by ';', so fences g1 and g2 are saved as "g1;g2;". The
     * stored string therefore always contains ';' when the list had at least one fence.
     */
    void saveGeofenceIds(List<Geofence> geofenceList) {
        StringBuilder geofenceIds = new StringBuilder();
        for (int i = 0, n = geofenceList.size(); i < n; i++) {
            Geofence geofence = geofenceList.get(i);
            geofenceIds.append(geofence.id);
            geofenceIds.append(";");
        }
        SharedPrefs.getInstance(context).saveGeofenceIds(geofenceIds.toString());
    }

}
