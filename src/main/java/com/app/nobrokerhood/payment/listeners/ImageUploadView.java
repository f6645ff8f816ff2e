/*
 * View side of uploading payment proof as UploadItem objects: per-item status, a preview by Uri,
 * and overall success or error.
 */
package com.app.nobrokerhood.payment.listeners;

import android.net.Uri;

import com.app.nobrokerhood.common.TransactionDocumentUploader.UploadItem;
import com.app.nobrokerhood.models.Invoice;

import java.util.List;

public interface ImageUploadView {

    void showUploading();

    void showUploadStatus(UploadItem uploadItem);

    void showUploadSuccess();

    void showPreview(Uri uri);

    /**
     * Receives the payment submission's fields, including the uploaded file's url, bank and
     * payment details, and an int transfer date.
     */
    void submitPayment(String id, List<Invoice> data, String paymentMode, String url, String bankDetails, String paymentDetails, String adInvoiceId, int dateBulkTransfer, String orderType);

    void attachPaymentModeView(PaymentModeView paymentModeView);

    void showUploadError();
}
