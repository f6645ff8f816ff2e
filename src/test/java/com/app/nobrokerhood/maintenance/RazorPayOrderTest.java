/*
 * Drives the dues payment flow against a fresh local backend seeded with two unpaid invoices of
 * 2500. A Razorpay order is created through MaintenanceApi, the checkout screen reports a cancel,
 * and the server's payment status and the dues list are read before and after a second order is
 * marked made in the backend's store. Every API call goes through call, which turns the callback
 * into a blocking result by polling one shared slot, so calls must run strictly one after another.
 * The test ends by marking the other invoice paid with a cheque and reading the empty dues and the
 * history.
 */
package com.app.nobrokerhood.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.app.nobrokerhood.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.maintenance.api.MaintenanceApi;
import com.app.nobrokerhood.models.GetPaymentStatusResponse;
import com.app.nobrokerhood.models.MaintenanceDuesWrapper;
import com.app.nobrokerhood.models.MaintenanceTransactionHistoryWrapper;
import com.app.nobrokerhood.models.MarkPaidResponse;
import com.app.nobrokerhood.models.RazorPayInitiateResponse;
import com.app.nobrokerhood.utilities.RazorPaySdkActivity;
import com.google.gson.JsonParser;
import com.razorpay.PaymentData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;
import stubs.backend.MaintenanceEndpoints;

/**
 * A Razorpay order for the dues runs through the Razorpay checkout SDK; its answer is only
 * the SDK's word, the server's status is what counts: unpaid unless the test says the payment was
 * made, and a paid order takes its invoice off the dues.
 */
@RunWith(RobolectricTestRunner.class)
public class RazorPayOrderTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so the seeded invoices and any orders never
     * carry over into another test.
     */
    private BackendServer server;
    /**
     * The one-slot result holder shared by every call: null while a request is pending, then the
     * response or the string "failed". A single slot means two overlapping calls would overwrite
     * each other's result.
     */
    private final Object[] got = new Object[1];

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        // Seeds invoices i1 and i2 for apartment a1 in society s1, each 2500 and unpaid, so the
        // dues assertions below count down from 2 to 1 to 0.
        for (String id : new String[]{"i1", "i2"}) {
            server.store().insert("invoices", JsonParser.parseString("{\"id\":\"" + id + "\",\"societyId\":\"s1\",\"apartmentId\":\"a1\","
                    + "\"title\":\"Maintenance\",\"invoiceNumber\":\"INV-" + id + "\",\"amount\":2500,\"dueDate\":0,\"createdOn\":0,\"paid\":false}").getAsJsonObject());
        }
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Turns a callback-style MaintenanceApi request into a plain return value: it clears the slot,
     * hands the request a callback that fills it, and blocks in waitFor until the slot is
     * non-null. A failed request leaves "failed" in the slot, so the caller's typed assignment
     * throws and the test fails there.
     */
    private <T> T call(java.util.function.Consumer<MaintenanceApi.ApiCallback<T>> request) throws Exception {
        // Clearing the slot first is what lets waitFor tell this response apart from the previous
        // call's.
        got[0] = null;
        request.accept(new MaintenanceApi.ApiCallback<T>() {
            public void onSuccess(T response) { got[0] = response; }
            public void onFailure() { got[0] = "failed"; }
        });
        waitFor(() -> got[0] != null);
        // The cast is unchecked because of erasure; the real type check happens when the caller
        // assigns the result to its declared type.
        @SuppressWarnings("unchecked") T t = (T) got[0];
        return t;
    }

    @Test
    public void orderIsUnpaidUnlessMadeAndPaidOrderLeavesTheDues() throws Exception {
        MaintenanceApi api = new MaintenanceApi();
        RazorPayInitiateResponse first = call(cb -> api.initiateRazorPayOrder("i1", "2500", false, false, cb));
        RazorPayInitiateResponse.RazorPayOrder order = first.getData().getRazorPayOrder();

        // A bare host activity is needed because startCheckout launches the checkout screen with
        // an intent fired from it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final Object[] sdkAnswer = new Object[1];
        // The callback only records what the SDK reported, so the test can set it against what the
        // server says afterwards.
        RazorPaySdkActivity.startCheckout(host, order.getId(), order, new RazorPaySdkActivity.RazorPayCallback() {
            public void onPaymentError(int code, String response, PaymentData paymentData) { sdkAnswer[0] = "error " + code; }
            public void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData) { sdkAnswer[0] = "success"; }
        });
        // Robolectric does not start the activity on its own; the test takes the intent
        // startCheckout fired and builds RazorPaySdkActivity from it, so the screen gets the
        // order's extras.
        Intent started = shadowOf(host).getNextStartedActivity();
        RazorPaySdkActivity checkout = Robolectric.buildActivity(RazorPaySdkActivity.class, started).setup().get();
        assertNotNull("the checkout SDK opens its own screen", shadowOf(checkout).getNextStartedActivity());
        // Reports a cancellation with code 2, as the SDK would, and checks that the code is passed
        // through to the callback unchanged.
        checkout.onPaymentError(2, "Payment cancelled", null);
        assertEquals("error 2", sdkAnswer[0]);

        // The SDK's error does not decide anything: the order was never marked made, so the server
        // answers FAILED and both invoices stay in the dues.
        GetPaymentStatusResponse unpaid = call(cb -> api.getPaymentStatus("9876543210", order.getId(), cb));
        assertEquals("FAILED", unpaid.getData().getPaymentStatus());
        MaintenanceDuesWrapper dues = call(cb -> api.fetchDues("s1", "a1", cb));
        assertEquals(2, dues.getData().getTotalCount());

        // A second order is created for the same invoice rather than reusing the first one, and
        // only this second order is marked made.
        RazorPayInitiateResponse second = call(cb -> api.initiateRazorPayOrder("i1", "2500", false, false, cb));
        String orderId = second.getData().getRazorPayOrder().getId();
        // Marks the order made directly in the backend's store, without going through checkout at
        // all.
        MaintenanceEndpoints.markOrderMade(server.store(), orderId);
        GetPaymentStatusResponse paid = call(cb -> api.getPaymentStatus("9876543210", orderId, cb));
        assertEquals("SUCCESS", paid.getData().getPaymentStatus());
        // With i1 paid only i2 is left, which is why the first and only invoice must carry the id
        // i2.
        dues = call(cb -> api.fetchDues("s1", "a1", cb));
        assertEquals(1, dues.getData().getTotalCount());
        assertEquals("i2", dues.getData().getInvoices().get(0).getId());

        // An invoice marked as paid with an offline proof leaves the dues too, and both payments are in the history.
        MarkPaidResponse marked = call(cb -> api.markInvoicesPaid("s1", "2500", "", "i2", "CHEQUE", "CHQ-42", "42", "", null, cb));
        assertEquals(1, marked.getSts());
        dues = call(cb -> api.fetchDues("s1", "a1", cb));
        assertEquals(0, dues.getData().getTotalCount());
        MaintenanceTransactionHistoryWrapper history = call(cb -> api.getTransactionHistory("s1", "a1", cb));
        assertEquals(3, history.getData().size());
    }
}
