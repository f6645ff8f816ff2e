package com.app.nobrokerhood.presenter.contract;

import com.app.nobrokerhood.models.FacilityListingResponse;

import java.util.List;

/**
 * View that FacilityListingPresenterImpl moves through loading, error, empty and list states;
 * clearList is called before a fresh request, not before a cached replay.
 */
public interface FacilityListingView extends BaseView {
    void showLoading();

    void hideContent();

    void showGenericError();

    void showErrorMessage(String errorMessage);

    void showFacilities(List<FacilityListingResponse.Data> facilities);

    void hideRefresh();

    void clearList();

    void hideLoading();

    void showEmptyState();
}
