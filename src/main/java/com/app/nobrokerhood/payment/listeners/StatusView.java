/*
 * General status callbacks: a toast message, the loading, offline and retry states, and hiding the
 * content.
 */
package com.app.nobrokerhood.payment.listeners;

public interface StatusView {

    void showToast(String message);

    void hideRetry();

    void showLoading();

    void showOffline();

    void hideContent();

    void showRetry();
}
