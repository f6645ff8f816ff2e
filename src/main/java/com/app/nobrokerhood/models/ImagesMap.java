/*
 * Keeps four url strings for one image, at thumbnail, original, large and medium sizes, and moves
 * them through a Parcel. writeToParcel writes the four strings in that fixed order, and the Parcel
 * constructor reads them in the same order. Swapping two lines on one side only would silently
 * hand each field another size's value.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ImagesMap implements Parcelable {
    private String thumbnail;
    private String original;
    private String large;
    private String medium;

    public ImagesMap() {
    }

    public String getLarge() {
        return large;
    }

    public String getMedium() {
        return medium;
    }

    public String getOriginal() {
        return original;
    }

    public String getThumbnail() {
        return thumbnail;
    }


    public void setLarge(String large) {
        this.large = large;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.thumbnail);
        dest.writeString(this.original);
        dest.writeString(this.large);
        dest.writeString(this.medium);
    }

    /**
     * Each readString returns null where a null was written, so a size that was missing stays
     * missing after unparcelling.
     */
    protected ImagesMap(Parcel in) {
        this.thumbnail = in.readString();
        this.original = in.readString();
        this.large = in.readString();
        this.medium = in.readString();
    }

    public static final Parcelable.Creator<ImagesMap> CREATOR = new Parcelable.Creator<ImagesMap>() {
        @Override
        public ImagesMap createFromParcel(Parcel source) {
            return new ImagesMap(source);
        }

        @Override
        public ImagesMap[] newArray(int size) {
            return new ImagesMap[size];
        }
    };
}
