/*
 * Shows a chat contact list in a RecyclerView that mixes contact rows with group-action rows
 * (create a group, start a forum discussion, join public groups), picked per item by UserContact's
 * layout type. On each bind a click handler is set that routes each tap. Action rows are
 * recognised by their title text, contacts are toggled in selection mode, blocked contacts are
 * refused, and other contacts go to the ContactActionListener. The chosen contacts are kept in
 * selectedContacts, in step with each contact's own selected flag. Contacts whose id appears in
 * the stored blockedUsersByMe string get an UnBlock button that deletes the block in Firebase and
 * updates that stored string.
 */
package com.app.nobrokerhood.adapters;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.CreateGroupActivity;
import com.app.nobrokerhood.activities.JoinPublicGroupActivity;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.activities.SelectContactActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.models.UserContact;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.DataKey;
import com.app.nobrokerhood.utilities.Logger;
import com.app.doorcore.preferences.PreferenceStore;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ContactListViewHolder> {
    /**
     * Raw list whose elements are cast to UserContact on every access, so any other element type
     * fails when a view type is asked for or a row is bound.
     */
    private List items;
    private ScreenshotFeedbackActivity activity;
    /**
     * When true, checkboxes are shown and taps toggle selection instead of opening the contact.
     */
    private boolean selectionMode;
    /**
     * Contacts chosen so far; addSelected keeps it free of duplicates as judged by equals.
     */
    private List selectedContacts = new ArrayList<>();
    private ContactActionListener listener;

    /**
     * Ids of users blocked by the current user, held as one string and searched with contains;
     * loaded once in the constructor and rewritten only after a successful unblock.
     */
    private String blockedIds = "";

    public ContactListAdapter(ScreenshotFeedbackActivity activity, List items, boolean selectionMode) {
        this.items = items;
        this.activity = activity;
        this.selectionMode = selectionMode;
        blockedIds = PreferenceStore.getInstance().getString(activity,
                "blockedUsersByMe", "");
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list so the RecyclerView simply shows nothing.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only ADD_MORE is told apart; every other layout type is reported as a contact row.
        if (((UserContact) items.get(position)).getLayoutType() == UserContact.CONTACT_LAYOUT.ADD_MORE) {
            return UserContact.CONTACT_LAYOUT.ADD_MORE.ordinal();
        } else {
            return UserContact.CONTACT_LAYOUT.CONTACT.ordinal();
        }
    }

    /**
     * Adds the contact only if it isn't already present, so binding a selected row again doesn't
     * grow the list.
     */
    public void addSelected(UserContact contact) {
        if (!selectedContacts.contains(contact)) {
            selectedContacts.add(contact);
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so later selections show up in it and changes
     * the caller makes affect the adapter.
     */
    public List<UserContact> getSelectedContacts() {
        return selectedContacts;
    }

    @Override
    public ContactListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // The view type is a CONTACT_LAYOUT ordinal from getItemViewType; 0 inflates the contact
        // row and 1 the group-action row, so these cases must match the enum's order.
        switch (viewType) {
            case 0:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_chat_sdk_row_contact, parent, false);
                return new ContactListViewHolder(v);
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.create_group_layout, parent, false);
                return new ContactListViewHolder(v);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(final ContactListViewHolder holder, int position) {
        final UserContact contact = (UserContact) items.get(position);
        // findViewById returns null when the inflated layout lacks the view, which is why the
        // checkbox is checked for null.
        if (holder.checkBox != null) {
            if (selectionMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // Syncs the model into selectedContacts: a contact already flagged as selected joins
            // the set when its row is bound.
            if (contact.isSelected()) {
                holder.checkBox.setChecked(true);
                contact.setSelected(true);
                addSelected(contact);
            } else {
                holder.checkBox.setChecked(false);
            }
        }

        // The click handler is replaced on every bind, so it always refers to the contact now
        // shown in this row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Action rows are identified by comparing their displayed title with string
                // resources, so these checks must stay in step with the titles set at the end of
                // onBindViewHolder.
                if (holder.titleText != null && activity.getResources().getString(R.string.create_a_group).equalsIgnoreCase(holder.titleText.getText().toString())) {
                    activity.startActivity(new Intent(activity, CreateGroupActivity.class));
                } else if (holder.titleText != null && activity.getResources().getString(R.string.start_discussion_in_forum).equalsIgnoreCase(holder.titleText.getText().toString())) {
                    if (listener != null) {
                        listener.onForumClicked();
                    }
                } else if (holder.titleText != null && activity.getResources().getString(R.string.join_public_groups).equalsIgnoreCase(holder.titleText.getText().toString())) {
                    // Join public groups closes this screen before opening the join screen, and
                    // does so only when a listener is set.
                    if (listener != null) {
                        activity.finish();
                        activity.startActivity(new Intent(activity, JoinPublicGroupActivity.class));
                    }
                } else if (selectionMode) {
                    // On deselection the listener is called after the flag is cleared; on
                    // selection it is called before the flag is set, so it still sees the contact
                    // as unselected.
                    if (contact.isSelected()) {
                        selectedContacts.remove(contact);
                        contact.setSelected(false);
                        if (listener != null) {
                            listener.onContactDeselected(contact);
                        }
                    } else {
                        if (listener != null) {
                            listener.onContactSelected(contact);
                        }
                        contact.setSelected(true);
                        addSelected(contact);
                    }
                    // Rebinds every row so the checkbox states follow the new selection.
                    notifyDataSetChanged();
                } else if (holder.dateTimeText != null && AppUtils.getInstance().getAuthUserId(activity) != null && contact.getBlockedBy() != null && contact.getBlockedBy().contains(AppUtils.getInstance().getAuthUserId(activity))) {
                    AppUtils.getInstance().showToast("Cannot chat with Blocked users", activity);
                } else {
                    if (listener != null) {
                        listener.onContactOpened(contact);
                    }
                }

            }
        });

        // Contact
        if (contact.getLayoutType() == UserContact.CONTACT_LAYOUT.CONTACT) {
            // Name, flat and picture are bound only for contact rows; action rows get a title and
            // an icon below.
            holder.nameText.setText(contact.getName());
            holder.flatText.setText(contact.getFlats());
            // In a commercial society a non-empty designation replaces the flats text.
            if (AppUtils.isCurrentSocietyCommercial() && !TextUtils.isEmpty(contact.getDesignation())) {
                holder.flatText.setText(contact.getDesignation());
            }
            // Set image if it isn't null
            if (contact.getPictureURL() != null) {
                // Loads the picture cropped to a circle, with the profile placeholder shown while
                // loading and on error; tapping it opens a zoomed view.
                Glide.with(activity).load(contact.getPictureURL()).apply(new RequestOptions().placeholder(R.drawable.ic_services_profile_placeholder).error(R.drawable.ic_services_profile_placeholder).circleCrop()).into(holder.profileImage);
                holder.profileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.getInstance().showZoomImage(activity, contact.getPictureURL());
                    }
                });
            } else {
                // Clears any zoom listener left from an earlier binding of this recycled holder,
                // so a contact without a picture doesn't open another contact's picture.
                holder.profileImage.setOnClickListener(null);
                Glide.with(activity).load(R.drawable.ic_services_profile_placeholder).apply(new RequestOptions().circleCrop()).into(holder.profileImage);

            }
            // A contact counts as blocked by me when its Firebase id occurs anywhere in
            // blockedIds; such rows show an UnBlock button in the date/time text view.
            if (holder.dateTimeText != null && AppUtils.getInstance().getAuthUserId(activity) != null && blockedIds.contains(contact.getFirebaseId())) {
                holder.dateTimeText.setVisibility(View.VISIBLE);
                holder.dateTimeText.setText("UnBlock");
                holder.dateTimeText.setTextColor(activity.getResources().getColor(R.color.white));
                holder.dateTimeText.setPadding(15, 15, 15, 15);
                holder.dateTimeText.setBackground(activity.getDrawable(R.drawable.green_button));
                // Replaces the routing click handler with one that does nothing, so tapping a
                // blocked row neither selects nor opens it; only the UnBlock button reacts.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                holder.dateTimeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Asks for confirmation first; the negative button only dismisses the
                        // dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage("Are you sure you want to unblock?");
                        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final String currentUser = AppUtils.getInstance().getAuthUserId(activity);
                                final String blockUserID = contact.getFirebaseId();
                                final String societyId = AppUtils.getInstance().getSelectedSocietyId(activity);
                                DatabaseReference chatRef = FirebaseDatabase.getInstance().getReference();
                                // Both block records live under the chat users node of the
                                // currently selected society.
                                DatabaseReference mHardRef = chatRef.child(DataKey.CHAT.value + "/" + societyId + "/" + DataKey.USERS.value);
                                HashMap<String, Object> childUpdates = new HashMap<>();
                                // Setting a path to null in updateChildren deletes it, and both
                                // deletions go in one update: with me as A and the contact as B,
                                // it removes B/blockedBy/A and A/blockedId/B.
                                childUpdates.put(blockUserID + "/blockedBy/" + currentUser, null);
                                childUpdates.put(currentUser + "/blockedId/" + blockUserID, null);
                                System.out.println(Arrays.asList(childUpdates));
                                // The progress dialog covers the network round trip and is
                                // dismissed first in the completion callback, whatever the result.
                                final ProgressDialog progressDialog = new ProgressDialog(activity);
                                progressDialog.setMessage("Loading...");
                                progressDialog.show();
                                mHardRef.updateChildren(childUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        try {
                                            progressDialog.dismiss();

                                            if (task.isSuccessful()) {
                                                AppUtils.getInstance().showGreenToast(contact.getName() + " has been unblocked", activity);
                                                // Local state changes only on success: the contact's
                                                // blockedId is cleared, every occurrence of its id
                                                // is removed from blockedIds, and the result is
                                                // saved under the key the constructor reads.
                                                contact.setBlockedId("");
                                                blockedIds = blockedIds.replaceAll(contact.getFirebaseId(), "");
                                                PreferenceStore.getInstance().putString(DoorAppController.getInstance(), "blockedUsersByMe", blockedIds);
                                                // Rebinding lets this row drop the UnBlock button
                                                // and get the normal click handler back.
                                                notifyDataSetChanged();
                                                // hideSearchField is called only when the host
                                                // activity is a SelectContactActivity.
                                                if (activity != null && activity instanceof SelectContactActivity) {
                                                    ((SelectContactActivity) activity).hideSearchField();
                                                }
                                            } else {
                                                AppUtils.getInstance().showToast(activity.getResources().getString(R.string.something_went_wrong), activity);
                                            }

                                        } catch (Exception e) {
                                            // Any exception while updating the screen after
                                            // completion is logged, not rethrown.
                                            Logger.logException(e);
                                        }
                                    }
                                });
                            }
                        });
                        builder.setNegativeButton(android.R.string.no, null);
                        builder.show();
                    }
                });
            } else {
                // Contacts that aren't blocked hide the button, which a recycled holder may still
                // be showing from a blocked contact.
                holder.dateTimeText.setVisibility(View.GONE);
            }

        } else {
            // First button
            if (position == 0) {
                // Action rows are expected at positions 0 to 2; an action item at any other
                // position keeps whatever title and icon its holder last had.
                holder.titleText.setText(R.string.create_a_group);
                holder.iconImage.setImageResource(R.drawable.ic_group_add_black_24dp);
            }
            // Second button
            else if (position == 1) {
                holder.titleText.setText(R.string.start_discussion_in_forum);
                holder.iconImage.setImageResource(R.drawable.ic_forum);
            }
            // Third button
            else if (position == 2) {
                holder.titleText.setText(R.string.join_public_groups);
                holder.iconImage.setImageResource(R.drawable.ic_add_public_group);
            }
        }
    }


    /**
     * One holder class serves both layouts; any field whose id is absent from the inflated layout
     * stays null.
     */
    class ContactListViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, flatText, titleText, dateTimeText;
        ImageView profileImage;
        ImageView iconImage;
        CheckBox checkBox;

        public ContactListViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.nameTextView);
            flatText = itemView.findViewById(R.id.flatTextView);
            profileImage = itemView.findViewById(R.id.img_profile_picture);

            titleText = itemView.findViewById(R.id.titleTextView);
            iconImage = itemView.findViewById(R.id.iconImageView);
            checkBox = itemView.findViewById(R.id.checkbox);
            dateTimeText = itemView.findViewById(R.id.dateTimeTextView);
        }
    }

    /**
     * With no listener set, forum taps, join-public-groups taps and opening a contact do nothing,
     * and selection changes still happen but aren't reported.
     */
    public void setListener(ContactActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks the host implements to react to taps in the list.
     */
    public interface ContactActionListener {
        void onContactSelected(UserContact contact);

        void onContactOpened(UserContact contact);

        void onForumClicked();

        void onContactDeselected(UserContact contact);
    }
}
