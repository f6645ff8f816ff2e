/*
 * Stores a member's id, name and profile url and adapts them to the spyglass Mentionable contract
 * so a mentions editor can show, suggest and delete them. NamesMentionModelLoader filters a list
 * given at construction by the typed query. The parcel writes the three strings and CREATOR reads
 * them back in the same order through the constructor.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;

import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.tokenization.QueryToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A chat member that can be @-mentioned.
 */
public class UsersMentionModel implements Mentionable {
    private String userId;
    private String userName;
    private String userProfileUrl;

    public UsersMentionModel(String userId, String userName, String userProfileUrl) {
        this.userId = userId;
        this.userName = userName;
        this.userProfileUrl = userProfileUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserProfileUrl() {
        return userProfileUrl;
    }

    @Override
    public String getTextForDisplayMode(MentionDisplayMode mode) {
        // NONE mode shows nothing; every other mode shows the user name.
        return mode == MentionDisplayMode.NONE ? "" : userName;
    }

    @Override
    public MentionDeleteStyle getDeleteStyle() {
        // Asks the editor to delete the mention as a whole.
        return MentionDeleteStyle.FULL_DELETE;
    }

    @Override
    public int getSuggestibleId() {
        // Derived from the id's hash, so two ids with equal hash codes share a suggestion id; a
        // null id gives 0.
        return userId == null ? 0 : userId.hashCode();
    }

    @Override
    public String getSuggestiblePrimaryText() {
        return userName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(userProfileUrl);
    }

    public static final Creator<UsersMentionModel> CREATOR = new Creator<UsersMentionModel>() {
        @Override
        public UsersMentionModel createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads match the write order: id,
            // name, then url.
            return new UsersMentionModel(in.readString(), in.readString(), in.readString());
        }

        @Override
        public UsersMentionModel[] newArray(int size) {
            return new UsersMentionModel[size];
        }
    };

    /** Suggests the members whose name contains the typed keywords, ignoring case. */
    public static class NamesMentionModelLoader {
        private final List<UsersMentionModel> users;

        public NamesMentionModelLoader(List<UsersMentionModel> users) {
            this.users = users;
        }

        public List<UsersMentionModel> getSuggestions(QueryToken query) {
            // Keywords and names are both lowered with Locale.ROOT so matching behaves the same on
            // every device; an empty keyword matches every user with a name, and users with a null
            // name never match.
            String keywords = query.getKeywords().toLowerCase(Locale.ROOT);
            List<UsersMentionModel> suggestions = new ArrayList<>();
            for (UsersMentionModel user : users) {
                if (user.getUserName() != null && user.getUserName().toLowerCase(Locale.ROOT).contains(keywords)) {
                    suggestions.add(user);
                }
            }
            return suggestions;
        }
    }
}
