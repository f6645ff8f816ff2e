/*
 * A breakup item that carries one float, the invoice amount, set through the constructor and
 * changeable through its setter.
 */
package com.app.nobrokerhood.models;

import com.app.nobrokerhood.callbacks.InvoiceBreakupItem;

public class InvoiceBreakupFooter implements InvoiceBreakupItem {
    private float invoiceAmount;

    public InvoiceBreakupFooter(float invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public float getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(float invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }
}
