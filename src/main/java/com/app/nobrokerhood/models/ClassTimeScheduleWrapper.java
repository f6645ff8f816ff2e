/*
 * Groups the opening and closing times of one day as a day label plus a list of ClassTime slots,
 * so ClassDetails can parcel its timetable. Both types write and read their fields in a fixed
 * order. The wrapper writes its slot list with writeTypedList, which calls each
 * ClassTime.writeToParcel, and then writes the day. Its Parcel constructor rebuilds the list
 * through ClassTime.CREATOR before reading the day.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ClassTimeScheduleWrapper implements Parcelable{

    private List<ClassTime> schedules;
    private String day;
    
    
    public String getDay() {
        return day;
    }
    
    public List<ClassTime> getSchedules() {
        return schedules;
    }
    
    public void setDay(String day) {
        this.day = day;
    }
    
    /**
     * Stores the given list reference itself, so later changes to that list show through
     * getSchedules.
     */
    public void setSchedules(List<ClassTime> classTime) {
        this.schedules = classTime;
    }

    /**
     * One time slot; openTime and closeTime are kept as the strings received, with no parsing or
     * range checks.
     */
    public static class ClassTime implements Parcelable{

        private String openTime;
        private String closeTime;


        public String getCloseTime() {
            return closeTime;
        }

        public String getOpenTime() {
            return openTime;
        }

        public void setCloseTime(String closeTime) {
            this.closeTime = closeTime;
        }

        public void setOpenTime(String openTime) {
            this.openTime = openTime;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // openTime goes first and closeTime second, which is the order the Parcel constructor
            // reads them.
            dest.writeString(this.openTime);
            dest.writeString(this.closeTime);
        }

        protected ClassTime(Parcel in) {
            this.openTime = in.readString();
            this.closeTime = in.readString();
        }

        public static final Creator<ClassTime> CREATOR = new Creator<ClassTime>() {
            @Override
            public ClassTime createFromParcel(Parcel source) {
                return new ClassTime(source);
            }

            @Override
            public ClassTime[] newArray(int size) {
                return new ClassTime[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.schedules);
        dest.writeString(this.day);
    }

    protected ClassTimeScheduleWrapper(Parcel in) {
        // A list written as null by writeTypedList comes back null here, not empty.
        this.schedules = in.createTypedArrayList(ClassTime.CREATOR);
        this.day = in.readString();
    }

    public static final Creator<ClassTimeScheduleWrapper> CREATOR = new Creator<ClassTimeScheduleWrapper>() {
        @Override
        public ClassTimeScheduleWrapper createFromParcel(Parcel source) {
            return new ClassTimeScheduleWrapper(source);
        }

        @Override
        public ClassTimeScheduleWrapper[] newArray(int size) {
            return new ClassTimeScheduleWrapper[size];
        }
    };
}
