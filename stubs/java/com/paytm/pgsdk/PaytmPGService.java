// Stand-in for the Paytm payment SDK's payment service. No payment can be made here: every
// transaction is answered as failed (STATUS TXN_FAILURE), unless a test has called
// setNextPaymentMade(true) first, which makes the next one succeed. The answer comes on the main thread.
// A transaction started from a screen starts Paytm Assist (AssistManager) there for its order and
// merchant, its panel in the screen's content view.
package com.paytm.pgsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.paytm.pgsdk.assist.AssistManager;

import java.util.Map;
import java.util.UUID;

public class PaytmPGService {
    private static PaytmPGService service;
    private static boolean nextPaymentMade;

    private PaytmOrder order;

    public static synchronized PaytmPGService getProductionService() {
        if (service == null) service = new PaytmPGService();
        return service;
    }

    /** For tests only: the next transaction is paid. */
    public static synchronized void setNextPaymentMade(boolean made) {
        nextPaymentMade = made;
    }

    /**
     * The client certificate is ignored in this stub, unlike the SDK, which uses it for its
     * connection.
     */
    public synchronized void initialize(PaytmOrder order, Object clientCertificate) {
        this.order = order;
    }

    /**
     * hideHeader and sendAllChecksumResponseParams are ignored here, and no payment page is shown.
     */
    public synchronized void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParams,
                                                     final PaytmPaymentTransactionCallback callback) {
        final PaytmOrder current = order;
        final boolean paid;
        synchronized (PaytmPGService.class) {
            paid = nextPaymentMade;
            nextPaymentMade = false;
        }
        if (current != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            Map<String, String> params = current.getRequestParamMap();
            AssistManager.getInstance().init(activity.getApplicationContext(), true, true, android.R.id.content,
                    new WebView(activity), activity, params.get("ORDER_ID"), params.get("MID"));
            AssistManager.getInstance().startAssist();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (current == null) {
                    callback.someUIErrorOccurred("Order not initialised");
                    return;
                }
                callback.onTransactionResponse(response(current.getRequestParamMap(), paid));
            }
        });
    }

    private static Bundle response(Map<String, String> params, boolean paid) {
        Bundle bundle = new Bundle();
        bundle.putString("MID", params.get("MID"));
        bundle.putString("ORDERID", params.get("ORDER_ID"));
        bundle.putString("TXNAMOUNT", params.get("TXN_AMOUNT"));
        bundle.putString("CURRENCY", "INR");
        bundle.putString("TXNID", paid ? UUID.randomUUID().toString() : "");
        bundle.putString("STATUS", paid ? "TXN_SUCCESS" : "TXN_FAILURE");
        bundle.putString("RESPCODE", paid ? "01" : "501");
        bundle.putString("RESPMSG", paid ? "Txn Success" : "Payment not made");
        return bundle;
    }
}
