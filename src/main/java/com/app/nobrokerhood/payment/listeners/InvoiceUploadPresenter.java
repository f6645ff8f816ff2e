/*
 * Presenter contract for uploading a document by type, file type and path, reporting to a
 * FileUploadView.
 */
package com.app.nobrokerhood.payment.listeners;

public interface InvoiceUploadPresenter {
    void detachView();

    void uploadDocument(String type, String fileType,String path);

    void attachView(FileUploadView view);
}
