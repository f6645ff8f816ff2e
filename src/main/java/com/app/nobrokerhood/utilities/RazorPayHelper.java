package com.app.nobrokerhood.utilities;

import android.app.Activity;
import android.content.Intent;

import com.razorpay.Checkout;
import com.razorpay.PaymentResultWithDataListener;

import org.json.JSONObject;

/**
 * Opens the Razorpay checkout with the options a web page gives (a JSON object, with the page's
 * key); the checkout's answer, and options that don't parse, go to the listener.
 */
public class RazorPayHelper {

    public interface PaymentListener extends PaymentResultWithDataListener {
    }

    public static void startPayment(Activity activity, String options, PaymentListener paymentListener) {
        try {
            JSONObject json = new JSONObject(options);
            ListenerCheckout checkout = new ListenerCheckout();
            // Set before open, so the result always has a listener to go to.
            checkout.listener = paymentListener;
            checkout.setKeyID(json.optString("key"));
            checkout.open(activity, json);
        } catch (Exception ex) {
            Logger.logException(ex);
            // Options that don't parse, or an open that throws, reach the listener as
            // INVALID_OPTIONS with the exception's message.
            paymentListener.onPaymentError(Checkout.INVALID_OPTIONS, ex.getMessage(), null);
        }
    }

    /** The checkout's answer comes back to this fragment; it goes to the page's listener, not to the host activity. */
    public static class ListenerCheckout extends Checkout {
        PaymentListener listener;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Checkout.handleActivityResult(getActivity(), requestCode, resultCode, data, listener, null);
            // The fragment removes itself once it has answered. Allowing state loss lets this work
            // when the result arrives after the host has saved its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
