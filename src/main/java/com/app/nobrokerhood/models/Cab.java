/*
 * Parcelable id and name pair; unlike the other parcel models here it has a public constructor and
 * no constructor taking a Parcel.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Cab implements Parcelable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    // Added with the visitors part: the company search hands a Cab back in an Intent ("cab").
    public Cab(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<Cab> CREATOR = new Parcelable.Creator<Cab>() {
        @Override
        public Cab createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first string read becomes id and the
            // second name, matching the write order above.
            return new Cab(in.readString(), in.readString());
        }

        @Override
        public Cab[] newArray(int size) {
            return new Cab[size];
        }
    };
}
