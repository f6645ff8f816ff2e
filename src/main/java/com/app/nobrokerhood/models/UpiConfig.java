/*
 * Holds UPI payment settings: a code and a name, plus an on/off flag and a list of strings used
 * for filtering apps. The fields are written to a Parcel and read back in the same order (code,
 * name, flag, list).
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UpiConfig implements Parcelable {

    private boolean appsFilterEnabled;
    private List<String> filteredApps;
    private String mcCode;
    private String mcName;

    public UpiConfig() { }

    /**
     * Sets only the code and name, so appsFilterEnabled stays false and filteredApps stays null.
     */
    public UpiConfig(String mcCode, String mcName) {
        this.mcCode = mcCode;
        this.mcName = mcName;
    }

    public List<String> getFilteredApps() {
        return filteredApps;
    }

    public String getMcCode() {
        return mcCode;
    }

    public String getMcName() {
        return mcName;
    }

    public boolean isAppsFilterEnabled() {
        return appsFilterEnabled;
    }

    public void setAppsFilterEnabled(boolean appsFilterEnabled) {
        this.appsFilterEnabled = appsFilterEnabled;
    }

    public void setFilteredApps(List<String> filteredApps) {
        this.filteredApps = filteredApps;
    }

    public void setMcCode(String mcCode) {
        this.mcCode = mcCode;
    }

    public void setMcName(String mcName) {
        this.mcName = mcName;
    }


    // Parcelable Implementation - Start
    protected UpiConfig(Parcel in) {
        mcCode = in.readString();
        mcName = in.readString();
        // The flag is stored as one byte, and any nonzero byte reads back as true.
        appsFilterEnabled = in.readByte() != 0;
        // Returns null if writeStringList was given a null list, so callers of getFilteredApps
        // must allow for null.
        filteredApps = in.createStringArrayList();
    }

    public static final Creator<UpiConfig> CREATOR = new Creator<UpiConfig>() {
        @Override
        public UpiConfig createFromParcel(Parcel in) {
            return new UpiConfig(in);
        }

        @Override
        public UpiConfig[] newArray(int size) {
            return new UpiConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: code, name, flag byte, then the string
        // list.
        dest.writeString(mcCode);
        dest.writeString(mcName);
        dest.writeByte((byte) (appsFilterEnabled ? 1 : 0));
        dest.writeStringList(filteredApps);
    }
    // Parcelable Implementation - End

}
