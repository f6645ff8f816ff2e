/*
 * Response subtype whose data is a list of ServicePaymentResponseData entries, null unless filled.
 */
package com.app.nobrokerhood.models;

import java.util.List;

public class GetTransactionsResponse extends Response {
    private List<ServicePaymentResponseData> data;

    public List<ServicePaymentResponseData> getData() {
        return data;
    }
}
