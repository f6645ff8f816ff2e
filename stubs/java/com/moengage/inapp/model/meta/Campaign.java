// Stand-in for the MoEngage in-app module's stored campaign: its payload and its state.
package com.moengage.inapp.model.meta;

public class Campaign {
    public static class Payload {
        public final String campaignId;
        public final String templateType;

        public Payload(String campaignId, String templateType) {
            this.campaignId = campaignId;
            this.templateType = templateType;
        }
    }

    public final Payload payload;
    public final CampaignState state;

    public Campaign(Payload payload, CampaignState state) {
        this.payload = payload;
        this.state = state;
    }
}
