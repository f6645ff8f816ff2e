/*
 * Read-only wrapper around a single phone number string.
 */
package com.app.nobrokerhood.models;

public class ContactsPhoneNumber {
    private String number;

    public String getNumber() {
        return number;
    }
}
