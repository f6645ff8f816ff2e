/*
 * Pairs a file url with a type string and can be sent through a Parcel. Both values are written as
 * strings in the order url then type, and the Parcel constructor must read them in that order.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageVoiceList implements Parcelable {
    private String FileUrl;
    private String type;

    public ImageVoiceList() {
    }

    public String getFileUrl() {
        return FileUrl;
    }

    public String getType() {
        return type;
    }

    public void setFileUrl(String fileUrl) {
        // The parameter is fileUrl and the field is FileUrl, which differ in case, so nothing
        // shadows the field and no this prefix is needed.
        FileUrl = fileUrl;
    }

    public void setType(String type) {
        this.type = type;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.FileUrl);
        dest.writeString(this.type);
    }

    protected ImageVoiceList(Parcel in) {
        this.FileUrl = in.readString();
        this.type = in.readString();
    }

    public static final Parcelable.Creator<ImageVoiceList> CREATOR = new Parcelable.Creator<ImageVoiceList>() {
        @Override
        public ImageVoiceList createFromParcel(Parcel source) {
            return new ImageVoiceList(source);
        }

        @Override
        public ImageVoiceList[] newArray(int size) {
            return new ImageVoiceList[size];
        }
    };
}
