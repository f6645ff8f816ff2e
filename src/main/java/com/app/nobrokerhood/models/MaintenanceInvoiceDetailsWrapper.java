/*
 * Response subtype whose data is a single Invoice.
 */
package com.app.nobrokerhood.models;

public class MaintenanceInvoiceDetailsWrapper extends Response {
    private Invoice data;

    public Invoice getData() {
        return data;
    }
}
