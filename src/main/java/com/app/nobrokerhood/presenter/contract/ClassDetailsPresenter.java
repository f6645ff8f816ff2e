/*
 * Presenter contract that loads one class's details into a ClassDetailsView.
 */
package com.app.nobrokerhood.presenter.contract;

public interface ClassDetailsPresenter extends BasePresenter<ClassDetailsView> {
    void loadClassDetails(String classId, String societyId, String authToken, boolean isPullToRefresh);
}
