/*
 * Presenter contract for loading an invoice's attachment and downloading it as a file, with an
 * AttachmentView attached.
 */
package com.app.nobrokerhood.payment.listeners;

public interface AttachmentPresenter {
    void detachView();

    void loadAttachment(String invoiceId, String adId);

    void downloadAttachment(String fileType, String path);

    void attachView(AttachmentView invoiceView);
}
