/*
 * Describes one apartment for an issue: an id, a building name, an occupancy status in two string
 * forms, a floor and a name. It moves these six fields through a Parcel. Every field except the
 * floor is a string. The write and read methods handle the fields in the same order, so a change
 * to one side needs the same change on the other.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class IssueApartment implements Parcelable {
    private String id;
    private String buildingName;
    private String occupancyStatus;
    private String occupancyStatusUI;
    /**
     * Boxed rather than primitive, so an apartment can have no floor at all; callers must check
     * for null before unboxing.
     */
    private Long floor;
    private String name;

    public IssueApartment() {
    }

    public String getBuildingName() {
        return buildingName;
    }

    public Long getFloor() {
        return floor;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOccupancyStatus() {
        return occupancyStatus;
    }

    public String getOccupancyStatusUI() {
        return occupancyStatusUI;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public void setFloor(Long floor) {
        this.floor = floor;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOccupancyStatus(String occupancyStatus) {
        this.occupancyStatus = occupancyStatus;
    }

    public void setOccupancyStatusUI(String occupancyStatusUI) {
        this.occupancyStatusUI = occupancyStatusUI;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.buildingName);
        dest.writeString(this.occupancyStatus);
        dest.writeString(this.occupancyStatusUI);
        // writeValue stores a type tag before the number, so readValue returns a Long again, or
        // null when floor was null; a plain writeLong could not carry null.
        dest.writeValue(this.floor);
        dest.writeString(this.name);
    }

    protected IssueApartment(Parcel in) {
        this.id = in.readString();
        this.buildingName = in.readString();
        this.occupancyStatus = in.readString();
        this.occupancyStatusUI = in.readString();
        this.floor = (Long) in.readValue(Long.class.getClassLoader());
        this.name = in.readString();
    }

    public static final Creator<IssueApartment> CREATOR = new Creator<IssueApartment>() {
        @Override
        public IssueApartment createFromParcel(Parcel source) {
            return new IssueApartment(source);
        }

        @Override
        public IssueApartment[] newArray(int size) {
            return new IssueApartment[size];
        }
    };
}
