/*
 * Represents a phone contact by display name, lists of ContactsPhoneNumber and ContactEmail, and a
 * lastContacted string. equals treats two contacts as the same when both display names are
 * non-null and match ignoring case. hashCode folds case the same way, so such contacts can serve
 * as set or map keys.
 */
package com.app.nobrokerhood.models;

import java.util.ArrayList;
import java.util.List;

public class PhoneContacts {

    private String displayName;
    private List<ContactsPhoneNumber> numbers = new ArrayList<>();
    private List<ContactEmail> emails = new ArrayList<>();
    /**
     * Has no access modifier, so other classes in this package can set it directly.
     */
    String lastContacted;

    public PhoneContacts() {
    }

    public PhoneContacts(String displayName, List<ContactsPhoneNumber> numbers, List<ContactEmail> emails) {
        this.displayName = displayName;
        this.numbers = numbers;
        this.emails = emails;
    }

    /**
     * @param obj
     * @return true if this contact matches,otherwise false
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // isAssignableFrom accepts PhoneContacts and any subclass of it.
        if (!PhoneContacts.class.isAssignableFrom(obj.getClass())) {
            return false;
        }
        final PhoneContacts other = (PhoneContacts) obj;
        // Only the name is compared; numbers, emails and lastContacted play no part. So "Ann" and
        // "ANN" with different numbers are equal, while a null name on either side gives false.
        if (this.displayName != null && other.displayName != null && this.displayName.equalsIgnoreCase(other.displayName)) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the display name is hashed ignoring case.
        if (displayName == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < displayName.length(); i++) {
            // Upper-casing and then lower-casing each char maps case variants to one value, the
            // same folding equalsIgnoreCase applies char by char. For "Ab" and "aB", h becomes 97,
            // then 31*97+98 = 3105 in both cases.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(displayName.charAt(i)));
        }
        return h;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<ContactEmail> getEmails() {
        return emails;
    }

    public String getLastContacted() {
        return lastContacted;
    }

    public List<ContactsPhoneNumber> getNumbers() {
        return numbers;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEmails(List<ContactEmail> emails) {
        this.emails = emails;
    }

    public void setLastContacted(String lastContacted) {
        this.lastContacted = lastContacted;
    }

    public void setNumbers(List<ContactsPhoneNumber> numbers) {
        this.numbers = numbers;
    }

    @Override
    public String toString() {
        return "Contact{" +
                "displayName='" + displayName + '\'' +
                ", numbers=" + numbers +
                ", emails=" + emails +
                '}';
    }
}
