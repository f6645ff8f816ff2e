/*
 * Groups the Parking entries of one apartment under that apartment's id, and can cross an Android
 * Parcel. The list is written first and the id second, and the Parcel constructor reached through
 * CREATOR reads them in that order.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ParkingWrapper implements Parcelable {



    private String apartmentId;
    /**
     * Replaced by the constructor's argument, so it holds whatever list the caller passes.
     */
    private List<Parking> data = new ArrayList<>();

    public ParkingWrapper(List<Parking> data, String apartmentId) {
        this.data = data;
        this.apartmentId = apartmentId;
    }

    public String getApartmentId() {
        return apartmentId;
    }

    public List<Parking> getData() {
        return data;
    }

    public void setApartmentId(String apartmentId) {
        this.apartmentId = apartmentId;
    }

    public void setData(List<Parking> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ParkingWrapper{" +
                "data=" + data +
                ", apartmentId='" + apartmentId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the element count and then each Parking through its own
        // writeToParcel, without class names.
        dest.writeTypedList(this.data);
        dest.writeString(this.apartmentId);
    }

    protected ParkingWrapper(Parcel in) {
        // Rebuilds each element with Parking.CREATOR, matching the typed write above;
        // readParcelable would not fit here because no class names were written.
        this.data = in.createTypedArrayList(Parking.CREATOR);
        this.apartmentId = in.readString();
    }

    public static final Creator<ParkingWrapper> CREATOR = new Creator<ParkingWrapper>() {
        @Override
        public ParkingWrapper createFromParcel(Parcel source) {
            return new ParkingWrapper(source);
        }

        @Override
        public ParkingWrapper[] newArray(int size) {
            return new ParkingWrapper[size];
        }
    };
}
