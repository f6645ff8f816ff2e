/*
 * Checks that invoice PDFs and payment receipts downloaded in the maintenance hub are opened in a
 * viewer or shared through the app's FileProvider. setUp seeds one unpaid invoice of 2500, grants
 * storage permission and registers a PDF viewer so that view intents resolve. Tests that need a
 * receipt mark the invoice paid and insert a cheque transaction first. startedDocument takes the
 * next started intent, unwraps a chooser and finds the file in the app's downloads folder through
 * the provider. It returns the file's text, and the tests search it for PDF text operators.
 */
package com.app.nobrokerhood.maintenance;

import static com.app.nobrokerhood.TestSupport.waitFor;
import static com.app.nobrokerhood.maintenance.MaintenanceScreensTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.maintenance.ui.InvoiceFragment;
import com.app.nobrokerhood.maintenance.ui.MaintenanceActivity;
import com.app.nobrokerhood.maintenance.ui.MaintenanceInvoiceFragment;
import com.app.nobrokerhood.maintenance.ui.MaintenancePaymentStatusFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.backend.BackendServer;

/** An invoice's PDF and a payment's receipt are downloaded, then viewed or shared through the app's FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceDocumentsTest {
    private BackendServer server;
    private MaintenanceActivity hub;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        TestSupport.signIn();
        // One invoice with a single 2500 line item, unpaid, so the dues list shows it.
        server.store().insert("invoices", JsonParser.parseString("{\"id\":\"i1\",\"societyId\":\"s1\",\"apartmentId\":\"a1\",\"title\":\"Maintenance Dec\","
                + "\"invoiceNumber\":\"INV-i1\",\"amount\":2500,\"dueDate\":0,\"createdOn\":0,\"paid\":false,"
                + "\"lineItems\":[{\"description\":\"Maintenance\",\"amount\":2500}]}").getAsJsonObject());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A PDF viewer on the device.
        ComponentName viewer = new ComponentName("pdf.viewer", "pdf.viewer.View");
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, pdf);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Fragment screen() {
        return hub.getSupportFragmentManager().findFragmentById(R.id.frame_maintenance_container);
    }

    /** The next screen the app starts, and the document its intent carries (viewed, or shared through a chooser). */
    private String startedDocument(String action) throws Exception {
        Intent[] started = new Intent[1];
        // Polled because the download finishes some time after the tap.
        waitFor(() -> (started[0] = shadowOf(hub).getNextStartedActivity()) != null);
        Intent intent = started[0];
        // A share arrives wrapped in a chooser, so the intent inside EXTRA_INTENT is the one that
        // gets checked.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, intent.getAction());
        // A viewed document travels as the intent's data, and a shared one travels as
        // EXTRA_STREAM.
        Uri uri = Intent.ACTION_VIEW.equals(action) ? intent.getData() : (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.app.nobrokerhood.provider", uri.getAuthority());
        // The provider names the file in the app's downloads folder.
        File file;
        // The provider's display name gives the file inside the downloads folder, and its size
        // must equal the file's length, or the URI names some other content.
        try (Cursor row = hub.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            file = new File(hub.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
        }
        // ISO-8859-1 maps every byte to exactly one char, so binary PDF bytes decode without
        // errors and the text operators can be searched.
        String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.startsWith("%PDF-"));
        return pdf;
    }

    /** The invoice's download opens its PDF in a viewer, its share hands the same PDF on. */
    @Test
    public void invoicePdfIsViewedAndShared() throws Exception {
        hub = Robolectric.buildActivity(MaintenanceActivity.class, MaintenanceScreensTest.tileIntent("Payments")).setup().get();
        RecyclerView dues = hub.findViewById(R.id.rv_maintenance);
        // Three rows in all: the total, a header and the invoice.
        waitFor(() -> dues.getAdapter().getItemCount() == 3); // the total, a header, the invoice
        dues.measure(0, 0);
        dues.layout(0, 0, 1080, 1920);
        // Row 2 is the invoice, and its view link opens InvoiceFragment.
        tap(dues.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_view_invoice));
        waitFor(() -> screen() instanceof InvoiceFragment && screen().getView() != null);
        tap(hub.findViewById(R.id.iv_download));
        assertTrue(startedDocument(Intent.ACTION_VIEW).contains("(Invoice INV-i1) Tj"));
        tap(hub.findViewById(R.id.iv_share));
        // The share must carry the same invoice, with the amount written to two decimals.
        assertTrue(startedDocument(Intent.ACTION_SEND).contains("(Amount Rs 2500.00) Tj"));
    }

    /** A paid transaction's outcome screen downloads its receipt; the receipt screen shares it, and says so when the download fails. */
    @Test
    public void receiptIsDownloadedAndShared() throws Exception {
        // The invoice is marked paid, and a cheque transaction for it is added below.
        server.store().byId("invoices", "i1").addProperty("paid", true);
        JsonObject paid = server.store().insert("transactions", JsonParser.parseString("{\"societyId\":\"s1\",\"apartmentId\":\"a1\",\"invoiceIds\":\"i1\","
                + "\"amount\":2500,\"mode\":\"CHEQUE\",\"reference\":\"CHQ-42\",\"status\":\"SUCCESS\",\"online\":false,\"createdOn\":0}").getAsJsonObject());
        // The store gives the transaction an id when it is inserted, and the receipt number is R-
        // followed by that id.
        String receipt = "(Receipt R-" + paid.get("id").getAsString() + ") Tj";
        // The already-paid extra opens the hub on the transaction history.
        Intent link = MaintenanceScreensTest.tileIntent("Payments").putExtra("extra-screen", "already-paid");
        hub = Robolectric.buildActivity(MaintenanceActivity.class, link).setup().get();
        RecyclerView history = hub.findViewById(R.id.rv_transactions_history);
        waitFor(() -> history.getAdapter().getItemCount() == 1);
        Thread.sleep(450);
        TestSupport.tapRow(history, 0);
        waitFor(() -> screen() instanceof MaintenancePaymentStatusFragment);
        tap(hub.findViewById(R.id.ll_download_receipt));
        String pdf = startedDocument(Intent.ACTION_VIEW);
        assertTrue(pdf.contains(receipt) && pdf.contains("(Invoices INV-i1) Tj"));
        tap(hub.findViewById(R.id.tv_view_receipt));
        waitFor(() -> screen() instanceof MaintenanceInvoiceFragment);
        tap(hub.findViewById(R.id.iv_share));
        assertTrue(startedDocument(Intent.ACTION_SEND).contains(receipt));
        // With no transactions on the server the receipt request fails, so the app must show the
        // generic error toast and start nothing.
        server.store().table("transactions").clear(); // the server no longer has the receipt
        tap(hub.findViewById(R.id.iv_download));
        waitFor(() -> hub.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        // No viewer may start after the failed download.
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    /** The app is left (stopped) right after the receipt is asked for: the download still ends in the viewer, with no crash. */
    @Test
    public void receiptDownloadEndsWhileTheAppIsLeft() throws Exception {
        server.store().byId("invoices", "i1").addProperty("paid", true);
        server.store().insert("transactions", JsonParser.parseString("{\"societyId\":\"s1\",\"apartmentId\":\"a1\",\"invoiceIds\":\"i1\","
                + "\"amount\":2500,\"mode\":\"CHEQUE\",\"reference\":\"CHQ-42\",\"status\":\"SUCCESS\",\"online\":false,\"createdOn\":0}").getAsJsonObject());
        Intent link = MaintenanceScreensTest.tileIntent("Payments").putExtra("extra-screen", "already-paid");
        // The controller is kept so that the activity can be paused and stopped later in this
        // test.
        org.robolectric.android.controller.ActivityController<MaintenanceActivity> app = Robolectric.buildActivity(MaintenanceActivity.class, link).setup();
        hub = app.get();
        RecyclerView history = hub.findViewById(R.id.rv_transactions_history);
        waitFor(() -> history.getAdapter().getItemCount() == 1);
        Thread.sleep(450);
        TestSupport.tapRow(history, 0);
        waitFor(() -> screen() instanceof MaintenancePaymentStatusFragment);
        Thread.sleep(450);
        hub.findViewById(R.id.ll_download_receipt).performClick();
        // Pausing and stopping right after the click puts the app in the background while the
        // download is still running.
        app.pause().stop();
        // The download must still end by opening the receipt in the viewer.
        assertTrue(startedDocument(Intent.ACTION_VIEW).contains("(Invoices INV-i1) Tj"));
    }
}
