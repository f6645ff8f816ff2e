/*
 * A Response whose data carries a list of apartments.
 */
package com.app.nobrokerhood.models;

import java.util.List;

public class ApartmentList extends Response {
    private List<Apartment> data;

    public List<Apartment> getData() {
        return data;
    }
}
