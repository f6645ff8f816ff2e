// Stand-in for the MoEngage in-app module's campaign under evaluation: its meta and its state.
package com.moengage.inapp.model.campaign;

public class Campaign {
    public final CampaignMeta campaignMeta;
    public final CampaignState campaignState;

    public Campaign(CampaignMeta campaignMeta, CampaignState campaignState) {
        this.campaignMeta = campaignMeta;
        this.campaignState = campaignState;
    }
}
