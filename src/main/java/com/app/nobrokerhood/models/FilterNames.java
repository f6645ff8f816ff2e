/*
 * Read-only filter entry: id, display name and background color, each a string with snake_case
 * getters.
 */
package com.app.nobrokerhood.models;

public class FilterNames {
    private String id;
    private String display_name;
    private String background_color;

    public String getId() {
        return id;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getBackground_color() {
        return background_color;
    }
}
