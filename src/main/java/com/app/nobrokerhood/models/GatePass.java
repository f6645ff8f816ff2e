/*
 * Describes a gate pass and carries it between Android components as a Parcelable. It holds an id,
 * the profiles that issued and received the pass, a boolean status, a creation time, an
 * identifier, a feedback flag, and voice note, images and note strings. writeToParcel and the
 * Parcel constructor must read and write the fields in the same order, which differs from the
 * declaration order.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class GatePass implements Parcelable {
    public static final Creator<GatePass> CREATOR = new Creator<GatePass>() {
        @Override
        public GatePass createFromParcel(Parcel in) {
            return new GatePass(in);
        }

        @Override
        public GatePass[] newArray(int size) {
            return new GatePass[size];
        }
    };
    private String id;
    private Profile issuedBy;
    private Profile issuedTo;
    private boolean status;
    /**
     * A long with no unit stated here; it is 0 until set.
     */
    private long createdOn;
    private String identifier;
    private boolean askFeedback;
    private String voiceNote;
    private String images;
    private String note;

    public GatePass() {
    }

    protected GatePass(Parcel in) {
        id = in.readString();
        // Booleans travel as single bytes, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        status = in.readByte() != 0;
        createdOn = in.readLong();
        identifier = in.readString();
        askFeedback = in.readByte() != 0;
        voiceNote = in.readString();
        images = in.readString();
        // The two profiles are read after the images string, matching their place in writeToParcel
        // rather than their declaration order.
        issuedBy = in.readParcelable(Profile.class.getClassLoader());
        issuedTo = in.readParcelable(Profile.class.getClassLoader());
        note = in.readString();
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public Profile getIssuedBy() {
        return issuedBy;
    }

    public void setIssuedBy(Profile issuedBy) {
        this.issuedBy = issuedBy;
    }

    public Profile getIssuedTo() {
        return issuedTo;
    }

    public void setIssuedTo(Profile issuedTo) {
        this.issuedTo = issuedTo;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getVoiceNote() {
        return voiceNote;
    }

    public void setVoiceNote(String voiceNote) {
        this.voiceNote = voiceNote;
    }

    public boolean isAskFeedback() {
        return askFeedback;
    }

    public void setAskFeedback(boolean askFeedback) {
        this.askFeedback = askFeedback;
    }

    /**
     * Writes id, status, createdOn, identifier, askFeedback, voiceNote, images, issuedBy, issuedTo
     * and note in that order; a new field must be added at the same position here and in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeByte((byte) (status ? 1 : 0));
        dest.writeLong(createdOn);
        dest.writeString(identifier);
        dest.writeByte((byte) (askFeedback ? 1 : 0));
        dest.writeString(voiceNote);
        dest.writeString(images);
        // Profiles are written by their own writeToParcel with the same flags; a null profile is
        // written as null and reads back as null.
        dest.writeParcelable(issuedBy, flags);
        dest.writeParcelable(issuedTo, flags);
        dest.writeString(note);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
