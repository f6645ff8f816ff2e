/*
 * Callbacks an invoice presenter drives: invoice lists, amounts and payment breakdowns,
 * transaction and payment details, progress, errors and an empty state, plus starting a Razorpay
 * checkout and showing the payment result.
 */
package com.app.nobrokerhood.payment.listeners;

import com.app.nobrokerhood.models.Invoice;
import com.app.nobrokerhood.models.RazorPayInitiateResponse;
import com.app.nobrokerhood.models.TransactionDetails;

import java.util.List;

public interface InvoiceView {

    void showMessage(String message);

    void showPaymentSuccess();

    void showTransactionDetails(TransactionDetails data);

    void showPaymentDetails(TransactionDetails data);

    void showInvoices(List<Invoice> invoices);

    /**
     * Totals and credits arrive as floats, while the applied discount arrives as an int.
     */
    void showPaymentBreakdown(float totalDue, float creditsAvailable, String currencySymbol, int appliedDiscount);

    void showError(String message);

    void showProgress();

    void hideProgress();

    void showEmptyState();

    void showAmount(float amt, float discount, String currencySymbol);

    void startRazorpayCheckout(RazorPayInitiateResponse.RazorPayOrder order, RazorPayInitiateResponse.ExtraFields extra, boolean isUat);

    void showPaymentResult(String status, String active, String message);
}
