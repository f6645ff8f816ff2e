/*
 * Holds a first and a last name as separate read-only strings.
 */
package com.app.nobrokerhood.models;

public class TruecallerUser {
    private String firstName;
    private String lastName;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
