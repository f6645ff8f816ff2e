/*
 * A society with id, name, address, type and default country code, passed between screens as a
 * Parcel.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Society implements Parcelable {
    private String id;
    private String name;
    private String address;
    private String societyType;
    private String defaultCountryCode;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getSocietyType() {
        return societyType;
    }

    public String getDefaultCountryCode() {
        return defaultCountryCode;
    }

    /**
     * Reads the five strings in the exact order writeToParcel writes them; changing one side
     * without the other shifts values, so for example address would land in name.
     */
    protected Society(Parcel in) {
        id = in.readString();
        name = in.readString();
        address = in.readString();
        societyType = in.readString();
        defaultCountryCode = in.readString();
    }

    /**
     * Flags are ignored and null strings are written as null, so a missing field stays null after
     * the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(societyType);
        dest.writeString(defaultCountryCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Society> CREATOR = new Creator<Society>() {
        @Override
        public Society createFromParcel(Parcel in) {
            return new Society(in);
        }

        @Override
        public Society[] newArray(int size) {
            return new Society[size];
        }
    };
}
