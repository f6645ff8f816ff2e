/*
 * Joins ApiManager with its own ResponseParser. Each call sends the request, then parses the
 * NetworkResult (null when the call threw) into a typed response that marks failure instead of
 * being null.
 */
package com.moengage.geofence.internal.repository;

import com.moengage.geofence.internal.model.FetchRequest;
import com.moengage.geofence.internal.model.FetchResponse;
import com.moengage.geofence.internal.model.HitRequest;
import com.moengage.geofence.internal.model.HitResponse;

public class RemoteDataSource {
    private ApiManager apiManager;
    private ResponseParser parser;

    public RemoteDataSource(ApiManager apiManager) {
        this.apiManager = apiManager;
        parser = new ResponseParser();
    }

    FetchResponse fetchGeofence(FetchRequest fetchRequest) {
        return parser.parseFetchResponse(apiManager.fetchGeofence(fetchRequest));
    }

    HitResponse geofenceHit(HitRequest request) {
        return parser.parseHitResponse(apiManager.geofenceHit(request));
    }
}
