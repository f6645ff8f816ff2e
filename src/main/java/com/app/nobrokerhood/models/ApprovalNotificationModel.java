/*
 * Links a notification id to a profile id, a tracking identifier and a JSON text of profile and
 * visit data, with plain getters and setters and no validation.
 */
package com.app.nobrokerhood.models;

public class ApprovalNotificationModel {
    private String profileId;
    private String trackIdentifier;
    /**
     * Being an int, this reads 0 until a setter call stores a value.
     */
    private int notificationId;
    /**
     * Kept as raw JSON text. Nothing here parses it, so each reader decodes it itself.
     */
    private String profileAndVisitJson;

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getTrackIdentifier() {
        return trackIdentifier;
    }

    public void setTrackIdentifier(String trackIdentifier) {
        this.trackIdentifier = trackIdentifier;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getProfileAndVisitJson() {
        return profileAndVisitJson;
    }

    public void setProfileAndVisitJson(String profileAndVisitJson) {
        this.profileAndVisitJson = profileAndVisitJson;
    }
}
