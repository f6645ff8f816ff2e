/*
 * Builds and sends the two geofence network calls, a fence fetch and a fence-hit report, as POST
 * requests against the base URI from RestUtils. Each method adds location and state values to the
 * request's own QueryParamsBuilder, wraps the built params in a JSON body under "query_params",
 * runs the request and returns the read result. Any exception is logged and turned into null,
 * which ResponseParser treats as a failed call.
 */
package com.moengage.geofence.internal.repository;

import android.net.Uri;

import com.moengage.core.Logger;
import com.moengage.core.RestUtils;
import com.moengage.core.rest.NetworkRequest;
import com.moengage.core.rest.NetworkResult;
import com.moengage.core.rest.ResponseReader;
import com.moengage.core.utils.QueryParamsBuilder;
import com.moengage.geofence.internal.model.FetchRequest;
import com.moengage.geofence.internal.model.HitRequest;

import org.json.JSONObject;

public class ApiManager {

    /**
     * Fetches the geofences for the given location from the server.
     *
     * @return result of the api call, or null if the call failed
     */
    NetworkResult fetchGeofence(FetchRequest fetchRequest) {
        try {
            Uri.Builder uriBuilder = RestUtils.getBaseUriBuilder()
                    .appendEncodedPath("v1/geoFences");

            // The request carries the FetchRequest's request params, while the query values added
            // below go into the JSON body, not the URL.
            NetworkRequest networkRequest = RestUtils.createRequest(uriBuilder.build(), NetworkRequest.RequestMethod.POST,
                    fetchRequest.requestParams);
            // This builder is the one held by fetchRequest, so the lat, lng and isForeground keys
            // added here also change the caller's request object.
            QueryParamsBuilder queryParams = fetchRequest.queryParams;
            queryParams.addParam("lat", String.valueOf(fetchRequest.location.latitude));
            queryParams.addParam("lng", String.valueOf(fetchRequest.location.longitude));
            queryParams.addBooleanParam("isForeground", fetchRequest.isForeground);
            JSONObject payload = new JSONObject();
            payload.put("query_params", queryParams.build());
            networkRequest.setBody(payload);
            // ResponseReader turns the raw response into the NetworkResult that RemoteDataSource
            // hands to ResponseParser.
            return new ResponseReader(networkRequest.execute()).read();
        } catch (Exception e) {
            Logger.error("Geofence_ApiManager fetchGeofence() : ", e);
            return null;
        }
    }

    /**
     * Sends a hit request to the geoFenceHit api.
     *
     * @return result of the api call, or null if the call failed
     */
    NetworkResult geofenceHit(HitRequest hitRequest) {
        try {
            Uri.Builder uriBuilder = RestUtils.getBaseUriBuilder()
                    .appendEncodedPath("v1/geoFenceHit");
            NetworkRequest networkRequest = RestUtils.createRequest(uriBuilder.build(), NetworkRequest.RequestMethod.POST,
                    hitRequest.requestParams);
            // Same flow as fetchGeofence, but with the hit-specific keys: the current position,
            // the ids of the fences that fired, the transition type and the push id.
            QueryParamsBuilder queryParams = hitRequest.queryParams;

            queryParams.addParam("curr_lat", String.valueOf(hitRequest.location.latitude));
            queryParams.addParam("curr_long", String.valueOf(hitRequest.location.longitude));
            queryParams.addParam("geoIds", hitRequest.geoIds);
            queryParams.addBooleanParam("isForeground", hitRequest.isForeground);
            queryParams.addParam("transitionType", hitRequest.transitionType);
            queryParams.addParam("push_id", hitRequest.pushId);
            JSONObject payload = new JSONObject();
            payload.put("query_params", queryParams.build());
            networkRequest.setBody(payload);
            return new ResponseReader(networkRequest.execute()).read();
        } catch (Exception e) {
            Logger.error("Geofence_ApiManager geofenceHit() : ", e);
            return null;
        }
    }
}
