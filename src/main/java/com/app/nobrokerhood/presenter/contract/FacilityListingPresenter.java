/*
 * Presenter contract that loads the facility list into a FacilityListingView.
 */
package com.app.nobrokerhood.presenter.contract;

public interface FacilityListingPresenter extends BasePresenter<FacilityListingView> {
    void fetchFacilities(String unitId);
}
