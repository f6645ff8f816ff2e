/*
 * A read-only holder for a list of apartments.
 */
package com.app.nobrokerhood.models;

import java.util.List;

public class ApartmentNameAddress {
    private List<Apartment> apartments;

    public List<Apartment> getApartments() {
        return apartments;
    }
}
