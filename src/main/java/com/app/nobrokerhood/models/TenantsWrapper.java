/*
 * Holds a list of Person tenants together with an apartment id, and can carry both through a
 * Parcel. The list is written as a typed list and read back through Person.CREATOR, so Person must
 * be Parcelable with a matching CREATOR. The constructor stores the list reference it is given.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TenantsWrapper implements Parcelable {
    private List<Person> data = new ArrayList<>();
    private String apartmentId;

    public TenantsWrapper(List<Person> data, String apartmentId) {
        this.data = data;
        this.apartmentId = apartmentId;
    }

    public String getApartmentId() {
        return apartmentId;
    }

    public List<Person> getData() {
        return data;
    }

    public void setApartmentId(String apartmentId) {
        this.apartmentId = apartmentId;
    }

    public void setData(List<Person> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "TenantsWrapper{" +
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
        // writeTypedList writes the element count and then each Person's own fields. A null list
        // is written as count -1.
        dest.writeTypedList(this.data);
        dest.writeString(this.apartmentId);
    }

    protected TenantsWrapper(Parcel in) {
        // Rebuilds each Person with Person.CREATOR. A count of -1 gives a null list, and a count
        // of 0 gives an empty ArrayList.
        this.data = in.createTypedArrayList(Person.CREATOR);
        // Read after the list, matching the write order.
        this.apartmentId = in.readString();
    }

    public static final Creator<TenantsWrapper> CREATOR = new Creator<TenantsWrapper>() {
        @Override
        public TenantsWrapper createFromParcel(Parcel source) {
            return new TenantsWrapper(source);
        }

        @Override
        public TenantsWrapper[] newArray(int size) {
            return new TenantsWrapper[size];
        }
    };
}
