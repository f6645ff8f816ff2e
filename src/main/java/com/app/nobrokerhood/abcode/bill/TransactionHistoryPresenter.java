/*
 * Presenter that fetches transaction details and history through MaintenanceApi and drives a
 * TransactionHistoryView with the results. The view sits in one field, set by attachView and
 * cleared by detachView. Every API callback checks that field for null first, so a response that
 * arrives after detach is dropped. Both loads branch the same way: a null response or a failed
 * call leads to a retry state, a response whose sts is not 1 shows its message or a retry, and
 * only sts 1 passes data on. History results are narrowed by filterTransactions according to the
 * chosen TransactionFilter before they are shown.
 */
package com.app.nobrokerhood.abcode.bill;

import com.app.nobrokerhood.maintenance.api.MaintenanceApi;
import com.app.nobrokerhood.models.MaintenanceTransactionHistoryWrapper;
import com.app.nobrokerhood.models.Transaction;
import com.app.nobrokerhood.models.TransactionDetailsResponse;
import com.app.nobrokerhood.payment.listeners.TransactionFilter;
import com.app.nobrokerhood.payment.listeners.TransactionHistoryView;
import com.app.nobrokerhood.payment.listeners.TransactionPresenter;

import java.util.ArrayList;
import java.util.List;

public class TransactionHistoryPresenter implements TransactionPresenter {

    /**
     * Non-null only between attachView and detachView; it is read inside asynchronous callbacks,
     * so it can turn null while a request is in flight.
     */
    private TransactionHistoryView view;
    private MaintenanceApi api;

    public TransactionHistoryPresenter(MaintenanceApi api) {
        this.api = api;
    }

    @Override
    public void detachView() {
        this.view = null;

    }

    @Override
    public void loadTransactionDetails(String invoiceId, String invoiceAdId) {
        // Unlike loadTransactionHistory, the request is sent even with no view attached; the
        // callback's null check then discards the result.
        if (view != null) {
            view.showLoading();
        }

        api.getTransactionDetails(invoiceId, invoiceAdId, new MaintenanceApi.ApiCallback<TransactionDetailsResponse>() {
            @Override
            public void onSuccess(TransactionDetailsResponse response) {
                if (view == null) return;

                view.hideLoading();

                if (response == null) {
                    view.showRetry();
                    return;
                }

                // Only sts 1 counts as success. For example, sts 0 with a non-empty msg calls
                // showError with that text, while sts 0 with a null or empty msg calls showRetry.
                if (response.getSts() != 1) {
                    String msg = response.getMsg();
                    if (msg != null && !msg.isEmpty()) {
                        view.showError(msg);
                    } else {
                        view.showRetry();
                    }
                    return;
                }

                view.showTransactionDetails(response.getData());
            }

            @Override
            public void onFailure() {
                if (view != null) {
                    view.hideLoading();
                    view.showRetry();
                }
            }
        });
    }

