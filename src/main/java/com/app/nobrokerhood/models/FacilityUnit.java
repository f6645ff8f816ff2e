/*
 * One bookable unit of a facility with its list of TimeSlot entries and a selected flag. Only unit
 * and timeSlots are parcelled, in that order, so a rebuilt copy starts unselected.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FacilityUnit implements Parcelable {

    public static final Creator<FacilityUnit> CREATOR = new Creator<FacilityUnit>() {
        @Override
        public FacilityUnit createFromParcel(Parcel in) {
            return new FacilityUnit(in);
        }

        @Override
        public FacilityUnit[] newArray(int size) {
            return new FacilityUnit[size];
        }
    };
    private String unit;
    /**
     * Selection state lives only in memory and is not written by writeToParcel.
     */
    private boolean selected;
    private List<TimeSlot> timeSlots;

    protected FacilityUnit(Parcel in) {
        unit = in.readString();
        // Rebuilt element by element through TimeSlot.CREATOR, pairing with writeTypedList; a null
        // list written there reads back as null.
        timeSlots = in.createTypedArrayList(TimeSlot.CREATOR);
    }

    public List<TimeSlot> getTimeSlots() {
        return timeSlots;
    }

    public void setTimeSlots(List<TimeSlot> timeSlots) {
        this.timeSlots = timeSlots;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(unit);
        dest.writeTypedList(timeSlots);
    }
}
