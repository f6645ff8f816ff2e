/*
 * Pairs the inherited status and message with the paid transaction's TransactionDetails.
 */
package com.app.nobrokerhood.models;

public class PaymentSuccessResponse extends Response {
    private TransactionDetails data;

    public TransactionDetails getData() {
        return data;
    }
}
