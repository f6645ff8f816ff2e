/*
 * Response shape for the list of payment gateways. data, msg and sts sit at the top level, and
 * data holds a list of PaymentMode entries, each with a name, a payment flow mode and an initiate
 * api string.
 */
package com.app.nobrokerhood.models;

import java.util.List;

public class PaymentGatewayListResponse {


    private PaymentGatewayListData data;
    private String msg;
    private int sts;

    /**
     * Getters are the only members here and in the nested classes; no code in this file assigns a
     * field.
     */
    public PaymentGatewayListData getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getSts() {
        return sts;
    }


    public static class PaymentGatewayListData{

            private List<PaymentMode> paymentGateways;

        public List<PaymentMode> getPaymentGateways() {
            return paymentGateways;
        }
    }

    public static class PaymentMode{

        private String name;

        private String paymentFlowMode;

        private String initiateApi;

        public String getInitiateApi() {
            return initiateApi;
        }

        public String getName() {
            return name;
        }

        public String getPaymentFlowMode() {
            return paymentFlowMode;
        }
    }


}
