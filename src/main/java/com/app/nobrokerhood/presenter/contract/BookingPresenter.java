package com.app.nobrokerhood.presenter.contract;

/**
 * Loads a facility booking and its time slots, and books a slot.
 */
public interface BookingPresenter extends BasePresenter<FacilityBookingActionView> {
    void loadBooking(String bookingId);

    void loadTimeSlots(String facilityId, String date);

    /**
     * Every value goes as text, amount included; fromTime and toTime are the ends of the chosen
     * slot.
     */
    void bookFacility(String bookedEntityId, String personId, String entityType, String fromTime, String toTime,
                      String date, String societyId, String apartmentId, String unit, String amount);

    void refreshTimeSlots(String facilityId);
}
