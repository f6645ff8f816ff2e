/*
 * Presenter contract that loads a unit's class bookings into a ClassBookingListView.
 */
package com.app.nobrokerhood.presenter.contract;

public interface ClassBookingPresenter extends BasePresenter<ClassBookingListView> {
    void fetchClassBookings(String societyId, String unitId, String authToken);
}
