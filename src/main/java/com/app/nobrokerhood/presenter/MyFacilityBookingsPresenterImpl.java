/*
 * Loads a unit's facility bookings through the facility API client and moves a MyBookingsView
 * through its loading, error, empty and list states. The response already holds upcoming and
 * previous bookings as separate lists, so the presenter only joins them, upcoming first, with a
 * header ahead of each group that has entries. attachView sets the view and detachView clears it,
 * and the callbacks return early when it is null. A network check runs before the request, and an
 * offline device gets the helper's message and no request.
 */
package com.app.nobrokerhood.presenter;

import com.app.nobrokerhood.api.FacilityApiClient;
import com.app.nobrokerhood.models.FacilityBookingView;
import com.app.nobrokerhood.models.FacilityBookingWrapper;
import com.app.nobrokerhood.models.MyBookingsHeader;
import com.app.nobrokerhood.models.MyFacilityBookingResponse;
import com.app.nobrokerhood.presenter.contract.FacilityBookingPresenter;
import com.app.nobrokerhood.presenter.contract.MyBookingsView;
import com.app.nobrokerhood.utilities.ActivityHelper;

import java.util.ArrayList;
import java.util.List;

public class MyFacilityBookingsPresenterImpl implements FacilityBookingPresenter {

    private FacilityApiClient repository;
    /**
     * Null while no view is attached; only attachView and detachView change it.
     */
    private MyBookingsView view;
    private ActivityHelper networkHelper;

    public MyFacilityBookingsPresenterImpl(FacilityApiClient repository, ActivityHelper networkHelper) {
        this.repository = repository;
        this.networkHelper = networkHelper;
    }

    @Override
    public void attachView(MyBookingsView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void fetchFacilityBookings(String societyId, String unitId, String authToken) {
        if (view != null) {
            view.showLoading();
            view.hideRefresh();
            view.showOffline();
            view.showNoInternet();
            // Runs only while a view is attached; with no view the request is sent regardless of
            // connectivity.
            if(!networkHelper.isNetworkAvailable()){
                view.hideContent();
                view.showErrorMessage(networkHelper.getNoNetworkMessage());
                view.hideLoading();
                return;
            }
        }
        repository.getMyBookings(societyId, unitId, authToken, new FacilityApiClient.FacilityCallback<MyFacilityBookingResponse>() {
            @Override
            public void onFailure() {
                if (view == null) return;
                view.hideContent();
                view.hideLoading();
                view.showGenericError();
            }

            @Override
            public void onSuccess(MyFacilityBookingResponse response) {
                // The view is read again because it may have been detached while the request was
                // in flight.
                if (view == null) return;
                view.hideContent();
                if (response == null) {
                    view.showGenericError();
                    view.hideLoading();
                    return;
                }

                // A status other than 1 counts as a failure; a non-empty server message is
                // preferred over the generic error.
                if (response.getSts() != 1) {
                    String errorMessage = response.getMsg();
                    if (errorMessage != null && !errorMessage.isEmpty()) {
                        view.showErrorMessage(errorMessage);
                        view.hideLoading();
                    } else {
                        view.showGenericError();
                        view.hideLoading();
                    }
                    return;
                }

                List<FacilityBookingWrapper> pastBookings = response.getData().getPrevious();
                List<FacilityBookingWrapper> upcomingBookings = response.getData().getUpcoming();

                // The empty state appears only when both groups are empty.
                if (pastBookings.isEmpty() && upcomingBookings.isEmpty()) {
                    view.showEmptyState();
                } else {
                    // Example: three upcoming bookings and no past ones give four items, the
                    // "Upcoming" header then three bookings; "Past Bookings" is added only when
                    // the previous list has entries.
                    List<FacilityBookingView> items = new ArrayList<>();

                    if (!upcomingBookings.isEmpty()) {
                        items.add(new MyBookingsHeader("Upcoming"));
                        items.addAll(upcomingBookings);
                    }

                    if (!pastBookings.isEmpty()) {
                        // This sets the flag on the wrapper objects from the response, so it is
                        // set before they are added to the list.
                        for(FacilityBookingWrapper pastBooking : pastBookings) {
                            pastBooking.setPastBooking(true);
                        }
                        items.add(new MyBookingsHeader("Past Bookings"));
                        items.addAll(pastBookings);
                    }

                    // Only a successful, non-empty response clears and refills the list; the error
                    // and empty paths call hideContent instead.
                    view.clearList();
                    view.showFacilityBookings(items);
                }
            }
        });
    }
}
