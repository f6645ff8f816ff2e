// Stand-in for the MoEngage in-app module's evaluated campaign state.
package com.moengage.inapp.model.campaign;

/**
 * Show count, last show time and click flag; toString prints all three.
 */
public class CampaignState {
    public final long showCount;
    public final long lastShowTime;
    public final boolean isClicked;

    public CampaignState(long showCount, long lastShowTime, boolean isClicked) {
        this.showCount = showCount;
        this.lastShowTime = lastShowTime;
        this.isClicked = isClicked;
    }

    @Override
    public String toString() {
        return "(showCount=" + showCount + ", lastShowTime=" + lastShowTime + ", isClicked=" + isClicked + ")";
    }
}
