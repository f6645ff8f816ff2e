/*
 * Holds a person's contact, role and profile fields plus a map of verification documents, and
 * moves the twelve string fields through a Parcel. The Parcel constructor reads them in exactly
 * the order writeToParcel writes them, and CREATOR sends unparcelling through that constructor.
 * Only the photo has a setter.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

/**
 * A person (resident, tenant, staff); parcelled between screens. The verification documents are
 * not parcelled.
 */
public class Person implements Parcelable {
    private String id;
    private String name;
    private String phone;
    private String photo;
    private String email;
    private String designation;
    private String countryCode;
    private String code;
    private String address;
    private String secondaryPhone;
    private String department;
    private String profilePic;
    /**
     * Maps keys to lists of documents; a Person rebuilt from a Parcel has this left null, so
     * callers must null-check it after passing a person between screens.
     */
    private HashMap<String, List<VerificationDetails>> verificationDetails;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getEmail() {
        return email;
    }

    public String getDesignation() {
        return designation;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCode() {
        return code;
    }

    public String getAddress() {
        return address;
    }

    public String getSecondaryPhone() {
        return secondaryPhone;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getDepartment() {
        return department;
    }

    public HashMap<String, List<VerificationDetails>> getVerificationDetails() {
        return verificationDetails;
    }

    /**
     * Reads strings in the same sequence writeToParcel writes them; adding, removing or reordering
     * a field on one side alone shifts every later value into the wrong field, such as name
     * landing in id.
     */
    protected Person(Parcel in) {
        id = in.readString();
        name = in.readString();
        phone = in.readString();
        photo = in.readString();
        email = in.readString();
        designation = in.readString();
        countryCode = in.readString();
        code = in.readString();
        address = in.readString();
        secondaryPhone = in.readString();
        department = in.readString();
        profilePic = in.readString();
    }

    /**
     * Flags are ignored; each field, null included, goes out as one string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(photo);
        dest.writeString(email);
        dest.writeString(designation);
        dest.writeString(countryCode);
        dest.writeString(code);
        dest.writeString(address);
        dest.writeString(secondaryPhone);
        dest.writeString(department);
        dest.writeString(profilePic);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable under this name; newArray only allocates an empty array of the given
     * size.
     */
    public static final Creator<Person> CREATOR = new Creator<Person>() {
        @Override
        public Person createFromParcel(Parcel in) {
            return new Person(in);
        }

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };
}
