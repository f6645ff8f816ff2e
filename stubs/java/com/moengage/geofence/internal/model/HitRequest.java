// Stand-in for the MoEngage geofence module's hit request: which fences were crossed, where and how.
package com.moengage.geofence.internal.model;

import com.moe.pushlibrary.models.GeoLocation;
import com.moengage.core.model.RequestParams;
import com.moengage.core.utils.QueryParamsBuilder;

/**
 * Immutable hit record; queryParams is read from requestParams at construction, so requestParams
 * must be non-null.
 */
public class HitRequest {
    public final RequestParams requestParams;
    public final QueryParamsBuilder queryParams;
    public final boolean isForeground;
    public final GeoLocation location;
    public final String transitionType;
    public final String geoIds;
    public final String pushId;

    public HitRequest(RequestParams requestParams, boolean isForeground, GeoLocation location,
                      String transitionType, String geoIds, String pushId) {
        this.requestParams = requestParams;
        this.queryParams = requestParams.queryParams;
        this.isForeground = isForeground;
        this.location = location;
        this.transitionType = transitionType;
        this.geoIds = geoIds;
        this.pushId = pushId;
    }
}
