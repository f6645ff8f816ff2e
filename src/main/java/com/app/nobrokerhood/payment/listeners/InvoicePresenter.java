/*
 * Presenter contract for the invoice payment flow, with an InvoiceView attached. It covers loading
 * invoices and their details, paying, applying a discount, checking payment status, and retrying
 * or cancelling a payment.
 */
package com.app.nobrokerhood.payment.listeners;

import com.app.nobrokerhood.models.Invoice;

import java.util.List;

public interface InvoicePresenter {

    void detachView();

    void loadInvoiceDetails(String invoiceId, String adId);

    void loadInvoices(String callerView, List<Invoice> invoices, String mType);

    void payInvoice(String addInvoiceEndPoint, String paymentMode, String id, String invoiceIds);

    void applyDiscount(Invoice current, float discountAmt);

    void attachView(InvoiceView invoiceView);

    void checkPaymentStatus(String invoice, String id);

    void retryPayment();

    void cancelPayment(String type);

    void openInvoice(String invoiceId);


}
