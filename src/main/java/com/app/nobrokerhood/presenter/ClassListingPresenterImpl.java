/*
 * Loads the class listing through ClassApiClient and drives a ClassDetailsView through loading,
 * error, empty and list states. The last listing whose status was 1 is cached in a field and
 * replayed on later calls until forceRefresh clears it. handleListing serves both the network
 * callback and the cached path, so both apply the same status and empty-list rules.
 */
package com.app.nobrokerhood.presenter;

import com.app.nobrokerhood.api.ClassApiClient;
import com.app.nobrokerhood.presenter.contract.ClassDetailsPresenter;
import com.app.nobrokerhood.presenter.contract.ClassDetailsView;
import com.app.nobrokerhood.models.ClassDetails;
import com.app.nobrokerhood.models.ClassListingResponse;
import com.app.nobrokerhood.utilities.ActivityHelper;

import java.util.List;

public class ClassListingPresenterImpl implements ClassDetailsPresenter {

    private ClassDetailsView view;
    private ClassApiClient classApi;
    private ActivityHelper session;
    /**
     * Cached successful response. It is set only in handleListing after a status of 1, so a failed
     * or null response never replaces it.
     */
    private ClassListingResponse listing;

    public ClassListingPresenterImpl(ClassApiClient classApi, ActivityHelper session) {
        this.classApi = classApi;
        this.session = session;
    }

    @Override
    public void loadClassDetails(String type, String personId, String apartmentId, boolean forceRefresh) {
        if (forceRefresh) {
            listing = null;
        }

        // Reuse the cached listing unless a refresh was requested
        if (view != null && listing != null) {
            handleListing(listing);
            return;
        }

        // Resets the view to a loading state before the network check, so an offline result
        // replaces that state with the network error.
        if (view != null) {
            view.showLoading();
            view.hideRefresh();
            view.clearList();
            view.hideSwipeRefresh();
            if (!session.isNetworkAvailable()) {
                view.hideContent();
                view.showErrorMessage(session.getNetworkErrorMessage());
                view.hideLoading();
                return;
            }
        }

        classApi.getClasses(type, personId, apartmentId, new ClassApiClient.ClassCallback<ClassListingResponse>() {
            @Override
            public void onSuccess(ClassListingResponse response) {
                // hideContent runs only on the network path; the cached path goes straight to
                // handleListing.
                if (view != null) {
                    view.hideContent();
                }
                handleListing(response);
            }

            @Override
            public void onFailure() {
                if (view == null) return;
                view.hideContent();
                view.showGenericError();
                view.hideLoading();
            }
        });
    }

    /**
     * Maps a response to view calls. Null shows the generic error. A status other than 1 shows the
     * server msg when it is non-empty and the generic error otherwise. A status of 1 is cached
     * before its class list is checked.
     */
    private void handleListing(ClassListingResponse response) {
        if (response == null) {
            if (view != null) view.hideLoading();
            if (view != null) view.showGenericError();
            return;
        }


        if (response.getSts() != 1) {
            String msg = response.getMsg();
            if (msg != null && !msg.isEmpty()) {
                if (view != null) {
                    view.hideLoading();
                }
                if (view != null) view.showErrorMessage(msg);
            } else {

                if (view != null) {
                    view.hideLoading();
                }
                if (view != null) view.showGenericError();
            }
            return;
        }

        listing = response;
        List<ClassDetails> details = listing.getClassDetailsList();
        // An empty list shows the empty state and stops. With one or more classes,
        // showOfflineState runs before the list is handed to showClassDetails.
        if (details.isEmpty()) {
            if (view != null) view.showEmptyState();
            return;
        }
        if (view != null) view.showOfflineState();
        if (view != null) view.showClassDetails(details);

    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void attachView(ClassDetailsView view) {
        this.view = view;
    }
}
