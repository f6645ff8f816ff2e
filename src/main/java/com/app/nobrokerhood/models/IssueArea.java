/*
 * Holds one area for an issue: an id, a name, and an area type in two string forms, one of them
 * marked UI. All four strings go into a Parcel in the order id, name, type, UI type. The Parcel
 * constructor reads them back in that order, so both sides must change together.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class IssueArea implements Parcelable {
    private String id;
    private String name;
    private String areaType;
    private String areaTypeUI;

    public IssueArea() {
    }

    public String getAreaType() {
        return areaType;
    }

    public String getAreaTypeUI() {
        return areaTypeUI;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setAreaType(String areaType) {
        this.areaType = areaType;
    }

    public void setAreaTypeUI(String areaTypeUI) {
        this.areaTypeUI = areaTypeUI;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.areaType);
        dest.writeString(this.areaTypeUI);
    }

    /**
     * readString gives back null for any field written as null, so each getter may return null
     * after a round trip; nothing here checks for it.
     */
    protected IssueArea(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.areaType = in.readString();
        this.areaTypeUI = in.readString();
    }

    public static final Creator<IssueArea> CREATOR = new Creator<IssueArea>() {
        @Override
        public IssueArea createFromParcel(Parcel source) {
            return new IssueArea(source);
        }

        @Override
        public IssueArea[] newArray(int size) {
            return new IssueArea[size];
        }
    };
}
