// Stand-in for the MoEngage in-app module's state store: custom action events are kept in memory;
// no app navigation handler is registered here, so navigation is left to the SDK.
package com.moengage.inapp.store;

import com.moengage.inapp.model.ActionEvent;

import java.util.ArrayList;
import java.util.List;

public class InAppStateStore {
    private final List<ActionEvent> customActions = new ArrayList<>();

    public void notifyCustomAction(ActionEvent event) {
        customActions.add(event);
    }

    public boolean handleNavigation(ActionEvent event) {
        return false;
    }
}
