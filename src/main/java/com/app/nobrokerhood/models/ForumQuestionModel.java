/*
 * Models a forum question that is stored locally through Sugar ORM, passed between Android
 * components as a Parcelable, and compared and sorted for display. Its replies live in an
 * in-memory list that addToReplyModel keeps free of duplicate keys. deepCopy clones the model with
 * a fresh reply list, and DateComparator orders questions newest first by updatedDate, filling
 * that field from updatedOn when needed. Equality rests only on firebaseKey, compared without
 * regard to case. Fields marked @Ignore are left out of the ORM table but still travel through the
 * parcel.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.app.nobrokerhood.utilities.Logger;
import com.google.firebase.database.ServerValue;
import com.orm.dsl.Ignore;
import com.orm.dsl.Unique;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ForumQuestionModel extends SugarRecord implements Parcelable {

    private static final String TAG = "ForumQuestionModel";
    /**
     * Marked unique for the ORM table and used as the identity in equals and hashCode.
     */
    @Unique
    private String firebaseKey;

    private String title;

    private String description;

    private String userName;

    private String userId;

    private String userProfilePic;

    private String imageUrl;

    private String imageUrlList;
    @Ignore
    private List<ForumReplyModel> replyModel;
    private String status;
    /**
     * Object rather than Long so it can hold the ServerValue.TIMESTAMP placeholder set by the
     * no-argument constructor or any other value; createdDate and updatedDate are the Long fields
     * the ORM stores.
     */
    @Ignore
    private Object createdOn;
    @Ignore
    private Object updatedOn;
    private Long createdDate;
    private Long updatedDate;
    @Ignore
    private Object reply;
    private UserContact userContact;
    private Long replyCount;
    @Ignore
    private Object likes;
    /**
     * Public and initialised to an empty map, so it is non-null unless reassigned or read as null
     * from a parcel.
     */
    @Ignore
    public HashMap<String, Object> likesMap = new HashMap<>();
    public static final Creator<ForumQuestionModel> CREATOR = new Creator<ForumQuestionModel>() {
        @Override
        public ForumQuestionModel createFromParcel(Parcel in) {
            return new ForumQuestionModel(in);
        }

        @Override
        public ForumQuestionModel[] newArray(int size) {
            return new ForumQuestionModel[size];
        }
    };

    /**
     * Every new instance, including those made by deepCopy, starts with createdOn set to
     * ServerValue.TIMESTAMP and updatedOn pointing at the same object.
     */
    public ForumQuestionModel() {
        createdOn = ServerValue.TIMESTAMP; // server-side timestamp placeholder
        updatedOn = createdOn;
    }

    protected ForumQuestionModel(Parcel in) {
        firebaseKey = in.readString();
        title = in.readString();
        description = in.readString();
        userName = in.readString();
        userId = in.readString();
        userProfilePic = in.readString();
        imageUrl = in.readString();
        imageUrlList = in.readString();
        status = in.readString();
        // The order must match writeToParcel exactly: nine strings, four values, the reply list,
        // reply, userContact, replyCount, likes and the likes map.
        createdOn = in.readValue(Object.class.getClassLoader());
        updatedOn = in.readValue(Object.class.getClassLoader());
        createdDate = (Long) in.readValue(Long.class.getClassLoader());
        updatedDate = (Long) in.readValue(Long.class.getClassLoader());
        // A fresh list is filled by readList; if writeToParcel wrote a null list, the count read
        // is negative and the list comes back empty rather than null.
        replyModel = new ArrayList<>();
        in.readList(replyModel, ForumReplyModel.class.getClassLoader());
        reply = in.readValue(Object.class.getClassLoader());
        userContact = in.readParcelable(UserContact.class.getClassLoader());
        replyCount = (Long) in.readValue(Long.class.getClassLoader());
        likes = in.readValue(Object.class.getClassLoader());
        likesMap = (HashMap<String, Object>) in.readSerializable();
    }

    /**
     * Returns a new model with the same field values; for null input it returns a blank model
     * instead of null. Only the reply list is a new container, and it holds the same reply
     * objects; userContact, likes, reply and likesMap are shared with the source, so changing the
     * copy's likesMap also changes the source's.
     */
    public static ForumQuestionModel deepCopy(ForumQuestionModel model) {
        if (model == null) {
            return new ForumQuestionModel();
        }
        ForumQuestionModel newModel = new ForumQuestionModel();

        newModel.firebaseKey = model.firebaseKey;
        newModel.title = model.title;
        newModel.description = model.description;
        newModel.userName = model.userName;
        newModel.userId = model.userId;
        newModel.userProfilePic = model.userProfilePic;
        newModel.imageUrl = model.imageUrl;
        newModel.imageUrlList = model.imageUrlList;
        newModel.status = model.status;
        newModel.createdOn = model.createdOn;
        newModel.updatedOn = model.updatedOn;
        newModel.createdDate = model.createdDate;
        newModel.updatedDate = model.updatedDate;

        // A null reply list stays null in the copy rather than becoming empty.
        if (model.replyModel != null) {
            newModel.replyModel = new ArrayList<>();
            newModel.getReplyModel().addAll(model.replyModel);
        }

        newModel.reply = model.reply;
        newModel.userContact = model.userContact;
        newModel.replyCount = model.replyCount;
        newModel.likes = model.likes;
        newModel.likesMap = model.likesMap;

        return newModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firebaseKey);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(userName);
        dest.writeString(userId);
        dest.writeString(userProfilePic);
        dest.writeString(imageUrl);
        dest.writeString(imageUrlList);
        dest.writeString(status);
        dest.writeValue(createdOn);
        dest.writeValue(updatedOn);
        dest.writeValue(createdDate);
        dest.writeValue(updatedDate);
        if (replyModel != null) {
            Logger.error(TAG, "before writing to parcel : " + replyModel.size());
        } else {
            Logger.error(TAG, "before writing to parcel list is null");
        }
        dest.writeList(replyModel);
        dest.writeValue(reply);
        dest.writeParcelable(userContact, flags);
        dest.writeValue(replyCount);
        dest.writeValue(likes);
        dest.writeSerializable(likesMap);
    }

    /**
     * Replaces any reply with the same key, ignoring case, with the given one, which goes to the
     * end of the list. For example, with replies A, B, C and a new B, the list becomes A, C, B.
     * The list is created on first use.
     */
    public void addToReplyModel(ForumReplyModel model) {
        if (replyModel == null) {
            replyModel = new ArrayList<>();
        }

        boolean isPresent = false;
        ForumReplyModel foundModel = null;
        // The loop does not stop at a match, so if several items share the key, only the last one
        // found is removed.
        for (ForumReplyModel item : replyModel) {
            if (item.getFirebaseKey().equalsIgnoreCase(model.getFirebaseKey())) {
                isPresent = true;
                foundModel = item;
            }
        }

        if (isPresent) replyModel.remove(foundModel);
        replyModel.add(model);
    }

    /**
     * Equal means same firebaseKey ignoring case. A model whose key is null equals only itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ForumQuestionModel) {
            String key = ((ForumQuestionModel) obj).getFirebaseKey();
            // The other model's key is tested first; when it is non-null it is compared with this
            // key, and a null key on this side yields false.
            return key != null ? key.equalsIgnoreCase(getFirebaseKey()) : obj == this;
        } else
            return false;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Example: the key "abc" gives 17 * 7 + "abc".hashCode(), that is 119 + 96354 = 96473; a
        // null key gives 119.
        hash = 17 * hash + (this.getFirebaseKey() != null ? this.firebaseKey.hashCode() : 0);
        return hash;
    }


    /**
     * String constants for the status field; nothing here checks that status holds one of them.
     */
    public class Status {
        public static final String ACTIVE = "ACTIVE";
        public static final String DELETED = "DELETED";

    }

    public String getFirebaseKey() {
        return firebaseKey;
    }

    public void setFirebaseKey(String firebaseKey) {
        this.firebaseKey = firebaseKey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getImageUrlList() {
        return imageUrlList;
    }

    public void setImageUrlList(String imageUrlList) {
        this.imageUrlList = imageUrlList;
    }

    public List<ForumReplyModel> getReplyModel() {
        return replyModel;
    }

    public void setReplyModel(List<ForumReplyModel> replyModel) {
        this.replyModel = replyModel;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserProfilePic() {
        return userProfilePic;
    }

    public void setUserProfilePic(String userProfilePic) {
        this.userProfilePic = userProfilePic;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Object getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Object createdOn) {
        this.createdOn = createdOn;
    }

    public Object getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(Object updatedOn) {
        this.updatedOn = updatedOn;
    }

    public Long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Long createdDate) {
        this.createdDate = createdDate;
    }

    public Long getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(Long updatedDate) {
        this.updatedDate = updatedDate;
    }

    public Object getReply() {
        return reply;
    }

    public void setReply(Object reply) {
        this.reply = reply;
    }


    public UserContact getUserContact() {
        return userContact;
    }

    public void setUserContact(UserContact userContact) {
        this.userContact = userContact;
    }

    public Long getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(Long replyCount) {
        this.replyCount = replyCount;
    }

    public Object getLikes() {
        return likes;
    }

    public void setLikes(Object likes) {
        this.likes = likes;
    }

    /**
     * Sorts by updatedDate in descending order, so newer questions come first, and places
     * questions without any date at the end.
     */
    public static class DateComparator implements Comparator<ForumQuestionModel> {
        @Override
        public int compare(ForumQuestionModel o1, ForumQuestionModel o2) {
            try {
                // When updatedDate is missing, it is copied from updatedOn on the compared model
                // itself, so sorting changes the models. If updatedOn is not a Long, the cast
                // throws, the exception is logged and the date stays null.
                if (o1.getUpdatedDate() == null && o1.getUpdatedOn() != null) {
                    Logger.error(TAG, "something is null 1");
                    o1.setUpdatedDate((Long) o1.getUpdatedOn());
                }
                if (o2.getUpdatedDate() == null && o2.getUpdatedOn() != null) {
                    Logger.error(TAG, "something is null 2");
                    o2.setUpdatedDate((Long) o2.getUpdatedOn());
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            // The arguments are swapped to get descending order: o1 at 100 and o2 at 200 give
            // Long.compare(200, 100) = 1, so o1 sorts after o2.
            if (o2.getUpdatedDate() != null && o1.getUpdatedDate() != null)
                return Long.compare(o2.getUpdatedDate(), o1.getUpdatedDate());
            else {
                Logger.error(TAG, "something is null 3");
                // Models with a missing date sort after those with one; two missing dates are equal.
                if (o1.getUpdatedDate() == null) return o2.getUpdatedDate() == null ? 0 : 1;
                // Reached when o1 has a date and o2 does not, so o1 goes first.
                return -1;
            }

        }


    }
}
