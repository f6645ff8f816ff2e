/*
 * Response payload that adds an apartment list, a Person, a RatingList and a type string on top of
 * what Response carries. It only stores these values; there is no parsing or checking.
 */
package com.app.nobrokerhood.models;

import java.util.List;

public class RatingReview extends Response {

    /**
     * Starts null rather than empty, so callers must null-check when no list was set.
     */
    private List<ApartmentNameAddress> apartments = null;
    private Person personal_info;
    private RatingList rating;
    private String type;

    public List<ApartmentNameAddress> getApartments() {
        return apartments;
    }

    public Person getPersonal_info() {
        return personal_info;
    }

    public RatingList getRating() {
        return rating;
    }

    public String getType() {
        return type;
    }

    public void setApartments(List<ApartmentNameAddress> apartments) {
        this.apartments = apartments;
    }

    public void setPersonal_info(Person personal_info) {
        this.personal_info = personal_info;
    }

    public void setRating(RatingList rating) {
        this.rating = rating;
    }

    public void setType(String type) {
        this.type = type;
    }
}
