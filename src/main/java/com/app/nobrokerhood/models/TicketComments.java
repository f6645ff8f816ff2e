/*
 * Carries a ticket comment's text, image links, author data and two nullable flags between Android
 * components as a Parcelable, with plain accessors around its fields. writeToParcel and the Parcel
 * constructor walk the fields in one shared fixed order. They nest ResidentList items through that
 * type's own CREATOR and pack each nullable Boolean into a single byte. voiceNoteList has
 * accessors but no place in the parcel, so a rebuilt copy has it null.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TicketComments implements Parcelable {
    /**
     * Android looks up this static field by name to rebuild instances from a parcel.
     */
    public static final Creator<TicketComments> CREATOR = new Creator<TicketComments>() {
        public TicketComments createFromParcel(Parcel in) {
            return new TicketComments(in);
        }

        public TicketComments[] newArray(int size) {
            return new TicketComments[size];
        }
    };
    private Boolean admin;
    private String auditDesc;
    /**
     * Holds untyped items and is never written to the parcel, so its contents do not survive a
     * parcel round trip.
     */
    private ArrayList<Object> voiceNoteList = null;
    private String commentType;
    private ArrayList<ResidentList> createdByResidentList;
    private String createdByString;
    private String desc;
    private String imageUrl;
    /**
     * Starts null. writeStringList(null) writes length -1 and createStringArrayList then returns
     * null, so null and empty stay distinct across the parcel.
     */
    private List<String> imageUrlList = null;
    private String id;
    private Boolean mc;
    private String supportTickerId;

    public String getCommentType() {
        return this.commentType;
    }

    public void setCommentType(String commentType) {
        this.commentType = commentType;
    }

    public ArrayList<ResidentList> getCreatedByResidentList() {
        return this.createdByResidentList;
    }

    public void setCreatedByResidentList(ArrayList<ResidentList> residentLists) {
        this.createdByResidentList = residentLists;
    }

    public String getCreatedByString() {
        return this.createdByString;
    }

    public void setCreatedByString(String createdByString) {
        this.createdByString = createdByString;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<String> getImageUrlList() {
        return this.imageUrlList;
    }

    public void setImageUrlList(List<String> list) {
        this.imageUrlList = list;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSupportTickerId() {
        return this.supportTickerId;
    }

    public void setSupportTickerId(String supportTickerId) {
        this.supportTickerId = supportTickerId;
    }

    public ArrayList<Object> getVoiceNoteList() {
        return this.voiceNoteList;
    }

    public void setVoiceNoteList(ArrayList<Object> voiceNoteList) {
        this.voiceNoteList = voiceNoteList;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The order is id, desc, supportTickerId, createdByString, createdByResidentList,
     * imageUrlList, imageUrl, admin, commentType, mc, auditDesc. It must match the Parcel
     * constructor exactly, because a field added in one place only shifts every later read.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.desc);
        dest.writeString(this.supportTickerId);
        dest.writeString(this.createdByString);
        // Elements are written without class names, which is why the constructor reads them with
        // ResidentList.CREATOR.
        dest.writeTypedList(this.createdByResidentList);
        dest.writeStringList(this.imageUrlList);
        dest.writeString(this.imageUrl);
        // Nullable booleans are written as 0 = null, 1 = true, 2 = false
        dest.writeByte((byte) (this.admin == null ? 0 : this.admin.booleanValue() ? 1 : 2));
        dest.writeString(this.commentType);
        // Uses the same three-value byte as admin.
        dest.writeByte((byte) (this.mc == null ? 0 : this.mc.booleanValue() ? 1 : 2));
        dest.writeString(this.auditDesc);
    }

    protected TicketComments(Parcel in) {
        this.id = in.readString();
        this.desc = in.readString();
        this.supportTickerId = in.readString();
        this.createdByString = in.readString();
        this.createdByResidentList = in.createTypedArrayList(ResidentList.CREATOR);
        this.imageUrlList = in.createStringArrayList();
        this.imageUrl = in.readString();
        // Decodes the byte from writeToParcel: 0 gives null and 1 gives true. For example, a false
        // admin is written as 2, read back as 2, which is neither 0 nor 1, so admin becomes false.
        byte tmpAdmin = in.readByte();
        this.admin = tmpAdmin == (byte) 0 ? null : tmpAdmin == (byte) 1;
        this.commentType = in.readString();
        // Decoded the same way as admin, and it must be read after commentType to keep the parcel
        // order.
        byte tmpMc = in.readByte();
        this.mc = tmpMc == (byte) 0 ? null : tmpMc == (byte) 1;
        this.auditDesc = in.readString();
    }

    public Boolean getAdmin() {
        return this.admin;
    }

    public void setAdmin(Boolean admin) {
        this.admin = admin;
    }

    public String getAuditDesc() {
        return this.auditDesc;
    }

    public void setAuditDesc(String auditDesc) {
        this.auditDesc = auditDesc;
    }

    public Boolean getMc() {
        return this.mc;
    }

    public void setMc(Boolean mc) {
        this.mc = mc;
    }
}
