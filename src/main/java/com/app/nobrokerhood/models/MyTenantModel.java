/*
 * Wraps a single tenant name string and makes it Parcelable. The name is the only value written to
 * the Parcel, so writeToParcel and the Parcel constructor stay in step as long as both handle just
 * that string.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class MyTenantModel implements Parcelable {
    private String tenantName;

    public MyTenantModel(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }


    public static final Parcelable.Creator<MyTenantModel> CREATOR = new Parcelable.Creator<MyTenantModel>() {
        @Override
        public MyTenantModel createFromParcel(Parcel source) {
            return new MyTenantModel(source);
        }

        @Override
        public MyTenantModel[] newArray(int size) {
            return new MyTenantModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, and readString returns it as null, so a missing name survives
        // the round trip.
        dest.writeString(this.tenantName);
    }

    protected MyTenantModel(Parcel in) {
        this.tenantName = in.readString();
    }
}
