/*
 * Carries one TransactionDetails as data with the inherited status and message.
 */
package com.app.nobrokerhood.models;

public class UpiPaymentResponse extends Response {
    private TransactionDetails data;

    public TransactionDetails getData() {
        return data;
    }
}
