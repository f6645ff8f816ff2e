/*
 * Pairs a FacilityBooking with its Facility and a pastBooking flag, and implements both
 * FacilityBookingView and Parcelable. Parcelling writes the booking and then the facility, each as
 * a nested Parcelable. pastBooking is not written, so a rebuilt copy always has it false.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FacilityBookingWrapper implements Parcelable, FacilityBookingView {

    public static final Creator<FacilityBookingWrapper> CREATOR = new Creator<FacilityBookingWrapper>() {
        @Override
        public FacilityBookingWrapper createFromParcel(Parcel in) {
            return new FacilityBookingWrapper(in);
        }

        @Override
        public FacilityBookingWrapper[] newArray(int size) {
            return new FacilityBookingWrapper[size];
        }
    };
    private FacilityBooking booking;
    private Facility facility;
    /**
     * Lives only in memory; after unparcelling it is back to this false default.
     */
    private boolean pastBooking = false;

    protected FacilityBookingWrapper(Parcel in) {
        // Read order must match writeToParcel, booking first and facility second; each read needs
        // its own class loader to find the nested CREATOR.
        booking = in.readParcelable(FacilityBooking.class.getClassLoader());
        facility = in.readParcelable(Facility.class.getClassLoader());
    }

    public FacilityBooking getBooking() {
        return booking;
    }

    public void setBooking(FacilityBooking booking) {
        this.booking = booking;
    }

    public Facility getFacility() {
        return facility;
    }

    public void setFacility(Facility facility) {
        this.facility = facility;
    }

    public boolean isPastBooking() {
        return pastBooking;
    }

    public void setPastBooking(boolean pastBooking) {
        this.pastBooking = pastBooking;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.booking, flags);
        dest.writeParcelable(this.facility, flags);
    }
}
