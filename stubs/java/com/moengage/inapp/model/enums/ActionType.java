// Stand-in for the MoEngage in-app module's action types.
package com.moengage.inapp.model.enums;

public enum ActionType {
    SMS, CALL, SHARE, NAVIGATE, DISMISS, TRACK_DATA, COPY_TEXT, CONDITION_ACTION, CUSTOM_ACTION, USER_INPUT
}
