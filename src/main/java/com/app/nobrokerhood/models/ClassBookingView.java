package com.app.nobrokerhood.models;

/**
 * An item of the class bookings list (a class or a header).
 */
public interface ClassBookingView {
}
