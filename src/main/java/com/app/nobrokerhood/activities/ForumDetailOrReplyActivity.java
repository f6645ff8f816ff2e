/*
 * Shows one forum post and its live reply thread from Firebase Realtime Database, and lets the
 * user reply with text or attachments, like, follow, share and see who is typing. onCreate takes
 * the post from DoorAppController's shared question or from its pending forum id. It then attaches
 * value listeners for replies, following, the post, likes and typing, which onDestroy removes.
 * Sent content flows from a picker result through onActivityResult and, for media, a Firebase
 * Storage upload, then sendAttachment or sendReply, and ends in saveReply pushing a child under
 * chat/<society>/forum/<post>/reply. Write methods share the chatKey and forumKey fields that
 * fetchQuestion resolves.
 */
package com.app.nobrokerhood.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.activities.DoorBaseActivity;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.ForumReplyAdapter;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ConfirmListener;
import com.app.nobrokerhood.callbacks.ThreadActionListener;
import com.app.nobrokerhood.fragments.PermissionDialogFragment;
import com.app.nobrokerhood.fragments.ProgressDialogFragment;
import com.app.nobrokerhood.fragments.ViewPagerActivity;
import com.app.nobrokerhood.models.ChatConfiguration;
import com.app.nobrokerhood.models.ForumQuestionModel;
import com.app.nobrokerhood.models.ForumReplyModel;
import com.app.nobrokerhood.models.ShortUrlResponse;
import com.app.nobrokerhood.models.ThreadDetails;
import com.app.nobrokerhood.models.UserContact;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.ChatLoginManager;
import com.app.nobrokerhood.utilities.DataKey;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.MediaFormatUtils;
import com.app.nobrokerhood.utilities.RecordingHelper;
import com.app.nobrokerhood.utilities.RichEditText;
import com.app.nobrokerhood.utilities.TextFormatter;
import com.app.nobrokerhood.utilities.TextStyle;
import com.app.nobrokerhood.utilities.views.ApiService;
import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.UploadTask;
import com.vanniktech.emoji.EmojiPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click handler for every wired view and as the result callback for the short-link
 * request made by the share action. It is also the menu-item listener for the text-formatting
 * actions added in onActionModeStarted, and the AppUtils.FlagsCallback that receives permission
 * outcomes in onFlags.
 */
