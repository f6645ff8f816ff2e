/*
 * Lets the user edit a chat group's name, description, private or public type and picture,
 * starting from the ThreadDetails passed in the "bundle_key" intent extra, which onCreate copies
 * into the form. A new picture comes from the camera or gallery after a permission flow; it is
 * uploaded to Firebase Storage, and its download URL is kept in pictureUrl and shown. Request
 * codes tie the steps together: onClick requests permissions with 2201 or 2202,
 * onRequestPermissionsResult opens the camera (1202) or gallery (1203), and onActivityResult sends
 * results back to the handlers. Save writes one multi-path Realtime Database update, adds a chat
 * message describing the change, and returns the new values with RESULT_OK.
 */
package com.app.nobrokerhood.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.UploadTask;
import com.google.firebase.storage.FirebaseStorage;

import com.orm.SugarRecord;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EditGroupActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {


    private ImageView addProfileImage, backButton, profileImage;
    private RadioButton privateRadioButton, publicRadioButton;
    private EditText groupDescriptionEditText, groupNameEditText;
    /**
     * The thread being edited, read from the launching intent; its details are the baseline that
     * save compares against to decide which change message to post.
     */
    private ThreadDetails threadDetails;
    /**
     * Starts as the thread's stored picture URL and is replaced by the download URL after each
     * successful upload; save writes it only when it is non-empty.
     */
    private String pictureUrl;
    private FirebaseStorage firebaseStorage;
    private com.google.firebase.storage.StorageReference storageReference;
    private UserContact currentUser;
    private String userFirebaseId;
    private TextView cancelButton;

    /**
     * Used only by the save flow through showProgress and dismissProgress; uploadImage shows its
     * own local dialog instead.
     */
    private ProgressDialog progressDialog;

    /**
     * Any exception from checking or dismissing the dialog is logged rather than thrown, so the
     * save completion callback always goes on to show its toast.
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

    private RelativeLayout changeProfileImageLayout;

    /**
     * Checks the raw text, so a field holding only spaces passes here even though save stores the
     * trimmed value.
     */
    private boolean validateInputs() {
        if (TextUtils.isEmpty(groupNameEditText.getText().toString())) {
            AppUtils.getInstance().showToast("Group Name is required", this);
            return false;
        }
        if (TextUtils.isEmpty(groupDescriptionEditText.getText().toString())) {
            AppUtils.getInstance().showToast("Group Description is required", this);
            return false;
        }
        return true;
    }

    /**
     * A non-empty URL shows a small progress drawable while loading and the services placeholder
     * if loading fails; both branches crop the image to a circle.
     */
    private void loadGroupImage(String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(this)
                    .load(imageUrl)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.progress_bar_small)
                            .error(R.drawable.ic_services_profile_placeholder)
                            .circleCrop())
                    .into(profileImage);
        }
        else {
            // With an empty URL there is no image to load, so the private-group drawable is given
            // as both placeholder and error image and is what appears.
            Glide.with(this)
                    .load(imageUrl)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.private_group)
                            .error(R.drawable.private_group)
                            .circleCrop())
                    .into(profileImage);
        }
    }

    /**
     * Each call builds a new dialog and replaces the field, so only the latest one can be closed
     * by dismissProgress.
     */
    private void showProgress() {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 2201 and 2202 are the permission request codes that onRequestPermissionsResult checks for
     * camera and gallery; 1202 and 1203 are the picker codes that onActivityResult handles.
     */
    private void requestMediaPermissions() {
        AppUtils.getInstance().requestImagePermissions(this, 2201, 2202, 1202, 1203);
    }


    /**
     * A null URI does nothing. The file goes under "files/" with a random UUID name, so two
     * uploads never overwrite each other; the new URL replaces pictureUrl only after both the
     * upload and the URL lookup succeed.
     */
    private void uploadImage(Uri filePath) {

        if (filePath != null) {
            // This local dialog shadows the field, so the upload progress and the save progress
            // are separate dialogs.
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Uploading...");
            progressDialog.show();
            com.google.firebase.storage.StorageReference sref = storageReference.child("files/" + UUID.randomUUID().toString());
            UploadTask task = sref.putFile(filePath);
            task.addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // Image uploaded successfully
                    if (isDestroyed()) return;
                    // The isDestroyed guards stop the callbacks from touching the dialog or views
                    // once the screen is gone.
                    progressDialog.dismiss();
                    // The public URL needs a second request after the upload; only when it
                    // succeeds does the picture shown and saved change.
                    sref.getDownloadUrl().addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            if (isDestroyed()) return;
                            pictureUrl = uri.toString();
                            loadGroupImage(uri.toString());
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        // A failed URL lookup leaves pictureUrl and the shown image as they were.
                        @Override
                        public void onFailure(@NonNull Exception e) {
                        }
                    });
                }
            });
            // On upload failure the dialog is closed and pictureUrl is left unchanged, so save
            // keeps the previous picture.
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    if (isDestroyed()) return;
                    progressDialog.dismiss();
                }
            });
            task.addOnProgressListener(new com.google.firebase.storage.OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // Converts transferred bytes to a whole percent, for example 512 of 2048 bytes
                    // gives 25.0 and shows "Uploaded 25%".
                    double progress = ((100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount());
                    progressDialog.setMessage("Uploaded " + (int) progress + "%");
                }
            });
        }
    }


    public Uri getImageUri() {
        return imageUri;
    }

    /**
     * Rebuilds the photo's file from the last segment of imageUri under the public Pictures
     * "Android File Upload" folder, then compresses it, rotates it and saves it again before
     * uploading.
     */
    public void handleCameraResult(Intent data) {
        if (getImageUri() != null) {
            // For a path such as "/x/y/IMG_1.jpg" the last part gives the file name "IMG_1.jpg".
            String[] pathParts = getImageUri().getPath().split("/");
            // A path made only of slashes splits to an empty array, which this check skips.
            if (pathParts.length > 0) {
                String fileName = pathParts[pathParts.length - 1];
                File directory = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "Android File Upload");
                File file = new File(directory.getPath() + File.separator + fileName);
                DocumentModel documentModel = new DocumentModel();
                Uri uri = Uri.fromFile(file);
                // Falls back to the uncompressed file URI when compression returns null.
                Uri resultUri = AppUtils.compressImage(uri, 1200, this);
                documentModel.setUri(resultUri == null ? uri : resultUri);
                try {
                    // If decoding, rotating or saving throws, the exception is printed and the
                    // compressed (or original) URI already stored is uploaded instead.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), documentModel.getUri());
                    bitmap = AppUtils.getInstance().rotateBitmap(bitmap, file.getPath());
                    uri = AppUtils.getInstance().saveBitmap(this, bitmap);
                    documentModel.setUri(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uploadImage(documentModel.getUri());
            }
        }
    }

    /**
     * Accepts only images whose MIME type contains "jpeg", compresses them and uploads the result;
     * a null MIME type does nothing, and any exception is printed and ignored.
     */
    public void handleGalleryResult(Intent data) {
        if (data != null) {
            try {
                String mimeType = getContentResolver().getType(data.getData());
                if (mimeType != null) {
                    // For example "image/jpeg" passes, while "image/png" shows the format toast.
                    if (mimeType.toLowerCase().contains("jpeg")) {
                        DocumentModel documentModel = new DocumentModel();
                        Uri uri = AppUtils.compressImage(data.getData(), 1200, this);
                        // When compression returns null this falls back to imageUri, the camera
                        // URI field, not to the picked gallery URI.
                        documentModel.setUri(uri == null ? getImageUri() : uri);
                        documentModel.setUploading(1);
                        documentModel.setName(data.getData().getEncodedUserInfo());
                        uploadImage(documentModel.getUri());
                    } else {
                        AppUtils.getInstance().showToast("Unknown file format(Only .jpeg)", this);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stored only through setImageUri; handleCameraResult and the gallery fallback read it through
     * getImageUri.
     */
    private Uri imageUri;

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // A permission for which a rationale can be shown counts as denied for now. One not
        // granted and without a rationale is treated as "never ask again" and its preference flag
        // is saved, which makes onClick show the denied dialog later.
        boolean cameraAllowed = false, storageAllowed = false;
        for (String permission : permissions)
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                Logger.error("denied", permission);
            else {
                // Only CAMERA and WRITE_EXTERNAL_STORAGE set flags; any other permission in the
                // result is logged but changes nothing.
                if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                    Logger.error("allowed", permission);
                    switch (permission) {
                        case Manifest.permission.CAMERA:
                            cameraAllowed = true;
                            break;
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            storageAllowed = true;
                            break;
                    }
                } else {
                    Logger.error("set to never ask again", permission);
                    switch (permission) {
                        case Manifest.permission.CAMERA:
                            PreferenceStore.getInstance().save(this, "permission_camera", Boolean.TRUE);
                            break;
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            PreferenceStore.getInstance().save(this, "permission_gallery", Boolean.TRUE);
                            break;
                    }
                }
            }
        // The camera needs both flags, the gallery only storage; a partial grant opens nothing.
        if (requestCode == 2201 && cameraAllowed && storageAllowed) {
            AppUtils.getInstance().openCamera(this, 1202);
        } else if (requestCode == 2202 && storageAllowed) {
            AppUtils.getInstance().openGallery(this, 1203);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers are ignored. 1203 and 1202 match the codes passed to
        // openGallery and openCamera above.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1203:
                    handleGalleryResult(data);
                    break;
                case 1202:
                    handleCameraResult(data);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        PermissionDialogFragment permissionDialogFragment;
        Bundle bundle;
        boolean isCamera = false;
        boolean isGallery = false;
        switch (view.getId()) {
            // Both views start the picture flow: a network check first, then the permission state
            // decides between requesting permissions directly and showing a
            // PermissionDialogFragment.
            case R.id.addProfileImageImageView:
            case R.id.changeProfileImageRelativeLayout:
                if (!AppUtils.getInstance().isNetworkAvailable(this)) {
                    AppUtils.getInstance().showToast(this.getString(R.string.internet_not_available),this);
                    break;
                }

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    isCamera = true;
                }
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    isGallery = true;
                }
                // When both permissions are already held, requestMediaPermissions is called at
                // once with no dialog.
                if (isCamera && isGallery) {
                    requestMediaPermissions();
                    break;
                } else {
                    // These flags are set by onRequestPermissionsResult when a permission is
                    // refused for good, and they decide between the "denied" and "permission"
                    // dialogs.
                    boolean camera = PreferenceStore.getInstance().getBoolean(DoorAppController.getInstance(), "permission_camera", false);
                    boolean gallery = PreferenceStore.getInstance().getBoolean(DoorAppController.getInstance(), "permission_gallery", false);
                    if (camera || gallery) {
                        permissionDialogFragment = new PermissionDialogFragment();
                        bundle = new Bundle();
                        bundle.putString("bundle_key", "denied");
                        // Title choice: only gallery flagged gives "permission_gallery"; a flagged
                        // camera, with or without gallery, gives "permission_camera".
                        if (!camera && gallery)
                            bundle.putString("bundleTitleKey", "permission_gallery");
                        else if (camera)
                            bundle.putString("bundleTitleKey", "permission_camera");
                        else
                            bundle.putString("bundleTitleKey", "");
                        permissionDialogFragment.setArguments(bundle);
                        permissionDialogFragment.show(getSupportFragmentManager(),
                                PermissionDialogFragment.class.getName());
                        break;
                    } else {
                        // First-time path: the dialog explains the request, and confirming it
                        // calls requestMediaPermissions.
                        permissionDialogFragment = new PermissionDialogFragment();
                        permissionDialogFragment.setPermissionCallback(new ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                requestMediaPermissions();
                            }
                        });
                        bundle = new Bundle();
                        bundle.putString("bundle_key", "permission");
                        bundle.putString("bundleTitleKey", "permission_gallery");
                        permissionDialogFragment.setArguments(bundle);
                        permissionDialogFragment.show(getSupportFragmentManager(),
                                PermissionDialogFragment.class.getName());
                        break;
                    }
                }
            case R.id.back_button:
                finish();
                break;
            case R.id.cancelButtonTextView:
                finish();
                break;
            // Save: needs a network connection and valid input, then writes every change in one
            // updateChildren call.
            case R.id.saveTextView:
                if (!AppUtils.getInstance().isNetworkAvailable(this)) {
                    AppUtils.getInstance().showToast(this.getString(R.string.internet_not_available),this);
                    break;
                }
                if (validateInputs()) {
                    showProgress();
                    // All map keys below are paths relative to chat/<chat root id>, so one
                    // updateChildren call applies all of them together.
                    DatabaseReference chatReference = FirebaseDatabase.getInstance().getReference().child("chat").child(AppUtils.getInstance().getChatRootId(this));

                    String threadKey = threadDetails.getFirebaseKey();
                    Map<String, Object> map = new HashMap<>();
                    map.put("threads/" + threadKey + "/details/name", groupNameEditText.getText().toString().trim());
                    // The type is stored as 1 for private and 3 for public, the same codes
                    // onCreate reads back to set the radio buttons.
                    map.put("threads/" + threadKey + "/details/type_v4", privateRadioButton.isChecked() ? 1 : 3);
                    map.put("threads/" + threadKey + "/details/groupDescription", groupDescriptionEditText.getText().toString().trim());
                    // An empty pictureUrl skips this key, so a stored picture is never cleared
                    // from this screen.
                    if (!TextUtils.isEmpty(pictureUrl))
                        map.put("threads/" + threadKey + "/details/pictureURL", pictureUrl);
                    map.put("threads/" + threadKey + "/updated/details", ServerValue.TIMESTAMP);
                    // Builds one system message from the differences between the stored details
                    // and the form; with no differences no message is written.
                    if (threadDetails != null && threadDetails.getDetails() != null) {
                        Map<String, Object> message = new HashMap<>();
                        String updateString = null;
                        // A picture change wins over a type change because of the else-if chain,
                        // so when both change only "changed group icon " is reported.
                        if (threadDetails.getDetails().getPictureURL() == null && !TextUtils.isEmpty(pictureUrl)) {
                            Logger.verbose("profile_update", "pic:: not changed");
                            updateString = "changed group icon ";
                        } else if (threadDetails.getDetails().getPictureURL() != null && !threadDetails.getDetails().getPictureURL().equalsIgnoreCase(pictureUrl)) {
                            Logger.verbose("profile_update", "pic:: not changed");
                            updateString = "changed group icon ";
                        } else if (threadDetails.getDetails().getType_v4() != (privateRadioButton.isChecked() ? 1 : 3)) {
                            updateString = "changed group type to " + (privateRadioButton.isChecked() ? "Private" : "Public");
                        }
                        // The name comparison ignores case. Renaming "Block A" to "Block B" with
                        // nothing else changed gives "changed group name to Block B"; with a new
                        // icon it gives "changed group icon and group name to Block B". Changing
                        // only letter case posts no message, but the new name is still written.
                        if (threadDetails.getDetails().getName() != null && !threadDetails.getDetails().getName().equalsIgnoreCase(groupNameEditText.getText().toString().trim())) {
                            Logger.verbose("profile_update", "Name:: not changed");
                            if (!TextUtils.isEmpty(updateString))
                                updateString += "and group name to " + groupNameEditText.getText().toString().trim();
                            else
                                updateString = "changed group name to " + groupNameEditText.getText().toString().trim();
                        }
                        // Example text: "<user name> has changed group type to Public".
                        if (!TextUtils.isEmpty(updateString)) {
                            message.put(DataKey.DATE.value, ServerValue.TIMESTAMP);
                            String text = currentUser.getName() + " has " + updateString;
                            // JSONObject.quote escapes quotes and backslashes in names, so the
                            // JSON string stays valid.
                            String json = "{\"text\": " + JSONObject.quote(text) + "}";
                            message.put(DataKey.JSON.value, json);
                            message.put(DataKey.PAYLOAD.value, text);
                            message.put(DataKey.TYPE.value, 5);
                            message.put(DataKey.USER_FIREBASE_ID.value, userFirebaseId);
                            message.put(DataKey.USER_NAME.value, currentUser.getName());
                            map.put("threads/" + threadDetails.getFirebaseKey() + "/lastMessage", message);
                            // push().getKey() makes a unique child key on the client, so the
                            // message can go in the same update as lastMessage.
                            String newChildId = chatReference.child("threads/" + threadDetails.getFirebaseKey() + "/messages").push().getKey();
                            map.put("threads/" + threadDetails.getFirebaseKey() + "/messages" + "/" + newChildId, message);
                        }
                    }
                    // The save progress dialog closes on both outcomes; only success returns the
                    // form values and closes the screen.
                    chatReference.updateChildren(map).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {
                            dismissProgress();
                            if (task.isSuccessful()) {
                                AppUtils.getInstance().showSuccessToast("Group Detail Updated Successfully", EditGroupActivity.this);
                                Intent intent = new Intent();
                                intent.putExtra("groupName", groupNameEditText.getText().toString().trim());
                                intent.putExtra("groupDescription", groupDescriptionEditText.getText().toString().trim());
                                // May be null when the thread had no picture and none was
                                // uploaded.
                                intent.putExtra("pictureURL", pictureUrl);
                                intent.putExtra("groupType", privateRadioButton.isChecked() ? 1 : 3);
                                setResult(RESULT_OK, intent);
                                finish();

                            } else {
                                AppUtils.getInstance().showToast(EditGroupActivity.this.getResources().getString(R.string.something_went_wrong), EditGroupActivity.this);
                            }
                        }
                    });
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole setup is inside one try, so any exception is logged and the screen stays
        // partly set up rather than crashing.
        try {
            AppUtils.getInstance().logEvent("Chat", "EditGroup", new HashMap<>());
            setContentView(R.layout.activity_edit_group);
            View toolbar = findViewById(R.id.toolbarLayout);
            firebaseStorage = FirebaseStorage.getInstance();
            storageReference = firebaseStorage.getReference();
            boolean shouldLaunchEditPhoto = false;
            userFirebaseId = AppUtils.getInstance().getFirebaseUserId(this);
            // Only the presence of "editPhoto" matters, not its value.
            if (getIntent() != null) {
                if (getIntent().hasExtra("bundle_key"))
                    threadDetails = getIntent().getParcelableExtra("bundle_key");
                if (getIntent().hasExtra("editPhoto"))
                    shouldLaunchEditPhoto = true;
            }
            TextView toolbarTitle = toolbar.findViewById(R.id.chatTitleTextViewInOneToOneHeader);
            toolbarTitle.setText(threadDetails.getDetails().getName());
            addProfileImage = findViewById(R.id.addProfileImageImageView);
            addProfileImage.setOnClickListener(this);
            profileImage = findViewById(R.id.profileImageView);
            privateRadioButton = findViewById(R.id.privateRadioButton);
            publicRadioButton = findViewById(R.id.publicRadioButton);
            profileImage.setOnClickListener(this);
            findViewById(R.id.saveTextView).setOnClickListener(this);
            groupDescriptionEditText = findViewById(R.id.groupDescriptionEditText);
            groupNameEditText = findViewById(R.id.groupNameEditText);
            cancelButton = findViewById(R.id.cancelButtonTextView);
            cancelButton.setOnClickListener(this);
            cancelButton.setBackground(AppUtils.getInstance().getSelectorDrawable(this, R.color.white, R.color.grey));

            if (threadDetails != null) {
                if (threadDetails.getDetails() != null && threadDetails.getDetails().getName() != null)
                    groupNameEditText.setText(threadDetails.getDetails().getName());
                if (threadDetails.getDetails() != null && threadDetails.getDetails().getGroupDescription() != null)
                    groupDescriptionEditText.setText(threadDetails.getDetails().getGroupDescription());
                // A type other than 1 or 3 leaves both radio buttons as the layout set them.
                if (threadDetails.getDetails().getType_v4() == 1) {
                    privateRadioButton.setChecked(true);
                    publicRadioButton.setChecked(false);
                } else if (threadDetails.getDetails().getType_v4() == 3) {
                    privateRadioButton.setChecked(false);
                    publicRadioButton.setChecked(true);
                }
                if (threadDetails.getDetails() != null && threadDetails.getDetails().getPictureURL() != null) {
                    pictureUrl = threadDetails.getDetails().getPictureURL();
                    loadGroupImage(pictureUrl);
                } else {
                    // An empty URL makes loadGroupImage show the private-group drawable.
                    loadGroupImage("");
                }

            }
            // The current user is the first local contact matching the Firebase id, or, when none
            // is stored, one with the signed-in user's own name. Save reads its name for the
            // change message.
            List<UserContact> contacts = SugarRecord.find(UserContact.class, "FIREBASE_ID = ?", userFirebaseId);
            if (contacts.isEmpty()) {
                currentUser = new UserContact();
                currentUser.setName(AppUtils.getInstance().getUserName(this));
            } else {
                currentUser = contacts.get(0);
            }

            backButton = findViewById(R.id.backButton);
            backButton.setColorFilter(ContextCompat.getColor(this, R.color.text_color), PorterDuff.Mode.SRC_IN);
            backButton.setOnClickListener(this);
            changeProfileImageLayout = findViewById(R.id.changeProfileImageRelativeLayout);
            changeProfileImageLayout.setOnClickListener(this);
            // This comes after every view and click listener is set, because the simulated click
            // runs the picture flow in onClick straight away.
            if (shouldLaunchEditPhoto)
                addProfileImage.performClick();
        } catch (Exception e) {
            // Exceptions from setup, such as a missing view or thread details, end up here and are
            // only logged.
            Logger.logException(e);
        }


    }


}
