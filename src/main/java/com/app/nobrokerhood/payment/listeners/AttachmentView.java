/*
 * Callbacks for showing progress, a fetched attachment file or its preview, or an error.
 */
package com.app.nobrokerhood.payment.listeners;

import java.io.File;

public interface AttachmentView {
    void showProgress();

    void hideProgress();

    void showAttachmentFile(File file);

    void showAttachmentError();

    void showAttachmentPreview(File file);
}
