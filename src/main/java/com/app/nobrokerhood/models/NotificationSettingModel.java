/*
 * Mutable set of seven boolean switches, each with a plain getter and setter and no link between
 * them. All start false, so a fresh instance has every switch off until set.
 */
package com.app.nobrokerhood.models;

/**
 * Which notification kinds the user receives.
 */
public class NotificationSettingModel {
    private boolean servicesEnabled;
    private boolean guestEnabled;
    private boolean deliveryEnabled;
    private boolean cabEnabled;
    private boolean approvalEnabled;
    /**
     * Unlike the five fields before it, this name and the next lack the Enabled suffix, so their
     * accessors are isForumNotification and isPersonToPersonCalling.
     */
    private boolean forumNotification;
    private boolean personToPersonCalling;

    public boolean isServicesEnabled() {
        return servicesEnabled;
    }

    /**
     * Plain assignment: nothing is saved or sent by this call.
     */
    public void setServicesEnabled(boolean servicesEnabled) {
        this.servicesEnabled = servicesEnabled;
    }

    public boolean isGuestEnabled() {
        return guestEnabled;
    }

    public void setGuestEnabled(boolean guestEnabled) {
        this.guestEnabled = guestEnabled;
    }

    public boolean isDeliveryEnabled() {
        return deliveryEnabled;
    }

    public void setDeliveryEnabled(boolean deliveryEnabled) {
        this.deliveryEnabled = deliveryEnabled;
    }

    public boolean isCabEnabled() {
        return cabEnabled;
    }

    public void setCabEnabled(boolean cabEnabled) {
        this.cabEnabled = cabEnabled;
    }

    public boolean isApprovalEnabled() {
        return approvalEnabled;
    }

    public void setApprovalEnabled(boolean approvalEnabled) {
        this.approvalEnabled = approvalEnabled;
    }

    public boolean isForumNotification() {
        return forumNotification;
    }

    public void setForumNotification(boolean forumNotification) {
        this.forumNotification = forumNotification;
    }

    public boolean isPersonToPersonCalling() {
        return personToPersonCalling;
    }

    public void setPersonToPersonCalling(boolean personToPersonCalling) {
        this.personToPersonCalling = personToPersonCalling;
    }
}
