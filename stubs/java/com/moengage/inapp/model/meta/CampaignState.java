// Stand-in for the MoEngage in-app module's stored campaign state.
package com.moengage.inapp.model.meta;

public class CampaignState {
    public final long impressionCount;
    public final long lastShownTime;
    public final boolean clicked;

    public CampaignState(long impressionCount, long lastShownTime, boolean clicked) {
        this.impressionCount = impressionCount;
        this.lastShownTime = lastShownTime;
        this.clicked = clicked;
    }
}
