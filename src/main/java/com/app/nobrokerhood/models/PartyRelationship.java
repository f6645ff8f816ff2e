/*
 * Links two Person objects, subject and object, under a relationship type, a code, a status flag,
 * and a start and end date held as longs, and can cross an Android Parcel. The single public
 * constructor takes all eight values. writeToParcel and the Parcel constructor reached through
 * CREATOR share one field order that ends with subject, then object. The two Person values must
 * stay in that order, or they would be swapped on reading.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PartyRelationship implements Parcelable {


    private String id;
    private boolean status;
    private String relationshipType;
    /**
     * startDate and endDate are plain longs; nothing here checks that start comes before end.
     */
    private long startDate;
    private long endDate;

    private String code;
    private Person subject;
    private Person object;

    public PartyRelationship(String id, boolean status, String relationshipType, long startDate, long endDate, String code, Person subject, Person object) {
        this.id = id;
        this.status = status;
        this.relationshipType = relationshipType;
        this.startDate = startDate;
        this.endDate = endDate;
        this.code = code;
        this.subject = subject;
        this.object = object;
    }

    public String getCode() {
        return code;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getId() {
        return id;
    }

    public Person getObject() {
        return object;
    }

    public String getRelationshipType() {
        return relationshipType;
    }

    public long getStartDate() {
        return startDate;
    }

    public Person getSubject() {
        return subject;
    }

    public boolean isStatus() {
        return status;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setObject(Person object) {
        this.object = object;
    }

    public void setRelationshipType(String relationshipType) {
        this.relationshipType = relationshipType;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setSubject(Person subject) {
        this.subject = subject;
    }

    public static final Parcelable.Creator<PartyRelationship> CREATOR = new Parcelable.Creator<PartyRelationship>() {
        @Override
        public PartyRelationship createFromParcel(Parcel source) {
            return new PartyRelationship(source);
        }

        @Override
        public PartyRelationship[] newArray(int size) {
            return new PartyRelationship[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // status goes out as one byte, 1 for true and 0 for false.
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
        dest.writeString(this.relationshipType);
        dest.writeLong(this.startDate);
        dest.writeLong(this.endDate);
        dest.writeString(this.code);
        // writeParcelable writes each Person with its class name, or a null marker, so either one
        // may be null.
        dest.writeParcelable(this.subject, flags);
        dest.writeParcelable(this.object, flags);
    }

    protected PartyRelationship(Parcel in) {
        this.id = in.readString();
        this.status = in.readByte() != 0;
        this.relationshipType = in.readString();
        this.startDate = in.readLong();
        this.endDate = in.readLong();
        this.code = in.readString();
        // Both reads use Person's class loader, and they must follow the three strings and two
        // longs read above, in the exact order they were written.
        this.subject = in.readParcelable(Person.class.getClassLoader());
        this.object = in.readParcelable(Person.class.getClassLoader());
    }
}
