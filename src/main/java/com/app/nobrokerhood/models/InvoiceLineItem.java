/*
 * One line of an invoice, holding an invoice number, a description and a float amount; it is both
 * a breakup item and a Parcelable. Its only constructor reads from a Parcel, taking number,
 * description and amount in the order writeToParcel writes them, so the two methods must stay
 * aligned.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.app.nobrokerhood.callbacks.InvoiceBreakupItem;

public class InvoiceLineItem implements Parcelable, InvoiceBreakupItem {
    private String invoiceNumber;
    private String description;
    private float amount;

    protected InvoiceLineItem(Parcel in) {
        invoiceNumber = in.readString();
        description = in.readString();
        amount = in.readFloat();
    }

    public float getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(invoiceNumber);
        dest.writeString(description);
        dest.writeFloat(amount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Invoice passes this CREATOR to readTypedList to rebuild its lineItems list, so it must stay
     * public and static.
     */
    public static final Creator<InvoiceLineItem> CREATOR = new Creator<InvoiceLineItem>() {
        @Override
        public InvoiceLineItem createFromParcel(Parcel in) {
            return new InvoiceLineItem(in);
        }

        @Override
        public InvoiceLineItem[] newArray(int size) {
            return new InvoiceLineItem[size];
        }
    };
}
