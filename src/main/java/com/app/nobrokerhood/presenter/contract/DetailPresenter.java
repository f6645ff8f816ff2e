/*
 * Presenter contract that loads the details of a visitor request into a DetailView.
 */
package com.app.nobrokerhood.presenter.contract;

public interface DetailPresenter extends BasePresenter<DetailView> {
    void loadDetails(String visitorRequestId);
}
