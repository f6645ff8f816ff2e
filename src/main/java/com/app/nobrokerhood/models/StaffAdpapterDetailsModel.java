/*
 * A key and value string pair, set only in the constructor; no setters exist, so an instance never
 * changes after creation.
 */
package com.app.nobrokerhood.models;

public class StaffAdpapterDetailsModel {
    private String key;
    private String value;

    public StaffAdpapterDetailsModel(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
