/*
 * Hosts the Razorpay checkout for one order. startCheckout keeps the callback in a static field
 * and starts this activity with the order as an extra; onCreate opens the checkout. The SDK's
 * result comes back through onActivityResult, and whichever of onPaymentSuccess or onPaymentError
 * runs hands it to the stored callback and finishes.
 */
package com.app.nobrokerhood.utilities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.app.nobrokerhood.models.RazorPayInitiateResponse;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import org.json.JSONObject;

/**
 * Runs one Razorpay order through the Razorpay checkout SDK and hands its answer to the
 * caller's callback; the caller then asks the server for the order's status.
 */
public class RazorPaySdkActivity extends AppCompatActivity implements PaymentResultWithDataListener {

    /** The SDK's answer for the order. */
    public interface RazorPayCallback {
        void onPaymentError(int code, String response, PaymentData paymentData);

        void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData);
    }

    private static final String EXTRA_ORDER = "extra.razorpayorder";
    /**
     * Static so it outlives recreation of the activity; it holds one callback at a time, so a
     * second startCheckout before the first ends replaces the first callback.
     */
    private static RazorPayCallback pendingCallback;

    public static void startCheckout(Activity activity, String orderId, RazorPayInitiateResponse.RazorPayOrder order, RazorPayCallback callback) {
        pendingCallback = callback;
        Intent intent = new Intent(activity, RazorPaySdkActivity.class);
        intent.putExtra(EXTRA_ORDER, order);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the first onCreate has already opened the checkout, so it is not opened
        // again.
        if (savedInstanceState != null) {
            return;
        }
        // The order travels as a Serializable extra; a missing extra leaves order null, and the
        // exception that follows is reported below like bad options.
        RazorPayInitiateResponse.RazorPayOrder order = (RazorPayInitiateResponse.RazorPayOrder) getIntent().getSerializableExtra(EXTRA_ORDER);
        try {
            JSONObject options = new JSONObject();
            options.put("order_id", order.getId());
            options.put("amount", order.getAmount());
            options.put("currency", order.getCurrency());
            Checkout checkout = new Checkout();
            checkout.setKeyID(order.getPaymentKeyId());
            checkout.open(this, options);
        } catch (Exception e) {
            Logger.logException(e);
            // Sends the failure down the same path as an SDK error, so the caller still gets an
            // answer and the activity closes.
            onPaymentError(Checkout.INVALID_OPTIONS, e.getMessage(), null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes this activity as the listener, so the SDK's answer arrives in the two methods
        // below.
        Checkout.handleActivityResult(this, requestCode, resultCode, data, this, null);
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData) {
        // Taking and clearing the callback before calling it means each stored callback is
        // answered at most once.
        RazorPayCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.onPaymentSuccess(razorpayPaymentId, paymentData);
        }
        finish();
    }

    @Override
    public void onPaymentError(int code, String response, PaymentData paymentData) {
        RazorPayCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.onPaymentError(code, response, paymentData);
        }
        finish();
    }
}
