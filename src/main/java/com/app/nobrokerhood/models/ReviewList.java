/*
 * Holds one review: the giver's and recipient's names, a numeric rating, review text and an
 * identifier. It can be sent through a Parcel and rebuilt by CREATOR.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ReviewList implements Parcelable {

    private String providedByName;
    private String providedToName;
    private double rating;
    private String review;
    /**
     * Has a getter but no setter, so outside the Parcel constructor it stays null.
     */
    private String identifier;

    public ReviewList() {
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getProvidedByName() {
        return providedByName;
    }

    public String getProvidedToName() {
        return providedToName;
    }

    public double getRating() {
        return rating;
    }

    public String getReview() {
        return review;
    }

    public void setProvidedByName(String providedByName) {
        this.providedByName = providedByName;
    }

    public void setProvidedToName(String providedToName) {
        this.providedToName = providedToName;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public void setReview(String review) {
        this.review = review;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.providedByName);
        dest.writeString(this.providedToName);
        dest.writeDouble(this.rating);
        dest.writeString(this.review);
        dest.writeString(this.identifier);
    }

    /**
     * Reads back in write order, which is the only way identifier gets a value.
     */
    protected ReviewList(Parcel in) {
        this.providedByName = in.readString();
        this.providedToName = in.readString();
        this.rating = in.readDouble();
        this.review = in.readString();
        this.identifier = in.readString();
    }

    public static final Creator<ReviewList> CREATOR = new Creator<ReviewList>() {
        @Override
        public ReviewList createFromParcel(Parcel source) {
            return new ReviewList(source);
        }

        @Override
        public ReviewList[] newArray(int size) {
            return new ReviewList[size];
        }
    };
}
