// Stand-in for the MoEngage in-app module's UserInputAction.
package com.moengage.inapp.model.actions;

import com.moengage.inapp.model.enums.ActionType;

import java.util.List;

/**
 * USER_INPUT action; RATING is the only input type, with follow-up actions.
 */
public class UserInputAction extends Action {
    public enum InputType { RATING }

    public final InputType inputType;
    public final int viewId;
    public final List<Action> actions;

    public UserInputAction(InputType inputType, int viewId, List<Action> actions) {
        super(ActionType.USER_INPUT);
        this.inputType = inputType;
        this.viewId = viewId;
        this.actions = actions;
    }
}
