/*
 * Read-only record of id, name, floor, ext and occupancy status, all held as strings.
 */
package com.app.nobrokerhood.models;

public class Details {
    private String id;
    private String name;
    /**
     * Kept as a string, not a number, so no numeric ordering or arithmetic is implied.
     */
    private String floor;
    private String ext;
    private String occupancyStatus;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFloor() {
        return floor;
    }

    public String getExt() {
        return ext;
    }

    public String getOccupancyStatus() {
        return occupancyStatus;
    }
}
