// Stand-in for the MoEngage in-app module's navigation types.
package com.moengage.inapp.model.enums;

public enum NavigationType {
    SCREEN, RICH_LANDING, DEEP_LINKING
}
