package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Combines an apartment, area, society and state string with two display values, viewType and
 * isSelected. All six are flattened to a Parcel and rebuilt through CREATOR. The display values
 * travel with the data, so a rebuilt copy keeps its selection. The five-argument constructor does
 * not set state, and the no-arg constructor sets nothing.
 */
public class ResidentApartment implements Parcelable {

    private Apartment apartment;
    private Area area;
    private Society society;
    private String state;

    /**
     * viewType and isSelected are stored and parcelled like the data fields, so setSelected
     * changes what gets written out.
     */
    private int viewType;
    private boolean isSelected;

    /**
     * state stays null here; only setState or the Parcel constructor assigns it.
     */
    public ResidentApartment(Apartment apartment, Area area, Society society, int viewType, boolean isSelected) {
        this.apartment = apartment;
        this.area = area;
        this.society = society;
        this.viewType = viewType;
        this.isSelected = isSelected;
    }

    public Apartment getApartment() {
        return apartment;
    }

    public Area getArea() {
        return area;
    }

    public Society getSociety() {
        return society;
    }

    public String getState() {
        return state;
    }

    public int getViewType() {
        return viewType;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setApartment(Apartment apartment) {
        this.apartment = apartment;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSociety(Society society) {
        this.society = society;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Prints only apartment, area and society; state, viewType and isSelected are left out.
     */
    @Override
    public String toString() {
        return "ResidentApartment{" +
                "apartment=" + apartment +
                ", area=" + area +
                ", society=" + society +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.apartment, flags);
        dest.writeParcelable(this.area, flags);
        dest.writeParcelable(this.society, flags);
        dest.writeInt(this.viewType);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeString(this.state);
    }

    public ResidentApartment() {
    }

    /**
     * Each nested object is read with its own class's loader so the class name written by
     * writeParcelable resolves. The byte is nonzero for true.
     */
    protected ResidentApartment(Parcel in) {
        this.apartment = in.readParcelable(Apartment.class.getClassLoader());
        this.area = in.readParcelable(Area.class.getClassLoader());
        this.society = in.readParcelable(Society.class.getClassLoader());
        this.viewType = in.readInt();
        this.isSelected = in.readByte() != 0;
        this.state = in.readString();
    }

    public static final Creator<ResidentApartment> CREATOR = new Creator<ResidentApartment>() {
        @Override
        public ResidentApartment createFromParcel(Parcel source) {
            return new ResidentApartment(source);
        }

        @Override
        public ResidentApartment[] newArray(int size) {
            return new ResidentApartment[size];
        }
    };
}
