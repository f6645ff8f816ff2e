/*
 * Shows phone contacts in a RecyclerView, each row with a name, the first phone number, an initial
 * or a placeholder image, and a time-ago suffix for entries that carry a call type. The
 * constructor first drops every contact whose phone list is null or empty, editing the caller's
 * list in place, and binding can drop more contacts. Tapping a row's call area normalizes the
 * first number to ten characters. It then passes the contact, the tapped view and its adapter
 * position to the callback given through setCallback, or it shows an invalid-number toast.
 */
package com.app.nobrokerhood.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.fragments.BaseFragment;
import com.app.nobrokerhood.models.Contact;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.ItemActionCallback;
import com.app.nobrokerhood.utilities.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * This adapter is used for showing all contacts.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {

    /**
     * This is the same list object the caller passed in, so removals made here also change the
     * caller's list.
     */
    private List<Contact> contacts;
    /**
     * Supplies the resources and context for the invalid-number toast.
     */
    private BaseFragment fragment;
    /**
     * Read at tap time, so it can be set after rows are bound; when it is null, a valid tap still
     * rewrites the stored number but notifies nobody.
     */
    private ItemActionCallback<Object> callback;

    public ContactAdapter(List<Contact> contacts, BaseFragment fragment) {
        this.contacts = contacts;
        this.fragment = fragment;
        removeContactsWithoutPhone();
    }

    /**
     * Collects the phoneless contacts first and removes them in a second pass, because removing
     * from a list inside its own for-each loop throws ConcurrentModificationException.
     * remove(Object) matches by equals and drops one match per call.
     */
    private void removeContactsWithoutPhone() {
        List<Contact> innerContacts = new ArrayList<>();
        for (Contact contact : this.contacts) {
            if (contact.getPhoneList() == null || contact.getPhoneList().size() <= 0)
                innerContacts.add(contact);
        }
        if (innerContacts.size() > 0) {
            for (Contact contact : innerContacts) {
                contacts.remove(contact);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list.
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder holder, final int position) {
        try {
            // Any exception during binding, such as a contact with a null name failing at
            // length(), is logged and the row stays as far as binding got.
            final Contact contact = contacts.get(position);
            holder.nameView.setText(contact.getName());

            // Only a null phone list is handled here; an empty list would throw at get(0), but the
            // constructor has already removed contacts with empty lists.
            if (contact.getPhoneList() != null) {
                holder.phoneView.setText(contact.getPhoneList().get(0));
            } else {
                Logger.error("InviteGuestAdapter", "removing the item");
                // A contact with a null phone list is dropped from the shared list and the whole
                // list is redrawn, while the rest of this bind still runs on the removed contact.
                contacts.remove(contact);
                try {
                    notifyDataSetChanged();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            // An empty name shows no initial.
            holder.alphabetView.setText(contact.getName().length() > 0 ? contact.getName().charAt(0)+"" : "");
            // A non-empty call type switches the row to call-log style. The initial is shown
            // upper-cased only for an ASCII letter, e.g. the name "zeta" shows "Z". A name
            // starting with "9", with a non-Latin letter, or an empty name gets the placeholder
            // image instead.
            if(contact.getCallType()!=null && contact.getCallType().length()>0){
                holder.alphabetView.setText("");
                if(contact.getName().length()>0 && (contact.getName().charAt(0)>='A' && contact.getName().charAt(0)<='Z'
                        || contact.getName().charAt(0)>='a' && contact.getName().charAt(0)<='z')){
                    holder.alphabetView.setText((contact.getName().charAt(0)+"").toUpperCase());
                    holder.profileImageView.setImageDrawable(null);
                }else{

                    holder.profileImageView.setImageResource(R.drawable.ic_services_profile_placeholder);

                }
                // A time of "3 hours" renders as ", 3 hours ago"; an empty or null value clears
                // the text, so a recycled row keeps no old suffix.
                if(contact.getTimeAgo()!=null && contact.getTimeAgo().length()>0){
                    holder.hoursAgoView.setText(", "+contact.getTimeAgo()+" ago");
                }

                    else{
                        holder.hoursAgoView.setText("");
                    }


            }
            holder.callLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The first number is read at tap time, so a later tap sees any rewrite an
                        // earlier tap stored.
                        String modifiedPhone = contact.getPhoneList().get(0);

                        // Anything shorter than ten characters fails at once; the length counts
                        // every character, not only digits.
                        if(modifiedPhone.length() < 10){
                            AppUtils.getInstance().showToast( fragment.getResources().getString(R.string.invalid_phone_number),fragment.getContext());

                        }
                        else {
                            // Strip a +91 country code or a leading 0 down to the 10-digit number

                            if(modifiedPhone.startsWith("+91") && modifiedPhone.length() == 13){
                                // E.g. "+919876543210" (13 characters) becomes "9876543210" and
                                // replaces the first entry in the contact's own phone list. The
                                // change therefore stays on the model, but the phone text view
                                // keeps showing the old value until the row is rebound.
                                modifiedPhone = modifiedPhone.substring(3);
                                contact.getPhoneList().set(0,modifiedPhone);
                                if (callback != null) {
                                    callback.onItemAction(contact, view, holder.getAdapterPosition());
                                }
                                Log.e("FamilyAddFromContact","contains +91");

                            }
                            else if(modifiedPhone.startsWith("0") && modifiedPhone.length()==11){

                                    // E.g. "09876543210" (11 characters) becomes "9876543210" and
                                    // is stored back the same way.
                                    modifiedPhone = modifiedPhone.substring(1);
                                    contact.getPhoneList().set(0,modifiedPhone);
                                    Log.e("FamilyAddFromContact","contains 0");
                                    if (callback != null) {
                                        callback.onItemAction(contact, view, holder.getAdapterPosition());
                                    }
                                }


                            else if(modifiedPhone.length() == 10){
                                Log.e("FamilyAddFromContact","contains 10 char");
                                if (callback != null) {
                                    callback.onItemAction(contact, view, holder.getAdapterPosition());
                                }
                            }
                            else {
                                // Anything else with ten or more characters is rejected with the
                                // same toast, such as a 12-character number or a 13-character one
                                // without +91.
                                AppUtils.getInstance().showToast(fragment.getResources().getString(R.string.invalid_phone_number), fragment.getContext());
                            }
                        }

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });


        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching, since the RecyclerView adds the row itself; the parent is
        // passed so the layout's size parameters apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_admin_refer_contact, parent, false);
        return new ContactViewHolder(view);
    }

    public void setCallback(ItemActionCallback<Object> callback) {
        this.callback = callback;
    }

    /**
     * Holds the views of one contact row; callLayout is the tap target wired up in
     * onBindViewHolder.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView phoneView;
        public ImageView profileImageView;
        public LinearLayout callLayout;
        public TextView alphabetView;
        public TextView hoursAgoView;
        public ContactViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name_text_view);
            phoneView = (TextView) itemView.findViewById(R.id.phone_number_text_view);
            profileImageView = (ImageView) itemView.findViewById(R.id.profile_image_view);
            callLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout);
            ImageView imageView=(ImageView)itemView.findViewById(R.id.selectedImageView);
            alphabetView=(TextView)itemView.findViewById(R.id.alphabetTextView);
            hoursAgoView=(TextView)itemView.findViewById(R.id.hoursAgoTextView);
        }
    }
}
