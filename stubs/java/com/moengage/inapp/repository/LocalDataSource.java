// Stand-in for the MoEngage in-app module's local store: the synced campaigns with their state, and
// the display times, kept in memory.
package com.moengage.inapp.repository;

import android.content.Context;

import com.moengage.inapp.model.DelayState;
import com.moengage.inapp.model.meta.Campaign;
import com.moengage.inapp.model.meta.CampaignState;

import java.util.HashMap;
import java.util.Map;

public class LocalDataSource {
    private final Map<String, Campaign> campaigns = new HashMap<>();
    private long globalDelay;
    private long lastShownTime;

    public LocalDataSource(Context context) {
    }

    public synchronized DelayState getDelayState() {
        // globalDelay is never set here, so it is always 0, unlike the real store's synced value.
        return new DelayState(globalDelay, lastShownTime, System.currentTimeMillis());
    }

    public synchronized Campaign getCampaign(String campaignId) {
        return campaigns.get(campaignId);
    }

    /** A campaign already stored keeps its state. */
    public synchronized void addCampaign(Campaign campaign) {
        campaigns.putIfAbsent(campaign.payload.campaignId, campaign);
    }

    public synchronized void updateLastShownTime(long time) {
        lastShownTime = time;
    }

    /** Returns the number of stored campaigns changed (0 or 1). */
    public synchronized int updateCampaignState(CampaignState state, String campaignId) {
        Campaign campaign = campaigns.get(campaignId);
        if (campaign == null || state == null) return 0;
        campaigns.put(campaignId, new Campaign(campaign.payload, state));
        return 1;
    }
}
