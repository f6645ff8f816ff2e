/*
 * A Parcelable record of an apartment with its contact and occupancy details, so it can be passed
 * between Android components in a Bundle or Intent. The public constructor fills id, status, name,
 * email, phone and occupancy status. Building name, flat name, intercom, extension and ownership
 * type come later through setters and stay null until then. writeToParcel and the Parcel
 * constructor move all eleven fields in one fixed order, and toString gives a short summary for
 * logs.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Apartment implements Parcelable {
    private boolean status;
    private String name;
    private String id;
    private String email;
    private String phone;
    private String occupancyStatus;
    private String flatName;
    private String buildingName;
    private String intercom;
    private String ext;
    private String ownershipType;

    public Apartment(String id, boolean status, String name, String email, String phone, String occupancyStatus) {
        this.id = id;
        this.status = status;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.occupancyStatus = occupancyStatus;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public String getEmail() {
        return email;
    }

    public String getExt() {
        return ext;
    }

    public String getFlatName() {
        return flatName;
    }

    public String getId() {
        return id;
    }

    public String getIntercom() {
        return intercom;
    }

    public String getName() {
        return name;
    }

    public String getOccupancyStatus() {
        return occupancyStatus;
    }

    public String getOwnershipType() {
        return ownershipType;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isStatus() {
        return status;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setFlatName(String flatName) {
        this.flatName = flatName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntercom(String intercom) {
        this.intercom = intercom;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOccupancyStatus(String occupancyStatus) {
        this.occupancyStatus = occupancyStatus;
    }

    public void setOwnershipType(String ownershipType) {
        this.ownershipType = ownershipType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * Includes only id, status, name, email and phone; the other six fields are left out.
     */
    @Override
    public String toString() {
        return "Apartment{" +
            "id='" + id + '\'' +
            ", status=" + status +
            ", name='" + name + '\'' +
            ", email='" + email + '\'' +
            ", phone='" + phone + '\'' +
            '}';
    }

    /**
     * Returns zero because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the parcel layout: id, status, name, email, phone, occupancy status, ext,
     * ownership type, intercom, flat name, building name. The Parcel constructor reads in exactly
     * this order. A field added or moved here must change there too, or every later value shifts
     * into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // Status is written as one byte, 1 for true and 0 for false.
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeString(this.phone);
        dest.writeString(this.occupancyStatus);
        dest.writeString(this.ext);
        dest.writeString(this.ownershipType);
        dest.writeString(this.intercom);
        dest.writeString(this.flatName);
        dest.writeString(this.buildingName);
    }

    protected Apartment(Parcel in) {
        this.id = in.readString();
        // Any non-zero byte reads back as true.
        this.status = in.readByte() != 0;
        this.name = in.readString();
        this.email = in.readString();
        this.phone = in.readString();
        this.occupancyStatus = in.readString();
        this.ext = in.readString();
        this.ownershipType = in.readString();
        this.intercom = in.readString();
        this.flatName = in.readString();
        this.buildingName = in.readString();
    }

    /**
     * The framework finds this static field by name and uses it to rebuild single instances and
     * arrays from a parcel.
     */
    public static final Parcelable.Creator<Apartment> CREATOR = new Parcelable.Creator<Apartment>() {
        @Override
        public Apartment createFromParcel(Parcel source) {
            return new Apartment(source);
        }

        @Override
        public Apartment[] newArray(int size) {
            return new Apartment[size];
        }
    };
}
