/*
 * Describes a parking slot with an id, a status, a name, its Apartment and Area, a visitor flag
 * and a viewType, and can cross an Android Parcel. It is built only through the no-argument
 * constructor plus setters, so each field is null, false or 0 until set. writeToParcel and the
 * Parcel constructor reached through CREATOR move the seven fields in one shared order.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Parking implements Parcelable{

    private String id;
    private boolean status;
    private String name;
    private Apartment apartment;
    private Area area;
    private boolean visitorParking;
    /**
     * A plain int kept alongside the data; it stays 0 unless setViewType is called.
     */
    private int viewType;

    public Parking() {
    }

    public Apartment getApartment() {
        return apartment;
    }

    public Area getArea() {
        return area;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getViewType() {
        return viewType;
    }

    public boolean isStatus() {
        return status;
    }

    public boolean isVisitorParking() {
        return visitorParking;
    }

    public void setApartment(Apartment apartment) {
        this.apartment = apartment;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setVisitorParking(boolean visitorParking) {
        this.visitorParking = visitorParking;
    }

    public static final Parcelable.Creator<Parking> CREATOR = new Parcelable.Creator<Parking>() {
        @Override
        public Parking createFromParcel(Parcel source) {
            return new Parking(source);
        }

        @Override
        public Parking[] newArray(int size) {
            return new Parking[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // Booleans are written as a single byte, 1 or 0, and read back by comparing with 0.
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        // writeParcelable stores the object's class name with its contents, or a null marker, so
        // readParcelable can rebuild the object or return null.
        dest.writeParcelable(this.apartment, flags);
        dest.writeParcelable(this.area, flags);
        dest.writeByte(this.visitorParking ? (byte) 1 : (byte) 0);
        dest.writeInt(this.viewType);
    }

    protected Parking(Parcel in) {
        this.id = in.readString();
        this.status = in.readByte() != 0;
        this.name = in.readString();
        // The class loaders given here let the nested Apartment and Area classes be found when the
        // objects are rebuilt.
        this.apartment = in.readParcelable(Apartment.class.getClassLoader());
        this.area = in.readParcelable(Area.class.getClassLoader());
        this.visitorParking = in.readByte() != 0;
        this.viewType = in.readInt();
    }
}
