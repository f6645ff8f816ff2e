/*
 * A receipt identified by id and receipt number, passed between screens as a Parcel.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Receipt implements Parcelable {
    private String id;
    private String receiptNumber;

    public String getId() {
        return id;
    }

    public String getReceiptNumber() {
        return receiptNumber;
    }

    /**
     * Reads id before receiptNumber, matching writeToParcel; swapping either side would exchange
     * the two values.
     */
    protected Receipt(Parcel in) {
        id = in.readString();
        receiptNumber = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(receiptNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable entry point; createFromParcel delegates to the protected constructor so the read
     * order stays in one place.
     */
    public static final Creator<Receipt> CREATOR = new Creator<Receipt>() {
        @Override
        public Receipt createFromParcel(Parcel in) {
            return new Receipt(in);
        }

        @Override
        public Receipt[] newArray(int size) {
            return new Receipt[size];
        }
    };
}
