/*
 * View callbacks for a file upload: progress, an error and the resulting file.
 */
package com.app.nobrokerhood.payment.listeners;

import java.io.File;

public interface FileUploadView {
    void showProgress();

    void hideProgress();

    void showError();

    void showFile(File file);
}
