/*
 * MaintenanceItem that carries a single float total of dues, set in the constructor and changeable
 * through the setter.
 */
package com.app.nobrokerhood.models;

import com.app.nobrokerhood.callbacks.MaintenanceItem;

public class MaintenanceSummary implements MaintenanceItem {


    private float totalDues;

    public MaintenanceSummary(float totalDues) {
        this.totalDues = totalDues;
    }

    public float getTotalDues() {
        return totalDues;
    }

    public void setTotalDues(float totalDues) {
        this.totalDues = totalDues;
    }


}
