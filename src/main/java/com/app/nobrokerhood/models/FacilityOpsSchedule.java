/*
 * One operating-hours entry for a facility: an id, the open and close times each in two string
 * fields, and an int dayOfWeek. It is Parcelable, and FacilityListingResponse.Data rebuilds lists
 * of it through CREATOR.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FacilityOpsSchedule implements Parcelable {
    public static final Creator<FacilityOpsSchedule> CREATOR = new Creator<FacilityOpsSchedule>() {
        @Override
        public FacilityOpsSchedule createFromParcel(Parcel in) {
            return new FacilityOpsSchedule(in);
        }

        @Override
        public FacilityOpsSchedule[] newArray(int size) {
            return new FacilityOpsSchedule[size];
        }
    };
    private String id;
    private String openTime;
    private String closeTime;
    private int dayOfWeek;
    /**
     * openTimeString and closeTimeString have getters but no setters, so within this class only
     * the parcel constructor assigns them.
     */
    private String openTimeString;
    private String closeTimeString;

    /**
     * Reads the five strings and then the int, matching writeToParcel, where dayOfWeek is also
     * written last.
     */
    protected FacilityOpsSchedule(Parcel in) {
        this.id = in.readString();
        this.openTime = in.readString();
        this.closeTime = in.readString();
        this.openTimeString = in.readString();
        this.closeTimeString = in.readString();
        this.dayOfWeek = in.readInt();
    }

    public String getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public String getCloseTimeString() {
        return closeTimeString;
    }

    /**
     * Returned as stored; nothing here checks the range or numbering of the day.
     */
    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public String getOpenTimeString() {
        return openTimeString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.openTime);
        dest.writeString(this.closeTime);
        dest.writeString(this.openTimeString);
        dest.writeString(this.closeTimeString);
        dest.writeInt(this.dayOfWeek);
    }
}
