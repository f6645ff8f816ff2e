/*
 * Holds one bookable time slot: start and end times in raw and display form, a price, applicable
 * GST, an availability flag and a UI checked flag. Only startTime, endTime, startTimeStr,
 * endTimeStr and availability pass through the parcel. After a parcel round trip, checked is false
 * and price and applicableGst are null, because the Parcel constructor never sets them.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class TimeSlot implements Parcelable {
    /**
     * checked is not parcelled, so its value is lost across a parcel round trip.
     */
    private boolean checked;
    private String startTime;
    private String endTime;
    private String startTimeStr;
    private String endTimeStr;
    private String price;
    private String applicableGst;
    private boolean availability;

    /**
     * Reads the four time strings and then the availability byte, matching the write order in
     * writeToParcel.
     */
    protected TimeSlot(Parcel in) {
        startTime = in.readString();
        endTime = in.readString();
        startTimeStr = in.readString();
        endTimeStr = in.readString();
        // Any nonzero byte reads as true. The write side emits only 1 for true or 0 for false.
        availability = in.readByte() != 0;
    }

    public String getApplicableGst() {
        return applicableGst;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getEndTimeStr() {
        return endTimeStr;
    }

    public String getPrice() {
        return price;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStartTimeStr() {
        return startTimeStr;
    }

    public boolean isAvailability() {
        return availability;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setApplicableGst(String applicableGst) {
        this.applicableGst = applicableGst;
    }

    public void setAvailability(boolean availability) {
        this.availability = availability;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setEndTimeStr(String endTimeStr) {
        this.endTimeStr = endTimeStr;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStartTimeStr(String startTimeStr) {
        this.startTimeStr = startTimeStr;
    }

    /**
     * Parcel readers use this factory to rebuild TimeSlot instances through the Parcel
     * constructor.
     */
    public static final Creator<TimeSlot> CREATOR = new Creator<TimeSlot>() {
        @Override
        public TimeSlot createFromParcel(Parcel in) {
            return new TimeSlot(in);
        }

        @Override
        public TimeSlot[] newArray(int size) {
            return new TimeSlot[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        parcel.writeString(startTime);
        parcel.writeString(endTime);
        parcel.writeString(startTimeStr);
        parcel.writeString(endTimeStr);
        // availability is written as one byte, 1 for true and 0 for false, last in the parcel.
        parcel.writeByte((byte) (availability ? 1 : 0));
    }
}
