/*
 * A Parcelable carrier for the two parties of a call notification. For both the source and the
 * destination it holds a phone, name, person id, profile picture and flat name, ten strings in
 * all. With the no-argument constructor every field starts null, to be filled through setters or
 * deserialization. In the parcel these ten strings are plain positional values, in one order that
 * writeToParcel and the Parcel constructor share.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CallNotificationModel implements Parcelable {
    private String sourceUserPhone;
    private String destPersonId;
    private String sourceUserName;
    private String sourceProfilePic;
    private String sourceFlatName;
    private String destUserName;
    private String sourcePersonId;
    private String destUserPhone;
    private String destProfilePic;
    private String destFlatName;

    public CallNotificationModel() {

    }

    public String getDestFlatName() {
        return destFlatName;
    }

    public String getDestPersonId() {
        return destPersonId;
    }

    public String getDestProfilePic() {
        return destProfilePic;
    }

    public String getDestUserName() {
        return destUserName;
    }

    public String getSourceUserPhone() {
        return sourceUserPhone;
    }

    public String getDestUserPhone() {
        return destUserPhone;
    }

    public String getSourceFlatName() {
        return sourceFlatName;
    }

    public String getSourcePersonId() {
        return sourcePersonId;
    }

    public String getSourceProfilePic() {
        return sourceProfilePic;
    }

    public String getSourceUserName() {
        return sourceUserName;
    }

    public void setDestFlatName(String destFlatName) {
        this.destFlatName = destFlatName;
    }

    public void setDestPersonId(String destPersonId) {
        this.destPersonId = destPersonId;
    }

    public void setDestProfilePic(String destProfilePic) {
        this.destProfilePic = destProfilePic;
    }

    public void setDestUserName(String destUserName) {
        this.destUserName = destUserName;
    }

    public void setDestUserPhone(String destUserPhone) {
        this.destUserPhone = destUserPhone;
    }

    public void setSourceFlatName(String sourceFlatName) {
        this.sourceFlatName = sourceFlatName;
    }

    public void setSourcePersonId(String sourcePersonId) {
        this.sourcePersonId = sourcePersonId;
    }

    public void setSourceProfilePic(String sourceProfilePic) {
        this.sourceProfilePic = sourceProfilePic;
    }

    public void setSourceUserName(String sourceUserName) {
        this.sourceUserName = sourceUserName;
    }

    public void setSourceUserPhone(String sourceUserPhone) {
        this.sourceUserPhone = sourceUserPhone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is source phone, destination person id, source name, source picture, source flat,
     * destination name, source person id, destination phone, destination picture, destination
     * flat. Source and destination fields are mixed, so a new field must go in at the same
     * position in the Parcel constructor, or values end up in the other party's fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sourceUserPhone);
        dest.writeString(this.destPersonId);
        dest.writeString(this.sourceUserName);
        dest.writeString(this.sourceProfilePic);
        dest.writeString(this.sourceFlatName);
        dest.writeString(this.destUserName);
        dest.writeString(this.sourcePersonId);
        dest.writeString(this.destUserPhone);
        dest.writeString(this.destProfilePic);
        dest.writeString(this.destFlatName);

    }

    /**
     * Reads in the same order as writeToParcel. The strings carry no labels, so swapping two reads
     * silently swaps those two values.
     */
    protected CallNotificationModel(Parcel in) {
        this.sourceUserPhone = in.readString();
        this.destPersonId = in.readString();
        this.sourceUserName = in.readString();
        this.sourceProfilePic = in.readString();
        this.sourceFlatName = in.readString();
        this.destUserName = in.readString();
        this.sourcePersonId = in.readString();
        this.destUserPhone = in.readString();
        this.destProfilePic = in.readString();
        this.destFlatName = in.readString();

    }

    /**
     * Used by the framework to rebuild notifications and arrays of them from a parcel.
     */
    public static final Parcelable.Creator<CallNotificationModel> CREATOR = new Parcelable.Creator<CallNotificationModel>() {
        @Override
        public CallNotificationModel createFromParcel(Parcel source) {
            return new CallNotificationModel(source);
        }

        @Override
        public CallNotificationModel[] newArray(int size) {
            return new CallNotificationModel[size];
        }
    };
}
