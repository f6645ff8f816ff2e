/*
 * Represents a phone contact and can also load contacts from the device address book. getAll must
 * run on an object built with the Context constructor. It reads every phone-number row, groups the
 * cleaned numbers by contact id, then walks the contacts that have a phone number and joins each
 * one with its numbers. Selection, colour, call type, time-ago text and photo fields are filled
 * only through setters and travel with the object through the Parcel methods; the Context is never
 * parceled. ContactTimesContacted sorts contacts by how often each was reached, most first.
 */
package com.app.nobrokerhood.models;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;

import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public class Contact implements Parcelable {

    /**
     * Column names from ContactsContract: the CommonDataKinds.Phone ones address the per-number
     * rows and the Contacts ones address the per-person rows queried in getAll.
     */
    private static final String CONTACT_ID = ContactsContract.Contacts._ID;
    public static final String TIME_CONTACTED = ContactsContract.Contacts.TIMES_CONTACTED;
    private static final String HAS_PHONE_NUMBER =
            ContactsContract.Contacts.HAS_PHONE_NUMBER;
    private static final String PHONE_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
    private static final String PHONE_NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
    public static final String PHONE_NAME = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;

    private int id;
    private int timesContacted;
    private String name;
    private ArrayList<String> phoneList;
    private boolean isSelected = false;
    private int color;
    private String callType;
    private String timeAgo;
    private String photoUrl;
    private Uri photoUri;
    /**
     * Only the Context constructor sets this. getAll needs it, and it is left out of the parcel,
     * so a copy read from a Parcel has none.
     */
    private Context context;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    private String countryCode;

    public Contact(Context context) {
        this.context = context;
    }

    public Contact() {
    }

    /**
     * @return ArrayList<Contact> A Fully hydrated array of contact list
     * Note: The arraylist will be null if no contacts is found
     */
    public ArrayList<Contact> getAll() {
        // Besides the empty cases, null is also returned when any step throws, for example when no
        // Context is set; the exception goes to Logger.logException and is not rethrown.
        try {
            ContentResolver cr = context.getContentResolver();

            //retreive the list of phone numbers
            final Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    null, null, PHONE_NAME + " ASC");
            // The phone query pulls every number row, with all columns, sorted by display name; a
            // null cursor goes straight to the null return.
            if (phone != null) {
                if (phone.getCount() > 0) {
                    // Maps each contact id to all of that contact's numbers, since a person with
                    // two numbers has two rows.
                    HashMap<Integer, ArrayList<String>> contactNumberMap = new HashMap<Integer, ArrayList<String>>();
                    while (phone.moveToNext()) {
                        Integer id = phone.getInt(phone.getColumnIndex(PHONE_CONTACT_ID));
                        // A fresh list is made for each row but is swapped for the stored one when
                        // the id was seen before, so the add below appends to the existing entry;
                        // putting it back into the map is then harmless.
                        ArrayList<String> list = new ArrayList<String>();
                        if (contactNumberMap.containsKey(id))
                            list = contactNumberMap.get(id);
                        String number = phone.getString(phone.getColumnIndex(PHONE_NUMBER));
                        // Strips dashes, dots, carets, colons, commas, parentheses and spaces, so
                        // "(080) 123-45.67" becomes "0801234567"; a leading + is kept.
                        number = number.replaceAll("[-.^:,() ]", "");
                        list.add(number);
                        contactNumberMap.put(id, list);
                    }
                    String[] projections = new String[]{CONTACT_ID, HAS_PHONE_NUMBER, PHONE_NAME, TIME_CONTACTED};
                    // Only contacts flagged with at least one number are fetched, with just the
                    // four projected columns, again in name order.
                    final Cursor people = cr.query(ContactsContract.Contacts.CONTENT_URI, projections,
                            HAS_PHONE_NUMBER + " > 0", null, PHONE_NAME + " ASC");
                    if (people != null) {
                        if (people.getCount() > 0) {
                            ArrayList<Contact> contactArrayList = new ArrayList<Contact>();
                            // Column indexes are looked up once before the loop instead of once
                            // per row.
                            int idColumn = people.getColumnIndex(CONTACT_ID);
                            int nameColumn = people.getColumnIndex(PHONE_NAME);
                            int timesContactedColumn = people.getColumnIndex(TIME_CONTACTED);
                            while (people.moveToNext()) {
                                int contactId = people.getInt(idColumn);
                                String contactDisplayName = people.getString(nameColumn);
                                int timesContacted = people.getInt(timesContactedColumn);
                                // Stays null when the contact id has no rows in the map, so
                                // getPhoneList may return null.
                                ArrayList<String> numbers = null;
                                if (contactNumberMap.containsKey(contactId))
                                    numbers = contactNumberMap.get(contactId);
                                Contact contact = new Contact();
                                contact.setId(contactId);
                                contact.setName(contactDisplayName);
                                contact.setPhoneList(numbers);
                                contact.setTimesContacted(timesContacted);
                                // A contact is dropped when AppUtils.containsMatchingPhone reports
                                // a match against those already collected, so the one earlier in
                                // name order is kept.
                                if (!AppUtils.containsMatchingPhone(contactArrayList, contact))
                                    contactArrayList.add(contact);
                            }
                            // Both cursors are closed before the filled list is returned; on the
                            // empty paths below, people and then phone are closed before null is
                            // returned.
                            people.close();
                            phone.close();
                            return contactArrayList;
                        }
                        people.close();
                    }
                }
                phone.close();
            }
            // Reached when either cursor is null or has no rows.
            return null;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    /**
     * Reads eleven values, from id to countryCode, in exactly the order writeToParcel writes them.
     */
    protected Contact(Parcel in) {
        this.id = in.readInt();
        this.timesContacted = in.readInt();
        this.name = in.readString();
        this.phoneList = in.createStringArrayList();
        this.isSelected = in.readByte() != 0;
        this.color = in.readInt();
        this.callType = in.readString();
        this.timeAgo = in.readString();
        this.photoUrl = in.readString();
        this.photoUri = in.readParcelable(Uri.class.getClassLoader());
        this.countryCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.timesContacted);
        dest.writeString(this.name);
        // writeStringList handles a null phoneList, and createStringArrayList then yields null
        // again.
        dest.writeStringList(this.phoneList);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.color);
        dest.writeString(this.callType);
        dest.writeString(this.timeAgo);
        dest.writeString(this.photoUrl);
        dest.writeParcelable(this.photoUri, flags);
        dest.writeString(this.countryCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTimesContacted() {
        return timesContacted;
    }

    public void setTimesContacted(int timesContacted) {
        this.timesContacted = timesContacted;
    }

    /**
     * Sorts in descending order of times contacted: with s1 at 5 and s2 at 9 the result is 4,
     * which is positive, so s2 comes first.
     */
    public static Comparator<Contact> ContactTimesContacted = new Comparator<Contact>() {

        @Override
        public int compare(Contact s1, Contact s2) {

            int timesContacted1 = s1.getTimesContacted();
            int timesContacted2 = s2.getTimesContacted();

            /*For descending order*/
            return timesContacted2 - timesContacted1;
        }
    };

    public ArrayList<String> getPhoneList() {
        return phoneList;
    }

    public void setPhoneList(ArrayList<String> phoneList) {
        this.phoneList = phoneList;
    }

    @Override
    public String toString() {
        // Includes the Context's own string but omits the photo fields and countryCode.
        return "Contact{" +
                "id=" + id +
                ", timesContacted=" + timesContacted +
                ", name='" + name + '\'' +
                ", phoneList=" + phoneList +
                ", isSelected=" + isSelected +
                ", color=" + color +
                ", callType='" + callType + '\'' +
                ", timeAgo='" + timeAgo + '\'' +
                ", context=" + context +
                '}';
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }

    public String getCallType() {
        return callType;
    }

    public int getColor() {
        return color;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public void setColor(int color) {
        this.color = color;
    }
    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }
}
