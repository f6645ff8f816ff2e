/*
 * Holds one family member's name, phone number, relation, country code, picture string and an int
 * view type, and lets Android pass it between components as a Parcelable. The Parcel constructor
 * and writeToParcel form one round trip, so they must read and write the same fields in the same
 * order.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FamilyMemberModel implements Parcelable {


    /**
     * Rebuilds instances through the Parcel constructor; newArray gives a null-filled array of the
     * requested size.
     */
    public static final Creator<FamilyMemberModel> CREATOR = new Creator<FamilyMemberModel>() {
        @Override
        public FamilyMemberModel createFromParcel(Parcel in) {
            return new FamilyMemberModel(in);
        }

        @Override
        public FamilyMemberModel[] newArray(int size) {
            return new FamilyMemberModel[size];
        }
    };
    private String name;
    private String phoneNumber;
    private String relation;
    /**
     * Plain int with no range check; it is zero unless set or read from a parcel.
     */
    private int viewType;
    private String pic;
    private String countryCode;

    /**
     * Sets only name and phone; relation, pic and countryCode stay null and viewType stays 0.
     */
    public FamilyMemberModel(String name, String phoneNumber) {
        this.name = name;
        this.phoneNumber = phoneNumber;
    }

    public FamilyMemberModel() {
    }

    /**
     * Reads name, relation, phoneNumber, viewType, pic, countryCode; this order matches
     * writeToParcel, so a new field must be added at the same place in both.
     */
    protected FamilyMemberModel(Parcel in) {
        name = in.readString();
        relation = in.readString();
        phoneNumber = in.readString();
        viewType = in.readInt();
        pic = in.readString();
        countryCode = in.readString();
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(relation);
        dest.writeString(phoneNumber);
        dest.writeInt(viewType);
        dest.writeString(pic);
        dest.writeString(countryCode);
    }
}
