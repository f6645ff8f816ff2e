/*
 * Lets an admin compose and post a notice: type, recipient, title, text, optional expiry date, an
 * email-notification switch and image or PDF attachments. onViewCreated binds the views, reads the
 * type and recipient maps from preferences and builds two adapters over the shared documents list.
 * The type and recipient fields open a NoticeTypeFragment on top of this one, and the chosen label
 * comes back through onValue, which uses pickerTitle to know which field asked. Each attachment,
 * from the camera or a file picker, is added to documents and uploaded at once, and postNotice
 * refuses to send while any upload has no file URL. A preview mode swaps the form for a read-only
 * view, and handleBackPressed with NoticeDraft decides whether back returns to the form, asks to
 * discard, or lets the screen close.
 */
package com.app.nobrokerhood.admin.ui;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.adapters.DocumentAdapter;
import com.app.nobrokerhood.adapters.DocumentAdapter2;
import com.app.nobrokerhood.callbacks.ConfirmListener;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.callbacks.StringCallback;
import com.app.nobrokerhood.fragments.BaseFragment;
import com.app.nobrokerhood.fragments.PermissionDialogFragment;
import com.app.nobrokerhood.models.DocumentModel;
import com.app.nobrokerhood.models.DocumentTypeModel;
import com.app.nobrokerhood.models.NoticeType;
import com.app.nobrokerhood.models.PostNoticeResponse;
import com.app.nobrokerhood.models.SocietyFeature;
import com.app.nobrokerhood.models.SocietyFeatureWrapper;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.MultipartUploadTask;
import com.app.nobrokerhood.utilities.views.HintSpinnerView;
import com.app.nobrokerhood.utilities.views.RichTextActions;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostNoticeFragment extends BaseFragment implements View.OnClickListener, StringCallback, DocumentAdapter2.ItemClickListener, DocumentAdapter2.RemoveListener {



    public static final String TAG = PostNoticeFragment.class.getName();
    /**
     * The expiry date is shown and typed as day-month-year (displayDateFormat) but sent to the API
     * as year-month-day (apiDateFormat); postNotice parses with one and formats with the other.
     */
    DateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    DateFormat displayDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    private RecyclerView recyclerViewPreviewImage;
    private TextInputEditText textNoticeTitle;
    private TextInputEditText edit_expiry_date;
    private HintSpinnerView hpvNoticeType;
    private HintSpinnerView hpvNoticeRecipients;
    private View layoutAttach;
    private TextView tvAddNoticeButton;
    private TextView tvPreviewButton;
    private TextView textCreatedDate, textNoticePreviewTitle, textNoticeDesc;
    /**
     * Both start as empty objects and are replaced in loadNoticeTypes by what Gson reads from
     * preferences, which may be null when nothing is stored.
     */
    private NoticeType noticeTypes = new NoticeType();
    private NoticeType noticeRecipientTypes = new NoticeType();
    /**
     * Keys of the chosen entries in the type and recipient maps, set by onValue; the fields
     * themselves show the display values.
     */
    private String noticeTypeCode;
    private String noticeRecipientCode;
    /**
     * Copied from the form only when preview or post is tapped, so NoticeDraft sees typed text
     * only after one of those.
     */
    private String subject;
    private String noticeText;
    private EditText edit_notice_desc;
    private LinearLayout layoutPreviewNotice;
    private LinearLayout layoutFormNoticePost;
    /**
     * Set just before a picker opens and compared in onValue against the same string resources to
     * route the returned value to the type or recipient field.
     */
    private String pickerTitle;
    private TextInputLayout inputLayoutTitle;
    private LinearLayout ll_footer;
    private RichTextActions richTextActions;
    private TextView error_comment_view;
    private Switch switch_email;
    private RelativeLayout rl_email_notification;
    private DocumentTypeModel documentType = new DocumentTypeModel();
    /**
     * Single list of attachments handed to both the preview adapter and the attachment adapter;
     * every add or remove is followed by notifying them.
     */
    private List<DocumentModel> documents = new ArrayList<>();
    private DocumentAdapter previewAdapter;
    private RecyclerView recyclerAttachment;
    private TextView tvHeader;
    private ImageView ivClose;
    private TextView tvAttachment;
    private OnFragmentActionListener actionListener;
    /**
     * Output location handed to the camera in launchCamera and read back in onCameraImageCaptured
     * after the capture returns.
     */
    private Uri cameraImageUri;
    public DocumentAdapter2 attachmentAdapter;

    /**
     * Tracks whether the notice has been posted; its saved flag turns off both the preview step
     * and the discard prompt in handleBackPressed.
     */
    private NoticeDraft draft = new NoticeDraft();

    /**
     * Builds the form parameters from the fields captured in onClick and sends one POST; on a
     * response with sts equal to 1 it marks the draft saved and triggers back, so
     * handleBackPressed lets the screen close instead of asking to discard.
     */
    private void postNotice(String societyId) {
        ResponseCallback<PostNoticeResponse> callback = new ResponseCallback<PostNoticeResponse>() {
            @Override
            public void onSuccess(PostNoticeResponse response) {
                Logger.error(TAG, "onSuccess");
                // Any other sts value leaves the screen open with no message, and onError below
                // only logs.
                if (response.getSts() == 1) {


                    AppUtils.getInstance().showToast(getString(R.string.successfully_posted_notice), (ScreenshotFeedbackActivity) getActivity());
                    draft.saved = true;
                    getActivity().onBackPressed();
                }
            }

            @Override
            public void onError(com.android.volley.VolleyError volleyError) {
                Logger.error(TAG, "onError");
            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("noticeType", noticeTypeCode);
        params.put("noticeRecipient", noticeRecipientCode);
        params.put("subject", subject);
        params.put("text", noticeText);
        // Sent as the text "true" or "false".
        params.put("enableEmailNotification", String.valueOf(switch_email.isChecked()));
        params.put("societyId", societyId);
        // Expiry is optional: an empty field sends no noticeExpiryTime, and text that fails to
        // parse is only logged, so the notice is still posted without an expiry.
        if (!TextUtils.isEmpty(edit_expiry_date.getText())) {
            try {
                params.put("noticeExpiryTime", apiDateFormat.format(displayDateFormat.parse(edit_expiry_date.getText().toString())));
            } catch (ParseException e) {
                Logger.logException(e);
            }
        }
        // With no attachments no attachment parameter is sent; otherwise every document must
        // already carry its uploaded file URL, joined with commas.
        List<String> fileUrls = new ArrayList<>();
        if (documents == null || documents.size() == 0)
            ;
        else {
            for (DocumentModel documentModel : documents) {
                // A null file URL is treated as an upload still in progress, so the whole post is
                // abandoned with a toast and the user must tap post again later.
                if (documentModel.getFileUrl() == null) {
                    AppUtils.getInstance().showToast("Please wait until the attachments finish uploading", getActivity());
                    return;
                }
                fileUrls.add(documentModel.getFileUrl());
            }
            if (fileUrls.size() > 0)
                params.put("attachment", TextUtils.join(",", fileUrls));
        }

        String url = ApiUrls.POST_NOTICE;
        ApiRequest<PostNoticeResponse> apiRequest = new ApiRequest<PostNoticeResponse>(url, params, Request.Method.POST, callback, PostNoticeResponse.class);
        // The request runs with a loading message shown through the fragment manager, and the
        // callback above handles the reply.
        apiRequest.execute("Loading..", getFragmentManager());
    }

    /**
     * Shows the email switch row only when the society feature list holds an enabled entry of type
     * NOTICEBOARD_EMAIL_NOTIFY, compared case-insensitively; a missing list, no match or any
     * exception leaves it hidden.
     */
    private void updateEmailNotificationVisibility() {
        boolean showEmail = false;

        try {
            SocietyFeatureWrapper societyFeatures = AppUtils.getInstance().getSocietyFeatures();
            if (societyFeatures != null && societyFeatures.getData() != null && !societyFeatures.getData().isEmpty()) {

                for (SocietyFeature feature : societyFeatures.getData()) {
                    if (feature != null && "NOTICEBOARD_EMAIL_NOTIFY".equalsIgnoreCase(feature.getFeatureType()) && feature.isEnable()) {
                        showEmail = true;
                    }
                }
            }

        } catch (Exception e) {
            Logger.logException(e);
        }

        if (showEmail) {
            rl_email_notification.setVisibility(View.VISIBLE);
        } else {
            rl_email_notification.setVisibility(View.GONE);
        }
    }

    /**
     * Collects the recipient map's display values, in the map's iteration order, and shows them in
     * a NoticeTypeFragment added over this fragment; the pick comes back through onValue because
     * this fragment is set as its listener.
     */
    private void showNoticeRecipientPicker() {
        ArrayList<String> noticeType = new ArrayList<>();
        try {
            if (noticeRecipientTypes != null && noticeRecipientTypes.getNoticeTypeMap() != null) {
                Map<String, String> noticeTypeMap = noticeRecipientTypes.getNoticeTypeMap();
                for (Map.Entry<String, String> entry : noticeTypeMap.entrySet()) {
                    noticeType.add(entry.getValue());
                }
            }

            NoticeTypeFragment noticeTypeFragment = new NoticeTypeFragment();
            noticeTypeFragment.setListener(PostNoticeFragment.this);
            androidx.fragment.app.FragmentManager fragmentManager = getFragmentManager();

            Bundle bundle = new Bundle();
            bundle.putString("title", pickerTitle);
            bundle.putStringArrayList("notice_type", noticeType);
            noticeTypeFragment.setArguments(bundle);

            // Hiding instead of replacing keeps this fragment and its entered form alive, and the
            // back-stack entry lets back remove the picker and show the form again.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(PostNoticeFragment.this);
            transaction.add(R.id.adminFrameLayout, noticeTypeFragment);
            transaction.addToBackStack("NoticeTypeFragment");
            transaction.commit();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Same flow as the recipient picker, but built from the notice type map; pickerTitle must
     * already be set by the click listener so onValue can tell which field the answer belongs to.
     */
    private void showNoticeTypePicker() {
        ArrayList<String> noticeType = new ArrayList<>();
        try {
            if (noticeTypes != null && noticeTypes.getNoticeTypeMap() != null) {
                Map<String, String> noticeTypeMap = noticeTypes.getNoticeTypeMap();
                for (Map.Entry<String, String> entry : noticeTypeMap.entrySet()) {
                    noticeType.add(entry.getValue());
                }
            }

            NoticeTypeFragment noticeTypeFragment = new NoticeTypeFragment();
            noticeTypeFragment.setListener(PostNoticeFragment.this);
            androidx.fragment.app.FragmentManager fragmentManager = getFragmentManager();

            Bundle bundle = new Bundle();
            bundle.putString("title", pickerTitle);
            bundle.putStringArrayList("notice_type", noticeType);
            noticeTypeFragment.setArguments(bundle);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(PostNoticeFragment.this);
            transaction.add(R.id.adminFrameLayout, noticeTypeFragment);
            transaction.addToBackStack("NoticeTypeFragment");
            transaction.commit();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Reads the type and recipient maps stored as JSON under the notice_type and notice_recipient
     * preference keys; an empty stored string gives null from Gson, which the pickers check before
     * reading the map.
     */
    private void loadNoticeTypes() {
        String noticeTypeJson = PreferenceStore.getInstance().getString(getActivity(), "notice_type", "");
        String noticeRecipientJson = PreferenceStore.getInstance().getString(getActivity(), "notice_recipient", "");

        noticeTypes = new com.google.gson.Gson().fromJson(noticeTypeJson, NoticeType.class);
        noticeRecipientTypes = new com.google.gson.Gson().fromJson(noticeRecipientJson, NoticeType.class);
    }

    /**
     * Clears a field's error as soon as the user edits it, so errors set by validateForm vanish on
     * typing instead of on the next validation.
     */
    private void addTextWatchers() {
        textNoticeTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inputLayoutTitle.setError(null);
                inputLayoutTitle.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edit_notice_desc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                error_comment_view.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Horizontal list of attachments shown in the preview layout, built over the same documents
     * list as the form's attachment list.
     */
    private void setupPreviewAdapter() {
        recyclerViewPreviewImage.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        previewAdapter = new DocumentAdapter(getActivity(), documents);
        recyclerViewPreviewImage.setAdapter(previewAdapter);
    }

    /**
     * Horizontal attachment list in the form; this fragment receives its remove and click
     * callbacks, and onItemRemoved keeps the two lists' visibility in step.
     */
    private void setupAttachmentAdapter() {
        recyclerAttachment.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        attachmentAdapter = new DocumentAdapter2(documents, getActivity());
        attachmentAdapter.setRemoveListener(this);
        attachmentAdapter.setClickListener(this);
        recyclerAttachment.setAdapter(attachmentAdapter);
    }

    /**
     * Must run before the adapter setup in onViewCreated, which needs the recycler views found
     * here.
     */
    private void bindViews(View view) {
        hpvNoticeType = view.findViewById(R.id.hpv_notice_type);
        hpvNoticeRecipients = view.findViewById(R.id.hpv_notice_recipients);
        layoutAttach = view.findViewById(R.id.layoutAttach);
        tvAddNoticeButton = view.findViewById(R.id.tv_add_notice_button);
        tvPreviewButton = view.findViewById(R.id.tv_preview_button);
        layoutPreviewNotice = view.findViewById(R.id.layout_preview_notice);
        layoutFormNoticePost = view.findViewById(R.id.layoutPostNoticeForm);
        ivClose = view.findViewById(R.id.ivCloseFragment);
        tvHeader = view.findViewById(R.id.tvHeader);
        recyclerAttachment = view.findViewById(R.id.recyclerAttachment);
        tvAttachment = view.findViewById(R.id.attachment);
        textCreatedDate = view.findViewById(R.id.textCreatedDate);
        textNoticePreviewTitle = view.findViewById(R.id.textNoticeTitlePreview);
        textNoticeDesc = view.findViewById(R.id.textNoticeDesc);
        edit_notice_desc = view.findViewById(R.id.edit_notice_desc);
        inputLayoutTitle = view.findViewById(R.id.inputLayoutTitle);
        textNoticeTitle = view.findViewById(R.id.textNoticeTitle);
        ll_footer = view.findViewById(R.id.ll_footer);
        error_comment_view = view.findViewById(R.id.error_comment_view);
        switch_email = view.findViewById(R.id.switch_email);
        richTextActions = view.findViewById(R.id.rich_text_action);
        rl_email_notification = view.findViewById(R.id.rl_email_notification);
        recyclerViewPreviewImage = view.findViewById(R.id.recycler_view_preview_image);
        edit_expiry_date = view.findViewById(R.id.edit_expiry_date);

        textNoticeTitle.getHintTextColors();
        edit_notice_desc.setHint("Notice Comment");
        // setFilters replaces any filters set in the layout, so these two fields carry only the
        // control-character filter.
        edit_notice_desc.setFilters(new InputFilter[]{AppUtils.controlCharFilter});
        textNoticeTitle.setFilters(new InputFilter[]{AppUtils.controlCharFilter});

        tvAttachment.setOnClickListener(this);
        layoutAttach.setOnClickListener(this);
        tvAddNoticeButton.setOnClickListener(this);
        tvPreviewButton.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        edit_expiry_date.setOnClickListener(this);

        // The screen always starts in form mode; showPreview and handleBackPressed switch between
        // the two layouts later.
        layoutPreviewNotice.setVisibility(View.GONE);
        layoutFormNoticePost.setVisibility(View.VISIBLE);
        tvHeader.setText(getString(R.string.add_new_notice));

        setupPickerClickListeners();
        // Runs once at view creation, so a later change to the society features is not reflected
        // until the view is rebuilt.
        updateEmailNotificationVisibility();
    }

    /**
     * Checks all four required fields without stopping at the first failure, so every missing
     * field shows its error at once and clears errors on fields now filled; returns true only when
     * all four are non-empty.
     */
    private boolean validateForm() {
        boolean valid = true;
        if (TextUtils.isEmpty(hpvNoticeType.getText())) {
            valid = false;
            hpvNoticeType.setError("Notice type is required");
        } else {
            hpvNoticeType.setError(null);
        }

        if (TextUtils.isEmpty(hpvNoticeRecipients.getText())) {
            valid = false;
            hpvNoticeRecipients.setError("Notice Recipient is required");
        } else {
            hpvNoticeRecipients.setError(null);
        }

        if (TextUtils.isEmpty(textNoticeTitle.getText())) {
            valid = false;
            inputLayoutTitle.setError("Notice title is required");
        } else {
            inputLayoutTitle.setError(null);
        }

        // The description has no error slot of its own, so a separate error view is toggled
        // instead.
        if (TextUtils.isEmpty(edit_notice_desc.getText().toString())) {
            valid = false;
            error_comment_view.setVisibility(View.VISIBLE); //Notice Comment is required
        } else {
            error_comment_view.setVisibility(View.GONE);
        }
        return valid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_admin_add_notice, container, false);
    }

    /**
     * Order matters: views are bound first, then the maps are loaded for the pickers, then the
     * adapters and watchers are attached to the bound views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        loadNoticeTypes();
        setupAttachmentAdapter();
        setupPreviewAdapter();
        addTextWatchers();
    }

    /**
     * The host activity must implement OnFragmentActionListener, or attaching fails at once with a
     * RuntimeException; the close button relies on it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof OnFragmentActionListener)) {
            throw new RuntimeException(context + " doesn't implement OnFragmentActionListener");
        }
        actionListener = (OnFragmentActionListener) context;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Post only after validation; title and text are captured here because postNotice
            // reads the fields, not the views.
            case R.id.tv_add_notice_button: {
                if (validateForm()) {
                    subject = textNoticeTitle.getText().toString();
                    noticeText = edit_notice_desc.getText().toString();
                    HashMap<String, String> map = new HashMap<>();
                    AppUtils.getInstance().logEvent("AdminApp", "PreviewNotice", map);
                    String societyId = AppUtils.getInstance().getSocietyId(getActivity());
                    postNotice(societyId);
                }
                break;
            }
            case R.id.tv_preview_button: {

                HashMap<String, String> map = new HashMap<>();
                AppUtils.getInstance().logEvent("AdminApp", "PreviewNotice", map);
                showPreview();
                break;
            }

            // Both attach controls share one path: with camera and storage granted the options
            // dialog opens, otherwise a PermissionDialogFragment explains first.
            case R.id.attachment:
            case R.id.layoutAttach:

                boolean permission_camera = androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                boolean permission_gallery = androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

                if (permission_camera && permission_gallery) {
                    showAttachmentOptions();
                } else {
                    // These flags are written in onRequestPermissionsResult when a permission is
                    // refused with no rationale left to show, i.e. the system will not ask again.
                    boolean permission_camera_denied = PreferenceStore.getInstance().getBoolean(getActivity(), "permission_camera", false);
                    boolean permission_gallery_denied = PreferenceStore.getInstance().getBoolean(getActivity(), "permission_gallery", false);

                    // If either was permanently refused, the dialog opens in denied mode naming
                    // that permission, camera first when both are set; it has no callback here, so
                    // no attach dialog follows.
                    if (permission_camera_denied || permission_gallery_denied) {

                        String denied_type = "";
                        if (permission_camera_denied) {
                            denied_type = "permission_camera";
                        } else if (permission_gallery_denied) {
                            denied_type = "permission_gallery";
                        }

                        PermissionDialogFragment waitApprovalDialogFragment = new PermissionDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("bundle_key", "denied");
                        bundle.putString("bundleTitleKey", denied_type);
                        waitApprovalDialogFragment.setArguments(bundle);
                        waitApprovalDialogFragment.show(getActivity().getSupportFragmentManager(), PermissionDialogFragment.class.getName());


                    } else {
                        // Otherwise the dialog opens in permission mode and, when confirmed, calls
                        // showAttachmentOptions, which then makes the actual system permission
                        // request.
                        PermissionDialogFragment waitApprovalDialogFragment = new PermissionDialogFragment();
                        waitApprovalDialogFragment.setPermissionCallback(new ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                showAttachmentOptions();
                            }
                        });
                        Bundle bundle = new Bundle();
                        bundle.putString("bundle_key", "permission");
                        bundle.putString("bundleTitleKey", "permission_gallery");
                        waitApprovalDialogFragment.setArguments(bundle);
                        waitApprovalDialogFragment.show(getActivity().getSupportFragmentManager(), PermissionDialogFragment.class.getName());
                    }
                }
                break;
            case R.id.ivCloseFragment:
                actionListener.onBackRequested();
                break;

            case R.id.edit_expiry_date: {
                showExpiryDatePicker();
                break;
            }

        }
    }

    /**
     * Receives the label chosen in NoticeTypeFragment, shows it in whichever field pickerTitle
     * points to, and looks the label back up in that field's map to set the code sent to the API.
     */
    @Override
    public void onValue(String value) {
        // Reloads the maps when the type map is missing or empty, in case they were not stored yet
        // when the view was created.
        if (noticeTypes == null || (noticeTypes.getNoticeTypeMap() == null || noticeTypes.getNoticeTypeMap().size() == 0)) {
            loadNoticeTypes();
        }

        if (pickerTitle.equalsIgnoreCase(getString(R.string.title_notice_type))) {
            hpvNoticeType.setText(value);
            Map<String, String> noticeTypeMap = noticeTypes.getNoticeTypeMap();
            // Matching is case-insensitive and the loop does not stop, so if two keys share a
            // label, the last one in iteration order wins.
            for (Map.Entry<String, String> entry : noticeTypeMap.entrySet()) {
                if (entry.getValue().equalsIgnoreCase(value)) {
                    noticeTypeCode = entry.getKey();
                }
            }
        }

        if (pickerTitle.equalsIgnoreCase(getString(R.string.title_notice_recipient))) {
            hpvNoticeRecipients.setText(value);
            Map<String, String> noticeTypeMap = noticeRecipientTypes.getNoticeTypeMap();
            for (Map.Entry<String, String> entry : noticeTypeMap.entrySet()) {
                if (entry.getValue().equalsIgnoreCase(value)) {
                    noticeRecipientCode = entry.getKey();
                }
            }
        }
    }

    /**
     * Only successful results are handled: 1203 is a file picked from the gallery and 1202 a
     * camera capture; any exception while handling is printed and dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 1203) {
                    handleFileIntent(data);
                } else if (requestCode == 1202) {
                    onCameraImageCaptured();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts each requested permission into granted, refused with rationale (only logged) or
     * refused for good (remembered in preferences), then re-opens the attach dialog when the
     * request code's needed permission is now granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean cameraPermission = false;
        boolean galleryPermission = false;
        boolean microphonePermission = false;
        for (String permission : permissions) {
            // A rationale still being available means the user can be asked again, so nothing is
            // saved for that permission.
            if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                Logger.error("denied", permission);
            } else {
                if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
                    Logger.error("allowed", permission);
                    switch (permission) {
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            galleryPermission = true;
                            break;
                        case Manifest.permission.CAMERA:
                            cameraPermission = true;
                            break;
                        case Manifest.permission.RECORD_AUDIO:
                            microphonePermission = true;
                            break;
                    }
                } else {
                    // Neither granted nor eligible for a rationale: stored so the attach click
                    // shows the denied dialog next time instead of asking again.
                    Logger.error("set to never ask again", permission);
                    switch (permission) {
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            PreferenceStore.getInstance().save(getActivity(), "permission_gallery", true);
                            break;
                        case Manifest.permission.CAMERA:
                            PreferenceStore.getInstance().save(getActivity(), "permission_camera", true);
                            break;
                        case Manifest.permission.RECORD_AUDIO:
                            PreferenceStore.getInstance().save(getActivity(), "permission_write", true);
                            break;
                    }
                }
            }
        }
        // Request 2201 needs both camera and storage granted in the same result before the dialog
        // is shown again.
        if (requestCode == 2201) {
            if (cameraPermission && galleryPermission) {
                showAttachmentOptions();
            }
        }
        // Requests 1202 and 1203 come from showAttachmentOptions and open it again once granted.
        if ((requestCode == 1202 && cameraPermission) || (requestCode == 1203 && galleryPermission)) {
            showAttachmentOptions();
        }
        // Request 3201 re-opens the attach dialog once the microphone is granted.
        if (requestCode == 3201) {
            if (microphonePermission) {
                showAttachmentOptions();
            }
        }
    }

    /**
     * Turns the camera output into an attachment: the file name is taken from the last path
     * segment of cameraImageUri and looked up in the Android File Upload folder under the public
     * Pictures directory, then resized, orientation-corrected and uploaded.
     */
    private void onCameraImageCaptured() {
        if (cameraImageUri != null) {
            Logger.error("alex", "uri is not null in onCapture");
            String[] pathSplitted = cameraImageUri.getPath().split("/");
            if (pathSplitted.length > 0) {
                String fileName = pathSplitted[pathSplitted.length - 1];
                File externalDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Android File Upload");
                File file = new File(externalDirectory.getPath() + File.separator + fileName);
                DocumentModel document = new DocumentModel();
                // If resizing returns null, the original file URI is used instead, so the document
                // always gets some URI.
                Uri resizedUri = AppUtils.resizeImageUri(Uri.fromFile(file), 1200, getActivity());
                if (resizedUri == null) {
                    Logger.error("TAG", "resized uri is null");
                    resizedUri = Uri.fromFile(file);
                }
                if (resizedUri == null) {
                    Logger.error("TAG", "again resized uri is null");
                } else {
                    recyclerAttachment.setVisibility(View.VISIBLE);
                }
                document.setUri(resizedUri);
                // Reads the image back, rotates it using the orientation stored in the file and
                // saves the result as a new URI; if any step throws, the document keeps the
                // resized URI.
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), document.getUri());
                    Bitmap fixedBitmap = AppUtils.getInstance().fixImageOrientationFromPath(bitmap, file.getPath());
                    document.setUri(AppUtils.getInstance().saveBitmapToUri(getActivity(), fixedBitmap));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Uploading is set before the upload starts so the adapters can show a loader; the
                // document is added before uploadDocument so it is already in the list when the
                // upload starts.
                document.setUploading(1);/*Indicate Loader*/
                document.setDocType(documentType);/*Document Type Basic*/
                document.setName(file.getName());/*Showing name on front end*/
                documents.add(document);
                uploadDocument(document);
                // The list is never empty right after an add, so in practice only the first branch
                // runs, showing both lists and refreshing both adapters.
                if (documents.size() > 0) {
                    recyclerAttachment.setVisibility(View.VISIBLE);
                    recyclerViewPreviewImage.setVisibility(View.VISIBLE);
                    previewAdapter.notifyDataSetChanged();
                    attachmentAdapter.notifyDataSetChanged();
                } else {
                    recyclerAttachment.setVisibility(View.GONE);
                    recyclerViewPreviewImage.setVisibility(View.GONE);
                    previewAdapter.notifyDataSetChanged();
                    attachmentAdapter.notifyDataSetChanged();
                }
            }
        } else {
            Logger.error("alex", "uri is null in onCapture");
        }
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    /**
     * Called through the attachment adapter's remove listener; hides both lists once the last
     * attachment is gone, otherwise refreshes the preview list so it matches.
     */
    @Override
    public void onItemRemoved() {
        if (documents.size() == 0) {
            recyclerAttachment.setVisibility(View.GONE);
            recyclerViewPreviewImage.setVisibility(View.GONE);
            recyclerViewPreviewImage.setVisibility(View.GONE);
        } else {
            previewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Accepts a picked file by MIME type: PDF is kept as picked, JPEG is resized first, PNG and
     * other types only show a toast; a null intent or a MIME type the resolver cannot give does
     * nothing.
     */
    private void handleFileIntent(Intent data) {
        if (data != null) {
            try {
                String mimeType = getActivity().getContentResolver().getType(data.getData());
                if (mimeType != null) {
                    // Matching by substring on the lower-cased type, so any type containing "pdf"
                    // or "jpeg" is accepted.
                    if (mimeType.toLowerCase().contains("pdf")) {
                        DocumentModel document = new DocumentModel();
                        document.setUri(data.getData());
                        document.setUploading(1);
                        /*Indicate Loader*/
                        document.setDocType(documentType);
                        /*Document Type Basic*/
                        document.setName(data.getData().getEncodedUserInfo());/*Showing name on front end*/
                        uploadDocument(document);
                        documents.add(document);
                        if (documents.size() > 0) {
                            recyclerAttachment.setVisibility(View.VISIBLE);
                            recyclerViewPreviewImage.setVisibility(View.VISIBLE);
                            previewAdapter.notifyDataSetChanged();
                            attachmentAdapter.notifyDataSetChanged();
                        } else {
                            recyclerAttachment.setVisibility(View.GONE);
                            recyclerViewPreviewImage.setVisibility(View.GONE);
                            previewAdapter.notifyDataSetChanged();
                            attachmentAdapter.notifyDataSetChanged();
                        }
                    } else if (mimeType.toLowerCase().contains("jpeg")) {
                        DocumentModel document = new DocumentModel();
                        document.setUri(AppUtils.resizeImageUri(data.getData(), 1200, getActivity()));
                        document.setUploading(1);/*Indicate Loader*/
                        document.setDocType(documentType);/*Document Type Basic*/
                        document.setName(data.getData().getEncodedUserInfo());/*Showing name on front end*/
                        uploadDocument(document);
                        documents.add(document);
                        if (documents.size() > 0) {
                            recyclerAttachment.setVisibility(View.VISIBLE);
                            recyclerViewPreviewImage.setVisibility(View.VISIBLE);
                            previewAdapter.notifyDataSetChanged();
                            attachmentAdapter.notifyDataSetChanged();
                        } else {
                            recyclerAttachment.setVisibility(View.GONE);
                            recyclerViewPreviewImage.setVisibility(View.GONE);
                            previewAdapter.notifyDataSetChanged();
                            attachmentAdapter.notifyDataSetChanged();
                        }
                    } else if (mimeType.toLowerCase().contains("png")) {
                        AppUtils.getInstance().showToast(getString(R.string.png_file_is_supported), getActivity());
                    } else {
                        AppUtils.getInstance().showToast("Unknown file format(Only .jpeg and .pdf)", getActivity());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for camera permission first and storage second, each under its own request code, and
     * only when neither is needed shows the three-choice dialog; onRequestPermissionsResult calls
     * this again after a grant, so the dialog eventually appears.
     */
    private void showAttachmentOptions() {
        if (AppUtils.getInstance().needsCameraPermission(getActivity())) {
            AppUtils.getInstance().requestCameraPermissions((ScreenshotFeedbackActivity) getActivity(), 1202);
        } else if (AppUtils.getInstance().needsStoragePermission(getActivity())) {
            AppUtils.getInstance().requestStoragePermission((ScreenshotFeedbackActivity) getActivity(), 1203);
        } else {
            HashMap<String, String> map = new HashMap<>();
            AppUtils.getInstance().logEvent("GatePass", "Attach-photo", map);

            final CharSequence[] options = {"Take Photo", "Choose from Library", "Cancel"};

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            builder.setTitle("Add Photo!");
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // Choices are matched by their label text, so renaming an option here requires
                    // the same change in the comparisons.
                    if (options[item].equals("Take Photo")) {
                        dialog.dismiss();
                        launchCamera();
                    } else if (options[item].equals("Choose from Library")) {
                        dialog.dismiss();
                        AppUtils.getInstance().openGallery((ScreenshotFeedbackActivity) getActivity(), 1203);
                    } else if (options[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Each field records which picker it opened in pickerTitle before showing it; onValue depends
     * on that value to route the selection.
     */
    private void setupPickerClickListeners() {
        hpvNoticeType.getTextInputEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hpvNoticeType.setError(null);
                pickerTitle = getString(R.string.title_notice_type);
                showNoticeTypePicker();
            }
        });

        hpvNoticeRecipients.getTextInputEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hpvNoticeRecipients.setError(null);
                pickerTitle = getString(R.string.title_notice_recipient);
                showNoticeRecipientPicker();
            }
        });
    }

    /**
     * Only a valid form can be previewed: the title and text are captured, the form and preview
     * button hidden and the preview filled with today's date as created date; handleBackPressed
     * brings the form back.
     */
    private void showPreview() {
        if (validateForm()) {
            AppUtils.hideKeyboardFromContext(getContext());
            subject = textNoticeTitle.getText().toString();
            noticeText = edit_notice_desc.getText().toString();

            layoutPreviewNotice.setVisibility(View.VISIBLE);
            tvPreviewButton.setVisibility(View.GONE);
            layoutFormNoticePost.setVisibility(View.GONE);

            textNoticeDesc.setText(noticeText);
            textCreatedDate.setText("CREATED ON: " + AppUtils.getInstance().getCurrentDate("dd MMM, yyyy"));
            textNoticePreviewTitle.setText(subject);
            tvHeader.setText(getString(R.string.preview_notice_title));
        }
    }

    /**
     * Requests camera permission under 1202 if still needed; otherwise creates the output URI,
     * stores it for onCameraImageCaptured and starts the capture, doing nothing if no URI could be
     * made.
     */
    public void launchCamera() {
        if (AppUtils.getInstance().needsCameraPermission(getActivity())) {
            AppUtils.getInstance().requestCameraPermissions((ScreenshotFeedbackActivity) getActivity(), 1202);

        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraImageUri = AppUtils.getOutputMediaUri(getActivity(), 1);
            if (cameraImageUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                // The capture is started on the activity, not the fragment, with request code
                // 1202.
                getActivity().startActivityForResult(intent, 1202);
            }
        }
    }

    public DocumentAdapter2 getAttachmentAdapter() {
        return attachmentAdapter;
    }

    /**
     * Returns true only when there is nothing to handle, letting the caller leave; false means the
     * press was consumed, either by returning from preview to the form, by showing the discard
     * dialog, or after an exception.
     */
    public boolean handleBackPressed() {

        try {
            // Preview mode always goes back to the form first, unless the notice has just been
            // posted.
            if (layoutPreviewNotice.getVisibility() == View.VISIBLE && !draft.saved) {
                //Show Form again
                layoutPreviewNotice.setVisibility(View.GONE);
                tvPreviewButton.setVisibility(View.VISIBLE);
                layoutFormNoticePost.setVisibility(View.VISIBLE);
                tvHeader.setText(getString(R.string.add_new_notice));
            } else if (draft.hasUnsavedChanges()) {
                AppUtils.getInstance().showDiscardDialog((ScreenshotFeedbackActivity) getActivity(), draft);
            } else {
                return true;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return false;
    }

    /**
     * Swaps the footer for the rich-text toolbar; nothing in this class switches them back.
     */
    public void showRichTextActions() {
        ll_footer.setVisibility(View.GONE);
        richTextActions.setVisibility(View.VISIBLE);
    }

    void showExpiryDatePicker() {
        /**
         *  Calendar instance
         *  to get today date
         **/
        Calendar calendar = Calendar.getInstance();
        /**
         * Year, Month & Day variables
         * get stored in the below variables
         **/
        int yr = calendar.get(Calendar.YEAR);
        // The picker opens on today's date, and the same calendar is reused in the listener to
        // format the chosen date.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Writes the date in display format; postNotice later converts it to the API
                // format.
                calendar.set(year, monthOfYear, dayOfMonth);
                edit_expiry_date.setText(displayDateFormat.format(calendar.getTime()));
            }
        }, yr, month, day);

        // The minimum sits just before the current moment, so today stays selectable while earlier
        // days are disabled.
        dpd.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dpd.show();
    }

    /**
     * Starts a multipart upload of one document to the file-upload endpoint, with this fragment
     * and the activity passed to the task.
     */
    public void uploadDocument(DocumentModel document) {
        String url = ApiUrls.BASE_URL + "api/v1/fileupload/add";
        MultipartUploadTask application = new MultipartUploadTask(PostNoticeFragment.this, (ScreenshotFeedbackActivity) getActivity(), url, document);
        application.upload();
    }

    /**
     * Host activities must implement this; the close icon asks the host to go back through it.
     */
    interface OnFragmentActionListener {
        void onBackRequested();
    }

    /**
     * Inner class so it can read the fragment's captured fields; saved is set only after a
     * successful post.
     */
    public class NoticeDraft {
        public boolean saved = false;

        /**
         * True when not yet posted and any of the chosen type code, recipient code, captured title
         * or captured text is non-empty; a title typed but never previewed or posted does not
         * count.
         */
        public boolean hasUnsavedChanges() {
            return !this.saved && (!TextUtils.isEmpty(noticeTypeCode)
                    || !TextUtils.isEmpty(noticeRecipientCode)
                    || !TextUtils.isEmpty(subject)
                    || !TextUtils.isEmpty(noticeText));
        }
    }
}
