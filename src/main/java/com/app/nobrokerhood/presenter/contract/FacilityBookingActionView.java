/*
 * View contract for acting on one facility booking: its details, button state, a cancel dialog and
 * cancelled state, unit choice, a booking form, and progress, success or error feedback.
 */
package com.app.nobrokerhood.presenter.contract;

import com.app.nobrokerhood.models.Facility;
import com.app.nobrokerhood.models.FacilityBookingWrapper;
import com.app.nobrokerhood.models.FacilityUnit;

import java.util.List;

public interface FacilityBookingActionView extends BaseView {
    void showLoading();

    void hideContent();

    void showGenericError();

    void showErrorMessage(String errorMessage);

    void showBookingDetails(FacilityBookingWrapper bookingDetails);

    void setButtonEnabled(boolean status);

    void showCancelDialog();

    void showCancelled();

    /**
     * Receives the unit list together with the facility it belongs to.
     */
    void showUnits(List<FacilityUnit> units, Facility facilityData);

    void showSuccess();
    void showNoUnits();

    void hideLoading();

    void showProgress();

    void showBookingForm();
    void dismissForm();
}
