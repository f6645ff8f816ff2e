/*
 * Fetches an invoice PDF into a local file and fetches invoice details, reporting progress and
 * results to a view that can be attached and detached. Both download entry points fill the same
 * URL template with two ids and hand it to a background task. The task writes the response body to
 * the file chosen by the file store and, back on the main thread, either opens the file or
 * previews it, depending on a flag. Detail loading goes through a maintenance API callback. Every
 * view call is guarded by a null check, so detachView stops later updates while requests keep
 * running.
 */
package com.app.nobrokerhood.abcode.bill;

import android.os.AsyncTask;

import com.app.doorcore.app.AppContextHolder;
import com.app.nobrokerhood.payment.listeners.InvoiceDocumentView;
import com.app.nobrokerhood.common.ApiClient;
import com.app.nobrokerhood.maintenance.api.MaintenanceApi;
import com.app.nobrokerhood.models.Invoice;
import com.app.nobrokerhood.models.MaintenanceInvoiceDetailsWrapper;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class InvoicePdfPresenter {
    private MaintenanceApi api;
    private ApiClient fileStore;
    /**
     * Set by attachView and cleared by detachView; while it is null, results are dropped.
     */
    private InvoiceDocumentView view;

    public InvoicePdfPresenter(MaintenanceApi api, ApiClient fileStore) {
        this.api = api;
        this.fileStore = fileStore;
    }

    public void attachView(InvoiceDocumentView view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    /**
     * Fills the URL with invoiceId then societyId and starts the task with the two ids in the same
     * order, asking for a preview rather than opening the file.
     */
    public void downloadInvoice(String invoiceId, String societyId) {
        if (view != null) {
            view.showProgress();
        }

        String invoiceUrl = String.format(ApiUrls.INVOICE_PDF_URL, invoiceId, societyId);

        new PdfDownloadTask(invoiceId, societyId, false).execute(invoiceUrl);
    }

    public void loadInvoiceDetails(String paymentId, String receiptId) {
        if (view != null) {
            view.showProgress();
        }

        // The view field is read again when the callback runs, so a view detached in the meantime
        // gets no updates.
        api.fetchInvoiceDetails(paymentId, receiptId, new MaintenanceApi.ApiCallback<MaintenanceInvoiceDetailsWrapper>() {
            @Override
            public void onSuccess(MaintenanceInvoiceDetailsWrapper wrapper) {
                if (view == null) {
                    return;
                }

                view.hideProgress();

                if (wrapper == null) {
                    view.showEmpty();
                    return;
                }

                // A status other than 1 counts as a failure: the server message is shown when
                // there is one, otherwise the empty state.
                if (wrapper.getSts() != 1) {
                    String message = wrapper.getMsg();

                    if (message == null || message.isEmpty()) {
                        view.showEmpty();
                    } else {
                        view.showError(message);
                    }

                    return;
                }

                Invoice data = wrapper.getData();
                if (data == null) {
                    view.showEmpty();
                    return;
                }

                view.showInvoiceDocument(data);
            }

            @Override
            public void onFailure() {
                if (view == null) {
                    return;
                }

                view.hideProgress();
                view.showEmpty();
            }
        });
    }

    /**
     * Same download path as downloadInvoice, but the ids are receiptId then invoiceId, and the
     * result is opened as a file instead of previewed.
     */
    public void openInvoice(String receiptId, String invoiceId) {
        if (view != null) {
            view.showProgress();
        }

        String invoiceUrl = String.format(ApiUrls.INVOICE_PDF_URL, receiptId, invoiceId);

        new PdfDownloadTask(receiptId, invoiceId, true).execute(invoiceUrl);
    }

    /**
     * Runs the HTTP GET off the main thread. The constructor's two ids only choose the target file
     * through getInvoiceFile, and openAfterDownload decides how onPostExecute presents it.
     */
    class PdfDownloadTask extends AsyncTask<String, Void, File> {
        private boolean openAfterDownload;
        private String societyId;
        private String invoiceId;

        public PdfDownloadTask(String societyId, String invoiceId, boolean openAfterDownload) {
            this.societyId = societyId;
            this.invoiceId = invoiceId;
            this.openAfterDownload = openAfterDownload;
        }

        @Override
        protected File doInBackground(String... strings) {
            // Only the first argument is read; both callers pass exactly one URL to execute.
            String invoiceUrl = strings[0];

            org.apache.http.client.HttpClient httpClient = AppContextHolder.getInstance().httpClient;
            HttpGet httpGet = new HttpGet(invoiceUrl);

            try {
                HttpResponse httpResponse = httpClient.execute(httpGet);

                // Any status other than 200 returns null, which onPostExecute turns into the empty
                // state; nothing is written to disk in that case.
                if (httpResponse.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }

                File invoiceFile = fileStore.getInvoiceFile(societyId, invoiceId);
                // FileOutputStream replaces any earlier content of the file the store returned.
                FileOutputStream fileOutput = new FileOutputStream(invoiceFile);
                InputStream inputStream = httpResponse.getEntity().getContent();

                int ch;
                // Copies one byte per read until read returns -1 at the end of the stream.
                while ((ch = inputStream.read()) != -1) {
                    fileOutput.write(ch);
                }

                fileOutput.close();
                inputStream.close();

                return invoiceFile;
            } catch (IOException e) {
                // An IO error is logged and falls through to return null, so the view shows the
                // empty state.
                Logger.logException(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(File invoice) {
            super.onPostExecute(invoice);

            if (view != null) {
                view.hideProgress();

                if (invoice != null) {
                    if (openAfterDownload) {
                        view.showFile(invoice);
                    } else {
                        view.showPreview(invoice);
                    }
                } else {
                    view.showEmpty();
                }
            }
        }
    }
}
