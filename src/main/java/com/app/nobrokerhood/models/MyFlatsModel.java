/*
 * Holds a flat's name and status strings and can cross an Android Parcel. writeToParcel writes
 * flatName, then flatStatus. The Parcel constructor used by CREATOR reads them back in that same
 * order, so swapping the order on either side would swap the two values.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class MyFlatsModel implements Parcelable {
    private String flatName;

    public MyFlatsModel(String flatName, String flatStatus) {
        this.flatName = flatName;
        this.flatStatus = flatStatus;
    }

    /**
     * Declared after the constructor but still set by it, because field declaration position does
     * not affect when the constructor assigns it.
     */
    private String flatStatus;

    public String getFlatName() {
        return flatName;
    }

    public String getFlatStatus() {
        return flatStatus;
    }

    public void setFlatName(String flatName) {
        this.flatName = flatName;
    }

    public void setFlatStatus(String flatStatus) {
        this.flatStatus = flatStatus;
    }


    public static final Parcelable.Creator<MyFlatsModel> CREATOR = new Parcelable.Creator<MyFlatsModel>() {
        @Override
        public MyFlatsModel createFromParcel(Parcel source) {
            return new MyFlatsModel(source);
        }

        @Override
        public MyFlatsModel[] newArray(int size) {
            return new MyFlatsModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.flatName);
        dest.writeString(this.flatStatus);
    }

    protected MyFlatsModel(Parcel in) {
        this.flatName = in.readString();
        this.flatStatus = in.readString();
    }
}
