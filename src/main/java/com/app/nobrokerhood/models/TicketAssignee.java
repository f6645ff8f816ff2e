/*
 * An assignee name with a boolean status, passed between screens as a Parcel.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TicketAssignee implements Parcelable {
    private String name;
    private boolean status;

    public String getName() {
        return name;
    }

    public boolean getStatus() {
        return status;
    }

    protected TicketAssignee(Parcel in) {
        name = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false; reading treats any non-zero
        // byte as true.
        status = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // Writes the byte after the name, the same order the constructor reads them back.
        dest.writeByte((byte) (status ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TicketAssignee> CREATOR = new Creator<TicketAssignee>() {
        @Override
        public TicketAssignee createFromParcel(Parcel in) {
            return new TicketAssignee(in);
        }

        @Override
        public TicketAssignee[] newArray(int size) {
            return new TicketAssignee[size];
        }
    };
}
