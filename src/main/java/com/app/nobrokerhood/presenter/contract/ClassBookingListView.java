/*
 * View that ClassBookingPresenterImpl moves through loading, offline, error, empty and list
 * states; on success it calls clearList, then showClassBookings with headers and classes.
 */
package com.app.nobrokerhood.presenter.contract;

import com.app.nobrokerhood.models.ClassBookingView;

import java.util.List;

public interface ClassBookingListView extends BaseView {
    void showLoading();

    void hideContent();

    void showGenericError();

    void showErrorMessage(String errorMessage);

    void showClassBookings(List<ClassBookingView> classBookings);

    void hideRefresh();

    void showOffline();

    void clearList();

    void showNoInternet();

    void hideLoading();

    void showEmptyState();
}
