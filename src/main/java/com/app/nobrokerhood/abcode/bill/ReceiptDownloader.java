/*
 * Fetches a receipt over HTTP on a background AsyncTask, saves it to a file created by the storage
 * client, and hands the file to the attached view. Both public entry points build the same URL
 * from the file name and receipt id. They differ only in the flag that picks between
 * showAttachmentFile and showAttachmentPreview once the download finishes.
 */
package com.app.nobrokerhood.abcode.bill;

import android.os.AsyncTask;

import com.app.doorcore.app.AppContextHolder;
import com.app.nobrokerhood.payment.listeners.AttachmentPresenter;
import com.app.nobrokerhood.payment.listeners.AttachmentView;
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

public class ReceiptDownloader implements AttachmentPresenter {
    private ApiClient storage;
    private AttachmentView view;

    public ReceiptDownloader(ApiClient storage) {
        this.storage = storage;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void loadAttachment(String fileName, String receiptId) {
        if (view != null) {
            view.showProgress();
        }
        String fileURL = String.format(ApiUrls.RECEIPT_DOWNLOAD_URL, fileName, receiptId);
        new DownloadTask(fileName, receiptId, true).execute(fileURL);
    }

    @Override
    public void downloadAttachment(String fileName, String receiptId) {
        if (view != null) {
            view.showProgress();
        }
        String fileURL = String.format(ApiUrls.RECEIPT_DOWNLOAD_URL, fileName, receiptId);
        new DownloadTask(fileName, receiptId, false).execute(fileURL);
    }

    @Override
    public void attachView(AttachmentView view) {
        this.view = view;
    }

    /**
     * An inner, non-static class, so onPostExecute reads the presenter's current view field; a
     * view detached mid-download receives nothing.
     */
    class DownloadTask extends AsyncTask<String, Void, File> {

        private String fileName;
        private String receiptId;
        private boolean openAfterDownload;

        public DownloadTask(String name, String receiptId, boolean openAfterDownload) {
            this.fileName = name;
            this.receiptId = receiptId;
            this.openAfterDownload = openAfterDownload;
        }

        @Override
        protected File doInBackground(String... params) {
            String fileURL = params[0];
            HttpClient client = AppContextHolder.getInstance().httpClient;
            HttpGet get = new HttpGet(fileURL);
            try {
                HttpResponse response = client.execute(get);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    File file = storage.createFile(fileName, receiptId);
                    FileOutputStream fos = new FileOutputStream(file);
                    InputStream is = response.getEntity().getContent();
                    int byt;
                    // Copies one byte per read until read returns -1 at end of stream.
                    while ((byt = is.read()) != -1) {
                        fos.write(byt);
                    }
                    fos.close();
                    is.close();
                    return file;
                }
            } catch (IOException e) {
                Logger.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            if (view != null) {
                view.hideProgress();
                if (file != null) {
                    if (openAfterDownload) {
                        view.showAttachmentFile(file);
                    } else {
                        view.showAttachmentPreview(file);
                    }
                } else {
                    view.showAttachmentError();
                }
            }
        }
    }
}
