/*
 * Loads the facility list through the facility API client and shows it on a FacilityListingView,
 * keeping the last successful response in memory. While a view is attached, fetchFacilities
 * replays that cached response. Otherwise it checks the network, clears the list and sends the
 * request. Cached and live responses both pass through handleResponse, which picks the error,
 * empty or list state. Every view call is guarded for null, so a reply after detachView shows
 * nothing but can still fill the cache.
 */
package com.app.nobrokerhood.presenter;

import com.app.nobrokerhood.api.FacilityApiClient;
import com.app.nobrokerhood.models.FacilityListingResponse;
import com.app.nobrokerhood.presenter.contract.FacilityListingPresenter;
import com.app.nobrokerhood.presenter.contract.FacilityListingView;
import com.app.nobrokerhood.utilities.ActivityHelper;

import java.util.List;

public class FacilityListingPresenterImpl implements FacilityListingPresenter {

    private FacilityApiClient repository;
    private FacilityListingView view;
    private ActivityHelper networkHelper;
    /**
     * Set only in handleResponse and never cleared, so only a response with status 1 is cached.
     */
    private FacilityListingResponse response;

    public FacilityListingPresenterImpl(FacilityApiClient repository, ActivityHelper networkHelper) {
        this.repository = repository;
        this.networkHelper = networkHelper;
    }

    @Override
    public void attachView(FacilityListingView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    /**
     * A null response, or a status other than 1, shows a non-empty server message if there is one
     * and the generic error otherwise.
     */
    private void handleResponse(FacilityListingResponse response){
        if (response == null) {
            if(view != null) view.hideLoading();
            if(view != null) view.showGenericError();
            return;
        }

        if (response.getSts() != 1) {
            String errorMessage = response.getMsg();
            if (errorMessage != null && !errorMessage.isEmpty()) {
                if(view != null) view.hideLoading();
                if(view != null) view.showErrorMessage(errorMessage);
            } else {
                if(view != null) view.hideLoading();
                if(view != null) view.showGenericError();
            }
            return;
        }
        // Cached before the empty check, so an empty list is also replayed on later calls.
        this.response = response;
        List<FacilityListingResponse.Data> facilities = response.getData();
        if (facilities.isEmpty()) {
            if(view != null) view.showEmptyState();
        } else {
            if(view != null) view.showFacilities(facilities);
        }
    }

    @Override
    public void fetchFacilities(String authToken) {

        // Reuse the cached response instead of fetching again
        if(view != null && this.response != null){
            handleResponse(this.response);
            return;
        }

        if (view != null) {
            view.showLoading();
            view.hideRefresh();
            view.clearList();
            if(!networkHelper.isNetworkAvailable()){
                view.hideContent();
                view.showErrorMessage(networkHelper.getNoNetworkMessage());
                view.hideLoading();
                return;
            }
        }
        // With no view attached, the network check is skipped and the request is still sent, so
        // its result can still reach the cache.
        repository.getFacilities(authToken, new FacilityApiClient.FacilityCallback<FacilityListingResponse>() {
            @Override
            public void onFailure() {
                if (view == null) return;
                view.hideContent();
                view.showGenericError();
                view.hideLoading();
            }

            @Override
            public void onSuccess(FacilityListingResponse response) {
                // Live replies hide the content before handling; the cached replay does not.
                if (view != null) view.hideContent();
                handleResponse(response);
            }
        });
    }
}
