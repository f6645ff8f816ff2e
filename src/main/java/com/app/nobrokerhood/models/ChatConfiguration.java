/*
 * Holds configuration switches: a feed tile, a text for past users and fourteen boolean feature
 * flags, all read through getters only. Every flag is a primitive boolean, so one never set reads
 * false and its feature stays off; nothing here supplies true defaults.
 */
package com.app.nobrokerhood.models;

/**
 * Chat and forum switches from the remote configuration.
 */
public class ChatConfiguration {
    /**
     * Stays null unless set; the getter hands it back without a check, so callers test for null
     * before reading the tile.
     */
    private ChatTile chatTile;
    private String pastUserText;
    /**
     * Chat and forum typing indicators are switched by two separate flags, so one can be on while
     * the other is off.
     */
    private boolean enableTypingIndicator;
    private boolean enableForumTypingIndicator;
    private boolean enableAttachments;
    private boolean enableFormatting;
    private boolean enableLike;
    private boolean enableEmoji;
    private boolean enableGif;
    private boolean enableShare;
    private boolean enableMentionTagging;
    /**
     * Post deletion and comment deletion are separate flags; enabling one does not enable the
     * other.
     */
    private boolean enablePostDeleteFeature;
    /**
     * Independent of enablePostDeleteFeature; the class enforces no relation between the two.
     */
    private boolean enableDeleteButtonForAdmins;
    private boolean enableDirectChatFeature;
    private boolean enableNotificationCheckOnReply;
    private boolean enableCommentDeleteFeature;

    public ChatTile getChatTile() {
        return chatTile;
    }

    public String getPastUserText() {
        return pastUserText;
    }

    public boolean isEnableTypingIndicator() {
        return enableTypingIndicator;
    }

    public boolean isEnableForumTypingIndicator() {
        return enableForumTypingIndicator;
    }

    public boolean isEnableAttachments() {
        return enableAttachments;
    }

    public boolean isEnableFormatting() {
        return enableFormatting;
    }

    public boolean isEnableLike() {
        return enableLike;
    }

    public boolean isEnableEmoji() {
        return enableEmoji;
    }

    public boolean isEnableGif() {
        return enableGif;
    }

    public boolean isEnableShare() {
        return enableShare;
    }

    public boolean isEnableMentionTagging() {
        return enableMentionTagging;
    }

    public boolean isEnablePostDeleteFeature() {
        return enablePostDeleteFeature;
    }

    public boolean isEnableDeleteButtonForAdmins() {
        return enableDeleteButtonForAdmins;
    }

    public boolean isEnableDirectChatFeature() {
        return enableDirectChatFeature;
    }

    public boolean isEnableNotificationCheckOnReply() {
        return enableNotificationCheckOnReply;
    }

    public boolean isEnableCommentDeleteFeature() {
        return enableCommentDeleteFeature;
    }

    /** The feed tile shown beside the chat tabs. */
    public static class ChatTile {
        /**
         * Primitive, so a tile never given a value reads as not visible.
         */
        private boolean visibility;
        private String title;
        private String url;

        public boolean isVisibility() {
            return visibility;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
