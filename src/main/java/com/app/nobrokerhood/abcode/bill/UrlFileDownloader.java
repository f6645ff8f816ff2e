/*
 * Downloads the file at a given URL on a background task, saves it through ApiClient storage and
 * hands it to an attached view, with progress and error callbacks. uploadDocument uses the file
 * name and the read URL to start an UrlDownloadTask. onPostExecute reports through the listener
 * field, which detachView clears, so a detached view receives nothing.
 */
package com.app.nobrokerhood.abcode.bill;

import android.os.AsyncTask;

import com.app.doorcore.app.AppContextHolder;
import com.app.nobrokerhood.common.ApiClient;
import com.app.nobrokerhood.utilities.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class UrlFileDownloader implements com.app.nobrokerhood.payment.listeners.InvoiceUploadPresenter{

	private ApiClient storage;
	private com.app.nobrokerhood.payment.listeners.FileUploadView listener;

	public UrlFileDownloader(ApiClient storage) {
		this.storage = storage;
	}

	@Override
	public void attachView(com.app.nobrokerhood.payment.listeners.FileUploadView view) {
		listener = view;
	}

	@Override
	public void detachView() {
		listener = null;
	}

	@Override
	public void uploadDocument(String fileName, String uploadedFileName, String readFileUrl) {

		if (listener != null)
			listener.showProgress();

		// The URL reaches doInBackground as params[0].
		new UrlDownloadTask(fileName).execute(readFileUrl);
	}

	class UrlDownloadTask extends AsyncTask<String, Void, File> {

		private String fileName;

		public UrlDownloadTask(String fileName) {
			this.fileName = fileName;
		}

		@Override
		protected File doInBackground(String... params) {

			String url = params[0];

			HttpClient client = AppContextHolder.getInstance().httpClient;
			HttpGet request = new HttpGet(url);

			try {
				HttpResponse response = client.execute(request);

				// Only HTTP 200 produces a file; other statuses return null and are shown as an
				// error.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// The file is created from the name alone, with no separate extension
					// argument.
					File outputFile = storage.createFile(fileName);
					FileOutputStream fo = new FileOutputStream(outputFile);
					InputStream is = response.getEntity().getContent();

					int data;
					while ((data = is.read()) != -1) {
						fo.write(data);
					}

					fo.close();
					is.close();

					return outputFile;
				}

			} catch (IOException e) {
				// IO failures are logged and end in a null result.
				Logger.logException(e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(File aFile) {
			super.onPostExecute(aFile);

			// Skips every callback, including hideProgress, when no view is attached.
			if (UrlFileDownloader.this.listener != null) {

				listener.hideProgress();

				if (aFile != null) {
					listener.showFile(aFile);
				} else {
					listener.showError();
				}
			}
		}
	}
}
