// Stand-in for the MoEngage in-app module's CallAction.
package com.moengage.inapp.model.actions;

import com.moengage.inapp.model.enums.ActionType;

public class CallAction extends Action {
    public final String phoneNumber;

    public CallAction(String phoneNumber) {
        super(ActionType.CALL);
        this.phoneNumber = phoneNumber;
    }
}
