/*
 * View contract for a detail screen: content, refreshing indicator, errors and plain messages.
 */
package com.app.nobrokerhood.presenter.contract;

public interface DetailView extends BaseView {
    void showGenericError();

    void showErrorMessage(String errorMessage);

    void showContent();

    void setRefreshing(boolean isShowing);

    void showMessage(String message);
}
