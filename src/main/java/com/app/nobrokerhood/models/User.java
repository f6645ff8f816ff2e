/*
 * Represents a signed-in account: its id, status, person details, state, phone verification,
 * username, relationship strings and the ids of societies the user administers. The two admin
 * checks look up a society id in adminSocities. One takes the id from the app's selected society
 * and the other takes it from the caller; both return false on a null or empty list or on any
 * exception. Parcel support covers every field except userVerified and createdOn, which reset to
 * false and 0 after unparcelling.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;

import java.util.ArrayList;
import java.util.List;

public class User implements Parcelable
{
    /**
     * Starts as an empty list, and the public constructor does not replace it. The Parcel
     * constructor replaces it with whatever list was written, which may be null.
     */
    private List<String> adminSocities = new ArrayList<>();
    private List<String> relationships = new ArrayList<>();
    private boolean userVerified;
    private String username;
    private boolean status;
    private Person person;
    private String id;
    private String state;
    private boolean phoneVerified;
    /**
     * Not included in the parcel, so it reads back as 0 after a round trip.
     */
    private long createdOn;

    /**
     * Does not set adminSocities, userVerified or createdOn, so they keep their defaults: an empty
     * list, false and 0.
     */
    public User(String id, boolean status, Person person, String state, boolean phoneVerified, String username, List<String> relationships) {
        this.id = id;
        this.status = status;
        this.person = person;
        this.state = state;
        this.phoneVerified = phoneVerified;
        this.username = username;
        this.relationships = relationships;
    }

    public List<String> getAdminSocieties() {
        return adminSocities;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public String getId() {
        return id;
    }

    public Person getPerson() {
        return person;
    }

    public List<String> getRelationships() {
        return this.relationships;
    }


    public String getState() {
        return state;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Gets the selected society id from AppUtils using the DoorAppController instance, then checks
     * for it in adminSocities.
     */
    public boolean isAdminOfSelectedSociety()
    {
        boolean isAdmin=false;
        try
        {

            // A null or empty list is logged and left as false. The selected society is then never
            // looked up.
            if(getAdminSocieties()==null)
                Logger.error("User","Not receiving 'adminSocities'");
            else if(getAdminSocieties().size()==0)
                Logger.error("User","'adminSocities' is Empty");
            else
            {
                String societyId=AppUtils.getInstance().getSelectedSocietyId(DoorAppController.getInstance());
                isAdmin=getAdminSocieties().contains(societyId);
            }

        }
        catch (Exception e)
        {
            // Any exception, including one from the selected-society lookup, is logged and
            // swallowed, and false is returned.
            Logger.logException(e);
        }
        return isAdmin;
    }



    /**
     * Like isAdminOfSelectedSociety, but the id comes from the caller. A null id matches only if
     * the list itself contains a null entry.
     */
    public boolean isAdminOfSociety(String societyId)
    {
        boolean isAdmin=false;
        try
        {

            if(getAdminSocieties()==null)
                Logger.error("User","Not receiving 'adminSocities'");
            else if(getAdminSocieties().size()==0)
                Logger.error("User","'adminSocities' is Empty");
            else
            {
                isAdmin=getAdminSocieties().contains(societyId);
            }

        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        return isAdmin;
    }

    public boolean isPhoneVerified() {
        return phoneVerified;
    }

    public boolean isStatus() {
        return status;
    }

    public boolean isUserVerified() {
        return userVerified;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public void setPhoneVerified(boolean phoneVerified) {
        this.phoneVerified = phoneVerified;
    }

    public void setRelationships(List<String> relationships) {
        this.relationships = relationships;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setUserVerified(boolean userVerified) {
        this.userVerified = userVerified;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // Leaves out adminSocities, userVerified and createdOn.
        return "User{" +
                "id='" + id + '\'' +
                ", status=" + status +
                ", person=" + person +
                ", state='" + state + '\'' +
                ", phoneVerified=" + phoneVerified +
                ", username='" + username + '\'' +
                ", relationships=" + relationships +

                '}';
    }

    // Parcelable Implementation - Start
    protected User(Parcel in) {
        // Reads in the order writeToParcel wrote: id, status byte, person, state, phone byte,
        // username, relationships, adminSocities.
        id = in.readString();
        status = in.readByte() != 0;
        person = in.readParcelable(Person.class.getClassLoader());
        state = in.readString();
        phoneVerified = in.readByte() != 0;
        username = in.readString();
        // Each list comes back null if a null list was written.
        relationships = in.createStringArrayList();
        adminSocities = in.createStringArrayList();
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are stored as single bytes. userVerified and createdOn are not written at all.
        dest.writeString(id);
        dest.writeByte((byte) (status ? 1 : 0));
        dest.writeParcelable(person, flags);
        dest.writeString(state);
        dest.writeByte((byte) (phoneVerified ? 1 : 0));
        dest.writeString(username);
        dest.writeStringList(relationships);
        dest.writeStringList(adminSocities);
    }
    // Parcelable Implementation - End


}
