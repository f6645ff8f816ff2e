/*
 * Holds a facility listing response: an integer sts, a message, and a list of Data entries. The
 * outer class is a plain holder and is not Parcelable. Each Data pairs a Facility with its
 * operational schedules and check-in values and is Parcelable on its own, so single entries can be
 * parcelled without the rest of the response.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FacilityListingResponse {
    private int sts;
    private String msg;
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getSts() {
        return sts;
    }

    public void setSts(int sts) {
        this.sts = sts;
    }

    /**
     * Static nested class, so a Data instance keeps no reference to an outer response object.
     */
    public static class Data implements Parcelable {
        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel source) {
                return new Data(source);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
        private Facility facility;
        private int checkedIn;
        private String checkedInString;
        private List<FacilityOpsSchedule> operationalSchedules;

        /**
         * Reads facility, then the schedule list, then checkedIn and checkedInString, mirroring
         * writeToParcel; changing one order without the other misreads every field that follows.
         */
        protected Data(Parcel in) {
            this.facility = in.readParcelable(Facility.class.getClassLoader());
            // createTypedArrayList pairs with writeTypedList and rebuilds each element through
            // FacilityOpsSchedule.CREATOR into a new ArrayList.
            this.operationalSchedules = in.createTypedArrayList(FacilityOpsSchedule.CREATOR);
            this.checkedIn = in.readInt();
            this.checkedInString = in.readString();
        }

        public int getCheckedIn() {
            return checkedIn;
        }

        public void setCheckedIn(int checkedIn) {
            this.checkedIn = checkedIn;
        }

        public String getCheckedInString() {
            return checkedInString;
        }

        public Facility getFacility() {
            return facility;
        }

        public void setFacility(Facility facility) {
            this.facility = facility;
        }

        public List<FacilityOpsSchedule> getOperationSchedules() {
            return operationalSchedules;
        }

        public void setOperationSchedules(List<FacilityOpsSchedule> operationalSchedules) {
            this.operationalSchedules = operationalSchedules;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.facility, flags);
            // writeTypedList records the list size and then each element; a null list is written
            // as a marker that createTypedArrayList reads back as null.
            dest.writeTypedList(this.operationalSchedules);
            dest.writeInt(this.checkedIn);
            dest.writeString(this.checkedInString);
        }
    }
}
