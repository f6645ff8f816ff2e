/*
 * Presenter contract, implemented by MyFacilityBookingsPresenterImpl, that loads a unit's facility
 * bookings.
 */
package com.app.nobrokerhood.presenter.contract;

public interface FacilityBookingPresenter extends BasePresenter<MyBookingsView> {
    void fetchFacilityBookings(String societyId, String unitId, String authToken);
}
