/*
 * Parcelable description of one attached file: its type, file URL and thumbnail URL, exposed
 * through getters only.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Attachment implements Parcelable {
    private String fileType;
    private String fileUrl;
    private String thumbnailUrl;

    public String getFileType() {
        return fileType;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * Must read the three strings in the same order writeToParcel writes them: type, then file
     * URL, then thumbnail URL.
     */
    protected Attachment(Parcel in) {
        fileType = in.readString();
        fileUrl = in.readString();
        thumbnailUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileType);
        dest.writeString(fileUrl);
        dest.writeString(thumbnailUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets the platform recreate Attachment instances and arrays when they travel inside a Parcel,
     * such as Intent extras.
     */
    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
