/*
 * Loads a unit's class bookings through the class API client and moves a ClassBookingListView
 * through its loading, error, empty and list states. attachView sets the view and detachView
 * clears it, and every callback checks it for null, so a reply that arrives after detach is
 * dropped. fetchClassBookings checks the network first and stops when offline. Otherwise the
 * repository callback sorts the bookings into upcoming and past groups, puts a header ahead of
 * each group that has entries, and hands the combined list to the view.
 */
package com.app.nobrokerhood.presenter;

import com.app.nobrokerhood.api.ClassApiClient;
import com.app.nobrokerhood.models.Class;
import com.app.nobrokerhood.models.ClassBookingListingResponse;
import com.app.nobrokerhood.models.ClassBookingView;
import com.app.nobrokerhood.models.ClassBookingWrapper;
import com.app.nobrokerhood.models.MyBookingsHeader;
import com.app.nobrokerhood.presenter.contract.ClassBookingListView;
import com.app.nobrokerhood.presenter.contract.ClassBookingPresenter;
import com.app.nobrokerhood.utilities.ActivityHelper;

import java.util.ArrayList;
import java.util.List;

public class ClassBookingPresenterImpl implements ClassBookingPresenter {

    /**
     * Source of class bookings; the request is asynchronous and answers through a ClassCallback.
     */
    private ClassApiClient repository;
    /**
     * Null while no view is attached; only attachView and detachView change it.
     */
    private ClassBookingListView view;
    /**
     * Supplies the network check and the offline message used before a request is sent.
     */
    private ActivityHelper networkHelper;

    public ClassBookingPresenterImpl(ClassApiClient repository, ActivityHelper networkHelper) {
        this.repository = repository;
        this.networkHelper = networkHelper;
    }

    @Override
    public void attachView(ClassBookingListView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void fetchClassBookings(String societyId, String unitId, String authToken) {
        if (view != null) {
            view.showLoading();
            view.hideRefresh();
            view.showOffline();
            view.showNoInternet();
            // The network check runs only while a view is attached, so with no view the request is
            // still sent.
            if(!networkHelper.isNetworkAvailable()){
                view.hideContent();
                view.showErrorMessage(networkHelper.getNoNetworkMessage());
                view.hideLoading();
                return;
            }
        }
        repository.getClassBookings(societyId, unitId, authToken, new ClassApiClient.ClassCallback<ClassBookingListingResponse>() {
            @Override
            public void onFailure() {
                // The view is read again here because it may have been detached while the request
                // was in flight.
                if (view == null) return;
                view.hideContent();
                view.hideLoading();
                view.showGenericError();
            }

            @Override
            public void onSuccess(ClassBookingListingResponse response) {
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

                List<ClassBookingWrapper> classBookings = response.getData();

                if (classBookings.isEmpty()) {
                    view.showEmptyState();
                } else {
                    List<Class> upcomingClasses = new ArrayList<>();
                    List<Class> pastClasses = new ArrayList<>();

                    // isUpcoming picks the group, and only the inner Class is kept, so the wrapper
                    // is not part of the shown list; order within each group follows the response.
                    for (ClassBookingWrapper booking : classBookings) {
                        if (booking.isUpcoming()) {
                            upcomingClasses.add(booking.getClassDetails());
                        } else {
                            pastClasses.add(booking.getClassDetails());
                        }
                    }

                    // Example: two upcoming bookings and one past booking give five items, "Active
                    // Classes", two classes, "Previous Classes", one class; an empty group gets no
                    // header.
                    List<ClassBookingView> items = new ArrayList<>();

                    if (!upcomingClasses.isEmpty()) {
                        items.add(new MyBookingsHeader("Active Classes"));
                        items.addAll(upcomingClasses);
                    }

                    if (!pastClasses.isEmpty()) {
                        // This sets the flag on the Class objects taken from the response, after
                        // they are sorted into the past group.
                        for(Class pastClass : pastClasses) {
                            pastClass.setPastBooking(true);
                        }
                        items.add(new MyBookingsHeader("Previous Classes"));
                        items.addAll(pastClasses);
                    }

                    // Only a successful, non-empty response clears and refills the list; the error
                    // and empty paths call hideContent instead.
                    view.clearList();
                    view.showClassBookings(items);
                }
            }
        });
    }
}
