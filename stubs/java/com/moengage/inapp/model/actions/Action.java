// Stand-in for the MoEngage in-app module's action base: the action's type.
package com.moengage.inapp.model.actions;

import com.moengage.inapp.model.enums.ActionType;

public class Action {
    public final ActionType type;

    public Action(ActionType type) {
        this.type = type;
    }
}
