// Stand-in for the MoEngage geofence module's fence model; id is the request id ("geoId:campaignId").
package com.moengage.geofence.internal.model;

import com.moe.pushlibrary.models.GeoLocation;

/**
 * Immutable fence record: transition type, centre, radius, timing values, and geo, campaign and
 * request ids.
 */
public class Geofence {
    public final int transitionType;
    public final GeoLocation location;
    public final float radius;
    public final int expiry;
    public final int loiteringDelay;
    public final int responsiveness;
    public final String geoId;
    public final String campaignId;
    public final String id;

    public Geofence(int transitionType, GeoLocation location, float radius, int expiry, int loiteringDelay,
                    int responsiveness, String geoId, String campaignId, String id) {
        this.transitionType = transitionType;
        this.location = location;
        this.radius = radius;
        this.expiry = expiry;
        this.loiteringDelay = loiteringDelay;
        this.responsiveness = responsiveness;
        this.geoId = geoId;
        this.campaignId = campaignId;
        this.id = id;
    }
}
