/*
 * Runs the screen that builds a new group chat: the user enters a name and description, picks
 * members through a contact picker, and can set a group picture taken with the camera or chosen
 * from the gallery. A chosen picture is uploaded to Firebase Storage, and its download URL is kept
 * in pictureUrl for the later create step. Creating the group sends one multi-path write under
 * chat/<society id> that holds the thread details, member statuses, a welcome message and each
 * member's thread index, then opens ChatActivity with a ThreadDetails built locally. The
 * selectedContacts list is shared by the picker result, the adapter, the member count and the
 * create step, while imageUri must be set through setImageUri before a camera result arrives.
 */
package com.app.nobrokerhood.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ConfirmListener;
import com.app.nobrokerhood.fragments.PermissionDialogFragment;
import com.app.nobrokerhood.models.DocumentModel;
import com.app.nobrokerhood.models.ThreadDetails;
import com.app.nobrokerhood.models.UserContact;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.DataKey;
import com.app.nobrokerhood.utilities.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import com.orm.SugarRecord;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Extends SelectContactActivity but uses its own layout, and serves as the click listener for
 * every clickable view wired in onCreate.
 */
public class CreateGroupActivity extends SelectContactActivity implements View.OnClickListener {
    private final String TAG = CreateGroupActivity.class.getName();
    private RadioButton privateRadioButton;
    private TextView titleTextView;
    private ImageView backImageView;
    /**
     * Members picked so far, not including the creator. It starts as an ArrayList so the cast in
     * openContactPicker holds, and it is replaced wholesale when the picker returns.
     */
    private List<UserContact> selectedContacts;
    private NestedScrollView scrollView;
    private ProgressDialog waitDialog;
    private RecyclerView selectedContactsRecyclerView;
    private RelativeLayout addMembersLayout;
    private EditText groupNameEditText;
    private EditText groupDescriptionEditText;
    private RelativeLayout createGroupButtonLayout;
    private ImageView groupImageView;
    private TextView memberCountTextView;
    private ContactAdapter selectedContactsAdapter;
    private ImageView addProfileImageView;
    private FirebaseStorage storage;
    private StorageReference storageRef;
    /**
     * Camera target URI, read by handleCameraResult and used as the fallback in
     * handleGalleryResult; it is only written through setImageUri.
     */
    private Uri imageUri;
    private String userFirebaseId;
    /**
     * Download URL of the uploaded group picture; createGroup writes pictureURL only when this is
     * non-empty, so a group made without a picture has no such key.
     */
    private String pictureUrl;
    private RelativeLayout changeProfileImageLayout;

    public CreateGroupActivity() {
        selectedContacts = new ArrayList<>();
    }

