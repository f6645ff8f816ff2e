/*
 * Robolectric tests for the flat's daily-help list and for paying a help from her row. setUp seeds
 * one maid, Lakshmi, with an average of 4.5 from 2 ratings, and links her to flat a1 through
 * helpFlats, so the list holds her row and an add-new row. openPayment goes from the list to the
 * payment screen, types 1500 and picks the Bonus reason. The cash and UPI tests then differ only
 * in the mode chosen, and each checks the servicePayments record the server wrote.
 */
package com.app.nobrokerhood.dailyhelp;

import static com.app.nobrokerhood.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.DailyHelpPaymentActivity;
import com.app.nobrokerhood.activities.MyDailyHelpActivity;
import com.app.nobrokerhood.maintenance.MaintenanceScreensTest;
import com.app.nobrokerhood.utilities.views.HintSpinnerView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.backend.BackendServer;
import stubs.backend.Store;

/** My daily help, paying a daily help from its row (cash is recorded as paid by the server; a UPI payment stays unpaid until the UPI app reports it). */
@RunWith(RobolectricTestRunner.class)
public class MyDailyHelpTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        TestSupport.signIn();
        // tot is the number of ratings, shown as "(2)"; avg is the average score.
        server.store().insert("dailyHelps", Store.rec("id", "h1", "societyId", "s1",
                "person", Store.rec("id", "hp1", "name", "Lakshmi", "phone", "9844444444"),
                "attributes", Store.rec("type", "MAID"), "rating", Store.rec("avg", 4.5, "tot", 2)));
        // The help-to-flat link that puts Lakshmi in flat a1's list and gives her the "1 Flat"
        // count.
        server.store().insert("helpFlats", Store.rec("helpId", "h1", "apartmentId", "a1", "notification", true, "status", true));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void myDailyHelpListsTheFlatsHelps() throws Exception {
        MyDailyHelpActivity activity = Robolectric.buildActivity(MyDailyHelpActivity.class).setup().get();
        View row = helpRow(activity);
        assertEquals("Lakshmi", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("(2)", ((TextView) row.findViewById(R.id.textViewTotalRating)).getText().toString());
        assertEquals("1 Flat", ((TextView) row.findViewById(R.id.flatCountTextView)).getText().toString());
        // Flat a1 is shown by its number "A-101", as the first of the help's flats.
        assertEquals("A-101", ((TextView) row.findViewById(R.id.startingApartmentTextView)).getText().toString());
    }

    /** The flat's one help, then the "add new" row; the help's row laid out. */
    private static View helpRow(MyDailyHelpActivity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.mystaff_recyclerview);
        // Two items: the help's row and the trailing add-new row.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 480, 3000);
        // Before layout there is no view holder and this returns null, which is why the list is
        // laid out first.
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /** From Home's Daily help tile, the help's Pay now; types the amount and picks the reason from its list. */
    private DailyHelpPaymentActivity openPayment() throws Exception {
        // tileIntent builds the intent Home's "Daily help" tile would send, so the screen opens as
        // it does from Home.
        MyDailyHelpActivity mine = Robolectric.buildActivity(MyDailyHelpActivity.class, MaintenanceScreensTest.tileIntent("Daily help")).setup().get();
        helpRow(mine).findViewById(R.id.llpayNow).performClick();
        // The payment screen is built from the intent Pay now started, so it gets the help's
        // extras.
        DailyHelpPaymentActivity activity = Robolectric.buildActivity(DailyHelpPaymentActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        ((TextView) activity.findViewById(R.id.editText_amount)).setText("1500");
        ((HintSpinnerView) activity.findViewById(R.id.hint_spinner_payment_details)).getTextInputEditText().performClick();
        // The reasons list is shown in a popup window, not in the activity, so it is found through
        // the latest popup.
        RecyclerView reasons = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recycler_view_pop_up);
        reasons.measure(0, 0);
        reasons.layout(0, 0, 480, 1000);
        // Clicks the row whose text is "Bonus". If no row matches, nothing is picked and the
        // description assertion fails later.
        for (int i = 0; i < reasons.getChildCount(); i++) {
            if ("Bonus".contentEquals(((TextView) reasons.getChildAt(i)).getText())) reasons.getChildAt(i).performClick();
        }
        return activity;
    }

    @Test
    public void cashPaymentIsRecordedAsPaid() throws Exception {
        DailyHelpPaymentActivity activity = openPayment();
        // Cash is chosen first, and the same submit button sends both modes.
        activity.findViewById(R.id.cl_cash_payment).performClick();
        activity.findViewById(R.id.button_make_upi_payment).performClick();
        waitFor(() -> server.store().table("servicePayments").size() == 1);
        JsonObject payment = server.store().table("servicePayments").get(0);
        assertEquals("CASH", Store.str(payment, "mode"));
        assertEquals("SUCCESS", Store.str(payment, "status"));
        // The typed "1500" is stored as a number, 1500.0.
        assertEquals(1500.0, payment.get("amount").getAsDouble(), 0.001);
        assertEquals("Bonus", Store.str(payment, "description"));
        // After recording a cash payment, the screen closes.
        waitFor(activity::isFinishing);
    }

    @Test
    public void upiPaymentIsPaidOnlyWhenTheUpiAppAnswersSuccess() throws Exception {
        DailyHelpPaymentActivity activity = openPayment();
        activity.findViewById(R.id.cl_upi_payment).performClick();
        activity.findViewById(R.id.button_make_upi_payment).performClick();
        // The UPI step adds a second form whose pay button does not exist until then.
        waitFor(() -> activity.findViewById(R.id.btn_pay_now) != null);
        ((TextView) activity.findViewById(R.id.editText_upi)).setText("lakshmi@okbank");
        activity.findViewById(R.id.btn_pay_now).performClick();
        waitFor(() -> server.store().table("servicePayments").size() == 1);
        JsonObject payment = server.store().table("servicePayments").get(0);
        assertEquals("UPI", Store.str(payment, "mode"));
        assertEquals("Bonus", Store.str(payment, "description"));
        // A UPI record is written before the UPI app answers, and its status must not yet be
        // SUCCESS.
        assertTrue(!"SUCCESS".equals(Store.str(payment, "status")));
        // The UPI app (none here) answers; the test answers as it would for a payment made.
        ShadowActivity.IntentForResult upi = shadowOf(activity).getNextStartedActivityForResult();
        // The UPI link carries the amount in its "am" query parameter.
        assertEquals("1500", upi.intent.getData().getQueryParameter("am"));
        // txnRef is the payment's id, which ties the UPI app's answer to the record;
        // Status=SUCCESS marks the payment as made.
        shadowOf(activity).receiveResult(upi.intent, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=u1&txnRef=" + Store.str(payment, "id") + "&Status=SUCCESS&responseCode=00"));
        waitFor(activity::isFinishing);
        // The record read before the answer must now show SUCCESS.
        assertEquals("SUCCESS", Store.str(payment, "status"));
    }
}
