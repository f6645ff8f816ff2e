/*
 * A read-only holder for a single name string.
 */
package com.app.nobrokerhood.models;

public class ApartmentResidentApproval {
    private String name;

    public String getName() {
        return name;
    }
}
