/*
 * Lists invited contacts by name, with a remove icon on each row, and routes removal by the type
 * of fragment the adapter was built with. Under an InviteGuestFragment, that fragment removes the
 * contact itself; otherwise the adapter deletes the contact from its own list and refreshes. Under
 * an AddContactFragment, it then also removes the contact from an InviteGuestActivity host and
 * lowers the fragment's added count, badge and add-button text. The public removable flag gates
 * all of this, and an analytics event is logged on each tap either way.
 */
package com.app.nobrokerhood.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.InviteGuestActivity;
import com.app.nobrokerhood.fragments.AddContactFragment;
import com.app.nobrokerhood.fragments.BaseFragment;
import com.app.nobrokerhood.fragments.InviteGuestFragment;
import com.app.nobrokerhood.models.Contact;
import com.app.nobrokerhood.utilities.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InviteContactsAdapter extends RecyclerView.Adapter<InviteContactsAdapter.ContactHolder> {
    /**
     * Held by reference, so a removal here also removes the contact from the caller's list.
     */
    private List<Contact> contacts;
    /**
     * When false, tapping the remove icon only logs the analytics event.
     */
    public boolean removable = true;
    public boolean selectionEnabled;
    private BaseFragment fragment;

    public InviteContactsAdapter(List<Contact> contacts, BaseFragment fragment) {
        this.contacts = contacts;
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(ContactHolder holder, int position) {
        final Contact contact = contacts.get(position);
        holder.nameText.setText(contact.getName());
        holder.removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.getInstance().logAnalyticsEvent("InviteGuest", "RemoveGuest", new HashMap<>());
                if (removable) {
                    // The contact object, not an index, is passed on, so removal still finds the
                    // right entry if positions changed after this row was bound.
                    if (fragment instanceof InviteGuestFragment) {
                        ((InviteGuestFragment) fragment).removeContact(contact);
                    } else {
                        // List.remove(Object) drops the first element equal to contact;
                        // notifyDataSetChanged then rebinds every row.
                        contacts.remove(contact);
                        notifyDataSetChanged();
                    }
                    // Under AddContactFragment the contact is also removed from the activity, and
                    // the added count and badges are updated after the local list changes.
                    if (fragment instanceof AddContactFragment) {
                        // The activity call is skipped when the fragment has no activity or a
                        // different host; the count and badge updates below run either way.
                        if (fragment != null && fragment.getActivity() != null && fragment.getActivity() instanceof InviteGuestActivity) {
                            ((InviteGuestActivity) fragment.getActivity()).removeContact(contact);
                        }
                        ((AddContactFragment) fragment).addedCount--;
                        ((AddContactFragment) fragment).updateBadge();
                        ((AddContactFragment) fragment).inviteTabsFragment.updateAddButtonText();
                    }

                }

            }
        });
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.invite_guest_adapter_item, parent, false);
        return new ContactHolder(itemView);
    }

    public class ContactHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView removeIcon;

        public ContactHolder(View itemView) {
            super(itemView);
            itemView.getContext();
            nameText = itemView.findViewById(R.id.nameTextView);
            removeIcon = itemView.findViewById(R.id.removeIcon);
        }
    }

    /**
     * Swaps the list reference without notifying the RecyclerView; callers must call a notify
     * method before the rows redraw.
     */
    public void updateList(ArrayList<Contact> contacts) {
        this.contacts = contacts;
    }
}
