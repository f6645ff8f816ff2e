/*
 * Holds rating figures: two doubles (avg and curr), an int count tot and a review string. The
 * object can be flattened to a Parcel and rebuilt through CREATOR. A Rating made with the no-arg
 * constructor starts at 0.0, 0.0, 0, null.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Rating implements Parcelable {

    private double avg;
    private double curr;
    private int tot;
    private String currReview;

    public Rating() {
    }

    public double getAvg() {
        return avg;
    }

    public double getCurr() {
        return curr;
    }

    public String getCurrReview() {
        return currReview;
    }

    public int getTot() {
        return tot;
    }

    public void setAvg(double avg) {
        this.avg = avg;
    }

    public void setCurr(double curr) {
        this.curr = curr;
    }

    public void setCurrReview(String currReview) {
        this.currReview = currReview;
    }

    public void setTot(int tot) {
        this.tot = tot;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.avg);
        dest.writeDouble(this.curr);
        dest.writeInt(this.tot);
        dest.writeString(this.currReview);
    }

    /**
     * Mirrors writeToParcel field for field; Android reaches this constructor only through
     * CREATOR.
     */
    protected Rating(Parcel in) {
        this.avg = in.readDouble();
        this.curr = in.readDouble();
        this.tot = in.readInt();
        this.currReview = in.readString();
    }

    public static final Creator<Rating> CREATOR = new Creator<Rating>() {
        @Override
        public Rating createFromParcel(Parcel source) {
            return new Rating(source);
        }

        @Override
        public Rating[] newArray(int size) {
            return new Rating[size];
        }
    };
}
