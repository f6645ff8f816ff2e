/*
 * Data for one co-tenant: an id, an active flag, a phone with its country code, a name, a code, a
 * photo given as a string, an optional local file Uri and an int view type. The two constructors
 * set only what they take, leaving the rest null, false or 0 until setters fill them.
 * writeToParcel and the Parcel constructor move all nine fields in the same order, with
 * countryCode last.
 */
package com.app.nobrokerhood.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class CoTenants implements Parcelable {
    private String id;
    private boolean status;
    private String phone;
    private String name;
    private String photo;
    /**
     * Plain int with no range check; it is 0 unless setViewType is called.
     */
    private int viewType;
    private Uri fileUri;
    private String code;

    public CoTenants() {

    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Declared below its accessors, yet parceled like the other fields, as the final value.
     */
    private String countryCode;

    /**
     * Sets only the four core fields; photo, viewType, fileUri, code and countryCode keep their
     * defaults.
     */
    public CoTenants(String id, boolean status, String phone,
                     String name) {
        this.id = id;
        this.status = status;
        this.phone = phone;
        this.name = name;

    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public boolean isStatus() {
        return status;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public int getViewType() {
        return viewType;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    /**
     * Leaves out fileUri and countryCode, so two objects that differ only there print alike.
     */
    @Override
    public String toString() {
        return "CoTenants{" +
                "id='" + id + '\'' +
                ", status=" + status +
                ", phone='" + phone + '\'' +
                ", name='" + name + '\'' +
                ", photo='" + photo + '\'' +
                ", viewType=" + viewType +
                ", code='" + code + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // A boolean is stored as one byte, 1 for true and 0 for false; the reader maps any
        // non-zero byte back to true.
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
        dest.writeString(this.phone);
        dest.writeString(this.name);
        dest.writeString(this.photo);
        dest.writeInt(this.viewType);
        // writeParcelable stores the Uri together with its class name, and a null fileUri is
        // written and read back as null.
        dest.writeParcelable(this.fileUri, flags);
        dest.writeString(this.code);
        dest.writeString(this.countryCode);
    }

    protected CoTenants(Parcel in) {
        this.id = in.readString();
        this.status = in.readByte() != 0;
        this.phone = in.readString();
        this.name = in.readString();
        this.photo = in.readString();
        this.viewType = in.readInt();
        this.fileUri = in.readParcelable(Uri.class.getClassLoader());
        this.code = in.readString();
        this.countryCode = in.readString();
    }

    public static final Creator<CoTenants> CREATOR = new Creator<CoTenants>() {
        @Override
        public CoTenants createFromParcel(Parcel source) {
            return new CoTenants(source);
        }

        @Override
        public CoTenants[] newArray(int size) {
            return new CoTenants[size];
        }
    };
}
