/*
 * Describes a resident row with person, apartment, type, parking names and flat fields for name,
 * phone, title and entity type; only the blocked flag can be changed after creation.
 */
package com.app.nobrokerhood.models;

import java.util.List;

public class ResidentModel {
    private Person person;
    private Apartment apartment;
    private String type;
    private List<String> parkings;
    private String name;
    private String phone;
    /**
     * Boxed Boolean, so it can be null as well as true or false; unboxing it while null throws
     * NullPointerException.
     */
    private Boolean blocked;
    private String entityType;
    private String title;

    public Person getPerson() {
        return person;
    }

    public Apartment getApartment() {
        return apartment;
    }

    public String getType() {
        return type;
    }

    public List<String> getParkings() {
        return parkings;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public Boolean getBlocked() {
        return blocked;
    }

    public void setBlocked(Boolean blocked) {
        this.blocked = blocked;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getTitle() {
        return title;
    }
}
