/*
 * A subcategory with name and displayName strings, passed between screens as a Parcel; same shape
 * as StatusList.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SubCategory implements Parcelable {
    private String name;
    private String displayName;

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Reads name first and displayName second, matching writeToParcel; changing one side alone
     * would swap the values.
     */
    protected SubCategory(Parcel in) {
        name = in.readString();
        displayName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(displayName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable entry point that builds instances through the protected constructor, keeping the
     * read order in one place.
     */
    public static final Creator<SubCategory> CREATOR = new Creator<SubCategory>() {
        @Override
        public SubCategory createFromParcel(Parcel in) {
            return new SubCategory(in);
        }

        @Override
        public SubCategory[] newArray(int size) {
            return new SubCategory[size];
        }
    };
}
