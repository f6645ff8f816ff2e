/*
 * Carries one facility booking, with its booked entity, statuses, time range, date, unit and
 * payment details, and lets it move between components as a Parcelable. Only id, status,
 * bookedEntityId, bookingStatus, fromTime, toTime, society, date, fromTimeString, toTimeString and
 * unit go into the parcel. paymentStatus, payWithinWarning, billId, amount and invoice come back
 * as null on a copy rebuilt from a Parcel. Besides the parcel constructor, values are filled in
 * through the setters.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FacilityBooking implements Parcelable {
    /**
     * Parcelable contract hook: rebuilds a booking through the parcel constructor and allocates
     * typed arrays.
     */
    public static final Creator<FacilityBooking> CREATOR = new Creator<FacilityBooking>() {
        @Override
        public FacilityBooking createFromParcel(Parcel in) {
            return new FacilityBooking(in);
        }

        @Override
        public FacilityBooking[] newArray(int size) {
            return new FacilityBooking[size];
        }
    };
    private String bookedEntityId;
    private String id;
    private String bookingStatus;
    private String fromTime;
    private String paymentStatus;
    private String toTime;
    private Society society;
    private boolean status;
    private long date;
    private String payWithinWarning;
    private String fromTimeString;
    private String toTimeString;
    private int unit;

    private String billId;
    private String amount;
    private Invoice invoice;


    /**
     * Reads in the same order writeToParcel writes: id, the status byte, four strings, the nested
     * society, the long date, two more strings and finally the int unit. Both methods must change
     * together.
     */
    protected FacilityBooking(Parcel in) {
        this.id = in.readString();
        // status is stored as one byte; any non-zero byte reads back as true.
        this.status = in.readByte() != 0;
        this.bookedEntityId = in.readString();
        this.bookingStatus = in.readString();
        this.fromTime = in.readString();
        this.toTime = in.readString();
        // The Society class loader lets the Parcel locate the nested type's CREATOR.
        this.society = in.readParcelable(Society.class.getClassLoader());
        this.date = in.readLong();
        this.fromTimeString = in.readString();
        this.toTimeString = in.readString();
        this.unit = in.readInt();
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getBookedEntityId() {
        return bookedEntityId;
    }

    public void setBookedEntityId(String bookedEntityId) {
        this.bookedEntityId = bookedEntityId;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getFromTimeString() {
        return fromTimeString;
    }

    public void setFromTimeString(String fromTimeString) {
        this.fromTimeString = fromTimeString;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Invoice getInvoice() {
        return invoice;
    }

    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    public String getPayWithinWarning() {
        return payWithinWarning;
    }

    public void setPayWithinWarning(String payWithinWarning) {
        this.payWithinWarning = payWithinWarning;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public Society getSociety() {
        return society;
    }

    public void setSociety(Society society) {
        this.society = society;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public String getToTimeString() {
        return toTimeString;
    }

    public void setToTimeString(String toTimeString) {
        this.toTimeString = toTimeString;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the parcel constructor; moving a field here means
        // moving its read there too.
        dest.writeString(this.id);
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
        dest.writeString(this.bookedEntityId);
        dest.writeString(this.bookingStatus);
        dest.writeString(this.fromTime);
        dest.writeString(this.toTime);
        // Passes flags through so the nested society is written under the same flags.
        dest.writeParcelable(this.society, flags);
        dest.writeLong(this.date);
        dest.writeString(this.fromTimeString);
        dest.writeString(this.toTimeString);
        dest.writeInt(this.unit);
    }
}
