// Stand-in for the MoEngage in-app module's SmsAction.
package com.moengage.inapp.model.actions;

import com.moengage.inapp.model.enums.ActionType;

/**
 * SMS action carrying a phone number and body.
 */
public class SmsAction extends Action {
    public final String phoneNumber;
    public final String body;

    public SmsAction(String phoneNumber, String body) {
        super(ActionType.SMS);
        this.phoneNumber = phoneNumber;
        this.body = body;
    }
}
