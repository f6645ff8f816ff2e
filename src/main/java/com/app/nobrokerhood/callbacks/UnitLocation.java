/*
 * Gives a unit's floor number and apartment name, both as strings.
 */
package com.app.nobrokerhood.callbacks;

public interface UnitLocation {
    String getFloorNumber();

    String getApartmentName();
}
