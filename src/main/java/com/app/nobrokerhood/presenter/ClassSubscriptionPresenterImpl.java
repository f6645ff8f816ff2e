/*
 * Subscribes a person to a class, or unsubscribes them, through ClassApiClient and reports to a
 * ClassActionView. loadUpcomingBookings sends the subscribe call and loadPastBookings the
 * unsubscribe call, and both follow one shape. When a view is attached they do a network check and
 * show the refresh indicator; the callback then clears the indicator, applies the status-1 rule
 * and shows a fixed confirmation. After subscribing, the updated class details come from the
 * response, whereas after unsubscribing the view is asked to refreshClasses. The view field is the
 * only state that changes.
 */
package com.app.nobrokerhood.presenter;

import com.app.nobrokerhood.api.ClassApiClient;
import com.app.nobrokerhood.presenter.contract.ClassActionPresenter;
import com.app.nobrokerhood.presenter.contract.ClassActionView;
import com.app.nobrokerhood.models.ClassSubscribeResponse;
import com.app.nobrokerhood.models.ClassUnSubscribeResponse;
import com.app.nobrokerhood.utilities.ActivityHelper;

public class ClassSubscriptionPresenterImpl implements ClassActionPresenter {

    private ClassActionView view;
    private ClassApiClient classApi;
    private ActivityHelper session;

    public ClassSubscriptionPresenterImpl(ClassApiClient classApi, ActivityHelper session) {
        this.classApi = classApi;
        this.session = session;
    }

    @Override
    public void detachView() {
        view = null;
    }

    /**
     * Sends the subscribe call. Without an attached view, the network check and indicator are
     * skipped but the request is still sent, and its result is dropped by the null check in the
     * callback.
     */
    @Override
    public void loadUpcomingBookings(String personId, String classId, String apartmentId) {
        if (view != null) {
            if (!session.isNetworkAvailable()) {
                view.showErrorMessage(session.getNetworkErrorMessage());
                return;
            }
            view.setRefreshing(true);
        }

        classApi.subscribeClass(personId, classId, apartmentId, new ClassApiClient.ClassCallback<ClassSubscribeResponse>() {
            @Override
            public void onSuccess(ClassSubscribeResponse response) {
                if (view == null) {
                    return;
                }

                // The indicator is cleared before any outcome is shown, so every branch below
                // leaves it off.
                view.setRefreshing(false);

                if (response == null) {
                    view.showGenericError();
                    return;
                }

                // Only a status of exactly 1 counts as success. Status 0 with a non-empty msg
                // shows that msg, and status 0 with an empty or null msg shows the generic error.
                if (response.getSts() != 1) {
                    String msg = response.getMsg();
                    if (msg != null && !msg.isEmpty()) {
                        if (view != null) {
                            view.showErrorMessage(msg);
                        }
                    } else {
                        if (view != null) {
                            view.showGenericError();
                        }
                    }
                    return;
                }

                view.showMessage("Class Subscribed Successfully");
                // The subscribed class's details are read from response.getData(), so the view is
                // updated without another listing request.
                view.showClassDetails(response.getData().getClassDetails());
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

    /**
     * Sends the unsubscribe call with the same three ids. Success and error handling match
     * loadUpcomingBookings except for the final step.
     */
    @Override
    public void loadPastBookings(String personId, String classId, String apartmentId) {
        if (view != null) {
            if (!session.isNetworkAvailable()) {
                view.showErrorMessage(session.getNetworkErrorMessage());
                return;
            }
            view.setRefreshing(true);
        }

        classApi.unsubscribeClass(personId, classId, apartmentId, new ClassApiClient.ClassCallback<ClassUnSubscribeResponse>() {
            @Override
            public void onSuccess(ClassUnSubscribeResponse response) {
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
                        if (view != null) {
                            view.showErrorMessage(msg);
                        }
                    } else {
                        if (view != null) {
                            view.showGenericError();
                        }
                    }
                    return;
                }

                view.showMessage("Class Unsubscribed Successfully");

                // Unlike the subscribe path, this path uses no response data for display; the view
                // reloads its classes itself.
                view.refreshClasses();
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
    public void attachView(ClassActionView view) {
        this.view = view;

    }
}
