/*
 * Shows a chat group's details and member list, and lets the group's owners edit the group, add,
 * promote or remove members, or leave it. onCreate reads the thread from the launching intent and
 * the signed-in user from the local SugarRecord store. initViews then builds contacts as a header
 * row, one row per non-deleted member and a footer row, and GroupAdapter renders each row by its
 * type. Each member change is sent as one multi-path updateChildren call under chat/<society id>
 * in Firebase, which also writes a type 5 system message as the thread's lastMessage and as a new
 * pushed message. Local state changes only after that write succeeds, and onActivityResult takes
 * in edits and added members, with groupChanged deciding whether leaving the screen returns the
 * updated contacts and thread to the caller.
 */
package com.app.nobrokerhood.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.models.ThreadDetails;
import com.app.nobrokerhood.models.UserContact;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.DataKey;
import com.app.nobrokerhood.utilities.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import com.orm.SugarRecord;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity-level clicks come here for the toolbar back arrow and add icon. The same ids are
 * handled again by GroupAdapter.onClick for views inside list rows.
 */
public class GroupDetailActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {
    private final String logTag = GroupDetailActivity.class.getName();
    /**
     * Thread read from the "bundle_key" extra. Its name, description, picture and type are changed
     * in place when EditGroupActivity returns, and it is sent back in the result.
     */
    private ThreadDetails threadDetails;
    /**
     * memberCountTextView is assigned by ContactViewHolder when a row containing textView3 is
     * inflated, so it stays null, and updateMemberCount does nothing, until such a row exists.
     * groupNameTextView is the toolbar title.
     */
    private TextView memberCountTextView, groupNameTextView;
    /**
     * profileImageView is likewise assigned from a row holding that id, and loadGroupImage returns
     * without loading while it is null.
     */
    private ImageView profileImageView, addImageView, backImageView;
    private ProgressDialog progressDialog;
    /**
     * Adapter data. initViews and the 1018 result put a HEADER row first and a FOOTER row last
     * with members between them; updateMemberCount and checkAdminBeforeExit subtract 2 for these
     * rows.
     */
    private List<UserContact> contacts = new ArrayList<>();
    /**
     * Local record of the signed-in user, whose name is written into every system message.
     */
    private UserContact currentUser;
    private Vibrator vibrator;
    /**
     * Set after any successful promotion, removal, edit result or member selection. When true,
     * back navigation returns contacts and threadDetails with RESULT_OK.
     */
    private boolean groupChanged = false;
    /**
     * True only when the signed-in user's thread status is owner. It gates editing, adding members
     * and the long-press member menu.
     */
    private boolean isAdmin = false;
    private String userFirebaseId;
    /**
     * Firebase ids of members whose status is owner, kept free of repeats by contains checks.
     * Passed to SelectContactActivity as admin_keys and checked before an owner leaves.
     */
    private ArrayList<String> adminIds = new ArrayList<>();
    private GroupAdapter adapter;
    private RecyclerView contactListRecyclerView;

    /**
     * Any exception here is logged and skips initViews, leaving the screen unbuilt. That includes
     * get(0) throwing when no local UserContact row matches the signed-in id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        try {
            AppUtils.getInstance().logAnalyticsEvent("Chat", "ViewGroup", new HashMap<String, String>());
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Emptied before initViews refills it from the thread's owner entries.
            adminIds.clear();
            userFirebaseId = AppUtils.getInstance().getAuthUserId(this);


            if (getIntent() != null && getIntent().hasExtra("bundle_key")) {
                threadDetails = getIntent().getParcelableExtra("bundle_key");
                Logger.error(logTag, logTag);
            }
            // With no auth id, currentUser stays null.
            if (!TextUtils.isEmpty(userFirebaseId)) {
                currentUser = SugarRecord.find(UserContact.class, "FIREBASE_ID = ?", userFirebaseId).get(0);
            }
            initViews();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Called only from the OK button of confirmExitGroup, and only when isAdmin is true.
     */
    private void checkAdminBeforeExit() {
        // Exit is blocked when no admin is recorded, or when this user is the only admin while
        // others remain; a lone admin who is the sole member may leave. contacts also holds the
        // HEADER and FOOTER rows, so the members are two fewer.
        if (adminIds.isEmpty() || (adminIds.size() <= 1 && contacts.size() - 2 != 1)) {
            Logger.verbose("checkAdminExitsOrNot", "at least 1 admin req ::" + adminIds.size());
            // Example: adminIds holds only this user and contacts has size 5 (three members). 5 -
            // 2 = 3, which is not 1, so exit is blocked. With size 3 (one member) the result is 1
            // and exitGroup runs.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Alert!");
            alertDialog.setMessage("At least 1 admin required to exit.");
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.create().show();

        } else {
            Logger.verbose("checkAdminExitsOrNot", "admin exits::" + adminIds.size());
            exitGroup();
        }

    }

