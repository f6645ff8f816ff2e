/*
 * Lists keys whose value strings name stored fields and nodes, such as chat, threads, messages and
 * users. Callers read the value field for the stored key. toString returns something else: the
 * lower-cased constant name.
 */
package com.app.nobrokerhood.utilities;

public enum DataKey {
    READ("read"),
    NAME("name"),
    GROUP_DESCRIPTION("groupDescription"),
    CREATION_DATE("creation-date"),
    TYPE_4("type_v4"),
    DELETED("deleted"),
    OWNER("owner"),
    MEMBER("member"),
    STATUS("status"),
    USERS("users"),
    DETAILS("details"),
    CHAT("chat"),
    THREADS("threads"),
    LAST_MESSAGES("lastMessage"),
    DATE("date"),
    JSON("JSON"),
    PAYLOAD("payload"),
    TYPE("type"),
    MESSAGES("messages"),
    SHORT_URL_BY_KEY("shortUrlByKey"),
    SHORT_URL_BY_PARAM("shortUrlByParam"),
    SOCIETY_ID("societyId"),
    FORUM_ID("forumId"),
    USER_FIREBASE_ID("user-firebase-id"),
    USER_NAME("userName"),
    TYPING("typing"),
    UPDATED_ON("updatedOn"),
            USER_ID("userId"),
    REPLY_OF("replyOf");

     public String value;

    DataKey(String value) {
        this.value = value;
    }
    @Override
    public String toString() {
        // Lower-cases the constant name and ignores value: READ gives "read", which matches its
        // value, but TYPE_4 gives "type_4" against "type_v4" and LAST_MESSAGES gives
        // "last_messages" against "lastMessage".
        return super.toString().toLowerCase();
    }

}
