/*
 * Mutable chat message record with a getter and setter per field, able to nest the message it
 * replies to and a read mark. Boxed Long type and date let those values be null instead of 0, so
 * callers unboxing them must check first.
 */
package com.app.nobrokerhood.models;

public class ChatMessagesModel {
    private Long type;
    private Long date;
    private String JSON;
    private String messageKey;
    private String payload;
    private String user_firebase_id;
    private String senderName;
    /**
     * Same type as the enclosing class, so replies can nest to any depth; null until setReplyOf
     * runs.
     */
    private ChatMessagesModel replyOf;
    /**
     * Null until setRead is called.
     */
    private Read read;

    public Long getType() {
        return type;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public String getJSON() {
        return JSON;
    }

    public void setJSON(String JSON) {
        this.JSON = JSON;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getUser_firebase_id() {
        return user_firebase_id;
    }

    public void setUser_firebase_id(String user_firebase_id) {
        this.user_firebase_id = user_firebase_id;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public ChatMessagesModel getReplyOf() {
        return replyOf;
    }

    public void setReplyOf(ChatMessagesModel replyOf) {
        this.replyOf = replyOf;
    }

    public Read getRead() {
        return read;
    }

    public void setRead(Read read) {
        this.read = read;
    }

    /** The read mark of a message. */
    public static class Read {
        /**
         * Read offers setters only, so its date and status can be written through this class but
         * not read back.
         */
        private Long date;
        private Long status;

        public void setDate(Long date) {
            this.date = date;
        }

        public void setStatus(Long status) {
            this.status = status;
        }
    }
}
