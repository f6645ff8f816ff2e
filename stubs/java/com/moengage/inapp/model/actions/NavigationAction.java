// Stand-in for the MoEngage in-app module's NavigationAction.
package com.moengage.inapp.model.actions;

import com.moengage.inapp.model.enums.ActionType;
import com.moengage.inapp.model.enums.NavigationType;

import java.util.Map;

/**
 * NAVIGATE action: navigation type, target url and query parameters map.
 */
public class NavigationAction extends Action {
    public final NavigationType navigationType;
    public final String url;
    public final Map<String, Object> queryParams;

    public NavigationAction(NavigationType navigationType, String url, Map<String, Object> queryParams) {
        super(ActionType.NAVIGATE);
        this.navigationType = navigationType;
        this.url = url;
        this.queryParams = queryParams;
    }
}
