/*
 * View contract for class details: loading and content visibility, generic or server errors,
 * offline and empty states, the details list, and the refresh and swipe-refresh indicators.
 */
package com.app.nobrokerhood.presenter.contract;

import com.app.nobrokerhood.models.ClassDetails;

import java.util.List;

public interface ClassDetailsView extends BaseView {
    void showLoading();

    void hideContent();

    void showGenericError();

    void showErrorMessage(String errorMessage);

    void showClassDetails(List<ClassDetails> classDetails);

    void hideRefresh();

    void showOfflineState();

    void clearList();

    void hideSwipeRefresh();

    void hideLoading();

    void showEmptyState();
}
