/*
 * Sends the POST request that fetches push-amp campaigns and reads the raw response. The URI is
 * the shared base plus the inbox messages path. The request's query params gain the app-open flag,
 * the device model and the last-updated time, and go in a JSON body under "query_params". Any
 * exception is logged and null is returned, which ResponseParser turns into a failed SyncResult.
 */
package com.moengage.pushamp.internal.sync.remote;

import android.net.Uri;
import android.os.Build;

import com.moengage.core.RestUtils;
import com.moengage.core.Logger;
import com.moengage.core.rest.NetworkRequest;
import com.moengage.core.rest.NetworkResult;
import com.moengage.core.rest.ResponseReader;
import com.moengage.core.utils.QueryParamsBuilder;
import com.moengage.pushamp.internal.sync.request.SyncRequest;

import org.json.JSONObject;

class CampaignApi {

    NetworkResult fetchCampaigns(SyncRequest requestParams) {
        try {
            Uri campaignUri = RestUtils.getBaseUriBuilder()
                    .appendEncodedPath("v1/getAndroidInboxMessages")
                    .build();

            NetworkRequest networkRequest = RestUtils.createRequest(campaignUri,
                    NetworkRequest.RequestMethod.POST, requestParams);

            // The builder is taken directly from the request object, not copied.
            QueryParamsBuilder queryParamsBuilder = requestParams.queryParams;
            queryParamsBuilder.addBooleanParam("on_app_open", requestParams.isAppOpen);
            queryParamsBuilder.addParam("model", Build.MODEL);
            // The stored last sync time in milliseconds is sent as its decimal string.
            queryParamsBuilder.addParam("last_updated", Long.toString(requestParams.lastUpdatedTime));

            JSONObject body = new JSONObject();
            body.put("query_params", queryParamsBuilder.build());

            networkRequest.setBody(body);

            ResponseReader reader = new ResponseReader(networkRequest.execute());
            return reader.read();
        } catch (Exception e) {
            Logger.error("PushAmp_2.1.02_ApiManager fetchCampaignsFromServer() : Exception ", e);
        }
        return null;
    }
}
