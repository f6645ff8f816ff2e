/*
 * Holds one ticket's summary fields as a Parcelable, used as an element of
 * TicketsWrapper.TicketsData's list. Its Parcel constructor and writeToParcel must mirror each
 * other value for value. Nullable Long fields carry a presence byte, and nullable Booleans use a
 * 0/1/2 byte for null/true/false. Its parcel layout differs from TicketDetails (subCategoryUI
 * precedes subCategory, and commentsCount has a marker byte), so the two formats cannot be read as
 * each other.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class TicketList implements Parcelable {
    private String id;
    private String category;
    private String categoryUI;
    private String subCategoryUI;
    private String subCategory;
    private String adminPriority;
    private String state;
    private String stateUI;
    private String parentState;
    private String parentStateUI;
    private String placeType;
    private String desc;
    private String ticketId;
    private String createdByString;
    private IssueArea area;
    private Long assignedOn;
    private IssueApartment apartment;
    private TicketAssignee assignee;
    /**
     * A nullable Long, unlike TicketDetails' primitive long. Null means no count and parcels as a
     * single 0 byte.
     */
    private Long commentsCount;
    private Boolean admin;
    private Boolean mc;
    private int rating;
    private ArrayList<ResidentList> createdByResidentList;

    /**
     * Reads in exactly the write order of writeToParcel. Any mismatch shifts every later field.
     */
    protected TicketList(Parcel in) {
        id = in.readString();
        category = in.readString();
        categoryUI = in.readString();
        // subCategoryUI is read before subCategory, matching the write order. This is the reverse
        // of the order in TicketDetails.
        subCategoryUI = in.readString();
        subCategory = in.readString();
        adminPriority = in.readString();
        state = in.readString();
        stateUI = in.readString();
        parentState = in.readString();
        parentStateUI = in.readString();
        placeType = in.readString();
        desc = in.readString();
        ticketId = in.readString();
        createdByString = in.readString();
        area = in.readParcelable(IssueArea.class.getClassLoader());
        // Presence byte for assignedOn: 0 means null and nothing follows, any other value means a
        // long follows.
        if (in.readByte() == 0) {
            assignedOn = null;
        } else {
            assignedOn = in.readLong();
        }
        apartment = in.readParcelable(IssueApartment.class.getClassLoader());
        assignee = in.readParcelable(TicketAssignee.class.getClassLoader());
        // commentsCount uses the same presence-byte scheme. For example, a count of 5 is written
        // as byte 1 then 5, and null as byte 0 alone.
        if (in.readByte() == 0) {
            commentsCount = null;
        } else {
            commentsCount = in.readLong();
        }
        byte tmpAdmin = in.readByte();
        // A byte of 0 gives null, 1 gives true, and 2 gives false. mc on the next line uses the
        // same decoding.
        admin = tmpAdmin == 0 ? null : tmpAdmin == 1;
        byte tmpMc = in.readByte();
        mc = tmpMc == 0 ? null : tmpMc == 1;
        rating = in.readInt();
        // The list is the last value in the parcel. If it was written as null it is read back as
        // null, not as an empty list.
        createdByResidentList = in.createTypedArrayList(ResidentList.CREATOR);
    }

    public Boolean getAdmin() {
        return admin;
    }

    public void setAdmin(Boolean admin) {
        this.admin = admin;
    }

    public String getAdminPriority() {
        return adminPriority;
    }

    public void setAdminPriority(String adminPriority) {
        this.adminPriority = adminPriority;
    }

    public IssueApartment getApartment() {
        return apartment;
    }

    public void setApartment(IssueApartment apartment) {
        this.apartment = apartment;
    }

    public IssueArea getArea() {
        return area;
    }

    public void setArea(IssueArea area) {
        this.area = area;
    }

    public Long getAssignedOn() {
        return assignedOn;
    }

    public void setAssignedOn(Long assignedOn) {
        this.assignedOn = assignedOn;
    }

    public TicketAssignee getAssignee() {
        return assignee;
    }

    public void setAssignee(TicketAssignee assignee) {
        this.assignee = assignee;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategoryUI() {
        return categoryUI;
    }

    public void setCategoryUI(String categoryUI) {
        this.categoryUI = categoryUI;
    }

    public Long getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(Long commentsCount) {
        this.commentsCount = commentsCount;
    }

    public ArrayList<ResidentList> getCreatedByResidentList() {
        return createdByResidentList;
    }

    public void setCreatedByResidentList(ArrayList<ResidentList> createdByResidentList) {
        this.createdByResidentList = createdByResidentList;
    }

    public String getCreatedByString() {
        return createdByString;
    }

    public void setCreatedByString(String createdByString) {
        this.createdByString = createdByString;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Boolean getMc() {
        return mc;
    }

    public void setMc(Boolean mc) {
        this.mc = mc;
    }

    public String getParentState() {
        return parentState;
    }

    public void setParentState(String parentState) {
        this.parentState = parentState;
    }

    public String getParentStateUI() {
        return parentStateUI;
    }

    public void setParentStateUI(String parentStateUI) {
        this.parentStateUI = parentStateUI;
    }

    public String getPlaceType() {
        return placeType;
    }

    public void setPlaceType(String placeType) {
        this.placeType = placeType;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStateUI() {
        return stateUI;
    }

    public void setStateUI(String stateUI) {
        this.stateUI = stateUI;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public String getSubCategoryUI() {
        return subCategoryUI;
    }

    public void setSubCategoryUI(String subCategoryUI) {
        this.subCategoryUI = subCategoryUI;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    /**
     * TicketsData uses this factory through createTypedArrayList to rebuild each ticket row.
     */
    public static final Creator<TicketList> CREATOR = new Creator<TicketList>() {
        @Override
        public TicketList createFromParcel(Parcel in) {
            return new TicketList(in);
        }

        @Override
        public TicketList[] newArray(int size) {
            return new TicketList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // This write order defines the parcel format and must match the constructor read for read.
        parcel.writeString(id);
        parcel.writeString(category);
        parcel.writeString(categoryUI);
        parcel.writeString(subCategoryUI);
        parcel.writeString(subCategory);
        parcel.writeString(adminPriority);
        parcel.writeString(state);
        parcel.writeString(stateUI);
        parcel.writeString(parentState);
        parcel.writeString(parentStateUI);
        parcel.writeString(placeType);
        parcel.writeString(desc);
        parcel.writeString(ticketId);
        parcel.writeString(createdByString);
        parcel.writeParcelable(area, flags);
        if (assignedOn == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(assignedOn);
        }
        parcel.writeParcelable(apartment, flags);
        parcel.writeParcelable(assignee, flags);
        // Null writes only a 0 marker. Otherwise the marker 1 is followed by the long value.
        if (commentsCount == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(commentsCount);
        }
        // Booleans are written as 0 for null, 1 for true and 2 for false.
        parcel.writeByte((byte) (admin == null ? 0 : admin ? 1 : 2));
        parcel.writeByte((byte) (mc == null ? 0 : mc ? 1 : 2));
        parcel.writeInt(rating);
        // writeTypedList writes -1 for a null list, so a null list round-trips as null.
        parcel.writeTypedList(createdByResidentList);
    }
}
