/*
 * A Parcelable set of an item's id, on/off status, notification level, type and in and out values.
 * The five-argument constructor leaves notificationLevel null. The no-argument constructor leaves
 * every field unset, to be filled by setters or deserialization. getStatus and isStatus return the
 * same field.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Attributes implements Parcelable {
    private String id;
    private boolean status;
    private String notificationLevel;
    private String type;
    private String out;
    private String in;

    public Attributes() {
    }

    public Attributes(String id, boolean status, String type, String out, String in) {
        this.id = id;
        this.status = status;
        this.type = type;
        this.out = out;
        this.in = in;
    }

    public String getId() {
        return id;
    }

    public String getIn() {
        return in;
    }

    public String getNotificationLevel() {
        return notificationLevel;
    }

    public String getOut() {
        return out;
    }

    public boolean getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public boolean isStatus() {
        return status;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIn(String in) {
        this.in = in;
    }

    public void setNotificationLevel(String notificationLevel) {
        this.notificationLevel = notificationLevel;
    }

    public void setOut(String out) {
        this.out = out;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order id, status, notificationLevel, type, out, in. The Parcel constructor
     * below reads them back in the same order, so any new field must go in at the same position in
     * both. Status is written as a single byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
        dest.writeString(this.notificationLevel);
        dest.writeString(this.type);
        dest.writeString(this.out);
        dest.writeString(this.in);
    }

    protected Attributes(Parcel in) {
        this.id = in.readString();
        // Any non-zero byte becomes true.
        this.status = in.readByte() != 0;
        this.notificationLevel = in.readString();
        this.type = in.readString();
        this.out = in.readString();
        this.in = in.readString();
    }

    public static final Parcelable.Creator<Attributes> CREATOR = new Parcelable.Creator<Attributes>() {
        @Override
        public Attributes createFromParcel(Parcel source) {
            return new Attributes(source);
        }

        @Override
        public Attributes[] newArray(int size) {
            return new Attributes[size];
        }
    };
}
