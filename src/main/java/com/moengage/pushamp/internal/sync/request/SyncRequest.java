/*
 * Push-amp sync request: existing request params passed to the superclass constructor, plus the
 * last sync time and app-open flag that CampaignApi sends as query params.
 */
package com.moengage.pushamp.internal.sync.request;

import com.moengage.core.model.RequestParams;

public class SyncRequest extends RequestParams {

    public final long lastUpdatedTime;
    public final boolean isAppOpen;

    public SyncRequest(RequestParams requestParams, long lastUpdatedTime, boolean isAppOpen) {
        super(requestParams);
        this.lastUpdatedTime = lastUpdatedTime;
        this.isAppOpen = isAppOpen;
    }
}
