/*
 * Drives the maintenance payments hub through its screens under Robolectric, against a backend
 * that setUp starts and seeds with one unpaid invoice, i1. Each test asserts on both the visible
 * views and the backend's tables. Most tests reach the hub through openDues, which taps the home
 * tile, starts the hub from the intent that tile produces, and stores the hub in the shared hub
 * and hubController fields. The helpers screen, checkout, upiApp and proof all read hub, so
 * openDues, or a test's own assignment of hub, has to run first. Payment outcomes are produced by
 * marking orders as made in the store and then feeding the SDK callbacks or activity results
 * straight to the hub.
 */
package com.app.nobrokerhood.maintenance;

import static com.app.nobrokerhood.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.HomeActivity;
import com.app.nobrokerhood.fragments.ProfileDetailFragment;
import com.app.nobrokerhood.maintenance.ui.InvoiceFragment;
import com.app.nobrokerhood.maintenance.ui.MaintenanceActivity;
import com.app.nobrokerhood.maintenance.ui.MaintenanceDetailFragment;
import com.app.nobrokerhood.maintenance.ui.MaintenancePaymentStatusFragment;
import com.app.nobrokerhood.maintenance.ui.MaintenanceTabsFragment;
import com.app.nobrokerhood.maintenance.ui.MarkAsPaidFragment;
import com.app.nobrokerhood.maintenance.ui.MeterRechargeStatusFragment;
import com.app.nobrokerhood.maintenance.ui.PartialAmountDialog;
import com.app.nobrokerhood.maintenance.ui.PaymentFailedFragment;
import com.app.nobrokerhood.maintenance.ui.PaymentModeDialog;
import com.app.nobrokerhood.models.ProfileOptionItem;
import com.app.nobrokerhood.utilities.RazorPaySdkActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;
import stubs.backend.MaintenanceEndpoints;

