/*
 * Callbacks for choosing a payment mode and submitting it with uploaded proof. They cover the list
 * of Transaction.PaymentMode values, per-UploadItem upload state and failure, submitting progress,
 * success, error messages, and the empty and retry states.
 */
package com.app.nobrokerhood.payment.listeners;

import com.app.nobrokerhood.common.TransactionDocumentUploader.UploadItem;
import com.app.nobrokerhood.models.Transaction;

import java.util.List;

public interface PaymentModeView {

    void showLoading();

    void hideLoading();

    void showUploadItem(UploadItem uploadItem);

    void showPaymentModes(List<Transaction.PaymentMode> paymentItems);

    void showNoModes();

    void showUploadFailure(UploadItem uploadItem);

    void showSubmitting();

    void hideSubmitting();

    void showSuccess();

    void showErrorMessage(String message);

    void showEmpty();

    void hideEmpty();

    void showRetry();

    void hideRetry();

    void showUploadStatusItem(UploadItem uploadItem);

    void showUploadProgress(UploadItem uploadItem);

    void showUploadComplete();
}
