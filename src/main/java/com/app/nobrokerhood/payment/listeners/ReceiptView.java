/*
 * Callbacks for showing a receipt file or its preview, progress, or an error.
 */
package com.app.nobrokerhood.payment.listeners;

import java.io.File;

public interface ReceiptView {
    void showProgress();

    void hideProgress();

    void showReceiptFile(File file);

    void showError();

    void showPreview(File file);
}
