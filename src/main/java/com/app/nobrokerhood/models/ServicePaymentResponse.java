/*
 * Carries one ServicePaymentResponseData as data with the inherited status and message.
 */
package com.app.nobrokerhood.models;

public class ServicePaymentResponse extends Response {
    private ServicePaymentResponseData data;

    public ServicePaymentResponseData getData() {
        return data;
    }
}
