/*
 * Holds a chat or user contact entry that Sugar ORM stores as a database row (it extends
 * SugarRecord). The same object can also be passed through Parcel or Java serialization. Fields
 * marked @Ignore are not stored in the database, yet they are still written to the Parcel.
 * layoutType lets the same type stand for a contact, add-more, header or footer row. writeToParcel
 * writes only the fields declared here, in the order that the Parcel constructor reads them.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.dsl.Ignore;
import com.orm.dsl.Unique;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.List;

public class UserContact extends SugarRecord implements Parcelable, Serializable {

    /**
     * Sugar ORM puts a unique constraint on this column, so two stored contacts cannot share a
     * firebaseId.
     */
    @Unique
    private String firebaseId;
    private String availability;
    private String email;
    private String flats;
    private String name;
    private String pictureURL;
    private String pushToken;
    private Long updatedMeta;
    private Long updatedThreads;
    /**
     * Stored as an int and not a boolean, and it is parceled with writeInt unchanged.
     */
    private int isAdmin;
    /**
     * Not stored in the database, so a contact loaded from the database has a null layout type
     * until one is set.
     */
    @Ignore
    private CONTACT_LAYOUT layoutType;
    private String blockedBy;
    private String blockedId;
    @Ignore
    private List<String> blockedByList;
    @Ignore
    private List<String> blockedIdList;
    /**
     * Kept only in memory and in the parcel, not in the database.
     */
    @Ignore
    private boolean selected;

    private String department;
    private String designation;




    public String getAvailability() {
        return availability;
    }

    public String getBlockedBy() {
        return blockedBy;
    }

    public String getBlockedId() {
        return blockedId;
    }

    public String getDepartment() {
        return department;
    }

    public String getDesignation() {
        return designation;
    }


    /**
     * Sets only the row layout, leaving every contact field null, for rows that are not real
     * contacts.
     */
    public UserContact(CONTACT_LAYOUT layoutType) {

        this.layoutType = layoutType;
    }

    public UserContact() { }

    public String getEmail() {
        return email;
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    /**
     * A null or empty value gives "". Otherwise a space is added after each comma, so "A1,B2"
     * becomes "A1, B2". A stored "A1, B2" would become "A1,  B2", with two spaces.
     */
    public String getFlats() {
        if (flats == null || flats.length() == 0)
            return "";
        return flats.replaceAll(",", ", ");
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public CONTACT_LAYOUT getLayoutType() {
        return layoutType;
    }

    public String getName() {
        return name;
    }

    public String getPictureURL() {
        return pictureURL;
    }

    public String getPushToken() {
        return pushToken;
    }

    public Long getUpdatedMeta() {
        return updatedMeta;
    }

    public Long getUpdatedThreads() {
        return updatedThreads;
    }

    public boolean isSelected() {
        return selected;
    }


    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public void setBlockedBy(String blockedBy) {
        this.blockedBy = blockedBy;
    }

    public void setBlockedId(String blockedId) {
        this.blockedId = blockedId;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    public void setFlats(String flats) {
        this.flats = flats;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    public void setLayoutType(CONTACT_LAYOUT layoutType) {
        this.layoutType = layoutType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPictureURL(String pictureURL) {
        this.pictureURL = pictureURL;
    }

    public void setPushToken(String pushToken)
    {
        this.pushToken = pushToken;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setUpdatedMeta(Long updatedMeta) {
        this.updatedMeta = updatedMeta;
    }

    public void setUpdatedThreads(Long updatedThreads) {
        this.updatedThreads = updatedThreads;
    }

    @Override
    public String toString() {
        // Leaves out isAdmin, layoutType, the blocked fields, selected, department and
        // designation.
        return "UserContact{" +
                "firebaseId='" + firebaseId + '\'' +
                ", availability='" + availability + '\'' +
                ", email='" + email + '\'' +
                ", flats='" + flats + '\'' +
                ", name='" + name + '\'' +
                ", pictureURL='" + pictureURL + '\'' +
                ", pushToken='" + pushToken + '\'' +
                ", updatedMeta=" + updatedMeta +
                ", updatedThreads=" + updatedThreads +

                '}';
    }

    // Parcelable Implementation - Start
    protected UserContact(Parcel in) {
        firebaseId = in.readString();
        availability = in.readString();
        email = in.readString();
        flats = in.readString();
        name = in.readString();
        pictureURL = in.readString();
        pushToken = in.readString();
        // readValue pairs with writeValue, which writes a type tag, so a null Long comes back as
        // null instead of 0.
        updatedMeta = (Long) in.readValue(Long.class.getClassLoader());
        updatedThreads = (Long) in.readValue(Long.class.getClassLoader());
        isAdmin = in.readInt();

        // -1 marks a null layout type. Any other value is an ordinal, so reordering the
        // CONTACT_LAYOUT constants changes how earlier parcels decode, and an out-of-range value
        // throws ArrayIndexOutOfBoundsException.
        int tmpLayoutType = in.readInt();
        layoutType = tmpLayoutType == -1 ? null : UserContact.CONTACT_LAYOUT.values()[tmpLayoutType];

        blockedBy = in.readString();
        blockedId = in.readString();
        // These lists come back null if null was written.
        blockedByList = in.createStringArrayList();
        blockedIdList = in.createStringArrayList();
        // One byte, and any nonzero value means selected.
        selected = in.readByte() != 0;

        department = in.readString();
        designation = in.readString();
    }

    public static final Creator<UserContact> CREATOR = new Creator<UserContact>() {
        @Override
        public UserContact createFromParcel(Parcel in) {
            return new UserContact(in);
        }

        @Override
        public UserContact[] newArray(int size) {
            return new UserContact[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay identical to the Parcel constructor, including the layout
        // ordinal and the two @Ignore lists that are written in the middle.
        dest.writeString(firebaseId);
        dest.writeString(availability);
        dest.writeString(email);
        dest.writeString(flats);
        dest.writeString(name);
        dest.writeString(pictureURL);
        dest.writeString(pushToken);
        dest.writeValue(updatedMeta);
        dest.writeValue(updatedThreads);
        dest.writeInt(isAdmin);
        // A null layout is written as -1, so it cannot be confused with ordinal 0 (CONTACT).
        dest.writeInt(layoutType == null ? -1 : layoutType.ordinal());
        dest.writeString(blockedBy);
        dest.writeString(blockedId);
        dest.writeStringList(blockedByList);
        dest.writeStringList(blockedIdList);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(department);
        dest.writeString(designation);
    }
    // Parcelable Implementation - End

    public enum CONTACT_LAYOUT {
        /**
         * The layout is parceled by ordinal, so new constants should be appended at the end, not
         * inserted.
         */
        CONTACT, ADD_MORE, HEADER, FOOTER,

    }


}
