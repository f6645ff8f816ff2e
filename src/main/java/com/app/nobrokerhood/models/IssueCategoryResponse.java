/*
 * Extends Response with one IssueCategoryData payload and becomes Parcelable by nesting that
 * payload. writeToParcel writes the data together with its class name. The Parcel constructor
 * reads it back with the IssueCategoryData class loader, yielding null when no data was set.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class IssueCategoryResponse extends Response implements Parcelable {
    /**
     * Starts null and stays null until setData runs or a Parcel supplies a value.
     */
    private IssueCategoryData data = null;

    public IssueCategoryResponse() {
    }

    public IssueCategoryData getData() {
        return data;
    }

    public void setData(IssueCategoryData data) {
        this.data = data;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.data, flags);
    }

    protected IssueCategoryResponse(Parcel in) {
        this.data = in.readParcelable(IssueCategoryData.class.getClassLoader());
    }


    public static final Creator<IssueCategoryResponse> CREATOR = new Creator<IssueCategoryResponse>() {
        @Override
        public IssueCategoryResponse createFromParcel(Parcel source) {
            return new IssueCategoryResponse(source);
        }

        @Override
        public IssueCategoryResponse[] newArray(int size) {
            return new IssueCategoryResponse[size];
        }
    };
}
