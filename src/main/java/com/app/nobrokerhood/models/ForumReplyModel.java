/*
 * Holds one forum reply: sender details, text, images, timestamps, status, a message type, likes
 * and an optional quoted reply. toMap flattens the reply into a string-keyed map and adds
 * slash-separated replyOf/ keys for the quoted reply, the path form that Firebase Realtime
 * Database multi-path updates take. The fields are package-private, so classes in the same package
 * can read and set them without accessors.
 */
package com.app.nobrokerhood.models;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ForumReplyModel implements Serializable {
    String firebaseKey;
    String senderId;
    String replyText;
    /**
     * Declared as Object, so toMap passes through whatever value was set.
     */
    Object createdOn;
    String senderName;
    String status;
    ForumReplyModel replyOf;
    String senderProfileUrl;
    String imageUrl;
    String imageUrlList;
    Object updatedOn;
    /**
     * Written to the map under the lowercase key json.
     */
    String JSON;
    Long messageType;
    /**
     * Not written by toMap.
     */
    HashMap<String, Object> likes;
    UserContact userContact;
    /**
     * Defaults to false and is not written by toMap.
     */
    boolean highlightReply;

    public ForumReplyModel() {

    }

    /**
     * Returns the stored map itself, so changes made through it show in the reply.
     */
    public HashMap<String, Object> getLikes() {
        return likes;
    }

    public void setLikes(HashMap<String, Object> likes) {
        this.likes = likes;
    }

    /**
     * String constants for status; nothing here checks that status holds one of them.
     */
    public class Status {
        public static final String ACTIVE = "ACTIVE";
        public static final String DELETED = "DELETED";

    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getReplyText() {
        return replyText;
    }

    public void setReplyText(String replyText) {
        this.replyText = replyText;
    }

    public Object getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Object createdOn) {
        this.createdOn = createdOn;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getFirebaseKey() {
        return firebaseKey;
    }

    public void setFirebaseKey(String firebaseKey) {
        this.firebaseKey = firebaseKey;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ForumReplyModel getReplyOf() {
        return replyOf;
    }

    public void setReplyOf(ForumReplyModel replyOf) {
        this.replyOf = replyOf;
    }

    public String getSenderProfileUrl() {
        return senderProfileUrl;
    }

    public void setSenderProfileUrl(String senderProfileUrl) {
        this.senderProfileUrl = senderProfileUrl;
    }

    public UserContact getUserContact() {
        return userContact;
    }

    public void setUserContact(UserContact userContact) {
        this.userContact = userContact;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrlList() {
        return imageUrlList;
    }

    public void setImageUrlList(String imageUrlList) {
        this.imageUrlList = imageUrlList;
    }

    public Object getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(Object updatedOn) {
        this.updatedOn = updatedOn;
    }

    /**
     * Always writes the twelve own fields under their own names, nulls included, with JSON stored
     * under json. The quoted reply comes from the argument, not from the replyOf field, and is
     * written only when the argument is non-null.
     */
    public Map<String, Object> toMap(ForumReplyModel replyOf) {
        HashMap<String, Object> forumReplyMap = new HashMap<>();
        forumReplyMap.put("firebaseKey", this.firebaseKey);
        forumReplyMap.put("senderId", this.senderId);
        forumReplyMap.put("replyText", this.replyText);
        forumReplyMap.put("createdOn", this.createdOn);
        forumReplyMap.put("senderName", this.senderName);
        forumReplyMap.put("senderProfileUrl", this.senderProfileUrl);
        forumReplyMap.put("imageUrl", this.imageUrl);
        forumReplyMap.put("imageUrlList", this.imageUrlList);
        forumReplyMap.put("updatedOn", this.updatedOn);
        forumReplyMap.put("status", this.status);
        forumReplyMap.put("json", this.JSON);
        forumReplyMap.put("messageType", this.messageType);

        if (replyOf != null) {
            // Empty or null strings of the quoted reply are skipped; for example, a quoted
            // image-only reply with no text gets no replyOf/replyText key.
            if (!TextUtils.isEmpty(replyOf.getSenderId())) {
                forumReplyMap.put("replyOf/senderId", replyOf.getSenderId());
            }
            if (!TextUtils.isEmpty(replyOf.getReplyText())) {
                forumReplyMap.put("replyOf/replyText", replyOf.getReplyText());
            }
            if (!TextUtils.isEmpty(replyOf.getImageUrl())) {
                forumReplyMap.put("replyOf/imageUrl", replyOf.getImageUrl());
            }
            if (!TextUtils.isEmpty(replyOf.getImageUrlList())) {
                forumReplyMap.put("replyOf/imageUrlList", replyOf.getImageUrlList());
            }
            if (!TextUtils.isEmpty(replyOf.getFirebaseKey())) {
                forumReplyMap.put("replyOf/firebaseKey", replyOf.getFirebaseKey());
            }
            if (!TextUtils.isEmpty(replyOf.getJSON())) {
                forumReplyMap.put("replyOf/json", replyOf.getJSON());
            }
            // Written without a check, so a null message type is stored as a null value.
            forumReplyMap.put("replyOf/messageType", replyOf.getMessageType());
            // Uses this reply's updatedOn, not the quoted one's. String.valueOf turns null into
            // the text null, which is not empty, so this key is written unless updatedOn is an
            // empty string.
            if (!TextUtils.isEmpty(String.valueOf(this.updatedOn))) {
                forumReplyMap.put("replyOf/updatedOn", this.updatedOn);
            }
        }
        return forumReplyMap;
    }

    public String getJSON() {
        return JSON;
    }

    public void setJSON(String JSON) {
        this.JSON = JSON;
    }

    public Long getMessageType() {
        return messageType;
    }

    public void setMessageType(Long messageType) {
        this.messageType = messageType;
    }

    public boolean isHighlightReply() {
        return highlightReply;
    }

    public void setHighlightReply(boolean highlightReply) {
        this.highlightReply = highlightReply;
    }


}
