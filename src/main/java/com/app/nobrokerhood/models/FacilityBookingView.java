package com.app.nobrokerhood.models;

/**
 * An item of the facility bookings list (a booking or a header).
 */
public interface FacilityBookingView {
}
