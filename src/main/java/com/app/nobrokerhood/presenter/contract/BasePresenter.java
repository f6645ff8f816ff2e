package com.app.nobrokerhood.presenter.contract;

/**
 * Presenter that a {@link BaseView} is attached to and detached from,
 * so the view is not held after it is gone.
 */
public interface BasePresenter<T extends BaseView> {
    /**
     * Pair each attach with detachView so the presenter does not keep a view that has gone.
     */
    void attachView(T view);
    void detachView();
}
