/*
 * Displays one support ticket handed over in the launching intent and lets the user comment on it
 * or change its state. onCreate reads the ticket, binds the views and calls populateViews, which
 * fills the header, the attachment strip and the comment list from the shared ticketDetails and
 * comments fields. A successful comment post refetches the ticket and repopulates the screen,
 * while close, reopen and not-an-issue requests finish the activity with RESULT_OK. A comment
 * image comes from the camera or the gallery after a permission check, waits in pendingImages with
 * a preview, and is uploaded before the comment is posted.
 */
package com.app.nobrokerhood.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.AudioImageAdapter;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ConfirmListener;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.callbacks.StringResponseListener;
import com.app.nobrokerhood.fragments.PermissionDialogFragment;
import com.app.nobrokerhood.models.AddCommentWrapper;
import com.app.nobrokerhood.models.FilterNames;
import com.app.nobrokerhood.models.GatePassPhotoNVoiceModel;
import com.app.nobrokerhood.models.ImageVoiceList;
import com.app.nobrokerhood.models.IssueApartment;
import com.app.nobrokerhood.models.Person;
import com.app.nobrokerhood.models.ResidentList;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.TicketAssignee;
import com.app.nobrokerhood.models.TicketComments;
import com.app.nobrokerhood.models.TicketDetails;
import com.app.nobrokerhood.models.TicketDetailsWrapper;
import com.app.nobrokerhood.models.UserDataWrapper;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.EncryptedFileStore;
import com.app.nobrokerhood.utilities.ExpandableHeightListView;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.MultipartUploadTask;
import com.app.nobrokerhood.utilities.SoftKeyboardDetector;
import com.app.nobrokerhood.utilities.recycler.GenericRecyclerAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import id.zelory.compressor.Compressor;

import org.json.JSONArray;

/**
 * Screen for a single ticket. It is its own click listener, so every view registered in
 * setListeners reaches the one onClick method below, which dispatches on the view id.
 */
