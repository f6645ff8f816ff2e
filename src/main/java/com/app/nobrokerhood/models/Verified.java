package com.app.nobrokerhood.models;

/**
 * Who approved or denied a visit, and whether a parcel is collected at the gate.
 */
public class Verified {
    private String notificationStatus;
    private String approverType;
    private String approverName;
    /**
     * A Boolean, so it may be null besides true and false; check before unboxing.
     */
    private Boolean collectionStatus;

    public String getNotificationStatus() {
        return notificationStatus;
    }

    public String getApproverType() {
        return approverType;
    }

    public String getApproverName() {
        return approverName;
    }

    public Boolean getCollectionStatus() {
        return collectionStatus;
    }
}