public class ForumDetailOrReplyActivity extends ScreenshotFeedbackActivity
        implements View.OnClickListener, ApiService.ResultCallback, MenuItem.OnMenuItemClickListener, AppUtils.FlagsCallback {

    /**
     * Static, so one value is shared by every instance of this screen and can be read without an
     * instance. onResume sets it to true and onPause sets it back to false.
     */
    public static boolean isResumed = false;

    // UI Views
    private LinearLayout descriptionLayout;
    /**
     * Holds the whole feed. The post sits at index 0 as a ForumQuestionModel, placed there by
     * setupRepliesAdapter or the question listener, and replies follow as ForumReplyModel items
     * merged in by the replies listener.
     */
    private RecyclerView replyRecyclerView;
    private ImageView closeReplyButton;
    private ImageView sendButton;
    private ImageView dummyImageView;
    private TextView replyTextView;
    private TextView typingTextView;
    private ImageView optionsButton;
    private LinearLayout contactLayout;
    private LinearLayout docLayout;
    private LinearLayout audioLayout;
    private TextView recordingHintTextView;
    private ImageView recordingHintImage;
    private LinearLayout cameraOptionLayout;
    private LinearLayout galleryLayout;
    private LinearLayout locationLayout;
    private RelativeLayout cameraLayout;
    private RelativeLayout emojiLayout;
    private RichEditText messageEditText;
    private ImageView recordAudioButton;
    private RelativeLayout forumReplyContainer;
    private ImageView attachmentButton;
    private GridLayout attachmentsGrid;

    // Data & Models
    private List<String> forumImageUrls;
    /**
     * The reply the user chose to answer. setReplyTarget sets it and shows the reply bar; the
     * close button and a successful saveReply clear it. saveReply hands it to toMap, so whatever
     * is set when the reply is sent is stored as the quoted reply.
     */
    private ForumReplyModel selectedReply;
    private ForumReplyAdapter replyAdapter;
    /**
     * onCreate never leaves this null. It is either the controller's shared question passed
     * through deepCopy, or a bare model carrying only the pending forum key, which the question
     * listener then fills field by field.
     */
    private ForumQuestionModel questionModel = null;
    /**
     * Maps user ids to their like entries and is replaced whole by each likes snapshot. It becomes
     * null when the post has no likes node, which the like click treats as not liked yet. The same
     * map is passed to LikesActivity.
     */
    private HashMap<String, Object> likesMap = new HashMap<>();
    /**
     * Raw list because it mixes one ForumQuestionModel with ForumReplyModel items. It is handed to
     * ForumReplyAdapter, and the rest of the screen reads it back through getItems().
     */
    private ArrayList feedItems = new ArrayList<>();
    /**
     * Throttle for outgoing typing updates. It is true after a write and is reset to false 1500 ms
     * later by resetTypingIndicator, so a burst of keystrokes produces at most one write per
     * interval.
     */
    private boolean isTypingSent = false;
    /**
     * Controls whether the system download notification is visible and whether a finished or
     * already present download is opened. With false, the file is fetched quietly and never
     * opened.
     */
    public boolean showToasts = true;
    private String currentUserId = "";

    /**
     * Created for each download in openOrDownloadFile and registered for ACTION_DOWNLOAD_COMPLETE;
     * a new download replaces the reference.
     */
    private BroadcastReceiver onDownloadComplete;
    private com.google.firebase.storage.StorageReference storageReference;
    private com.google.firebase.storage.FirebaseStorage firebaseStorage;

    // Firebase Database References
    private com.google.firebase.database.Query forumRepliesQueryHolder = null;

    // Permission & File Type Flags
    private boolean isContactPick;
    private boolean isDocumentPick;
    private boolean isAudioPick;

    // Download & Request Information
    private String downloadFileName;
    private DownloadManager.Request downloadRequest;

    /**
     * One instance shared by every caller. The isVisible checks before show and dismiss keep it
     * from being shown twice or dismissed while hidden.
     */
    private ProgressDialogFragment loadingFragment = new ProgressDialogFragment();

    private RecordingHelper recordingHelper;
    /**
     * Fallback for the follow button when the following node holds no entry for this user: true
     * shows FOLLOWING and false shows FOLLOW.
     */
    private boolean isFollowingDefault = false;
    private long lastRefreshTime = 0L;

    // Following State
    private Boolean isFollowing;
    /**
     * Spinner for the share request and for the AppUtils.startChat thread callbacks; onResult
     * hides it.
     */
    private ProgressDialog progressDialog;

    // Formatting Menu
    private Menu formattingMenu;

    // Emoji Popup
    private EmojiPopup emojiPopup;

    // Constants
    private static final int REQUEST_VIDEO_CAPTURE = 1207;
    /**
     * The scroll listener shows this whenever the last visible row is more than five rows from the
     * end; tapping it scrolls the reply list toward the end.
     */
    private ImageView scrollToLatestImageView;

    /**
     * Last title read from the post snapshot. The share action escapes it and sends it with the
     * short-link request.
     */
    private String questionTitle = "";

    // Firebase References
    private DatabaseReference forumQuestionRef = null;
    private DatabaseReference followingRef = null;
    private DatabaseReference likesRef = null;

    // Firebase Value Event Listeners
    private ValueEventListener forumQuestionListener;
    private ValueEventListener repliesValueListener;
    private ValueEventListener likeValueEventListener;
    private ValueEventListener followValueEventListener;

    /**
     * Output location handed to the camera app for a photo. handleCapturedImage reads it back,
     * because the result intent is not used for the image.
     */
    private Uri cameraImageUri;

    // Formatting State
    private boolean isBoldApplied;
    private boolean isItalicApplied;
    private boolean isStrikeApplied;
    private boolean isMonospaceApplied;
    /**
     * Recreated by every sendReply and dismissed when saveReply's write completes, whether or not
     * it succeeded.
     */
    ProgressDialog replyProgressDialog = null;
    private ShimmerFrameLayout shimmerFrameLayout;

    // Typing Indicators
    private Handler typingResetHandler;
    private Handler typingChatHandler;
    private Runnable sendTypingToFirebaseRunnable;
    private Runnable removeTypingFromFirebaseRunnable;

    TextFormatter formattingHelper = new TextFormatter();
    private TextView titleTextView;
    private TextView tvFollow;
    /**
     * Becomes true 3000 ms after onResume. markAsRead writes a read timestamp only when it is set,
     * so a screen left almost at once does not mark the post as read.
     */
    private boolean canMarkRead;
    private Handler resumeHandler;
    private Runnable resumeRunnable;
    private RelativeLayout layoutAttachments;

    /**
     * Order matters here. Views are bound before RecordingHelper receives them, and questionModel
     * is settled before the adapter and the fetch methods read its key. The controller's pending
     * ids are cleared only after every fetch method has read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.error("processing_time_noti", "FOrum detaisl OnCreate start");
        AppUtils.getInstance().logAnalyticsEvent("Chat", "OpenForum", new HashMap<>());
        setContentView(R.layout.activity_forum_detail_or_reply);
        scrollToLatestImageView = findViewById(R.id.scrollToLastImageView);
        scrollToLatestImageView.setOnClickListener(this);
        descriptionLayout = findViewById(R.id.descriptionLinearLayout);
        // Shared spinner for sharing and for direct-chat callbacks. It is created here so onClick
        // and onResult can show or hide it without null checks.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        // loadingFragment reads its text from the TITLE argument. It is shown while a post opened
        // by pending id loads its replies, and while an explicit follow change is written.
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", "loading...");
        loadingFragment.setArguments(bundle);
        RecyclerView forumImageRecyclerView = findViewById(R.id.forumImageRecyclerView);
        ImageView forumAuthorImageView = findViewById(R.id.imageViewInitChat);
        // Must be read before getContact, whose local query looks up the contact by this id.
        currentUserId = AppUtils.getInstance().getAuthUserId(this);
        getContact();
        firebaseStorage = com.google.firebase.storage.FirebaseStorage.getInstance();
        storageReference = firebaseStorage.getReference();
        AppUtils.getInstance().logAnalyticsEvent("chat", "chat-forum-detail", new HashMap<>());
        // initViews must run first, because RecordingHelper is built from the hint views and
        // message box bound there. initViews also reads chatConfiguration, which is already set
        // when the activity is constructed.
        initViews();
        recordingHelper = new RecordingHelper(this, recordingHintTextView, recordingHintImage, messageEditText);

        // When another screen left a question in the controller, its title is shown at once
        // instead of waiting for the Firebase read.
        if (DoorAppController.getInstance().forumQuestion !=  null) {
            questionModel = ForumQuestionModel.deepCopy(DoorAppController.getInstance().forumQuestion);
            titleTextView.setText(questionModel.getTitle());
        }

        // With no shared question, the screen is opened by key alone. The key comes from the
        // controller's pending forum id, which is cleared just below, so it must be read before that
        // point.
        if (questionModel == null) {
            questionModel = new ForumQuestionModel();
            questionModel.setFirebaseKey(DoorAppController.getInstance().getPendingForumId());
        }
        // Runs before the fetch methods because the replies listener merges into replyAdapter, and
        // the question listener writes into its item list without a null check.
        setupRepliesAdapter();
        fetchReplies();
        setupImageList();
        fetchFollowingState();
        fetchQuestion();
        fetchLikes();
        attachTypingListener();
        Logger.error("processing_time_noti", "FOrum detaisl OnCreate End");
        // Cleared only here, after fetchReplies, fetchFollowingState, fetchQuestion and fetchLikes
        // have read the pending society and forum ids. Clearing them earlier would send those
        // reads to the selected society or make them return early.
        DoorAppController.getInstance().setPendingForumId("");
        DoorAppController.getInstance().setPendingSocietyId("");

        // Dismisses the loading fragment after 10,000 ms in case no replies snapshot did, for
        // example after onCancelled, which only logs. The isVisible check makes this a no-op once
        // the listener has already dismissed it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingFragment != null && loadingFragment.isVisible()) {
                        loadingFragment.dismiss();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                } } }, 10000);
        setupQuestion(questionModel);
        replyRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = LinearLayoutManager.class.cast(recyclerView.getLayoutManager());
                int totalItemCount = layoutManager.getItemCount();
                int lastVisible = layoutManager.findLastVisibleItemPosition();

                // Counts the end as reached within five rows. With 20 items, a last visible
                // position of 15 gives 20 >= 20 and hides the button; position 14 gives 19 < 20
                // and shows it.
                boolean endHasBeenReached = lastVisible + 5 >= totalItemCount;
                // An empty list falls to the else branch, so the button is visible when there are
                // no items.
                if (totalItemCount > 0 && endHasBeenReached) {
                    scrollToLatestImageView.setVisibility(View.GONE);
                } else {
                    scrollToLatestImageView.setVisibility(View.VISIBLE);
                } }
        });
        AppUtils.getInstance().logEvent("Chat", "DeletedPostOpened");
    }

    private void setupQuestion(ForumQuestionModel questionModel) {    }

    // Clear Input Fields
    final void clearInput() {
        if (messageEditText != null) {
            messageEditText.setText("");
        } }

    // Send Typing Status to Firebase
    private void sendTypingStatus() {
        try {
            if (TextUtils.isEmpty(messageEditText.getText().toString().trim())) {
                return;
            }
            Logger.info(DoorBaseActivity.TAG,"typing init updateTypingStatusToFirebase isTyping "
                    + isTypingSent + " enableTypingIndicator: " + chatConfiguration.isEnableForumTypingIndicator());

            // The flag is set and its reset scheduled before the write, so even a failed write
            // holds back the next attempt for 1500 ms.
            if (!isTypingSent && chatConfiguration.isEnableForumTypingIndicator()) {
                isTypingSent = true;
                resetTypingIndicator();
                HashMap<String, Object> typingMap = new HashMap<>();
                // ServerValue.TIMESTAMP is replaced by the server's clock on write. Readers
                // compare it with their device time and show the indicator only while it is under
                // five seconds old.
                typingMap.put(DataKey.UPDATED_ON.value, ServerValue.TIMESTAMP);
                typingMap.put(DataKey.USER_ID.value, currentUserId);
                typingMap.put(DataKey.USER_NAME.value, AppUtils.getInstance().getUserName(ForumDetailOrReplyActivity.this));

                Logger.info(DoorBaseActivity.TAG,"typing  updateTypingStatusToFirebase map : " + typingMap);
                // The post key falls back to forumKey, which fetchQuestion sets only when the
                // screen was opened by pending id and the question carries no key.
                DatabaseReference ref = FirebaseDatabase.getInstance()
                        .getReference()
                        .child(DataKey.CHAT.value +
                                "/" +
                                AppUtils.getInstance().getSelectedSocietyId(this))
                        .child("forumTyping")
                        .child(TextUtils.isEmpty(questionModel.getFirebaseKey()) ? forumKey : questionModel.getFirebaseKey())
                        .child("typingUserDetail");

                Logger.info(DoorBaseActivity.TAG,"typing updateTypingStatusToFirebase typingDbRef : " + ref);

                ref.updateChildren(typingMap);
            }
        } catch (Exception e) {
            Logger.logException(e);
            Logger.logException(e);
        }
    }

    // Allow a new typing update after a short delay
    private void resetTypingIndicator() {
        try {
            if (chatConfiguration != null && !chatConfiguration.isEnableForumTypingIndicator()) {
                return;
            }
            if (typingResetHandler != null && sendTypingToFirebaseRunnable != null) {
                typingResetHandler.removeCallbacks(sendTypingToFirebaseRunnable);
            }
            typingResetHandler = new Handler();
            sendTypingToFirebaseRunnable = () -> isTypingSent = false;
            typingResetHandler.postDelayed(sendTypingToFirebaseRunnable, 1500);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column, reading the first
     * row of the query. A null cursor or a missing column raises an exception to the caller;
     * handleCapturedImage catches and logs it. The finally block closes the cursor in every case.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(
                    uri, proj, null, null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Binds the composer and header views and registers this activity as their click listener. It
     * then applies the chat configuration: the emoji button, GIF keyboard support and the
     * attachments strip are each shown or set up only when enabled. It ends with
     * updateSendButtons(false) because the message box starts empty.
     */
    private void initViews() {

        ProgressBar progressBar = findViewById(R.id.shareProgressBar);
        LinearLayout layout =  findViewById(R.id.llForumShare);
        View viewDot = findViewById(R.id.viewDot);
        shimmerFrameLayout = (ShimmerFrameLayout) findViewById(R.id.shimmerFrameLayout);
        LinearLayout dataLinearLayout = (LinearLayout) findViewById(R.id.dataLinearLayout);
        TextView titleDivider = findViewById(R.id.divider);

        titleTextView = findViewById(R.id.titleTextView);
        titleTextView.setText("");
        tvFollow = findViewById(R.id.add_text_view);
        tvFollow.setOnClickListener(this);
        ImageView back_btn = (ImageView) findViewById(R.id.back_button);


        // Tints the back arrow with the text colour using SRC_IN, which keeps the icon's shape and
        // replaces its colour.
        back_btn.setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.text_color), PorterDuff.Mode.SRC_IN);
        back_btn.setOnClickListener(this);
        ImageView forumAuthorImageView = (ImageView) findViewById(R.id.profileImageView);
        TextView forumAuthorTextView = (TextView) findViewById(R.id.nameTextView);
        TextView timeTextView = (TextView) findViewById(R.id.timeTextView);
        TextView replyCountTextView = (TextView) findViewById(R.id.replyCountTextView);
        TextView descriptionTextView = (TextView) findViewById(R.id.descriptionTextView);

        sendButton =  findViewById(R.id.chat_sdk_btn_chat_send_message);
        sendButton.setOnClickListener(this);
        messageEditText = findViewById(R.id.chat_sdk_et_message_to_send);
        replyRecyclerView = findViewById(R.id.replyRecyclerView);
        NestedScrollView nestedScrollView = findViewById(R.id.nestedScrollView);

        ImageView forumItemImageView = (ImageView) findViewById(R.id.forumImageView);

        optionsButton =  findViewById(R.id.chat_sdk_btn_options);
        optionsButton.setOnClickListener(this);
        // Container for the strip of images that are uploaded but not yet sent. uploadImages shows
        // it; it is hidden when the last image is removed or a reply is saved.
        imageLayout = findViewById(R.id.imageRelativeLayout);
        forumReplyContainer = findViewById(R.id.rl_forum_detail_reply);
        cameraLayout = findViewById(R.id.cameraRelativeLayout);
        emojiLayout = findViewById(R.id.emojiRelativeLayout);
        typingTextView = findViewById(R.id.typing_text_view);
        cameraLayout.setOnClickListener(this);
        emojiLayout.setOnClickListener(this);
        messageEditText.setOnClickListener(this);
        ImageView likeHeartIcon = findViewById(R.id.ivLikeForum);
        TextView likeCountTextView = (TextView) findViewById(R.id.tvLikeForum);
        likeCountTextView.setOnClickListener(this);
        LinearLayout llLikeForum = (LinearLayout) findViewById(R.id.llLikeForum);
        LinearLayout llForumComment = (LinearLayout) findViewById(R.id.llForumComment);
        TextView tvLikeText = (TextView) findViewById(R.id.tvLikeText);
        ImageView replyChatIcon = (ImageView) findViewById(R.id.ivResponseDot);
        View vDot = (View) findViewById(R.id.viewDot);

        closeReplyButton =  (ImageView) findViewById(R.id.closeReplyImageView);
        closeReplyButton.setOnClickListener(this);
        replyTextView = (TextView) findViewById(R.id.replyTextView);
        replyBar =  (RelativeLayout) findViewById(R.id.replyRelativeLayout);
        dummyImageView =  (ImageView) findViewById(R.id.ivDummyHolder);
        layoutAttachments  =  (RelativeLayout) findViewById(R.id.rlAttachments);
        attachmentButton = (ImageView) findViewById(R.id.ivAttachment);
        attachmentsGrid = (GridLayout) findViewById(R.id.glAttachments);
        cameraOptionLayout =(LinearLayout) findViewById(R.id.llCamera);
        galleryLayout =  (LinearLayout) findViewById(R.id.llGallery);
        locationLayout =  (LinearLayout) findViewById(R.id.llLocation);
        docLayout =  (LinearLayout) findViewById(R.id.llDocument);
        audioLayout =  (LinearLayout) findViewById(R.id.llAudio);
        contactLayout =  (LinearLayout) findViewById(R.id.llContact);
        recordAudioButton =  (ImageView) findViewById(R.id.ivRecordAudio);
        recordingHintTextView = (TextView) findViewById(R.id.tvRecordingHint);
        recordingHintImage = (ImageView) findViewById(R.id.ivRecordingHint);
        docLayout.setOnClickListener(this);
        audioLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        setupRecordTouch();
        attachmentButton.setOnClickListener(this);
        cameraOptionLayout.setOnClickListener(this);
        galleryLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        // Runs after every edit. It closes an open attachment grid and swaps the send button with
        // the camera and record controls, depending on whether trimmed text is present. It then
        // offers a typing update.
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // Hide attachment grid while typing
                if (attachmentsGrid.getVisibility() == View.VISIBLE) { toggleAttachmentsGrid();
                }
                // Update send button visibility based on text input
                if (editable.toString().trim().length() > 0) {
                    updateSendButtons(true); // Show send button
                    cameraLayout.setVisibility(View.GONE); // Hide camera button
                } else {
                    updateSendButtons(false);
                    cameraLayout.setVisibility(View.VISIBLE);
                }
                sendTypingStatus();
            } });

        // Built with the reply container as root view, so the emoji panel is laid out against that
        // container and types into messageEditText.
        emojiPopup = EmojiPopup.Builder.fromRootView(forumReplyContainer).build(messageEditText);
        if(chatConfiguration.isEnableEmoji()) {
            emojiLayout.setVisibility(View.VISIBLE);
        } else {
            emojiLayout.setVisibility(View.GONE);
        }

        // The keyboard's commit-content hook is installed only when GIFs are enabled; otherwise
        // rich content sent by the keyboard is not handled here.
        if (chatConfiguration.isEnableGif()) {
            setupGifKeyboard();
        }

        if (chatConfiguration.isEnableAttachments()) {
            layoutAttachments.setVisibility(View.VISIBLE);
        } else {
            layoutAttachments.setVisibility(View.GONE);
        }
        updateSendButtons(false);

    }

    /**
     * Local record for the signed-in user, found by getContact. sendReply takes the sender name
     * and picture from it, and markAsRead uses its Firebase id. It stays null until a matching
     * record exists.
     */
    private UserContact currentUserContact;

    /**
     * Queries the local SugarRecord table for rows whose FIREBASE_ID column equals currentUserId
     * and keeps the first. When none match, currentUserContact keeps its previous value.
     */
    private void getContact() {
        List<UserContact> repliedContacts = com.orm.SugarRecord.find(UserContact.class, "FIREBASE_ID = ?", currentUserId);
        if(repliedContacts != null && repliedContacts.size() > 0) {
            currentUserContact = repliedContacts.get(0);
        }
    }

    /**
     * Press-and-hold recording: recording begins only after the finger has been down for 300 ms,
     * and lifting it stops recording. A tap shorter than 300 ms removes the pending start, so only
     * stopRecording is called. Every touch event is consumed.
     */
    private void setupRecordTouch() {
        try {
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    recordingHelper.startRecording();
                }
            };

            recordAudioButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Focus is dropped and reply audio playback stopped before recording
                            // can begin, so playback does not run during the recording.
                            messageEditText.clearFocus();
                            if (replyAdapter != null) {
                                replyAdapter.stopAudio();
                            }
                            handler.postDelayed(runnable, 300);
                            return true;
                        case MotionEvent.ACTION_UP:
                            handler.removeCallbacks(runnable);
                            recordingHelper.stopRecording();
                            return true; }
                    return true; } });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Accepts content a keyboard commits, such as a GIF, and opens a preview for it. A link URI is
     * preferred and passed as a plain URL. Failing that, the local content URI is passed with
     * fromContentUri set, so onActivityResult later uploads it instead of sending a link.
     */
    private void setupGifKeyboard() {
        try {
            messageEditText.setKeyBoardInputCallbackListener(new RichEditText.KeyboardInputCallback() {
                @Override
                public void onCommitContent(androidx.core.view.inputmethod.InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
                    try {
                        Logger.info(DoorBaseActivity.TAG,"onCommitContent: " + opts);
                        if (inputContentInfo != null) {
                            Uri linkUri = inputContentInfo.getLinkUri();
                            Uri contentUri = inputContentInfo.getContentUri();
                            if(linkUri != null) {
                                openGifPreview(linkUri.toString(), true, false);
                            } else if(contentUri != null) {
                                openGifPreview(contentUri.toString(), true, true);
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    } } });
        } catch (Exception e) {
            Logger.logException(e);
        } }

    /**
     * Turns on the item's highlight, refreshes that row with the item as payload, and turns the
     * highlight off 1500 ms later. The position captured at call time is reused for the second
     * refresh.
     */
    private void highlightReply(ForumReplyModel itemReply, int position) {
        try {
            itemReply.setHighlightReply(true);
            replyAdapter.notifyItemChanged(position, itemReply);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        itemReply.setHighlightReply(false);
                        replyAdapter.notifyItemChanged(position, itemReply);
                    } catch (Exception e) {
                        Logger.logException(e);
                    } } }, 1500);
        } catch (Exception e) {
            Logger.logException(e);
        } }

    /**
     * imageLayout holds the preview strip, and selectedImagePaths holds download URLs of images
     * already uploaded for the next reply. The same list object backs the strip's adapter, so
     * removing an image there also drops it from the reply. saveReply clears the list after a
     * successful send.
     */
    RelativeLayout imageLayout;
    List<String> selectedImagePaths = new ArrayList<>();
    RecyclerView imageListRecyclerView;

    /**
     * The adapter shares selectedImagePaths by reference, so uploadImages only needs to add a URL
     * and notify for it to appear.
     */
    private void setupImageList() {
        ImageListAdapter adapter = new ImageListAdapter(selectedImagePaths, "imageUploadAdapter");
        imageListRecyclerView = findViewById(R.id.imageListRecyclerView);
        imageListRecyclerView.setLayoutManager(
                new LinearLayoutManager(ForumDetailOrReplyActivity.this, LinearLayoutManager.HORIZONTAL, false));
        imageListRecyclerView.setNestedScrollingEnabled(true);
        imageListRecyclerView.setAdapter(adapter);
        imageListRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Adapter for a horizontal row of image thumbnails. Its type string changes the item:
     * "titleAdapter" hides the remove button. "imageUploadAdapter", the only type built here,
     * shrinks the item to 200 by 200 pixels with a 60 pixel remove button.
     */
    class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageViewHolder> {

        private List<String> imageUrls;
        private String adapterType;

        public ImageListAdapter(List<String> imageUrls, String type) {
            this.imageUrls = imageUrls;
            this.adapterType = type;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return imageUrls != null ? imageUrls.size() : 0;
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, int position) {
            final String objectUrl = imageUrls.get(position);

            if (adapterType.equalsIgnoreCase("titleAdapter")) {
                holder.removeButton.setVisibility(View.GONE);
            } else {
                holder.removeButton.setVisibility(View.VISIBLE);
            }

            // Loads the trimmed URL centre-cropped, with a placeholder while loading and an error
            // image on failure. thumbnail(0.1f) first shows a version loaded at a tenth of the
            // size.
            Glide.with(holder.imageView.getContext())
                    .setDefaultRequestOptions(new com.bumptech.glide.request.RequestOptions()
                            .placeholder(R.drawable.loading_image_icon)
                            .error(R.drawable.error_image))
                    .load(objectUrl.trim())
                    .thumbnail(0.1f)
                    .apply(new com.bumptech.glide.request.RequestOptions().centerCrop())
                    .into(holder.imageView);

            // Opens the full-screen pager at the tapped position. The cast needs an ArrayList,
            // which selectedImagePaths is.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewPagerActivity.start(ForumDetailOrReplyActivity.this, (ArrayList<String>) imageUrls, position);
                }
            });

            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by value, so with duplicate URLs the first equal entry is removed,
                    // which may not be the tapped one. Because the list is shared, the removed
                    // image is no longer attached to the reply.
                    imageUrls.remove(objectUrl);
                    notifyDataSetChanged();
                    // Hides the strip once the last image has been removed.
                    if (imageUrls == null || imageUrls.size() == 0) {
                        imageLayout.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater from = LayoutInflater.from(parent.getContext());
            View view = from.inflate(R.layout.square_image_item, null);
            ImageViewHolder imageViewHolder = new ImageViewHolder(view);
            return imageViewHolder;
        }

        /**
         * Sizes are set in raw pixels through the layout params when the holder is created, before
         * any binding.
         */
        public class ImageViewHolder extends RecyclerView.ViewHolder {
            protected ImageView imageView;
            protected ImageView removeButton;

            public ImageViewHolder(View v) {
                super(v);
                imageView = (ImageView) v.findViewById(R.id.imageView);
                removeButton = (ImageView) v.findViewById(R.id.removeImage);

                if (adapterType.equalsIgnoreCase("imageUploadAdapter")) {
                    imageView.getLayoutParams().width = 200;
                    imageView.getLayoutParams().height = 200;
                    removeButton.getLayoutParams().width = 60;
                    removeButton.getLayoutParams().height = 60;
                }
            }
        }
    }

    /**
     * When the post arrives with cached replies, the feed starts as the post followed by those
     * replies, so the thread shows before Firebase answers. Otherwise the feed starts empty, and
     * the question listener inserts the post at index 0. The delete callbacks open confirmation
     * dialogs instead of deleting at once.
     */
    private void setupRepliesAdapter()
     {
        if ((questionModel != null ) && (questionModel.getReplyModel() != null)) {
            feedItems.add(questionModel);
            feedItems.addAll(questionModel.getReplyModel());
            replyAdapter = new ForumReplyAdapter(feedItems, this);
            Logger.error(DoorBaseActivity.TAG,"first");
        } else {
            replyAdapter = new ForumReplyAdapter(feedItems, this);
            Logger.error(DoorBaseActivity.TAG,"second");
        }

        replyAdapter.setListener(new ForumReplyAdapter.ForumItemListener() {
            @Override
            public void onQuestionDeleteRequested(ForumQuestionModel question) {
                confirmDeletePost(question);
            }

            @Override
            public void onReplyDeleteRequested(ForumReplyModel reply) {
                confirmDeleteReply(reply);
            }
        });

        // Configure RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        replyRecyclerView.setLayoutManager(layoutManager);
        replyRecyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        replyRecyclerView.setAdapter(replyAdapter);

        replyAdapter.notifyDataSetChanged();
    }

    /**
     * Starts true and is set to false after the first replies snapshot. Once it is false, later
     * snapshots that load replies scroll to the newest one.
     */
    boolean shouldAutoScroll = true;

    // Fetch Replies from Firebase Database
    private void fetchReplies() {
        String chatId = "";
        if (!TextUtils.isEmpty(DoorAppController.getInstance().getPendingSocietyId())) {
            chatId = DoorAppController.getInstance().getPendingSocietyId();
        } else {
            chatId = AppUtils.getInstance().getSelectedSocietyId(this);
        }

        // forumRef is built from this reference and is later used by markAsRead to write the read
        // timestamp.
        DatabaseReference chatReference = FirebaseDatabase.getInstance().getReference().child("chat/" + chatId);

        if ( (questionModel != null) && (questionModel.getFirebaseKey() != null) ) {
            forumRef = chatReference.child("forum").child(questionModel.getFirebaseKey());
            forumRepliesQueryHolder = forumRef.child("reply").orderByChild("createdOn");
        } else if (!TextUtils.isEmpty(DoorAppController.getInstance()
                .getPendingForumId())) {
            forumRef = chatReference.child("forum")
                    .child(
                            DoorAppController.getInstance()
                                    .getPendingForumId());
            forumRepliesQueryHolder = forumRef.child("reply").orderByChild("createdOn");

            if (loadingFragment != null && !loadingFragment.isVisible()) {
                loadingFragment.show(
                        getSupportFragmentManager(), "");
            }
        }
        else
        {
            return;
        }

        // Listener for Replies
        repliesValueListener = new ValueEventListener() {
            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                Logger.error("forum_debug", "onCancelled");
            }

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                try {
                    if (loadingFragment != null && loadingFragment.isVisible()) {
                        loadingFragment.dismiss();
                    }

                    Logger.error("forum_repy", "item read:" + dataSnapshot.toString());
                    boolean isReplyLoaded = false;
                    for (com.google.firebase.database.DataSnapshot snapshot: dataSnapshot.getChildren()) {
                        ForumReplyModel reply = snapshot.getValue(
                                ForumReplyModel.class);
                        // The push key is the child's key, not part of its value, so it is copied
                        // onto the model. Deletion, likes and the pending-reply lookup all address
                        // replies by this key.
                        reply.setFirebaseKey(snapshot.getKey());
                        if (replyAdapter != null && replyAdapter.addOrUpdateReply(reply)) {
                            isReplyLoaded = true;
                        }
                    }

                    // Scrolls to the newest item when something loaded: on a later snapshot
                    // (shouldAutoScroll false), or whenever chatKey, set by fetchQuestion, is
                    // non-empty. It scrolls only when there are more than two items. With 5 items
                    // it goes to position 4; with 2 (the post and one reply) it stays put.
                    if (!shouldAutoScroll && isReplyLoaded) {
                        int size = replyRecyclerView.getAdapter().getItemCount();
                        if(size > 2) {
                            replyRecyclerView.scrollToPosition(size - 1);
                        }
                        shouldAutoScroll = false;
                    } else if (chatKey != null && chatKey.length() > 0 && isReplyLoaded) {
                        int size = replyRecyclerView.getAdapter().getItemCount();
                        if(size > 2) {
                            replyRecyclerView.scrollToPosition(size - 1);
                        }
                        shouldAutoScroll = false; }

                    // A newly arrived reply replaces the typing text, so the indicator is cleared
                    // as soon as content lands.
                    if (isReplyLoaded) {
                        hideTypingText();
                    }
                    shouldAutoScroll = false;
                    int itemCount = replyAdapter.getItemCount();
                    // Runs after the merge, so the reply being looked for is already in the
                    // adapter's list.
                    scrollToPendingReply();
                } catch (Exception e) {
                    e.printStackTrace(); } } };

        forumRepliesQueryHolder.addValueEventListener(repliesValueListener);
    }

    /**
     * Acts only when the controller's ForumOrReplyLike flag is set. It posts to the list so the
     * lookup runs after pending layout, finds the ForumReplyModel whose key equals the pending
     * reply id, scrolls to it when the list holds more than one item, and highlights it. The flag
     * is cleared at once and the pending id inside the runnable, so only the first snapshot acts
     * on them.
     */
    private void scrollToPendingReply() {
        try {
            if (DoorAppController.getInstance().getForumOrReplyLike()) {
                replyRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(DoorAppController.getInstance().getPendingReplyId()) && replyAdapter != null && replyAdapter.getItems() != null && replyAdapter.getItems().size() > 0) {
                            for (int i = 0; i < replyAdapter.getItems().size(); i++) {
                                if (replyAdapter.getItems().get(i) instanceof ForumReplyModel) {
                                    ForumReplyModel replyModel = (ForumReplyModel) replyAdapter.getItems().get(i);
                                    if (!TextUtils.isEmpty(replyModel.getFirebaseKey()) && DoorAppController.getInstance().getPendingReplyId().equals(replyModel.getFirebaseKey())) {
                                        if(replyRecyclerView.getAdapter().getItemCount() > 1) {
                                            replyRecyclerView.scrollToPosition(i);
                                        }
                                        highlightReply(replyModel, i);
                                        break;
                                    }
                                }
                            } }
                        DoorAppController.getInstance().setPendingReplyId(""); }
                });
            }
            DoorAppController.getInstance().setForumOrReplyLike(false);
        } catch (Exception e) {
            Logger.logException(e);
        } }

    private static final int REQUEST_IMAGE_CAPTURE = 1202;
    private static final int REQUEST_ADD_PHOTO = 1203;

    /**
     * Handles RESULT_OK results only and dispatches by request code. Photos and videos are
     * uploaded, GIFs are uploaded or sent by link, locations and contacts are sent or confirmed,
     * and documents and audio go to their handlers. Any exception is caught and printed, leaving
     * the screen unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                // The photo itself is at cameraImageUri; data is passed along but not read for the
                // image.
                if(requestCode == REQUEST_IMAGE_CAPTURE) {
                    handleCapturedImage(data);
                } else if(requestCode == REQUEST_VIDEO_CAPTURE) {
                    // The typed text is read here, before uploadMedia clears the box, and becomes
                    // the reply text of the video message.
                    Uri videoPath = data.getData();
                    uploadMedia(videoPath, 4, messageEditText.getText().toString().trim());
                } else if (requestCode == REQUEST_ADD_PHOTO) {
                    try {
                        // Each selected image is replaced by a compressed copy before upload. If
                        // compressing any one fails, the whole batch is dropped and a generic
                        // error toast is shown.
                        ArrayList<com.darsh.multipleimageselect.models.Image> images = data.getParcelableArrayListExtra("images");
                        for(com.darsh.multipleimageselect.models.Image image: images) {
                            File file = new File(image.path);
                            File compressedImage = new id.zelory.compressor.Compressor(this).compressToFile(file);
                            image.path = compressedImage.getPath();

                            Logger.error(DoorBaseActivity.TAG, DoorBaseActivity.TAG);
                        }
                        uploadImages(images);
                    } catch (Exception e) {
                        AppUtils.getInstance().showToast(getResources().getString(R.string.something_went_wrong), this); }
                    super.onActivityResult(requestCode, resultCode, data);
                } else if (requestCode == GIF_PICKER) {
                    Logger.info(DoorBaseActivity.TAG, "startActivityForResult inside GIF");
                    // A content URI is uploaded to storage first and then sent as type 7; a plain
                    // URL is sent as a type 7 attachment directly.
                    if (data != null && data.hasExtra("gifUrl")) {
                        String gifUrl = data.getStringExtra("gifUrl");
                        boolean isUri = data.getBooleanExtra("isContentUri", false);
                        if(isUri) {
                            uploadMedia(Uri.parse(gifUrl), 7, "");
                        } else {
                            sendAttachment(gifUrl, 7, "");
                        }
                    }
                } else if (requestCode == LOCATION_REQUEST_CODE) {
                    if (data != null) {
                        // Missing coordinates default to 0.0. The address may be null, and it
                        // becomes the reply text in sendLocation.
                        if (data.hasExtra("lat")) {
                            double lons = data.getDoubleExtra("long", 0d);
                            double lats = data.getDoubleExtra("lat", 0d);
                            String address = data.getStringExtra("address");
                            sendLocation(lats, lons,address);
                        } }
                } else if(requestCode == CONTACT_REQUEST_CODE) {
                    if (data != null && data.getData() != null) {
                        Uri contactUri = data.getData();
                        // The picker was opened with the phone content type, so the returned URI
                        // is one phone row holding a display name and a number.
                        String[] queryFields = new String[]{
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.NUMBER};
                        Cursor queryCursor = getContentResolver().query(contactUri, queryFields, null, null, null);
                        if (queryCursor != null) {
                            if (queryCursor.moveToFirst()) {
                                int nameIndex = queryCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                                int contactIndex = queryCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                String name = queryCursor.getString(nameIndex);
                                String number = queryCursor.getString(contactIndex);

                                Logger.info(DoorBaseActivity.TAG, "onActivityResult: onContactSelected : " +
                                        name + " " + number);
                                // Both values must be non-empty. The name gets an upper-case first
                                // character and the number loses its spaces, so "abc" and "12 34
                                // 56" become "Abc" and "123456".
                                if (!TextUtils.isEmpty(name) &&
                                        !TextUtils.isEmpty(number)) {
                                    showContactDialog(
                                            name.substring(0,1).toUpperCase() +
                                                    name.substring(1),
                                            number.replaceAll(" ", ""));
                                } }
                            queryCursor.close();
                        } } } else if(requestCode == DOCUMENT_REQUEST_CODE) {
                    // The document and audio branches read data without a null check; a null
                    // intent ends in the catch below.
                    Uri selectedDocument = data.getData();
                    handleDocumentResult(selectedDocument);
                } else if(requestCode == AUDIO_REQUEST_CODE) {
                    Uri selectedAudio = data.getData();
                    handleAudioResult(selectedAudio);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } } }

    /**
     * Rebuilds the captured photo's file from the last path segment of cameraImageUri, inside the
     * public Pictures directory's "Android File Upload" folder. It asks AppUtils.resizeImageUri
     * for a 1200 version and falls back to the original file when that throws or returns null. The
     * bitmap then goes through fixImageOrientationFromPath, is saved to a new URI, resolved to a
     * path and uploaded as a one-image list.
     */
    private void handleCapturedImage(Intent data) {
        if (cameraImageUri != null) {
            String[] splittedUrl = cameraImageUri.getPath()
                    .split("/");
            if(splittedUrl.length > 0) {
                String imgName = splittedUrl[
                        splittedUrl.length - 1];
                File mediaStorageDir = new File(Environment.
                        getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES),
                        "Android File Upload");
                File file = new File(mediaStorageDir.getPath() +
                        File.separator +
                        imgName);
                Uri destinationUri = null;
                try {
                    Uri inputUri = Uri.fromFile(file);
                    destinationUri = AppUtils.resizeImageUri(inputUri, 1200, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (destinationUri == null) {
                    destinationUri = Uri.fromFile(file);
                }
                try {
                    Bitmap decodedImage = MediaStore.Images.Media.getBitmap(getContentResolver(),
                            destinationUri);
                    decodedImage = AppUtils.getInstance().fixImageOrientationFromPath(decodedImage, file.getPath());
                    Uri modifiedUri = AppUtils.getInstance().saveBitmapToUri(this,
                            decodedImage);
                    ArrayList<com.darsh.multipleimageselect.models.Image> imageLists = new ArrayList<>();
                    imageLists.add(new com.darsh.multipleimageselect.models.Image(
                            getFilePathFromUri(this, modifiedUri)));
                    uploadImages(imageLists);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Logger.error("forum_debug", "uri is null in onCapture");
        } }

    /**
     * On Yes, the reply is marked DELETED in Firebase and removed from the adapter at once,
     * without waiting for the write to finish. No just closes the dialog.
     */
    private void confirmDeleteReply(ForumReplyModel replyModel) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ForumDetailOrReplyActivity.this);
        builder.setMessage("Are you sure you want to delete this comment for everyone?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    updateReplyStatus(replyModel, "DELETED");
                    replyAdapter.removeReply(replyModel);
                } catch (Exception e) {
                    Logger.logException(e);
                } } });

        builder.setNegativeButton("No", null);
        builder.show();
    }

    /**
     * Deletes nothing here. On Yes it returns result code 1001 with the post in the "model" extra
     * and finishes, leaving the deletion to the activity that receives the result.
     */
    private void confirmDeletePost(ForumQuestionModel questionModel) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ForumDetailOrReplyActivity.this);
        builder.setMessage("Are you sure you want to delete this post for everyone?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    Intent intent = new Intent();
                    intent.putExtra( "model", questionModel);
                    setResult(1001, intent );
                    finish();
                } catch (Exception e) {
                    Logger.logException(e);
                } } });

        builder.setNegativeButton("No", null);
        builder.show();
    }

    /**
     * Opens the multi-image album picker with a cap of five images; the result arrives under
     * REQUEST_ADD_PHOTO.
     */
    private void openAlbumSelector() {
        Intent albumIntent = new Intent(ForumDetailOrReplyActivity.this, AlbumSelectActivity.class);
        albumIntent.putExtra("limit", 5);
        startActivityForResult(albumIntent, REQUEST_ADD_PHOTO);
    }


    /**
     * Reads the document's display name and size, then classifies it by MIME type. The listed
     * word-processing, presentation and spreadsheet types, plain text and PDF become DOC, PPT,
     * XLS, TEXT and PDF. Images and videos go to uploadMedia as types 2 and 4 with the typed text.
     * Anything else, including a missing MIME type, is uploaded as a document with an empty
     * docType.
     */
    private void handleDocumentResult(Uri selectedDocument) {
        try {
            Logger.info(DoorBaseActivity.TAG, "onActivityResult: selectedDocument : " + selectedDocument);
            Cursor cursor = ForumDetailOrReplyActivity.this.getContentResolver().query(selectedDocument, null, null, null, null);
            if (cursor == null) {
                AppUtils.getInstance().showToast(getString(R.string.file_not_found), ForumDetailOrReplyActivity.this);
                return;
            }
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);

            int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            cursor.moveToFirst();
            String docName = cursor.getString(nameIndex);
            long docSize = cursor.getLong(sizeIndex);
            cursor.close();

            String mimeType = getContentResolver().getType(selectedDocument);

            List<String> wordFormats = Arrays.asList("application/msword",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            List<String> powerpointFormats = Arrays.asList("application/vnd.ms-powerpoint",
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation");
            List<String> excelFormats = Arrays.asList("application/vnd.ms-excel",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");

            String docType = "";
            // For example, "application/pdf" gives PDF and an upload folder of files/PDF/, while
            // "application/zip" keeps docType empty and uploads under files/.
            if (!TextUtils.isEmpty(mimeType)) {
                if (wordFormats.contains(mimeType)) {
                    docType = "DOC";
                } else if (powerpointFormats.contains(mimeType)) {
                    docType = "PPT";
                } else if (excelFormats.contains(mimeType)) {
                    docType = "XLS";
                } else if ("text/plain".equalsIgnoreCase(mimeType)) {
                    docType = "TEXT";
                } else if ("application/pdf".equalsIgnoreCase(mimeType)) {
                    docType = "PDF";
                } else {
                    // Matching is by substring, so any MIME type containing "image" or "video",
                    // such as image/png or video/mp4, is sent as media instead of as a document.
                    if (mimeType.toLowerCase().contains("image")) {
                        uploadMedia(selectedDocument, 2, messageEditText.getText().toString().trim());
                        return;
                    } else if (mimeType.toLowerCase().contains("video")) {
                        uploadMedia(selectedDocument, 4, messageEditText.getText().toString().trim());
                        return;
                    }
                } }

            // The details object goes to uploadDocument, which adds docUrl and sends it as the
            // JSON of a type 9 reply.
            JSONObject docDetailsJSON = new JSONObject();
            docDetailsJSON.put("docName", docName);
            docDetailsJSON.put("docSize", docSize);
            docDetailsJSON.put("docType", docType);
            uploadDocument(selectedDocument, docDetailsJSON);
        } catch (Exception e) {
           Logger.logException(e);
        }
    }

    /**
     * Lets the user listen to a picked audio file before sending it. The player is prepared
     * synchronously, a seek bar and duration label follow playback, and Send uploads the file with
     * its details. Every way of closing the dialog passes through the dismiss listener, which
     * stops the updates and releases the player.
     */
    private void showAudioPreviewDialog(String audioUri, JSONObject audioDetailsJSON) {
        try {
            LayoutInflater inflater = LayoutInflater.from(ForumDetailOrReplyActivity.this);

            View layout = inflater.inflate(R.layout.dialog_audio_file_confirmation, null);

            final TextView tvCancel = (TextView) layout
                    .findViewById(R.id.tvAudioCancel);
            final TextView tvSend = (TextView) layout
                    .findViewById(R.id.tvAudioSend);
            final AppCompatSeekBar seekBar = (AppCompatSeekBar) layout
                    .findViewById(R.id.sb_audio);

            final ImageView ivAudioPlayStop = (ImageView) layout
                    .findViewById(R.id.ivAudioPlayStop);
            final TextView tvDuration = (TextView) layout
                    .findViewById(R.id.tvAudioDuration);

            seekBar.setPadding(16, 0, 0, 0);

            Uri uri = Uri.parse(audioUri);

            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(getApplicationContext(), uri);
            mediaPlayer.prepare();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    seekBar.setMax(mediaPlayer.getDuration());
                    tvDuration.setText(MediaFormatUtils.formatDuration(mediaPlayer.getDuration()));

                } });

            Handler handler = new Handler();
            // Reposts itself with no delay while audio is playing, so the bar and label follow the
            // position on every pass of the message loop. Once playback stops, it resets the bar
            // to 0 and shows the full duration.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        int mCurrentPosition = mediaPlayer.getCurrentPosition();

                        seekBar.setProgress(mCurrentPosition);
                        tvDuration.setText(MediaFormatUtils.formatDuration(mCurrentPosition));
                        handler.post(this);
                    } else {
                        seekBar.setProgress(0);
                        tvDuration.setText(MediaFormatUtils.formatDuration(mediaPlayer.getDuration()));
                    } } };

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setCancelable(true);

            final androidx.appcompat.app.AlertDialog alertDialog = builder.create();

            // Toggles play and pause. Pausing also removes the queued progress updates, and
            // starting queues them again.
            ivAudioPlayStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (mediaPlayer.isPlaying()) {
                            handler.removeCallbacksAndMessages(null);
                            mediaPlayer.pause();
                            ivAudioPlayStop.setImageResource(R.drawable.ic_play_grey);
                        } else {
                            ivAudioPlayStop.setImageResource(R.drawable.ic_stop_black_24dp);
                            mediaPlayer.start();
                            handler.post(runnable);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    } } });

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek the player; progress set by the update runnable is
                    // ignored here.
                    if (fromUser) {
                        mediaPlayer.seekTo(progress);
                        tvDuration.setText(MediaFormatUtils.formatDuration(progress));
                    } }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });

            // Only the icon is reset on completion. The progress runnable resets the bar on its
            // next pass, once isPlaying is false.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    ivAudioPlayStop.setImageResource(R.drawable.ic_play_grey);
                } });

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                } });

            // The upload starts before the dialog closes. The dismiss listener then releases the
            // preview player, which the upload does not use.
            tvSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadAudio(Uri.parse(audioUri), audioDetailsJSON);
                    alertDialog.dismiss();
                } });

            // Cancel, Send, back and touches outside all end here, so the player is released and
            // no progress update outlives the dialog.
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    handler.removeCallbacksAndMessages(null);
                    mediaPlayer.release(); }
            });

            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Post node of the opened forum, set by fetchReplies; markAsRead writes under its read child.
     */
    private DatabaseReference forumRef = null;

    /**
     * chatKey is the society id chosen by fetchQuestion. Write methods use it when set and fall
     * back to the selected society otherwise.
     */
    String chatKey = null;
    /**
     * Set only when fetchQuestion found no key on questionModel but a pending forum id was
     * present. Write methods and the typing paths prefer it over the question's key.
     */
    String forumKey = null;


    /**
     * Attaches the live listener on the post node. It first sets chatKey to the pending or
     * selected society. It then picks the post key from questionModel or the pending forum id,
     * showing the shimmer in the pending case. Each snapshot is read child by child into
     * questionModel instead of being mapped as a whole, and the model is then put at index 0 of
     * the adapter's list.
     */
    private void fetchQuestion() {
        Logger.error(DoorBaseActivity.TAG,"fetching start");
        DatabaseReference chatReference;

        if (TextUtils.isEmpty(DoorAppController.getInstance().getPendingSocietyId())) {
            chatKey = 	AppUtils.getInstance().getSelectedSocietyId(this);
            chatReference = FirebaseDatabase.getInstance().getReference().child("chat/" +
                    AppUtils.getInstance().getSelectedSocietyId(this));
        } else {
            chatKey = DoorAppController.getInstance().getPendingSocietyId();
            chatReference = FirebaseDatabase.getInstance().getReference().child("chat/" + DoorAppController.getInstance().getPendingSocietyId());
        }

        if ( (questionModel != null) && (questionModel.getFirebaseKey() != null) ) {
            forumQuestionRef = chatReference.child("forum").child(questionModel.getFirebaseKey());
        } else if (!TextUtils.isEmpty(DoorAppController.getInstance()
                .getPendingForumId())) {
            forumKey = DoorAppController.getInstance().getPendingForumId();

            forumQuestionRef = chatReference.child("forum")
                    .child(
                            DoorAppController.getInstance().getPendingForumId());
            shimmerFrameLayout.setVisibility(View.VISIBLE);
            shimmerFrameLayout.startShimmer();
            descriptionLayout.setVisibility(View.GONE);
            Logger.error(DoorBaseActivity.TAG,"shimmer started");
        }
        else
        {
            return;
        }

        forumQuestionListener = new ValueEventListener() {
            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError firebaseError) {
                // A cancelled read closes the screen.
                Logger.logException(new Exception("database error"));
                finish();
            }

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                Logger.error(DoorBaseActivity.TAG,"fetching end");

                if ( dataSnapshot != null ) {
                    Logger.error(DoorBaseActivity.TAG,"shimmer end");
                    for (com.google.firebase.database.DataSnapshot snapshot: dataSnapshot.getChildren()) {
                        // Child keys are matched without regard to case.
                        if ( snapshot.getKey() != null && snapshot.getKey()
                                .equalsIgnoreCase("title") ) {
                            // The title is copied to three places: the model, the header and
                            // questionTitle, which the share action uses.
                            questionModel.setTitle("" + snapshot.getValue());
                            titleTextView.setText("" + snapshot.getValue());
                            questionTitle = "" + snapshot.getValue();
                        } else if ( snapshot.getKey() != null && snapshot.getKey()
                                .equalsIgnoreCase("description") ) {
                            questionModel.setDescription("" + snapshot.getValue());
                        } else if ( snapshot.getKey() != null && snapshot.getKey()
                                .equalsIgnoreCase("userId") ) {
                            questionModel.setUserId("" + snapshot.getValue());
                        } else if ( (snapshot.getKey() != null && snapshot.getKey()
                                .equalsIgnoreCase("imageUrl") ) ||
                                snapshot.getKey().equalsIgnoreCase("imageUrlList") ) {
                            // imageUrl and imageUrlList are stored separately. Either may be
                            // present, and a null value leaves the model's field unchanged.
                            if (snapshot.getKey().equalsIgnoreCase("imageUrl") && snapshot.getValue() != null) {
                                questionModel.setImageUrl("" + snapshot.getValue());
                            } else if (snapshot.getKey() != null && snapshot.getKey().equalsIgnoreCase("imageUrlList")
                                    && snapshot.getValue() != null) {
                                questionModel.setImageUrlList("" + snapshot.getValue());
                            }
                        } else if (snapshot.getKey() != null && snapshot.getKey()
                                .equalsIgnoreCase("createdOn")) {
                            // createdOn is stored as whatever type the snapshot holds, not
                            // converted to text like the other fields.
                            questionModel.setCreatedOn(snapshot.getValue());
                        } else if (snapshot.getKey() != null && snapshot.getKey()
                                .equalsIgnoreCase("userName")) {
                            questionModel.setUserName(snapshot.getValue()
                                    .toString());
                        } else if ("status".equalsIgnoreCase(snapshot.getKey())) {
                            try {
                                String status = snapshot.getValue(String.class);
                                if (!TextUtils.isEmpty(status)) {
                                    JSONObject jsonObject = new JSONObject(status);
                                    String deletionStatus = jsonObject.optString("status");
                                    String deletedBy = jsonObject.optString("deletedBy");
                                    if (AppUtils.getChatConfiguration().isEnablePostDeleteFeature() && "DELETED".equalsIgnoreCase(deletionStatus)) {
                                        // isFinishing keeps a snapshot that arrives while the
                                        // screen is already closing from showing a second toast
                                        // and calling finish again.
                                        if (!isFinishing()) {
                                            if (currentUserId.equalsIgnoreCase(deletedBy)) {
                                                AppUtils.getInstance().showToast("You deleted this post", ForumDetailOrReplyActivity.this);
                                            } else if (questionModel.getUserId().equalsIgnoreCase(deletedBy)) {
                                                AppUtils.getInstance().showToast("Creator deleted this post", ForumDetailOrReplyActivity.this);
                                            } else {
                                                AppUtils.getInstance().showToast("Admin deleted this post", ForumDetailOrReplyActivity.this);
                                            }
                                            finish();
                                        }
                                        AppUtils.getInstance().logEvent("Chat", "DeletedPostClosed");
                                    }
                                }
                                questionModel.setStatus(status);
                            } catch (Exception e) {
                                Logger.logException(e);
                            } } }

                    dataSnapshot.getChildrenCount();
                    // Replaces a post already at index 0 or inserts one, so repeated snapshots
                    // keep exactly one post at the top.
                    if ( replyAdapter.getItems().size() > 0 &&
                            replyAdapter.getItems().get(0) instanceof ForumQuestionModel ) {
                        replyAdapter.getItems().set(0, questionModel);
                    } else {
                        replyAdapter.getItems().add(0, questionModel);
                    }
                    replyAdapter.notifyDataSetChanged();
                }
                Logger.error(DoorBaseActivity.TAG,"fetching end end");
            } };

        forumQuestionRef.addValueEventListener(forumQuestionListener);
    }


    /**
     * Explicit follow or unfollow from the button, written with the loader shown.
     */
    private void setFollowing(boolean following) {
        updateFollowing(following, true);
    }

    /**
     * Writes following/<user> under the post as the string "true" or "false". It uses chatKey and
     * forumKey when set, and otherwise the selected society and the question's key. showDismiss
     * shows the loader while writing, and the like methods pass false to follow quietly. The
     * button changes only when the following listener sees the write.
     */
    private void updateFollowing(boolean following, boolean showDismiss) {
        DatabaseReference chatReferenceAux;
        if (chatKey != null) {
            chatReferenceAux = FirebaseDatabase.getInstance().getReference().child("chat/" +  chatKey);
        } else {
            chatReferenceAux = FirebaseDatabase.getInstance().getReference().child("chat/" + AppUtils.getInstance().getSelectedSocietyId(this));
        }

        DatabaseReference followingReference;

        if (forumKey != null) {
            followingReference = chatReferenceAux.child("forum")
                    .child(forumKey).child("following");
        } else {
            followingReference = chatReferenceAux.child("forum")
                    .child(questionModel.getFirebaseKey()).child("following");
        }

        Map<String, Object> followingMap = new HashMap<>();


        // The values are strings, not booleans, because the following listener compares the
        // value's text with "true" and "false".
        if (following) {
            followingMap.put(currentUserId, "true");
        } else {
            followingMap.put(currentUserId, "false");
        }

        if (showDismiss) {
            loadingFragment.show(getSupportFragmentManager(), "");
        }

        followingReference.updateChildren(followingMap).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                try {
                    if (loadingFragment != null && loadingFragment.isVisible()) {
                        loadingFragment.dismiss();
                    }
                    if (task.isSuccessful()) {
                        Logger.error(DoorBaseActivity.TAG,"follower updated successfully");
                    } else {
                        AppUtils.getInstance().showToast(getResources().getString(R.string.something_went_wrong), ForumDetailOrReplyActivity.this);
                        Logger.error(DoorBaseActivity.TAG,"follower failed to update");
                    } } catch (Exception e) {
                    Logger.logException(e);
                } } });
    }


    /**
     * Attaches the live listener on the post's following node, resolving the society and post keys
     * the same way as the other fetch methods. It returns early, leaving followingRef null, when
     * no post key is known.
     */
    private void fetchFollowingState() {
        DatabaseReference chatReference = FirebaseDatabase.getInstance()
                .getReference()
                .child("chat/" +
                        (TextUtils.isEmpty(DoorAppController.getInstance().getPendingSocietyId())
                                ? AppUtils.getInstance().getSelectedSocietyId(this)
                                : DoorAppController.getInstance().getPendingSocietyId()));

        if ( (questionModel != null) && (questionModel.getFirebaseKey() != null) ) {
            followingRef = chatReference.child("forum").child(questionModel.getFirebaseKey()).child("following");
        } else if (!TextUtils.isEmpty(DoorAppController.getInstance()
                .getPendingForumId())) {
            followingRef = chatReference.child("forum")
                    .child(
                            DoorAppController.getInstance().getPendingForumId()).child("following");
        } else {
            return;
        }
        followValueEventListener = new ValueEventListener() {
            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError firebaseError) {
                Logger.logException(new Exception("database error"));
                finish();
            }
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                // Scans for this user's entry. updateFollowButton takes "show FOLLOW" as its
                // argument, so a "true" entry passes false and shows FOLLOWING. For example,
                // {"u1":"true"} with current user u1 shows FOLLOWING and sets isFollowing to true.
                if ( dataSnapshot != null && dataSnapshot.exists() ) {
                    for (com.google.firebase.database.DataSnapshot snapshot: dataSnapshot.getChildren()) {
                        if ( snapshot != null && snapshot.getKey() != null ) {
                            if (snapshot.getKey().equalsIgnoreCase(currentUserId) &&
                                    snapshot.getValue().toString().equalsIgnoreCase("true")) {
                                updateFollowButton(false);
                                isFollowing = true;
                            } else if (snapshot.getKey().equalsIgnoreCase(currentUserId) &&
                                    snapshot.getValue().toString().equalsIgnoreCase("false")) {
                                updateFollowButton(true);
                                isFollowing = false; } } } }
                // The button stays hidden until the first snapshot. If that snapshot has no entry
                // for this user, isFollowingDefault decides the first state. Once the button is
                // visible, later snapshots without an entry leave it as it is.
                if (tvFollow.getVisibility() != View.VISIBLE) {
                    if (isFollowingDefault) {
                        updateFollowButton(false);
                    } else {
                        updateFollowButton(true); } }
            } };

        followingRef.addValueEventListener(followValueEventListener); }

    /**
     * Updates the appearance of the follow button based on the current follow state.
     *
     * - If the button should reflect the option to follow, it will display "FOLLOW" with a corresponding icon.
     * - If the current follow state is "following," it will switch the label to "FOLLOWING" with a check icon.
     *
     * @param follow A boolean indicating whether to set the button to "FOLLOW" (true) or "FOLLOWING" (false).
     */
    private void updateFollowButton(boolean follow) {
        // Making the button visible here is what stops the listener's default branch from running
        // again.
        tvFollow.setVisibility(View.VISIBLE);
        tvFollow.setText(follow ? "FOLLOW" : "FOLLOWING");
        if (follow) {
            tvFollow.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.plus_vector, 0, 0, 0);
        } else {
            tvFollow.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_done_black_12dp, 0,  0, 0);
        }
    }

    /**
     * Initialised when the activity is constructed, before onCreate, so initViews and the typing
     * methods can read it.
     */
    private ChatConfiguration chatConfiguration = AppUtils.getChatConfiguration();

    /**
     * With attachments enabled, text shows send and hides record, and no text does the reverse;
     * the placeholder stays INVISIBLE to keep its space. With attachments disabled, no text hides
     * all three, and text shows only send.
     */
    private void updateSendButtons(boolean canSend) {
        if(chatConfiguration.isEnableAttachments()) {
            dummyImageView.setVisibility(View.INVISIBLE);
            if(canSend) {
                sendButton.setVisibility(View.VISIBLE);
                recordAudioButton.setVisibility(View.GONE);
            } else {
                sendButton.setVisibility(View.GONE);
                recordAudioButton.setVisibility(View.VISIBLE);
            } } else {
            if(!canSend) {
                sendButton.setVisibility(View.GONE);
                recordAudioButton.setVisibility(View.GONE);
                dummyImageView.setVisibility(View.GONE);
            } else {
                sendButton.setVisibility(View.VISIBLE);
                dummyImageView.setVisibility(View.INVISIBLE);
                recordAudioButton.setVisibility(View.GONE);
            } } }

    /**
     * Path of the typing marker this screen listens to, kept so onDestroy can detach
     * typingListener from it.
     */
    private DatabaseReference typingDbRef;
    private ValueEventListener typingListener;

    /**
     * Listens for other users' typing markers on this post. It returns when the indicator is
     * disabled or no post key is known. The key is the question's, or else forumKey, which
     * fetchQuestion has already set by the time onCreate calls this method.
     */
    private void attachTypingListener() {
        if (chatConfiguration != null && !chatConfiguration.isEnableForumTypingIndicator()) {
            return;
        }

        String forumId = TextUtils.isEmpty(questionModel.getFirebaseKey()) ? forumKey : questionModel.getFirebaseKey();

        if (TextUtils.isEmpty(forumId)) {
            Logger.error(DoorBaseActivity.TAG,"saving crash");
            return;
        }

        typingDbRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("chat/" + AppUtils.getInstance().getSelectedSocietyId(this))
                .child("forumTyping")
                .child(TextUtils.isEmpty(questionModel.getFirebaseKey()) ? forumKey : questionModel.getFirebaseKey())
                .child("typingUserDetail");
        Logger.info(DoorBaseActivity.TAG, "attachTypingListener: " + typingDbRef);

        if (typingListener != null) {
            typingDbRef.removeEventListener(typingListener);
            typingDbRef.addValueEventListener(null);
        }

        // Shows "<name> is typing..." only for a different user whose marker is under five seconds
        // old by this device's clock. The age is in whole seconds from integer division: 4999 ms
        // gives 4 and shows, while 5000 ms gives 5 and is ignored. Markers from the current user,
        // or without a user id, are skipped.
        typingListener = new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                try {
                    if ( dataSnapshot.getValue() != null ) {
                        Logger.error(DoorBaseActivity.TAG,"typing callBack onDataChange " + dataSnapshot.getValue());
                        final ThreadDetails.Typing typing = dataSnapshot.getValue(ThreadDetails.Typing.class);
                        if (typing == null) {
                            return;
                        }

                        String typingUserId = typing.getUserId();
                        String typingUserName = typing.getUserName();
                        long updatedOn = typing.getUpdatedOn();

                        String userName = "";
                        if (!TextUtils.isEmpty(typingUserName)) {
                            // Without a name, the text is just "typing...".
                            userName = typingUserName + " is ";
                        }
                        String typingText = userName + "typing...";
                        if (!TextUtils.isEmpty(currentUserId) &&
                                !TextUtils.isEmpty(typingUserId) &&
                                !typingUserId.equalsIgnoreCase(currentUserId)) {
                            long timeDifference = (System.currentTimeMillis() - updatedOn) / 1000;
                            if (timeDifference < 5) {
                                Logger.error(DoorBaseActivity.TAG,"typing callback onDataChange timeDifference " +
                                        timeDifference);
                                showTypingText(typingText);
                            } else {
                                Logger.error(DoorBaseActivity.TAG,"typing callback onDataChange time difference is too much");
                            }
                        } } } catch (Exception e) {
                    Logger.logException(e);
                } }


            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
            } };

        typingDbRef.addValueEventListener(typingListener);
    }


    /**
     * Shows the text and restarts a 3000 ms timer that hides it, cancelling the previous timer
     * first. While markers keep arriving, the text stays up.
     */
    private void showTypingText(String message) {
        try {
            Logger.info(DoorBaseActivity.TAG,"typing init showTypingTextForDelay " + message);
            if (chatConfiguration != null && !chatConfiguration.isEnableForumTypingIndicator()) {
                return;
            }

            if (typingChatHandler != null && removeTypingFromFirebaseRunnable != null) {
                typingChatHandler.removeCallbacks(removeTypingFromFirebaseRunnable);
            }

            typingChatHandler = new Handler();
            removeTypingFromFirebaseRunnable = () -> {
                hideTypingText();
                Logger.error(DoorBaseActivity.TAG,"typing stop typing difference");
            };

            typingTextView.setVisibility(View.VISIBLE);
            typingTextView.setText(message);

            typingChatHandler.postDelayed(removeTypingFromFirebaseRunnable, 3000);
        } catch (Exception e) {
            Logger.logException(e);
        } }

    /**
     * Opens MediaPreviewActivity for a GIF. onActivityResult reads gifUrl and isContentUri back
     * from the result under GIF_PICKER. An empty URL opens nothing.
     */
    private void openGifPreview(String imageUrl, boolean shouldPostGif, boolean fromContentUri) {
        try {
            if(TextUtils.isEmpty(imageUrl)) {
                return;
            }

            Intent intent = new Intent(this, MediaPreviewActivity.class);
            intent.putExtra("mediaType", "GIF");
            intent.putExtra("gifUrl", imageUrl);
            intent.putExtra("isContentUri", fromContentUri);
            intent.putExtra("isForPosting", shouldPostGif);
            startActivityForResult(intent, GIF_PICKER);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Hides and empties the typing text. It is called when replies arrive and when the hide timer
     * fires.
     */
    private void hideTypingText() {
        try {
            typingTextView.setVisibility(View.GONE);
            typingTextView.setText("");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        } }


    /**
     * Opens or closes the attachment grid with a circular reveal anchored at the grid's right and
     * bottom. The radius is the hypotenuse of those two values, so 300 and 400 give 500. Opening
     * makes the grid visible before the animation grows from 0. Closing shrinks to 0 and sets
     * INVISIBLE only when the animation ends, so the shrink is seen.
     */
    private void toggleAttachmentsGrid() {
        try {
            final boolean isVisible = attachmentsGrid.getVisibility() == View.VISIBLE;
            final int x = attachmentsGrid.getRight();
            final int y = attachmentsGrid.getBottom();

            float radius = (float) Math.hypot(x, y);
            float startRadius = isVisible ? radius : 0.0f;
            float endRadius = isVisible ? 0.0f : radius;

            Animator anim = ViewAnimationUtils.createCircularReveal(attachmentsGrid, x, y, startRadius, endRadius);

            if (!isVisible) {
                attachmentsGrid.setVisibility(View.VISIBLE);
            } else {
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        attachmentsGrid.setVisibility(View.INVISIBLE);
                    } });
            }

            anim.start();
        } catch (Exception e) {
            Logger.logException(e);
        } }

    /**
     * Likes or unlikes the post. A like first touches the post's updatedOn and then sets
     * likes/<user> to the server time; an unlike writes null instead. In both cases the user is
     * then set to follow the post, without the loader.
     */
    private void toggleLike(boolean like) {
        try {
            DatabaseReference chatReference;
            if (chatKey != null) {
                chatReference = FirebaseDatabase.getInstance().getReference().child("chat/" +  chatKey);
            } else {
                chatReference = FirebaseDatabase.getInstance().getReference().child("chat/" + AppUtils.getInstance().getSelectedSocietyId(this));
            }

            DatabaseReference forumRefAux;
            if (forumKey != null) {
                forumRefAux = chatReference.child("forum").child(forumKey);
            } else {
                forumRefAux = chatReference.child("forum").child(questionModel.getFirebaseKey());
            }

            if (like) {
                HashMap<String, Object> nowMap = new HashMap<>();
                nowMap.put("updatedOn", ServerValue.TIMESTAMP);
                forumRefAux.updateChildren(nowMap);
            }

            DatabaseReference likeRef = forumRefAux.child("likes");

            Map<String, Object> likeMap = new HashMap<>();
            // In updateChildren a null value deletes the key, so unliking removes this user's
            // entry instead of storing a null.
            likeMap.put(currentUserId, like ? ServerValue.TIMESTAMP : null);

            likeRef.updateChildren(likeMap).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                    try {
                        if (task.isSuccessful()) {
                            Logger.error(DoorBaseActivity.TAG,"follower updated successfully");
                        } else {
                            AppUtils.getInstance().showToast(getResources()
                                    .getString(R.string.something_went_wrong), ForumDetailOrReplyActivity.this);
                            Logger.error(DoorBaseActivity.TAG,"follower failed to update");
                        } } catch (Exception e) {
                        Logger.logException(e);
                    } } });

            updateFollowing(true, false);
        } catch (Exception e) {
            Logger.logException(e);
        } }

    /**
     * Attaches the live likes listener. Each snapshot replaces likesMap, with null meaning no
     * likes. The map is copied onto questionModel and row 0, where the post is shown, is
     * refreshed.
     */
    private void fetchLikes() {
        DatabaseReference chatReference = FirebaseDatabase.getInstance().getReference().child("chat/" +
                (TextUtils.isEmpty(DoorAppController.getInstance().getPendingSocietyId())
                        ? AppUtils.getInstance().getSelectedSocietyId(this)
                        : DoorAppController.getInstance().getPendingSocietyId()));
        if ( (questionModel != null) && (questionModel.getFirebaseKey() != null) ) {
            likesRef = chatReference.child("forum").child(questionModel.getFirebaseKey()).child("likes");
        } else if (!TextUtils.isEmpty(DoorAppController.getInstance().getPendingForumId())) {
            likesRef = chatReference.child("forum").child(DoorAppController.getInstance().getPendingForumId()).child("likes");
        } else {
            return;
        }
        likeValueEventListener = new ValueEventListener() {
            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError firebaseError) {
                Logger.logException(new Exception("database error"));
                finish();
            }

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                try {
                    // getValue returns a map for a node with children and null for a missing node.
                    // A leaf of another type fails the cast, and the failure is only logged.
                    likesMap = (HashMap) dataSnapshot.getValue();
                    if (questionModel != null && replyAdapter != null) {
                        questionModel.likesMap = likesMap;
                        replyAdapter.notifyItemChanged(0);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                } } };

        likesRef.addValueEventListener(likeValueEventListener);
    }

    /**
     * Click dispatcher for every view that registers this activity. Cases that need the network or
     * a Firebase login check those first and return with a message.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_text_view:
                {
                    if (!AppUtils.getInstance().isNetworkConnected(
                            this)) {
                        AppUtils.getInstance().showToast(getString(R.string.internet_not_available),
                                this);
                        return;
                    }

                    // The button's own text decides the action: FOLLOW follows and FOLLOWING
                    // unfollows. equalsIgnoreCase lets the upper-case label match "Follow".
                    if (tvFollow.getText()
                            .toString()
                            .trim()
                            .equalsIgnoreCase("Follow")) {
                        setFollowing(true);
                    } else {
                        setFollowing(false);
                    }
                }
                break;

            case R.id.back_button:
                finish();
                break;
            case R.id.chat_sdk_btn_chat_send_message: {

                if (!AppUtils.getInstance().isNetworkConnected(this)) {
                    AppUtils.getInstance().showToast(getString(R.string.internet_not_available), this);
                    return; }

                if (!ChatLoginManager.getInstance(this).isFirebaseLoggedIn()){
                    AppUtils.getInstance().showChatAuthFailure(this);
                    return;
                }

                // The text is escaped with Apache Commons escapeJava before sending, so a line
                // break is stored as backslash-n and a double quote as backslash-quote. An empty
                // box still sends when images are waiting, and the reply then carries only those
                // images.
                if(messageEditText.getText().toString().trim().length() > 0) {

                    String replyText = messageEditText.getText().toString().trim();
                    sendReply(org.apache.commons.lang3.StringEscapeUtils.escapeJava(replyText), null, null, null, null, 0);
                } else {
                    if (selectedImagePaths != null && selectedImagePaths.size() > 0) {
                        sendReply(org.apache.commons.lang3.StringEscapeUtils.escapeJava(messageEditText.getText().toString().trim()), null, null, null, null, 0);
                    } }
            }
            break;

            // Shows the photo options when camera and storage are both granted. Otherwise the
            // stored never-ask flags choose the dialog. With neither flag set, an explanation
            // dialog appears whose confirm calls showAttachmentOptions, which requests the
            // permissions. With either flag set, a denied dialog appears, titled for the camera
            // first, or else the gallery.
            case R.id.chat_sdk_btn_options:
            case R.id.cameraRelativeLayout: {
                if(!AppUtils.getInstance().isNetworkConnected(ForumDetailOrReplyActivity.this)) {
                    AppUtils.getInstance()
                            .showToast(getString(R.string.internet_not_available),
                                    ForumDetailOrReplyActivity.this);
                    return;
                }

                boolean allowedCamera = false, allowedStorage = false;
                if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED) {
                    allowedCamera = true;
                }

                if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED) {
                    allowedStorage = true;
                }

                if (allowedCamera && allowedStorage) {
                    showAttachmentOptions(true, true);
                } else {

                    boolean isPermissionCamera = PreferenceStore.getInstance().getBoolean(this,
                            "permission_camera", false);
                    boolean isPermissionGallery = PreferenceStore.getInstance().getBoolean(this,
                            "permission_gallery", false);
                    if (!isPermissionCamera && !isPermissionGallery) {
                        PermissionDialogFragment dialogFragment = new PermissionDialogFragment();
                        dialogFragment.setPermissionCallback(new ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                showAttachmentOptions(true, true);
                            } });

                        Bundle bundle = new Bundle();
                        bundle.putString("bundle_key", "permission");
                        bundle.putString("bundleTitleKey",
                                "permission_gallery");

                        dialogFragment.setArguments(bundle);
                        dialogFragment.show(getSupportFragmentManager(),
                                PermissionDialogFragment.class.getName());
                    } else {
                        PermissionDialogFragment dialogFragment = new PermissionDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("bundle_key", "denied");
                        String bundleTitle = "";
                        if(isPermissionCamera) {
                            bundleTitle = "permission_camera";
                        } else {
                            if (isPermissionGallery) {
                                bundleTitle = "permission_gallery";
                            }
                        }
                        bundle.putString("bundleTitleKey", bundleTitle);
                        dialogFragment.setArguments(bundle);
                        dialogFragment.show(getSupportFragmentManager(),
                                PermissionDialogFragment.class.getName());
                    } } } break;

            // Opens the likers list with the whole likes map and, when known, the post title.
            case R.id.tvLikeForum: {
                Intent intent = new Intent(ForumDetailOrReplyActivity.this, LikesActivity.class);
                if(questionModel != null && !TextUtils.isEmpty(questionModel.getTitle())) {
                    intent.putExtra("displayTitle", questionModel.getTitle());
                }
                intent.putExtra("LikesMap", likesMap);
                startActivity(intent);
                break;
            }

            // Only opens the grid. dispatchTouchEvent closes it on the next touch.
            case R.id.ivAttachment: {
                if(attachmentsGrid.getVisibility() != View.VISIBLE) {
                    toggleAttachmentsGrid();
                }
                break;
            }

            case R.id.emojiRelativeLayout: {
                if(emojiPopup != null && emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                } else {
                    emojiPopup.toggle();
                }
                break;
            }

            case R.id.chat_sdk_et_message_to_send: {
                if(emojiPopup != null && emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                } }
            break;

            // The contact, gallery and camera options only request permissions. The grant returns
            // through onRequestPermissionsResult or onFlags, which then opens the matching picker.
            case R.id.llContact: {
                AppUtils.handlePermissionRequest(this, "permission_contacts",
                        Manifest.permission.READ_CONTACTS);
                break;
            }

            // Marks the document route before requesting write access, so a later grant opens the
            // document picker.
            case R.id.llDocument: {
                isDocumentPick = true;
                isAudioPick = false;
                isContactPick = false;
                AppUtils.handlePermissionRequest(this, "permission_write",
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            }

            // Marks the audio route, so a later write grant opens the audio picker.
            case R.id.llAudio: {
                isDocumentPick = false;
                isAudioPick = true;
                isContactPick = false;
                AppUtils.handlePermissionRequest(this, "permission_write",
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            }

            case R.id.llGallery: {
                AppUtils.handlePermissionRequest(this, "permission_gallery",
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            }

            case R.id.llCamera: {
                AppUtils.handlePermissionRequest(this, "permission_camera",
                        Manifest.permission.CAMERA);
                break;
            }

            case R.id.llLocation: {
                Intent locationIntent = new Intent(this, MapActivity.class);
                startActivityForResult(locationIntent, LOCATION_REQUEST_CODE);
                break;
            }

            // Starts a one-to-one chat with the post's author through AppUtils.startChat. The
            // thread callback rechecks the network and the Firebase login before opening
            // ChatActivity. The refresh and dismiss callbacks hide and show the shared spinner.
            case R.id.imageViewInitChat: {
                if ( (questionModel != null ) && (questionModel.getUserContact() != null) ) {

                    AppUtils.getInstance().startChat(currentUserId,
                            AppUtils.getInstance().getSelectedSocietyId(this),
                            this, questionModel.getUserContact().getFirebaseId(),
                            new ThreadActionListener() {
                                @Override
                                public void onThreadSelected(ThreadDetails threadDetail,
                                        Context context) {
                                    if(!AppUtils.getInstance().isNetworkConnected(context)) {
                                        AppUtils.getInstance().showToast(
                                                context.getString(R.string.internet_not_available),
                                                context);
                                        return;
                                    }
                                    if (!ChatLoginManager.getInstance(context)
                                            .isFirebaseLoggedIn()) {
                                        return;
                                    }
                                    Intent intent = new Intent(context, ChatActivity.class);
                                    if (threadDetail != null) {
                                        intent.putExtra("user_details",
                                                threadDetail);
                                    }
                                    context.startActivity(intent);
                                }

                                @Override
                                public void onThreadRefreshed() {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onThreadDismissed() {
                                    if (progressDialog != null && !progressDialog.isShowing()) {
                                        progressDialog.show(); } } }); }
                break;
            }

            case R.id.forumImageView: {
                if ((questionModel.getImageUrl() != null) && !questionModel.getImageUrl()
                        .isEmpty()) {
                    AppUtils.getInstance().showZoomImage(this,
                            questionModel.getImageUrl()); }
                break;
            }

            case R.id.llForumComment: {
                messageEditText.requestFocus();
                AppUtils.showKeyboard(this, messageEditText);
                break;
            }

            // Unlikes when this user's id is already in likesMap, and likes otherwise, including
            // when the map is null because nobody has liked the post.
            case R.id.llLikeForum: {
                HashMap<String, Object> stateLikesMap = likesMap;
                if(stateLikesMap != null) {
                    int size = stateLikesMap.size();
                    if (likesMap.containsKey(currentUserId)) {
                        toggleLike(false);
                    } else {
                        toggleLike(true);
                    }
                } else {
                    toggleLike(true); }
                break; }

            case R.id.scrollToLastImageView: {
                if (replyRecyclerView != null && replyRecyclerView.getAdapter() != null) {
                    replyRecyclerView.smoothScrollToPosition(replyRecyclerView.getAdapter().getItemCount());
                }
                break;
            }

            // Drops the quoted reply, so the next send is a plain reply.
            case R.id.closeReplyImageView: {
                replyBar.setVisibility(View.GONE);
                selectedReply = null;
                break;
            }

            // Requests a short link for the post. The society id is passed as the userId argument,
            // and the title is escaped first. The answer arrives in onResult while the spinner is
            // shown. With no post key, nothing is requested.
            case R.id.llForumShare: {
                String firebaseKey = null;
                String userId = TextUtils.isEmpty(DoorAppController.getInstance().getPendingSocietyId())
                        ? AppUtils.getInstance().getSelectedSocietyId(this) : DoorAppController.getInstance().getPendingSocietyId() ;

                if ( (questionModel != null) && (questionModel.getFirebaseKey() != null) ) {
                    firebaseKey = questionModel.getFirebaseKey();
                } else if (!TextUtils.isEmpty(DoorAppController.getInstance()
                        .getPendingForumId())) {
                    firebaseKey = DoorAppController.getInstance().getPendingForumId();
                } else {
                    return;
                }
                String platformName = "app";
                String formatted = org.apache.commons.lang3.StringEscapeUtils.escapeJava(questionTitle);
                new ApiService(ForumDetailOrReplyActivity.this,
                                ForumDetailOrReplyActivity.this, "ShortenUrl")
                        .getForumShortUrl(firebaseKey, userId, formatted, platformName);
                progressDialog.show();
            }
            break;

            default:
                break;
        } }

    /**
     * Sorts each permission into one of three cases: still deniable with a rationale, granted, or
     * denied without a rationale. The last case is stored as a never-ask flag, which the
     * attachment click reads. Granted permissions set local flags, and the request code and those
     * flags then pick the follow-up action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions,
            int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean camera = false, gallery = false, contacts = false, write = false;
        for (String permission : permissions) {
            if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                //denied
                Logger.error("denied", permission);
            } else if (androidx.core.content.ContextCompat.checkSelfPermission(this, permission) ==
                    PackageManager.PERMISSION_GRANTED) {
                Logger.error("allowed", permission);
                // Write access counts as both gallery and write.
                switch (permission) {
                    case Manifest.permission.CAMERA:
                        camera = true;
                        break;
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        gallery = true;
                        write = true;
                        break;
                    case Manifest.permission.READ_CONTACTS:
                        contacts = true;
                        break;
                } } else {
                //set to never ask again
                Logger.error("set to never ask again", permission);
                switch (permission) {
                    case Manifest.permission.CAMERA:
                        PreferenceStore.getInstance().put(this, "permission_camera", true);
                        break;
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        PreferenceStore.getInstance().put(this, "permission_gallery", true);
                        PreferenceStore.getInstance().put(this, "permission_write", true);
                        break;
                    case Manifest.permission.READ_CONTACTS:
                        PreferenceStore.getInstance().put(this, "permission_contacts", true);
                        break;
                } } }

        // Camera plus storage opens the photo options for REQUEST_IMAGE_CAPTURE and starts video
        // capture for request 2206.
        if (requestCode == REQUEST_IMAGE_CAPTURE &&
                camera && gallery) {
            showAttachmentOptions(true, true);
        } else if (camera && gallery && requestCode == 2206) {
            startVideoCapture();
        }

        // Only one follow-up runs: gallery for REQUEST_ADD_PHOTO first, then contacts, then write
        // access, which the pick flags route to the document picker, the audio picker or
        // openOrDownloadFile. The write branch does not check the request code, so grants made
        // under PERMISSION_REQUEST_CODE also land here.
        if (requestCode == REQUEST_ADD_PHOTO &&
                gallery) {
            showAttachmentOptions(false, true);
        } else if (contacts) {
            openContactPicker();
        } else if (write) {
            if(isDocumentPick) {
                openDocumentPicker();
            } else if(isAudioPick) {
                openAudioPicker();
            } else if (isContactPick) {
                openOrDownloadFile();
            } } }

    /**
     * Detaches all five Firebase listeners so no callback runs on a destroyed screen. It then
     * clears the controller's shared question, writes a last read mark if allowed, and releases
     * AppUtils' helper.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.error(DoorBaseActivity.TAG,"onDestroy");
        if ( forumQuestionRef != null && forumQuestionListener != null ) {
            forumQuestionRef.removeEventListener(forumQuestionListener);
        }

        if ( followingRef != null && followValueEventListener != null ) {
            followingRef.removeEventListener(followValueEventListener);
        }

        if ( forumRepliesQueryHolder != null && repliesValueListener != null ) {
            forumRepliesQueryHolder.removeEventListener(repliesValueListener);
        }

        if ( likesRef != null && likeValueEventListener != null ) {
            likesRef.removeEventListener(likeValueEventListener);
        }

        if ( typingDbRef != null && typingListener != null ) {
            typingDbRef.removeEventListener(typingListener);
        }
        DoorAppController.getInstance().forumQuestion = null;
        markAsRead();
        AppUtils.getInstance().getHelper().release(); }

    /**
     * Stops reply audio and copies the adapter's current items back into questionModel's reply
     * list. The copy is taken before clear(), so the items survive even if both names refer to one
     * list.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            isResumed = false;
            if(replyAdapter != null) {replyAdapter.stopAudio(); }
            if( (questionModel != null) && (questionModel.getReplyModel() != null) ) {
                List listCopy = new ArrayList<>();
                listCopy.addAll(replyAdapter.getItems());
                questionModel.getReplyModel().clear();
                questionModel.getReplyModel().addAll(listCopy);
            } } catch (Exception e) {
            Logger.logException(e);
        } }


    /**
     * Writes read/<user>/lastRead as the server time under the post node. It does so only once
     * canMarkRead is set, fetchReplies has set forumRef, and a local contact with a Firebase id
     * exists.
     */
    private void markAsRead() {
        if(canMarkRead) {
            if(forumRef != null) {
                if(currentUserContact != null && currentUserContact.getFirebaseId() != null) {
                    HashMap<String, Object> updateMap = new HashMap<>();
                    updateMap.put("lastRead", ServerValue.TIMESTAMP);
                    forumRef.child("read").child(currentUserContact.getFirebaseId()).updateChildren(updateMap);
                } } } }

    /**
     * Sets isResumed, and sets canMarkRead 3000 ms later, so only a stay of that length allows
     * read marks.
     */
    @Override
    protected void onResume() {
        super.onResume();

        isResumed = true;

        resumeHandler = new Handler();
        resumeRunnable = new Runnable() {
            @Override
            public void run() {
                canMarkRead = true; }
        };

        new Handler().postDelayed(resumeRunnable, 3000);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(resumeHandler != null && resumeRunnable != null) {
            resumeHandler.removeCallbacks(resumeRunnable);
        }
    }

    private void saveReply(DatabaseReference replyDatabaseReference,
            ForumReplyModel parentModel) {
        // push() is called on the reply path before writing, and the reply map is built with
        // selectedReply, so a quoted reply is saved with this entry.
        replyDatabaseReference.push().updateChildren(parentModel.toMap(selectedReply)).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                if (replyProgressDialog != null && replyProgressDialog.isShowing()) {
                    replyProgressDialog.dismiss();
                }

                // On success, the quoted reply, reply bar, pending images, text box and image
                // strip are all reset, leaving the composer empty. On failure they are kept, so
                // the user can send again.
                if (task.isSuccessful()) {
                    // Handle success
                    selectedReply = null;
                    if (replyBar != null) {
                        replyBar.setVisibility(View.GONE);
                    }

                    selectedImagePaths.clear();
                    if (messageEditText != null) {
                        messageEditText.setText("");
                    }

                    if (imageLayout != null) {
                        imageLayout.setVisibility(View.GONE);
                    }
                    if (replyProgressDialog != null && replyProgressDialog.isShowing()) {
                        replyProgressDialog.dismiss();
                    }
                } else {
                    // Handle failure
                    if (getBaseContext() != null) {
                        AppUtils.getInstance().showToast(getString(R.string.something_went_wrong_please_try_again_in_some_time),
                                ForumDetailOrReplyActivity.this);
                    } } } });

        // Runs right after the write starts, not in its completion, so the read mark does not wait
        // for the reply to be confirmed.
        markAsRead();
    }

    /**
     * Turns an uploaded media URL into a reply. Type 2 stores an image with fixed 195 by 260
     * dimensions and the same URL as thumbnail. Type 4 stores a video URL and type 7 a GIF URL, so
     * a GIF gives {"gif-url":"<url>"}. Any other type, or an empty URL, sends nothing. The map is
     * encoded with Gson as the reply JSON, and fileName becomes the reply text.
     */
    public void sendAttachment(String attachmentUrl, int attachmentType, String fileName) {
        if(!TextUtils.isEmpty(attachmentUrl)) {
            String content = "";
            Map<String, Object> stringObjectMap = new HashMap<>();
            if(2 == attachmentType) {
                stringObjectMap.put("image-width", 195);
                stringObjectMap.put("image-height", 260);
                stringObjectMap.put("image-url", attachmentUrl);
                stringObjectMap.put("thumbnail-url", attachmentUrl);
                AppUtils.getInstance().logAnalyticsEvent("Chat", "AttachPhoto-Forum", new HashMap<>());
            } else if (4 == attachmentType) {
                stringObjectMap.put("video-url", attachmentUrl);
                AppUtils.getInstance().logAnalyticsEvent("Chat", "AttachVideo-Forum", new HashMap<>());
            } else if (7 == attachmentType) {
                stringObjectMap.put("gif-url", attachmentUrl);
                AppUtils.getInstance().logAnalyticsEvent("Chat", "AttachGif-Forum", new HashMap<>());
            } else {
                return;
            }

            com.google.gson.Gson encoder = new com.google.gson.Gson();
            content = encoder.toJson(stringObjectMap);

            sendReply(fileName, null, null, null,
                    content, attachmentType);
        } }

    private static final int DOCUMENT_REQUEST_CODE = 112;
    /**
     * Opens a file chooser limited by EXTRA_MIME_TYPES to the eight document types that
     * handleDocumentResult classifies; the result returns under DOCUMENT_REQUEST_CODE.
     */
    private void openDocumentPicker() {
        try {
            if (AppUtils.getInstance().hasStoragePermission(ForumDetailOrReplyActivity.this)) {
                AppUtils.getInstance().requestStoragePermission(ForumDetailOrReplyActivity.this, PERMISSION_REQUEST_CODE);
                return;
            }
            String[] docsFormats = {"application/msword",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    "application/vnd.ms-powerpoint",
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                    "application/vnd.ms-excel",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                    "text/plain",
                    "application/pdf"};
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, docsFormats);
            startActivityForResult(
                    Intent.createChooser(intent, "ChooseFile"),
                    DOCUMENT_REQUEST_CODE);
        } catch (Exception e) {
            Logger.logException(e);
        } }


    private static final int AUDIO_REQUEST_CODE = 113;
    private void openAudioPicker() {
        if (AppUtils.getInstance().hasStoragePermission(ForumDetailOrReplyActivity.this)) {
            AppUtils.getInstance().requestStoragePermission(ForumDetailOrReplyActivity.this, PERMISSION_REQUEST_CODE);
            return;
        }
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, AUDIO_REQUEST_CODE);
    }


    /**
     * Uploads the audio file to files/Audio/<random UUID> in Firebase Storage with a spinner. It
     * then fetches the download URL, adds it to the details as audioUrl, and sends a type 11 reply
     * with empty text. If fetching the URL fails, the failure is only logged and nothing is sent.
     */
    private void uploadAudio(Uri uriAudio, JSONObject jsonObject) {
        try {
            clearInput();
            if (uriAudio != null) {
                final ProgressDialog dialog=new ProgressDialog(this);
                dialog.setMessage("Uploading...");
                dialog.show();
                // Each upload gets a fresh random UUID name, so two files with the same original
                // name never share a storage path.
                final com.google.firebase.storage.StorageReference ref= storageReference.child("files/Audio/" + UUID.randomUUID().toString());
                UploadTask uploadPhoto= ref.putFile(uriAudio);
                uploadPhoto.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        dialog.dismiss();
                        Logger.verbose("uploading_piicture", "Image size"+ taskSnapshot.getMetadata().getSizeBytes());
                        Logger.verbose("uploading_piicture", "time:"+taskSnapshot.getMetadata().getUpdatedTimeMillis()+",URL:"+ref.getDownloadUrl());
                        ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                try {
                                    Logger.debug("uploading_piicture", "onSuccess: uri= "+ uri.toString());
                                    jsonObject.put("audioUrl", uri.toString());

                                    sendReply("", null, null, null, jsonObject.toString(), 11);
                                } catch (Exception e) {
                                    Logger.logException(e);
                                } } }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                            @Override
                            public void onFailure(Exception exception) {
                                Logger.debug("uploading_piicture", "faileeeeeeeeeeeeeeee ");
                            } }); } });
                uploadPhoto.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        dialog.dismiss(); }
                });

                uploadPhoto.addOnProgressListener(new com.google.firebase.storage.OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        taskSnapshot.getBytesTransferred();
                        taskSnapshot.getTotalByteCount();
                        dialog.setMessage("Uploading...");
                    } }); } } catch (Exception e) {
            Logger.logException(e);
        } }


    /**
     * Uploads a document to files/<docType>/<random UUID>, or to files/<UUID> when docType is
     * empty. It then adds the download URL as docUrl and sends a type 9 reply with empty text.
     */
    private void uploadDocument(Uri uriDoc, final JSONObject jsonObject) {
        try {
            clearInput();
            if (uriDoc!=null){
                final ProgressDialog dialog=new ProgressDialog(this);
                dialog.setMessage("Uploading...");
                dialog.show();
                final String docType = jsonObject.optString("docType", "");
                String folder = "";
                if (!TextUtils.isEmpty(docType)) {
                    folder = "files/" + docType + "/";
                } else {
                    folder = "files/";
                }

                final com.google.firebase.storage.StorageReference ref= storageReference.child(folder + UUID.randomUUID().toString());
                UploadTask uploadPhoto= ref.putFile(uriDoc);
                uploadPhoto.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        dialog.dismiss();
                        Logger.verbose("uploading_piicture", "Image size"+ taskSnapshot.getMetadata().getSizeBytes());
                        Logger.verbose("uploading_piicture", "time:"+taskSnapshot.getMetadata().getUpdatedTimeMillis()+",URL:"+ref.getDownloadUrl());
                        ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                try {
                                    Logger.debug("uploading_piicture", "onSuccess: uri= "+ uri.toString());
                                    jsonObject.put("docUrl", uri.toString());

                                    sendReply("", null, null, null, jsonObject.toString(), 9);
                                } catch (Exception e) {
                                    Logger.logException(e);
                                } } }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                            @Override
                            public void onFailure(Exception exception) {
                                Logger.debug("uploading_piicture", "faileeeeeeeeeeeeeeee ");
                            } }); } });

                uploadPhoto.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        dialog.dismiss(); }
                });

                uploadPhoto.addOnProgressListener(new com.google.firebase.storage.OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        taskSnapshot.getBytesTransferred();
                        taskSnapshot.getTotalByteCount();
                        dialog.setMessage("Uploading...");
                    } }); } } catch (Exception e) {
            Logger.logException(e); }
    }
    final void uploadImages(ArrayList<com.darsh.multipleimageselect.models.Image> pathArray) {

        if(pathArray != null && pathArray.size() > 0) {
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage("Uploading");
            dialog.show();

            final com.google.firebase.storage.StorageReference ref = com.google.firebase.storage.FirebaseStorage.getInstance().getReference().child("files/" +
                    AppUtils.generateUuid() + "_image.jpg");
            Uri file = Uri.fromFile(new File(pathArray.get(0).path.replace("file://", "")));
            // continueWithTask rethrows an upload failure, so the completion listener sees an
            // unsuccessful task and stops there.
            ref.putFile(file).continueWithTask(new com.google.android.gms.tasks.Continuation<UploadTask.TaskSnapshot, com.google.android.gms.tasks.Task<Uri>>() {
                @Override
                public com.google.android.gms.tasks.Task<Uri> then(com.google.android.gms.tasks.Task<UploadTask.TaskSnapshot> task) throws Exception {
                    if (!task.isSuccessful()) {
                        throw task.getException();
                    }

                    return ref.getDownloadUrl(); }
            }).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Uri>() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<Uri> task) {
                    dialog.dismiss();
                    if (!task.isSuccessful()) {
                        return;
                    }
                    // Add the uploaded image to the pending attachment list
                    ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            selectedImagePaths.add(uri.toString());
                            pathArray.remove(0);
                            uploadImages(pathArray);
                            imageLayout.setVisibility(View.VISIBLE);
                            imageListRecyclerView.getAdapter().notifyDataSetChanged();
                            messageEditText.requestFocus();
                        } });
                } });
        } }

    /**
     * Uploads one file to files/<random UUID>, then sends its download URL through sendAttachment
     * with the given type, using message as the reply text. The box is cleared first, so callers
     * must read the text beforehand. A null URI clears the box and sends nothing.
     */
    private void uploadMedia(Uri uri, int messageType, String message) {
        clearInput();
        if(uri != null) {
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage("Uploading...");
            dialog.show();

            final com.google.firebase.storage.StorageReference ref = storageReference.child("files/" +
                            UUID.randomUUID().toString());
            UploadTask uploadTask = ref.putFile(uri);
            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    dialog.dismiss();
                    ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri downloadUri) {
                            sendAttachment(downloadUri.toString(), messageType, message);
                        } });
                } });

            uploadTask.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    dialog.dismiss(); }
            });

            uploadTask.addOnProgressListener(new com.google.firebase.storage.OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    taskSnapshot.getBytesTransferred();
                    taskSnapshot.getTotalByteCount();
                    dialog.setMessage("Uploading...");
                } }); } }

    /**
     * Any touch down while the grid is open starts closing it, and the event is still dispatched.
     * Tapping a grid option therefore both closes the grid and runs the option.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN &&
                attachmentsGrid.getVisibility() == View.VISIBLE) {
            toggleAttachmentsGrid();
        }
        return super.dispatchTouchEvent(ev);
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    public RecyclerView getRepliesRecyclerView() {
        return replyRecyclerView; }

    private RelativeLayout replyBar;
    public RelativeLayout getReplyBar() {
        return replyBar;
    }

    private static final int CONTACT_REQUEST_CODE = 111;
    /**
     * Requests contacts access under CONTACT_REQUEST_CODE when it is missing; the grant handler
     * then calls this method again. Otherwise it opens a phone-entry picker, whose result
     * onActivityResult handles under the same code.
     */
    private void openContactPicker(){
        if (AppUtils.getInstance().lacksContactsPermission(ForumDetailOrReplyActivity.this)) {
            AppUtils.getInstance().requestContactsPermission(ForumDetailOrReplyActivity.this, CONTACT_REQUEST_CODE);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, CONTACT_REQUEST_CODE);
    }

    /**
     * Asks before sending the picked contact; Send calls sendContact with the values as shown.
     */
    public void showContactDialog(String name, String number) {
        try {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ForumDetailOrReplyActivity.this);
            builder.setTitle("Send Contact");
            builder.setCancelable(true);
            builder.setMessage(name + ": " + number);
            builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    sendContact(name, number);
                    dialog.dismiss(); } });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                } });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace(); } }

    private static final int LOCATION_REQUEST_CODE = 2222;

    private static final int GIF_PICKER = 1994;

    private static final int PERMISSION_REQUEST_CODE = 2205;

    private void recordVideo() {
        startVideoCapture();
    }

    /**
     * Requests camera access, then storage access, each under its own code, and returns if either
     * is missing; the grant handler later calls back here. With both flags the dialog offers
     * photo, library and cancel, and with camera alone it offers photo and video. With gallery
     * alone the album picker opens directly, and with neither flag the default three options are
     * shown.
     */
    private void showAttachmentOptions(boolean showCamera, boolean showMultiGallery) {

        if (AppUtils.getInstance().lacksCameraPermissions(ForumDetailOrReplyActivity.this)) {
            AppUtils.getInstance().requestCameraPermissions(ForumDetailOrReplyActivity.this, REQUEST_IMAGE_CAPTURE);
            return;
        } else if (AppUtils.getInstance().hasStoragePermission(ForumDetailOrReplyActivity.this)) {
            AppUtils.getInstance().requestStoragePermission(ForumDetailOrReplyActivity.this, REQUEST_ADD_PHOTO);
            return;
        }

        CharSequence[] options = {"Take Photo", "Choose from Library","Cancel"};
        if(showCamera && showMultiGallery) {
            options = new CharSequence[]{"Take Photo", "Choose from Library", "Cancel"};
        } else if (showCamera) {
            options = new CharSequence[]{"Take Photo", "Take Video"};
        } else if (showMultiGallery) {
            openAlbumSelector();
            return;
        }

        final CharSequence[] finalOptions = options;
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ForumDetailOrReplyActivity.this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (finalOptions[item].equals("Take Photo")) {
                    dialog.dismiss();
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The output URI is kept in cameraImageUri for handleCapturedImage. If no URI
                    // can be made, the camera is not launched.
                    cameraImageUri = AppUtils.getFileUri(ForumDetailOrReplyActivity.this, 1);
                    if (cameraImageUri != null) {
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                    }
                } else if (finalOptions[item].equals("Take Video")) {
                    recordVideo();
                } else if (finalOptions[item].equals("Choose from Library")) {
                    dialog.dismiss();
                    Intent albumIntent = new Intent(ForumDetailOrReplyActivity.this, AlbumSelectActivity.class);
                    albumIntent.putExtra("limit", 5);
                    startActivityForResult(albumIntent, REQUEST_ADD_PHOTO);
                } else if (finalOptions[item].equals("Cancel")) {
                    dialog.dismiss();
                } } });
        builder.show();
    }

    /**
     * Asks the camera app for a video of at most 30 seconds. When no app can handle the intent,
     * nothing happens.
     */
    private void startVideoCapture() {
        Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        videoCaptureIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
        videoCaptureIntent.putExtra("EXTRA_VIDEO_QUALITY", 0);
        if (videoCaptureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(videoCaptureIntent, REQUEST_VIDEO_CAPTURE); } }

    /**
     * Sets selectedReply from the adapter item at position and shows the reply bar labelled "name
     * | flats", just the name, or "--". A name "A" with flats "B-101" shows " A | B-101 ". If the
     * item is not a ForumReplyModel, such as the post at index 0, the cast throws and is only
     * logged, and the previous target stays.
     */
    public void setReplyTarget(ForumReplyAdapter.ForumViewHolder forumTitleViewHolder,
            int viewType, int position) {
        try {
            if (forumTitleViewHolder instanceof ForumReplyAdapter.ForumViewHolder) {
                selectedReply = (ForumReplyModel) replyAdapter.getItems().get(position);
                if (selectedReply != null) {
                    String replyingTo = "--";
                    if(selectedReply != null && selectedReply.getUserContact() != null) {
                        if(!TextUtils.isEmpty(selectedReply.getUserContact().getName()) &&
                              !TextUtils.isEmpty(selectedReply.getUserContact().getFlats())) {
                            replyingTo = selectedReply.getUserContact().getName() + " | " +
                                    selectedReply.getUserContact().getFlats();
                        } else if (!TextUtils.isEmpty(selectedReply.getUserContact().getName())) {
                            replyingTo = selectedReply.getUserContact().getName();
                        } }
                    replyTextView.setText(" " + replyingTo + " ");
                    replyBar.setVisibility(View.VISIBLE);
                } }
        }
            catch (Exception e) {
            Logger.logException(e);
            }

    }

    /**
     * Reads the picked audio's display name, size and formatted duration into a details object and
     * opens the preview. Nothing is uploaded until Send is pressed there. A null cursor shows a
     * file-not-found toast.
     */
    public void handleAudioResult(Uri selectedAudio) {
        try {
            Cursor cursor = getContentResolver().query(selectedAudio, null, null, null, null);
            if (cursor == null) {
                AppUtils.getInstance().showToast(getString(R.string.file_not_found), ForumDetailOrReplyActivity.this);
                return;
            }
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            cursor.moveToFirst();
            String audioName = cursor.getString(nameIndex);
            long audioSize = cursor.getLong(sizeIndex);
            cursor.close();

            String displayDuration = MediaFormatUtils.formatDuration(
                    MediaFormatUtils.getMediaDurationMs(this, selectedAudio.toString()));

            JSONObject audioDetailsJSON = new JSONObject();
            audioDetailsJSON.put("audioFileName", audioName);
            audioDetailsJSON.put("audioFileSize", audioSize);
            audioDetailsJSON.put("audioFileDuration", displayDuration);

            showAudioPreviewDialog(selectedAudio.toString(), audioDetailsJSON);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Sends a type 8 reply whose JSON holds contactName and contactNumber and whose text is empty.
     * When offline, it shows a toast and sends nothing.
     */
    public void sendContact(String name, String number) {
        try {
            if(getBaseContext() != null && !AppUtils.getInstance().isNetworkConnected(this)) {
                AppUtils.getInstance().showToast(getString(R.string.internet_not_available), ForumDetailOrReplyActivity.this);
                return;
            }

            JSONObject contactDetailsJSON = new JSONObject();
            contactDetailsJSON.put("contactName", name);
            contactDetailsJSON.put("contactNumber", number);
            String content = contactDetailsJSON.toString();

            AppUtils.getInstance().logAnalyticsEvent("Chat", "SendMessage-Forum", new HashMap<>());
            sendReply("", null, null, null, content, 8);
            clearInput();
        } catch (Exception e) {
            Logger.logException(e);
        } }

    /**
     * Sends a type 10 reply whose JSON, encoded by Gson, holds lat and lon, with the address as
     * the reply text. When offline, it shows a toast and sends nothing.
     */
    public void sendLocation(Double lats, Double lons, String address) {
        if(getBaseContext() != null && !AppUtils.getInstance().isNetworkConnected(this)) {
            AppUtils.getInstance().showToast(getString(R.string.internet_not_available), ForumDetailOrReplyActivity.this);
            return;
        }
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("lat", lats);
        stringObjectMap.put("lon", lons);

        com.google.gson.Gson encoder = new com.google.gson.Gson();
        String content = encoder.toJson(stringObjectMap);

        AppUtils.getInstance().logAnalyticsEvent("Chat", "SendLocation-Forum", new HashMap<>());

        sendReply(address, null, null, null, content, 10);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode); }

    /**
     * When formatting is enabled and the box holds text, adds Bold, Italic, Strikethrough and
     * Monospace to the selection menu (ids 3 to 6, orders 5 to 8) and removes paste and share.
     * Listeners are set on the first six items. If getItem throws, the catch only logs, and super
     * is not reached.
     */
    @Override
    public void onActionModeStarted(ActionMode mode) {
        try {
            if ( chatConfiguration.isEnableFormatting() && !TextUtils.isEmpty(messageEditText.getText().toString().trim()) ) {
                formattingMenu = mode.getMenu();
                formattingMenu.add(0, 3, 5, TextStyle.BOLD.label);
                formattingMenu.add(0, 4, 6, TextStyle.ITALIC.label);
                formattingMenu.add(0, 5, 7, TextStyle.STRIKETHROUGH.label);
                formattingMenu.add(0, 6, 8, TextStyle.MONOSPACE.label);
                formattingMenu.removeItem(android.R.id.paste);
                formattingMenu.removeItem(android.R.id.shareText);
                formattingMenu.getItem(0).setOnMenuItemClickListener(this);
                formattingMenu.getItem(1).setOnMenuItemClickListener(this);
                formattingMenu.getItem(2).setOnMenuItemClickListener(this);
                formattingMenu.getItem(3).setOnMenuItemClickListener(this);
                formattingMenu.getItem(4).setOnMenuItemClickListener(this);
                formattingMenu.getItem(5).setOnMenuItemClickListener(this);
            }
            super.onActionModeStarted(mode);
        } catch (Exception e) {
            Logger.error(DoorBaseActivity.TAG, "menu index not found");
        } }

    /**
     * Splits the text at the selection into before, selected and after parts, and hands them with
     * a span to TextFormatter. For "hello world" with "world" selected, the parts are "hello ",
     * "world" and "". Items are matched by title text. Monospace needs API 28, where TypefaceSpan
     * gained its Typeface constructor. Returning super's result lets the menu's own items still
     * act.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        try {
            if(chatConfiguration.isEnableFormatting()) {
                int beginPoint = messageEditText.getSelectionStart();
                int endPoint = messageEditText.getSelectionEnd();

                SpannableStringBuilder selectedText =
                        new SpannableStringBuilder(messageEditText.getText()
                                .subSequence(beginPoint, endPoint));
                SpannableStringBuilder editTextSubString =
                        new SpannableStringBuilder(messageEditText.getText().subSequence(0, beginPoint));

                SpannableStringBuilder textAfterSelection =
                        new SpannableStringBuilder(messageEditText.getText()
                                .subSequence(endPoint, messageEditText.length()));

                if (menuItem.getTitle().equals("Bold")) {
                    StyleSpan spanBold = new StyleSpan(Typeface.BOLD);
                    isBoldApplied = true;
                    formattingHelper.setAsterisk(true);
                    formattingHelper.toggleSpan(messageEditText, spanBold, selectedText,
                            editTextSubString, textAfterSelection);
                }

                if (menuItem.getTitle().equals("Italic")) {
                    StyleSpan spanItalic = new StyleSpan(Typeface.ITALIC);
                    isItalicApplied = true;
                    formattingHelper.setUnderscore(true);
                    formattingHelper.toggleSpan(messageEditText, spanItalic, selectedText,
                            editTextSubString, textAfterSelection);
                }

                if (menuItem.getTitle().equals("Strikethrough")) {
                    StrikethroughSpan spanStrike = new StrikethroughSpan();
                    isStrikeApplied = true;
                    formattingHelper.setTilde(true);
                    formattingHelper.toggleSpan(messageEditText, spanStrike, selectedText,
                            editTextSubString, textAfterSelection); }

                if (menuItem.getTitle().equals("Monospace")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        TypefaceSpan spanMono = new TypefaceSpan(Typeface.MONOSPACE);
                        isMonospaceApplied = true;
                        formattingHelper.setBacktick(true);
                        formattingHelper.toggleSpan(messageEditText, spanMono, selectedText,
                                editTextSubString, textAfterSelection);
                    } } }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return super.onMenuItemSelected(menuItem.getItemId(), menuItem); }

    /**
     * Builds a ForumReplyModel with server timestamps, the text, optional JSON and type, and the
     * sender's id, name and picture from the local contact, reloading that contact when it is
     * missing. It then touches the post's updatedOn, follows the post when the follow state is
     * unknown, and saves the reply, after a deletion check when that check is enabled.
     */
    public void sendReply(String message, String chatId, String forumId,
            String imageUrl, String json, int messageType) {

        if (getBaseContext() != null ) {
            AppUtils.getInstance().hideKeyboard(this);
            replyProgressDialog = new ProgressDialog(this);
            replyProgressDialog.setMessage("Replying...");

            try {
                if (replyProgressDialog != null && !replyProgressDialog.isShowing()) {
                    replyProgressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } }

        final ForumReplyModel replyModel = new ForumReplyModel();
        replyModel.setCreatedOn(ServerValue.TIMESTAMP);
        replyModel.setUpdatedOn(ServerValue.TIMESTAMP);
        replyModel.setReplyText(message);
        if(!TextUtils.isEmpty(json)) { replyModel.setJSON(json); }
        replyModel.setMessageType(Long.valueOf(messageType));

        if (currentUserContact == null) {
            currentUserId = AppUtils.getInstance().getAuthUserId(
                    DoorAppController.getInstance().getApplicationContext());
            getContact();
        }

        if(currentUserContact != null) {
            replyModel.setSenderName(currentUserContact.getName());
        }

        replyModel.setSenderId(currentUserId);
        // Only plain replies (type 0) carry the pending images, as a JSON array string. A
        // non-empty imageUrl replaces that list with a single entry.
        if (messageType == 0) {
            if ( selectedImagePaths != null && selectedImagePaths.size() > 0 ) {
                replyModel.setImageUrlList(new JSONArray(selectedImagePaths).toString()); }

            if(!TextUtils.isEmpty(imageUrl)) {
                replyModel.setImageUrlList(new JSONArray().put(imageUrl).toString()); } }

        if ( replyModel.getReplyText() != null &&
                replyModel.getReplyText().toString().trim().length() > 0 &&
                replyModel.getImageUrl() != null ) {
            AppUtils.getInstance().logAnalyticsEvent("chat", "AttachPhoto-comment", new HashMap<>());
        } else if (replyModel.getImageUrl() != null) {
            AppUtils.getInstance().logAnalyticsEvent("chat", "AttachPhoto-forum", new HashMap<>());
        } else {
            AppUtils.getInstance().logAnalyticsEvent("chat", "PostComment", new HashMap<>());
        }

        if(currentUserContact != null && currentUserContact.getPictureURL() != null) {
            replyModel.setSenderProfileUrl(currentUserContact.getPictureURL());
        }

        // Within this class every call passes null for chatId, forumId and imageUrl. chatKey or
        // the selected society, and forumKey or the question's key, are therefore always used.
        if (TextUtils.isEmpty(chatId)) {
            if (!TextUtils.isEmpty(chatKey)) {
                chatId = chatKey;
            } else {
                chatId = AppUtils.getInstance().getSelectedSocietyId(this);
            }
        }

        // For example, chatKey "s1" and forumKey "f1" place the reply under
        // chat/s1/forum/f1/reply.
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("chat/" + chatId);
        if (TextUtils.isEmpty(forumId)) {
            if (!TextUtils.isEmpty(forumKey)) {
                forumId = forumKey;
            } else {
                forumId = questionModel.getFirebaseKey();
            }
        }
        DatabaseReference replyRef = databaseReference.child("forum").child(forumId)
                .child("reply");

        // Update forum timestamp
        databaseReference.child("forum").child(forumId)
                .child("updatedOn").setValue(ServerValue.TIMESTAMP);
        if((isFollowing == null) && (currentUserId != null)) {
            databaseReference.child("forum").child(forumId)
                    .child("following").child(currentUserId).setValue("true");
        }

        // When the check is enabled, the post's status is read once and the reply is saved from the
        // callback, unless the post has been deleted. If the read is cancelled, the reply is still
        // saved.
        if(AppUtils.getChatConfiguration().isEnableNotificationCheckOnReply()) {
            databaseReference.child("forum").child(forumId).child("status").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                    try {
                        String status = dataSnapshot.getValue(String.class);
                        if (!TextUtils.isEmpty(status)) {
                            JSONObject jsonObject = new JSONObject(status);
                            String deletionStatus = jsonObject.optString("status");
                            if ("DELETED".equalsIgnoreCase(deletionStatus)) {
                                AppUtils.getInstance().logEvent("Chat", "RestrictedReplyOnDeletedPost");
                                return;
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e); }
                    saveReply(replyRef, replyModel);
                }

                @Override
                public void onCancelled(com.google.firebase.database.DatabaseError error) {
                    saveReply(replyRef, replyModel);
                } });

            return; }

        saveReply(replyRef, replyModel);
    }

    /**
     * Writes the reply's status child as a JSON string holding status, deletedBy, deleteByName and
     * the device time in milliseconds, under the selected society and the question's key. It also
     * updates the local model. Analytics tell a sender deleting their own reply apart from anyone
     * else deleting it.
     */
    private void updateReplyStatus(ForumReplyModel replyModel, String status) {
        try {
            DatabaseReference statusRef = FirebaseDatabase.getInstance().getReference().child("chat/" + AppUtils.getInstance().getSelectedSocietyId(this))
                    .child("forum").child(questionModel.getFirebaseKey()).child("reply")
                    .child(replyModel.getFirebaseKey()).child("status");
            JSONObject statusJSON = new JSONObject();
            statusJSON.put("status", status);
            statusJSON.put("deletedBy", currentUserId);
            statusJSON.put("deleteByName", AppUtils.getInstance().getUserName(this));
            statusJSON.put("time", System.currentTimeMillis());
            statusRef.setValue(statusJSON.toString());
            replyModel.setStatus(status);
            if (replyModel.getSenderId().equalsIgnoreCase(currentUserId)) {
                AppUtils.getInstance().logEvent("Chat", "CommentDeleted-Creator");
            } else {
                AppUtils.getInstance().logEvent("Chat", "CommentDeleted-Admin");
            }
        } catch (Exception e) {
            Logger.logException(e);
        } }

    /**
     * Likes or unlikes a reply with one updateChildren call that sets updatedOn and likes/<user>,
     * where null removes the like, so both keys change together. The path uses chatKey and
     * forumKey when set. Unlike toggleLike, which follows on both like and unlike, this follows
     * the post only on a like.
     */
    public void toggleReplyLike(String postId, boolean shouldLike) {
        try {
            Logger.info(DoorBaseActivity.TAG, "toggleLikeUnLikeInFirebase: " + chatKey + " " + forumKey + " " + postId);
            DatabaseReference chatReference;
            if (chatKey != null) {
                chatReference = FirebaseDatabase.getInstance().getReference().child("chat/" +  chatKey);
            } else {
                chatReference = FirebaseDatabase.getInstance().getReference().child("chat/" + AppUtils.getInstance().getSelectedSocietyId(this));
            }


            DatabaseReference replyRefAux;

            if (forumKey != null) {
                replyRefAux = chatReference.child("forum").child(forumKey).child("reply").child(postId);
            } else {
                replyRefAux = chatReference.child("forum").child(questionModel.getFirebaseKey()).child("reply").child(postId);
            }

            if (!TextUtils.isEmpty(postId)) {
                Map<String, Object> likeMap = new HashMap<>();
                likeMap.put("updatedOn", ServerValue.TIMESTAMP);
                likeMap.put("likes/" + currentUserId, shouldLike ? ServerValue.TIMESTAMP : null);

                replyRefAux.updateChildren(likeMap).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                        try {
                            if (task.isSuccessful()) {
                                Logger.error(DoorBaseActivity.TAG,"follower updated successfully");
                            } else {
                                AppUtils.getInstance().showToast(getResources()
                                        .getString(R.string.something_went_wrong),
                                        ForumDetailOrReplyActivity.this);
                                Logger.error(DoorBaseActivity.TAG,"follower failed to update");
                            } } catch (Exception e) {
                            Logger.logException(e);
                        } }
                });
            }

            if (shouldLike) {
                updateFollowing(true, false);
            }
        } catch (Exception e) {
            Logger.logException(e);
        } }

    /**
     * Prepares a download request into the app's external Downloads directory, with the system
     * notification only when showToasts is set. It then marks the download route and asks for
     * write access; the grant leads to openOrDownloadFile, which opens the file or enqueues the
     * request.
     */
    public void startDownload(String fileUrl, String fileName) {
        try {
            Uri Download_Uri = Uri.parse(fileUrl);
            downloadFileName = fileName;
            downloadRequest = new DownloadManager.Request(Download_Uri);
            downloadRequest.setTitle(fileName);
            downloadRequest.allowScanningByMediaScanner();
            downloadRequest.setNotificationVisibility(
                    showToasts ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED : DownloadManager.Request.VISIBILITY_HIDDEN);
            // The destination is where openOrDownloadFile looks for the file:
            // getExternalFilesDir(DIRECTORY_DOWNLOADS) with the same name.
            downloadRequest.setDestinationInExternalFilesDir(
                    ForumDetailOrReplyActivity.this, Environment.DIRECTORY_DOWNLOADS, fileName);
            isDocumentPick = false;
            isAudioPick = false;
            isContactPick = true;
            AppUtils.handlePermissionRequest(ForumDetailOrReplyActivity.this, "permission_write",
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } catch (Exception e) {
            Logger.logException(e);
        } }

    /**
     * Same routing as onRequestPermissionsResult, for grants reported by AppUtils. Camera or
     * gallery shows the attachment options with those flags; otherwise contacts opens the contact
     * picker; otherwise write access follows the pick flags.
     */
    @Override
    public void onFlags(Boolean camera, Boolean gallery, Boolean contacts, Boolean write) {
        if (camera || gallery) {
            showAttachmentOptions(camera, gallery);
        } else if (contacts) {
            openContactPicker();
        } else if (write) {
            if(isDocumentPick) {
                openDocumentPicker();
            } else if (isAudioPick) {
                openAudioPicker();
            } else if (isContactPick) {
                openOrDownloadFile();
            } } }

    /**
     * Opens the downloaded file if it already exists; otherwise enqueues downloadRequest and
     * registers a receiver that opens it on completion. The extension comes from the last dot:
     * "report.pdf" gives ".pdf", and the MIME type is looked up for "pdf". A name without a dot
     * throws, and the catch only logs. Files are shared through FileProvider with the authority
     * "<package>.provider" and read permission granted.
     */
    private void openOrDownloadFile() {
        try {
            if (AppUtils.getInstance().hasStoragePermission(ForumDetailOrReplyActivity.this)) {
                AppUtils.getInstance().requestStoragePermission(ForumDetailOrReplyActivity.this,
                        PERMISSION_REQUEST_CODE);
                return; }

            String fileType = downloadFileName
                    .substring(downloadFileName.lastIndexOf("."));

            Logger.error(DoorBaseActivity.TAG, "fileName extension" + downloadFileName + " " + fileType);
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), downloadFileName);
            if (file.exists()) {
                if (showToasts) {
                    MimeTypeMap myMime = MimeTypeMap.getSingleton();
                    String mimeType = myMime.getMimeTypeFromExtension(fileType.replace(".", ""));

                    Uri uri = FileProvider.getUriForFile(this, DoorAppController.getInstance().getPackageName() + ".provider", file);

                    Intent intentFile = new Intent(Intent.ACTION_VIEW);
                    intentFile.setDataAndType(uri, mimeType);
                    intentFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    if (intentFile.resolveActivity(getPackageManager()) != null) {
                        startActivity(intentFile);
                    } else {
                        AppUtils.getInstance().showToast("No application found to open file",
                                ForumDetailOrReplyActivity.this);
                    } }
            } else {
                DownloadManager manager =
                        (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                // The receiver below captures downloadId so it can query this download's status.
                long downloadId = manager.enqueue(downloadRequest);

                if (showToasts) {
                    AppUtils.getInstance().showGreenToast("Downloading", ForumDetailOrReplyActivity.this);
                }
                // The query filters by the id this enqueue returned, so the status checked is this
                // download's. The MIME type is looked up by the id carried in the broadcast.
                onDownloadComplete = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context ctx, Intent intent) {
                        try {
                            if (showToasts && DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                                long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                                DownloadManager.Query query = new DownloadManager.Query();
                                query.setFilterById(downloadId);
                                Cursor c = manager.query(query);
                                if (c.moveToFirst() && DownloadManager.STATUS_SUCCESSFUL ==
                                        c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                                    String type = manager.getMimeTypeForDownloadedFile(completedId);
                                    String localUriString = c.getString(c.getColumnIndex(
                                            DownloadManager.COLUMN_LOCAL_URI));

                                    String path = localUriString.replace("file://", "");

                                    Uri uri = FileProvider.getUriForFile(ForumDetailOrReplyActivity.this,
                                            DoorAppController.getInstance().
                                                    getPackageName() + ".provider",
                                            new File(path));

                                    Intent intentFile = new Intent(Intent.ACTION_VIEW);
                                    intentFile.setDataAndType(uri, type);
                                    intentFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                    if (intentFile.resolveActivity(getPackageManager()) != null) {
                                        startActivity(intentFile);
                                    } else {
                                        AppUtils.getInstance().showToast("No application found to open file",
                                                ForumDetailOrReplyActivity.this);
                                    } }
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        } } };

                registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)); } } catch (Exception e) {
            Logger.logException(e);
        } }

    /**
     * Receives the short-link response. It shares the link with the post's imageUrl, or with the
     * first of forumImageUrls when only an image list exists, and as plain text when no image is
     * found. A null result shows a failure toast instead. The spinner is hidden in both cases.
     */
    @Override
    public void onResult(Object result, String apiName) {
        if (result != null) {
            String message = ((ShortUrlResponse) result).getData().getMessage();
            String imageUrl = "";

            if ( questionModel.getImageUrl() != null ) {
                imageUrl = questionModel.getImageUrl();
            } else if (questionModel.getImageUrlList() != null) {
                if(forumImageUrls != null) {
                    imageUrl = forumImageUrls.get(0);
                }
            }

            if(TextUtils.isEmpty(imageUrl)) {
                AppUtils.getInstance().shareText(message, ForumDetailOrReplyActivity.this);
            } else {
                AppUtils.getInstance().fetchInBackground(message, imageUrl,
                        ForumDetailOrReplyActivity.this);
            }

            if (progressDialog != null) {
                progressDialog.hide();
            }
        } else {
            AppUtils.getInstance().showToast("Failed to share, Please try again after some time",
                    ForumDetailOrReplyActivity.this);
            if (progressDialog != null) {
                progressDialog.hide();
            } } }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}

    public RecyclerView getRecyclerView() {
        return replyRecyclerView;
    }
}
