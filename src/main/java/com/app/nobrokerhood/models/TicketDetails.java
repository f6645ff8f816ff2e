/*
 * Holds the full details of one ticket as an Android Parcelable bean. It has plain getters and
 * setters, plus a Parcel constructor and writeToParcel that must read and write the same fields in
 * the same order. Nullable Long and Boolean fields carry a leading marker byte so that null
 * survives the round trip. CREATOR rebuilds instances from a Parcel, and TicketDetailsWrapper
 * nests one instance under its data field.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class TicketDetails implements Parcelable {
    private String id;
    private String category;
    private String categoryUI;
    private String subCategory;
    private String subCategoryUI;
    private String adminPriority;
    private String state;
    private String stateUI;
    private String parentState;
    private String parentStateUI;
    private String placeType;
    private String societyId;
    private String desc;
    private String ticketId;
    private String createdByString;
    /**
     * A primitive long, so it defaults to 0 and is always parcelled as a bare long. In TicketList
     * the same name is a nullable Long.
     */
    private long commentsCount;
    private IssueArea area;
    private ArrayList<ResidentList> createdByResidentList;
    private ArrayList<TicketComments> comments;
    private Long assignedOn;
    private TicketAssignee assignee;
    private IssueApartment apartment;
    /**
     * admin, mc and visibilityAll are Boolean objects rather than primitives, so each has three
     * states (null, true, false), and the parcel keeps all three.
     */
    private Boolean admin;
    private Boolean mc;
    private ArrayList<TicketComments> commentsWithAudit;
    private Boolean visibilityAll;
    private int rating;
    /**
     * These lists start as null. writeStringList(null) writes a -1 length and
     * createStringArrayList turns that back into null, so a missing list stays null after
     * parcelling instead of becoming empty.
     */
    private ArrayList<String> imageUrlList = null;
    private ArrayList<String> voiceNoteList = null;

    /**
     * Reads fields strictly in the order writeToParcel writes them. Reordering, adding or removing
     * a read here without the same change there shifts every later value onto the wrong field.
     */
    protected TicketDetails(Parcel in) {
        id = in.readString();
        category = in.readString();
        categoryUI = in.readString();
        subCategory = in.readString();
        subCategoryUI = in.readString();
        adminPriority = in.readString();
        state = in.readString();
        stateUI = in.readString();
        parentState = in.readString();
        parentStateUI = in.readString();
        placeType = in.readString();
        societyId = in.readString();
        desc = in.readString();
        ticketId = in.readString();
        createdByString = in.readString();
        commentsCount = in.readLong();
        // A null area written by writeParcelable comes back as null here. The IssueArea class
        // loader lets the nested object be found when it is rebuilt.
        area = in.readParcelable(IssueArea.class.getClassLoader());
        // A null list written by writeTypedList is stored as length -1 and read back as null. An
        // empty list stays empty.
        createdByResidentList = in.createTypedArrayList(ResidentList.CREATOR);
        comments = in.createTypedArrayList(TicketComments.CREATOR);
        // Presence byte: 0 means assignedOn was null and no long follows. Any other value means a
        // long follows. For example, assignedOn 1500 is written as byte 1 then 1500, while null is
        // written as byte 0 alone.
        if (in.readByte() == 0) {
            assignedOn = null;
        } else {
            assignedOn = in.readLong();
        }

        assignee = in.readParcelable(TicketAssignee.class.getClassLoader());
        apartment = in.readParcelable(IssueApartment.class.getClassLoader());
        // The image and voice-note lists come after apartment here, not in declaration order. What
        // counts is that this matches the write sequence in writeToParcel.
        imageUrlList = in.createStringArrayList();
        voiceNoteList = in.createStringArrayList();
        byte tmpAdmin = in.readByte();
        // Decodes the three-state byte. 0 gives null, 1 gives true, and 2 (or any other nonzero
        // value) gives false because tmpAdmin == 1 is false.
        admin = tmpAdmin == 0 ? null : tmpAdmin == 1;
        byte tmpMc = in.readByte();
        mc = tmpMc == 0 ? null : tmpMc == 1;
        // commentsWithAudit sits between the mc and visibilityAll flag bytes, mirroring
        // writeToParcel. It uses the same TicketComments CREATOR as comments.
        commentsWithAudit = in.createTypedArrayList(TicketComments.CREATOR);
        byte tmpVisibilityAll = in.readByte();
        visibilityAll = tmpVisibilityAll == 0 ? null : tmpVisibilityAll == 1;
        // rating is the last value on both sides. As an int it is always present and defaults to
        // 0.
        rating = in.readInt();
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

    public ArrayList<TicketComments> getComments() {
        return comments;
    }

    public void setComments(ArrayList<TicketComments> comments) {
        this.comments = comments;
    }

    public long getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(long commentsCount) {
        this.commentsCount = commentsCount;
    }

    public ArrayList<TicketComments> getCommentsWithAudit() {
        return commentsWithAudit;
    }

    public void setCommentsWithAudit(ArrayList<TicketComments> commentsWithAudit) {
        this.commentsWithAudit = commentsWithAudit;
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

    public ArrayList<String> getImageUrlList() {
        return imageUrlList;
    }

    public void setImageUrlList(ArrayList<String> imageUrlList) {
        this.imageUrlList = imageUrlList;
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

    public String getSocietyId() {
        return societyId;
    }

    public void setSocietyId(String societyId) {
        this.societyId = societyId;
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

    public Boolean getVisibilityAll() {
        return visibilityAll;
    }

    public void setVisibilityAll(Boolean visibilityAll) {
        this.visibilityAll = visibilityAll;
    }

    public ArrayList<String> getVoiceNoteList() {
        return voiceNoteList;
    }

    public void setVoiceNoteList(ArrayList<String> voiceNoteList) {
        this.voiceNoteList = voiceNoteList;
    }

    /**
     * Parcel readers such as readParcelable in TicketDetailsWrapper use this factory to rebuild
     * instances.
     */
    public static final Creator<TicketDetails> CREATOR = new Creator<TicketDetails>() {
        @Override
        public TicketDetails createFromParcel(Parcel in) {
            return new TicketDetails(in);
        }

        @Override
        public TicketDetails[] newArray(int size) {
            return new TicketDetails[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special content flags.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // The write order here is the parcel format. It must stay identical to the read order in
        // the Parcel constructor.
        parcel.writeString(id);
        parcel.writeString(category);
        parcel.writeString(categoryUI);
        parcel.writeString(subCategory);
        parcel.writeString(subCategoryUI);
        parcel.writeString(adminPriority);
        parcel.writeString(state);
        parcel.writeString(stateUI);
        parcel.writeString(parentState);
        parcel.writeString(parentStateUI);
        parcel.writeString(placeType);
        parcel.writeString(societyId);
        parcel.writeString(desc);
        parcel.writeString(ticketId);
        parcel.writeString(createdByString);
        parcel.writeLong(commentsCount);
        parcel.writeParcelable(area, flags);
        parcel.writeTypedList(createdByResidentList);
        parcel.writeTypedList(comments);
        // A null assignedOn writes only a 0 marker byte. Otherwise the marker 1 comes first, then
        // the value.
        if (assignedOn == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(assignedOn);
        }

        parcel.writeParcelable(assignee, flags);
        parcel.writeParcelable(apartment, flags);
        parcel.writeStringList(imageUrlList);
        parcel.writeStringList(voiceNoteList);
        // Encodes Boolean as 0 for null, 1 for true and 2 for false, which the constructor decodes
        // back into the same three states.
        parcel.writeByte((byte) (admin == null ? 0 : admin ? 1 : 2));
        parcel.writeByte((byte) (mc == null ? 0 : mc ? 1 : 2));
        parcel.writeTypedList(commentsWithAudit);
        parcel.writeByte((byte) (visibilityAll == null ? 0 : visibilityAll ? 1 : 2));
        parcel.writeInt(rating);
    }
}
