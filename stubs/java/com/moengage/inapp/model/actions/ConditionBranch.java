// Stand-in for the MoEngage in-app module's condition branch: a filter and the actions it runs.
package com.moengage.inapp.model.actions;

import org.json.JSONObject;

import java.util.List;

public class ConditionBranch {
    public final JSONObject condition;
    public final List<Action> actions;

    public ConditionBranch(JSONObject condition, List<Action> actions) {
        this.condition = condition;
        this.actions = actions;
    }
}
