/*
 * Read-only entry with a display name, an icon name, a type id and a hide flag.
 */
package com.app.nobrokerhood.models;

public class MyDailyHelpInviteModel {
    private String display_name;
    private String iconName;
    private String typeId;
    /**
     * Primitive, so it reads false when never set.
     */
    private boolean hide;

    public String getDisplay_name() {
        return display_name;
    }

    public String getIconName() {
        return iconName;
    }

    public String getTypeId() {
        return typeId;
    }

    public boolean isHide() {
        return hide;
    }
}
