/*
 * Nests a Transaction and a UPI id string inside Data, beside the inherited status and message;
 * both are read-only.
 */
package com.app.nobrokerhood.models;

public class UpiPaymentInitiateResponse extends Response {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private Transaction transaction;
        private String upiId;

        public Transaction getTransaction() {
            return transaction;
        }

        public String getUpiId() {
            return upiId;
        }
    }
}
