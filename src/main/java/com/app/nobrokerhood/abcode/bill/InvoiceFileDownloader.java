/*
 * Downloads a receipt file over HTTP on a background task and reports progress, the saved file or
 * an error to an attached view. loadReceipt and downloadReceipt both build the URL from the
 * invoice number and extension and start an InvoiceDownloadTask. They differ only in the flag that
 * later picks showReceiptFile or showPreview. The view is set by attachView and cleared by
 * detachView, and the task reads that field when it finishes, so a view detached mid-download gets
 * no callbacks.
 */
package com.app.nobrokerhood.abcode.bill;

import android.os.AsyncTask;

import com.app.doorcore.app.AppContextHolder;
import com.app.nobrokerhood.common.ApiClient;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class InvoiceFileDownloader implements com.app.nobrokerhood.payment.listeners.ReceiptPresenter {

    private ApiClient storage;

    private com.app.nobrokerhood.payment.listeners.ReceiptView listener;

    public InvoiceFileDownloader(ApiClient storage) {
        this.storage = storage;
    }

    @Override
    public void attachView(com.app.nobrokerhood.payment.listeners.ReceiptView view) {
        this.listener = view;
    }

    @Override
    public void detachView() {
        listener = null;
    }

    @Override
    public void loadReceipt(String invoiceNumber, String extension) {

        if (listener != null)
            listener.showProgress();

        String url = String.format(ApiUrls.RECEIPT_URL_FORMAT, invoiceNumber, extension);

        // true makes onPostExecute hand the saved file to showReceiptFile.
        new InvoiceDownloadTask(invoiceNumber, extension, true).execute(url);
    }

    @Override
    public void downloadReceipt(String invoiceNumber, String extension) {

        if (listener != null)
            listener.showProgress();

        String url = String.format(ApiUrls.RECEIPT_URL_FORMAT, invoiceNumber, extension);

        // false sends the saved file to showPreview instead of showReceiptFile.
        new InvoiceDownloadTask(invoiceNumber, extension, false).execute(url);
    }

    class InvoiceDownloadTask extends AsyncTask<String, Void, File> {

        private String name;
        private String type;
		/**
		 * Chosen by the caller and read only in onPostExecute to pick the success callback.
		 */
		private boolean openOnSuccess;

        public InvoiceDownloadTask(String name, String type, boolean openOnSuccess) {
            this.name = name;
            this.type = type;
			this.openOnSuccess = openOnSuccess;
        }

        @Override
        protected File doInBackground(String... params) {

            String url = params[0];

            // Uses the shared HttpClient held by AppContextHolder rather than creating one per
            // download.
            HttpClient client = AppContextHolder.getInstance().httpClient;
            HttpGet request = new HttpGet(url);

            try {
                HttpResponse response = client.execute(request);

                // Any status other than 200 writes no file and falls through to return null, which
                // the view sees as an error.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    File outputFile = storage.createFile(name, type);
                    FileOutputStream fo = new FileOutputStream(outputFile);
                    InputStream is = response.getEntity().getContent();

                    int data;
                    // Copies one byte at a time until read returns -1 at the end of the response
                    // body.
                    while ((data = is.read()) != -1) {
                        fo.write(data);
                    }

                    fo.close();
                    is.close();

                    return outputFile;
                }

            } catch (IOException e) {
                // A network or file error is logged and the method returns null, so the view gets
                // showError.
                Logger.logException(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(File aFile) {
            super.onPostExecute(aFile);

            // Runs on the main thread after the download and reads the outer listener field so
            // that a view cleared by detachView is not called.
            if (InvoiceFileDownloader.this.listener != null) {

                listener.hideProgress();

                if (aFile != null) {

					if (openOnSuccess)
						listener.showReceiptFile(aFile);
					else
						listener.showPreview(aFile);

                } else {
                    listener.showError();
                }
            }
        }
    }
}
