/*
 * A Parcelable holder for a list of Attendance entries. The list is written as a typed list and
 * read back through Attendance's own CREATOR.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AttendanceData implements Parcelable {
    ArrayList<Attendance> attendances;

    public AttendanceData() {
    }

    public ArrayList<Attendance> getAttendances() {
        return attendances;
    }

    public void setAttendances(ArrayList<Attendance> attendances) {
        this.attendances = attendances;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList marks a null list, and createTypedArrayList then returns null, so a null
        // list comes back as null rather than empty.
        dest.writeTypedList(this.attendances);
    }

    protected AttendanceData(Parcel in) {
        this.attendances = in.createTypedArrayList(Attendance.CREATOR);
    }

    public static final Parcelable.Creator<AttendanceData> CREATOR = new Parcelable.Creator<AttendanceData>() {
        @Override
        public AttendanceData createFromParcel(Parcel source) {
            return new AttendanceData(source);
        }

        @Override
        public AttendanceData[] newArray(int size) {
            return new AttendanceData[size];
        }
    };
}
