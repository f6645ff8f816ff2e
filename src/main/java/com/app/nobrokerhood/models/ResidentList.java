/*
 * Pairs a Person with an IssueApartment and passes both through a Parcel. CREATOR rebuilds the
 * pair on the receiving side. Either part may be null, since writeParcelable and readParcelable
 * carry null through.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ResidentList implements Parcelable {

    private Person person = null;
    private IssueApartment apartment = null;

    public ResidentList() {
    }

    public IssueApartment getApartment() {
        return apartment;
    }

    public Person getPerson() {
        return person;
    }

    public void setApartment(IssueApartment apartment) {
        this.apartment = apartment;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.person, flags);
        dest.writeParcelable(this.apartment, flags);
    }

    protected ResidentList(Parcel in) {
        this.person = in.readParcelable(Person.class.getClassLoader());
        this.apartment = in.readParcelable(IssueApartment.class.getClassLoader());
    }

    public static final Creator<ResidentList> CREATOR = new Creator<ResidentList>() {
        @Override
        public ResidentList createFromParcel(Parcel source) {
            return new ResidentList(source);
        }

        @Override
        public ResidentList[] newArray(int size) {
            return new ResidentList[size];
        }
    };
}
