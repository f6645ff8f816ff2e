/*
 * Response subtype carrying a list of Transaction entries under data.
 */
package com.app.nobrokerhood.models;

import java.util.List;

public class MaintenanceTransactionHistoryWrapper extends Response {
    private List<Transaction> data;

    public List<Transaction> getData() {
        return data;
    }
}
