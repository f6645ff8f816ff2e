/*
 * Presenter contract that loads upcoming or past class bookings into a ClassActionView.
 */
package com.app.nobrokerhood.presenter.contract;

public interface ClassActionPresenter extends BasePresenter<ClassActionView> {
    void loadUpcomingBookings(String unitId, String societyId, String authToken);
    void loadPastBookings(String unitId, String societyId, String authToken);
}
