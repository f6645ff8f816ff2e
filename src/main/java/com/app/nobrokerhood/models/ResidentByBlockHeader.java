/*
 * Fixed floor and apartment-name pair exposed through UnitLocation. Only the floor can be changed
 * after construction; there is no setter for the name.
 */
package com.app.nobrokerhood.models;

import com.app.nobrokerhood.callbacks.UnitLocation;

public class ResidentByBlockHeader implements UnitLocation {


    private String floorNumber;
    private String apartmentName;

    public ResidentByBlockHeader(String floorNumber, String apartmentName) {
        this.floorNumber = floorNumber;
        this.apartmentName = apartmentName;
    }

    @Override
    public String getApartmentName() {
        return apartmentName;
    }

    @Override
    public String getFloorNumber() {
        return floorNumber;
    }

    public void setFloorNumber(String floorNumber) {
        this.floorNumber = floorNumber;
    }
}
