/*
 * Describes a bookable facility and lets it move between Android components as a Parcelable. The
 * parcel constructor and writeToParcel must handle the same fields in the same order, because
 * Parcel data carries no field names; area is nested as its own Parcelable. applicableGst and
 * futureBookingLimit are not part of the parcel, so a copy rebuilt from one holds null and 0 for
 * them. getInfo, getRules and getPhoto return fallbacks for missing values instead of null.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Facility implements Parcelable {
    /**
     * Required by the Parcelable contract; Android uses it to rebuild single instances and typed
     * arrays from a Parcel.
     */
    public static final Creator<Facility> CREATOR = new Creator<Facility>() {
        @Override
        public Facility createFromParcel(Parcel source) {
            return new Facility(source);
        }

        @Override
        public Facility[] newArray(int size) {
            return new Facility[size];
        }
    };
    private boolean bookingApprovalRequired;
    private boolean status;
    private String id;

    private String photo;
    private Area area;
    private String name;
    private String societyId;
    private String applicableGst;
    private int futureBookingLimit;
    private int numberOfUnits;
    private String info;
    private String rules;
    private boolean underMaintenance;
    private boolean bookable;
    private boolean openNow;

    /**
     * Reads fields in the sequence writeToParcel writes them; a new field has to be added at the
     * same position in both methods, or every later read gets the wrong data.
     */
    protected Facility(Parcel in) {
        this.id = in.readString();
        this.photo = in.readString();
        this.status = in.readByte() != 0;
        this.name = in.readString();
        this.societyId = in.readString();
        this.bookingApprovalRequired = in.readInt() == 1;
        this.numberOfUnits = in.readInt();
        this.info = in.readString();
        this.rules = in.readString();
        // Area's class loader lets the Parcel find the nested type's CREATOR while unparcelling.
        this.area = in.readParcelable(Area.class.getClassLoader());
        // The last three booleans travel as one byte each, 1 for true and 0 for false.
        underMaintenance = in.readByte() == 1;
        bookable = in.readByte() == 1;
        openNow = in.readByte() == 1;
    }

    public String getApplicableGst() {
        return applicableGst;
    }

    public void setApplicableGst(String applicableGst) {
        this.applicableGst = applicableGst;
    }

    public Area getArea() {
        return area;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    public boolean getBookingApprovalRequired() {
        return bookingApprovalRequired;
    }

    public void setBookingApprovalRequired(boolean bookingApprovalRequired) {
        this.bookingApprovalRequired = bookingApprovalRequired;
    }

    public int getFutureBookingLimit() {
        return futureBookingLimit;
    }

    public void setFutureBookingLimit(int futureBookingLimit) {
        this.futureBookingLimit = futureBookingLimit;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInfo() {
        // Turns null into ""; any other value, including "", is returned as stored.
        return null == info ? "" : info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumberOfUnits() {
        return numberOfUnits;
    }

    public void setNumberOfUnits(int numberOfUnits) {
        this.numberOfUnits = numberOfUnits;
    }

    public String getPhoto() {
        // A null or empty photo is replaced by a fixed placeholder image URL, so this never
        // returns null or "".
        return photo == null || photo.isEmpty() ? "https://door-app.s3-ap-southeast-1.amazonaws.com/facility/placeholder.png" : photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public boolean isBookable() {
        return bookable;
    }

    public void setBookable(boolean bookable) {
        this.bookable = bookable;
    }

    public String getRules() {
        // Same null-to-"" rule as getInfo.
        return null == rules ? "" : rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public String getSocietyId() {
        return societyId;
    }

    public void setSocietyId(String societyId) {
        this.societyId = societyId;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean isUnderMaintenance() {
        return underMaintenance;
    }

    public void setUnderMaintenance(boolean underMaintenance) {
        this.underMaintenance = underMaintenance;
    }

    public boolean isOpenNow() {
        return openNow;
    }

    public void setOpenNow(boolean openNow) {
        this.openNow = openNow;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.photo);
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeString(this.societyId);
        dest.writeByte(this.bookingApprovalRequired ? (byte) 1 : (byte) 0);
        dest.writeInt(this.numberOfUnits);
        dest.writeString(this.info);
        dest.writeString(this.rules);
        dest.writeParcelable(this.area, flags);
        dest.writeByte(this.underMaintenance ? (byte) 1 : (byte) 0);
        dest.writeByte(this.bookable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.openNow ? (byte) 1 : (byte) 0);
    }
}
