/*
 * Builds a form where a resident issues a gate pass to a person passed in through the intent. The
 * pass holds a note made of free text and chosen item tags, plus photos and voice notes. Photos
 * come from the camera or the gallery after permission checks, and each new photo goes into
 * imageItems and starts a multipart upload that fills in its fileUrl. updateSendButtonState runs
 * on every text edit and again on send, and a send goes through only when it returns true.
 * sendGatePass packs the note JSON, the media URL arrays and the person id into form params and
 * posts them, then shows a toast and finishes on a success status. When the intent carries an
 * existing gate pass, its note, items, images and voice notes are loaded back into the form.
 */
package com.app.nobrokerhood.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.GatePassMediaAdapter;
import com.app.nobrokerhood.adapters.InviteGuestAdapter;
import com.app.nobrokerhood.callbacks.ConfirmListener;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.fragments.PermissionDialogFragment;
import com.app.nobrokerhood.fragments.VoiceNoteDialogFragment;
import com.app.nobrokerhood.models.DailyHelps;
import com.app.nobrokerhood.models.GatePass;
import com.app.nobrokerhood.models.GatePassPhotoNVoiceModel;
import com.app.nobrokerhood.models.NotifyGateRemoteConfig;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.MultipartUploadTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the attach, record and send controls. It is also the image
 * adapter's item listener, whose callback does nothing here, and a dialog dismiss listener that
 * refreshes the audio list.
 */
public class GatePassActivity extends ScreenshotFeedbackActivity implements View.OnClickListener, GatePassMediaAdapter.ItemClickListener, DialogInterface.OnDismissListener {

    /**
     * Backing lists handed to the two GatePassMediaAdapter instances, so adding a model and
     * calling notifyDataSetChanged is what makes media appear. updateSendButtonState and
     * sendGatePass both read each model's fileUrl from these same lists.
     */
    public ArrayList<GatePassPhotoNVoiceModel> imageItems = new ArrayList<>();
    public ArrayList<GatePassPhotoNVoiceModel> audioItems = new ArrayList<>();
    private final String logTag = GatePassActivity.class.getName();
    /**
     * Rebuilt on each send from the media lists. The success callback reads them again to copy the
     * URL arrays onto gatePass when titleKeyFlag is set.
     */
    JsonArray voiceNoteArray = null;
    JsonArray imageArray = null;
    /**
     * Comes from the "bundleTitleKey" extra and stays false without it. When true, sendGatePass
     * adds issuedToType and copies the sent URL arrays onto gatePass on success.
     */
    private boolean titleKeyFlag;
    private RecyclerView audioRecyclerView;
    private TextView nameTextView;
    private ImageView profileImageView;
    private RecyclerView imageRecyclerView, itemsRecyclerView;
    private GatePassMediaAdapter imageAdapter, audioAdapter;
    private EditText aboutEditText;
    private InviteGuestAdapter itemSelectAdapter;
    private DailyHelps dailyHelps;
    private LinearLayout uploadPhotoLinearLayout, recordAudioLinearLayout;
    private String photoOption;
    private ImageView uploadPhotoImageView, recordAudioImageView, logoImageView;
    private TextView sendGatePassTextView;
    private TextView titleTextView;
    private GatePass gatePass;
    private TextView helpTypeTextView;
    /**
     * Target file for the camera capture. It is kept in saved instance state so handleCameraResult
     * can still find the file if the activity is recreated while the camera app is in front.
     */
    private Uri cameraImageUri;

    /**
     * If AppUtils.getFileUri returns null, no camera intent is started and nothing else happens.
     * Request code 1202 is what routes the result to handleCameraResult.
     */
    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraImageUri = AppUtils.getFileUri(this, 1);

