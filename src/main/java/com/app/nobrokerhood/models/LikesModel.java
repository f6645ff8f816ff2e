/*
 * Mutable pair of a firebaseUserId string and a UserContact, each with a getter and a setter.
 */
package com.app.nobrokerhood.models;

public class LikesModel {
    private String firebaseUserId;
    /**
     * Both fields start null, and the class does not check that they refer to the same user.
     */
    private UserContact userContact;

    public String getFirebaseUserId() {
        return firebaseUserId;
    }

    public void setFirebaseUserId(String firebaseUserId) {
        this.firebaseUserId = firebaseUserId;
    }

    public UserContact getUserContact() {
        return userContact;
    }

    public void setUserContact(UserContact userContact) {
        this.userContact = userContact;
    }
}
