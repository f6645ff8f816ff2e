/*
 * Holds one profile record: an active flag, an id, a nested Person, and string fields for visitor
 * type, company, vehicle, vehicle type, service type and picture. The record can be sent between
 * Android components as a Parcel. writeToParcel and the protected Parcel constructor form a pair
 * that must handle the same fields in the same order. Android calls CREATOR to rebuild instances
 * on the receiving side. The public no-arg constructor leaves every reference field null and
 * status false until the setters fill them.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Profile implements Parcelable {

    private boolean status;
    private String id;
    private Person person;
    private String visitorType;
    private String company;
    private String vehicle;
    private String vehicleType;
    private String serviceType;
    private String profilePic;

    public Profile() {
    }

    public String getCompany() {
        return company;
    }

    public String getId() {
        return id;
    }

    public Person getPerson() {
        return person;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getVehicle() {
        return vehicle;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getVisitorType() {
        return visitorType;
    }

    public boolean isStatus() {
        return status;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public void setVisitorType(String visitorType) {
        this.visitorType = visitorType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel has no boolean write, so the flag goes out as one byte (1 for true, 0 for
        // false). The reader treats any nonzero byte as true.
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
        dest.writeString(this.id);
        // writeParcelable records the Person's class name before its fields, so a null person is
        // written as null and read back as null.
        dest.writeParcelable(this.person, flags);
        dest.writeString(this.visitorType);
        dest.writeString(this.company);
        dest.writeString(this.vehicle);
        dest.writeString(this.vehicleType);
        dest.writeString(this.serviceType);
        dest.writeString(this.profilePic);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. If either side is reordered,
     * values land in the wrong fields; for example, swapping two readString calls would put
     * company into visitorType.
     */
    protected Profile(Parcel in) {
        this.status = in.readByte() != 0;
        this.id = in.readString();
        // Person's class loader is passed so the class name stored by writeParcelable can be
        // resolved when the object is rebuilt.
        this.person = in.readParcelable(Person.class.getClassLoader());
        this.visitorType = in.readString();
        this.company = in.readString();
        this.vehicle = in.readString();
        this.vehicleType = in.readString();
        this.serviceType = in.readString();
        this.profilePic = in.readString();
    }

    /**
     * The Parcelable contract requires this static field. newArray only allocates the array; its
     * slots start null.
     */
    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel source) {
            return new Profile(source);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };
}
