/*
 * Holds one class entry and its weekly timetable. Gson fills it, with the JSON key "class" mapped
 * to classData, and it moves between Android components as a Parcelable. The parcel carries the
 * schedule list first and the class object second, and the Parcel constructor reads them back in
 * that same order.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClassDetails implements Parcelable {

    @SerializedName("class")
    private Class classData;
    private List<ClassTimeScheduleWrapper> timeSchedules;

    public ClassDetails() {
    }


    public Class getClassData() {
        return classData;
    }

    public List<ClassTimeScheduleWrapper> getTimeSchedules() {
        return timeSchedules;
    }

    public void setClassData(Class classData) {
        this.classData = classData;
    }

    public void setTimeSchedules(List<ClassTimeScheduleWrapper> timeSchedules) {
        this.timeSchedules = timeSchedules;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any reordering here must be mirrored in the Parcel constructor, because a Parcel holds
        // no field names and values are matched only by position.
        dest.writeTypedList(timeSchedules);
        dest.writeParcelable(this.classData, flags);
    }

    protected ClassDetails(Parcel in) {
        this.timeSchedules = in.createTypedArrayList(ClassTimeScheduleWrapper.CREATOR);
        this.classData = in.readParcelable(Class.class.getClassLoader());
    }

    public static final Creator<ClassDetails> CREATOR = new Creator<ClassDetails>() {
        @Override
        public ClassDetails createFromParcel(Parcel source) {
            return new ClassDetails(source);
        }

        @Override
        public ClassDetails[] newArray(int size) {
            return new ClassDetails[size];
        }
    };
}
