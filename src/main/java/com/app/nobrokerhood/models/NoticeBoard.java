/*
 * Models one notice with an id, a status flag, a subject, plain and rich text, a type, a
 * recipient, two long timestamps and a list of Attachment objects, and can cross an Android
 * Parcel. The public constructor fills only id, status, subject and text; the rest keep their
 * defaults until their setters run. writeToParcel and the Parcel constructor, reached through
 * CREATOR at the bottom, share one fixed field order that both must keep.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class NoticeBoard implements Parcelable {

    private String id;
    private boolean status;
    private String subject;
    private String text;
    private String noticeType;
    private String noticeRecipient;
    private long createdOn;
    private long lastUpdatedOn;
    /**
     * Starts empty rather than null, so getAttachments returns a usable list on a freshly built
     * notice unless setAttachments replaces it.
     */
    private List<Attachment> attachments = new ArrayList<>();

    private String richText;

    public NoticeBoard(String id, boolean status, String subject, String text) {
        this.id = id;
        this.status = status;
        this.subject = subject;
        this.text = text;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public String getId() {
        return id;
    }

    public long getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    public String getNoticeRecipient() {
        return noticeRecipient;
    }

    public String getNoticeType() {
        return noticeType;
    }

    public String getRichText() {
        return richText;
    }

    public String getSubject() {
        return subject;
    }

    public String getText() {
        return text;
    }

    public boolean isStatus() {
        return status;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastUpdatedOn(long lastUpdatedOn) {
        this.lastUpdatedOn = lastUpdatedOn;
    }

    public void setNoticeRecipient(String noticeRecipient) {
        this.noticeRecipient = noticeRecipient;
    }

    public void setNoticeType(String noticeType) {
        this.noticeType = noticeType;
    }

    public void setRichText(String richText) {
        this.richText = richText;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // Only id, status, subject, text and richText are printed; type, recipient, timestamps and
        // attachments are left out.
        return "NoticeBoard{" +
                "id='" + id + '\'' +
                ", status=" + status +
                ", subject='" + subject + '\'' +
                ", text='" + text + '\'' +
                ", richText='" + richText + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // The boolean travels as one byte, 1 for true and 0 for false, and is read back by testing
        // for non-zero.
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
        dest.writeString(this.subject);
        dest.writeString(this.text);
        dest.writeString(this.noticeType);
        dest.writeString(this.noticeRecipient);
        dest.writeLong(this.createdOn);
        dest.writeLong(this.lastUpdatedOn);
        // writeList records each element along with its value type, so the reader needs
        // Attachment's class loader to rebuild them.
        dest.writeList(this.attachments);
        dest.writeString(this.richText);
    }

    protected NoticeBoard(Parcel in) {
        this.id = in.readString();
        this.status = in.readByte() != 0;
        this.subject = in.readString();
        this.text = in.readString();
        this.noticeType = in.readString();
        this.noticeRecipient = in.readString();
        this.createdOn = in.readLong();
        this.lastUpdatedOn = in.readLong();
        // readList appends into the list it is given, so a fresh list is created first; a list
        // written as null therefore comes back empty.
        this.attachments = new ArrayList<>();
        in.readList(this.attachments, Attachment.class.getClassLoader());
        // richText is written last, after the attachments, so it must also be read last.
        this.richText = in.readString();
    }

    public static final Creator<NoticeBoard> CREATOR = new Creator<NoticeBoard>() {
        @Override
        public NoticeBoard createFromParcel(Parcel source) {
            return new NoticeBoard(source);
        }

        @Override
        public NoticeBoard[] newArray(int size) {
            return new NoticeBoard[size];
        }
    };
}
