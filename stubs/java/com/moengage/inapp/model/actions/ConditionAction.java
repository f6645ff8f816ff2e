// Stand-in for the MoEngage in-app module's ConditionAction.
package com.moengage.inapp.model.actions;

import com.moengage.inapp.model.enums.ActionType;

import java.util.List;

/**
 * CONDITION_ACTION holding a view id and its branches.
 */
public class ConditionAction extends Action {
    public final int viewId;
    public final List<ConditionBranch> branches;

    public ConditionAction(int viewId, List<ConditionBranch> branches) {
        super(ActionType.CONDITION_ACTION);
        this.viewId = viewId;
        this.branches = branches;
    }
}
