/*
 * Lists contacts or call-log entries for picking guests, and is shared by several BaseFragment
 * hosts whose type decides what a tap does. A ContactSelectFragment host receives the tapped
 * contact through addSelectedContact and shows no checkboxes. Other hosts toggle the contact's
 * selected flag and mirror it into InviteGuestActivity's addContact or removeContact. They also
 * move the InviteContactFragment or CallLogFragment badge count by one and refresh the host's
 * add-button text. Contacts without phone numbers are removed in place from the caller's list by
 * the constructor and by setContacts, and selection is stored on each Contact, so it survives
 * rebinding.
 */
package com.app.nobrokerhood.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.InviteGuestActivity;
import com.app.nobrokerhood.fragments.BaseFragment;
import com.app.nobrokerhood.fragments.CallLogFragment;
import com.app.nobrokerhood.fragments.ContactSelectFragment;
import com.app.nobrokerhood.fragments.InviteContactFragment;
import com.app.nobrokerhood.models.Contact;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InviteContactAdapter extends RecyclerView.Adapter<InviteContactAdapter.ContactViewHolder> {
    /**
     * The caller's list is held by reference and changed in place, both by removeEmptyContacts and
     * by the removal in onBindViewHolder.
     */
    private List<Contact> contacts;
    private BaseFragment guestFragment;

    public InviteContactAdapter(List<Contact> contactList, BaseFragment guestFragment) {
        contacts = contactList;
        this.guestFragment = guestFragment;
        removeEmptyContacts();
    }

    /**
     * Works in two passes, collecting first and removing afterwards, because removing inside the
     * for-each would throw ConcurrentModificationException. For example, [A with no phone list, B
     * with one number, C with an empty list] becomes [B].
     */
    private void removeEmptyContacts() {
        List<Contact> comptyList = new ArrayList<>();
        for (Contact contact : contacts) {
            if (contact.getPhoneList() == null || contact.getPhoneList().size() <= 0) {
                comptyList.add(contact);
            }
        }
        if (comptyList.size() > 0) {
            for (Contact contact : comptyList) {
                contacts.remove(contact);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        if (contacts == null) return 0;
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {
        // Any failure while binding is logged and swallowed, leaving the row only partly filled.
        try {
            final Contact contact = contacts.get(position);
            holder.nameText.setText(contact.getName());
            // Shows the first number only. A null phone list removes the contact and refreshes the
            // whole list, which covers contacts added to the shared list after removeEmptyContacts
            // ran.
            if(contact.getPhoneList()!=null)
                holder.phoneText.setText(contact.getPhoneList().get(0));
            else{
                Logger.error("InviteGuestAdapter","removing the item");
                contacts.remove(contact);
                try {
                    notifyDataSetChanged();
                }catch (Exception e){
                    Logger.logException(e);
                }

            }
            // The first character of the name is the default avatar letter. An empty name throws
            // here and is caught by the outer catch, so the checkbox and call-log parts of the row
            // stay unbound.
            holder.alphabetText.setText("" + contact.getName().charAt(0));

            if (contact.isSelected()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            // The host fragment is fixed at construction, so a hidden checkbox never has to be
            // shown again for another host.
            if (guestFragment != null)
                if (guestFragment instanceof ContactSelectFragment)
                    holder.checkBox.setVisibility(View.GONE);

            // A non-empty callType marks a call-log row: the call-direction icon is shown and the
            // initial is recomputed. Unknown callType values leave the icon image unchanged.
            if (contact.getCallType() != null && contact.getCallType().length() > 0) {

                holder.callTypeImage.setVisibility(View.VISIBLE);
                holder.alphabetText.setText("");

                if (contact.getCallType().equals("outgoing"))
                    holder.callTypeImage.setImageResource(R.drawable.ic_call_made_black_24dp);
                else if (contact.getCallType().equals("missed"))
                    holder.callTypeImage.setImageResource(R.drawable.ic_call_missed_black_24dp);
                else if (contact.getCallType().equals("incoming"))
                    holder.callTypeImage.setImageResource(R.drawable.ic_call_received_black_24dp);

                // Only an ASCII letter becomes the upper-cased initial, e.g. "rahul" gives "R". A
                // name starting with '+' or a digit, e.g. "+123", gets the placeholder picture
                // instead.
                if ((contact.getName().charAt(0) >= 'A' && contact.getName().charAt(0) <= 'Z') || (contact.getName().charAt(0) >= 'a' && contact.getName().charAt(0) <= 'z')) {
                    holder.alphabetText.setText((contact.getName().charAt(0) + "").toUpperCase());
                    holder.profileImage.setImageDrawable(null);

                } else {
                    holder.profileImage.setImageResource(R.drawable.ic_services_profile_placeholder);

                }

                // A non-empty timeAgo such as "2 hours" is shown as ", 2 hours ago"; otherwise the
                // text is cleared.
                if (contact.getTimeAgo() != null && contact.getTimeAgo().length() > 0)
                    holder.hoursAgoText.setText(", " + contact.getTimeAgo() + " ago");
                else
                    holder.hoursAgoText.setText("");
            }

            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String number = contact.getPhoneList().get(0);
                        // Any first number shorter than 10 characters, e.g. "98765", shows the
                        // invalid-number toast and ends the tap before any selection change.
                        if (number.length() < 10) {
                            AppUtils.getInstance().showToast(guestFragment.getResources().getString(R.string.invalid_phone_number), guestFragment.getContext());
                            return;
                        }
                        // ContactSelectFragment hosts only receive the contact; the selected flag
                        // and badge are left alone.
                        if (guestFragment != null)
                            if (guestFragment instanceof ContactSelectFragment) {
                                ((ContactSelectFragment) guestFragment).addSelectedContact(contact);
                                return;
                            }

                        // Deselect path: clears the checkbox and flag, removes the contact from
                        // InviteGuestActivity, lowers the host's badge count by one and refreshes
                        // the add-button text.
                        if (contact.isSelected()) {
                            holder.checkBox.setChecked(false);
                            contact.setSelected(false);
                            if (guestFragment != null)
                                if (guestFragment.getActivity() != null)
                                    if (guestFragment.getActivity() instanceof InviteGuestActivity)
                                        ((InviteGuestActivity) guestFragment.getActivity()).removeContact(contact);

                            if (guestFragment instanceof InviteContactFragment) {
                                ((InviteContactFragment) guestFragment).setBadgeCount(((InviteContactFragment) guestFragment).getBadgeCount() - 1);
                                ((InviteContactFragment) guestFragment).hostFragment.updateAddButtonText();

                            } else if (guestFragment instanceof CallLogFragment) {
                                ((CallLogFragment) guestFragment).setBadgeCount(((CallLogFragment) guestFragment).getBadgeCount() - 1);
                                ((CallLogFragment) guestFragment).hostFragment.updateAddButtonText();

                            }

                        } else {
                            // Select path: mirrors the deselect path with addContact and a badge
                            // count raised by one, and also logs which source the guest was picked
                            // from.
                            holder.checkBox.setChecked(true);
                            contact.setSelected(true);
                            if (guestFragment != null)
                                if (guestFragment.getActivity() != null)
                                    if (guestFragment.getActivity() instanceof InviteGuestActivity)
                                        ((InviteGuestActivity) guestFragment.getActivity()).addContact(contact);

                            if (guestFragment instanceof InviteContactFragment) {
                                AppUtils.getInstance().logAnalyticsEvent("InviteGuest","SelectGuest-contact", new HashMap<>());

                                ((InviteContactFragment) guestFragment).setBadgeCount(((InviteContactFragment) guestFragment).getBadgeCount() + 1);
                                ((InviteContactFragment) guestFragment).hostFragment.updateAddButtonText();

                            } else if (guestFragment instanceof CallLogFragment) {
                                AppUtils.getInstance().logAnalyticsEvent("InviteGuest","SelectGuest-callLogs", new HashMap<>());

                                ((CallLogFragment) guestFragment).setBadgeCount(((CallLogFragment) guestFragment).getBadgeCount() + 1);
                                ((CallLogFragment) guestFragment).hostFragment.updateAddButtonText();
                                // A call-log name made only of '+' and digits, e.g. "12345", means
                                // no saved name, so the fragment is asked to show its dialog for
                                // entering one.
                                if (contact.getName().matches("[+0-9]+")) {
                                    ((CallLogFragment) guestFragment).showNameDialog(contact);
                                    AppUtils.getInstance().logAnalyticsEvent("InviteGuest","SelectGuest-callLogs-withoutName", new HashMap<>());

                                }else{
                                    AppUtils.getInstance().logAnalyticsEvent("InviteGuest","SelectGuest-callLogs-withoutName", new HashMap<>());

                                }

                            }

                        }
                        // Rebinds all rows so every checkbox matches the selected flags after the
                        // toggle.
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ContactViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.invite_contact_item, viewGroup, false));
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView phoneText;
        public ImageView profileImage;
        public LinearLayout rootLayout;
        public CheckBox checkBox;
        public TextView alphabetText;
        public ImageView callTypeImage;
        public TextView hoursAgoText;

        public ContactViewHolder(View view) {
            super(view);
            this.nameText = view.findViewById(R.id.name_text_view);
            this.phoneText = view.findViewById(R.id.phone_number_text_view);
            this.profileImage = view.findViewById(R.id.profile_image_view);
            this.rootLayout = view.findViewById(R.id.linear_layout);
            ImageView downArrow = view.findViewById(R.id.selectedImageView);
            this.checkBox = view.findViewById(R.id.checkBox);
            this.alphabetText = view.findViewById(R.id.alphabetTextView);
            this.callTypeImage = view.findViewById(R.id.callTypeImageView);
            this.hoursAgoText = view.findViewById(R.id.hoursAgoTextView);
        }
    }

    /**
     * Strips contacts without numbers from the new list but does not notify; the caller must
     * refresh the RecyclerView.
     */
    public void setContacts(List<Contact> contact) {
        contacts = contact;
        removeEmptyContacts();
    }
}