    /**
     * Dismisses only a dialog that is still showing; exceptions are logged rather than thrown, so
     * calling this after the window is gone does not crash the completion callback.
     */
    private void dismissProgress() {
        try {
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Each call builds a fresh dialog and overwrites waitDialog, so dismissProgress only reaches
     * the most recent one.
     */
    private void showProgress() {
        try {
            waitDialog = new ProgressDialog(this);
            waitDialog.setMessage("Please wait...");
            waitDialog.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Sends the current selection to the picker so it can pre-mark those contacts; the result
     * comes back to onActivityResult under request code 1231.
     */
    private void openContactPicker() {
        if (!AppUtils.getInstance().isNetworkConnected(this)) {
            AppUtils.getInstance().showToast(getString(R.string.internet_not_available), this);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        AppUtils.getInstance().logAnalyticsEvent("Chat", "AddMembers-createGroup", params);
        AppUtils.getInstance().hideKeyboard(this);
        Intent intent = new Intent(CreateGroupActivity.this, SelectContactActivity.class);
        intent.putParcelableArrayListExtra("bundleListModel", (ArrayList<? extends Parcelable>) selectedContacts);
        intent.putExtra("bundle_key", "multipleItemSelection");
        intent.putExtra("from_create_group", true);
        startActivityForResult(intent, 1231);
    }

    /**
     * Does nothing but show a toast when offline or when validateInputs fails; otherwise it
     * collects every path into one map and writes it in a single call.
     */
    private void createGroup() {
        if (!AppUtils.getInstance().isNetworkConnected(this)) {
            AppUtils.getInstance().showToast(getString(R.string.internet_not_available), this);
            return;
        }
        if (validateInputs()) {
            showProgress();
            final DatabaseReference rootref = FirebaseDatabase.getInstance().getReference();
            final DatabaseReference ref = rootref.child("chat").child(AppUtils.getInstance().getSelectedSocietyId(this));
            // The push key is generated on the client without any network trip, so the same id can
            // be used in every path of the map before anything is written.
            final String firebaseKey = rootref.child("chat").child(AppUtils.getInstance().getSelectedSocietyId(this)).child("threads").push().getKey();
            Map<String, Object> createGroupChildUpdates = new HashMap<>();
            // All keys are relative to ref (chat/<society id>), so "threads/<key>/..." and
            // "users/<id>/threads/<key>/..." both land under the same society node.
            createGroupChildUpdates.put("threads/" + firebaseKey + "/details/creation-date", ServerValue.TIMESTAMP);
            createGroupChildUpdates.put("threads/" + firebaseKey + "/details/creator-entity-id", userFirebaseId);
            createGroupChildUpdates.put("threads/" + firebaseKey + "/details/name", groupNameEditText.getText().toString().trim());
            createGroupChildUpdates.put("threads/" + firebaseKey + "/details/groupDescription", groupDescriptionEditText.getText().toString().trim());
            if (!TextUtils.isEmpty(pictureUrl))
                createGroupChildUpdates.put("threads/" + firebaseKey + "/details/pictureURL", pictureUrl);

            createGroupChildUpdates.put("threads/" + firebaseKey + "/details/type", 1);
            // Private selection stores 1 and any other selection stores 3; the same mapping is
            // repeated in the success callback, so both places must change together.
            createGroupChildUpdates.put("threads/" + firebaseKey + "/details/type_v4", privateRadioButton.isChecked() ? 1 : 3);
            createGroupChildUpdates.put("threads/" + firebaseKey + "/updated/details", ServerValue.TIMESTAMP);
            createGroupChildUpdates.put("threads/" + firebaseKey + "/updated/users", ServerValue.TIMESTAMP);
            Map<String, Object> lastMessage = new HashMap<>();
            lastMessage.put(DataKey.DATE.value, ServerValue.TIMESTAMP);
            String payload = "Welcome,I have created group " + groupNameEditText.getText().toString().trim();
            String json = "{\"text\": " + JSONObject.quote(payload) + "}";
            lastMessage.put(DataKey.JSON.value, json);
            lastMessage.put(DataKey.PAYLOAD.value, payload);
            lastMessage.put(DataKey.TYPE.value, 6);
            lastMessage.put(DataKey.USER_FIREBASE_ID.value, userFirebaseId);
            // The sender's display name comes from the local SugarRecord contact table; if the
            // creator has no stored contact row, an empty name is sent instead.
            List<UserContact> storedcontacts = SugarRecord.find(UserContact.class, "FIREBASE_ID = ?", userFirebaseId);
            if (storedcontacts != null && storedcontacts.size() > 0) {
                UserContact result = SugarRecord.find(UserContact.class, "FIREBASE_ID = ?", userFirebaseId).get(0);
                lastMessage.put(DataKey.USER_NAME.value, result.getName());
            } else
                lastMessage.put(DataKey.USER_NAME.value, "");
            // The same lastMessage map is stored both as the thread's lastMessage and as its first
            // entry in messages, so both start with identical content.
            createGroupChildUpdates.put("threads/" + firebaseKey + "/lastMessage", lastMessage);

            // A second push key under messages gives the welcome message its own id inside the new
            // thread.
            String uniqueId = ref.child("threads/" + firebaseKey + "/messages").push().getKey();
            createGroupChildUpdates.put("threads/" + firebaseKey + "/messages/" + uniqueId, lastMessage);

            final ArrayList<ThreadDetails.Users> usersList = new ArrayList<>();
            // Each picked contact gets status "member" in the thread and an invitedBy entry
            // pointing at the creator in its own user node; usersList mirrors this for the local
            // ThreadDetails.
            for (UserContact user : selectedContacts) {
                ThreadDetails.Users userModel = new ThreadDetails.Users();
                userModel.setUserId(user.getFirebaseId());
                userModel.setStatus("member");
                userModel.setCount(0L);
                usersList.add(userModel);
                createGroupChildUpdates.put("threads/" + firebaseKey + "/users/" + user.getFirebaseId() + "/status", "member");
                createGroupChildUpdates.put("users/" + user.getFirebaseId() + "/threads/" + firebaseKey + "/invitedBy", userFirebaseId);
            }
            // The creator is added last with status "owner" and also gets the thread in its own
            // index, so a group with two picked contacts ends up with three users.
            ThreadDetails.Users userModel = new ThreadDetails.Users();
            userModel.setUserId(userFirebaseId);
            userModel.setStatus("owner");
            userModel.setCount(0L);
            usersList.add(userModel);
            createGroupChildUpdates.put("users/" + userFirebaseId + "/threads/" + firebaseKey + "/invitedBy", userFirebaseId);
            createGroupChildUpdates.put("threads/" + firebaseKey + "/users/" + userFirebaseId + "/status", "owner");

            // updateChildren applies every path in the map together, so either the whole group
            // appears or none of it does; the callback runs after the write is confirmed or
            // rejected.
            ref.updateChildren(createGroupChildUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        Map<String, Object> params = new HashMap<>();
                        AppUtils.getInstance().logAnalyticsEvent("Chat", "CreateGroup-private", params);
                        // ThreadDetails is filled from the screen's current values rather than
                        // read back from the database, so ChatActivity can open right away with
                        // the name, type, picture and users.
                        ThreadDetails threadDetails = new ThreadDetails();
                        threadDetails.setFirebaseKey(firebaseKey);
                        ThreadDetails.Details user_details = new ThreadDetails.Details();
                        if (!TextUtils.isEmpty(pictureUrl))
                            user_details.setPictureURL(pictureUrl);

                        user_details.setType_v4((long) (privateRadioButton.isChecked() ? 1 : 3));
                        user_details.setName(groupNameEditText.getText().toString().trim());
                        threadDetails.setDetails(user_details);
                        user_details.setGroupDescription(groupDescriptionEditText.getText().toString().trim());
                        threadDetails.setUsersList(usersList);
                        dismissProgress();
                        Intent intent = new Intent(CreateGroupActivity.this, ChatActivity.class);
                        intent.putExtra("user_details", threadDetails);
                        startActivity(intent);
                        // Finishing removes this screen so going back from the chat does not
                        // return to a completed form.
                        finish();
                    } else {
                        // On failure the form and selection are kept, so the user can press create
                        // again and a new push key is made.
                        dismissProgress();
                        AppUtils.getInstance().showToast(getResources().getString(R.string.something_went_wrong), CreateGroupActivity.this);
                    }
                }
            });
        }
    }

    /**
     * Checks run in order, name, then description, then member count, and only the first failing
     * check shows its toast. Emptiness is tested on the raw text before any trimming.
     */
    private boolean validateInputs() {
        if (TextUtils.isEmpty(groupNameEditText.getText().toString())) {
            groupNameEditText.requestFocus();
            AppUtils.getInstance().showToast(getResources().getString(R.string.group_name_required), this);
            return false;
        } else if (TextUtils.isEmpty(groupDescriptionEditText.getText().toString())) {
            groupDescriptionEditText.requestFocus();
            AppUtils.getInstance().showToast(getResources().getString(R.string.group_desc_required), this);
            return false;
        } else if (selectedContacts != null && selectedContacts.size() >= 2) {
            return true;
        }
        AppUtils.getInstance().showToast(getResources().getString(R.string.group_member_limit_required), this);
        if (scrollView != null) {
            scrollView.fullScroll(View.FOCUS_DOWN);
        }

        return false;
    }


    /**
     * Picker results are taken whatever the result code, as long as the extra is present; camera
     * and gallery results are taken only on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1231 && data != null && data.hasExtra("bundleListModel")) {
            // The field is swapped for the returned list; the adapter reads the outer field on
            // every call, so notifyDataSetChanged is enough to show the new list.
            selectedContacts = data.getParcelableArrayListExtra("bundleListModel");
            Logger.verbose("search_contact_issue", "in create group final size:" + selectedContacts.size());
            selectedContactsAdapter.notifyDataSetChanged();
            updateMemberCount();
            Logger.error(TAG, TAG);
        }

        // 1203 and 1202 are the request codes given to the photo picker dialog in
        // requestMediaPermissions and to the launches in onRequestPermissionsResult.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1203) {
                handleGalleryResult(data);
            } else if (requestCode == 1202) {
                handleCameraResult(data);
            }
        }
    }

    /**
     * Routes every registered view; the create button and its surrounding layout share one branch,
     * as do the add-picture icon and the change-picture layout.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.addMembersRelativeLayout:
                openContactPicker();
                break;
            case R.id.createGroupButton:
            case R.id.buttonRelativeLayout:
                // Any exception from building the write map is logged, so a failure there leaves
                // the user on the form instead of crashing.
                try {
                    createGroup();
                } catch (Exception e) {
                    Logger.logException(e);
                }
                break;
            case R.id.addProfileImageImageView:
            case R.id.changeProfileImageRelativeLayout:
                if (!AppUtils.getInstance().isNetworkConnected(this)) {
                    AppUtils.getInstance().showToast(getString(R.string.internet_not_available), this);
                    return;
                }
                boolean isCameraPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                boolean isGalleryPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                // When both camera and storage permissions are already held, the picker dialog
                // opens straight away with no explanation dialog.
                if (isCameraPermissionGranted && isGalleryPermissionGranted) {
                    requestMediaPermissions();
                    return;
                }

                // These flags are set in onRequestPermissionsResult when a permission was refused
                // with no rationale left to show, and they decide which dialog appears.
                boolean isCameraPermissionDenied = PreferenceStore.getInstance().getBoolean(DoorAppController.getInstance(), "permission_camera", false);
                boolean isGalleryPermissionDenied = PreferenceStore.getInstance().getBoolean(DoorAppController.getInstance(), "permission_gallery", false);
                // With neither flag set, an explanation dialog is shown, and confirming it opens
                // the same picker dialog used when permissions are held.
                if (!isCameraPermissionDenied && !isGalleryPermissionDenied) {
                    PermissionDialogFragment fragment = new PermissionDialogFragment();
                    fragment.setPermissionCallback(new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            requestMediaPermissions();
                        }
                    });
                    Bundle args = new Bundle();
                    args.putString("bundle_key", "permission");
                    args.putString("bundleTitleKey", "permission_gallery");
                    fragment.setArguments(args);
                    fragment.show(getSupportFragmentManager(), PermissionDialogFragment.class.getName());
                } else {
                    PermissionDialogFragment fragment = new PermissionDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("bundle_key", "denied");
                    String titleToShow = "";
                    if (isCameraPermissionDenied) {
                        titleToShow = "permission_camera";
                    } else if (isGalleryPermissionDenied) {
                        titleToShow = "permission_gallery";
                    }
                    args.putString("bundleTitleKey", titleToShow);
                    fragment.setArguments(args);
                    fragment.show(getSupportFragmentManager(), PermissionDialogFragment.class.getName());
                }
                break;

            case R.id.back_icon:
                finish();
                break;
        }
    }

    /**
     * Builds the screen and wires every click target to this activity; the whole setup sits in a
     * try, so a missing view is logged and leaves the remaining fields unset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_chat_sdk_activity_pick_friends);
        try {
            Map<String, Object> params = new HashMap<>();
            AppUtils.getInstance().logAnalyticsEvent("Chat", "CreateGroup", params);

            // The creator's id is read once here and used later as the owner, the inviter and the
            // welcome message's sender.
            userFirebaseId = AppUtils.getInstance().getAuthUserId(this);
            storage = FirebaseStorage.getInstance();
            storageRef = storage.getReference();

            selectedContactsRecyclerView = findViewById(R.id.selectedContactRecyclerView);
            selectedContactsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The adapter is created before any picker result can arrive, which onActivityResult
            // needs when it calls notifyDataSetChanged.
            selectedContactsAdapter = new ContactAdapter();
            selectedContactsRecyclerView.setAdapter(selectedContactsAdapter);
            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
            privateRadioButton = (RadioButton) findViewById(R.id.privateRadioButton);
            RadioButton publicRadioButton = (RadioButton) findViewById(R.id.publicRadioButton);
            groupNameEditText = (EditText) findViewById(R.id.groupNameEditText);
            groupDescriptionEditText = (EditText) findViewById(R.id.groupDescEditText);
            createGroupButtonLayout = findViewById(R.id.buttonRelativeLayout);

            createGroupButtonLayout.setOnClickListener(this);
            findViewById(R.id.createGroupButton).setOnClickListener(this);
            LinearLayout groupDetailLinearLayout = findViewById(R.id.groupDetailLinearLayout);
            addMembersLayout = findViewById(R.id.addMembersRelativeLayout);
            addMembersLayout.setOnClickListener(this);
            View titleBar = findViewById(R.id.toolbar_rl);
            titleTextView = (TextView) titleBar.findViewById(R.id.title_tv);
            titleTextView.setText("Create Group");
            backImageView = (ImageView) titleBar.findViewById(R.id.back_icon);
            RelativeLayout searchRelativeLayout = (RelativeLayout) findViewById(R.id.searchRelativeLayout);
            memberCountTextView = (TextView) findViewById(R.id.textView3);
            addProfileImageView = (ImageView) findViewById(R.id.addProfileImageImageView);
            addProfileImageView.setOnClickListener(this);
            groupImageView = findViewById(R.id.profileImageView);
            scrollView = findViewById(R.id.nestedScrollView);
            // Tints the back arrow with the theme text color; SRC_IN keeps the icon's shape and
            // swaps its color.
            backImageView.setColorFilter(ContextCompat.getColor(this, R.color.text_color), android.graphics.PorterDuff.Mode.SRC_IN);

            backImageView.setOnClickListener(this);
            changeProfileImageLayout = findViewById(R.id.changeProfileImageRelativeLayout);
            changeProfileImageLayout.setOnClickListener(this);
            groupNameEditText.clearFocus();


        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A non-empty URL loads the uploaded picture with a spinner placeholder; an empty one shows
     * the private_group image instead, since Glide reports an error for the empty load and the
     * error image is the same drawable.
     */
    private void loadGroupImage(final String url) {
        if (!TextUtils.isEmpty(url)) {
            Glide.with(this)
                    .load(url)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.progress_bar_small)
                            .error(R.drawable.ic_services_profile_placeholder)
                            .circleCrop()).into(groupImageView);
        } else {
            Glide.with(this)
                    .load(url)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.private_group)
                            .error(R.drawable.private_group)
                            .circleCrop()).into(groupImageView);
        }
    }

    /**
     * Shows only the picked contacts, so with two picked the label reads "2 Members" even though
     * the group will have three users.
     */
    private void updateMemberCount() {
        memberCountTextView.setText(selectedContacts.size() + " Members");
    }

    /**
     * Inner adapter that reads the activity's selectedContacts field directly, so it always
     * reflects the current list even after the field is reassigned.
     */
    public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {

        public ContactAdapter() {
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_chat_sdk_row_contact, parent, false);
            return new ContactViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ContactViewHolder holder, int position) {
            // The contact is captured per bind, so the clear button removes the contact shown in
            // that row even if positions shift later.
            final UserContact contact = selectedContacts.get(position);
            holder.clearImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removal happens in place and is followed by a full refresh and a count
                    // update, keeping the list, the rows and the label in step.
                    selectedContacts.remove(contact);
                    notifyDataSetChanged();
                    updateMemberCount();
                }
            });
            holder.clearImageView.setVisibility(View.VISIBLE);
            holder.nameText.setText(contact.getName());
            holder.flatText.setText(contact.getFlats());
            // Contacts without a picture URL get the placeholder drawable loaded directly, so a
            // recycled row never keeps another contact's photo.
            if (contact.getPictureURL() != null) {
                Glide.with(CreateGroupActivity.this)
                        .load(contact.getPictureURL())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.progress_bar_small)
                                .error(R.drawable.ic_services_profile_placeholder)
                                .circleCrop()).into(holder.profileImageView);
            } else {
                Glide.with(CreateGroupActivity.this).load(R.drawable.ic_services_profile_placeholder).apply(new RequestOptions().circleCrop()).into(holder.profileImageView);
            }

        }

        @Override
        public int getItemCount() {
            return selectedContacts.size();
        }

        /**
         * Holds the row views; the title and icon views are looked up but not kept.
         */
        class ContactViewHolder extends RecyclerView.ViewHolder {

            TextView nameText;
            TextView flatText;
            ImageView profileImageView;
            ImageView clearImageView;

            public ContactViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.nameTextView);
                flatText = (TextView) itemView.findViewById(R.id.flatTextView);
                profileImageView = (ImageView) itemView.findViewById(R.id.img_profile_picture);
                TextView titleText = itemView.findViewById(R.id.titleTextView);
                ImageView iconImageView = itemView.findViewById(R.id.iconImageView);
                clearImageView = itemView.findViewById(R.id.clearImageView);
            }
        }
    }

    /**
     * Sorts each permission into three cases: a rationale is still available, it was refused for
     * good, or it was granted. Only a refusal for good sets the stored flag that onClick reads.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        boolean cameraPermissionGranted = false;
        boolean galleryStoragePermissionGranted = false;
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(CreateGroupActivity.this, permission)) {
                Logger.error("denied", permission);
            } else {
                // No rationale plus not granted is treated as never-ask-again, so the flag is
                // saved and later clicks go to the "denied" dialog.
                if (ContextCompat.checkSelfPermission(CreateGroupActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                    Logger.error("set to never ask again", permission);
                    switch (permission) {
                        case Manifest.permission.CAMERA:
                            PreferenceStore.getInstance().save(this, "permission_camera", true);
                            break;

                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            PreferenceStore.getInstance().save(this, "permission_gallery", true);
                            break;
                    }

                } else {
                    Logger.error("allowed", permission);
                    switch (permission) {
                        case Manifest.permission.CAMERA:
                            cameraPermissionGranted = true;
                            break;
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            galleryStoragePermissionGranted = true;
                            break;
                    }
                }
            }
        }
        // Request 2201 needs both camera and storage before it opens the camera under 1202, while
        // 2202 needs only storage before it opens the file picker under 1203.
        if (requestCode == 2201 && cameraPermissionGranted && galleryStoragePermissionGranted) {
            AppUtils.getInstance().launchCamera(this, 1202);
        } else if (requestCode == 2202 && galleryStoragePermissionGranted) {
            AppUtils.getInstance().openFilePickerForResult(this, 1203);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * The four codes are two permission request codes and two result codes, matched in
     * onRequestPermissionsResult and onActivityResult.
     */
    private void requestMediaPermissions() {
        AppUtils.getInstance().showPhotoPickerDialog(this, 2201, 2202, 1202, 1203);
    }

    /**
     * A null URI is ignored. Otherwise the file goes to a new random path under files/ so uploads
     * never overwrite each other, and the download URL is fetched only after the upload succeeds.
     */
    private void uploadImage(Uri imageUri) {
        if (imageUri != null) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Uploading...");
            progressDialog.show();
            final StorageReference taskReference = storageRef.child("files/" + UUID.randomUUID().toString());
            UploadTask uploadTask = taskReference.putFile(imageUri);

            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {

                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // The dialog closes before the download URL arrives, so pictureUrl stays unset
                    // for a short time after the progress dialog is gone.
                    progressDialog.dismiss();
                    taskReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    // Setting pictureUrl here is what makes createGroup include
                                    // the picture; if the URL fetch fails, nothing is stored and
                                    // the old preview stays.
                                    pictureUrl = uri.toString();

                                    loadGroupImage(uri.toString());
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {

                                }
                            });
                }
            });
            //if the upload is not successfull
            //hiding the progress dialog
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    progressDialog.dismiss();
                }
            });
            //if the upload is on progress
            uploadTask.addOnProgressListener(new com.google.firebase.storage.OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // Percent is bytes sent over total; for example 512 of 2048 bytes gives 25.0,
                    // shown as "Uploaded 25%" after truncation to int.
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                    progressDialog.setMessage("Uploaded " + ((int) progress) + "%");
                }
            });
        }
    }

    public Uri getImageUri() {
        return imageUri;
    }

    /**
     * Takes the file name from the last segment of imageUri's path, for example "/a/b/IMG_1.jpg"
     * gives "IMG_1.jpg", and rebuilds that file under the public Pictures "Android File Upload"
     * folder. The file is resized to 1200, its orientation is fixed, and the result is uploaded.
     */
    public void handleCameraResult(Intent data) {
        if (getImageUri() != null) {
            DocumentModel documentModel = new DocumentModel();
            String tempPath = getImageUri().getPath();
            String[] pathParts = tempPath.split("/");
            if (pathParts.length > 0) {
                String fileName = pathParts[pathParts.length - 1];
                File myDir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "Android File Upload");
                File file = new File(myDir.getPath() + File.separator + fileName);
                Uri imageUri = Uri.fromFile(file);
                Uri resizedUri = AppUtils.resizeImageUri(imageUri, 1200, this);
                // If resizing returns null, the original file URI is used so the upload still goes
                // ahead.
                documentModel.setUri(resizedUri != null ? resizedUri : Uri.fromFile(file));
                // Should decoding or rotating fail, the stack trace is printed and the resized URI
                // from before is uploaded unrotated.
                try {
                    final Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), documentModel.getUri());
                    final Bitmap rotatedBitmap = AppUtils.getInstance().fixImageOrientationFromPath(bitmap, file.getPath());
                    documentModel.setUri(AppUtils.getInstance().saveBitmapToUri(this, rotatedBitmap));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uploadImage(documentModel.getUri());
            }
        }
    }

    /**
     * Only JPEG content is accepted, judged by the MIME type holding "jpeg"; other types get a
     * toast, and a null type does nothing.
     */
    public void handleGalleryResult(Intent data) {
        if (data != null) {
            try {
                String mimeType = getContentResolver().getType(data.getData());
                if (mimeType != null) {
                    if (mimeType.toLowerCase().contains("jpeg")) {
                        DocumentModel documentModel = new DocumentModel();
                        Uri resizedUri = AppUtils.resizeImageUri(data.getData(), 1200, this);
                        // When resizing returns null, the camera URI in imageUri is used instead
                        // of the gallery URI.
                        documentModel.setUri(resizedUri != null ? resizedUri : getImageUri());
                        documentModel.setUploading(1);
                        documentModel.setName(data.getData().getEncodedUserInfo());

                        uploadImage(documentModel.getUri());
                    } else
                        AppUtils.getInstance().showToast("Unknown file format(Only .jpeg)", this);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must be called before the camera result comes back, because handleCameraResult does nothing
     * while imageUri is null.
     */
    public void setImageUri(final Uri imageUri) {
        this.imageUri = imageUri;
    }
}
