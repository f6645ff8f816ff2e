// Stand-in for the MoEngage geofence module's hit response.
package com.moengage.geofence.internal.model;

public class HitResponse {
    public final boolean success;

    public HitResponse(boolean success) {
        this.success = success;
    }
}
