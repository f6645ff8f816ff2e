// Stand-in for the MoEngage in-app module's CustomAction.
package com.moengage.inapp.model.actions;

import com.moengage.inapp.model.enums.ActionType;

import java.util.Map;

/**
 * CUSTOM_ACTION carrying a key-value map, kept as given.
 */
public class CustomAction extends Action {
    public final Map<String, Object> keyValuePairs;

    public CustomAction(Map<String, Object> keyValuePairs) {
        super(ActionType.CUSTOM_ACTION);
        this.keyValuePairs = keyValuePairs;
    }
}
