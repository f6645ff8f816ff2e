// Stand-in for the MoEngage in-app module's ShareAction.
package com.moengage.inapp.model.actions;

import com.moengage.inapp.model.enums.ActionType;

public class ShareAction extends Action {
    public final String text;

    public ShareAction(String text) {
        super(ActionType.SHARE);
        this.text = text;
    }
}
