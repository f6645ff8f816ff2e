/*
 * Lets a user write a new discussion with a topic, a description and optional photos, then writes
 * it to the Firebase Realtime Database under the selected society. Photos come from the camera or
 * a multi-image gallery picker after runtime permission dialogs, are resized or compressed, and
 * are uploaded to Firebase Storage one at a time. Each upload's download URL is added to imageUrls
 * by DownloadUrlListener, which also starts the next upload and refreshes the thumbnail strip.
 * submitForum later serializes those URLs into the post. The camera URI, the current storage
 * reference and the URL list are shared between these callbacks through fields of the activity.
 */
package com.app.nobrokerhood.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.activities.DoorBaseActivity;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ConfirmListener;
import com.app.nobrokerhood.fragments.ForumFragment;
import com.app.nobrokerhood.fragments.PermissionDialogFragment;
import com.app.nobrokerhood.models.ForumQuestionModel;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.UploadTask;

import com.darsh.multipleimageselect.models.Image;
import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class StartNewForumActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {
    private EditText descriptionEditText;
    private EditText topicEditText;
    /**
     * Output location handed to the camera intent; handleCameraResult reads the photo back from
     * this URI rather than from the returned Intent, so it must be set before the camera result
     * arrives.
     */
    private Uri cameraImageUri;
    private RelativeLayout captureImageLayout;
    private TextView postTextView;
    private String userId;
    /**
     * Package-private so DownloadUrlListener can refresh its adapter after each upload.
     */
    RecyclerView imageListRecyclerView;
    private ImageAdapter imageAdapter;
    /**
     * Target of the most recent upload; each uploadImages call reassigns it, and
     * UploadSuccessListener reads it to fetch that upload's download URL.
     */
    com.google.firebase.storage.StorageReference storageReference;
    /**
     * Download URLs of uploaded images in upload order; the adapter shows this list directly and
     * submitForum serializes it into the post, so removing a thumbnail also drops that image from
     * the post.
     */
    List<String> imageUrls = new ArrayList<>();
    /**
     * Null until the first submit, then kept, so a submit retried after a failed write targets the
     * same database node instead of pushing a new one.
     */
    private String forumKey = null;

    /**
     * Runs the camera check first and the storage check second, and shows the photo source dialog
     * only when neither AppUtils check leads to a permission request.
     */
    private void requestImagePermissions() {
        if (AppUtils.getInstance().lacksCameraPermissions(this)) {
            AppUtils.getInstance().requestCameraPermissions(StartNewForumActivity.this, 1202);
        } else if (AppUtils.getInstance().hasStoragePermission(this)) {
            AppUtils.getInstance().requestStoragePermission(StartNewForumActivity.this, 1203);
        } else
            showImageSourceDialog(StartNewForumActivity.this, 2201, 2202, 1202, 1203);
    }


    /**
     * Resolves a content URI to a file-system path by reading the MediaStore DATA column of the
     * first row; the cursor is closed in finally even when the lookup throws. Expects a URI the
     * content resolver can query that returns at least one row.
     */
    public static String getFilePathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reuses the shared toolbar layout: the back icon becomes a close icon and the generic
     * add_text_view becomes the POST button, and both are routed to onClick.
     */
    private void setupToolbar() {
        View toolbarLayout = findViewById(R.id.toolbarLayout);

        final ImageView back = (ImageView) toolbarLayout.findViewById(R.id.imageViewBack);
        back.setImageResource(R.drawable.ic_close_black_24dp);
        back.setOnClickListener(this);
        TextView mTitle = (TextView) toolbarLayout.findViewById(R.id.textView_title);
        mTitle.setText("Start a new discussion");

        final TextView post = (TextView) toolbarLayout.findViewById(R.id.add_text_view);
        post.setText("POST");
        post.setTextSize(16);
        post.setTextColor(getResources().getColor(R.color.green));
        post.setVisibility(View.VISIBLE);
        post.setAllCaps(true);
        post.setOnClickListener(this);
    }

    /**
     * Horizontal thumbnail strip backed by imageUrls through ImageAdapter.
     */
    private void setupImageList() {
        imageAdapter = new ImageAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        imageListRecyclerView.setLayoutManager(layoutManager);
        imageListRecyclerView.setAdapter(imageAdapter);
    }

    /**
     * Rebuilds the camera output file from cameraImageUri, not from data: the last path segment
     * names a file in the Pictures/Android File Upload folder, e.g. a URI ending in /IMG_1.jpg
     * maps to that folder's IMG_1.jpg.
     */
    private void handleCameraResult(Intent data) {
        if (cameraImageUri != null) {
            String[] filePath = cameraImageUri.getPath().split("/");
            if (filePath.length > 0) {
                String fileName = filePath[filePath.length - 1];
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Android File Upload");
                File mediaFile = new File(file.getPath() + File.separator + fileName);
                Uri fileUri = null;
                try {
                    // Passes 1200 to the AppUtils resize; if that throws or returns null, the
                    // unresized file URI is used instead.
                    fileUri = AppUtils.resizeImageUri(Uri.fromFile(mediaFile), 1200, StartNewForumActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (fileUri == null) {
                    fileUri = Uri.fromFile(mediaFile);
                }
                try {
                    // Loads the image, corrects its rotation using the original file's path, saves
                    // the result as a new image and uploads it as a one-item batch; any exception
                    // here is printed and nothing is uploaded.
                    Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), fileUri);
                    Bitmap rotatedBitmap = AppUtils.getInstance().fixImageOrientationFromPath(originalBitmap, mediaFile.getPath());
                    Uri uri = AppUtils.getInstance().saveBitmapToUri(this, rotatedBitmap);
                    final ArrayList<Image> imageFiles = new ArrayList<>();
                    imageFiles.add(new Image(getFilePathFromUri(this, uri)));
                    uploadImages(imageFiles);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Logger.error("maya", "uri is null in onCapture");
        }
    }

    private void submitForum() {

        // Checks network, then topic, then description, and each failed check shows a toast and
        // returns before any dialog or database work; values are trimmed, so a topic of only
        // spaces counts as empty.
        if (!AppUtils.getInstance().isNetworkConnected(this)) {
            AppUtils.getInstance().showToast(StartNewForumActivity.this.getString(R.string.internet_not_available), StartNewForumActivity.this);
            return;
        }
        if (!AppUtils.isNotEmpty(topicEditText.getText().toString().trim())) {
            AppUtils.getInstance().showToast("Topic cannot be Empty", StartNewForumActivity.this);
            return;
        }
        if (!AppUtils.isNotEmpty(descriptionEditText.getText().toString().trim())) {
            AppUtils.getInstance().showToast("Description cannot be Empty", StartNewForumActivity.this);
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(StartNewForumActivity.this);
        progressDialog.setMessage("Creating New Discussion...");
        progressDialog.show();
        // Posts are stored under chat/<selected society id>/forum/<forumKey>.
        final DatabaseReference forumRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("chat").child(AppUtils.getInstance().getSelectedSocietyId(this));

        if (TextUtils.isEmpty(forumKey)) {
            forumKey = forumRef.child("forum").push().getKey();
        }

        ForumQuestionModel fq = new ForumQuestionModel();
        fq.setTitle(topicEditText.getText().toString().trim());
        fq.setDescription(descriptionEditText.getText().toString().trim());
        String firstName = AppUtils.getInstance().getUserName(this);
        if (!TextUtils.isEmpty(firstName)) {
            fq.setUserName(firstName);
        }
        fq.setUserId(userId);
        Logger.verbose("new_forum_id", "UserID:" + userId + ", key:" + forumKey);

        // Images are stored as one JSON array string, e.g. two URLs a and b become ["a","b"]; with
        // no images the field stays unset.
        if (imageUrls != null && imageUrls.size() > 0) {
            fq.setImageUrlList(new JSONArray(imageUrls).toString());
        }
        // The completion callback runs on both outcomes: on error it only shows a toast, the
        // activity stays open and forumKey is kept; the progress dialog is dismissed in both
        // cases.
        forumRef.child("forum").child(forumKey).setValue(fq, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                try {
                    if (databaseError != null) {
                        AppUtils.getInstance().showToast("Failed to create discussion", StartNewForumActivity.this);
                    } else {
                        // On success the author is added to the post's following map as userId to
                        // "true", and the static ForumFragment.forumVisible and the app controller
                        // flag are set before the screen closes.
                        if (userId != null) {
                            HashMap<String, Object> childVal = new HashMap<>();
                            childVal.put(userId, "true");
                            forumRef.child("forum").child(forumKey).child("following").updateChildren(childVal);
                        }
                        AppUtils.getInstance().logAnalyticsEvent("chat", "chat_forum_created", new HashMap<>());

                        ForumFragment.forumVisible = true;
                        AppUtils.getInstance().showGreenToast("New Discussion created successfully", StartNewForumActivity.this);
                        DoorAppController.getInstance().flag = Boolean.TRUE;
                        finish();
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Uploads the first image of the list; the remaining ones follow once its download URL arrives
    final void uploadImages(final ArrayList<Image> list) {
        // A null or empty list starts nothing.
        if (list != null && list.size() > 0) {
            final ProgressDialog dialog = new ProgressDialog(StartNewForumActivity.this);
            dialog.setMessage("Uploading...");
            dialog.show();
            // Each image gets a fresh random name under files/; the reference is kept in the field
            // because UploadSuccessListener reads it to get this upload's URL.
            storageReference = com.google.firebase.storage.FirebaseStorage.getInstance().getReference().child("files/" + AppUtils.generateUuid() + "_image.jpg");
            UploadTask uploadTask = storageReference.putFile(Uri.fromFile(new File(list.get(0).path.replace("file://", ""))));
            uploadTask.addOnSuccessListener(new UploadSuccessListener(this, dialog, list));
            // On failure only the dialog closes, so the images left in the list are not uploaded
            // and no URL is added.
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    dialog.dismiss();
                }
            });
            uploadTask.addOnProgressListener(new com.google.firebase.storage.OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // Percentage from the task snapshot, truncated by the int cast, e.g. 512 of
                    // 2048 bytes gives 25.0 and shows Uploaded 25%.
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                    dialog.setMessage("Uploaded " + (int) progress + "%");
                }
            });
        }
    }

    /**
     * Shows camera or gallery as a list dialog and starts the picker with request code 1202 for
     * the camera or 1203 for the gallery, the codes onActivityResult branches on; choices are
     * matched by their label text.
     */
    public void showImageSourceDialog(final ScreenshotFeedbackActivity activity, final int requestCode, final int requestCode2, final int permissionCode, final int permissionCode2) {
        final CharSequence[] options = {"Take Photo", "Choose from Library", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    dialog.dismiss();
                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    // Stored in the field because the camera result is read back from this URI; if
                    // no URI can be created, the camera is not launched and the dialog just
                    // closes.
                    cameraImageUri = AppUtils.getOutputMediaUri(StartNewForumActivity.this, 1);
                    if (cameraImageUri != null) {
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                        StartNewForumActivity.this.startActivityForResult(cameraIntent, 1202);
                    }
                } else if (options[item].equals("Choose from Library")) {
                    dialog.dismiss();
                    Intent intent = new Intent(StartNewForumActivity.this, AlbumSelectActivity.class);
                    // Caps the gallery picker at five images per batch.
                    intent.putExtra("limit", 5);
                    StartNewForumActivity.this.startActivityForResult(intent, 1203);
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled camera or picker changes no state.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1202) {
                try {
                    handleCameraResult(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 1203) {
                try {
                    // Each picked image is compressed to a new file and its path replaced in
                    // place, then the whole list goes to uploadImages, which sends the images one
                    // by one.
                    ArrayList<Image> list = data.getParcelableArrayListExtra("images");
                    for (Image image : list) {
                        File file = new File(image.path);
                        File compressedImageFile = new Compressor(this).compressToFile(file);
                        image.path = compressedImageFile.getPath();
                        Logger.error(DoorBaseActivity.TAG, DoorBaseActivity.TAG);
                    }
                    uploadImages(list);
                } catch (Exception e) {
                    // Any failure in reading or compressing drops the whole batch with a toast; if
                    // even the toast throws, the method returns at once.
                    try {
                        AppUtils.getInstance().showToast(getResources().getString(R.string.something_went_wrong), StartNewForumActivity.this);
                    } catch (Exception t) {
                        t.printStackTrace();
                        return;
                    }
                }
                try {
                    super.onActivityResult(requestCode, resultCode, data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The inline post view and the toolbar POST button both submit.
            case R.id.postTextView:
            case R.id.add_text_view: {
                submitForum();
                break;
            }
            case R.id.imageViewBack:
                finish();
                break;
            case R.id.captureImageRelativeLayout:
                if (!AppUtils.getInstance().isNetworkConnected(StartNewForumActivity.this)) {
                    AppUtils.getInstance().showToast(StartNewForumActivity.this.getString(R.string.internet_not_available), StartNewForumActivity.this);
                    return;
                }
                boolean isCamera, isStorage;
                isCamera = (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
                isStorage = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                // When camera and storage are both already granted, the flow goes straight to
                // requestImagePermissions; otherwise a PermissionDialogFragment is shown first.
                if (isCamera && isStorage)
                    requestImagePermissions();
                else {
                    String permissionKey = "";
                    // onRequestPermissionsResult sets these flags when a permission was refused
                    // and no rationale can be shown.
                    boolean deniesCameraPermission = PreferenceStore.getInstance().getBoolean(StartNewForumActivity.this, "permission_camera", false);
                    boolean deniesStoragePermission = PreferenceStore.getInstance().getBoolean(StartNewForumActivity.this, "permission_gallery", false);
                    if (deniesCameraPermission || deniesStoragePermission) {
                        PermissionDialogFragment dailogFragment = new PermissionDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("bundle_key", "denied");
                        // The title key is the camera key whenever camera was refused, else the
                        // gallery key, e.g. camera false and gallery true gives
                        // permission_gallery. This denied dialog gets no callback, so it leads to
                        // no request.
                        if (!deniesCameraPermission) {
                            if (deniesStoragePermission)
                                permissionKey = "permission_gallery";
                        } else
                            permissionKey = "permission_camera";
                        bundle.putString("bundleTitleKey", permissionKey);
                        dailogFragment.setArguments(bundle);
                        dailogFragment.show(getSupportFragmentManager(), PermissionDialogFragment.class.getName());
                    } else {
                        PermissionDialogFragment dailogFragment = new PermissionDialogFragment();
                        // Explanation dialog; only confirming it leads to requestImagePermissions.
                        dailogFragment.setPermissionCallback(new ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                requestImagePermissions();
                            }
                        });
                        Bundle bundle = new Bundle();
                        bundle.putString("bundle_key", "permission");
                        bundle.putString("bundleTitleKey", "permission_gallery");
                        dailogFragment.setArguments(bundle);
                        dailogFragment.show(getSupportFragmentManager(), PermissionDialogFragment.class.getName());
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup runs inside one try, so an exception is logged and the remaining views stay
        // unset and unwired. imageListRecyclerView must be found before setupImageList binds the
        // adapter to it.
        try {
            setContentView(R.layout.activity_start_new_forum);
            userId = AppUtils.getInstance().getAuthUserId(this);
            imageListRecyclerView = findViewById(R.id.imageListRecyclerView);
            AppUtils.getInstance().logAnalyticsEvent("chat", "chat_new_forum", new HashMap<>());
            setupToolbar();
            topicEditText = (EditText) findViewById(R.id.topicEditText);
            descriptionEditText = (EditText) findViewById(R.id.descriptionEditText);
            captureImageLayout = (RelativeLayout) findViewById(R.id.captureImageRelativeLayout);
            captureImageLayout.setOnClickListener(this);
            postTextView = (TextView) findViewById(R.id.postTextView);
            postTextView.setOnClickListener(this);
            setupImageList();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isCameraGranted = false, isStorageGranted = false;
        // If a rationale can still be shown, the permission is only logged. If it is granted, the
        // matching flag is set. If it is refused with no rationale, camera or storage is saved in
        // preferences as permanently denied for onClick to read.
        for (String permission : permissions) {
            boolean shouldShowRequestRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            if (shouldShowRequestRationale) {
                Logger.error("denied", permission);
            } else {
                if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                    Logger.error("allowed", permission);
                    switch (permission) {
                        case Manifest.permission.CAMERA:
                            isCameraGranted = true;
                            break;
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            isStorageGranted = true;
                            break;
                    }
                } else {
                    Logger.error("set to never ask again", permission);
                    switch (permission) {
                        case Manifest.permission.CAMERA:
                            PreferenceStore.getInstance().putValue(StartNewForumActivity.this, "permission_camera", Boolean.TRUE);
                            break;
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            PreferenceStore.getInstance().putValue(StartNewForumActivity.this, "permission_gallery", Boolean.TRUE);
                    }
                }
            }
        }
        // Moves on only when both were granted in this same result, e.g. a result holding only
        // CAMERA leaves isStorageGranted false and nothing follows.
        if (isCameraGranted && isStorageGranted)
            requestImagePermissions();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image, removeButton;

        public ImageViewHolder(View view) {
            super(view);

            image = (ImageView) view.findViewById(R.id.imageView);
            removeButton = (ImageView) view.findViewById(R.id.removeImage);
        }
    }

    /**
     * Reads imageUrls directly with no copy, so any change to that list needs
     * notifyDataSetChanged, as DownloadUrlListener and the remove button do.
     */
    public class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {
        @Override
        public int getItemCount() {
            return imageUrls.size();
        }

        @Override
        public void onBindViewHolder(final ImageViewHolder holder, int position) {
            final String urls = imageUrls.get(position);
            Glide.with(StartNewForumActivity.this.getApplicationContext()).load(urls)
                    .apply(new com.bumptech.glide.request.RequestOptions().centerCrop().placeholder(R.drawable.loading_image_icon))
                    .into(holder.image);
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by value, so the first equal URL is dropped even when a duplicate
                    // sits at an earlier position than the tapped one.
                    imageUrls.remove(urls);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.square_image_item, parent, false);
            // Item clicks go to the activity's onClick switch.
            itemView.setOnClickListener(StartNewForumActivity.this);
            return new ImageViewHolder(itemView);
        }
    }

}
