/*
 * Presenter contract for loading a receipt and downloading it as a file, with a ReceiptView
 * attached.
 */
package com.app.nobrokerhood.payment.listeners;

public interface ReceiptPresenter {
    void detachView();

    void loadReceipt(String invoiceId, String adId);

    void downloadReceipt(String fileType,String path);

    void attachView(ReceiptView invoiceView);
}