/** The payments hub from its home tile, the dues, an invoice, paying, the outcome, mark as paid and the history. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceScreensTest {
    /**
     * Replaced in every setUp; tests seed rows through its store() and read the resulting orders,
     * transactions and uploads back from it.
     */
    private BackendServer server;
    /**
     * Null until openDues or a test assigns it; screen, checkout, upiApp and proof all dereference
     * it.
     */
    private MaintenanceActivity hub;
    /**
     * Only openDues sets this; it is kept so a test can recreate the same hub later and reassign
     * hub to the new instance.
     */
    private org.robolectric.android.controller.ActivityController<MaintenanceActivity> hubController;

    @Before
    public void setUp() throws Exception {
        // The backend has to be up before the insert below, which writes into its store.
        server = TestSupport.startBackend();
        TestSupport.signIn();
        // The amount of 2500 equals the line items' 2000 plus 500, and paid is false, so the
        // invoice is listed in the dues. Tests later expect an invoice breakup of three rows and
        // totals shown as "2,500".
        server.store().insert("invoices", JsonParser.parseString("{\"id\":\"i1\",\"societyId\":\"s1\",\"apartmentId\":\"a1\",\"title\":\"Maintenance Dec\","
                + "\"invoiceNumber\":\"INV-i1\",\"amount\":2500,\"dueDate\":0,\"createdOn\":0,\"paid\":false,"
                + "\"lineItems\":[{\"description\":\"Maintenance\",\"amount\":2000},{\"description\":\"Sinking fund\",\"amount\":500}]}").getAsJsonObject());
    }

    @After
    public void tearDown() {
        // Each test gets its own server from setUp, so this one is stopped when the test ends.
        server.stop();
    }

    /** Taps the home tile shown under name and answers the intent it starts. */
    public static Intent tileIntent(String name) throws Exception {
        // This home screen is separate from the hub; it is used only to find the tile and capture
        // the intent the tile starts.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.nav_menu_recycler_view);
        // The view holders read below need an adapter that already has rows; the lambda is true
        // only once both hold.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        // A 5000-pixel-tall layout gives every tile a view holder. Without it,
        // findViewHolderForAdapterPosition returns null for positions that were not laid out, and
        // the loop would throw.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 5000);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View tile = grid.findViewHolderForAdapterPosition(i).itemView;
            // Every tile whose text matches is clicked. If none matches, nothing is started, the
            // result is null, and callers fail on getComponent.
            if (name.contentEquals(((TextView) tile.findViewById(R.id.info_text)).getText())) tile.performClick();
        }
        // This returns the intent the shadow recorded without launching it, so the caller decides
        // how to build the activity.
        return shadowOf(home).getNextStartedActivity();
    }

    /** Debounced buttons take a tap only 400 ms after they were set up. */
    public static void tap(View view) throws Exception {
        // A sleep of 450 ms clears the 400 ms debounce with 50 ms to spare.
        Thread.sleep(450);
        view.performClick();
        // The condition already holds, so this call does not wait for the click's outcome; callers
        // wait for the state they need themselves.
        waitFor(() -> true);
    }

    /** Opens the app's checkout screen that the hub started, past the SDK's own screens. */
    private RazorPaySdkActivity checkout() throws Exception {
        // A one-element array lets the lambda store its find, since captured locals must be
        // effectively final.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            // Each pass drains every intent started so far and keeps only one aimed at
            // RazorPaySdkActivity. The SDK's own screens are consumed and dropped, because
            // getNextStartedActivity removes what it returns.
            for (Intent i; (i = shadowOf(hub).getNextStartedActivity()) != null; ) {
                if (RazorPaySdkActivity.class.getName().equals(i.getComponent().getClassName())) started[0] = i;
            }
            return started[0] != null;
        });
        // Building the activity from the captured intent hands it the hub's extras. The test then
        // calls its payment callbacks directly on the returned instance.
        return Robolectric.buildActivity(RazorPaySdkActivity.class, started[0]).setup().get();
    }

    /** The UPI app that the hub started for a result. */
    private org.robolectric.shadows.ShadowActivity.IntentForResult upiApp() throws Exception {
        // The holder is used for the same reason as in checkout: the lambda can only set an
        // element, not a local.
        org.robolectric.shadows.ShadowActivity.IntentForResult[] upi = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            for (org.robolectric.shadows.ShadowActivity.IntentForResult i; (i = shadowOf(hub).getNextStartedActivityForResult()) != null; ) {
                // Requests with no data are skipped before getScheme is called; only a upi: URI
                // counts as the UPI app.
                if (i.intent.getData() != null && "upi".equals(i.intent.getData().getScheme())) upi[0] = i;
            }
            return upi[0] != null;
        });
        // The caller answers this exact request through receiveResult, so its intent and request
        // code have to be the ones the hub issued.
        return upi[0];
    }

    private Fragment screen() {
        // Returns whichever fragment currently fills the hub's container, or null if it holds
        // none.
        return hub.getSupportFragmentManager().findFragmentById(R.id.frame_maintenance_container);
    }

    /** The tile opens the hub on the dues; dues come ticked. */
    private RecyclerView openDues() throws Exception {
        Intent intent = tileIntent("Payments");
        // The tile's intent must target the hub, which also guards against a null intent when the
        // tile was not found.
        assertEquals(MaintenanceActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume; the controller is kept for
        // the later recreate.
        hubController = Robolectric.buildActivity(MaintenanceActivity.class, intent).setup();
        hub = hubController.get();
        assertTrue(screen() instanceof MaintenanceTabsFragment);
        RecyclerView dues = hub.findViewById(R.id.rv_maintenance);
        // Three rows means the invoice sits at position 2, which the check below and the invoice
        // test both use.
        waitFor(() -> dues.getAdapter().getItemCount() == 3); // the total, a header, the invoice
        // The list is laid out by hand so that position 2 has a view holder to read.
        dues.measure(0, 0);
        dues.layout(0, 0, 1080, 1920);
        // A due invoice starts out selected, so pay buttons cover it without any tap on the
        // checkbox.
        assertTrue(((android.widget.CheckBox) dues.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.cb_invoice)).isChecked());
        return dues;
    }

    /** Paying online opens the Razorpay checkout; the stand-in's order stays unpaid, then is made. */
    @Test
    public void payDuesFailsUntilThePaymentIsMade() throws Exception {
        openDues();
        // The first attempt fails and returns to the dues; the second succeeds. A single test
        // therefore shows that a failure leaves the flow usable.
        for (int attempt = 0; attempt < 2; attempt++) {
            tap(hub.findViewById(R.id.tv_pay_due_amount));
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof PaymentModeDialog);
            Dialog mode = ShadowDialog.getLatestDialog();
            // UPI is the default choice, so net banking is picked explicitly to reach the checkout
            // screen.
            mode.findViewById(R.id.cl_net_banking).performClick();
            tap(mode.findViewById(R.id.btn_pay));
            RazorPaySdkActivity sdk = checkout();
            // Every attempt creates a new order: one row after the first pass, two after the
            // second.
            assertEquals(attempt + 1, server.store().table("orders").size());
            if (attempt == 0) {
                // The error callback is called as if the checkout had failed, and no order is
                // marked as made.
                sdk.onPaymentError(0, "Payment failed", null);
                waitFor(() -> screen() instanceof PaymentFailedFragment);
                // Going back returns to the tabs, so the pay button is there again for the second
                // attempt.
                hub.onBackPressed();
                waitFor(() -> screen() instanceof MaintenanceTabsFragment);
            } else {
                // Index 1 is the order that the second attempt created.
                JsonObject order = server.store().table("orders").get(1);
                // The order is marked as made before the success callback, so the hub finds it
                // paid when it handles that callback.
                MaintenanceEndpoints.markOrderMade(server.store(), order.get("id").getAsString());
                sdk.onPaymentSuccess("pay_1", null);
                waitFor(() -> screen() instanceof MaintenancePaymentStatusFragment);
            }
        }
        // After the loop, the status screen shown is the one from the second, successful attempt.
        assertEquals("Payment Successful", ((TextView) hub.findViewById(R.id.tv_payment_status)).getText().toString());
        // A made order settles the invoice in the store as well as on screen.
        assertTrue(server.store().byId("invoices", "i1").get("paid").getAsBoolean());
    }

    /** UPI, the default choice, opens a UPI app for the order; one submitted but not made leaves the dues, a made one pays them. */
    @Test
    public void payDuesByUpi() throws Exception {
        openDues();
        for (int attempt = 0; attempt < 2; attempt++) {
            tap(hub.findViewById(R.id.tv_pay_due_amount));
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof PaymentModeDialog);
            // No mode is tapped, so the default, UPI, is used.
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pay));
            org.robolectric.shadows.ShadowActivity.IntentForResult upi = upiApp();
            // Orders are created one per attempt, so the row at index attempt belongs to this
            // pass.
            JsonObject order = server.store().table("orders").get(attempt);
            // The UPI URI carries the order id as tr and the amount as am. The 2500 is rendered as
            // "2500.0", the text of a floating-point value.
            assertEquals(order.get("id").getAsString(), upi.intent.getData().getQueryParameter("tr"));
            assertEquals("2500.0", upi.intent.getData().getQueryParameter("am"));
            // Only the second order is marked as made, so the first stays unpaid even though its
            // UPI answer reports SUBMITTED.
            if (attempt == 1) MaintenanceEndpoints.markOrderMade(server.store(), order.get("id").getAsString());
            // The response is a set of &-joined key=value pairs holding the transaction id, the
            // order id as txnRef, a status and a code. Pass 0 sends SUBMITTED and pass 1 sends
            // SUCCESS.
            shadowOf(hub).receiveResult(upi.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("response",
                    "txnId=UPI" + attempt + "&txnRef=" + order.get("id").getAsString() + "&Status=" + (attempt == 0 ? "SUBMITTED" : "SUCCESS") + "&responseCode=00"));
            // Views are read right after this, so the fragment's view must exist, not just the
            // fragment.
            waitFor(() -> screen() instanceof MaintenancePaymentStatusFragment && screen().getView() != null);
            if (attempt == 0) {
                // A submitted payment shows both a status line and a dialog with its own title.
                assertEquals("Payment Submitted", ((TextView) hub.findViewById(R.id.tv_payment_status)).getText().toString());
                assertEquals("Payment submitted", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
                // The dialog is dismissed so that the next pass's wait finds the payment mode
                // dialog as the latest one.
                ShadowDialog.getLatestDialog().dismiss();
                // A submitted but unmade order leaves the invoice unpaid.
                assertEquals(false, server.store().byId("invoices", "i1").get("paid").getAsBoolean());
                hub.onBackPressed();
                // Three rows again means the invoice is still listed as due.
                waitFor(() -> screen() instanceof MaintenanceTabsFragment && ((RecyclerView) hub.findViewById(R.id.rv_maintenance)).getAdapter().getItemCount() == 3);
            }
        }
        assertEquals("Payment Successful", ((TextView) hub.findViewById(R.id.tv_payment_status)).getText().toString());
        assertTrue(server.store().byId("invoices", "i1").get("paid").getAsBoolean());
    }

    /** The invoice shows its breakup and the amount to pay. */
    @Test
    public void invoiceShowsItsBreakup() throws Exception {
        RecyclerView dues = openDues();
        // The view-invoice link is on the invoice row, position 2.
        tap(dues.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_view_invoice));
        waitFor(() -> screen() instanceof InvoiceFragment && screen().getView() != null);
        assertEquals("Maintenance Dec", ((TextView) hub.findViewById(R.id.tv_invoice_title)).getText().toString());
        // Two line items plus a total row give three rows.
        assertEquals(3, ((RecyclerView) hub.findViewById(R.id.rv_bills)).getAdapter().getItemCount()); // two charges and the total
        // The amount is shown with a grouping separator, as "2,500".
        assertTrue(((TextView) hub.findViewById(R.id.tv_pay_due_amount)).getText().toString().contains("2,500"));
    }

    /** The gallery's provider, which tells a picture's type; the resolver serves its bytes. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Returning true marks the provider as loaded.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Every URI reports the same JPEG type, whatever its path.
         */
        @Override public String getType(android.net.Uri uri) { return "image/jpeg"; }
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** A photo of the cheque in the gallery. */
    private android.net.Uri proof() {
        // A real 40 by 30 JPEG at quality 90 is made, so the screen receives bytes that decode as
        // an image.
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The authority registered here must match the URI below, or the resolver finds no
        // provider for it.
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        android.net.Uri uri = android.net.Uri.parse("content://gallery.test/cheque.jpg");
        // The supplier builds a new stream on each call, so every open of the URI reads from the
        // first byte.
        shadowOf(hub.getContentResolver()).registerInputStreamSupplier(uri, () -> new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        return uri;
    }

    /** "I have paid" records a cheque payment with a photo of it as proof; the history lists it and opens its status. */
    @Test
    public void markAsPaidIsRecordedAndListedInTheHistory() throws Exception {
        openDues();
        tap(hub.findViewById(R.id.tv_have_paid));
        waitFor(() -> screen() instanceof MarkAsPaidFragment);
        // The permission is granted before tapping, so picking goes straight to the chooser
        // dialog.
        shadowOf(hub.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(hub.findViewById(R.id.iv_pick_image));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // from the gallery
        // The gallery request that the hub started is answered with the photo's URI.
        shadowOf(hub).receiveResult(shadowOf(hub).getNextStartedActivity(), android.app.Activity.RESULT_OK, new Intent().setData(proof()));
        // Submitting waits until the photo is stored, so the transaction's attachments can hold
        // its upload path.
        waitFor(() -> !server.store().table("uploads").isEmpty());
        tap(hub.findViewById(R.id.tv_payment_mode));
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1); // CHEQUE
        ((TextView) hub.findViewById(R.id.tv_payment_date)).setText("12/12/2026");
        ((TextView) hub.findViewById(R.id.et_reference_number)).setText("CHQ-42");
        ((TextView) hub.findViewById(R.id.et_notes)).setText("Paid at the office");
        tap(hub.findViewById(R.id.tv_submit));
        waitFor(() -> screen() instanceof MaintenanceDetailFragment);
        // The first transaction row is the one this submit created.
        JsonObject paid = server.store().table("transactions").get(0);
        assertEquals("CHEQUE", paid.get("mode").getAsString());
        // With a single invoice ticked, invoiceIds is just that id.
        assertEquals("i1", paid.get("invoiceIds").getAsString());
        assertTrue(paid.get("attachments").getAsString().contains("/uploads/"));
        // Reference, payment date and remarks are joined with spaces and checked in one
        // comparison.
        assertEquals("CHQ-42 12/12/2026 Paid at the office", paid.get("reference").getAsString() + " " + paid.get("paymentDate").getAsString() + " " + paid.get("remarks").getAsString());
        RecyclerView history = hub.findViewById(R.id.rv_transactions_history);
        // The history lists exactly this one payment.
        waitFor(() -> history.getAdapter().getItemCount() == 1);
        // This sleep clears the 400 ms debounce before tapping the history row, as tap does.
        Thread.sleep(450);
        TestSupport.tapRow(history, 0);
        waitFor(() -> screen() instanceof MaintenancePaymentStatusFragment);
        assertEquals("Payment Successful", ((TextView) hub.findViewById(R.id.tv_payment_status)).getText().toString());
        // The expected text uses today's date in English, not the 12/12/2026 typed as the payment
        // date.
        assertEquals("Paid on " + new java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.ENGLISH).format(new java.util.Date()),
                ((TextView) hub.findViewById(R.id.tv_bill_status)).getText().toString());
    }

    private void openMarkAsPaidWithSocietyConnect() throws Exception {
        // The feature row is inserted before openDues, so the hub sees society connect on from the
        // start.
        server.store().insert("societyFeatures", JsonParser.parseString("{\"societyId\":\"s1\",\"featureType\":\"SOCIETY_CONNECT\",\"enable\":true}").getAsJsonObject());
        openDues();
        tap(hub.findViewById(R.id.tv_have_paid));
        waitFor(() -> screen() instanceof MarkAsPaidFragment);
    }

    /** With society connect on, an amount that is only a decimal point is refused as not valid. */
    @Test
    public void markAsPaidRefusesAnAmountThatIsNoNumber() throws Exception {
        openMarkAsPaidWithSocietyConnect();
        ((TextView) hub.findViewById(R.id.et_amount)).setText(".");
        // tap does not wait for a result, so the toast is read right after it.
        tap(hub.findViewById(R.id.tv_submit));
        assertEquals("Please enter valid amount", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** With society connect on, deleting the rupee sign of an emptied amount puts the prefix back. */
    @Test
    public void markAsPaidKeepsTheRupeePrefix() throws Exception {
        openMarkAsPaidWithSocietyConnect();
        android.widget.EditText amount = hub.findViewById(R.id.et_amount);
        // The field starts with the rupee sign and a space, which are two characters, so deleting
        // from 2 removes only the digits.
        amount.getText().delete(2, amount.length()); // the digits
        // With the digits gone, deleting the sign alone leaves the field as "₹ ", prefix restored.
        amount.getText().delete(0, 1); // then the rupee sign
        assertEquals("\u20b9 ", amount.getText().toString());
    }

    /** With society connect on, deleting the space after the rupee sign puts it back, with the sign once. */
    @Test
    public void markAsPaidKeepsOneRupeeSign() throws Exception {
        openMarkAsPaidWithSocietyConnect();
        android.widget.EditText amount = hub.findViewById(R.id.et_amount);
        // Removing the space from "₹ 2500.0" would give "₹2500.0"; the expected text has the space
        // back and the sign only once.
        amount.getText().delete(1, 2); // the space
        assertEquals("\u20b9 2500.0", amount.getText().toString());
    }

    /** Made again (the screen turned), the hub holds its one screen, not a second one on top. */
    @Test
    public void hubKeepsOneScreenWhenMadeAgain() throws Exception {
        // This hub is built directly rather than through openDues, so hubController is not set
        // here; recreate() stands in for a rotation.
        org.robolectric.android.controller.ActivityController<MaintenanceActivity> turned = Robolectric.buildActivity(MaintenanceActivity.class, tileIntent("Payments")).setup().recreate();
        hub = turned.get();
        // Exactly one fragment may sit in the container after recreation.
        assertEquals(1, hub.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.frame_maintenance_container).count());
    }

    /** With society connect on, opens the Ledger tab on a bill before the last 90 days, a bill of 2500 and a payment (credit) of 2000. */
    private RecyclerView openLedger() throws Exception {
        server.store().insert("societyFeatures", JsonParser.parseString("{\"societyId\":\"s1\",\"featureType\":\"SOCIETY_CONNECT\",\"enable\":true}").getAsJsonObject());
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH);
        // The entries are 200, 10 and 5 days old. Only the first falls before the 90-day window,
        // and it is a debit of 1000.
        int[] daysAgo = {200, 10, 5};
        String[][] lines = {{"1000", "D"}, {"2500", "D"}, {"2000", "C"}};
        // Each entry gets its own voucher and reference number, V0 to V2 and R0 to R2.
        for (int i = 0; i < 3; i++) {
            // The days are multiplied as a long: 200 times 86400000 is 17,280,000,000, which would
            // overflow an int.
            server.store().insert("ledgerEntries", JsonParser.parseString("{\"apartmentId\":\"a1\",\"ledger_name\":\"Maintenance\",\"voucher_no\":\"V" + i
                    + "\",\"reference_no\":\"R" + i + "\",\"tran_date\":\"" + day.format(new java.util.Date(System.currentTimeMillis() - daysAgo[i] * 86400000L))
                    + "\",\"amount\":\"" + lines[i][0] + "\",\"receipt_no\":\"\",\"voucher_name\":\"Bill\",\"is_url\":\"false\",\"bill_id\":\"\",\"dc\":\"" + lines[i][1] + "\"}").getAsJsonObject());
        }
        openDues();
        com.google.android.material.tabs.TabLayout tabs = hub.findViewById(R.id.tabsLayout);
        // With only society connect on, the hub has two tabs; the Ledger is the second.
        assertEquals(2, tabs.getTabCount());
        tabs.getTabAt(1).select();
        // The ledger view exists only once its tab's content is built.
        waitFor(() -> hub.findViewById(R.id.rv_ledger) != null);
        RecyclerView ledger = hub.findViewById(R.id.rv_ledger);
        // The entry from 200 days ago is folded into the opening balance, leaving that row plus
        // the two recent entries.
        waitFor(() -> ledger.getAdapter().getItemCount() == 3); // the opening balance and two entries
        ledger.measure(0, 0);
        ledger.layout(0, 0, 1080, 1920);
        return ledger;
    }

    /** With society connect on, the Ledger tab shows the opening balance, the last 90 days' entries and the closing balance. */
    @Test
    public void ledgerShowsEntriesAndBalances() throws Exception {
        RecyclerView ledger = openLedger();
        // The opening balance is the 1000 debit from before the window, shown with two decimals.
        assertEquals("\u20b91000.00", ((TextView) ledger.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_opening_balance_amount)).getText().toString());
        // The entry row shows its amount as stored, with no decimals.
        assertEquals("\u20b92500", ((TextView) ledger.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_leger_amount)).getText().toString());
        // The closing balance is 1000 plus the 2500 debit minus the 2000 credit, which is 1500.
        assertEquals("\u20b91500.00", ((TextView) hub.findViewById(R.id.tv_closing_balance_amount)).getText().toString());
    }

    /** A ledger entry shows the icon of its kind: the bill a debit, the payment a credit. */
    @Test
    public void ledgerMarksDebitsAndCredits() throws Exception {
        RecyclerView ledger = openLedger();
        // Position 1 is the 2500 debit and position 2 is the 2000 credit.
        assertEquals(R.drawable.ic_debit, shadowOf(((android.widget.ImageView) ledger.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_transaction_type)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_credit, shadowOf(((android.widget.ImageView) ledger.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_transaction_type)).getDrawable()).getCreatedFromResId());
    }

    /** With society connect on, paying the one invoice asks the amount in a sheet, which is made again with its total when the screen turns. */
    @Test
    public void amountSheetIsMadeAgainWhenTheScreenTurns() throws Exception {
        server.store().insert("societyFeatures", JsonParser.parseString("{\"societyId\":\"s1\",\"featureType\":\"SOCIETY_CONNECT\",\"enable\":true}").getAsJsonObject());
        openDues();
        tap(hub.findViewById(R.id.tv_pay_due_amount));
        // With society connect on, the pay button shows a PartialAmountDialog under the tag
        // "payment mode" instead of the payment mode dialog.
        waitFor(() -> hub.getSupportFragmentManager().findFragmentByTag("payment mode") instanceof PartialAmountDialog);
        // Recreating through the controller from openDues yields a new activity, so hub is
        // reassigned.
        hub = hubController.recreate().get();
        Fragment sheet = hub.getSupportFragmentManager().findFragmentByTag("payment mode");
        assertTrue(sheet instanceof PartialAmountDialog);
        // The restored sheet still shows the invoice total of 2,500.
        assertTrue(((TextView) sheet.requireView().findViewById(R.id.tv_total_amount)).getText().toString().contains("2,500"));
    }

    /** The profile's Pay rent action asks the amount, opens a UPI app with it (request 1190); a successful answer thanks the resident. */
    @Test
    public void payRentByUpi() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The third bottom item opens the profile.
        home.bottomNavigation.setSelectedItemId(R.id.action_item3);
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof ProfileDetailFragment);
        ProfileDetailFragment profile = (ProfileDetailFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // The profile rows come from Remote Config's profile_options, which has no default: the row's own callback.
        profile.onActionItemSelected(new ProfileOptionItem("PAY_RENT", "Pay rent", "", "", "", false));
        androidx.appcompat.app.AlertDialog amount = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) amount.findViewById(R.id.feedback_text)).setText("15000");
        amount.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult upi = shadowOf(home).getNextStartedActivityForResult();
        // The UPI request carries code 1190, and the typed 15000 becomes the am parameter
        // unchanged.
        assertEquals(1190, upi.requestCode);
        assertEquals("upi", upi.intent.getData().getScheme());
        assertEquals("15000", upi.intent.getData().getQueryParameter("am"));
        // This answer holds only a transaction id and SUCCESS, with no reference.
        shadowOf(home).receiveResult(upi.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("response", "txnId=T1&Status=SUCCESS"));
        // Home's own start-up work may toast after it: the thank-you is looked for among the toasts shown.
        assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts().stream().anyMatch(t -> t.getView() instanceof TextView
                && "Thank you for your payment.".equals(((TextView) t.getView()).getText().toString())));
    }

    /** With the prepaid meter on, the Recharge tab shows the meter; an amount off the multiple is refused; by net banking and by UPI, in the same visit, an unpaid one fails and a paid one tops the balance up with a token. */
    @Test
    public void meterRechargeTopsUpTheBalance() throws Exception {
        // Both features are on, giving the hub three tabs with Recharge second.
        for (String feature : new String[]{"SOCIETY_CONNECT", "prepaid_meter"}) {
            server.store().insert("societyFeatures", JsonParser.parseString("{\"societyId\":\"s1\",\"featureType\":\"" + feature + "\",\"enable\":true}").getAsJsonObject());
        }
        // The meter starts at a balance of 250, takes recharges only in multiples of 100 up to
        // 5000, and shows a grid reading of 120 kWh.
        server.store().insert("prepaidMeters", JsonParser.parseString("{\"apartmentId\":\"a1\",\"balance\":250,\"config\":{\"show_bill_type\":\"1\","
                + "\"display_name\":\"Flat meter\",\"amt_multipleof\":\"100\",\"max_amount\":\"5000\",\"sc_society_customer_id\":\"CUST-1\"},"
                + "\"live\":{\"gridReading\":\"120\",\"dgReading\":\"8\",\"readingType\":\"kWh\",\"showCurrentBalance\":1,\"showLastRecharge\":0}}").getAsJsonObject());
        openDues();
        com.google.android.material.tabs.TabLayout tabs = hub.findViewById(R.id.tabsLayout);
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(1).select();
        // The meter's view can exist before its data arrives, so the wait is on the reading text
        // itself.
        waitFor(() -> hub.findViewById(R.id.grid_usage_text_view) != null
                && "120kWh".contentEquals(((TextView) hub.findViewById(R.id.grid_usage_text_view)).getText()));
        assertEquals("\u20b9250.00", ((TextView) hub.findViewById(R.id.balance_amount_text_view)).getText().toString());
        TextView amount = hub.findViewById(R.id.et_recharge_amount);
        // 150 is not a multiple of 100, so no order is made for it and order indexes still start
        // at 0 below.
        amount.setText("150");
        tap(hub.findViewById(R.id.tv_recharge_button));
        assertEquals("Amount needs to be a multiple of 100", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The four attempts are net banking unpaid, net banking made, UPI unpaid and UPI made.
        for (int attempt = 0; attempt < 4; attempt++) {
            boolean upi = attempt >= 2, made = attempt % 2 == 1;
            ((TextView) hub.findViewById(R.id.et_recharge_amount)).setText("500");
            tap(hub.findViewById(R.id.tv_recharge_button));
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof PaymentModeDialog && ShadowDialog.getLatestDialog().isShowing());
            Dialog mode = ShadowDialog.getLatestDialog();
            if (!upi) mode.findViewById(R.id.cl_net_banking).performClick();
            tap(mode.findViewById(R.id.btn_pay));
            // Exactly one of sdk and app is set, depending on the mode.
            RazorPaySdkActivity sdk = upi ? null : checkout();
            org.robolectric.shadows.ShadowActivity.IntentForResult app = upi ? upiApp() : null;
            JsonObject order = server.store().table("orders").get(attempt);
            // The recharge amount reaches the order as "500.0".
            assertEquals("500.0", order.get("amount").getAsString());
            // Only odd attempts mark their order as made, before the outcome is delivered.
            if (made) MaintenanceEndpoints.markOrderMade(server.store(), order.get("id").getAsString());
            if (upi) {
                assertEquals(order.get("id").getAsString(), app.intent.getData().getQueryParameter("tr"));
                shadowOf(hub).receiveResult(app.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("response",
                        "txnId=UPI" + attempt + "&txnRef=" + order.get("id").getAsString() + "&Status=SUCCESS&responseCode=00"));
            } else sdk.onPaymentSuccess("pay_" + attempt, null);
            // The bill type is filled only once the status is loaded, so waiting for the view
            // alone is not enough.
            waitFor(() -> screen() instanceof MeterRechargeStatusFragment && screen().getView() != null
                    && ((TextView) screen().getView().findViewById(R.id.tv_bill_type)).length() > 0);
            View status = screen().getView();
            assertEquals(made ? "Payment Successful" : "Payment Failed", ((TextView) status.findViewById(R.id.tv_payment_status)).getText().toString());
            assertEquals("\u20b9500.00", ((TextView) status.findViewById(R.id.tv_amount)).getText().toString());
            // A made recharge shows a token built from its order id; a failed one shows an empty
            // token.
            assertEquals(made ? "TKN-" + order.get("id").getAsString() : "", ((TextView) status.findViewById(R.id.tv_token_number)).getText().toString());
            hub.onBackPressed();
            // Going back must bring the recharge field into view again before the next attempt
            // fills it.
            waitFor(() -> hub.findViewById(R.id.et_recharge_amount) != null && hub.findViewById(R.id.et_recharge_amount).isShown());
        }
        // Only the two made attempts add to the balance: 250 plus 500 plus 500 is 1250.
        assertEquals(1250f, server.store().table("prepaidMeters").get(0).get("balance").getAsFloat(), 0f);
    }
}
