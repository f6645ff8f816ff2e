/*
 * Models a chat thread as one Sugar ORM record that can also be passed between Android components
 * as a Parcelable. The nested objects are marked @Ignore so the ORM does not store them. Each has
 * a String twin that createJsonString fills with Gson JSON before a save, and mapJsonStringToModel
 * turns the strings back into objects after a load. The nested Details, Typing, LastMessage,
 * Updated and Users classes carry their own Parcel code, which the outer writeToParcel and Parcel
 * constructor chain in one fixed order. The JSON strings do not travel in the parcel, so a copy
 * rebuilt from a parcel has only the object fields and firebaseKey.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.dsl.Ignore;
import com.orm.dsl.Unique;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orm.SugarRecord;

import java.util.ArrayList;

public class ThreadDetails extends SugarRecord implements Parcelable {
    /**
     * Kept out of the table; it reaches storage only through detailsString.
     */
    @Ignore
    public Details details;
    /**
     * Written by createJsonString and read by mapJsonStringToModel; this string, not details, is
     * what survives a save and reload.
     */
    public String detailsString;
    /**
     * Declared unique to the ORM, so two saved threads are not meant to share one key.
     */
    @Unique
    public String firebaseKey;

    @Ignore
    public LastMessage lastMessage;
    private String lastMessageString;
    @Ignore
    public Updated updated;
    private String updatedString;
    @Ignore
    private UserContact userContact;
    private String userContactString;
    @Ignore
    private ArrayList<Users> usersList;
    /**
     * Holds the JSON array form of usersList, not a reference to it, so it goes stale whenever
     * usersList changes until createJsonString runs again.
     */
    private String userListString;

    public ThreadDetails() {
    }

    /**
     * Gson builds this from detailsString by field name, so renaming a field such as creation_date
     * changes its JSON key, and older stored strings then leave that field at its default.
     */
    public static class Details implements Parcelable {
        public Details() {
        }

        /**
         * Reads in exactly the order writeToParcel writes. creation_date comes through readValue
         * and is unboxed, which works because writeToParcel always boxes a primitive, so the value
         * is never null.
         */
        protected Details(Parcel in) {
            this.creation_date = ((Long) in.readValue(Long.class.getClassLoader())).longValue();
            this.groupDescription = in.readString();
            this.type = in.readLong();
            this.type_v4 = in.readLong();
            this.name = in.readString();
            this.pictureURL = in.readString();
            this.typing = (Typing) in.readParcelable(Typing.class.getClassLoader());
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Mixes writeValue for creation_date with writeLong for type and type_v4. Any change to
         * the kind or order of a write must be mirrored in the Parcel constructor, or every later
         * field is read from the wrong bytes.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(Long.valueOf(this.creation_date));
            dest.writeString(this.groupDescription);
            dest.writeLong(this.type);
            dest.writeLong(this.type_v4);
            dest.writeString(this.name);
            dest.writeString(this.pictureURL);
            // A null typing is written as a null marker, and readParcelable gives null back.
            dest.writeParcelable(this.typing, flags);
        }

        /**
         * Android finds this static field by name when it rebuilds a Details, including through
         * readParcelable in the outer class.
         */
        public static final Creator<Details> CREATOR = new Creator<Details>() {
            public Details createFromParcel(Parcel source) {
                return new Details(source);
            }

            public Details[] newArray(int size) {
                return new Details[size];
            }
        };
        public long creation_date;
        public String groupDescription;
        public String name;
        public String pictureURL;
        public Typing typing;
        public long type;
        public long type_v4;

        public Long getCreation_date() {
            return Long.valueOf(this.creation_date);
        }

        /**
         * Unboxes its argument, so a null Long throws NullPointerException. setType and setType_v4
         * have the same rule.
         */
        public void setCreation_date(Long creation_date) {
            this.creation_date = creation_date.longValue();
        }

        public String getGroupDescription() {
            return this.groupDescription;
        }

        public void setGroupDescription(String groupDescription) {
            this.groupDescription = groupDescription;
        }

        public Long getType() {
            return Long.valueOf(this.type);
        }

        public void setType(Long type) {
            this.type = type.longValue();
        }

        public Long getType_v4() {
            return Long.valueOf(this.type_v4);
        }

        public void setType_v4(Long type_v4) {
            this.type_v4 = type_v4.longValue();
        }

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPictureURL() {
            return this.pictureURL;
        }

        public void setPictureURL(String pictureURL) {
            this.pictureURL = pictureURL;
        }

        public Typing getTyping() {
            return this.typing;
        }

        public void setTyping(Typing typing) {
            this.typing = typing;
        }
    }

    public static class Typing implements Parcelable {
        public Typing() {
        }

        /**
         * Reads userId, userName and updatedOn in the order writeToParcel writes them. The two
         * strings may be null and come back as null.
         */
        protected Typing(Parcel in) {
            this.userId = in.readString();
            this.userName = in.readString();
            this.updatedOn = in.readLong();
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.userId);
            dest.writeString(this.userName);
            dest.writeLong(this.updatedOn);
        }

        public static final Creator<Typing> CREATOR = new Creator<Typing>() {
            public Typing createFromParcel(Parcel source) {
                return new Typing(source);
            }

            public Typing[] newArray(int size) {
                return new Typing[size];
            }
        };
        public long updatedOn;
        public String userId;
        public String userName;

        public String getUserId() {
            return this.userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public Long getUpdatedOn() {
            return Long.valueOf(this.updatedOn);
        }

        /**
         * A null argument throws on unboxing, because updatedOn is a primitive long.
         */
        public void setUpdatedOn(Long updatedOn) {
            this.updatedOn = updatedOn.longValue();
        }

        public String getUserName() {
            return this.userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }

    public static class LastMessage implements Parcelable {
        public LastMessage() {
        }

        /**
         * date stays boxed, so a null date comes back as null. type is unboxed after readValue,
         * which works because writeToParcel writes it from a primitive.
         */
        protected LastMessage(Parcel in) {
            this.date = (Long) in.readValue(Long.class.getClassLoader());
            this.JSON = in.readString();
            this.payload = in.readString();
            this.type = ((Long) in.readValue(Long.class.getClassLoader())).longValue();
            this.user_firebase_id = in.readString();
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(this.date);
            dest.writeString(this.JSON);
            dest.writeString(this.payload);
            dest.writeValue(Long.valueOf(this.type));
            dest.writeString(this.user_firebase_id);
        }

        public static final Creator<LastMessage> CREATOR = new Creator<LastMessage>() {
            public LastMessage createFromParcel(Parcel source) {
                return new LastMessage(source);
            }

            public LastMessage[] newArray(int size) {
                return new LastMessage[size];
            }
        };
        /**
         * Gson uses field names as keys, so this field appears under the key JSON in
         * lastMessageString.
         */
        public String JSON;
        public String payload;
        public long type;
        public String user_firebase_id;
        public Long date;

        public Long getDate() {
            return this.date;
        }

        public void setDate(Long date) {
            this.date = date;
        }

        public String getJSON() {
            return this.JSON;
        }

        public void setJSON(String JSON) {
            this.JSON = JSON;
        }

        public String getPayload() {
            return this.payload;
        }

        public void setPayload(String payload) {
            this.payload = payload;
        }

        public Long getType() {
            return Long.valueOf(this.type);
        }

        /**
         * A null argument throws NullPointerException on unboxing.
         */
        public void setType(Long type) {
            this.type = type.longValue();
        }

        public String getUser_firebase_id() {
            return this.user_firebase_id;
        }

        public void setUser_firebase_id(String user_firebase_id) {
            this.user_firebase_id = user_firebase_id;
        }
    }

    public static class Updated implements Parcelable {
        public Updated() {
        }

        /**
         * Both values are nullable Longs sent with writeValue, so null in either field comes back
         * as null.
         */
        protected Updated(Parcel in) {
            this.details = (Long) in.readValue(Long.class.getClassLoader());
            this.users = (Long) in.readValue(Long.class.getClassLoader());
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(this.details);
            dest.writeValue(this.users);
        }

        public static final Creator<Updated> CREATOR = new Creator<Updated>() {
            public Updated createFromParcel(Parcel source) {
                return new Updated(source);
            }

            public Updated[] newArray(int size) {
                return new Updated[size];
            }
        };
        public Long details;
        public Long users;

        public Long getDetails() {
            return this.details;
        }

        public void setDetails(Long details) {
            this.details = details;
        }

        public Long getUsers() {
            return this.users;
        }

        public void setUsers(Long users) {
            this.users = users;
        }
    }

    public static class Users implements Parcelable {
        public Users() {
        }

        /**
         * count is read with readLong and boxed, so it is never null after unparcelling. deleted
         * is not part of the parcel and stays null on the receiving side.
         */
        protected Users(Parcel in) {
            this.userId = in.readString();
            this.status = in.readString();
            this.count = Long.valueOf(in.readLong());
        }

        public int describeContents() {
            return 0;
        }

        /**
         * count.longValue() throws NullPointerException when count is null, so count must be set
         * before this object is parcelled.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.userId);
            dest.writeString(this.status);
            dest.writeLong(this.count.longValue());
        }

        public static final Creator<Users> CREATOR = new Creator<Users>() {
            public Users createFromParcel(Parcel source) {
                return new Users(source);
            }

            public Users[] newArray(int size) {
                return new Users[size];
            }
        };
        public Long count;
        public Long deleted;
        public String status;
        public String userId;

        public String getUserId() {
            return this.userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getStatus() {
            return this.status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public Long getCount() {
            return this.count;
        }

        public void setCount(Long count) {
            this.count = count;
        }
    }

    /**
     * Each getter result may be null; whatever toJson yields for null is stored as is. Calling
     * mapJsonStringToModel afterwards restores the object fields from these strings.
     */
    public void createJsonString() {
        Gson j = new Gson();
        this.detailsString = j.toJson(getDetails());
        this.lastMessageString = j.toJson(getLastMessage());
        this.updatedString = j.toJson(getUpdated());
        // usersList becomes a JSON array. For one member with userId u1, status s, count 2 and a
        // null deleted, Gson writes [{"count":2,"status":"s","userId":"u1"}], because it skips
        // null and static fields such as CREATOR.
        this.userListString = j.toJson(getUsersList());
        this.userContactString = j.toJson(getUserContact());
    }

    /**
     * Needed after a row is loaded, since only the strings are stored. A null string yields a null
     * object, because Gson returns null for null input.
     */
    public void mapJsonStringToModel() {
        Gson j = new Gson();
        // Each field is parsed on its own, so the order of these assignments does not matter.
        this.details = j.fromJson(this.detailsString, Details.class);
        this.updated = j.fromJson(this.updatedString, Updated.class);
        // The anonymous subclass carries the generic type ArrayList<Users> for fromJson. A plain
        // ArrayList.class would give no element type for the list items.
        this.usersList = (ArrayList) j.fromJson(this.userListString, new TypeToken<ArrayList<Users>>() {
        }.getType());
        // UserContact is read by its declared field names, the same ones createJsonString wrote.
        this.userContact = j.fromJson(this.userContactString, UserContact.class);
        this.lastMessage = j.fromJson(this.lastMessageString, LastMessage.class);
    }

    public Details getDetails() {
        return this.details;
    }

    public void setDetails(Details details) {
        this.details = details;
    }

    public String getFirebaseKey() {
        return this.firebaseKey;
    }

    public void setFirebaseKey(String firebaseKey) {
        this.firebaseKey = firebaseKey;
    }

    public LastMessage getLastMessage() {
        return this.lastMessage;
    }

    public void setLastMessage(LastMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public Updated getUpdated() {
        return this.updated;
    }

    public void setUpdated(Updated updated) {
        this.updated = updated;
    }

    public UserContact getUserContact() {
        return this.userContact;
    }

    public void setUserContact(UserContact userContact) {
        this.userContact = userContact;
    }

    public ArrayList<Users> getUsersList() {
        return this.usersList;
    }

    public void setUsersList(ArrayList<Users> usersList) {
        this.usersList = usersList;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order is details, lastMessage, updated, usersList, firebaseKey, userContact, and
     * it must match the Parcel constructor exactly. The JSON string fields are not written.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.details, flags);
        dest.writeParcelable(this.lastMessage, flags);
        dest.writeParcelable(this.updated, flags);
        // A null usersList is written as length -1 and comes back as null from
        // createTypedArrayList. Each element goes through Users.writeToParcel without its class
        // name.
        dest.writeTypedList(this.usersList);
        dest.writeString(this.firebaseKey);
        // writeParcelable also records the concrete class name, which readParcelable resolves with
        // UserContact's class loader.
        dest.writeParcelable(this.userContact, flags);
    }

    /**
     * The string twins stay null here, so createJsonString has to run before the nested objects of
     * a thread received this way can be stored through the string columns.
     */
    protected ThreadDetails(Parcel in) {
        this.details = (Details) in.readParcelable(Details.class.getClassLoader());
        this.lastMessage = (LastMessage) in.readParcelable(LastMessage.class.getClassLoader());
        this.updated = (Updated) in.readParcelable(Updated.class.getClassLoader());
        // Uses Users.CREATOR directly because writeTypedList writes no class name for the
        // elements.
        this.usersList = in.createTypedArrayList(Users.CREATOR);
        this.firebaseKey = in.readString();
        this.userContact = (UserContact) in.readParcelable(UserContact.class.getClassLoader());
    }

    public static final Creator<ThreadDetails> CREATOR = new Creator<ThreadDetails>() {
        public ThreadDetails createFromParcel(Parcel source) {
            return new ThreadDetails(source);
        }

        public ThreadDetails[] newArray(int size) {
            return new ThreadDetails[size];
        }
    };
}
