/*
 * Response subtype whose data is a list of MessageModel entries; each holds a date and a Content,
 * which holds a title, a short message and a UiData with type, photo and phone. The nested classes
 * are read-only and are reached by chaining getters.
 */
package com.app.nobrokerhood.models;

import java.util.List;

/**
 * A page of the user's notification messages.
 */
public class MessageListModel extends Response {
    private List<MessageModel> data;

    public List<MessageModel> getData() {
        return data;
    }

    public static class Message {
        private Content content;
        /**
         * Primitive long, so a date never set reads as 0 rather than null.
         */
        private long date;

        public Content getContent() {
            return content;
        }

        public long getDate() {
            return date;
        }
    }

    /** The list element type; the adapter reads the elements as Message. */
    public static class MessageModel extends Message {
    }

    public static class Content {
        private String title;
        private String small_message;
        /**
         * May be null, so callers chaining getContent().getUiData().getType() need a check at each
         * step.
         */
        private UiData uiData;

        public String getTitle() {
            return title;
        }

        public String getSmall_message() {
            return small_message;
        }

        public UiData getUiData() {
            return uiData;
        }
    }

    public static class UiData {
        private String type;
        private String photo;
        private String phone;

        public String getType() {
            return type;
        }

        public String getPhoto() {
            return photo;
        }

        public String getPhone() {
            return phone;
        }
    }
}