public class TicketDetailsActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {
    private ImageView backImage;
    private ImageView sendImageView;
    private EditText commentInput;
    private TextView titleText;
    private TextView ticketIdText;
    private TextView createdByText;
    private TextView descriptionText;
    private TextView categoryText;
    private TextView subCategoryText;
    /**
     * Request code for the gallery picker, matched in onActivityResult. The camera capture uses
     * 100, and the permission requests use 1 for storage only and 2 for camera plus storage; those
     * permission codes go to onRequestPermissionsResult, not to onActivityResult.
     */
    private static int galleryRequestCode = 1;
    private ExpandableHeightListView commentListView;
    private TextView notAnIssueText;
    /**
     * Comments of the current ticket. The field is replaced, not filled in place, by
     * loadIntentData and applyTicketDetails. The adapter's countItems and bindCommentView read the
     * field at call time, so they always see the latest list.
     */
    private ArrayList<TicketComments> comments = new ArrayList<>();
    /**
     * Set only from the "ticket_details" intent extra and from a refetch. Without that extra it
     * stays null, populateViews throws at its first access, and its catch logs the exception,
     * leaving the screen unfilled.
     */
    private TicketDetails ticketDetails;
    private TextView openDateTimeText;
    private RecyclerView mediaRecyclerView;
    private TextView issueStatusText;
    private TextView locationText;
    /**
     * Output location handed to the camera app. It is written to the saved state and restored in
     * onCreate, so the capture result can still be found if the activity is recreated while the
     * camera is in front.
     */
    private Uri camaraImageURI;
    private TextView assigneeText;
    private TextView assigneeLabelText;
    private TextView totalResponseCountText;
    private AppCompatRatingBar ratingBar;
    private RelativeLayout chatButtonLayout;
    private RelativeLayout cameraImageLayout;
    private GenericRecyclerAdapter<TicketComments> commentsAdapter;
    private View topView;
    private View locationBottomLine;
    /**
     * Both sheets are kept in fields so the network callbacks in closeTicket and sendReopenRequest
     * can dismiss them after the server answers.
     */
    private BottomSheetDialog feedbackDialog;
    private BottomSheetDialog reopenDialog;
    /**
     * Shown by handleSendClick while a photo uploads. It is dismissed at the start of postComment
     * or in the upload error callback.
     */
    private ProgressDialog progressDialog;
    private View headerView;
    private RelativeLayout viewTypeLayout;
    private ImageView closeChatView;
    private ImageView dropdownImage;
    private RelativeLayout rlCommentView;
    private ImageView chatPreviewImage;
    private RelativeLayout chatImagePreviewLayout;
    private ImageView cancelUploadImage;
    private ImageView cameraImage;
    private LinearLayout llOpenAndReopneButtonViews;
    private Button reopenButton;
    private Button closeButton;
    private TextView visibilityStatusText;
    private NestedScrollView mainScrollView;
    /**
     * Ticket-level attachments, with images first and then voice notes, rebuilt by setupMediaList.
     * Its images are also appended to the carousel opened from a comment image.
     */
    private ArrayList<ImageVoiceList> mediaList = new ArrayList<>();
    private AudioImageAdapter mediaAdapter;
    /**
     * Images picked for the next comment. Only the last element is previewed, uploaded or sent.
     * The list is cleared after a successful post or when the preview is cancelled.
     */
    public ArrayList<GatePassPhotoNVoiceModel> pendingImages = new ArrayList<>();
    private View noChatbottomView;
    /**
     * Set as soon as the owner opens the visibility menu, whether or not a change is then made. It
     * decides whether back navigation returns RESULT_OK.
     */
    private boolean visibilityChanged = false;
    /**
     * Ids of family members; a ticket created by any of them counts as owned by the current user
     * in isCurrentUserOwner.
     */
    private List<String> familyIds = new ArrayList<>();
    /**
     * Keyed by the ticket's parent-state label; each entry supplies the background colour of the
     * status badge in bindHeaderDetails.
     */
    private Map<String, FilterNames> filterNamesMap = new HashMap<>();
    private RelativeLayout closeChatLayout;
    /**
     * Time of the last accepted tap, used by onClick to drop taps that come too soon after it.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore the camera output URI so a capture result that arrives after recreation can
        // still be processed.
        if (savedInstanceState != null) {
            camaraImageURI = savedInstanceState.getParcelable("camera_image_uri");
        }
        AppUtils.getInstance().setStatusBarColor(this, getResources().getColor(R.color.color_e3324a));
        superView = findViewById(android.R.id.content);
        // loadIntentData must run before bindViews, because bindViews ends with populateViews,
        // which reads ticketDetails, comments and familyIds. setListeners runs after bindViews
        // because it needs the bound views.
        setContentView(R.layout.activity_ticket_details);
        loadIntentData();
        bindViews();
        setListeners();
        // The dialog is created here, after the views are populated. It is first needed when a
        // photo upload starts in handleSendClick.
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Opens the camera at once when both storage and camera permission are held. If either
     * permission was earlier stored as denied for good, it shows the "denied" dialog and returns
     * without asking the system. Otherwise an explaining dialog is shown, and its confirm asks for
     * both permissions with code 2. onRequestPermissionsResult then opens the camera only if both
     * were granted.
     */
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            // Either stored flag, camera or gallery, sends the user to the "denied" dialog,
            // because taking a photo needs storage as well as the camera.
            if (PreferenceStore.getInstance().getBoolean(this, "permission_camera", false)
                    || PreferenceStore.getInstance().getBoolean(this, "permission_gallery", false)) {
                PermissionDialogFragment dialogFragment = new PermissionDialogFragment();
                Bundle args = new Bundle();
                args.putString("bundle_key", "denied");
                args.putString("bundleTitleKey", "permission_camera");
                dialogFragment.setArguments(args);
                dialogFragment.show(getSupportFragmentManager(), PermissionDialogFragment.class.getName());
                return;
            }
            PermissionDialogFragment dialogFragment = new PermissionDialogFragment();
            dialogFragment.setPermissionCallback(new ConfirmListener() {
                @Override
                public void onConfirm() {
                    ActivityCompat.requestPermissions(TicketDetailsActivity.this, new String[]  {
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA},
                            2);
                }
            });
            Bundle args = new Bundle();
            args.putString("bundle_key", "permission");
            args.putString("bundleTitleKey", "permission_camera");
            dialogFragment.setArguments(args);
            dialogFragment.show(getSupportFragmentManager(), PermissionDialogFragment.class.getName());
        }
    }

    /**
     * Maps the ticket's visibilityAll flag to the label in the header: true gives "Community",
     * false gives "Personal ( Only Me )".
     */
    private void updateVisibilityText() {
        if (ticketDetails.getVisibilityAll()) {
            visibilityStatusText.setText("Community");
        } else {
            visibilityStatusText.setText("Personal ( Only Me )");
        }
    }

    /**
     * Multipart upload of one picked image. On success the response string is used as the image
     * URL of the comment through postComment, which also closes the progress dialog. On error
     * nothing is posted, the dialog is closed and a generic error toast appears.
     */
    private void uploadPhoto(GatePassPhotoNVoiceModel imageUrl) {
        MultipartUploadTask uploadTask = new MultipartUploadTask(this,
                ApiUrls.baseUrl + "api/v1/fileupload/add",
                imageUrl,
                new StringResponseListener() {
                    @Override
                    public void onResponse(String value) {
                        Logger.verbose("create_ticket","photo uploaded success:"+ value);
                        postComment(value);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        Logger.verbose("create_ticket","photo uploaded error:"+ error.getCause());
                        try {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        AppUtils.getInstance().showToast(getResources().
                                getString(R.string.something_went_wrong), TicketDetailsActivity.this);
                    }
                });
        uploadTask.upload();
    }

    /**
     * Builds the carousel for a tapped comment image: first this comment's image URLs, then the
     * ticket-level images from mediaList. For example, a comment with 2 images on a ticket with 1
     * image and 1 voice note gives 3 carousel entries, the comment's two first. Voice notes are
     * skipped. Nothing opens when the result is empty.
     */
    private void openCommentImages(int position) {
        TicketComments item = comments.get(position);
        if (item != null) {
            ArrayList<ImageVoiceList> imagesList = new ArrayList<>();
            List<String> commentImageList = item.getImageUrlList();
            for (Object image : commentImageList) {
                ImageVoiceList voiceList = new ImageVoiceList();
                voiceList.setFileUrl(image.toString());
                voiceList.setType("IMAGE");
                imagesList.add(voiceList);
            }
            if (mediaList.size() > 0) {
                for (ImageVoiceList imageVoice : mediaList) {
                    if ("IMAGE".equalsIgnoreCase(imageVoice.getType())) {
                        imagesList.add(imageVoice);
                    }
                }
            }
            if (imagesList.size() > 0) {
                Intent imageIntent = new Intent(TicketDetailsActivity.this, TicketImagesCarouselActivity.class);
                imageIntent.putParcelableArrayListExtra("image_voice_note_url_list", imagesList);
                startActivity(imageIntent);
            }
        }
    }

    /**
     * Path for a comment without an uploaded image.
     */
    private void sendComment() {
        postComment(null);
    }

    /**
     * Posts the comment text to the add-comment endpoint. The progress dialog from a photo upload
     * is closed first, and the request then runs through ApiRequest.show with its own message. The
     * input box is not cleared here; applyTicketDetails clears it once the refetch triggered by a
     * success returns.
     */
    private void postComment(String imageUrl) {
        try {
            if (progressDialog != null)
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
        } catch (Exception e) {
            Logger.logException(e);
        }

        ResponseCallback<AddCommentWrapper> responseCallback = new ResponseCallback<AddCommentWrapper>() {
            @Override
            public void onSuccess(AddCommentWrapper response) {
                Logger.verbose("create_ticket", "response:" + response);
                // On success the ticket is reloaded by the id returned in the response, so the new
                // comment appears in a full repopulation. The preview and the queue of pending
                // images are reset so the image is not sent again.
                if (response.getSts() == 1) {
                    fetchTicketDetails(response.getData().getSupportTickerId());
                    chatPreviewImage.setImageURI(null);
                    chatImagePreviewLayout.setVisibility(View.GONE);
                    pendingImages.clear();
                } else {
                    if (response.getMsg() != null && response.getMsg().length() > 0) {
                        AppUtils.getInstance().showToast(response.getMsg(), TicketDetailsActivity.this);
                    } else {
                        AppUtils.getInstance().showToast(getResources().
                                getString(R.string.something_went_wrong), TicketDetailsActivity.this);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        };

        // Request body: society id, ticket id, the trimmed comment text, and optionally imageUrl.
        Map<String, String> params = new HashMap<>();
        params.put("societyId", AppUtils.getInstance().getSelectedSocietyId(this));
        params.put("ticketId", ticketDetails.getId());
        params.put("desc", commentInput.getText().toString().trim());
        // An uploaded URL is sent as a JSON array holding one string, so a response value u
        // becomes the text ["u"] with the string quoted.
        if (imageUrl != null) {
            JSONArray fileArray = new JSONArray();
            fileArray.put(imageUrl);
            params.put("imageUrl", fileArray.toString());
        }
        // When no uploaded URL is given but images are pending, the plain fileUrl of the last
        // pending image is sent, which is null for camera photos because only their URI is set.
        if (imageUrl == null && pendingImages != null && pendingImages.size() > 0) {
            params.put("imageUrl", pendingImages.get(pendingImages.size() - 1).getFileUrl());
        }
        new ApiRequest<>(ApiUrls.addCommentUrl,
                params,
                Request.Method.POST,
                responseCallback,
                AddCommentWrapper.class).show("Please wait...", getSupportFragmentManager());
    }

    /**
     * Asks the server to set the ticket's visibility. On success the local flag is flipped rather
     * than set to isVisibilityAll; this matches the request because showVisibilityMenu only offers
     * the value opposite to the current one.
     */
    private void updateTicketVisibility(String ticketId, boolean isVisibilityAll) {
        ResponseCallback<Response> responseCallback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                if (response.getSts() == 1) {
                    ticketDetails.setVisibilityAll(!ticketDetails.getVisibilityAll());
                    updateVisibilityText();
                    Logger.verbose("reason_reopne_response", "Response:" + response.toString());
                } else {
                    if (response.getMsg() != null && response.getMsg().length() > 0) {
                        AppUtils.getInstance().showToast(response.getMsg(), TicketDetailsActivity.this);
                    } else {
                        // Fallback message when the server gives none: only the creator may change
                        // visibility.
                        AppUtils.getInstance().showToast("Only the ticket creator can update", TicketDetailsActivity.this);
                    }

                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("societyId", AppUtils.getInstance().getSelectedSocietyId(this));
        params.put("ticketId", ticketId);
        // String concatenation turns the boolean into "true" or "false".
        params.put("visibilityAll", "" + isVisibilityAll);
        new ApiRequest<>(ApiUrls.updateVisibilityUrl + ticketId,
                params,
                Request.Method.POST,
                responseCallback,
                Response.class).show("Loading...", getSupportFragmentManager());
    }

    /**
     * Closes the ticket with the user's star rating through a POST to closeTicketUrl + id +
     * "/closed". On success it logs an analytics event, dismisses the feedback sheet and finishes
     * with RESULT_OK. A server error with a message dismisses the sheet; without a message the
     * sheet stays open for another try.
     */
    private void closeTicket(float rating) {
        String ticketId = ticketDetails.getId();
        String reopenUrl = ApiUrls.closeTicketUrl + ticketId + "/closed";
        ResponseCallback<Response> responseCallback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                Logger.verbose("closed_ticket", "response:" + response);
                if (response.getSts() == 1) {
                    AppUtils.getInstance().logAnalyticsEvent("Ticketing", "TicketClosed", new HashMap<>());
                    // showFeedbackSheet, the sole caller of closeTicket, sets feedbackDialog
                    // before this request can start, so the finish below is reached on success.
                    if (feedbackDialog != null) {
                        feedbackDialog.dismiss();
                        finishWithStateChanged();
                    }
                } else {
                    if (response.getMsg() != null && response.getMsg().length() > 0) {
                        AppUtils.getInstance().showToast(response.getMsg(), TicketDetailsActivity.this);
                        if (feedbackDialog != null) {
                            feedbackDialog.dismiss();
                        }
                    } else {
                        AppUtils.getInstance().showToast(getResources().
                                getString(R.string.something_went_wrong), TicketDetailsActivity.this);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("societyId", AppUtils.getInstance().getSelectedSocietyId(this));
        // The float rating is truncated to an int, so 3.5 stars would be sent as "3". The rating
        // bar in the sheet supplies the value, and closeTicket is only called with a value above
        // 0.
        params.put("rating", "" + (int) rating);
        new ApiRequest<>(reopenUrl,
                params,
                Request.Method.POST,
                responseCallback,
                Response.class).show("Please wait...", getSupportFragmentManager());
    }

    /**
     * Confirmation shown when the "Not an issue" link is tapped. "Yes" hands over to
     * markNotAnIssue, which still checks state and ownership. "No" has an empty handler, and the
     * dialog closes by itself.
     */
    private void showCloseConfirmation() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setMessage("Are you sure you want to close the complaint ticket?");

        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        try {
                            dialog.dismiss();
                            markNotAnIssue(ticketDetails.getId());
                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }
                    }
                }
        );

        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                    }
                }
        );

        alertDialog.show();
    }

    /**
     * Reads the ticket and its audit-enriched comments from the intent, then loads the complaint
     * filters and the family member ids. When the extra is missing, comments keeps its initial
     * empty list, so the size log below still works.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("ticket_details")) {
                ticketDetails = intent.getParcelableExtra("ticket_details");
                comments = ticketDetails.getCommentsWithAudit();
            }
        }
        filterNamesMap = AppUtils.getInstance().loadComplaintFilters();
        Logger.verbose("ticketDetails", "ticket details size:" + comments.size());
        familyIds = AppUtils.getInstance().getFamilyMemberIds(this);
        Logger.verbose("family_list","Family List:"+familyIds.size());
    }

    /**
     * Builds the target file for a camera photo inside the "Android File Upload" folder of the
     * public Pictures directory, named IMG_ plus a yyyyMMdd_HHmmss timestamp plus ".jpg". It
     * returns null if the folder cannot be created or when type is not 1. onActivityResult
     * rebuilds this same path from the file name, so the folder name used there must stay
     * identical.
     */
    private static File createImageFile(int type) {
        String appName = "Android File Upload";
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appName);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Logger.debug("Alex", "Oops! Failed create " + appName + " directory");
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            return mediaFile;
        }
        return null;
    }

    public static Uri getOutputMediaFileUri(Context context, int type) {

        Uri path = null;
        try {
            String authority = String.format("%s.provider", "com.app.nobrokerhood");
            Logger.error("Sam", "getOutputMediaFileUri: " + authority);
            path = FileProvider.getUriForFile(context, authority, createImageFile(type));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Reloads one ticket with a GET to ticketDetailsUrl + id + "/get". The society id is added as
     * a query string, and the request body map is empty. On sts 1 the response replaces the
     * screen's data through applyTicketDetails; otherwise the server message, or a generic one, is
     * shown.
     */
    private void fetchTicketDetails(String ticketId) {
        Logger.verbose("refresh_ticket_details", "ticketId::" + ticketId);
        String ticketDetailUrl = ApiUrls.ticketDetailsUrl + ticketId + "/get";

        ResponseCallback<TicketDetailsWrapper> communityDurationCallBack = new ResponseCallback<TicketDetailsWrapper>() {
            @Override
            public void onSuccess(TicketDetailsWrapper responseWrapper) {
                Logger.verbose("complaint_list", "Details" + responseWrapper);
                if (responseWrapper.getSts() == 1) {
                    applyTicketDetails(responseWrapper);
                } else {
                    if (responseWrapper.getMsg() != null && responseWrapper.getMsg().length() > 0) {
                        AppUtils.getInstance().showToast(responseWrapper.getMsg(), TicketDetailsActivity.this);
                    } else {
                        AppUtils.getInstance().showToast(getResources().
                                getString(R.string.something_went_wrong), TicketDetailsActivity.this);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("societyId", AppUtils.getInstance().getSelectedSocietyId(this));

        // GET parameters go in the URL itself, which is why the map passed to ApiRequest below is
        // empty.
        String queryParams = AppUtils.getInstance().toQueryString(params);
        ticketDetailUrl += queryParams;

        new ApiRequest<>(ticketDetailUrl,
                new HashMap<>(),
                Request.Method.GET,
                communityDurationCallBack,
                TicketDetailsWrapper.class).show("Loading...", getSupportFragmentManager());
    }

    /**
     * Registers this activity as the click listener for the toolbar, the chat and the preview
     * controls. It also sets up the text watcher that toggles the send button and the keyboard
     * detector that scrolls to the input.
     */
    private void setListeners() {
        backImage.setOnClickListener(this);
        closeChatView.setOnClickListener(this);
        commentInput.setOnClickListener(this);
        reopenButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        sendImageView.setOnClickListener(this);
        cameraImage.setOnClickListener(this);
        cameraImageLayout.setOnClickListener(this);
        cancelUploadImage.setOnClickListener(this);
        notAnIssueText.setOnClickListener(this);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence,
                                          int start,
                                          int count,
                                          int after) {
                Logger.verbose("user_input", "b:" + charSequence.length() + "i:" + start + " i1:" + count + " i2:" + after);
            }

            @Override
            public void onTextChanged(CharSequence charSequence,
                                      int start,
                                      int before,
                                      int count) {
                Logger.verbose("user_input", "oT:" + charSequence.length() + "i:" + start + " i1:" + before + " i2:" + count);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The send button appears as soon as there is at least one character, even
                // whitespace. handleSendClick then rejects text that is empty after trimming. The
                // length check in the else branch is always true there, because a length is never
                // negative.
                if (editable.length() >= 1) {
                    // Visibility is compared first, so the button is changed only when its state
                    // actually flips.
                    if (sendImageView.getVisibility() == View.GONE) {
                        Logger.verbose("user_input", "Send button visible");
                        sendImageView.setVisibility(View.VISIBLE);
                    }
                } else if (editable.length() == 0) {
                    if (sendImageView.getVisibility() == View.VISIBLE) {
                        sendImageView.setVisibility(View.GONE);
                        Logger.verbose("user_input", "Send button GOne");
                    }
                }
            }
        });

        // When the soft keyboard opens, the page scrolls to its bottom and the comment box takes
        // focus, so the input stays visible above the keyboard.
        SoftKeyboardDetector.attach(this, new SoftKeyboardDetector.KeyboardVisibilityCallback() {
            @Override
            public void onKeyboardVisibilityChanged(boolean isKeyboardVisible) {
                if (isKeyboardVisible) {
                    mainScrollView.fullScroll(View.FOCUS_DOWN);
                    focusCommentInput();
                }
            }
        });
    }

    /**
     * Rebuilds the whole screen from ticketDetails and comments. It runs once from bindViews and
     * again after each refetch. One try block covers every step, so the first exception stops the
     * remaining steps and is only logged.
     */
    private void populateViews() {
        try {


            updateActionButtons();

            // The cached profile is read here only to log the current resident's name. A missing
            // profile, or one without data or apartments, is skipped.
            EncryptedFileStore<UserDataWrapper> profileWrapper = new EncryptedFileStore<>(this,
                    "user_data", UserDataWrapper.class,
                    "/db/custom");
            UserDataWrapper wrapper = profileWrapper.getCached();

            if (wrapper != null) {
                if (wrapper.getData() != null) {
                    if (wrapper.getData().getApartments() != null) {
                        try {
                            String currentResidentName = wrapper.getData().getUser().getPerson().getName();
                            Logger.verbose("user_name", "from details Name:" + currentResidentName);
                        } catch (Exception ignore) {
                        }
                    }
                }
            }

            // Toolbar setup: the right-hand text view becomes the "Not an issue" link, and
            // updateSendButtonVisibility decides whether it is shown.
            titleText.setText(R.string.title_ticket_details);

            notAnIssueText.setText("Not an issue");
            notAnIssueText.setTextSize(14);
            notAnIssueText.setTextColor(getResources().getColor(R.color.color_0cb88f));
            backImage.setColorFilter(ContextCompat.getColor(this, R.color.text_color), PorterDuff.Mode.SRC_IN);
            closeChatLayout.setVisibility(View.GONE);

            bindHeaderDetails(headerView);
            setupMediaList(headerView);

            commentListView.setLayoutManager(new LinearLayoutManager(TicketDetailsActivity.this));
            // A new adapter is created on each repopulation. countItems reads the activity's
            // comments field rather than the list given to the constructor, and binding is
            // delegated to bindCommentView with the holder type below.
            commentsAdapter = new GenericRecyclerAdapter<TicketComments>(comments) {
                @Override
                public int countItems(GenericRecyclerAdapter<TicketComments> genericRecyclerAdapter) {
                    return comments.size();
                }

                @Override
                public void bindHolder(RecyclerView.ViewHolder viewHolder, GenericRecyclerAdapter<TicketComments> genericRecyclerAdapter, int i) {
                    bindCommentView((TicketCommentViewHolder) viewHolder, i);
                }

                @Override
                public RecyclerView.ViewHolder createHolder(ViewGroup viewGroup, GenericRecyclerAdapter<TicketComments> genericRecyclerAdapter, int i) {
                    View itemView = getLayoutInflater().inflate(R.layout.item_chat_issue_ticket, viewGroup, false);
                    return new TicketCommentViewHolder(itemView);
                }
            };
            commentsAdapter.setItems(comments);
            commentListView.setAdapter(commentsAdapter);
            commentListView.setExpanded(true);
            // With comments, the list and its header block show; without any, the empty-state view
            // replaces them.
            if (comments.size() > 0) {
                noChatbottomView.setVisibility(View.GONE);
                commentListView.setVisibility(View.VISIBLE);
                rlCommentView.setVisibility(View.VISIBLE);
            } else {
                commentListView.setVisibility(View.GONE);
                noChatbottomView.setVisibility(View.VISIBLE);
                rlCommentView.setVisibility(View.GONE);
            }

            // The list is made unfocusable and the page scrolled to the top, so the freshly built
            // list does not pull the scroll position down.
            commentListView.setFocusable(false);
            mainScrollView.smoothScrollTo(0, 0);

            // The dropdown next to the visibility label is hidden for resolved or closed tickets
            // and for users who do not own the ticket; in other cases it keeps its current
            // visibility.
            if (ApiUrls.TicketState.RESOLVED.toString().equalsIgnoreCase(ticketDetails.getParentState()) ||
                    ApiUrls.TicketState.CLOSED.toString().equalsIgnoreCase(ticketDetails.getParentState())) {
                dropdownImage.setVisibility(View.GONE);
            } else {

                if (isCurrentUserOwner() == false) {
                    dropdownImage.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Looks up every view used by the screen and ends by calling populateViews, so any view that
     * populateViews or its helpers touch must be bound before that last call.
     */
    private void bindViews() {
        topView = (View) findViewById(R.id.topRelativeView);
        titleText = (TextView) topView.findViewById(R.id.titleTextView);
        backImage = (ImageView) topView.findViewById(R.id.backImage);
        commentListView = (ExpandableHeightListView) findViewById(R.id.recycleViewCommentList);
        notAnIssueText = (TextView) topView.findViewById(R.id.add_text_view);
        commentInput = (EditText) findViewById(R.id.userCommentInput);
        // The comment box starts unfocused and without a cursor; focusCommentInput enables both
        // once the keyboard opens or after a refetch.
        commentInput.clearFocus();
        commentInput.setCursorVisible(false);

        closeChatView = (ImageView) findViewById(R.id.closeChatImage);
        closeChatLayout = (RelativeLayout) findViewById(R.id.rlCloseChatView);

        sendImageView = (ImageView) findViewById(R.id.sendImage);

        visibilityStatusText = (TextView) findViewById(R.id.visibiltyStatusTextView);
        llOpenAndReopneButtonViews = (LinearLayout) findViewById(R.id.llOpenReopneButtonViews);
        chatButtonLayout = (RelativeLayout) findViewById(R.id.rlChatButtonView);
        reopenButton = (Button) findViewById(R.id.btnReopenIssue);
        closeButton = (Button) findViewById(R.id.btnCloseIssue);
        cameraImage = (ImageView) findViewById(R.id.camaraImage);
        headerView = (View) findViewById(R.id.headerViewLayout);
        mainScrollView = (NestedScrollView) findViewById(R.id.mainScrollview);
        cameraImageLayout = (RelativeLayout) findViewById(R.id.rlcamaraImage);
        headerView.findViewById(R.id.topView);
        viewTypeLayout = (RelativeLayout) headerView.findViewById(R.id.rlViewType);
        locationBottomLine = (View) headerView.findViewById(R.id.locationBottomLineView);

        createdByText = (TextView) headerView.findViewById(R.id.createdNameTxt);
        assigneeText = (TextView) headerView.findViewById(R.id.assigneeTextView2);
        descriptionText = (TextView) headerView.findViewById(R.id.viewMoreText);

        ticketIdText = (TextView) headerView.findViewById(R.id.TicketIdtxt);
        openDateTimeText = (TextView) headerView.findViewById(R.id.ticketOpenDataTime);
        locationBottomLine = (View) headerView.findViewById(R.id.locationBottomLineView);
        categoryText = (TextView) headerView.findViewById(R.id.categoryTextView);
        subCategoryText = (TextView) headerView.findViewById(R.id.subcategoryTextView);
        locationText = (TextView) headerView.findViewById(R.id.issueLocationTextVIew);
        issueStatusText = (TextView) headerView.findViewById(R.id.tvIssueStatus);
        TextView assigneeNameTextView = (TextView) headerView.findViewById(R.id.assigneeNametxt);
        totalResponseCountText = (TextView) headerView.findViewById(R.id.totalResponseCount);
        mediaRecyclerView = (RecyclerView) headerView.findViewById(R.id.audioImageRecyleView);

        rlCommentView = (RelativeLayout) headerView.findViewById(R.id.rlCommentView);
        noChatbottomView = (View) findViewById(R.id.noChatbottomView);

        LinearLayout chatLayout = (LinearLayout) findViewById(R.id.llChat);

        chatImagePreviewLayout = (RelativeLayout) findViewById(R.id.chatUploadImagePreviewLayout);
        // The image preview row stays hidden until onActivityResult queues a picked image.
        chatImagePreviewLayout.setVisibility(View.GONE);
        chatPreviewImage = (ImageView) findViewById(R.id.chatUploadPreviewImage);
        cancelUploadImage = (ImageView) findViewById(R.id.mCancelUploadImage);


        assigneeLabelText = (TextView) findViewById(R.id.assigneeTextView);


        dropdownImage = (ImageView) headerView.findViewById(R.id.dropdownImage);
        ratingBar = headerView.findViewById(R.id.rating);

        populateViews();
    }

    /**
     * The user owns the ticket if the first creator's person id equals the logged-in person id,
     * ignoring case, or is one of the family member ids. The creator list must not be empty,
     * because get(0) throws on an empty list; all callers run inside try blocks that catch this.
     */
    private boolean isCurrentUserOwner() {
        String personId = AppUtils.getInstance().getPersonId(this);
        String createdById = ticketDetails.getCreatedByResidentList().get(0).getPerson().getId();
        return createdById.equalsIgnoreCase(personId) ||
                (!familyIds.isEmpty() && familyIds.contains(createdById));
    }

    /**
     * Acts only while the parent state is OPEN. For other states it does nothing. For non-owners
     * it shows an error toast instead of sending the request.
     */
    private void markNotAnIssue(String ticketId) {
        if (ApiUrls.TicketState.OPEN.toString().equalsIgnoreCase(ticketDetails.getParentState())) {

            if (isCurrentUserOwner()) {
                sendNotAnIssueRequest(ticketId);
            } else {
                AppUtils.getInstance().showToast(getString(R.string.error_not_an_owner), TicketDetailsActivity.this);
            }

        }
    }

    /**
     * POST to notAnIssueUrl + id + "/notAnIssue" with the society id. On success the activity
     * finishes with RESULT_OK so the caller can refresh its list; on failure the server message,
     * or a generic one, is shown.
     */
    private void sendNotAnIssueRequest(String ticketId) {
        ResponseCallback<Response> communityDurationCallBack = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                if (response.getSts() == 1) {
                    Logger.verbose("not_an_issue", "Response:" + response.toString());
                    finishWithStateChanged();
                } else {
                    if (response.getMsg() != null && response.getMsg().length() > 0) {
                        AppUtils.getInstance().showToast(response.getMsg(), TicketDetailsActivity.this);
                    } else {
                        AppUtils.getInstance().showToast(getResources().
                                getString(R.string.something_went_wrong), TicketDetailsActivity.this);
                    }

                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("societyId", AppUtils.getInstance().getSelectedSocietyId(this));
        String reopenUrl = ApiUrls.notAnIssueUrl + ticketId + "/notAnIssue";
        new ApiRequest<>(reopenUrl,
                params,
                Request.Method.POST,
                communityDurationCallBack,
                Response.class).show("Loading...", getSupportFragmentManager());
    }

    /**
     * Shows the "Not an issue" link only to the owner of an OPEN ticket. For any other state the
     * link keeps its current visibility.
     */
    private void updateSendButtonVisibility() {
        if (ApiUrls.TicketState.OPEN.toString().equalsIgnoreCase(ticketDetails.getParentState())) {
            if (isCurrentUserOwner()) {
                notAnIssueText.setVisibility(View.VISIBLE);
            } else {
                notAnIssueText.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Gallery access needs storage permission only. Like the camera check, a stored "denied for
     * good" flag shows the "denied" dialog; otherwise the explaining dialog asks with code 1.
     * After a grant, onRequestPermissionsResult reopens the photo chooser rather than the gallery
     * directly.
     */
    private void checkGalleryPermission() {
        if (ContextCompat.checkSelfPermission(TicketDetailsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (PreferenceStore.getInstance().getBoolean(this, "permission_gallery", false)) {
                PermissionDialogFragment dialogFragment = new PermissionDialogFragment();
                Bundle args = new Bundle();
                args.putString("bundle_key", "denied");
                args.putString("bundleTitleKey", "permission_gallery");
                dialogFragment.setArguments(args);
                dialogFragment.show(getSupportFragmentManager(), PermissionDialogFragment.class.getName());
                return;

            }
            PermissionDialogFragment dialogFragment = new PermissionDialogFragment();
            dialogFragment.setPermissionCallback(new ConfirmListener() {
                @Override
                public void onConfirm() {
                    ActivityCompat.requestPermissions(TicketDetailsActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                }
            });
            Bundle args = new Bundle();
            args.putString("bundle_key", "permission");
            args.putString("bundleTitleKey", "permission_gallery");
            dialogFragment.setArguments(args);
            dialogFragment.show(getSupportFragmentManager(), PermissionDialogFragment.class.getName());
        } else {
            openGallery();
        }
    }

    /**
     * Takes a fresh server copy of the ticket. It replaces ticketDetails and comments, clears the
     * input (which hides the send button through the text watcher), focuses the input and
     * repopulates everything. The old list is emptied before the field points to the new one.
     */
    private void applyTicketDetails(TicketDetailsWrapper wrapper) {
        Logger.verbose("refresh_ticket_details", "Ticket Details->>::" + wrapper.toString());
        ticketDetails = wrapper.getData();
        commentInput.setText("");
        focusCommentInput();
        comments.clear();
        comments = wrapper.getData().getCommentsWithAudit();
        populateViews();
    }

    /**
     * Wires the close icon of a bottom sheet to dismiss it. The dialog's content must be set
     * first, because findViewById on the dialog searches that content.
     */
    private void setupCloseDialogButton(final BottomSheetDialog dialog) {
        dialog.findViewById(R.id.closeDialogImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Fills the ticket header. Everything runs in one try whose catch ignores the exception, so a
     * failure in one field leaves the later fields unfilled without any log.
     */
    private void bindHeaderDetails(View headerView) {
        try {
            assigneeLabelText.setVisibility(View.GONE);
            viewTypeLayout.setVisibility(View.VISIBLE);
            // The divider under the location becomes 1 dp tall with a 17 dp top margin, converted
            // to pixels; on a screen with density 3 that is 3 px tall with a 51 px margin.
            LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
            margin.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
            locationBottomLine.setLayoutParams(margin);
            // The visibility menu can be opened only while the ticket is neither resolved nor
            // closed; showVisibilityMenu further limits it to the owner.
            viewTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!(ApiUrls.TicketState.RESOLVED.toString().equalsIgnoreCase(ticketDetails.getParentState()) ||
                            ApiUrls.TicketState.CLOSED.toString().equalsIgnoreCase(ticketDetails.getParentState()))) {
                        showVisibilityMenu(v);
                    }
                }
            });
            updateSendButtonVisibility();
            updateVisibilityText();
            descriptionText.setText(ticketDetails.getDesc());
            ticketIdText.setText(getString(R.string.txt_ticket_id) + ticketDetails.getTicketId());
            categoryText.setText(AppUtils.getInstance().capitalize(ticketDetails.getCategoryUI()));
            // An empty sub-category hides its label instead of showing a blank line.
            if (TextUtils.isEmpty(ticketDetails.getSubCategoryUI())) {
                subCategoryText.setVisibility(View.GONE);
            } else {
                subCategoryText.setText(AppUtils.getInstance().capitalize(ticketDetails.getSubCategoryUI()));
            }
            openDateTimeText.setText(ticketDetails.getCreatedByString());
            IssueApartment apartment = ticketDetails.getApartment();

            // An area name takes precedence over the apartment name; with neither, the location
            // line is hidden.
            if (ticketDetails.getArea() != null) {
                locationText.setText(getString(R.string.txt_location) + ticketDetails.getArea().getName());
            } else if (apartment != null) {
                locationText.setText(getString(R.string.txt_location) + "" + ticketDetails.getApartment().getName());
            } else {
                locationText.setVisibility(View.GONE);
            }

            issueStatusText.setText(ticketDetails.getStateUI());
            // The rating bar starts hidden and is shown further down only for closed tickets.
            ratingBar.setVisibility(View.GONE);
            // The badge colour comes from the filter entry for the ticket's parent-state label, in
            // a form Color.parseColor accepts such as "#RRGGBB". When no filter map is loaded, a
            // fixed orange is used instead.
            filterNamesMap = AppUtils.getInstance().loadComplaintFilters();
            if (filterNamesMap != null) {
                FilterNames filterNames = filterNamesMap.get(ticketDetails.getParentStateUI());
                issueStatusText.setBackgroundTintList(
                        ColorStateList.valueOf(Color.parseColor(filterNames.getBackground_color())));
            } else {
                issueStatusText.setBackgroundTintList(
                        ColorStateList.valueOf(DoorAppController.getInstance().getResources().getColor(R.color.color_f78b3e)));
            }

            // A closed ticket shows its stored rating only when it is above 0.
            if (ApiUrls.TicketState.CLOSED.toString().equalsIgnoreCase(ticketDetails.getParentState())) {
                if (ticketDetails.getRating() > 0) {
                    ratingBar.setRating(ticketDetails.getRating());
                    ratingBar.setVisibility(View.VISIBLE);
                } else {
                    ratingBar.setVisibility(View.GONE);
                }
            }

            // Creator line, using the first resident: admin and MC get a role suffix, other
            // residents their apartment name, and commercial societies use organisation wording
            // with no apartment. For example, an admin in a residential society reads "Created By
            // : <name> , Society ADMIN".
            if (ticketDetails.getCreatedByResidentList().size() > 0) {
                ResidentList creator = ticketDetails.getCreatedByResidentList().get(0);

                if (ticketDetails.getAdmin()) {
                    createdByText.setText("Created By : " + creator.getPerson().getName() +
                            " , " + (AppUtils.isCurrentSocietyCommercial() ? "Organization ADMIN" : "Society ADMIN"));
                } else if (ticketDetails.getMc()) {
                    createdByText.setText("Created By : " + creator.getPerson().getName() +
                            " , " + (AppUtils.isCurrentSocietyCommercial() ? "Organization Leader" : "Society MC"));

                } else if (!TextUtils.isEmpty(creator.getApartment().getName())) {
                    createdByText.setText("Created By : " + creator.getPerson().getName() +
                            (AppUtils.isCurrentSocietyCommercial() ? "" : " , " + creator.getApartment().getName()));
                } else {
                    createdByText.setText("Created By : " + creator.getPerson().getName());
                }
            }

            TicketAssignee ticketAssignee = ticketDetails.getAssignee();
            // The assignee's name appears only when an assignee exists and its status is true;
            // otherwise "NA" is shown.
            if (ticketAssignee != null && ticketAssignee.getStatus()) {
                assigneeText.setText(ticketAssignee.getName());
            } else {
                assigneeText.setText("NA");
            }

            totalResponseCountText.setText(ticketDetails.getCommentsCount() + getString(R.string.txt_responses));
        } catch (Exception ignore) {

        }
    }

    /**
     * Reuses the launching intent as the result data, marks it with "ticket_state_changed",
     * returns RESULT_OK and closes the screen.
     */
    private void finishWithStateChanged() {
        Intent output = getIntent();
        output.putExtra("ticket_state_changed", "state_changed");
        setResult(RESULT_OK, output);
        finish();
    }

    /**
     * POST to reopenUrl + id + "/reopen" with the society id and the reason. The reason is sent as
     * typed, while the dialog's check trims it. On success it logs analytics, dismisses the sheet,
     * shows a confirmation and finishes with RESULT_OK.
     */
    private void sendReopenRequest(String ticketId, String reason) {
        ResponseCallback<Response> communityDurationCallBack = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                if (response.getSts() == 1) {
                    AppUtils.getInstance().logAnalyticsEvent("Ticketing", "TicketReopened", new HashMap<>());
                    if (reopenDialog != null) {
                        reopenDialog.dismiss();
                    }
                    AppUtils.getInstance().showGreenToast("Ticket reopen successfully.", TicketDetailsActivity.this);
                    finishWithStateChanged();

                    Logger.verbose("reason_reopne_response", "Response:" + response.toString());
                } else {
                    if (response.getMsg() != null && response.getMsg().length() > 0) {
                        AppUtils.getInstance().showToast(response.getMsg(), TicketDetailsActivity.this);
                    } else {
                        AppUtils.getInstance().showToast(getResources().
                                getString(R.string.something_went_wrong), TicketDetailsActivity.this);
                    }

                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("societyId", AppUtils.getInstance().getSelectedSocietyId(this));
        params.put("reason", reason);
        String reopenUrl = ApiUrls.reopenUrl + ticketId + "/reopen";
        new ApiRequest<>(reopenUrl,
                params,
                Request.Method.POST,
                communityDurationCallBack,
                Response.class).show("Loading...", getSupportFragmentManager());
    }

    /**
     * Undoes the unfocused, cursor-less state set in bindViews, so the user can type right away.
     */
    private void focusCommentInput() {
        commentInput.requestFocus();
        commentInput.setCursorVisible(true);
        commentInput.setFocusable(true);
        commentInput.setFocusableInTouchMode(true);
        commentInput.setEnabled(true);
    }

    /**
     * Three-item chooser. The tapped item's text picks the camera or the gallery, each behind its
     * own permission check; "Cancel" only dismisses.
     */
    private void showImagePickerDialog() {
        final CharSequence[] items = {"Take Photo", "Choose Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    requestCameraPermission();
                } else if (items[item].equals("Choose Gallery")) {
                    checkGalleryPermission();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * A comment needs text even when an image is attached, so trimmed-empty text is refused with a
     * toast before anything is uploaded.
     */
    private void handleSendClick() {
        if (TextUtils.isEmpty(commentInput.getText().toString().trim())) {
            AppUtils.getInstance().showToast(getString(R.string.error_message), TicketDetailsActivity.this);
            return;
        }

        // With a pending image the upload runs first and its response string is passed to
        // postComment as imageUrl, so the comment is sent only after a successful upload; on an
        // upload error nothing is posted, the progress dialog is closed and an error is shown.
        if (pendingImages.size() > 0) {
            try {
                progressDialog.show();
            } catch (Exception e) {
                Logger.logException(e);
            }
            uploadPhoto(pendingImages.get(pendingImages.size() - 1));
        } else {
            sendComment();
        }
    }

    /**
     * Decides which bottom controls appear for the parent state. Resolved shows the close/reopen
     * row only to the owner, with the chat bar hidden for everyone. Closed hides the chat bar and
     * the row, setting the close button hidden and reopen visible. Any other state shows the chat
     * bar.
     */
    private void updateActionButtons() {
        if (ApiUrls.TicketState.RESOLVED.toString().equalsIgnoreCase(ticketDetails.getParentState())) {
            if (isCurrentUserOwner()) {
                chatButtonLayout.setVisibility(View.GONE);
                llOpenAndReopneButtonViews.setVisibility(View.VISIBLE);
            } else {
                chatButtonLayout.setVisibility(View.GONE);
                llOpenAndReopneButtonViews.setVisibility(View.GONE);
            }

        } else if (ApiUrls.TicketState.CLOSED.toString().equalsIgnoreCase(ticketDetails.getParentState())) {
            chatButtonLayout.setVisibility(View.GONE);
            llOpenAndReopneButtonViews.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            reopenButton.setVisibility(View.VISIBLE);
        } else {
            chatButtonLayout.setVisibility(View.VISIBLE);
            llOpenAndReopneButtonViews.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a fresh rating sheet on each call and keeps it in feedbackDialog for closeTicket to
     * dismiss. The submit button is looked up inside the sheet, so it is not the activity's own
     * close button despite the shared id.
     */
    private void showFeedbackSheet() {
        View bottomSheetView = getLayoutInflater().inflate(R.layout.fragment_feedback_bottom_sheet_dialog, null);
        feedbackDialog = new BottomSheetDialog(this);
        feedbackDialog.setContentView(bottomSheetView);
        setupCloseDialogButton(feedbackDialog);
        final AppCompatRatingBar feedbackRating = (AppCompatRatingBar) feedbackDialog.findViewById(R.id.feedbackRatingBar);
        View feedbackSubmitButton = feedbackDialog.findViewById(R.id.btnCloseIssue);
        feedbackSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.getInstance().logAnalyticsEvent("Ticketing", "CloseTicket", new HashMap<>());
                // A rating of 0 stars is refused with a toast; closing requires at least a partial
                // star.
                if (feedbackRating.getRating() > 0) {
                    closeTicket(feedbackRating.getRating());
                } else {
                    AppUtils.getInstance().showToast(getString(R.string.error_rating_mandatory_for_close_ticket), TicketDetailsActivity.this);
                }

            }
        });
        feedbackDialog.show();
    }

    /**
     * Non-owners return here, before the flag is set. For owners the menu offers only the value
     * opposite to the current one, so a ticket visible to the community shows only "Personal", and
     * a personal ticket shows only "Community".
     */
    private void showVisibilityMenu(View v) {
        try {
            if (isCurrentUserOwner() == false) return;
            visibilityChanged = true;
            final PopupMenu popupMenu = new PopupMenu(this, v);
            if (ticketDetails.getVisibilityAll()) {
                popupMenu.getMenu().add("Personal");
            } else {
                popupMenu.getMenu().add("Community");
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The item title picks the requested value: "Personal" sends false and
                    // "Community" sends true.
                    if (item.getTitle().toString().equalsIgnoreCase("Personal")) {
                        updateTicketVisibility(ticketDetails.getId(), false);
                    } else if (item.getTitle().toString().equalsIgnoreCase("Community")) {
                        updateTicketVisibility(ticketDetails.getId(), true);
                    }
                    popupMenu.dismiss();
                    return true;
                }
            });
            popupMenu.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Rebuilds the attachment strip from the ticket's image URLs and voice-note URLs, images
     * first, as a horizontal list. A null list is skipped, and the strip is hidden when both are
     * empty.
     */
    private void setupMediaList(View headerView) {
        mediaList.clear();
        if (ticketDetails.getImageUrlList() != null) {
            for (String url : ticketDetails.getImageUrlList()) {
                ImageVoiceList imageVoice = new ImageVoiceList();
                imageVoice.setFileUrl(url);
                imageVoice.setType("IMAGE");
                mediaList.add(imageVoice);
                Logger.verbose("image_voice_url", "image:" + url);
            }
        }
        if (ticketDetails.getVoiceNoteList() != null) {
            for (String url : ticketDetails.getVoiceNoteList()) {
                ImageVoiceList voiceNote = new ImageVoiceList();
                voiceNote.setFileUrl(url);
                voiceNote.setType("VOICE");
                mediaList.add(voiceNote);
                Logger.verbose("image_voice_url", "voiceURL:" + url);
            }

        }
        mediaRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mediaAdapter = new AudioImageAdapter(TicketDetailsActivity.this, mediaList);
        mediaAdapter.setListener(new AudioImageAdapter.ItemActionListener() {
            @Override
            public void onVoicePlay(String FileUrl, int type) {
                Intent playVoiceIntent = new Intent(TicketDetailsActivity.this, PlayIssueAudioActivity.class);
                playVoiceIntent.putExtra("issue_audio_url", FileUrl);
                startActivity(playVoiceIntent);
                overridePendingTransition(R.anim.in_from_bottom, 0);
            }

            @Override
            public void onItemClick(View view, int type) {
                Logger.verbose("image_Click", "imahe click:" + type);
                ArrayList<ImageVoiceList> imagesList = new ArrayList<>();
                if (mediaList.size() > 0) {
                    for (ImageVoiceList imageVoice : mediaList) {
                        if ("IMAGE".equalsIgnoreCase(imageVoice.getType())) {
                            imagesList.add(imageVoice);
                        }
                    }
                }
                if (imagesList.size() > 0) {
                    Intent imageIntent = new Intent(TicketDetailsActivity.this, TicketImagesCarouselActivity.class);
                    imageIntent.putParcelableArrayListExtra("image_voice_note_url_list", imagesList);
                    startActivity(imageIntent);
                }
            }
        });
        mediaRecyclerView.setAdapter(mediaAdapter);
        if (mediaList.size() > 0) {
            mediaRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mediaRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Bottom sheet that asks for a reopen reason. A blank reason puts an error on the input layout
     * and stops there; otherwise analytics is logged and the reopen request is sent.
     */
    private void showReopenDialog() {
        View bottomSheetView = getLayoutInflater().inflate(R.layout.fragment_reopen_issue_dialog, null);
        reopenDialog = new BottomSheetDialog(this);
        reopenDialog.setContentView(bottomSheetView);
        final TextInputLayout reasonInputLayout = (TextInputLayout) reopenDialog.findViewById(R.id.reasonTextInputLayout);
        reasonInputLayout.setErrorEnabled(false);
        final EditText reasonInput = (EditText) reopenDialog.findViewById(R.id.userReasonEditText);
        // Makes the reason field focusable on the first touch. Returning false lets the touch
        // continue to the field's normal handling, so the keyboard still opens.
        reasonInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });
        Button reopenSubmitButton = (Button) reopenDialog.findViewById(R.id.reopenIssueBtn);
        reopenSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(reasonInput.getText().toString().trim())) {
                    reasonInputLayout.setError("Reason required.");
                    reasonInputLayout.setErrorEnabled(true);
                    reasonInput.setFocusableInTouchMode(true);
                    reasonInput.setFocusable(true);
                    return;
                }
                AppUtils.getInstance().logAnalyticsEvent("Ticketing", "ReopenTicket", new HashMap<>());

                sendReopenRequest(ticketDetails.getId(), reasonInput.getText().toString());

            }
        });
        setupCloseDialogButton(reopenDialog);
        reopenDialog.show();

    }

    void openGallery() {
        String[] mimetypes = {"image/*"};
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), galleryRequestCode);
    }

    /**
     * Fills one comment row. The audit text is preferred over the comment text. The author line
     * shows an admin, MC, apartment or designation label. The avatar falls back to a placeholder.
     * Only the first attached image is shown, and tapping it opens the image carousel for this
     * comment. Any exception is logged and leaves the row partly filled.
     */
    @SuppressLint("SetTextI18n")
    public void bindCommentView(TicketCommentViewHolder holder, final int position) {
        try {
            TicketComments comment = comments.get(position);
            holder.dateText.setText(comment.getCreatedByString());
            ArrayList<ResidentList> resident = comment.getCreatedByResidentList();
            if (comment.getAuditDesc() != null) {
                holder.messageText.setText(comment.getAuditDesc());
            } else if (comment.getDesc() != null) {
                holder.messageText.setText(comment.getDesc());
            }
            // Author details come from the first resident of the comment; with no resident the
            // name, label and avatar are left as they are.
            if (resident.size() > 0) {
                Person person = resident.get(0).getPerson();
                if (comment.getAdmin()) {
                    holder.nameText.setText(person.getName());
                    holder.societyTypeText.setText(AppUtils.isCurrentSocietyCommercial() ? "Organization ADMIN" : "Society ADMIN");
                    holder.societyTypeText.setTextColor(getResources().getColor(R.color.color_0cb88f));
                } else if (comment.getMc()) {
                    holder.nameText.setText(person.getName());
                    holder.societyTypeText.setText(AppUtils.isCurrentSocietyCommercial() ? "Organization Leader" : "Society MC");
                    holder.societyTypeText.setTextColor(getResources().getColor(R.color.color_0cb88f));
                } else if (resident.get(0).getApartment() != null && !resident.get(0).getApartment().getName().isEmpty()) {
                    holder.nameText.setText(person.getName());
                    // Commercial societies show the person's designation in place of the apartment
                    // name.
                    holder.societyTypeText.setText(AppUtils.isCurrentSocietyCommercial() ? person.getDesignation() : resident.get(0).getApartment().getName());
                    holder.societyTypeText.setTextColor(getResources().getColor(R.color.color_787878));
                } else {
                    holder.nameText.setText(person.getName());
                    holder.societyTypeText.setVisibility(View.GONE);
                }

                if (TextUtils.isEmpty(person.getPhoto())) {
                    Glide.with(TicketDetailsActivity.this)
                            .setDefaultRequestOptions(new RequestOptions()
                                    .placeholder(R.drawable.ic_services_profile_placeholder)
                                    .error(R.drawable.ic_services_profile_placeholder))
                            .load(R.drawable.ic_services_profile_placeholder)
                            .apply(RequestOptions.circleCropTransform())
                            .into(holder.profileImageView);
                } else {
                    Glide.with(TicketDetailsActivity.this)
                            .setDefaultRequestOptions(new RequestOptions()
                                    .placeholder(R.drawable.ic_services_profile_placeholder)
                                    .error(R.drawable.ic_services_profile_placeholder))
                            .load(person.getPhoto())
                            .apply(RequestOptions.circleCropTransform())
                            .into(holder.profileImageView);
                }
            }
            List<String> Images = comment.getImageUrlList();
            if (position == comments.size() - 2) {
                Logger.error("alex", "alex");
            }

            // Only the first image URL is displayed. An absent or empty list, or an empty first
            // URL, hides the image card.
            if (comment.getImageUrlList() == null || comment.getImageUrlList().isEmpty()) {
                Logger.verbose("comment_image", "no image url");
                holder.imageCardView.setVisibility(View.GONE);
            } else {
                if (Images != null && Images.size() > 0) {
                    String imageUrl = Images.get(0).toString();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        holder.imageCardView.setVisibility(View.VISIBLE);
                        Logger.verbose("comment_image", "imageUrl:" + imageUrl);
                        Glide.with(TicketDetailsActivity.this)
                                .setDefaultRequestOptions(new RequestOptions()
                                        .placeholder(R.drawable.loading_gif)
                                        .error(R.drawable.error_image))
                                .load(imageUrl)
                                .into(holder.chatImageView);
                    } else {
                        holder.imageCardView.setVisibility(View.GONE);
                    }
                }
            }


            // The listener captures the position at bind time; openCommentImages reads comments at
            // that index when tapped.
            holder.chatImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        openCommentImages(position);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }

    }


    /**
     * Accessor for the camera output URI, read by onActivityResult.
     */
    public Uri getCameraImageUri() {
        return camaraImageURI;
    }

    /**
     * Persists the camera output URI, which onCreate restores from the same key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("camera_image_uri", camaraImageURI);
    }


    /**
     * Handles the camera (100) and gallery results. Either one queues a picked image in
     * pendingImages and shows it in the preview row. The outer try ignores any exception, so a
     * failing step silently leaves no preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == 100) {
                Logger.error("Sam", "onActivityResult: camera");
                // camaraImageURI is set in openCamera and restored after recreation; it is null
                // here only when the output URI could not be created.
                if (getCameraImageUri() == null) {
                    if (resultCode == RESULT_OK) {
                        AppUtils.getInstance().showToast(getResources().
                                getString(R.string.something_went_wrong), TicketDetailsActivity.this);
                    }
                    return;
                }
                // Only the file name is taken from the content URI, as its last path segment, and
                // then joined with the same Pictures subfolder that createImageFile used. For
                // example, a path ending in "/IMG_stamp.jpg" yields the file IMG_stamp.jpg in that
                // folder.
                String uriPath = getCameraImageUri().getPath();
                String[] split = uriPath.split("/");
                if (split.length > 0) {
                    String imageName = split[split.length - 1];
                    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), "Android File Upload");
                    File photo = new File(mediaStorageDir.getPath() + File.separator + imageName);
                    // The photo is compressed to a new file before use, and the model first points
                    // at that compressed file.
                    File cmpfile = new Compressor(this).compressToFile(photo);
                    GatePassPhotoNVoiceModel model = new GatePassPhotoNVoiceModel();
                    model.setFileType("image_type");
                    model.setUri(Uri.fromFile(cmpfile));
                    try {
                        // Re-reads the compressed image and rotates it according to the file's
                        // orientation data. The model then points at the saved, rotated copy; if
                        // this fails, the unrotated compressed file stays in use.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), model.getUri());
                        if (bitmap != null) {
                            Bitmap rotateBitmap = AppUtils.getInstance().fixImageOrientationFromPath(bitmap, cmpfile.getPath());
                            model.setUri(AppUtils.getInstance().saveBitmapToUri(this, rotateBitmap));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    model.setName(cmpfile.getName());
                    Logger.verbose("alex", "fileName::" + model.getName() + "URL:" + model.getUri());
                    pendingImages.add(model);
                    // Clearing first makes ImageView reload even when the new URI equals the one
                    // it showed before.
                    chatPreviewImage.setImageURI(null);
                    chatPreviewImage.setImageURI(pendingImages.get(pendingImages.size() - 1).getUri());
                    chatImagePreviewLayout.setVisibility(View.VISIBLE);
                }
            } else if (requestCode == galleryRequestCode) {
                Logger.error("Sam", "onActivityResult: gallery");
                // A null result intent is ignored, so nothing is queued.
                if (data != null) {
                    try {
                        GatePassPhotoNVoiceModel tempImage = new GatePassPhotoNVoiceModel();
                        // The picked image is resized to 1200 before it is queued; the resized URI
                        // also serves as fileUrl, which postComment sends when pendingImages is
                        // non-empty and no uploaded URL is given.
                        Uri imageUri = AppUtils.resizeImageUri(data.getData(), 1200, this);
                        tempImage.setUri(imageUri);
                        tempImage.setFileUrl(imageUri.toString());
                        tempImage.setFileType("image_type");
                        tempImage.setName(data.getData().getEncodedUserInfo());
                        pendingImages.add(tempImage);
                        // The preview is loaded as a bitmap from the resized URI; a failure here
                        // is logged after the image has already been queued.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), tempImage.getUri());
                        chatPreviewImage.setImageURI(null);
                        chatPreviewImage.setImageBitmap(bitmap);
                        chatImagePreviewLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error("Sam", "onActivityResult: " + e.getMessage());
                    }
                }
            }

        } catch (Exception ignore) {

        }
    }

    /**
     * Back navigation returns RESULT_OK only when the visibility menu was opened; in other cases
     * the result is left unset.
     */
    @Override
    public void onBackPressed() {
        Intent output = getIntent();
        output.putExtra("ticket_state_changed", "state_changed");
        if (visibilityChanged) {
            setResult(RESULT_OK, output);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Ignore taps that follow the previous one within 400 ms
        if (System.currentTimeMillis() - lastClickTime <= 400) return;
        // Example: taps at 0 ms and 300 ms count once, since 300 is within 400; a tap at 450 ms
        // counts again.
        lastClickTime = System.currentTimeMillis();
        switch (view.getId()) {
            // Toolbar back arrow: same result rule as onBackPressed, then finish.
            case R.id.backImage: {
                Intent output = getIntent();
                output.putExtra("ticket_state_changed", "state_changed");
                if (visibilityChanged) {
                    setResult(RESULT_OK, output);
                }
                finish();
                break;
            }
            // The toolbar's "Not an issue" link.
            case R.id.add_text_view: {
                showCloseConfirmation();
                break;
            }
            // The keyboard is hidden before a bottom sheet opens so the sheet is not covered.
            case R.id.btnReopenIssue: {
                AppUtils.hideKeyboard(this);
                showReopenDialog();
                break;
            }
            case R.id.btnCloseIssue: {
                AppUtils.hideKeyboard(this);
                showFeedbackSheet();
                break;
            }
            case R.id.sendImage:
                handleSendClick();
                break;
            case R.id.camaraImage:
            case R.id.rlcamaraImage:
                showImagePickerDialog();
                break;
            case R.id.closeChatImage:
                AppUtils.hideKeyboard(this);
                break;
            // Cancelling the preview drops every queued image, not only the one shown.
            case R.id.mCancelUploadImage: {
                chatPreviewImage.setImageURI(null);
                chatImagePreviewLayout.setVisibility(View.GONE);
                pendingImages.clear();
                break;
            }

        }
    }


    /**
     * Sorts each requested permission into one of three cases. It is only logged when the system
     * would still show a rationale. It is marked allowed when it is held. It is stored as denied
     * for good when neither applies. The stored flags make requestCameraPermission and
     * checkGalleryPermission show the "denied" dialog next time. For example, with camera granted
     * and storage denied without a rationale, nothing opens and the gallery flag is stored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean cameraAllowed = false;
        boolean storageAllowed = false;

        for (String p : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, p)) {
                Logger.error("denied", p);
            } else {
                if (ContextCompat.checkSelfPermission(this, p) == PackageManager.PERMISSION_GRANTED) {
                    Logger.error("allowed", p);
                    switch (p) {
                        case Manifest.permission.CAMERA:
                            cameraAllowed = true;
                            break;
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            storageAllowed = true;
                            break;
                    }
                } else {
                    // Denied without rationale: remember it for the next request
                    Logger.error("set to never ask again", p);
                    switch (p) {
                        case Manifest.permission.CAMERA:
                            PreferenceStore.getInstance().putBoolean(this, "permission_camera", true);
                            break;
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            PreferenceStore.getInstance().putBoolean(this, "permission_gallery", true);
                            break;
                    }
                }
            }
        }

        // Code 2 comes from the camera request and needs both grants; code 1 comes from the
        // gallery request and reopens the photo chooser.
        if (cameraAllowed && storageAllowed && requestCode == 2) {
            openCamera();
        } else if (storageAllowed && requestCode == 1) {
            showImagePickerDialog();
        }
    }

    /**
     * Creates the output URI before launching the camera and keeps it in camaraImageURI for
     * onActivityResult and the saved state. If the URI could not be created, it is null and the
     * camera is still launched.
     */
    void openCamera() {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camaraImageURI = getOutputMediaFileUri(this, 1);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, camaraImageURI);
        startActivityForResult(camera, 100);
    }


    /**
     * Holds the views of one comment row, looked up once when the row is created.
     */
    class TicketCommentViewHolder extends RecyclerView.ViewHolder {
        private TextView messageText;
        private TextView nameText;
        private TextView dateText;
        private ImageView chatImageView;
        private ImageView profileImageView;
        private CardView imageCardView;
        private TextView societyTypeText;

        public TicketCommentViewHolder(View itemView) {
            super(itemView);
            messageText = (TextView) itemView.findViewById(R.id.userMassageTxt);
            nameText = (TextView) itemView.findViewById(R.id.userNameTxt);
            dateText = (TextView) itemView.findViewById(R.id.createdDateTimetxt);
            chatImageView = (ImageView) itemView.findViewById(R.id.chatIssueImage);
            imageCardView = (CardView) itemView.findViewById(R.id.imageHolderCardView);
            profileImageView = (ImageView) itemView.findViewById(R.id.profileImageView);
            societyTypeText = (TextView) itemView.findViewById(R.id.societyTypeTextView);

        }
    }
}
