/*
 * Groups three lists for issue categories, namely status entries, categories and areas, and
 * parcels them as typed lists. writeToParcel writes the status, category and area lists in that
 * order. The Parcel constructor rebuilds each one in the same order with createTypedArrayList and
 * the matching CREATOR.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class IssueCategoryData implements Parcelable {
    /**
     * Declared as ArrayList, which matches what createTypedArrayList returns; the other two lists
     * are declared as List.
     */
    private ArrayList<StatusList> statusList;
    /**
     * categoryList and areas are public and start null, so callers can read or replace them
     * without going through the accessors.
     */
    public List<CategoryList> categoryList = null;
    public List<IssueArea> areas = null;

    public IssueCategoryData() {
    }

    public List<IssueArea> getAreas() {
        return areas;
    }

    public List<CategoryList> getCategoryList() {
        return categoryList;
    }

    public ArrayList<StatusList> getStatusList() {
        return statusList;
    }

    public void setAreas(List<IssueArea> areas) {
        this.areas = areas;
    }

    public void setCategoryList(List<CategoryList> categoryList) {
        this.categoryList = categoryList;
    }

    public void setStatusList(ArrayList<StatusList> statusList) {
        this.statusList = statusList;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(statusList);
        dest.writeTypedList(categoryList);
        dest.writeTypedList(areas);
    }

    protected IssueCategoryData(Parcel in) {
        // A list written as null comes back null, while an empty list comes back empty, so callers
        // must allow for both.
        this.statusList = in.createTypedArrayList(StatusList.CREATOR);
        this.categoryList = in.createTypedArrayList(CategoryList.CREATOR);
        this.areas = in.createTypedArrayList(IssueArea.CREATOR);
    }

    public static final Creator<IssueCategoryData> CREATOR = new Creator<IssueCategoryData>() {
        @Override
        public IssueCategoryData createFromParcel(Parcel source) {
            return new IssueCategoryData(source);
        }

        @Override
        public IssueCategoryData[] newArray(int size) {
            return new IssueCategoryData[size];
        }
    };
}