    /**
     * Renders contacts by the type getItemViewType reports. Type 1 is the header with group name,
     * type, description and picture, type 2 is the footer with add-members and exit controls, and
     * type 0 is a member row. Header and footer clicks go to this adapter's onClick.
     */
    public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.ContactViewHolder> implements View.OnClickListener {


        /**
         * viewType must be one of the values getItemViewType returns. Any other value would yield
         * a null holder, but only 0, 1 and 2 are ever returned.
         */
        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ContactViewHolder viewHolder = null;
            if (viewType == 0) { //for contact
                View view =
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.my_chat_sdk_row_contact, parent,
                                false);
                viewHolder = new ContactViewHolder(view);
            } else if (viewType == 1) {//header
                View view =
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.group_detail_profile_header, parent,
                                false);
                viewHolder = new ContactViewHolder(view);
            } else if (viewType == 2) {//footer
                View view =
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.group_detail_profile_footer, parent,
                                false);
                viewHolder = new ContactViewHolder(view);
            }
            return viewHolder;
        }


        @Override
        public void onBindViewHolder(final ContactViewHolder holder, final int position) {
            try

            {
                // Binding the header also refreshes the member count, because it runs after the
                // holder for this row has captured memberCountTextView.
                if (contacts.get(position).getLayoutType() != null && contacts.get(position).getLayoutType() == UserContact.CONTACT_LAYOUT.HEADER) {

                    holder.changeProfileImageLayout.setOnClickListener(this);
                    holder.groupDescriptionLayout.setOnClickListener(this);
                    holder.descriptionTextView.setOnClickListener(this);
                    if (threadDetails.getDetails() != null && threadDetails.getDetails().getName() != null) {
                        holder.groupNameTextView.setText(threadDetails.getDetails().getName());
                    }

                    // Type_v4 1 shows Private and 3 shows Public. Any other value leaves whatever
                    // text and icon the reused holder last showed.
                    if (threadDetails.getDetails() != null && threadDetails.getDetails().getType_v4() == 1) {
                        holder.groupTypeTextView.setText("Private");
                        Glide.with(GroupDetailActivity.this).load(R.drawable.private_chat_orange_icon).into(holder.groupTypeImageView);
                    } else if (threadDetails.getDetails() != null && threadDetails.getDetails().getType_v4() == 3) {
                        holder.groupTypeTextView.setText("Public");
                        Glide.with(GroupDetailActivity.this).load(R.drawable.public_group_icon).into(holder.groupTypeImageView);
                    }

                    if (threadDetails.getDetails() != null && threadDetails.getDetails().getGroupDescription() != null)

                    {
                        holder.descriptionTextView.setText(threadDetails.getDetails().getGroupDescription());
                    }

                    // A null URL skips loading. An empty one is passed to loadGroupImage, which
                    // returns at once for empty input.
                    if (threadDetails.getDetails() != null && threadDetails.getDetails().getPictureURL() != null) {
                        if (!TextUtils.isEmpty(threadDetails.getDetails().getPictureURL())) {
                            loadGroupImage(threadDetails.getDetails().getPictureURL());
                        } else {
                            loadGroupImage("");
                        }
                    }

                    // Runs on every header bind, so the count follows contacts after each
                    // notifyDataSetChanged.
                    updateMemberCount();


                } else if (contacts.get(position).

                        getLayoutType() != null && contacts.get(position).

                        getLayoutType() == UserContact.CONTACT_LAYOUT.FOOTER)

                {
                    holder.

                            exitAndDeleteTextView.

                            setOnClickListener(this);

                    holder.

                            addMembersLayout.

                            setOnClickListener(this);

                    // Only owners see the add-members control; the exit control is shown to every
                    // user.
                    if (isAdmin) {
                        holder.addMembersLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.addMembersLayout.setVisibility(View.GONE);
                    }
                } else

                {

                    final UserContact contact = contacts.get(position);
                    // Removes the row from the local list only; no Firebase write is made.
                    holder.clearImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            contacts.remove(contact);
                            adapter.notifyDataSetChanged();
                            updateMemberCount();
                        }
                    });

                    // An isAdmin of 1 marks an owner, as set in initViews or makeAdmin.
                    if (contact.getIsAdmin() == 1)

                    {
                        holder.adminTextView.setVisibility(View.VISIBLE);
                    } else

                    {
                        holder.adminTextView.setVisibility(View.GONE);
                    }


                    holder.clearImageView.setVisibility(View.GONE);
                    holder.nameTextView.setText(contact.getName());
                    holder.flatTextView.setText(contact.getFlats());
                    if (contact.getPictureURL() != null)

                    {

                        // Remote pictures show a small spinner while loading and the generic
                        // profile image if loading fails, all cropped to a circle.
                        Glide.with(GroupDetailActivity.this).load(contact.getPictureURL()).apply(new RequestOptions().placeholder(R.drawable.progress_bar_small).error(R.drawable.ic_services_profile_placeholder).circleCrop()).into(holder.profilePictureView);

                    } else

                    {
                        Glide.with(GroupDetailActivity.this).load(R.drawable.ic_services_profile_placeholder).apply(new RequestOptions().circleCrop()).into(holder.profilePictureView);
                    }

                    // A long press vibrates for 50 ms every time. It opens the promote/remove menu
                    // only when the signed-in user is an owner and this member is not.
                    holder.itemView.

                            setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    vibrator.vibrate(50);
                                    //0 mean contact is not admin
                                    if (isAdmin && contact.getIsAdmin() != 1) {
                                        showMemberOptions(contact, position);
                                    } else {
                                        Logger.verbose("user_make_admin", "not an admin");
                                    }

                                    // Returning false leaves the long click unconsumed.
                                    return false;
                                }
                            });

                }

            } catch (Exception e) {
                Logger.logException(e);
            }


        }

        @Override
        public int getItemCount() {
            // The count includes the header and footer rows.
            return contacts.size();
        }

        /**
         * Maps each row's layout type to the view type used in onCreateViewHolder: HEADER gives 1,
         * FOOTER gives 2, and anything else, including a null type, gives 0.
         */
        @Override
        public int getItemViewType(int position) {
            if (contacts.get(position).getLayoutType() != null && contacts.get(position).getLayoutType() == UserContact.CONTACT_LAYOUT.HEADER) {
                return 1;
            } else if (contacts.get(position).getLayoutType() != null && contacts.get(position).getLayoutType() == UserContact.CONTACT_LAYOUT.FOOTER) {
                return 2;
            } else
                return 0;
        }


        /**
         * Handles controls bound in header and footer rows. The cases repeat the activity's
         * onClick, so either listener produces the same behaviour.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.add_image_view:
                case R.id.groupDescriptionLinearLayout:
                case R.id.descriptionTextView:
                    openEditGroup();
                    break;
                case R.id.addMembersRelativeLayout:
                    // Without a network connection, a toast is shown and selection does not start.
                    if (!AppUtils.getInstance().isNetworkConnected(getApplicationContext())) {
                        AppUtils.getInstance().showToast(getString(R.string.internet_not_available), getApplicationContext());
                        return;
                    }
                    Intent intent = new Intent(getApplicationContext(), SelectContactActivity.class);
                    ArrayList<UserContact> list = new ArrayList<>();
                    // Only rows with isAdmin 0 are offered for selection. Owners are merged back
                    // from contacts when the result arrives in onActivityResult.
                    for (UserContact contact : contacts) {
                        if (contact.getIsAdmin() == 0)
                            list.add(contact);
                    }
                    Logger.verbose("search_contact_issue", "Sending size:" + list.size());
                    intent.putParcelableArrayListExtra("bundleListModel", list);
                    intent.putExtra("bundle_key", "multipleItemSelection");
                    intent.putExtra("thread_info", threadDetails);
                    intent.putStringArrayListExtra("admin_keys", adminIds);
                    intent.putExtra("add_removed_member", true);
                    // Request code 1018 is matched in onActivityResult.
                    startActivityForResult(intent, 1018);
                    break;
                case R.id.back_image_view:
                    if (groupChanged) {
                        Logger.verbose("checkingd_data", "size::" + contacts.size());
                        Intent data = new Intent();
                        data.putParcelableArrayListExtra("bundleListModel", (ArrayList<? extends Parcelable>) contacts);
                        // Returns the same result as onBackPressed.
                        data.putExtra("thread_info", threadDetails);
                        setResult(RESULT_OK, data);
                    }
                    finish();
                    break;
                case R.id.changeProfileImageRelativeLayout:
                    startEditGroup(true);
                    break;
                case R.id.exitAndDeleteGroupTextView:
                    confirmExitGroup();
                    break;
            }
        }


        /**
         * One holder class serves all three layouts. findViewById returns null for ids the
         * inflated layout lacks, so each row type fills only its own fields.
         */
        class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView nameTextView, flatTextView, adminTextView, exitAndDeleteTextView, groupTypeTextView,
                    groupNameTextView, descriptionTextView;
            ImageView profilePictureView, clearImageView, groupTypeImageView;
            RelativeLayout changeProfileImageLayout, addMembersLayout;
            LinearLayout groupDescriptionLayout;

            public ContactViewHolder(View itemView) {
                super(itemView);
                nameTextView = itemView.findViewById(R.id.nameTextView);
                flatTextView = itemView.findViewById(R.id.flatTextView);
                profilePictureView = itemView.findViewById(R.id.img_profile_picture);
                TextView titleTextView = itemView.findViewById(R.id.titleTextView);
                ImageView iconImageView = itemView.findViewById(R.id.iconImageView);

                clearImageView = itemView.findViewById(R.id.clearImageView);
                adminTextView = itemView.findViewById(R.id.adminTextView);
                changeProfileImageLayout = itemView.findViewById(R.id.changeProfileImageRelativeLayout);
                exitAndDeleteTextView = itemView.findViewById(R.id.exitAndDeleteGroupTextView);
                groupDescriptionLayout = itemView.findViewById(R.id.groupDescriptionLinearLayout);

                ImageView addImageView = itemView.findViewById(R.id.add_image_view);

                groupTypeTextView = itemView.findViewById(R.id.groupTypeTextView);

                groupTypeImageView = itemView.findViewById(R.id.groupTypeImageView);

                groupNameTextView = itemView.findViewById(R.id.groupNameTextView);

                descriptionTextView = itemView.findViewById(R.id.descriptionTextView);

                // Writes the activity's memberCountTextView and profileImageView from whichever
                // row holds these ids. This is how the activity reaches views that live inside a
                // list row.
                if (itemView.findViewById(R.id.textView3) != null) {
                    Logger.error(logTag, "initializing count");
                    memberCountTextView = itemView.findViewById(R.id.textView3);
                }
                addMembersLayout = itemView.findViewById(R.id.addMembersRelativeLayout);
                if (itemView.findViewById(R.id.profileImageView) != null) {
                    Logger.error(logTag, "initializing profileImageView");
                    profileImageView = itemView.findViewById(R.id.profileImageView);
                }

            }

            @Override
            public void onClick(View v) {

            }
        }


    }

    /**
     * Removes a member with a single updateChildren call. Setting the member's
     * users/<id>/threads/<key> entry to null deletes it, and the thread's users entry for the
     * member gets a deleted server timestamp. A system message is written too. position indexes
     * contacts, header included, and is used to drop the row once the write succeeds.
     */
    private void removeMember(final UserContact contact, final int position) {
        showProgress("Removing user...");
        final DatabaseReference firebaseDatabaseRef = FirebaseDatabase.getInstance().getReference()
                .child("chat")
                .child(AppUtils.getInstance().getSelectedSocietyId(this));

        Map<String, Object> chatThreadsUpdates = new HashMap<>();

        chatThreadsUpdates.put("users/" + contact.getFirebaseId() + "/" + "threads/" + threadDetails.getFirebaseKey(), null);

        chatThreadsUpdates.put("threads/" + threadDetails.getFirebaseKey() + "/" + "users/" + contact.getFirebaseId() + "/" + "deleted", ServerValue.TIMESTAMP);
        HashMap<String, Object> lastMessage = new HashMap<String, Object>();
        lastMessage.put(DataKey.DATE.value, ServerValue.TIMESTAMP);
        String text = currentUser.getName() + " has removed " + "\"" + contact.getName() + "\"" + " from the group";
        // JSONObject.quote escapes quotes and backslashes in the text and wraps it in quotes, so
        // names containing quotes keep the json field valid.
        String json = "{\"text\": " + JSONObject.quote(text) + "}";
        lastMessage.put(DataKey.JSON.value, json);
        lastMessage.put(DataKey.PAYLOAD.value, text);
        lastMessage.put(DataKey.TYPE.value, 5);
        lastMessage.put(DataKey.USER_FIREBASE_ID.value, userFirebaseId);
        // Reads the sender's name again from the local store; get(0) throws if that row is absent.
        lastMessage.put(DataKey.USER_NAME.value, SugarRecord.find(UserContact.class, "FIREBASE_ID = ?", userFirebaseId).get(0).getName());
        chatThreadsUpdates.put("threads/" + threadDetails.getFirebaseKey() + "/" + "lastMessage", lastMessage);

        // push().getKey() only generates a new unique, time-ordered child key locally. The message
        // itself is written by the updateChildren call below, along with the other paths.
        String  pushId = firebaseDatabaseRef.child("threads/" + threadDetails.getFirebaseKey() + "/" + "messages").push().getKey();
        chatThreadsUpdates.put("threads/" + threadDetails.getFirebaseKey() + "/" + "messages" + "/" + pushId, lastMessage);


        // updateChildren applies every path in the map together, so the removal and its message
        // either all land or none do. ServerValue.TIMESTAMP is filled in by the server.
        firebaseDatabaseRef.updateChildren(chatThreadsUpdates)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Local state changes only on success. On failure the list stays as it was
                        // and a retry toast is shown.
                        if (task.isSuccessful()) {

                            AppUtils.getInstance().logAnalyticsEvent("Chat",
                                    "RemoveMember", new HashMap<String, String>());
                            if (adminIds.contains(contact.getFirebaseId())) {
                                adminIds.remove(contact.getFirebaseId());

                            }
                            // Makes leaving the screen return the shortened list.
                            groupChanged = true;
                            // contacts.remove(int) removes by index, so position must still point
                            // at this contact when the callback runs.
                            contacts.remove(position);
                            adapter.notifyDataSetChanged();
                            updateMemberCount();
                            dismissProgress();
                            AppUtils.getInstance().showGreenToast("User deleted successfully", GroupDetailActivity.this);
                            Logger.verbose("user_make_admin", "successfullyyyy make admin");
                        } else {
                            dismissProgress();
                            Logger.verbose("user_make_admin", "not  make admin");
                            AppUtils.getInstance().showToast(getString(R.string.something_went_wrong_please_try_again_in_some_time), GroupDetailActivity.this);

                        }
                    }
                });

    }

    /**
     * Does nothing when there is no dialog or it is no longer showing. Exceptions from dismissing
     * are logged.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Performs the same multi-path write as removeMember, but for the signed-in user and with a
     * left-group message. On success the caller gets RESULT_OK with left_group true instead of the
     * contacts list, and the groupChanged branch is not reached.
     */
    private void exitGroup() {
        showProgress("Exiting group...");
        final DatabaseReference firebaseDatabaseRef = FirebaseDatabase.getInstance().getReference()
                .child("chat")
                .child(AppUtils.getInstance().getSelectedSocietyId(this));

        Map<String, Object> chatThreadsUpdates = new HashMap<>();

        // Uses currentUser's Firebase id, the row onCreate loaded for userFirebaseId.
        chatThreadsUpdates.put("users/" + currentUser.getFirebaseId() + "/" + "threads/" + threadDetails.getFirebaseKey(), null);

        chatThreadsUpdates.put("threads/" + threadDetails.getFirebaseKey() + "/" + "users/" + currentUser.getFirebaseId() + "/" + "deleted", ServerValue.TIMESTAMP);

        HashMap<String, Object> lastMessage = new HashMap<String, Object>();
        lastMessage.put(DataKey.DATE.value, ServerValue.TIMESTAMP);
        String text = currentUser.getName() + " has left group";
        String json = "{\"text\": " + JSONObject.quote(text) + "}";
        lastMessage.put(DataKey.JSON.value, json);
        lastMessage.put(DataKey.PAYLOAD.value, text);
        lastMessage.put(DataKey.TYPE.value, 5);
        lastMessage.put(DataKey.USER_FIREBASE_ID.value, userFirebaseId);
        lastMessage.put(DataKey.USER_NAME.value, SugarRecord.find(UserContact.class, "FIREBASE_ID = ?", userFirebaseId).get(0).getName());
        chatThreadsUpdates.put("threads/" + threadDetails.getFirebaseKey() + "/" + "lastMessage", lastMessage);

        String  pushId = firebaseDatabaseRef.child("threads/" + threadDetails.getFirebaseKey() + "/" + "messages").push().getKey();
        chatThreadsUpdates.put("threads/" + threadDetails.getFirebaseKey() + "/" + "messages" + "/" + pushId, lastMessage);


        firebaseDatabaseRef.updateChildren(chatThreadsUpdates)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            dismissProgress();
                            AppUtils.getInstance().logAnalyticsEvent("Chat",
                                    "LeaveGroup", new HashMap<String, String>());

                            Intent intent = new Intent();
                            intent.putExtra("left_group", true);
                            setResult(RESULT_OK, intent);
                            finish();
                            Logger.verbose("user_make_admin", "successfullyyyy make admin");
                            AppUtils.getInstance().showGreenToast("Exit from group successfully", GroupDetailActivity.this);
                        } else {
                            dismissProgress();
                            Logger.verbose("user_make_admin", "not  make admin");
                            AppUtils.getInstance().showToast(getString(R.string.something_went_wrong_please_try_again_in_some_time), GroupDetailActivity.this);

                        }
                    }
                });

    }

    /**
     * Converts dp margins to pixels for the current display. For example, at density 2.0, 3 dp
     * gives 6 px and 6 dp gives 12 px, and the int cast drops any fraction. The icon is pinned to
     * the parent's right edge and centred vertically.
     */
    private RelativeLayout.LayoutParams buildAddImageParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int marginLeft = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
        int marginTop = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        int marginRight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        int marginBottom = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        return layoutParams;
    }

    /**
     * Sets up the toolbar and list, then builds contacts from threadDetails' users: a header, one
     * row per non-deleted user found in the local store, then a footer. The adapter is attached
     * before contacts is filled, and notifyDataSetChanged publishes the rows afterwards.
     */
    private void initViews() {

        addImageView = (ImageView) findViewById(R.id.add_image_view);

        addImageView.setImageResource(R.drawable.ic_action_name);
        addImageView.setVisibility(View.VISIBLE);
        // SRC_IN keeps only the icon's shape, drawn in text_color.
        addImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.text_color), PorterDuff.Mode.SRC_IN);

        addImageView.setLayoutParams(buildAddImageParams());
        View chatHeader = findViewById(R.id.titleRelativeLayout);
        backImageView = (ImageView) findViewById(R.id.back_image_view);
        backImageView.setColorFilter(ContextCompat.getColor(this, R.color.text_color), PorterDuff.Mode.SRC_IN);
        backImageView.setOnClickListener(this);
        groupNameTextView = (TextView) chatHeader.findViewById(R.id.titleTextView);
        groupNameTextView.setText(threadDetails.getDetails().getName());

        contactListRecyclerView = (RecyclerView) findViewById(R.id.contactListRecyclerView);
        contactListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GroupAdapter();
        contactListRecyclerView.setAdapter(adapter);
        registerForContextMenu(contactListRecyclerView);


        if (threadDetails != null) {
            if (threadDetails.getUsersList() != null && threadDetails.getUsersList().size() > 0) {
                contacts.add(new UserContact(UserContact.CONTACT_LAYOUT.HEADER));
                for (ThreadDetails.Users users : threadDetails.getUsersList()) {
                    try {
                        // A user missing from the local store makes get(0) throw. The catch logs
                        // the exception and skips only that user.
                        final UserContact contact = SugarRecord.find(UserContact.class, "FIREBASE_ID = ?", users.getUserId()).get(0);
                        // Status deleted hides the user. Status owner marks an admin, and when the
                        // owner is the signed-in user it also sets isAdmin. Any other status makes
                        // a plain member.
                        if (users.getStatus().equalsIgnoreCase("deleted")) {
                            continue;
                        } else if (users.getStatus().equalsIgnoreCase("owner") && users.getUserId().equalsIgnoreCase(userFirebaseId)) {
                            isAdmin = true;
                            contact.setIsAdmin(1);
                            adminIds.add(contact.getFirebaseId());
                        } else if (users.getStatus().equalsIgnoreCase("owner")) {
                            contact.setIsAdmin(1);
                            if (!adminIds.contains(contact.getFirebaseId()))
                                adminIds.add(contact.getFirebaseId());
                        } else {
                            contact.setIsAdmin(0);
                        }
                        contacts.add(contact);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                }
                contacts.add(new UserContact(UserContact.CONTACT_LAYOUT.FOOTER));

                updateMemberCount();
            }
        }
        // Sorts all rows by name; any exception from the comparator is logged and not rethrown.
        try {
            Collections.sort(contacts, new Comparator<UserContact>() {
                @Override
                public int compare(UserContact contact, UserContact other) {
                    return contact.getName().compareTo(other.getName());
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
        adapter.notifyDataSetChanged();

        // loadGroupImage ignores empty URLs and returns while profileImageView is still null,
        // which is why the picture is also loaded when the header row binds.
        if (threadDetails.getDetails() != null && threadDetails.getDetails().pictureURL != null) {
            String pictureURL = threadDetails.getDetails().getPictureURL();
            if (!TextUtils.isEmpty(pictureURL)) {
                loadGroupImage(pictureURL);
            } else {
                loadGroupImage("");
            }
        } else {
            loadGroupImage("");
        }
        addImageView.setOnClickListener(this);
    }

    /**
     * Promotes a member by writing owner to their thread status, the status initViews reads as
     * admin. The update also carries a type 5 system message built as in removeMember. On success
     * the id is added to adminIds once, the row at position is marked isAdmin 1, and groupChanged
     * is set.
     */
    private void makeAdmin(final UserContact contact, final int position) {
        showProgress("Making admin...");
        final DatabaseReference firebaseDatabaseRef = FirebaseDatabase.getInstance().getReference()
                .child("chat")
                .child(AppUtils.getInstance().getSelectedSocietyId(this));
        Map<String, Object> chatThreadsUpdates = new HashMap<>();

        HashMap<String, Object> lastMessage = new HashMap<String, Object>();
        lastMessage.put(DataKey.DATE.value, ServerValue.TIMESTAMP);
        String text = currentUser.getName() + " make " + " \"" + contact.getName() + "\"" + " as admin of group";
        String json = "{\"text\": " + JSONObject.quote(text) + "}";
        lastMessage.put(DataKey.JSON.value, json);
        lastMessage.put(DataKey.PAYLOAD.value, text);
        lastMessage.put(DataKey.TYPE.value, 5);
        lastMessage.put(DataKey.USER_FIREBASE_ID.value, userFirebaseId);
        lastMessage.put(DataKey.USER_NAME.value, SugarRecord.find(UserContact.class, "FIREBASE_ID = ?", userFirebaseId).get(0).getName());
        chatThreadsUpdates.put("threads/" + threadDetails.getFirebaseKey() + "/" + "lastMessage", lastMessage);

        String  pushId = firebaseDatabaseRef.child("threads/" + threadDetails.getFirebaseKey() + "/" + "messages").push().getKey();

        chatThreadsUpdates.put("threads/" + threadDetails.getFirebaseKey() + "/" + "messages" + "/" + pushId, lastMessage);
        chatThreadsUpdates.put("threads/" + threadDetails.getFirebaseKey() + "/" + "users/" + contact.getFirebaseId() + "/" + "status", "owner");


        firebaseDatabaseRef.updateChildren(chatThreadsUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    AppUtils.getInstance().logAnalyticsEvent("Chat",
                            "MakeAdmin", new HashMap<String, String>());

                    if (!adminIds.contains(contact.getFirebaseId())) {
                        adminIds.add(contact.getFirebaseId());
                    }
                    groupChanged = true;
                    contacts.get(position).setIsAdmin(1);
                    adapter.notifyDataSetChanged();
                    dismissProgress();
                    Logger.verbose("user_make_admin", "successfullyyyy make admin");
                } else {

                    dismissProgress();
                    Logger.verbose("user_make_admin", "not  make admin");
                    AppUtils.getInstance().showToast(getString(R.string.something_went_wrong_please_try_again_in_some_time), GroupDetailActivity.this);


                }
            }
        });
    }

    /**
     * Offers two entries, Make Group Admin at index 0 and Remove <name> at index 1, and dispatches
     * by the chosen entry's text, checking Make Group Admin first. Promoting or removing someone
     * who is already an owner only shows a toast.
     */
    private void showMemberOptions(final UserContact contact, final int position) {

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        final ArrayAdapter<String> optionsAdapter = new ArrayAdapter<String>(this, R.layout.remove_user_layout);
        optionsAdapter.add("Make Group Admin");
        optionsAdapter.add("Remove " + contact.getName());
        alertDialog.setAdapter(optionsAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String strName = optionsAdapter.getItem(which);

                // isAdmin is checked again here, although the long press opens this menu only for
                // owners.
                if (!isAdmin) {
                    AppUtils.getInstance().showToast("You are not admin!", GroupDetailActivity.this);
                    return;
                }
                if (strName.contains("Make Group Admin")) {

                    Logger.verbose("user_make_admin", "click on make admin");
                    if (contact.getIsAdmin() == 1) {
                        AppUtils.getInstance().showToast("User is already Admin!", GroupDetailActivity.this);
                    } else {
                        makeAdmin(contact, position);
                    }

                } else if (strName.contains("Remove")) {
                    if (contact.getIsAdmin() == 1) {
                        AppUtils.getInstance().showToast("User is admin,you can't remove", GroupDetailActivity.this);
                    } else {
                        removeMember(contact, position);
                    }

                    Logger.verbose("user_make_admin", "click on remove admin");
                }
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Does nothing for an empty URL, or before profileImageView has been captured from a list row.
     */
    private void loadGroupImage(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl) || profileImageView == null) {
            return;
        }

        Glide.with(this)
                .load(imageUrl)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.progress_bar_small)
                        .error(R.drawable.ic_services_profile_placeholder).circleCrop()).into(profileImageView);

        Logger.error(logTag, "initializing adding image");

    }

    /**
     * Each call creates a new dialog and replaces the field, so dismissProgress closes only the
     * latest one. An empty message falls back to Please wait.
     */
    private void showProgress(String message) {
        try {
            progressDialog = new ProgressDialog(this);
            if (TextUtils.isEmpty(message)) {
                progressDialog.setMessage("Please wait...");
            } else {
                progressDialog.setMessage(message);
            }
            progressDialog.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void openEditGroup() {
        startEditGroup(false);
    }

    /**
     * Only owners reach EditGroupActivity. editPhoto is added as an extra only when true, and the
     * result comes back under request code 1017.
     */
    private void startEditGroup(boolean editPhoto) {

        if (isAdmin) {
            Intent intent = new Intent(this, EditGroupActivity.class);
            intent.putExtra("bundle_key", threadDetails);
            if (editPhoto) {
                intent.putExtra("editPhoto", editPhoto);
            }
            startActivityForResult(intent, 1017);
        } else {
            AppUtils.getInstance().showToast("Only admin can update the group.", this);

        }
    }

    /**
     * contacts holds the header and footer rows, so 2 is subtracted. With a header, three members
     * and a footer the size is 5, and the text reads 3 Members.
     */
    private void updateMemberCount() {
        if (memberCountTextView != null) {
            memberCountTextView.setText((contacts.size() - 2) + " Members");
        }

    }

    /**
     * Asks for confirmation. OK sends owners through checkAdminBeforeExit and everyone else
     * straight to exitGroup; Cancel does nothing.
     */
    public void confirmExitGroup() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // Setting Dialog Message
        alertDialog.setMessage("Are you sure you want to exit from the group?");
        // Setting positive button
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isAdmin) {
                    checkAdminBeforeExit();
                } else {
                    exitGroup();
                }

            }
        });
        // Setting negative button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.create().show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Logger.verbose("onback_press_", "requestCode:" + requestCode + ", resultCode:" + resultCode);
        // 1017 is the EditGroupActivity result. Each returned extra updates threadDetails and the
        // views, and groupChanged is set whenever data is non-null, whatever resultCode is.
        if (requestCode == 1017) {
            if (data != null) {
                groupChanged = true;
                if (data.hasExtra("groupName")) {
                    String groupName = data.getStringExtra("groupName");
                    threadDetails.getDetails().setName(groupName);
                    adapter.notifyDataSetChanged();
                    groupNameTextView.setText(groupName);
                    threadDetails.getDetails().setName(groupName);

                }
                if (data.hasExtra("groupDescription")) {
                    String groupDescription = data.getStringExtra("groupDescription");
                    threadDetails.getDetails().setGroupDescription(groupDescription);
                    adapter.notifyDataSetChanged();
                    threadDetails.getDetails().setGroupDescription(groupDescription);
                }
                // An empty pictureURL is ignored, keeping the current picture.
                if (data.hasExtra("pictureURL")) {
                    String PictureUrl = data.getStringExtra("pictureURL");
                    if (!TextUtils.isEmpty(PictureUrl)) {
                        loadGroupImage(PictureUrl);
                        threadDetails.getDetails().setPictureURL(PictureUrl);
                        adapter.notifyDataSetChanged();
                    }
                }

                if (data.hasExtra("groupType")) {
                    // hasExtra has already passed, so the default of 1 is used only when the extra
                    // is not an int.
                    int groupType = data.getIntExtra("groupType", 1);
                    threadDetails.getDetails().setType_v4((long) groupType);
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 1018) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    Logger.verbose("onback_press_", "indiseeeeeeeeee");
                    if (data.hasExtra("bundleListModel")) {
                        groupChanged = true;
                        ArrayList<UserContact> selectedContacts = data.getParcelableArrayListExtra("bundleListModel");
                        Logger.verbose("search_contact_issue", "final on Detail size:" + selectedContacts.size());
                        // Owner rows were not sent out for selection, so each owner in contacts is
                        // inserted at the front of the returned list. Because each one goes to
                        // index 0, owners land in reverse order before the sort.
                        for (UserContact contact : contacts) {
                            if (contact.getIsAdmin() == 1) {
                                selectedContacts.add(0, contact);
                            }
                        }
                        Logger.verbose("search_contact_issue", "After adming add on Detail size:" + selectedContacts.size());

                        // contacts is rebuilt with a fresh header and footer around the merged
                        // list.
                        contacts.clear();
                        contacts.add(new UserContact(UserContact.CONTACT_LAYOUT.HEADER));
                        contacts.addAll(selectedContacts);
                        contacts.add(new UserContact(UserContact.CONTACT_LAYOUT.FOOTER));
                        try {
                            Collections.sort(contacts, new Comparator<UserContact>() {
                                @Override
                                public int compare(UserContact contact, UserContact other) {
                                    return contact.getName().compareTo(other.getName());
                                }
                            });
                        } catch (Exception e) {
                            Logger.logException(e);
                        }

                        adapter.notifyDataSetChanged();
                        updateMemberCount();
                        Logger.error(logTag, logTag);
                    }
                }
            }

        }
    }

    /**
     * When anything changed, returns the current contacts, header and footer rows included,
     * together with threadDetails. Otherwise the activity finishes without setting a result here.
     */
    @Override
    public void onBackPressed() {
        if (groupChanged) {
            Logger.verbose("checkingd_data", "size::" + contacts.size());
            Intent data = new Intent();
            data.putParcelableArrayListExtra("bundleListModel", (ArrayList<? extends Parcelable>) contacts);
            data.putExtra("thread_info", threadDetails);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /**
     * Handles the toolbar back arrow and add icon registered in initViews; the remaining cases
     * repeat GroupAdapter.onClick.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_image_view:
            case R.id.groupDescriptionLinearLayout:
            case R.id.descriptionTextView:
                openEditGroup();
                break;
            case R.id.addMembersRelativeLayout:
                // Breaks out of the switch rather than returning, with the same effect as the
                // adapter's version.
                if (!AppUtils.getInstance().isNetworkConnected(this)) {
                    AppUtils.getInstance().showToast(getString(R.string.internet_not_available), this);
                    break;
                }
                Intent intent = new Intent(this, SelectContactActivity.class);
                ArrayList<UserContact> list = new ArrayList<>();
                for (UserContact contact : contacts) {
                    if (contact.getIsAdmin() == 0)
                        list.add(contact);
                }
                Logger.verbose("search_contact_issue", "Sending size:" + list.size());
                intent.putParcelableArrayListExtra("bundleListModel", list);
                intent.putExtra("bundle_key", "multipleItemSelection");
                intent.putExtra("thread_info", threadDetails);
                intent.putStringArrayListExtra("admin_keys", adminIds);
                intent.putExtra("add_removed_member", true);
                startActivityForResult(intent, 1018);
                break;
            case R.id.back_image_view:
                if (groupChanged) {
                    Logger.verbose("checkingd_data", "size::" + contacts.size());
                    Intent data = new Intent();
                    data.putParcelableArrayListExtra("bundleListModel", (ArrayList<? extends Parcelable>) contacts);
                    data.putExtra("thread_info", threadDetails);
                    setResult(RESULT_OK, data);
                }
                finish();
                break;
            case R.id.changeProfileImageRelativeLayout:
                startEditGroup(true);
                break;
            case R.id.exitAndDeleteGroupTextView:
                confirmExitGroup();
                break;
        }
    }

}
