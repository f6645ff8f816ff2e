/*
 * A vehicle's type, typeUI and number strings, Serializable so the object can be written out
 * whole, as in an Intent or Bundle.
 */
package com.app.nobrokerhood.models;

import java.io.Serializable;

public class VehicleModel implements Serializable {
    private String type;
    private String typeUI;
    private String number;

    public String getType() {
        return type;
    }

    public String getTypeUI() {
        return typeUI;
    }

    public String getNumber() {
        return number;
    }
}
