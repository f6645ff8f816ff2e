/*
 * Drives the Razorpay checkout that a web page starts through the bridge. RazorPayPaymentActivity
 * is built with an order and its extra fields, and its HybridWebFragment loads the web-view URL
 * from those fields. The test then calls initRazorPay as the page would. The checkout activity
 * that Razorpay opens is taken from Robolectric's for-result queue and answered directly, and the
 * test waits until the fragment passes the outcome to the page by loading a URL into its WebView.
 */
package com.app.nobrokerhood.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.fragments.HybridWebFragment;
import com.app.nobrokerhood.models.RazorPayInitiateResponse;
import com.app.nobrokerhood.utilities.RazorPayPaymentActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.backend.BackendServer;

/** A payment a web page starts through the bridge (Razorpay checkout); the gateway's answer goes back to the page. */
@RunWith(RobolectricTestRunner.class)
public class WebPaymentsTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String lastLoaded(HybridWebFragment web) {
        // String.valueOf turns a null last URL into "null", so the contains() check below never
        // throws.
        return String.valueOf(shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void razorpayCheckoutOfThePaymentPageAnswersThePage() throws Exception {
        // The extra fields carry the payment's name and the page URL, which has order id o1 in its
        // query.
        RazorPayInitiateResponse.ExtraFields extra = new RazorPayInitiateResponse.ExtraFields();
        extra.setName("Maintenance");
        extra.setwebViewUrl(server.url() + "razorpay?orderId=o1");
        // The order is parsed from JSON with Gson; its id o1 matches the page URL, and its amount
        // is the string 2500.
        Intent intent = new Intent().putExtra("extra.extra_fields", extra).putExtra("extra.razorpayorder",
                new Gson().fromJson("{\"id\":\"o1\",\"amount\":\"2500\",\"currency\":\"INR\"}", RazorPayInitiateResponse.RazorPayOrder.class));
        RazorPayPaymentActivity activity = Robolectric.buildActivity(RazorPayPaymentActivity.class, intent).setup().get();
        HybridWebFragment web = (HybridWebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        TestSupport.waitFor(() -> !TextUtils.isEmpty(web.webView.getUrl()));
        web.showLoader(false); // the page is ready
        // The fragment adds initialLoader=false to the page URL, so ?orderId=o1 becomes
        // ?orderId=o1&initialLoader=false.
        assertEquals(server.url() + "razorpay?orderId=o1&initialLoader=false", web.getUrl());

        // Razorpay takes amounts in the currency's smallest unit, so 250000 paise is 2500 INR, the
        // order's amount.
        web.initRazorPay("{\"key\":\"rzp_test_standin\",\"order_id\":\"o1\",\"amount\":250000,\"currency\":\"INR\"}");
        // Idling runs the work that opening checkout posted, so the start has been recorded before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult checkout = shadowOf(activity).getNextStartedActivityForResult();
        // The activity started for a result must be Razorpay's checkout activity.
        assertEquals("com.razorpay.CheckoutActivity", checkout.intent.getComponent().getClassName());
        // Razorpay's checkout page can't run here: the test answers as for a checkout closed unpaid.
        shadowOf(activity).receiveResult(checkout.intent, Activity.RESULT_CANCELED, null);
        // A cancelled result with no data must make the fragment load a URL containing
        // razorPaymentFail.
        TestSupport.waitFor(() -> lastLoaded(web).contains("razorPaymentFail"));
    }
}