        if (cameraImageUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(intent, 1202);
        }
    }

    private void openGallery() {
        String[] mimeTypes = {"image/*"};
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1203);
    }


    /**
     * Must run after initViews, because it writes into the header views and into
     * itemSelectAdapter, imageAdapter and audioAdapter. Two separate blocks run here.
     * "bundleListModel" fills the header for the person, and "bundleGatePass" refills the form
     * from an earlier pass.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("bundleListModel")) {

            // dailyHelps set here is also read by loadProfileImage, tintBackground and
            // sendGatePass, so those depend on this extra having been present.
            dailyHelps = intent.getParcelableExtra("bundleListModel");
            nameTextView.setText(dailyHelps.getPerson().getName());
            String companyText = "";
            String helpType = "";

            // A "name" extra replaces the person's own name in the header, unless the company
            // branch below overwrites it again.
            if (intent.hasExtra("name")) {
                nameTextView.setText(intent.getStringExtra("name"));
            }

            // With a non-empty company, the header reads company, comma, person name. For example,
            // company C and name N show "C, N". Both branches colour the label background with the
            // role colour of the upper-cased type, or of "" when any link in the chain is null.
            if (intent.hasExtra("company") && intent.getStringExtra("company").length() > 0) {
                companyText = intent.getStringExtra("company");
                AppUtils.getInstance().loadCourierLogoWithOptions(logoImageView, companyText, true, true);
                ((GradientDrawable) helpTypeTextView.getBackground()).setColor(AppUtils.getRoleColor(dailyHelps != null && dailyHelps.getAttributes() != null && dailyHelps.getAttributes().getType() != null ? dailyHelps.getAttributes().getType().toUpperCase() : "", this));
                String name = dailyHelps != null && dailyHelps.getPerson() != null && dailyHelps.getPerson().getName() != null ? dailyHelps.getPerson().getName() : "";
                nameTextView.setText(companyText + ", " + name);
            } else {
                ((GradientDrawable) helpTypeTextView.getBackground()).setColor(AppUtils.getRoleColor(dailyHelps != null && dailyHelps.getAttributes() != null && dailyHelps.getAttributes().getType() != null ? dailyHelps.getAttributes().getType().toUpperCase() : "", this));
            }
            // The label shows the raw type text. helpType keeps the same value for the subType
            // branch and for loadProfileImage, falling back to "" when the person has no type.
            helpTypeTextView.setText(dailyHelps != null && dailyHelps.getAttributes() != null && dailyHelps.getAttributes().getType() != null ? dailyHelps.getAttributes().getType() : "");
            helpType = dailyHelps != null && dailyHelps.getAttributes() != null && dailyHelps.getAttributes().getType() != null ? dailyHelps.getAttributes().getType() : "";
            // A non-empty subType swaps the label for resolveDisplayName(helpType) in upper case
            // and recolours it from the same type. An empty subType leaves the raw type shown.
            if (intent.hasExtra("subType")) {
                if (!TextUtils.isEmpty(intent.getStringExtra("subType"))) {
                    ((GradientDrawable) helpTypeTextView.getBackground()).setColor(AppUtils.getRoleColor(helpType.toUpperCase(), this));
                    helpTypeTextView.setText(AppUtils.getInstance().resolveDisplayName(helpType).toUpperCase());
                }
            }

            // Adds a SRC_IN colour filter of the same role colour on top of the GradientDrawable
            // colour set above.
            tintBackground(helpTypeTextView);

            if (intent.hasExtra("bundleTitleKey")) {
                titleKeyFlag = intent.getBooleanExtra("bundleTitleKey", false);
            }

            // companyText is still "" when there was no company extra. In that case
            // loadProfileImage can only use the person's photo.
            loadProfileImage(companyText, helpType);
        }
        // Runs independently of the person block above, so a gate pass extra is read even when
        // "bundleListModel" is absent.
        if (intent != null && intent.hasExtra("bundleGatePass")) {
            gatePass = intent.getParcelableExtra("bundleGatePass");
            if (gatePass != null) {
                if (gatePass.getNote() != null) {
                    AppUtils.getInstance().logAnalyticsEvent("GatePass", "ViewGatePass-visitor", new HashMap<String, String>());
                    try {
                        // The note is a JSON object holding the free text and the selected items
                        JSONObject notesJsonObj = new JSONObject(gatePass.getNote());
                        // optString gives "" for a missing text_note, and optJSONArray gives null
                        // for missing items. A note without items therefore still fills the text
                        // box.
                        String noteText = notesJsonObj.optString("text_note");
                        JSONArray noteItemsArr = notesJsonObj.optJSONArray("items");
                        if (noteItemsArr != null) {
                            itemSelectAdapter.selectMatching(noteItemsArr.toString());
                        }
                        aboutEditText.setText(noteText);
                        // images is a JSON string list of URLs parsed with Gson. Each URL becomes
                        // a model whose fileUrl is already set, so reloaded media never blocks the
                        // send check the way a pending upload does.
                        if (gatePass.getImages() != null && gatePass.getImages().length() > 0) {
                            AppUtils.getInstance().logAnalyticsEvent("GatePass", "ViewGatePass-help", new HashMap<String, String>());
                            List<String> noteImagesArr = new Gson().fromJson(gatePass.getImages(), new TypeToken<List<String>>() {
                            }.getType());
                            for (String imageUrl : noteImagesArr) {
                                GatePassPhotoNVoiceModel model = new GatePassPhotoNVoiceModel();
                                model.setFileUrl(imageUrl);
                                imageAdapter.addItem(model);
                                imageAdapter.notifyDataSetChanged();
                            }
                        }
                        // Voice notes are rebuilt the same way as images, as URL-only models added
                        // to the audio adapter.
                        if (gatePass.getVoiceNote() != null && gatePass.getVoiceNote().length() > 0) {
                            List<String> noteAudioArr = new Gson().fromJson(gatePass.getVoiceNote(), new TypeToken<List<String>>() {
                            }.getType());
                            for (String voiceUrl : noteAudioArr) {
                                GatePassPhotoNVoiceModel model = new GatePassPhotoNVoiceModel();
                                model.setFileUrl(voiceUrl);
                                audioAdapter.addItem(model);
                                audioAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        Logger.error(logTag, "TAG");
    }

    /**
     * Matches "CAB" or "DELIVERY" exactly and case-sensitively. For example, "cab" or "MAID"
     * returns the empty list, so loadProfileImage finds no config and falls back to the
     * placeholder.
     */
    private List<NotifyGateRemoteConfig> getConfigsForType(String type) {
        List<NotifyGateRemoteConfig> configs = new ArrayList<>();
        if (type.equals("CAB")) {
            configs = AppUtils.getInstance().getCabCompanies();
        } else if (type.equals("DELIVERY")) {
            configs = AppUtils.getInstance().getDeliveryCompanies();
        }
        return configs;
    }

    /**
     * Must follow initViews, which finds the four attach views. The send view is looked up here
     * because only this method and updateSendButtonState use it.
     */
    private void bindClickListeners() {
        sendGatePassTextView = findViewById(R.id.sendGatePassTextView);
        sendGatePassTextView.setOnClickListener(this);

        uploadPhotoImageView.setOnClickListener(this);
        recordAudioImageView.setOnClickListener(this);
        uploadPhotoLinearLayout.setOnClickListener(this);
        recordAudioLinearLayout.setOnClickListener(this);
    }

    /**
     * Finds every view and wires the three adapters. It must run before bindClickListeners and
     * loadIntentData, which use what it creates.
     */
    private void initViews() {
        imageRecyclerView = findViewById(R.id.image_recycler_view);
        nameTextView = findViewById(R.id.nameTextView);
        View customToolbar = findViewById(R.id.cutomToolbar);
        titleTextView = customToolbar.findViewById(R.id.titleTextView);
        titleTextView.setText(getResources().getString(R.string.gate_pass));
        profileImageView = findViewById(R.id.profileImageView);
        helpTypeTextView = findViewById(R.id.helpTypeTextView);
        uploadPhotoImageView = findViewById(R.id.uploadPhotoImageView);
        recordAudioImageView = findViewById(R.id.recordAudioImageView);
        uploadPhotoLinearLayout = findViewById(R.id.uploadPhotoLinearLayout);
        recordAudioLinearLayout = findViewById(R.id.recordAudioLinearLayout);
        aboutEditText = findViewById(R.id.aboutEditText);
        // Every edit to the note recomputes the send button, so typing or clearing the text turns
        // it green or grey at once.
        aboutEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButtonState();
            }
        });
        logoImageView = findViewById(R.id.logoImageView);
        imageRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Only the image adapter gets an item listener. The audio adapter below is created without
        // one.
        imageAdapter = new GatePassMediaAdapter(this, imageItems, "imageAdapter");
        imageAdapter.setItemClickListener(this);
        imageRecyclerView.setAdapter(imageAdapter);

        audioAdapter = new GatePassMediaAdapter(this, audioItems, "audioAdapter");

        audioRecyclerView = findViewById(R.id.audio_recycler_view);
        audioRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        audioRecyclerView.setAdapter(audioAdapter);

        // sendGatePass maps the adapter's selected flags back to these labels by index. Reordering
        // or removing one changes which label is sent, and loadIntentData matches saved items
        // against these same strings.
        List<String> items = new ArrayList<>();
        items.add("Cash");
        items.add("Food");
        items.add("Clothes");
        items.add("Parcel");
        items.add("Electric Bills");
        itemsRecyclerView = findViewById(R.id.recyclerViewItems);
        itemsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        itemSelectAdapter = new InviteGuestAdapter(items, this);
        itemsRecyclerView.setAdapter(itemSelectAdapter);

    }

    /**
     * Recording needs both the microphone and external storage permissions. Missing either counts
     * as lacking, and requestAudioPermissions asks for both together.
     */
    private boolean lacksAudioPermissions() {
        return !AppUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)
                || !AppUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private boolean lacksCameraPermissions() {
        return !AppUtils.hasPermission(this, Manifest.permission.CAMERA)
                || !AppUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Cancelled or failed results are ignored. Any exception from either handler is printed and
     * swallowed, so a bad pick or capture just adds nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == 1203) {
                    handleGalleryResult(intent);
                }
                if (requestCode == 1202) {
                    handleCameraResult(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The result intent is not read. The image is found by taking the last path segment of
     * cameraImageUri and looking under Pictures/Android File Upload. For example, a path ending in
     * /abc.jpg gives fileName abc.jpg there.
     */
    private void handleCameraResult(Intent intent) {
        Bitmap bitmap;
        if (cameraImageUri != null) {
            Logger.error("casey", "uri is not null in onCapture");
            String[] parts = cameraImageUri.getPath().split("/");
            if (parts.length > 0) {
                String fileName = parts[parts.length - 1];
                File rootDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Android File Upload");
                File file = new File(rootDir.getPath() + File.separator + fileName);

                // A missing or hidden file is only logged. Processing continues, and the later
                // steps fall back or fail inside their own try blocks.
                if (!file.exists()) {
                    Logger.error("Robin", "onCaptureImageResult: something is wrong");
                }
                if (file.isHidden()) {
                    Logger.error("Robin", "onCaptureImageResult: File is hidden");
                }
                Uri bitPath = null;
                GatePassPhotoNVoiceModel model = new GatePassPhotoNVoiceModel();

                // The image is resized to 1200. If resizing throws or returns null, the model
                // falls back to the original file URI so there is always something to show and
                // upload.
                try {
                    bitPath = AppUtils.resizeImageUri(Uri.fromFile(file), 1200, this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Logger.error("casey", "after resize image crash");
                model.setFileType("image_type");
                if (bitPath != null) {
                    model.setUri(bitPath);
                } else {
                    bitPath = Uri.fromFile(file);
                    model.setUri(bitPath);
                }

                // The bitmap is decoded, rotated using the original file's orientation data, and
                // saved to a new URI that replaces the model's URI. If any step throws, the
                // resized or original URI from above is kept.
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), model.getUri());
                    bitmap = AppUtils.getInstance().fixImageOrientationFromPath(bitmap, file.getPath());
                    Uri uri = AppUtils.getInstance().saveBitmapToUri(this,bitmap);
                    model.setUri(uri);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                model.setName(file.getName());
                // The model is listed before its upload starts, so its null fileUrl holds the send
                // button back until the upload fills it in.
                imageItems.add(model);
                uploadFile(model);

                imageAdapter.notifyDataSetChanged();
            }
        } else {
            Logger.error("casey", "uri is null in onCapture");
        }
    }

    private void handleGalleryResult(Intent intent) {
        if (intent != null) {
            try {
                GatePassPhotoNVoiceModel model = new GatePassPhotoNVoiceModel();
                // The picked image is resized to 1200, then listed and uploaded the same way as a
                // camera photo. Any exception skips adding it at all.
                model.setUri(AppUtils.resizeImageUri(intent.getData(), 1200, this));
                model.setFileType("image_type");
                model.setName(intent.getData().getEncodedUserInfo());

                imageItems.add(model);
                uploadFile(model);
                imageAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void requestAudioPermissions() {
        String[] permissions = {
                Manifest.permission.RECORD_AUDIO,

                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // Request code 200 is what onRequestPermissionsResult uses to tell an audio request from a
        // camera request.
        ActivityCompat.requestPermissions(this, permissions, 200);
    }

    private void requestCameraPermissions() {
        String[] permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // Request code 2201 pairs with the camera branch of onRequestPermissionsResult, which
        // reopens this flow when both permissions are granted.
        ActivityCompat.requestPermissions(this, permissions, 2201);
    }

    /**
     * If permissions are missing, it only asks for them and returns. The permission result handler
     * calls it again once camera and storage are both granted, so the chooser is never shown
     * without them.
     */
    private void showAttachDialog() {
        if (lacksCameraPermissions()) {
            requestCameraPermissions();
            return;
        }
        AppUtils.getInstance().logAnalyticsEvent("GatePass", "Attach-photo", new HashMap<String, String>());
        final CharSequence[] options = {"Take Photo", "Choose from Library",
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Options are matched by their label text, so changing a label string also
                // requires changing the comparisons here.
                if (options[item].equals("Take Photo")) {
                    photoOption = "Take Photo";
                    dialog.dismiss();
                    launchCamera();

                } else if (options[item].equals("Choose from Library")) {
                    photoOption = "Choose from Library";
                    dialog.dismiss();
                    openGallery();

                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Tries three sources in order: the person's photo URL, then a company icon from the remote
     * config for the type, then the placeholder. When there is no photo and either company or type
     * is empty, nothing is loaded here.
     */
    private void loadProfileImage(String company, String type) {
        if (dailyHelps.getPerson().getPhoto() != null && !TextUtils.isEmpty(dailyHelps.getPerson().getPhoto())) {
            Glide.with(this)
                    .setDefaultRequestOptions(new RequestOptions()
                            .placeholder(R.drawable.ic_services_profile_placeholder)
                            .error(R.drawable.ic_services_profile_placeholder))
                    .load(dailyHelps.getPerson().getPhoto())
                    .apply(RequestOptions.circleCropTransform())
                    .into(profileImageView);
        } else if (!TextUtils.isEmpty(company) && !TextUtils.isEmpty(type)) {
            List<NotifyGateRemoteConfig> configs = getConfigsForType(type);
            boolean photoFound = false;
            // The loop does not stop at the first hit, so if several configs share the display
            // name, the last one loaded wins. A match hides the separate logo view because the
            // icon is now in the profile image.
            for (NotifyGateRemoteConfig config : configs) {
                if (config.getDisplayName().equalsIgnoreCase(company)) {
                    Glide.with(this)
                            .load(AppUtils.getInstance().getLogoBaseUrl() + config.getIconName())
                            .apply(RequestOptions.circleCropTransform())
                            .into(profileImageView);
                    photoFound = true;
                    logoImageView.setVisibility(View.GONE);
                }
            }
            // No config matched, so the placeholder is shown and the logo view stays visible,
            // keeping the courier logo that loadIntentData loaded into it.
            if (!photoFound) {
                Glide.with(this)
                        .setDefaultRequestOptions(new RequestOptions()
                                .placeholder(R.drawable.ic_services_profile_placeholder)
                                .error(R.drawable.ic_services_profile_placeholder)
                        ).load(R.drawable.ic_services_profile_placeholder)
                        .apply(RequestOptions.circleCropTransform())
                        .into(profileImageView);
                logoImageView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.uploadPhotoImageView:
            case R.id.uploadPhotoLinearLayout:
                // The "permission_camera" and "permission_gallery" flags are stored by
                // onRequestPermissionsResult when a permission was denied without a rationale.
                // With neither flag set, an explanatory dialog opens, and confirming it runs
                // showAttachDialog, which itself requests anything still missing.
                if (lacksCameraPermissions()) {
                    boolean cameraPermission = PreferenceStore.getInstance().getBoolean(this, "permission_camera", false);
                    boolean galleryPermission = PreferenceStore.getInstance().getBoolean(this, "permission_gallery", false);
                    if (!cameraPermission && !galleryPermission) {
                        PermissionDialogFragment permissionDialog = new PermissionDialogFragment();
                        permissionDialog.setPermissionCallback(new ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                showAttachDialog();
                            }
                        });
                        Bundle bundle = new Bundle();
                        String bundleTitleKey = "";
                        if (cameraPermission) {
                            bundleTitleKey = "permission_camera";
                        } else if (galleryPermission) {
                            bundleTitleKey = "permission_gallery";
                        }
                        bundle.putString("bundle_key", "permission");
                        bundle.putString("bundleTitleKey", bundleTitleKey);
                        permissionDialog.setArguments(bundle);
                        permissionDialog.show(getSupportFragmentManager(), PermissionDialogFragment.class.getName());
                    } else {
                        PermissionDialogFragment permissionDialog = new PermissionDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("bundle_key", "denied");
                        String bundleTitleKey = "";
                        if (cameraPermission) {
                            bundleTitleKey = "permission_camera";
                        } else if (galleryPermission) {
                            bundleTitleKey = "permission_gallery";
                        }
                        bundle.putString("bundleTitleKey", bundleTitleKey);
                        permissionDialog.setArguments(bundle);
                        permissionDialog.show(getSupportFragmentManager(), PermissionDialogFragment.class.getName());
                    }
                } else {
                    showAttachDialog();
                }

                break;

            case R.id.recordAudioImageView:
            case R.id.recordAudioLinearLayout:
                // Mirrors the photo flow using the "permission_voice" flag. Confirming rechecks
                // the permissions and opens the voice note dialog if both are now held, or asks
                // for them otherwise.
                if (lacksAudioPermissions()) {
                    final boolean voicePermission = PreferenceStore.getInstance().getBoolean(this, "permission_voice", false);
                    final boolean galleryPermission = PreferenceStore.getInstance().getBoolean(this, "permission_gallery", false);
                    if (!voicePermission && !galleryPermission) {
                        PermissionDialogFragment permissionDialog = new PermissionDialogFragment();
                        permissionDialog.setPermissionCallback(new ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                if (!lacksAudioPermissions()) {
                                    AppUtils.getInstance().logAnalyticsEvent("GatePass", "Attach-voiceNote", new HashMap<String, String>());
                                    new VoiceNoteDialogFragment().show(getSupportFragmentManager(), logTag);
                                } else {
                                    requestAudioPermissions();
                                }
                            }
                        });
                        Bundle bundle = new Bundle();
                        bundle.putString("bundle_key", "permission");
                        bundle.putString("bundleTitleKey", "permission_voice");
                        permissionDialog.setArguments(bundle);
                        permissionDialog.show(getSupportFragmentManager(), PermissionDialogFragment.class.getName());
                    } else {
                        PermissionDialogFragment permissionDialog = new PermissionDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("bundle_key", "denied");
                        String bundleTitleKey = "";
                        if (voicePermission) {
                            bundleTitleKey = "permission_voice";
                        } else if (galleryPermission) {
                            bundleTitleKey = "permission_gallery";
                        }
                        bundle.putString("bundleTitleKey", bundleTitleKey);
                        permissionDialog.setArguments(bundle);
                        permissionDialog.show(getSupportFragmentManager(), PermissionDialogFragment.class.getName());
                    }
                } else {
                    // Both permissions are already held, so recording starts straight away. The
                    // dialog tag is logTag, the same tag used by the other two places that open
                    // this dialog.
                    AppUtils.getInstance().logAnalyticsEvent("GatePass", "Attach-voiceNote", new HashMap<String, String>());
                    VoiceNoteDialogFragment fragment = new VoiceNoteDialogFragment();
                    fragment.show(getSupportFragmentManager(), logTag);
                }

                break;
            case R.id.sendGatePassTextView:
                // The same check that colours the button decides whether to send, so a grey button
                // tap is refused without any message.
                boolean isValid = updateSendButtonState();
                if (isValid) {
                    sendGatePass();
                }
                break;
        }
    }

    /**
     * Only tints when the view has a background. The colour comes from the person's upper-cased
     * type, or "" when it is missing.
     */
    private void tintBackground(TextView textView) {
        if (textView.getBackground() != null) {
            textView.getBackground().setColorFilter(new PorterDuffColorFilter(AppUtils.getRoleColor(dailyHelps != null && dailyHelps.getAttributes() != null && dailyHelps.getAttributes().getType() != null ? dailyHelps.getAttributes().getType().toUpperCase() : "", this), PorterDuff.Mode.SRC_IN));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // superView, a field from ScreenshotFeedbackActivity, is set to the content root before
        // the layout is inflated into it.
        superView = findViewById(android.R.id.content);

        // The order matters: the layout must exist before initViews finds its views, and the
        // adapters and views must exist before bindClickListeners and loadIntentData use them.
        setContentView(R.layout.fragment_gate_pass);
        initViews();
        bindClickListeners();
        loadIntentData();
        findViewById(R.id.backImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Uploads are started without waiting for them. sendGatePass reads each model's fileUrl, so
     * updateSendButtonState refuses the send until every upload has set it.
     */
    private void uploadFile(GatePassPhotoNVoiceModel model){
        // Each call posts one model to the file upload endpoint. The task receives the model
        // itself, which is where its fileUrl gets set.
        MultipartUploadTask multipartUploadTask = new MultipartUploadTask(this, ApiUrls.baseUrl + "api/v1/fileupload/add", model);
        multipartUploadTask.upload();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Refreshes the audio list whenever a dialog reporting to this listener closes, so the
        // view matches audioItems at that point.
        audioAdapter.notifyDataSetChanged();
    }

    /**
     * Enabled when there is at least one selected item, non-blank note text, one voice note or one
     * image, and no photo or voice note is still uploading. This also returns the result so it can
     * serve as the send check.
     */
    public boolean updateSendButtonState() {
        boolean enableButton = false;
        // A null selection array counts as nothing selected. A single true flag is enough to
        // enable the button.
        if (itemSelectAdapter != null && itemSelectAdapter.getSelected() != null) {
            for (boolean b : itemSelectAdapter.getSelected()) {
                if (b) {
                    enableButton = true;
                    break;
                }
            }
        }

        // Whitespace-only text does not count. For example, "   " trims to length 0 and leaves the
        // button off unless something else turns it on.
        if (aboutEditText.getText().toString().trim().length() > 0) {
            enableButton = true;
        }
        if (audioAdapter != null && audioAdapter.getItemCount() > 0) {
            enableButton = true;
        }
        if (imageAdapter != null && imageAdapter.getItemCount() > 0) {
            enableButton = true;
        }
        // A photo or voice note whose upload has not yet set its fileUrl holds the send back.
        for (GatePassPhotoNVoiceModel item : imageItems) {
            if (item.getFileUrl() == null) {
                enableButton = false;
            }
        }
        for (GatePassPhotoNVoiceModel item : audioItems) {
            if (item.getFileUrl() == null) {
                enableButton = false;
            }
        }

        // The colour only mirrors the result. A tap is still routed through this same method, so a
        // grey button never sends.
        if (enableButton) {
            sendGatePassTextView.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(this, R.color.button_green));
        } else {
            sendGatePassTextView.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(this, R.color.color_C4C4C4));
        }
        return enableButton;
    }

    public GatePassMediaAdapter getImageAdapter() {
        return this.imageAdapter;
    }

    public void sendGatePass() {
        Logger.error("taylor", "sendGatePass");
        try {
            // Only sts 1 counts as success. Any other status, or a Volley error, leaves the screen
            // open with the form intact.
            ResponseCallback<Response> responseCallback = new ResponseCallback<Response>() {
                @Override
                public void onSuccess(Response resp) {
                    if (resp.getSts() == 1) {
                        // With titleKeyFlag set, the URL arrays just sent are written onto the
                        // local gatePass object before finishing.
                        if (titleKeyFlag) {
                            if (gatePass != null && voiceNoteArray != null) {
                                gatePass.setVoiceNote(voiceNoteArray.toString());
                            }
                            if (gatePass != null && imageArray != null) {
                                gatePass.setImages(imageArray.toString());
                            }
                            AppUtils.getInstance().showGreenToast(getString(R.string.gate_pass_sent_to_security), GatePassActivity.this);
                            finish();
                        } else {
                            AppUtils.getInstance().showGreenToast(getString(R.string.gate_pass_sent_to_security), GatePassActivity.this);
                            finish();
                        }

                    }
                    Log.e(logTag, "onSuccess: ");
                }

                @Override
                public void onError(VolleyError err) {

                }
            };

            // These fields are cleared first and assigned only when items exist, so items removed
            // after an earlier attempt are not sent again.
            voiceNoteArray = null;
            imageArray = null;
            if (audioItems != null && audioItems.size() > 0) {
                voiceNoteArray = new JsonArray();
                for (GatePassPhotoNVoiceModel item : audioItems) {
                    voiceNoteArray.add(item.getFileUrl());
                }
            }

            if (imageItems != null && imageItems.size() > 0) {
                imageArray = new JsonArray();
                for (GatePassPhotoNVoiceModel item : imageItems) {
                    imageArray.add(item.getFileUrl());
                }
            }

            Map<String, String> params = new HashMap<String, String>();
            JSONObject noteObj = new JSONObject();
            try {
                // Selected flags are mapped to labels by index. For example, flags [true, false,
                // false, true, false] over the five labels produce items ["Cash","Parcel"].
                JSONArray itemsArr = new JSONArray();
                for (int i = 0; i < itemSelectAdapter.getSelected().length; i++) {
                    if (itemSelectAdapter.getSelected()[i]) {
                        itemsArr.put(itemSelectAdapter.getItems().get(i));
                    }
                }
                noteObj.put("text_note", aboutEditText.getText().toString().trim());
                noteObj.put("items", itemsArr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The note goes out as one JSON string, such as {"text_note":"…","items":[…]}, which
            // is the same shape loadIntentData parses back.
            params.put("note", noteObj.toString());

            // voiceNote and images are sent as JSON array strings of fileUrls. Each key is left
            // out entirely when its list is empty.
            if (voiceNoteArray != null) {
                params.put("voiceNote", voiceNoteArray.toString());
            }

            if (imageArray != null) {
                params.put("images", imageArray.toString());
            }

            if (dailyHelps.getPerson() != null) {
                params.put("issuedToId", dailyHelps.getPerson().getId());
            }

            // issuedToType is sent only when titleKeyFlag is set, and its value is the person's
            // name.
            if (titleKeyFlag) {
                if (dailyHelps.getPerson() != null) {
                    params.put("issuedToType", dailyHelps.getPerson().getName());
                }
            }
            // The request posts the form params to the resident gate pass endpoint and reports
            // back through responseCallback. showProgress shows "Please wait..." on the fragment
            // manager.
            ApiRequest<Response> apiRequest = new ApiRequest<>(ApiUrls.baseUrl + "api/v1/gatepass/secured/resident/add", params, Request.Method.POST, responseCallback, Response.class);
            apiRequest.showProgress("Please wait...", getSupportFragmentManager());

            // Only the analytics label depends on dailyHelps here. The visitor label is used when
            // it is null, and the help label otherwise.
            if (dailyHelps == null) {
                AppUtils.getInstance().logAnalyticsEvent("GatePass", "SendGatePass-visitor", new HashMap<String, String>());
            } else {
                AppUtils.getInstance().logAnalyticsEvent("GatePass", "SendGatePass-help", new HashMap<String, String>());
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each returned permission lands in one of three cases. If a rationale should be shown, it
        // is a plain denial and is only logged. If it is granted, its flag is set. Otherwise it
        // was denied with no rationale, which is stored as the never-ask preference that onClick
        // checks.
        if (requestCode == 2201) {
            boolean cameraGranted = false;
            boolean storageGranted = false;
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    Logger.error("denied", permission);
                } else {
                    if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                        Logger.error("allowed", permission);
                        switch (permission) {
                            case Manifest.permission.CAMERA:
                                cameraGranted = true;
                                break;
                            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                                storageGranted = true;
                                break;
                        }
                    } else {
                        Logger.error("set to never ask again", permission);
                        switch (permission) {
                            case Manifest.permission.CAMERA:
                                PreferenceStore.getInstance().put(this, "permission_camera", Boolean.TRUE);
                                break;
                            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                                PreferenceStore.getInstance().put(this, "permission_gallery", Boolean.TRUE);
                                break;
                        }
                    }
                }

            }
            // When both camera and storage are granted, this branch opens the attach dialog and
            // lets the user choose between camera and library.
            if (cameraGranted && storageGranted) {
                showAttachDialog();
            } else if (!lacksCameraPermissions()) {
                launchCamera();
            } else {
                Logger.error(logTag, "camera permission failed");
            }

        } else if (requestCode == 200) {
            // Mirrors the camera branch for the microphone, storing "permission_voice" or
            // "permission_gallery" for denials that show no rationale.
            boolean audioGranted = false;
            boolean storageGranted = false;
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    Logger.error("denied", permission);
                } else {
                    if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                        Logger.error("allowed", permission);
                        switch (permission) {
                            case Manifest.permission.RECORD_AUDIO:
                                audioGranted = true;
                                break;
                            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                                storageGranted = true;
                                break;
                        }
                    } else {
                        Logger.error("set to never ask again", permission);
                        switch (permission) {
                            case Manifest.permission.RECORD_AUDIO:
                                PreferenceStore.getInstance().put(this, "permission_voice", Boolean.TRUE);
                                break;
                            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                                PreferenceStore.getInstance().put(this, "permission_gallery", Boolean.TRUE);
                                break;
                        }
                    }
                }

            }
            // The voice note dialog opens only when both permissions were marked granted.
            // Otherwise nothing more happens until the user taps again.
            if (audioGranted && storageGranted) {
                new VoiceNoteDialogFragment().show(getSupportFragmentManager(), logTag);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The key exists only when onSaveInstanceState saw a non-null URI, so a missing key leaves
        // cameraImageUri unchanged.
        if (savedInstanceState.containsKey("cameraImageUri")) {
            cameraImageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The URI is saved as a string so handleCameraResult can still find the captured file
        // after the activity is recreated.
        if (cameraImageUri != null) {
            outState.putString("cameraImageUri", cameraImageUri.toString());
        }
    }

    @Override
    public void onStop() {
        // Logs the stop before handing off to the parent's onStop.
        Logger.error(logTag, "onStop");
        super.onStop();
    }
}
