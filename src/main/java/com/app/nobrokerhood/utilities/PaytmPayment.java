/*
 * Runs a Paytm payment through the SDK's production service and passes every SDK callback on to
 * the caller's listener. UI errors and transaction responses without a successful status are also
 * reported to the crash log.
 */
package com.app.nobrokerhood.utilities;

import android.content.Context;
import android.os.Bundle;

import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.HashMap;
import java.util.Map;

public class PaytmPayment {
    private Context context;
    public PaytmPayment(Context context){
        this.context=context;
    }
    public void startPayment(Map<String, String> postParams, PaytmPaymentTransactionCallback listener){
        // The production service is always used, and this class offers no other choice.
        PaytmPGService Service = PaytmPGService.getProductionService();
        HashMap<String,String> params=new HashMap<>();

        // The caller's params are copied into a new HashMap that the order is built from, and
        // postParams itself is not modified.
        params.putAll(postParams);;

        Service.initialize( new PaytmOrder(params),null);
        // listener must be non-null, because each callback below calls it directly.
        Service.startPaymentTransaction(context, true, true,
                new PaytmPaymentTransactionCallback() {
                    @Override
                    public void onBackPressedCancelTransaction() {
                        listener.onBackPressedCancelTransaction();
                    }

                    @Override
                    public void clientAuthenticationFailed(String message) {
                        listener.clientAuthenticationFailed(message);
                    }

                    @Override
                    public void networkNotAvailable() {
                        listener.networkNotAvailable();
                    }

                    @Override
                    public void onErrorLoadingWebPage(int errorCode, String message, String url) {
                     listener.onErrorLoadingWebPage(errorCode,message,url);
                    }

                    @Override
                    public void onTransactionCancel(String message, Bundle bundle) {
                        listener.onTransactionCancel(message,bundle);
                    }

                    @Override
                    public void someUIErrorOccurred(String message) {
                        listener.someUIErrorOccurred(message);
                        Logger.logException(new Exception(message));
                    }

                    @Override
                    public void onTransactionResponse(Bundle bundle) {
                        // The caller receives the bundle first. After that, any STATUS other than
                        // TXN_SUCCESS in any letter case, including a missing STATUS, is reported
                        // as a failed transaction.
                        listener.onTransactionResponse(bundle);
                        String status=bundle.getString("STATUS");
                        if(!"TXN_SUCCESS".equalsIgnoreCase(status)){
                            Logger.logException(new Exception("paytm transaction failed"));
                        }
                    }
                });
    }
}
