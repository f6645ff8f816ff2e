/*
 * Holds everything about one visit: who visits and who approved, the apartment and society, gate
 * passes, vehicle and health details, and times stored as long values. Every field is read-only.
 * Its Parcelable side goes through Gson in both directions, so nested types need only be
 * Gson-serialisable, not Parcelable themselves.
 */
package com.app.nobrokerhood.models;

import java.util.List;

public class Visitor implements android.os.Parcelable {
    private String id;
    private String visitorName;
    private String phone;
    private String profilePic;
    private Person visitor;
    private VisitorProfile visitorProfile;
    private Person approvedBy;
    private Apartment visitingApartment;
    private Society society;
    /**
     * List of GatePass entries, carried through the parcel inside the single JSON string.
     */
    private List<GatePass> gatePass;
    private String company;
    private String visitorType;
    private String visitorSubType;
    private String approvalType;
    private String messageOnUi;
    private String passCode;
    private String vehicleNo;
    private String vehicleType;
    /**
     * Accompanying guests, temperature and health value are strings, so numeric checks need
     * parsing first, and a blank value would fail to parse.
     */
    private String accompanyingGuests;
    private String visitorTemperature;
    private String visitorHealthValue;
    /**
     * Boxed flags: null is possible, and unboxing a null throws NullPointerException; the
     * primitive booleans below read as false when never set.
     */
    private Boolean visitorWearMask;
    private Boolean collected;
    /**
     * A time that is never set reads as 0.
     */
    private long expectedInTime;
    private long expectedOutTime;
    private long inTime;
    private long outTime;
    private long createdOn;
    private long lastUpdatedOn;
    private boolean askFeedback;
    private boolean collectAtGate;
    private boolean pickup;

    public String getId() {
        return id;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public String getPhone() {
        return phone;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public Person getVisitor() {
        return visitor;
    }

    public VisitorProfile getVisitorProfile() {
        return visitorProfile;
    }

    public Person getApprovedBy() {
        return approvedBy;
    }

    public Apartment getVisitingApartment() {
        return visitingApartment;
    }

    public Society getSociety() {
        return society;
    }

    public List<GatePass> getGatePass() {
        return gatePass;
    }

    public String getCompany() {
        return company;
    }

    public String getVisitorType() {
        return visitorType;
    }

    public String getVisitorSubType() {
        return visitorSubType;
    }

    public String getApprovalType() {
        return approvalType;
    }

    public String getMessageOnUi() {
        return messageOnUi;
    }

    public String getPassCode() {
        return passCode;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getAccompanyingGuests() {
        return accompanyingGuests;
    }

    public String getVisitorTemperature() {
        return visitorTemperature;
    }

    public String getVisitorHealthValue() {
        return visitorHealthValue;
    }

    public Boolean getVisitorWearMask() {
        return visitorWearMask;
    }

    public Boolean getCollected() {
        return collected;
    }

    public long getExpectedInTime() {
        return expectedInTime;
    }

    public long getExpectedOutTime() {
        return expectedOutTime;
    }

    public long getInTime() {
        return inTime;
    }

    public long getOutTime() {
        return outTime;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public long getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    public boolean isAskFeedback() {
        return askFeedback;
    }

    public boolean isCollectAtGate() {
        return collectAtGate;
    }

    public boolean isPickup() {
        return pickup;
    }

    /** The visitor's saved profile: picture and person. */
    public static class VisitorProfile {
        private String profilePic;
        private Person person;

        public String getProfilePic() {
            return profilePic;
        }

        public Person getPerson() {
            return person;
        }
    }

    // Handed to the feedback dialog in a Bundle: parcelled as its JSON.
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // Serialises the whole object, nested Person, Apartment, Society and GatePass entries
        // included, into one string with a fresh Gson; flags are ignored, and the parcel grows
        // with the nested data.
        dest.writeString(new com.google.gson.Gson().toJson(this));
    }

    /**
     * Gson-based creator; newArray only allocates an empty array for the framework.
     */
    public static final Creator<Visitor> CREATOR = new Creator<Visitor>() {
        @Override
        public Visitor createFromParcel(android.os.Parcel in) {
            // Reads back the one string written above; Gson matches fields by name and both sides
            // use this class, so a renamed field still round-trips.
            return new com.google.gson.Gson().fromJson(in.readString(), Visitor.class);
        }

        @Override
        public Visitor[] newArray(int size) {
            return new Visitor[size];
        }
    };
}
