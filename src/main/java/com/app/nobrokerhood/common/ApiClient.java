package com.app.nobrokerhood.common;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the payment screens keep what they download: receipts, invoice PDFs and meter bills, in
 * the app's own downloads folder.
 */
public class ApiClient {

    private final Context context;

    public ApiClient(Activity activity) {
        // Keeps the application context, so the client does not hold on to the Activity.
        this.context = activity.getApplicationContext();
    }

    private File folder() {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir returns null when shared storage is unavailable. Files then go to
        // internal storage.
        if (dir == null) {
            dir = new File(context.getFilesDir(), "downloads");
        }
        dir.mkdirs();
        return dir;
    }

    /** A file named from a name and an extension, e.g. a receipt "INV-1.pdf". */
    public File createFile(String name, String type) {
        // Creates the folder but not the file.
        return new File(folder(), name + "." + type);
    }

    public File createFile(String fileName) {
        return new File(folder(), fileName);
    }

    /** The invoice PDF of one society's invoice. */
    public File getInvoiceFile(String societyId, String invoiceId) {
        // For example, society "S1" and invoice "42" give "invoice_S1_42.pdf".
        return new File(folder(), "invoice_" + societyId + "_" + invoiceId + ".pdf");
    }

    /** The one file the meter bill is downloaded to; each download replaces the last. */
    public File getMeterBillFile() {
        return new File(folder(), "meter_bill.pdf");
    }
}
