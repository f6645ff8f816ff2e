// Stand-in for the MoEngage in-app module's CopyAction.
package com.moengage.inapp.model.actions;

import com.moengage.inapp.model.enums.ActionType;

/**
 * COPY_TEXT action carrying text and a label.
 */
public class CopyAction extends Action {
    public final String text;
    public final String label;

    public CopyAction(String text, String label) {
        super(ActionType.COPY_TEXT);
        this.text = text;
        this.label = label;
    }
}
