/*
 * Describes one configurable entry by type, id, display name, url and icon name, and can cross an
 * Android Parcel. The constructor sets four of the five strings; iconName stays null until
 * setIconName is called. writeToParcel and the Parcel constructor reached through CREATOR handle
 * the same five strings in the same order, so any field that is added or moved must change both.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class NotifyGateRemoteConfig implements Parcelable {
    private String type;
    private String id;
    private String displayName;
    private String url;
    private String iconName;

    public NotifyGateRemoteConfig(String type, String id, String displayName, String url) {
        this.type = type;
        this.id = id;
        this.displayName = displayName;
        this.url = url;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIconName() {
        return iconName;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // iconName is not part of this text.
        return "NotifyGateRemoteConfig{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", displayName='" + displayName + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    public static final Parcelable.Creator<NotifyGateRemoteConfig> CREATOR = new Parcelable.Creator<NotifyGateRemoteConfig>() {
        @Override
        public NotifyGateRemoteConfig createFromParcel(Parcel source) {
            return new NotifyGateRemoteConfig(source);
        }

        @Override
        public NotifyGateRemoteConfig[] newArray(int size) {
            return new NotifyGateRemoteConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is type, id, displayName, url, iconName. The reading constructor below
        // relies on exactly this sequence, because the strings carry no field names.
        dest.writeString(this.type);
        dest.writeString(this.id);
        dest.writeString(this.displayName);
        dest.writeString(this.url);
        dest.writeString(this.iconName);
    }

    protected NotifyGateRemoteConfig(Parcel in) {
        this.type = in.readString();
        this.id = in.readString();
        this.displayName = in.readString();
        this.url = in.readString();
        // Read last because it was written last; a null iconName survives the trip as null.
        this.iconName = in.readString();
    }
}
