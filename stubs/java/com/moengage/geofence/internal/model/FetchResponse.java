// Stand-in for the MoEngage geofence module's fetch response.
package com.moengage.geofence.internal.model;

import java.util.List;

/**
 * Success flag plus fences, null when built from the flag alone.
 */
public class FetchResponse {
    public final boolean success;
    public final List<Geofence> geofences;

    public FetchResponse(boolean success) {
        this(success, null);
    }

    public FetchResponse(boolean success, List<Geofence> geofences) {
        this.success = success;
        this.geofences = geofences;
    }

    @Override
    public String toString() {
        return "FetchResponse(success=" + success + ", fences=" + (geofences == null ? 0 : geofences.size()) + ")";
    }
}
