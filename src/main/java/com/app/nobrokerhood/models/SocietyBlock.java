/*
 * A Parcelable block of a society: an id, a name, an email and a phone, plus two flags. The parcel
 * constructor must read fields in exactly the order writeToParcel writes them, with each boolean
 * stored as one byte. Any difference in order shifts every later field.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SocietyBlock implements Parcelable {
    private String id;
    private boolean status;
    private String name;
    private String email;
    private String phone;
    /**
     * The public constructor never sets this, so it is false unless the object was read from a
     * parcel.
     */
    private boolean facility;

    public SocietyBlock(String id, boolean status, String name, String email, String phone) {
        this.id = id;
        this.status = status;
        this.name = name;
        this.email = email;
        this.phone = phone;
    }

    public boolean isFacility() {
        return facility;
    }

    public String getId() {
        return id;
    }

    public boolean isStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    protected SocietyBlock(Parcel in) {
        id = in.readString();
        // Any non-zero byte reads as true.
        status = in.readByte() != 0;
        name = in.readString();
        email = in.readString();
        phone = in.readString();
        facility = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeByte((byte) (status ? 1 : 0));
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(phone);
        // Written last, to match the last read in the parcel constructor; a new field has to go at
        // the same position in both methods.
        dest.writeByte((byte) (facility ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this CREATOR to rebuild blocks, and arrays of them, from a Parcel.
     */
    public static final Creator<SocietyBlock> CREATOR = new Creator<SocietyBlock>() {
        @Override
        public SocietyBlock createFromParcel(Parcel in) {
            return new SocietyBlock(in);
        }

        @Override
        public SocietyBlock[] newArray(int size) {
            return new SocietyBlock[size];
        }
    };
}
