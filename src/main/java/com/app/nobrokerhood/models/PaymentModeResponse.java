/*
 * Carries a list of Transaction.PaymentMode values nested in a Data object, next to the status and
 * message it inherits from Response.
 */
package com.app.nobrokerhood.models;

import java.util.List;

public class PaymentModeResponse extends Response {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Transaction.PaymentMode> paymentMode;

        public List<Transaction.PaymentMode> getPaymentMode() {
            return paymentMode;
        }
    }
}
