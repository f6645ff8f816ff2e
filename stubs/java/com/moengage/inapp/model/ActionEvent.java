// Stand-in for the MoEngage in-app module's action event: the campaign and the action the user took.
package com.moengage.inapp.model;

import com.moengage.inapp.model.actions.Action;

public class ActionEvent {
    public final String campaignId;
    public final String campaignName;
    public final Action action;

    public ActionEvent(String campaignId, String campaignName, Action action) {
        this.campaignId = campaignId;
        this.campaignName = campaignName;
        this.action = action;
    }
}
