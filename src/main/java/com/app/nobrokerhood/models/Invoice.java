/*
 * Models one invoice with its amounts, dates and status strings, the society and apartment it
 * belongs to, and two lists of charges and line items, and can be passed as a Parcel. It
 * implements both the maintenance and the breakup item interfaces, so one object can be handled as
 * either kind. Parcelling writes eighteen fields in one fixed sequence: Society and Apartment are
 * nested as parcelables and the two lists are written as typed lists. The Parcel constructor reads
 * them back in exactly that sequence. The nested InvoiceCharge and ChargeSubType types parcel
 * themselves in the same way.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.app.nobrokerhood.callbacks.InvoiceBreakupItem;
import com.app.nobrokerhood.callbacks.MaintenanceItem;

import java.util.ArrayList;
import java.util.List;

public class Invoice implements MaintenanceItem, InvoiceBreakupItem, Parcelable {
    private String id;
    private boolean status;
    private long createdOn;
    private String title;
    private String invoiceNumber;
    private float amount;
    private long dueDate;
    private String description;
    private String paymentStatus;
    private String debitType;
    private String invoiceStatus;
    private String generatedBy;
    /**
     * Starts true, so an invoice built with the no-arg constructor counts as checked until
     * setChecked(false) runs; the Parcel constructor instead takes whatever flag was written.
     */
    private boolean isChecked = true;
    /**
     * amount and totalAmount are separate floats, and nothing here computes one from the other, so
     * each must be set on its own.
     */
    private float totalAmount;
    private Society society;
    private Apartment apartment;
    private List<InvoiceCharge> invoiceCharges;
    private List<InvoiceLineItem> lineItems;

    public float getAmount() {
        return amount;
    }

    public Apartment getApartment() {
        return apartment;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public String getDebitType() {
        return debitType;
    }

    public String getDescription() {
        return description;
    }

    public long getDueDate() {
        return dueDate;
    }

    public String getGeneratedBy() {
        return generatedBy;
    }

    public String getId() {
        return id;
    }

    public List<InvoiceCharge> getInvoiceCharges() {
        return invoiceCharges;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public String getInvoiceStatus() {
        return invoiceStatus;
    }

    public List<InvoiceLineItem> getLineItems() {
        return lineItems;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public Society getSociety() {
        return society;
    }

    public String getTitle() {
        return title;
    }

    public float getTotalAmount() {
        return totalAmount;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isStatus() {
        return status;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setApartment(Apartment apartment) {
        this.apartment = apartment;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public void setDebitType(String debitType) {
        this.debitType = debitType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDueDate(long dueDate) {
        this.dueDate = dueDate;
    }

    public void setGeneratedBy(String generatedBy) {
        this.generatedBy = generatedBy;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInvoiceCharges(List<InvoiceCharge> invoiceCharges) {
        this.invoiceCharges = invoiceCharges;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public void setInvoiceStatus(String invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

    public void setLineItems(List<InvoiceLineItem> lineItems) {
        this.lineItems = lineItems;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public void setSociety(Society society) {
        this.society = society;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalAmount(float totalAmount) {
        this.totalAmount = totalAmount;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // Booleans go out as one byte, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
        dest.writeLong(this.createdOn);
        dest.writeString(this.title);
        dest.writeString(this.invoiceNumber);
        dest.writeFloat(this.amount);
        dest.writeLong(this.dueDate);
        dest.writeString(this.description);
        dest.writeString(this.paymentStatus);
        dest.writeString(this.debitType);
        dest.writeString(this.invoiceStatus);
        dest.writeString(this.generatedBy);
        // totalAmount is written here so that it survives a parcel round trip.
        dest.writeFloat(this.totalAmount);
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
        // writeParcelable also records the class name, so a null society or apartment is written
        // as a null marker and comes back as null.
        dest.writeParcelable(this.society, flags);
        dest.writeParcelable(this.apartment, flags);
        // writeTypedList writes the element count and then each element without class names, so
        // the reader must use the matching CREATOR.
        dest.writeTypedList(this.invoiceCharges);
        dest.writeTypedList(this.lineItems);
    }

    /**
     * Leaves object fields null and numbers zero, so both lists are null here, unlike after
     * unparcelling.
     */
    public Invoice() {
    }

    protected Invoice(Parcel in) {
        this.id = in.readString();
        this.status = in.readByte() != 0;
        this.createdOn = in.readLong();
        this.title = in.readString();
        this.invoiceNumber = in.readString();
        this.amount = in.readFloat();
        this.dueDate = in.readLong();
        this.description = in.readString();
        this.paymentStatus = in.readString();
        this.debitType = in.readString();
        this.invoiceStatus = in.readString();
        this.generatedBy = in.readString();
        this.totalAmount = in.readFloat();
        this.isChecked = in.readByte() != 0;
        // The class loaders of Society and Apartment are passed so the framework can find those
        // classes while recreating the nested objects.
        this.society = in.readParcelable(Society.class.getClassLoader());
        this.apartment = in.readParcelable(Apartment.class.getClassLoader());
        // A fresh list is created before readTypedList fills it. As a result, invoiceCharges and
        // lineItems are never null after unparcelling, even where null was written, because a
        // count of -1 leaves the list empty.
        this.invoiceCharges = new ArrayList<InvoiceCharge>();
        in.readTypedList(this.invoiceCharges, InvoiceCharge.CREATOR);
        this.lineItems = new ArrayList<InvoiceLineItem>();
        in.readTypedList(this.lineItems, InvoiceLineItem.CREATOR);
    }

    /**
     * Framework entry point for recreating invoices: createFromParcel delegates to the protected
     * Parcel constructor, and newArray returns a typed array of the requested size.
     */
    public static final Parcelable.Creator<Invoice> CREATOR = new Parcelable.Creator<Invoice>() {
        @Override
        public Invoice createFromParcel(Parcel source) {
            return new Invoice(source);
        }

        @Override
        public Invoice[] newArray(int size) {
            return new Invoice[size];
        }
    };


    /**
     * One charge on an invoice: an id, a status flag, a nested sub-type, a fixed amount, a
     * description and a charged amount. It declares no accessors, and its only constructor reads
     * from a Parcel.
     */
    public static class InvoiceCharge implements Parcelable {
        private String id;
        private boolean status;
        private ChargeSubType chargeSubType;
        private float fixedAmount;
        private String description;
        private float invoiceChargeAmount;

        /**
         * Reads the six fields in the same order writeToParcel writes them; the sub-type is nested
         * with its class name and may come back null.
         */
        protected InvoiceCharge(Parcel in) {
            this.id = in.readString();
            this.status = in.readByte() != 0;
            this.chargeSubType = in.readParcelable(ChargeSubType.class.getClassLoader());
            this.fixedAmount = in.readFloat();
            this.description = in.readString();
            this.invoiceChargeAmount = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeByte(this.status ? (byte) 1 : (byte) 0);
            dest.writeParcelable(this.chargeSubType, flags);
            dest.writeFloat(this.fixedAmount);
            dest.writeString(this.description);
            // invoiceChargeAmount goes last, after description; any new field must be added at the
            // same position on both the write side and the read side.
            dest.writeFloat(this.invoiceChargeAmount);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<InvoiceCharge> CREATOR = new Creator<InvoiceCharge>() {
            @Override
            public InvoiceCharge createFromParcel(Parcel in) {
                return new InvoiceCharge(in);
            }

            @Override
            public InvoiceCharge[] newArray(int size) {
                return new InvoiceCharge[size];
            }
        };
    }

    /**
     * Wraps a single name string for a charge sub-type. Its only constructor reads that name from
     * a Parcel, and setName can replace it afterwards.
     */
    public static class ChargeSubType implements Parcelable {
        private String name;

        protected ChargeSubType(Parcel in) {
            name = in.readString();
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ChargeSubType> CREATOR = new Creator<ChargeSubType>() {
            @Override
            public ChargeSubType createFromParcel(Parcel in) {
                return new ChargeSubType(in);
            }

            @Override
            public ChargeSubType[] newArray(int size) {
                return new ChargeSubType[size];
            }
        };

    }
}
