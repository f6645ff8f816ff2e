/*
 * Callbacks for showing one invoice's document: the invoice itself, its file or preview, progress,
 * an empty state or an error message.
 */
package com.app.nobrokerhood.payment.listeners;

import com.app.nobrokerhood.models.Invoice;

import java.io.File;

public interface InvoiceDocumentView {
    void showInvoiceDocument(Invoice info);

    void showError(String toString);

    void showProgress();

    void hideProgress();

    void showEmpty();

    void showFile(File file);

    void showPreview(File file);
}
