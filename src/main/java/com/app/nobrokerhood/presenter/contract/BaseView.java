package com.app.nobrokerhood.presenter.contract;

/**
 * Marker interface for views driven by a {@link BasePresenter}.
 */
public interface BaseView {

}
