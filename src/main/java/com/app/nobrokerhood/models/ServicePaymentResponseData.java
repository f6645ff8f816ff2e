/*
 * Describes one service payment: id, transaction number, timestamp, amount, description, status,
 * payer and servantTransactionMode, all read-only.
 */
package com.app.nobrokerhood.models;

public class ServicePaymentResponseData {
    private String id;
    private String transactionNumber;
    private String timestamp;
    /**
     * Amount is kept as a string, so any arithmetic needs parsing first, and a blank or
     * non-numeric value would fail there.
     */
    private String amount;
    private String description;
    /**
     * Status object exposing value and enumValue strings.
     */
    private TransactionStatus transactionStatus;
    private Person payer;
    private String servantTransactionMode;

    public String getId() {
        return id;
    }

    public String getTransactionNumber() {
        return transactionNumber;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public TransactionStatus getTransactionStatus() {
        return transactionStatus;
    }

    public Person getPayer() {
        return payer;
    }

    public String getServantTransactionMode() {
        return servantTransactionMode;
    }
}
