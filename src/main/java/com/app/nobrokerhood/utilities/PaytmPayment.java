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
        PaytmPGService Service = PaytmPGService.c();
        HashMap<String,String> params=new HashMap<>();

        params.putAll(postParams);;

        Service.initialize( new PaytmOrder(params),null);
        Service.startPaymentTransaction(context, true, true,
                new PaytmPaymentTransactionCallback() {
                    @Override
                    public void G() {
                        listener.G();
                    }

                    @Override
                    public void L0(String s) {
                        listener.L0(s);
                    }

                    @Override
                    public void W0() {
                        listener.W0();
                    }

                    @Override
                    public void onErrorLoadingWebPage(int i, String s, String s1) {
                     listener.onErrorLoadingWebPage(i,s,s1);
                    }

                    @Override
                    public void onTransactionCancel(String s, Bundle bundle) {
                        listener.onTransactionCancel(s,bundle);
                    }

                    @Override
                    public void j1(String s) {
                        listener.j1(s);
                        Logger.logException(new Exception(s));
                    }

                    @Override
                    public void onTransactionResponse(Bundle bundle) {
                        listener.onTransactionResponse(bundle);
                        String status=bundle.getString("STATUS");
                        if(!"TXN_SUCCESS".equalsIgnoreCase(status)){
                            Logger.logException(new Exception("paytm transaction failed"));
                        }
                    }
                });
    }
}
