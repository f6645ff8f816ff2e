/*
 * Cancels one facility booking through FacilityApiClient.cancelBooking and reports the outcome to
 * an attached DetailView. loadDetails checks for an attached view and a network connection, then
 * turns the refresh indicator on before the call. The callback turns the indicator off again and
 * shows the server message, the returned data text, or a generic error. attachView must come
 * before loadDetails, because with no view the method returns without sending anything.
 */
package com.app.nobrokerhood.presenter;

import com.app.nobrokerhood.api.FacilityApiClient;
import com.app.nobrokerhood.presenter.contract.DetailPresenter;
import com.app.nobrokerhood.presenter.contract.DetailView;
import com.app.nobrokerhood.models.CancelFacilityBookingResponse;
import com.app.nobrokerhood.utilities.ActivityHelper;

public class CancelBookingPresenterImpl implements DetailPresenter {

    private FacilityApiClient facilityApi;
    private DetailView view;
    private ActivityHelper session;

    public CancelBookingPresenterImpl(FacilityApiClient facilityApi, ActivityHelper session) {
        this.facilityApi = facilityApi;
        this.session = session;
    }

    /**
     * Sends the cancellation for bookingId. A response counts as success only when getSts() is 1.
     * Any other status shows the server's msg if it is non-empty, and the generic error otherwise.
     */
    @Override
    public void loadDetails(String bookingId) {
        if (view == null) {
            return;
        }
        if (!session.isNetworkAvailable()) {
            view.showErrorMessage(session.getNetworkErrorMessage());
            return;
        }
        view.setRefreshing(true);

        facilityApi.cancelBooking(bookingId, new FacilityApiClient.FacilityCallback<CancelFacilityBookingResponse>() {
            @Override
            public void onSuccess(CancelFacilityBookingResponse response) {
                // The view may have been detached while the request was in flight, so the callback
                // checks it again before touching the UI.
                if (view == null) {
                    return;
                }
                view.setRefreshing(false);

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

                // On success, the response's data string is shown as the user message before the
                // content is revealed.
                String data = response.getData();
                view.showMessage(data);
                view.showContent();
            }

            @Override
            public void onFailure() {
                if (view != null) {
                    view.setRefreshing(false);
                    view.showGenericError();
                }
            }
        });
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void attachView(DetailView view) {
        this.view = view;
    }
}
