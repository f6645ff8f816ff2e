/*
 * Row value for an apartment inside a block, holding a name, parking strings, an ext string and a
 * floor number. It exposes name and floor through UnitLocation so it can be handled alongside
 * other UnitLocation types.
 */
package com.app.nobrokerhood.models;

import com.app.nobrokerhood.callbacks.UnitLocation;

import java.util.List;

public class ResidentByBlockApartmentHeader implements UnitLocation {

    private String name;
    private List<String> parking;
    private String ext;
    private String floorNumber;

    /**
     * Stores the parking list reference as given, so later changes to that list show through
     * getParking.
     */
    public ResidentByBlockApartmentHeader(String name, List<String> parking, String ext, String floorNumber) {
        this.name = name;
        this.parking = parking;
        this.ext = ext;
        this.floorNumber = floorNumber;
    }

    public String getExt() {
        return ext;
    }

    @Override
    public String getFloorNumber() {
        return floorNumber;
    }

    public String getName() {
        return name;
    }

    public List<String> getParking() {
        return parking;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * Returns the same field as getName, so setName also changes what UnitLocation callers see.
     */
    @Override
    public String getApartmentName() {
        return name;
    }

    public void setFloorNumber(String floorNumber) {
        this.floorNumber = floorNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParking(List<String> parking) {
        this.parking = parking;
    }
}
