/*
 * Immutable key and value pair set once in the constructor, with getters and no setters.
 */
package com.app.nobrokerhood.models;

public class FeedbackCategory {
    private String key;
    private String value;

    public FeedbackCategory(String key, String value) {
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
