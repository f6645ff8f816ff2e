/*
 * Groups one entry of the by-block resident answer: its Details, the list of apartment residents
 * and the list of parkings.
 */
package com.app.nobrokerhood.models;

import java.util.List;

public class ResidentByBlockModel {
    private Details details;
    private List<ResidentByBlockApartmentResident> residents;
    private List<Parking> parkings;

    public Details getDetails() {
        return details;
    }

    public List<ResidentByBlockApartmentResident> getResidents() {
        return residents;
    }

    public List<Parking> getParkings() {
        return parkings;
    }
}
