/*
 * Read-only wrapper around a single email string.
 */
package com.app.nobrokerhood.models;

public class ContactEmail {
    private String email;

    public String getEmail() {
        return email;
    }
}
