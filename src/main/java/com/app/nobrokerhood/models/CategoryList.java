/*
 * Parcelable category with an internal name, a display name and a list of SubCategory children,
 * all read through getters.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CategoryList implements Parcelable {
    private String name;
    private String displayName;
    private List<SubCategory> children;

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<SubCategory> getChildren() {
        return children;
    }

    /**
     * Reads the two strings and then the children in write order; createTypedArrayList needs
     * SubCategory.CREATOR to rebuild each child.
     */
    protected CategoryList(Parcel in) {
        name = in.readString();
        displayName = in.readString();
        children = in.createTypedArrayList(SubCategory.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(displayName);
        // writeTypedList also accepts a null list, and createTypedArrayList then reads it back as
        // null rather than as an empty list.
        dest.writeTypedList(children);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CategoryList> CREATOR = new Creator<CategoryList>() {
        @Override
        public CategoryList createFromParcel(Parcel in) {
            return new CategoryList(in);
        }

        @Override
        public CategoryList[] newArray(int size) {
            return new CategoryList[size];
        }
    };
}
