// Stand-in for the MoEngage in-app module's displayed campaign.
package com.moengage.inapp.model;

public class InAppCampaign {
    public final String campaignId;
    public final String campaignName;

    public InAppCampaign(String campaignId, String campaignName) {
        this.campaignId = campaignId;
        this.campaignName = campaignName;
    }
}
