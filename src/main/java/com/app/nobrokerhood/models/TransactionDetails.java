/*
 * Groups the data behind one transaction view into a single object that can be passed through
 * Parcel: a list of invoices, the Transaction, its Receipt and any RechargeDetails. writeToParcel
 * and the Parcel constructor must stay in the same order: the invoice list first, then the
 * transaction, receipt and recharge.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TransactionDetails implements Parcelable {

    private List<Invoice> invoices;
    private Transaction transaction;
    private Receipt receipt;
    private RechargeDetails recharge;

    public TransactionDetails() { }

    public List<Invoice> getInvoices() {
        return invoices;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public RechargeDetails getRecharge() {
        return recharge;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public void setInvoices(List<Invoice> invoices) {
        this.invoices = invoices;
    }

    public void setReceipt(Receipt receipt) {
        this.receipt = receipt;
    }

    public void setRecharge(RechargeDetails recharge) {
        this.recharge = recharge;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    // Parcelable Implementation - Start
    protected TransactionDetails(Parcel in) {
        // createTypedArrayList rebuilds each element with Invoice.CREATOR. It returns null when
        // writeTypedList was given a null list, so invoices can be null after unparcelling.
        this.invoices = in.createTypedArrayList(Invoice.CREATOR);
        // These reads use the class names stored by writeParcelable, so a null transaction,
        // receipt or recharge is restored as null.
        this.transaction = in.readParcelable(Transaction.class.getClassLoader());
        this.receipt = in.readParcelable(Receipt.class.getClassLoader());
        this.recharge = in.readParcelable(RechargeDetails.class.getClassLoader());
    }

    public static final Creator<TransactionDetails> CREATOR = new Creator<TransactionDetails>() {
        @Override
        public TransactionDetails createFromParcel(Parcel in) {
            return new TransactionDetails(in);
        }

        @Override
        public TransactionDetails[] newArray(int size) {
            return new TransactionDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Invoices go first as a typed list, without class names, and are followed by the three
        // single objects, each written with its class name.
        dest.writeTypedList(this.invoices);
        dest.writeParcelable(this.transaction, flags);
        dest.writeParcelable(this.receipt, flags);
        dest.writeParcelable(this.recharge, flags);
    }
    // Parcelable Implementation - End

}
