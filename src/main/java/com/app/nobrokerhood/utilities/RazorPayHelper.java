package com.app.nobrokerhood.utilities;

import android.app.Activity;

import com.razorpay.Checkout;
import com.razorpay.PaymentResultWithDataListener;

import org.json.JSONObject;

/**
 * Opens the Razorpay checkout with the options a web page gives (a JSON object); options that
 * don't parse are reported to the listener as a payment error.
 */
public class RazorPayHelper {

    public interface PaymentListener extends PaymentResultWithDataListener {
    }

    public static void startPayment(Activity activity, String options, PaymentListener paymentListener) {
        try {
            new Checkout().open(activity, new JSONObject(options));
        } catch (Exception ex) {
            Logger.logException(ex);
            paymentListener.onPaymentError(Checkout.INVALID_OPTIONS, ex.getMessage(), null);
        }
    }
}
