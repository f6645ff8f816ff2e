/*
 * Adds online-payment steps to InvoicePresenter: creating an order, receiving the payment result,
 * polling the payment status and stopping that polling, and attaching an OfferView.
 */
package com.app.nobrokerhood.payment.listeners;

import com.app.nobrokerhood.models.Invoice;

import java.util.List;

public interface PaymentPresenter extends InvoicePresenter {

    @Override
    void loadInvoices(String callerView, List<Invoice> invoices, String mType);

    void onPaymentResult(boolean success, String orderId, String message);

    void pollPaymentStatus();

    void createOrder(String property, String type);

    void attachOfferView(OfferView payInvoiceView);

    void stopPolling();
}
