/*
 * Callbacks TransactionHistoryPresenter uses to render history and details: the list, loading,
 * retry, errors, two kinds of empty state, and the filter controls and title.
 */
package com.app.nobrokerhood.payment.listeners;

import com.app.nobrokerhood.models.Transaction;
import com.app.nobrokerhood.models.TransactionDetails;

import java.util.List;

public interface TransactionHistoryView {

    void showTransactions(List<Transaction> transactions);

    void showTransactionDetails(TransactionDetails details);

    /**
     * Receives the title for whichever filter is active, for example "Filter By" for ALL, not only
     * the paid title.
     */
    void setFilterTitle(String paid);

    void showError(String message);

    void showLoading();

    void hideLoading();

    void clearTransactions();

    void showFilters();

    void showTransactionList();

    void hideEmptyView();

    void hideFilters();

    void showRetry();

    void hideRetry();

    void showDetailsError();

    void showEmptyMessage();

    void resetFilters();

    void showFilteredEmptyMessage();
}
