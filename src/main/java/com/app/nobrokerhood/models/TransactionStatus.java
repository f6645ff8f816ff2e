/*
 * A status as two strings, value and enumValue, both read-only.
 */
package com.app.nobrokerhood.models;

public class TransactionStatus {
    private String value;
    private String enumValue;

    public String getValue() {
        return value;
    }

    public String getEnumValue() {
        return enumValue;
    }
}
