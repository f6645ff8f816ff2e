/*
 * Extends InvoiceView with offer callbacks: listing and loading offers, an offer dialog, accept or
 * reject results, counts, details and terms. It also applies an offer's amount to an invoice and
 * shows maintenance documents.
 */
package com.app.nobrokerhood.payment.listeners;

import com.app.nobrokerhood.callbacks.MaintenanceItem;
import com.app.nobrokerhood.models.Invoice;
import com.app.nobrokerhood.models.Offer;

import java.util.List;

public interface OfferView extends InvoiceView{

    void hideOffers();

    void showNoOffers();

    void showOfferMessage(String message);

    void showOfferAccepted();

    void showOfferRejected();

    void showDocuments(List<MaintenanceItem> items);

    void showOffers(List<Offer> offers);

    void showOfferLoading();

    void hideOfferLoading();

    void showOfferDialog();

    void dismissOfferDialog();

    void applyOfferToInvoice(Invoice invoice, float amt);

    void refreshOffers();

    void hideEmptyState();

    void showOfferCount();

    void showOfferDetails();

    void showOfferTerms();
}
