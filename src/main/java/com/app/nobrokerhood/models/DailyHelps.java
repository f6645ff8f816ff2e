/*
 * Describes one daily help: the person, their attributes, the visitor mask, temperature and health
 * values, a rating, current and past attendance, linked apartments, gate passes and whether they
 * are currently in the society. It extends Response. Its Parcel constructor and writeToParcel move
 * only the thirteen fields declared here, in the same order, and writeToParcel does not call the
 * superclass. Nested objects are written as Parcelables and lists as typed lists, so each of those
 * types supplies its own CREATOR.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DailyHelps extends Response implements Parcelable {

    private Person person;
    private Attributes attributes;
    /**
     * Boxed so it can hold null as well as true or false; the parcel code keeps that third state.
     */
    private Boolean visitorWearMask;
    private String visitorTemperature;
    private String visitorHealthValue;
    private Rating rating;
    private String id;
    private int viewType;
    private Attendance attendance;
    private ArrayList<Attendance> attendances;
    private List<HelpApartmentModel> apartments;
    private List<GatePass> gatePass;
    private boolean currentlyInSociety;

    /**
     * Sets only person and attributes; every other field keeps its default until a setter runs.
     */
    public DailyHelps(Person person,Attributes attributes) {
        this.person = person;
        this.attributes=attributes;
    }

    public DailyHelps() {

    }

    protected DailyHelps(Parcel in) {
        this.person = in.readParcelable(Person.class.getClassLoader());
        this.attributes = in.readParcelable(Attributes.class.getClassLoader());
        // readValue returns the Boolean written by writeValue, including null, which a one-byte
        // flag could not express.
        this.visitorWearMask = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.visitorTemperature = in.readString();
        this.visitorHealthValue = in.readString();
        this.rating = in.readParcelable(Rating.class.getClassLoader());
        this.id = in.readString();
        this.viewType = in.readInt();
        this.attendance = in.readParcelable(Attendance.class.getClassLoader());
        // attendances are rebuilt through Attendance.CREATOR, and a list written as null comes
        // back null.
        this.attendances = in.createTypedArrayList(Attendance.CREATOR);
        this.apartments = in.createTypedArrayList(HelpApartmentModel.CREATOR);
        this.gatePass = in.createTypedArrayList(GatePass.CREATOR);
        // Read last because writeToParcel writes it last, as one byte where any non-zero value
        // means true.
        this.currentlyInSociety = in.readByte() != 0;
    }

    public static final Creator<DailyHelps> CREATOR = new Creator<DailyHelps>() {
        @Override
        public DailyHelps createFromParcel(Parcel in) {
            return new DailyHelps(in);
        }

        @Override
        public DailyHelps[] newArray(int size) {
            return new DailyHelps[size];
        }
    };

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public void setAttributes(Attributes attributes) {
        this.attributes = attributes;
    }

    public Boolean getVisitorWearMask() {
        return visitorWearMask;
    }

    public void setVisitorWearMask(Boolean visitorWearMask) {
        this.visitorWearMask = visitorWearMask;
    }

    public String getVisitorTemperature() {
        return visitorTemperature;
    }

    public void setVisitorTemperature(String visitorTemperature) {
        this.visitorTemperature = visitorTemperature;
    }

    public Rating getRating() {
        return rating;
    }

    public void setRating(Rating rating) {
        this.rating = rating;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public Attendance getAttendance() {
        return attendance;
    }

    public void setAttendance(Attendance attendance) {
        this.attendance = attendance;
    }

    public ArrayList<Attendance> getAttendances() {
        return attendances;
    }

    public void setAttendances(ArrayList<Attendance> attendances) {
        this.attendances = attendances;
    }

    public List<HelpApartmentModel> getApartments() {
        return apartments;
    }

    public void setApartments(List<HelpApartmentModel> apartments) {
        this.apartments = apartments;
    }

    public List<GatePass> getGatePass() {
        return gatePass;
    }

    public void setGatePass(List<GatePass> gatePass) {
        this.gatePass = gatePass;
    }

    /**
     * Has a getter but no setter in this class, so within this class only the Parcel constructor
     * assigns it.
     */
    public String getVisitorHealthValue() {
        return visitorHealthValue;
    }

    public boolean isCurrentlyInSociety() {
        return currentlyInSociety;
    }

    public void setCurrentlyInSociety(boolean currentlyInSociety) {
        this.currentlyInSociety = currentlyInSociety;
    }

    /**
     * Leaves out the visitor health fields and attendances.
     */
    @Override
    public String toString() {
        return "DailyHelps{" +
                "person=" + person +
                ", attributes=" + attributes +
                ", rating=" + rating +
                ", id='" + id + '\'' +
                ", viewType=" + viewType +
                ", attendance=" + attendance +
                ", apartments=" + apartments +
                ", gatePass=" + gatePass +
                ", currentlyInSociety=" + currentlyInSociety +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field for field; inserting a field in
        // only one of the two places shifts every later read.
        dest.writeParcelable(this.person, flags);
        dest.writeParcelable(this.attributes, flags);
        // writeValue tags the value with its type, which lets a null Boolean round-trip.
        dest.writeValue(this.visitorWearMask);
        dest.writeString(this.visitorTemperature);
        dest.writeString(this.visitorHealthValue);
        dest.writeParcelable(this.rating, flags);
        dest.writeString(this.id);
        dest.writeInt(this.viewType);
        dest.writeParcelable(this.attendance, flags);
        // Typed lists carry a length and each element's own writeToParcel output, not class names,
        // which is why the reader passes the matching CREATOR.
        dest.writeTypedList(this.attendances);
        dest.writeTypedList(this.apartments);
        dest.writeTypedList(this.gatePass);
        dest.writeByte(this.currentlyInSociety ? (byte) 1 : (byte) 0);
    }
}
