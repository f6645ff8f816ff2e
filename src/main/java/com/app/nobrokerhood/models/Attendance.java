/*
 * Parcelable pair of timestamps that travels between screens as two longs, with getters only.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One check-in/check-out of a daily help (epoch milliseconds; 0 = not yet).
 */
public class Attendance implements Parcelable {
    private long inTime;
    private long outTime;

    public long getInTime() {
        return inTime;
    }

    public long getOutTime() {
        return outTime;
    }

    /**
     * Reads inTime before outTime, mirroring writeToParcel; swapping either side would turn
     * check-ins into check-outs.
     */
    protected Attendance(Parcel in) {
        inTime = in.readLong();
        outTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(inTime);
        dest.writeLong(outTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Factory the platform uses to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<Attendance> CREATOR = new Creator<Attendance>() {
        @Override
        public Attendance createFromParcel(Parcel in) {
            return new Attendance(in);
        }

        @Override
        public Attendance[] newArray(int size) {
            return new Attendance[size];
        }
    };
}
