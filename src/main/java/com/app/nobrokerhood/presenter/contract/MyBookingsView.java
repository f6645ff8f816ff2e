/*
 * View that MyFacilityBookingsPresenterImpl fills with a mixed list of headers and facility
 * bookings, and moves through loading, offline, error and empty states.
 */
package com.app.nobrokerhood.presenter.contract;

import com.app.nobrokerhood.models.FacilityBookingView;

import java.util.List;

public interface MyBookingsView extends BaseView {
    void showLoading();

    void hideContent();

    void showGenericError();

    void showErrorMessage(String errorMessage);

    void showFacilityBookings(List<FacilityBookingView> facilityBookings);

    void hideRefresh();

    void clearList();

    void showOffline();

    void showNoInternet();

    void hideLoading();

    void showEmptyState();
}
