/*
 * Network side of push-amp sync. fetchCampaigns sends the request through CampaignApi and passes
 * the raw NetworkResult, which may be null, to ResponseParser. It returns the parser's SyncResult,
 * and both helpers are created once per repository.
 */
package com.moengage.pushamp.internal.sync.remote;

import com.moengage.core.Logger;
import com.moengage.core.rest.NetworkResult;
import com.moengage.pushamp.internal.sync.request.SyncRequest;
import com.moengage.pushamp.internal.sync.request.SyncResult;

public class RemoteRepository {

    private CampaignApi campaignApi;
    private ResponseParser responseParser;

    public RemoteRepository() {
        campaignApi = new CampaignApi();
        responseParser = new ResponseParser();
    }

    public SyncResult fetchCampaigns(SyncRequest requestParams) {
        Logger.info("PushAmp_2.1.02_RemoteRepository fetchCampaignsFromServer() : Will fetch" +
                " campaigns from server.");
        NetworkResult result = campaignApi.fetchCampaigns(requestParams);
        return responseParser.parseSyncResponse(result);
    }
}
