// Stand-in for the MoEngage in-app module's TrackDataAction.
package com.moengage.inapp.model.actions;

import com.moengage.inapp.model.enums.ActionType;

import java.util.Map;

/**
 * TRACK_DATA action for an event or user attribute; only properties can be reassigned.
 */
public class TrackDataAction extends Action {
    public enum TrackType { EVENT, USER_ATTRIBUTE }

    public final TrackType trackType;
    public final String name;
    public final String value;
    public Map<String, Object> properties;

    public TrackDataAction(TrackType trackType, String name, String value, Map<String, Object> properties) {
        super(ActionType.TRACK_DATA);
        this.trackType = trackType;
        this.name = name;
        this.value = value;
        this.properties = properties;
    }
}
