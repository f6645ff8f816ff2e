/*
 * Wraps a single count held as a read-only string.
 */
package com.app.nobrokerhood.models;

public class AdminSummaryCount {
    private String value;

    public String getValue() {
        return value;
    }
}
