package com.app.nobrokerhood.dailyhelp;

import static com.app.nobrokerhood.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.DailyHelpPaymentActivity;
import com.app.nobrokerhood.activities.MyDailyHelpActivity;
import com.app.nobrokerhood.utilities.views.HintSpinnerView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.backend.BackendServer;
import stubs.backend.Store;

/** D1 my daily help, D5 paying a daily help (cash is recorded as paid by the server; a UPI payment stays unpaid until the UPI app reports it). */
@RunWith(RobolectricTestRunner.class)
public class MyDailyHelpTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        TestSupport.signIn();
        server.store().insert("dailyHelps", Store.rec("id", "h1", "societyId", "s1",
                "person", Store.rec("id", "hp1", "name", "Lakshmi", "phone", "9844444444"),
                "attributes", Store.rec("type", "MAID"), "rating", Store.rec("avg", 4.5, "tot", 2)));
        server.store().insert("helpFlats", Store.rec("helpId", "h1", "apartmentId", "a1", "notification", true, "status", true));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void myDailyHelpListsTheFlatsHelps() throws Exception {
        MyDailyHelpActivity activity = Robolectric.buildActivity(MyDailyHelpActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.mystaff_recyclerview);
        // The flat's one help, then the "add new" row.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 480, 3000);
        assertEquals("Lakshmi", ((TextView) list.getChildAt(0).findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("(2)", ((TextView) list.getChildAt(0).findViewById(R.id.textViewTotalRating)).getText().toString());
    }

    private DailyHelpPaymentActivity openPayment() {
        Intent intent = new Intent().putExtra("service_id", "h1").putExtra("person_name", "Lakshmi");
        DailyHelpPaymentActivity activity = Robolectric.buildActivity(DailyHelpPaymentActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(R.id.editText_amount)).setText("1500");
        ((HintSpinnerView) activity.findViewById(R.id.hint_spinner_payment_details)).setText("Salary");
        return activity;
    }

    @Test
    public void cashPaymentIsRecordedAsPaid() throws Exception {
        DailyHelpPaymentActivity activity = openPayment();
        activity.findViewById(R.id.cl_cash_payment).performClick();
        activity.findViewById(R.id.button_make_upi_payment).performClick();
        waitFor(() -> server.store().table("servicePayments").size() == 1);
        JsonObject payment = server.store().table("servicePayments").get(0);
        assertEquals("CASH", Store.str(payment, "mode"));
        assertEquals("SUCCESS", Store.str(payment, "status"));
        assertEquals(1500.0, payment.get("amount").getAsDouble(), 0.001);
        assertEquals("Salary", Store.str(payment, "description"));
    }

    @Test
    public void upiPaymentStaysUnpaidWithoutTheUpiAppsAnswer() throws Exception {
        DailyHelpPaymentActivity activity = openPayment();
        activity.findViewById(R.id.cl_upi_payment).performClick();
        activity.findViewById(R.id.button_make_upi_payment).performClick();
        waitFor(() -> activity.findViewById(R.id.btn_pay_now) != null);
        ((TextView) activity.findViewById(R.id.editText_upi)).setText("lakshmi@okbank");
        activity.findViewById(R.id.btn_pay_now).performClick();
        waitFor(() -> server.store().table("servicePayments").size() == 1);
        List<JsonObject> payments = server.store().table("servicePayments");
        assertEquals("UPI", Store.str(payments.get(0), "mode"));
        assertTrue(!"SUCCESS".equals(Store.str(payments.get(0), "status")));
    }
}