    @Override
    public void loadTransactionHistory(String societyId, String id, TransactionFilter filter) {
        // With no view attached, no request is made at all.
        if (view == null) return;

        // The view is reset before the request is queued, so previous rows and filter state are
        // cleared while loading.
        view.showLoading();
        view.clearTransactions();
        view.showFilters();
        view.showDetailsError();
        view.hideFilters();
        view.resetFilters();

        api.getTransactionHistory(societyId, id, new MaintenanceApi.ApiCallback<MaintenanceTransactionHistoryWrapper>() {
            @Override
            public void onSuccess(MaintenanceTransactionHistoryWrapper response) {
                if (view == null) return;

                view.hideLoading();

                if (response == null) {
                    view.hideRetry();
                    view.showRetry();
                    return;
                }

                if (response.getSts() != 1) {
                    String msg = response.getMsg();
                    if (msg != null && !msg.isEmpty()) {
                        view.showError(msg);
                    } else {
                        view.showRetry();
                    }
                    view.hideRetry();
                    return;
                }

                // A successful response must carry a non-null list, because both the filtering
                // step and the empty checks below call methods on it.
                List<Transaction> transactions = response.getData();

                // filter must be non-null, since a switch on a null enum throws
                // NullPointerException. ALL keeps the list exactly as returned and only sets the
                // default title.
                switch (filter) {
                    case ALL:
                        view.setFilterTitle("Filter By");
                        break;
                    case PROCESSING:
                        view.setFilterTitle("Processing");
                        transactions = filterTransactions(transactions, TransactionFilter.PROCESSING);
                        break;
                    case PAID:
                        view.setFilterTitle("Paid");
                        transactions = filterTransactions(transactions, TransactionFilter.PAID);
                        break;
                    case REJECTED:
                        view.setFilterTitle("Rejected");
                        transactions = filterTransactions(transactions, TransactionFilter.REJECTED);
                        break;
                    case FAILED:
                        view.setFilterTitle("Failed");
                        transactions = filterTransactions(transactions, TransactionFilter.FAILED);
                        break;
                }

                // An empty list under ALL means the response held no transactions and calls
                // showEmptyMessage. Under any other filter it means none matched: the general
                // empty view is hidden and showFilteredEmptyMessage is called instead.
                switch (filter) {
                    case ALL:
                        if (transactions.isEmpty()) {
                            view.showEmptyMessage();
                        } else {
                            view.hideEmptyView();
                            view.showTransactionList();
                            view.showTransactions(transactions);
                        }
                        break;

                    case PROCESSING:
                    case PAID:
                    case REJECTED:
                    case FAILED:
                        view.hideEmptyView();

                        if (transactions.isEmpty()) {
                            view.showFilteredEmptyMessage();
                        } else {
                            view.showTransactionList();
                            view.showTransactions(transactions);
                        }
                        break;
                }
            }

            @Override
            public void onFailure() {
                if (view != null) {
                    view.hideLoading();
                    view.showRetry();
                    view.hideRetry();
                }
            }

        });
    }


    @Override
    public void attachView(TransactionHistoryView view) {
        this.view = view;
    }

    /**
     * Returns the same list instance for ALL. Otherwise it returns a new list that keeps, in
     * original order, each transaction whose payment-status enum value matches the filter,
     * ignoring case. Example: statuses SUCCESS, pending, FAILED under PROCESSING keep only the
     * second; under PAID only the first.
     */
    public List<Transaction> filterTransactions(List<Transaction> transactions, TransactionFilter filter) {
        if (filter == TransactionFilter.ALL) {
            return transactions;
        }
        List<Transaction> filteredTransactions = new ArrayList<>();
        for (int i = 0; i < transactions.size(); i++) {
            Transaction transaction = transactions.get(i);
            // A transaction without a payment status matches no filter; a status must still have
            // a non-null enum value or this throws.
            String status = transaction.getPaymentStatus() == null ? "" : transaction.getPaymentStatus().getEnumValue();
            switch (filter) {
                // PROCESSING groups four in-progress status values, while PAID, REJECTED and
                // FAILED each match exactly one value.
                case PROCESSING:
                    if (status.equalsIgnoreCase("PENDING") ||
                            status.equalsIgnoreCase("INITIATED") ||
                            status.equalsIgnoreCase("UPI_SUBMITTED") ||
                            status.equalsIgnoreCase("PENDING_APPROVAL")) {
                        filteredTransactions.add(transaction);
                    }
                    break;
                case PAID:
                    if (status.equalsIgnoreCase("SUCCESS")) {
                        filteredTransactions.add(transaction);
                    }
                    break;
                case REJECTED:
                    if (status.equalsIgnoreCase("REJECTED")) {
                        filteredTransactions.add(transaction);
                    }
                    break;
                case FAILED:
                    if (status.equalsIgnoreCase("FAILED")) {
                        filteredTransactions.add(transaction);
                    }
                    break;
            }
        }
        return filteredTransactions;
    }
}
