/*
 * Holds a message text, a thread id, a sender name and a notification id; only the notification id
 * can change after construction.
 */
package com.app.nobrokerhood.models;

public class ChatModel {
    private String text;
    private String threadId;
    private String name;
    /**
     * The one field with a setter, so an existing instance can be given a new notification id.
     */
    private int notificationId;

    public ChatModel(String text, String threadId, String name, int notificationId) {
        this.text = text;
        this.threadId = threadId;
        this.name = name;
        this.notificationId = notificationId;
    }

    public String getText() {
        return text;
    }

    public String getThreadId() {
        return threadId;
    }

    public String getName() {
        return name;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }
}
