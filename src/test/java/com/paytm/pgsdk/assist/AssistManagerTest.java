/*
 * Runs one payment under Robolectric against a local backend: a bare activity hands an order to
 * PaytmPayment, and the test checks the fragment placed in the activity's content view, the
 * merchant row the backend stored, the service intent that was started and the status given to
 * onTransactionResponse. It then calls the WebView's "Android" JavaScript interface as a page
 * script would, and checks the broadcast that call produced.
 */
package com.paytm.pgsdk.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.utilities.PaytmPayment;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.paytm.pgsdk.assist.common.PaymentFragment;
import com.paytm.pgsdk.easypay.utils.EasypayLoaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubs.backend.BackendServer;
import stubs.backend.Store;

/** A Paytm payment started by the app starts Paytm Assist for its merchant on the paying screen. */
@RunWith(RobolectricTestRunner.class)
public class AssistManagerTest {
    @Test
    public void aPaytmPaymentStartsAssistOnItsScreenAndStillAnswersUnpaid() throws Exception {
        // Started before the payment so the merchant row checked below has somewhere to be stored;
        // the finally block stops it even when an assertion throws.
        BackendServer server = TestSupport.startBackend();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Map<String, String> order = new HashMap<>();
            order.put("MID", "MID42");
            order.put("ORDER_ID", "order-1");
            order.put("TXN_AMOUNT", "2000.00");
            // A one-element array lets the anonymous callback hand the response out, since a
            // captured local must be effectively final.
            Bundle[] answer = new Bundle[1];
            // Only onTransactionResponse records anything; if another callback ran instead,
            // answer[0] stays null and the status check below throws.
            new PaytmPayment(activity).startPayment(order, new PaytmPaymentTransactionCallback() {
                @Override
                public void onTransactionResponse(Bundle response) {
                    answer[0] = response;
                }

                @Override
                public void networkNotAvailable() {
                }

                @Override
                public void clientAuthenticationFailed(String message) {
                }

                @Override
                public void someUIErrorOccurred(String message) {
                }

                @Override
                public void onErrorLoadingWebPage(int errorCode, String message, String url) {
                }

                @Override
                public void onBackPressedCancelTransaction() {
                }

                @Override
                public void onTransactionCancel(String message, Bundle response) {
                }
            });

            // Polls instead of checking once, since the fragment need not be in place when
            // startPayment returns.
            TestSupport.waitFor(() -> activity.getFragmentManager().findFragmentById(android.R.id.content) != null);
            assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof PaymentFragment);
            assertEquals("MID42", Store.str(server.store().table("assist_merchants").get(0), "mid"));
            // getNextStartedService takes the oldest started service intent not yet read.
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(EasypayLoaderService.class.getName(), service.getComponent().getClassName());
            assertTrue(service.getBooleanExtra("enableEasyPay", false));
            assertEquals("TXN_FAILURE", answer[0].getString("STATUS"));

            // the page's script calls the "Android" bridge, whose event goes out as a broadcast
            Object bridge = shadowOf(AssistManager.getInstance().getWebView()).getJavascriptInterface("Android");
            // The bridge's type is not named in this test, so sendEvent is found by reflection;
            // the event name "otpFound" is what the broadcast must carry back.
            bridge.getClass().getMethod("sendEvent", String.class, String.class, String.class).invoke(bridge, "otpFound", "1234", "");
            // get(0) assumes this call produced the test's first broadcast.
            Intent event = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
            assertEquals("otpFound", event.getStringExtra("eventName"));
        } finally {
            server.stop();
        }
    }
}
