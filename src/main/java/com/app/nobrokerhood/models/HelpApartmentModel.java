/*
 * Holds a society string together with a list of apartments and lets the pair travel through an
 * Android Parcel. writeToParcel puts the society first and the typed apartment list second. The
 * Parcel constructor reads them back in that same order, so the two sides must change together.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HelpApartmentModel implements Parcelable {
    private String society;
    private List<Apartment> apartments;

    public HelpApartmentModel() {
    }

    public List<Apartment> getApartments() {
        return apartments;
    }

    public String getSociety() {
        return society;
    }

    public void setApartments(List<Apartment> apartments) {
        this.apartments = apartments;
    }

    public void setSociety(String society) {
        this.society = society;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.society);
        dest.writeTypedList(this.apartments);
    }

    protected HelpApartmentModel(Parcel in) {
        this.society = in.readString();
        // createTypedArrayList returns null when the writer passed a null list, so apartments may
        // be null after a round trip as well as before one.
        this.apartments = in.createTypedArrayList(Apartment.CREATOR);
    }

    public static final Parcelable.Creator<HelpApartmentModel> CREATOR = new Parcelable.Creator<HelpApartmentModel>() {
        @Override
        public HelpApartmentModel createFromParcel(Parcel source) {
            return new HelpApartmentModel(source);
        }

        @Override
        public HelpApartmentModel[] newArray(int size) {
            return new HelpApartmentModel[size];
        }
    };
}
