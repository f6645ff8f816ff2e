// Stand-in for the MoEngage in-app module's campaign state actions.
package com.moengage.inapp.model.enums;

public enum CampaignAction {
    SHOWN, CLICKED
}
