/*
 * Contract for loading one transaction's details or the filtered history, with a
 * TransactionHistoryView attached and detached around the calls.
 */
package com.app.nobrokerhood.payment.listeners;

public interface TransactionPresenter {

    void detachView();

    void loadTransactionDetails(String invoiceId, String adId);

    void loadTransactionHistory(String societyId, String invoiceAdId, TransactionFilter filter);

    void attachView(TransactionHistoryView transactionHistoryView);
}
