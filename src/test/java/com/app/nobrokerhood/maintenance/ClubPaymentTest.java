/*
 * Exercises the club member's Payments screen against a stub backend. setUp seeds a club
 * membership and removes the user's residency, so the next sign-in leaves no flat in the user
 * data. It then opens MaintenanceActivity as the Payments tile would and expects
 * ClubPaymentFragment. pay walks through pay now, a preset amount and net banking through Paytm,
 * with the backend and the Paytm stub told beforehand whether the payment is made. It waits until
 * the app has reported the status back. The tests then check the balances, the history list and a
 * statement request.
 */
package com.app.nobrokerhood.maintenance;

import static com.app.nobrokerhood.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.maintenance.ui.ClubPaymentFragment;
import com.app.nobrokerhood.maintenance.ui.ClubTransactionHistoryFragment;
import com.app.nobrokerhood.maintenance.ui.MaintenanceActivity;
import com.app.nobrokerhood.maintenance.ui.PaymentModeDialog;
import com.app.nobrokerhood.maintenance.ui.StatementRequestFragment;
import com.app.nobrokerhood.utilities.AppUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.paytm.pgsdk.PaytmPGService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import stubs.backend.BackendServer;
import stubs.backend.ClubEndpoints;

/** A club member (no flat in the user's data) opens Payments on the club screen: membership, paying, history, statement. */
@RunWith(RobolectricTestRunner.class)
public class ClubPaymentTest {
    private BackendServer server;
    private MaintenanceActivity hub;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        TestSupport.signIn();
        // The closing balance is 12500, so a 2000 payment that goes through brings it to 10500.
        server.store().insert("clubMembers", JsonParser.parseString("{\"societyId\":\"s1\",\"apartmentId\":\"a1\",\"membershipNo\":\"CM-0042\","
                + "\"openingBalance\":10000,\"closingBalance\":12500,\"billValidTo\":\"2027-03-31T00:00:00\"}").getAsJsonObject());
        // The user's record lists no flat (a club member): signed in again, the user data holds none; the app keeps a1.
        server.store().table("residents").removeIf(r -> "u1".equals(r.get("userId").getAsString()));
        // Signing in again is the step that drops the flat from the user data. The selected
        // apartment stays a1, and the intent below reads it.
        TestSupport.signIn();
        // As the Payments tile starts it (the home grid has no tiles without a flat).
        Intent intent = new Intent(DoorAppController.getInstance(), MaintenanceActivity.class).putExtra("title", "Payments")
                .putExtra("societyId", "s1").putExtra("apartmentId", AppUtils.getInstance().getSelectedApartment().getId());
        hub = Robolectric.buildActivity(MaintenanceActivity.class, intent).setup().get();
        assertTrue(screen() instanceof ClubPaymentFragment);
        // The membership number fills in only after the backend answers, so setUp waits for it.
        waitFor(() -> text(R.id.memberShipIdTextView).length() > 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Fragment screen() {
        return hub.getSupportFragmentManager().findFragmentById(R.id.frame_maintenance_container);
    }

    private String text(int id) {
        return ((TextView) hub.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Pay now -> 2000 -> online (Paytm), made or not: the result sheet once the app has reported the payment to the backend. */
    private DialogFragment pay(boolean made) throws Exception {
        // Both sides are told in advance: the backend marks a1's next club payment made and the
        // Paytm stub reports it made. When neither is set, the payment fails.
        if (made) {
            ClubEndpoints.markNextPaymentMade(server.store(), "a1");
            PaytmPGService.setNextPaymentMade(true);
        }
        // orders is the store's own list, so rows the app adds show up in it; n is the index the
        // new order will take.
        List<JsonObject> orders = server.store().table("clubTransactions");
        int n = orders.size();
        MaintenanceScreensTest.tap(hub.findViewById(R.id.payNowView));
        View sheet = ((DialogFragment) hub.getSupportFragmentManager().findFragmentByTag("ClubPayNowDialog")).getView();
        // firstAmountTextView is the preset amount that the tests expect as 2000.
        sheet.findViewById(R.id.firstAmountTextView).performClick();
        MaintenanceScreensTest.tap(sheet.findViewById(R.id.continueTextView));
        Dialog mode = ShadowDialog.getLatestDialog();
        assertTrue(mode instanceof PaymentModeDialog);
        // Net banking is chosen, and btn_pay then starts the Paytm flow.
        mode.findViewById(R.id.cl_net_banking).performClick();
        MaintenanceScreensTest.tap(mode.findViewById(R.id.btn_pay));
        // The attempt is done only when the new order holds a reportedStatus, meaning the app has
        // sent the outcome to the backend.
        waitFor(() -> orders.size() > n && orders.get(n).has("reportedStatus"));
        assertEquals(made ? "TXN_SUCCESS" : "TXN_FAILURE", orders.get(n).get("reportedStatus").getAsString());
        // Moves the main looper's clock on two seconds, so anything posted with a delay of up to
        // two seconds runs, and the result sheet is found after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return (DialogFragment) hub.getSupportFragmentManager().findFragmentByTag("PaymentSuccessFailureDialog");
    }

    /** The membership shows; a payment not made shows the failure and the balance stays; made, it comes off. */
    @Test
    public void aClubPaymentTakesTheBalanceDownOnlyWhenMade() throws Exception {
        assertEquals("CM-0042", text(R.id.memberShipIdTextView));
        assertEquals("\u20b912,500.00", text(R.id.closingBalanceTextView));
        assertEquals("Valid Till\n2027-03-31", text(R.id.validTillTextView));
        // Attempt 0 fails and attempt 1 succeeds, in that order, so the closing balance must read
        // 12500 and then 10500.
        for (int attempt = 0; attempt < 2; attempt++) {
            DialogFragment result = pay(attempt == 1);
            assertEquals(attempt == 0 ? "Payment Failed" : "Payment Successful", text(result.getView(), R.id.paymentStatusTextView));
            assertEquals("\u20b92,000.00", text(result.getView(), R.id.amountTextView));
            assertEquals(attempt == 0 ? 12500f : 10500f, server.store().table("clubMembers").get(0).get("closingBalance").getAsFloat(), 0f);
            // Dismissing the sheet before the next attempt means the next lookup by tag finds the
            // new sheet.
            result.dismiss();
        }
    }

    /** History lists the club payment just made (the window the screen asks for ends today). */
    @Test
    public void historyListsTheClubPayments() throws Exception {
        pay(true).dismiss();
        MaintenanceScreensTest.tap(hub.findViewById(R.id.rl_history));
        assertTrue(screen() instanceof ClubTransactionHistoryFragment);
        RecyclerView list = hub.findViewById(R.id.historyRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Measuring and laying out the list at 1080 by 1920 creates its view holders; without
        // that, findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The receipt number is CLUB- followed by the stored transaction's id.
        assertEquals("CLUB-" + server.store().table("clubTransactions").get(0).get("id").getAsString(), text(row, R.id.tv_receipt_number));
        assertEquals("\u20b92,000.00", text(row, R.id.tv_transaction_value));
        assertEquals("SUCCESS", text(row, R.id.tv_invoice_status));
    }

    /** Request statement -> start and end dates -> generate: the request is recorded and the club screen says so. */
    @Test
    public void aStatementRequestIsRecorded() throws Exception {
        MaintenanceScreensTest.tap(hub.findViewById(R.id.requestStatementView));
        assertTrue(screen() instanceof StatementRequestFragment);
        // DatePicker months are zero-based, so the month values 3 and 10 are shown and sent as
        // months 4 and 11.
        int[][] dates = {{2026, 3, 1}, {2026, 10, 30}};
        int[] views = {R.id.startDateView, R.id.endDateView};
        for (int i = 0; i < 2; i++) {
            MaintenanceScreensTest.tap(hub.findViewById(views[i]));
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(dates[i][0], dates[i][1], dates[i][2]);
            // Pressing the positive button fills in the date, and idling lets the text view update
            // before the next picker opens.
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("01 Apr, 2026", text(R.id.startDateTextView));
        MaintenanceScreensTest.tap(hub.findViewById(R.id.generateNowView));
        waitFor(() -> screen() instanceof ClubPaymentFragment && screen().getView() != null);
        JsonObject asked = server.store().table("statementRequests").get(0);
        // The request is stored in month/day/year form.
        assertEquals("04/01/2026", asked.get("fromDate").getAsString());
        assertEquals("11/30/2026", asked.get("toDate").getAsString());
        // After the request, the club screen shows that it was made and hides the request button.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.statementRequestedTextView).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.requestStatementView).getVisibility());
    }
}
