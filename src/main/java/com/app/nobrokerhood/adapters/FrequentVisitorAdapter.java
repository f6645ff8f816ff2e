/*
 * Shows frequent visitors as round letter avatars that can be toggled on and off for a guest
 * invite. Each tap flips the contact's selected flag and reports it to analytics. When the host
 * fragment is an InviteGuestTabFragment, the tap also passes the contact to the
 * InviteGuestActivity's add or remove method, and then every row is rebound. Each bind then
 * updates that fragment's add button, enabling it while at least one contact is selected.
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

import com.amulyakhare.textdrawable.TextDrawable;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.InviteGuestActivity;
import com.app.nobrokerhood.fragments.BaseFragment;
import com.app.nobrokerhood.fragments.InviteGuestTabFragment;
import com.app.nobrokerhood.models.Contact;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class FrequentVisitorAdapter extends RecyclerView.Adapter<FrequentVisitorAdapter.FrequentVisitorViewHolder> {
    private List<Contact> contacts;
    private BaseFragment fragment;

    public FrequentVisitorAdapter(List<Contact> contacts, BaseFragment fragment) {
        this.contacts = contacts;
        this.fragment = fragment;
    }

    /**
     * Scans the list and stops at the first selected contact; an empty list or no selection gives
     * false.
     */
    private boolean hasSelectedContact() {
        boolean hasSelected = false;
        for (Contact contact : contacts) {
            if (contact.isSelected()) {
                hasSelected = true;
                break;
            }
        }
        Log.e("Jordan", "toggleButton: " + hasSelected);
        return hasSelected;

    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(FrequentVisitorViewHolder holder, int position) {
        try {
            Contact contact = contacts.get(position);
            // A color of 0 marks a contact that has none yet; a random entry of
            // frequentVisitorColors is picked once and stored on the contact, so the avatar keeps
            // its color across rebinds.
            if (contact.getColor() == 0) {
                int[] colors = fragment.getResources().getIntArray(R.array.frequentVisitorColors);
                Random random = new Random();
                int color = colors[random.nextInt(colors.length)];
                contact.setColor(color);
            }
            holder.nameText.setText(contact.getName());
            // The avatar shows the upper-cased first character of the name; an empty name leaves
            // the holder's previous image in place.
            if (contact.getName().length() > 0) {
                String oneLetter = String.valueOf(contact.getName().charAt(0));
                TextDrawable drawable = TextDrawable.builder().buildRound(oneLetter.toUpperCase(), contact.getColor());
                holder.profileImage.setImageDrawable(drawable);
            }

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The flag is read at tap time, so tapping a selected contact deselects it and
                    // tapping an unselected one selects it.
                    if (contact.isSelected()) {
                        AppUtils.getInstance().logAnalyticsEvent("InviteGuest", "FrequentVisitors-deselect", new HashMap<>());

                        contact.setSelected(false);
                        if (fragment != null && fragment instanceof InviteGuestTabFragment) {
                            ((InviteGuestActivity) fragment.getActivity()).removeContact(contact);
                        }
                    } else {
                        AppUtils.getInstance().logAnalyticsEvent("InviteGuest", "FrequentVisitors-select", new HashMap<>());


                        contact.setSelected(true);
                        if (fragment != null && fragment instanceof InviteGuestTabFragment) {
                            ((InviteGuestActivity) fragment.getActivity()).addContact(contact);
                        }
                    }
                    // Rebinds all rows so the avatar, the tick and the add button reflect the
                    // change.
                    notifyDataSetChanged();

                }
            });
            // Selected contacts show the tick and a plain green circle in place of the letter
            // avatar, with the name in green.
            if (contact.isSelected()) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
                final TextDrawable drawable = TextDrawable.builder().buildRound("", fragment.getResources().getColor(R.color.button_green));
                holder.profileImage.setImageDrawable(drawable);
                holder.nameText.setTextColor(fragment.getResources().getColor(R.color.button_green));
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
                holder.nameText.setTextColor(fragment.getResources().getColor(R.color.text_color));
            }

            // Runs on every bind, so the add button's enabled state and text follow the selection
            // after each change.
            if (fragment != null && fragment instanceof InviteGuestTabFragment) {
                ((InviteGuestTabFragment) fragment).setAddButtonEnabled(hasSelectedContact());
                ((InviteGuestTabFragment) fragment).updateAddButtonText();
            }

        } catch (Exception e) {
            // A failure while binding is logged with its position and leaves the row partly filled
            // instead of crashing the list.
            Log.e("crahed position", "" + position);
            Logger.logException(e);
        }
    }

    @Override
    public FrequentVisitorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.horizontal_contact_item, parent, false);
        FrequentVisitorViewHolder viewHolder = new FrequentVisitorViewHolder(v);
        return viewHolder;
    }

    public class FrequentVisitorViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView profileImage;
        public LinearLayout container;
        public ImageView selectedIcon;

        public FrequentVisitorViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name_text_view);
            profileImage = itemView.findViewById(R.id.profile_image_view);
            container = itemView.findViewById(R.id.linear_layout);
            selectedIcon = itemView.findViewById(R.id.selectedImageView);
        }
    }
}
