/*
 * View contract for class actions: refresh classes, show one class's details, toggle refreshing,
 * and show errors or messages.
 */
package com.app.nobrokerhood.presenter.contract;

import com.app.nobrokerhood.models.Class;

public interface ClassActionView extends BaseView {
    void refreshClasses();

    void showGenericError();

    void showErrorMessage(String errorMessage);

    void showClassDetails(Class classObj);

    void setRefreshing(boolean isShowing);

    void showMessage(String message);
}
