/*
 * Pairs a Response with a page of ticket rows held in the nested TicketsData. Parcelling nests
 * downward: writeToParcel writes data as a Parcelable, TicketsData writes its TicketList rows as a
 * typed list followed by total, and each TicketList writes its own fields. Reading follows the
 * same chain through the CREATOR factories.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class TicketsWrapper extends Response implements Parcelable {
    /**
     * This field is public and also has accessors. It is null until setData is called or the
     * Parcel constructor reads it.
     */
    public TicketsData data = null;

    public TicketsData getData() {
        return data;
    }

    public void setData(TicketsData data) {
        this.data = data;
    }

    protected TicketsWrapper(Parcel in) {
        data = in.readParcelable(TicketsData.class.getClassLoader());
    }

    public static final Creator<TicketsWrapper> CREATOR = new Creator<TicketsWrapper>() {
        @Override
        public TicketsWrapper createFromParcel(Parcel in) {
            return new TicketsWrapper(in);
        }

        @Override
        public TicketsWrapper[] newArray(int size) {
            return new TicketsWrapper[size];
        }
    };

    /**
     * Leaves data null.
     */
    public TicketsWrapper() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        parcel.writeParcelable(data, flags);
    }

    /**
     * Static nested class holding the ticket list and total. total is parcelled after the
     * list and must be read in that order.
     */
    public static class TicketsData implements Parcelable {
        /**
         * Starts as null. A null list survives parcelling as null, and an empty list stays empty.
         */
        private ArrayList<TicketList> tickets = null;
        /**
         * total is stored separately from tickets. Nothing in this class ties it to
         * tickets.size().
         */
        private int total;

        protected TicketsData(Parcel in) {
            tickets = in.createTypedArrayList(TicketList.CREATOR);
            total = in.readInt();
        }

        public TicketsData() {

        }

        public static final Creator<TicketsData> CREATOR = new Creator<TicketsData>() {
            @Override
            public TicketsData createFromParcel(Parcel in) {
                return new TicketsData(in);
            }

            @Override
            public TicketsData[] newArray(int size) {
                return new TicketsData[size];
            }
        };

        public ArrayList<TicketList> getTickets() {
            return tickets;
        }

        public void setTickets(ArrayList<TicketList> tickets) {
            this.tickets = tickets;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel parcel, int flags) {
            // The list is written first and total second, the same sequence the Parcel constructor
            // reads.
            parcel.writeTypedList(tickets);
            parcel.writeInt(total);
        }
    }
}
