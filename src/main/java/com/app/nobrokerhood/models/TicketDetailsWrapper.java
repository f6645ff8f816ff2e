/*
 * Pairs a Response with one TicketDetails held in data. Only data goes through the parcel in these
 * methods: writeToParcel writes it with writeParcelable and the Parcel constructor reads it back
 * with the TicketDetails class loader.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class TicketDetailsWrapper extends Response implements Parcelable {
    private TicketDetails data;

    protected TicketDetailsWrapper(Parcel parcel) {
        // If data was null when written, it is null again here.
        data = parcel.readParcelable(TicketDetails.class.getClassLoader());
    }

    /**
     * Leaves data null until setData is called.
     */
    public TicketDetailsWrapper() {
    }

    public static final Creator<TicketDetailsWrapper> CREATOR = new Creator<TicketDetailsWrapper>() {
        @Override
        public TicketDetailsWrapper createFromParcel(Parcel in) {
            return new TicketDetailsWrapper(in);
        }

        @Override
        public TicketDetailsWrapper[] newArray(int size) {
            return new TicketDetailsWrapper[size];
        }
    };

    public TicketDetails getData() {
        return data;
    }

    public void setData(TicketDetails data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        parcel.writeParcelable(data, flags);
    }
}
