/*
 * Drives the facility booking screen through FacilityApiClient, reporting to a
 * FacilityBookingActionView. It reads one booking, loads a facility's slots for a date, and
 * creates a booking. Booking reads and booking creation share one response-handling shape that
 * ends in showBookingDetails. The date passed to loadTimeSlots is kept in selectedDate, so
 * refreshTimeSlots can repeat the query with that date. Every callback checks the view again,
 * because it may be detached before the response arrives.
 */
package com.app.nobrokerhood.presenter;

import com.app.nobrokerhood.api.FacilityApiClient;
import com.app.nobrokerhood.presenter.contract.BookingPresenter;
import com.app.nobrokerhood.presenter.contract.FacilityBookingActionView;
import com.app.nobrokerhood.models.FacilityBookingResponse;
import com.app.nobrokerhood.models.FacilityBookingWrapper;
import com.app.nobrokerhood.models.FacilityTimeSlotsResponse;
import com.app.nobrokerhood.utilities.ActivityHelper;

public class FacilityBookingPresenterImpl implements BookingPresenter {

    private FacilityBookingActionView view;
    private FacilityApiClient facilityApi;
    private ActivityHelper session;
    /**
     * Last date given to loadTimeSlots. It stays null until that method has run, so an earlier
     * refreshTimeSlots sends a null date.
     */
    private String selectedDate;

    public FacilityBookingPresenterImpl(FacilityApiClient facilityApi, ActivityHelper session) {
        this.facilityApi = facilityApi;
        this.session = session;
    }

    /**
     * Fetches a booking by id. Without an attached view, the network check is skipped but the
     * request is still sent.
     */
    @Override
    public void loadBooking(String bookingId) {
        if (view != null) {
            if (!session.isNetworkAvailable()) {
                view.showErrorMessage(session.getNetworkErrorMessage());
                return;
            }
            view.showLoading();
        }

        facilityApi.getBookingDetails(bookingId, new FacilityApiClient.FacilityCallback<FacilityBookingResponse>() {
            @Override
            public void onSuccess(FacilityBookingResponse response) {
                if (view == null) {
                    return;
                }
                // hideContent runs before any outcome, so the error and success branches all start
                // from the same view state.
                view.hideContent();

                if (response == null) {
                    view.showGenericError();
                    return;
                }

                if (response.getSts() != 1) {

                    String msg = response.getMsg();
                    if (msg != null && !msg.isEmpty()) {
                        view.showErrorMessage(msg);
                    } else {
                        view.showGenericError();
                    }
                    return;
                }

                // With a status of 1, the wrapper from getData() goes to showBookingDetails;
                // bookFacility's callback does the same.
                FacilityBookingWrapper data = response.getData();
                view.showBookingDetails(data);
            }

            @Override
            public void onFailure() {
                if (view != null) {
                    view.hideContent();
                    view.showGenericError();
                }
            }
        });
    }

    /**
     * Records the date first, so a later refresh reuses it even when this call stops at the
     * offline check. With a view attached, a fixed sequence of view calls runs before the network
     * is checked. When offline, the button is disabled and showSuccess runs after the error is
     * shown.
     */
    @Override
    public void loadTimeSlots(String facilityId, String date) {
        selectedDate = date;
        if (view != null) {
            view.setButtonEnabled(true);
            view.hideLoading();
            view.showNoUnits();
            view.showProgress();
            view.showCancelDialog();
            if (!session.isNetworkAvailable()) {
                view.showErrorMessage(session.getNetworkErrorMessage());
                view.setButtonEnabled(false);
                view.showSuccess();
                return;
            }
        }

        facilityApi.getTimeSlots(facilityId, date, new FacilityApiClient.FacilityCallback<FacilityTimeSlotsResponse>() {
            @Override
            public void onSuccess(FacilityTimeSlotsResponse response) {
                if (view == null) {
                    return;
                }

                // The button is disabled on every response path, including null and non-1
                // statuses.
                view.setButtonEnabled(false);
                if (response == null) {
                    view.showGenericError();
                    view.showSuccess();
                    return;
                }

                if (response.getSts() != 1) {

                    String msg = response.getMsg();
                    view.showSuccess();
                    if (msg != null && !msg.isEmpty()) {
                        view.showErrorMessage(msg);
                    } else {
                        view.showGenericError();
                    }
                    return;
                }
                // With a status of 1, showCancelled runs first, and then the number of units picks
                // the form. Zero or one entry calls dismissForm, and two or more call
                // showBookingForm; for example, 3 units show the form and 1 unit dismisses it.
                // showUnits runs in both cases, together with the facility.
                view.showCancelled();
                FacilityTimeSlotsResponse.Data data = response.getData();
                if(data.getAvailabilityByUnit().isEmpty() || data.getAvailabilityByUnit().size()==1){
                    view.dismissForm();
                } else{
                    view.showBookingForm();
                }
               view.showUnits(data.getAvailabilityByUnit(),data.getFacility());
            }

            @Override
            public void onFailure() {
                if (view != null) {
                    view.setButtonEnabled(false);
                    view.showSuccess();
                    view.showGenericError();
                }
            }
        });
    }

    /**
     * Creates a booking with the same ten fields that FacilityApiClient.bookFacility takes, where
     * an empty amount is dropped. The response is handled exactly like loadBooking's.
     */
    @Override
    public void bookFacility(String bookedEntityId, String personId, String entityType, String fromTime, String toTime, String date, String societyId, String apartmentId, String unit, String amount) {
        if (view != null) {
            if (!session.isNetworkAvailable()) {
                view.showErrorMessage(session.getNetworkErrorMessage());
                return;
            }
            view.showLoading();
        }

        facilityApi.bookFacility(bookedEntityId,personId,entityType,fromTime,toTime,date,societyId,apartmentId,unit,amount,new FacilityApiClient.FacilityCallback<FacilityBookingResponse>() {
            @Override
            public void onSuccess(FacilityBookingResponse response) {
                if (view == null) {
                    return;
                }
                view.hideContent();

                if (response == null) {
                    view.showGenericError();
                    return;
                }

                if (response.getSts() != 1) {

                    String msg = response.getMsg();
                    if (msg != null && !msg.isEmpty()) {
                        view.showErrorMessage(msg);
                    } else {
                        view.showGenericError();
                    }
                    return;
                }

                FacilityBookingWrapper data = response.getData();
                view.showBookingDetails(data);
            }

            @Override
            public void onFailure() {
                if (view != null) {
                    view.hideContent();
                    view.showGenericError();
                }
            }
        });
    }

    /**
     * Repeats loadTimeSlots for facilityId with the date saved by the previous loadTimeSlots call.
     */
    @Override
    public void refreshTimeSlots(String facilityId) {
        loadTimeSlots(facilityId, selectedDate);
    }

    @Override
    public void attachView(FacilityBookingActionView view) {
        this.view = view;

    }

    @Override
    public void detachView() {
        view = null;
    }
}
