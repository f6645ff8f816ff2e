/*
 * Title-only list item that fits both the class and the facility bookings lists through both
 * interfaces.
 */
package com.app.nobrokerhood.models;

public class MyBookingsHeader implements ClassBookingView, FacilityBookingView {
    private String title;

    public MyBookingsHeader(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
