// Stand-in for the MoEngage geofence module's fetch request: the common parameters and the location.
package com.moengage.geofence.internal.model;

import com.moe.pushlibrary.models.GeoLocation;
import com.moengage.core.model.RequestParams;
import com.moengage.core.utils.QueryParamsBuilder;

public class FetchRequest {
    public final RequestParams requestParams;
    public final QueryParamsBuilder queryParams;
    public final GeoLocation location;
    public final boolean isForeground;

    public FetchRequest(RequestParams requestParams, GeoLocation location, boolean isForeground) {
        this.requestParams = requestParams;
        this.queryParams = requestParams.queryParams;
        this.location = location;
        this.isForeground = isForeground;
    }
}
