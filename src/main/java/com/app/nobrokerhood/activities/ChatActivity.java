/*
 * Shows and sends the messages of one chat thread stored in Firebase Realtime Database. onCreate
 * reads the thread from the intent or from the app controller, wires the views and loads the
 * thread details. It then builds a FirebaseRecyclerAdapter over the thread's messages ordered by
 * date; each parsed message from another user is marked read, and the inner view holder binds it
 * by its numeric type. Text, media, contacts, locations, documents and audio all end in
 * sendMessage, which writes the message, the last-message entry and the unread counters in one
 * multi-path update; files are first uploaded to Firebase Storage and their download URL is put
 * into the message JSON. Typing status, per-user unread counts and download completion are
 * listened to separately, and attachment pickers wait on permission results routed through onFlags
 * or onRequestPermissionsResult by the isDocumentPick, isAudioPick and isImagePick flags.
 */
package com.app.nobrokerhood.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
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
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.text.util.Linkify;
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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.MentionAdapter;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ConfirmListener;
import com.app.nobrokerhood.fragments.PermissionDialogFragment;
import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import com.app.nobrokerhood.models.ChatConfiguration;
import com.app.nobrokerhood.models.ChatMessagesModel;
import com.app.nobrokerhood.models.ConfigureKey;
import com.app.nobrokerhood.models.GatePassPhotoNVoiceModel;
import com.app.nobrokerhood.models.ThreadDetails;
import com.app.nobrokerhood.models.UserContact;
import com.app.nobrokerhood.models.UsersMentionModel;
import com.linkedin.android.spyglass.ui.MentionsEditText;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.ChatLoginManager;
import com.app.nobrokerhood.utilities.DataKey;
import com.app.nobrokerhood.utilities.ItemSwipeCallback;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.MediaFormatUtils;
import com.app.nobrokerhood.utilities.RecordingHelper;
import com.app.nobrokerhood.utilities.RichEditText;
import com.app.nobrokerhood.utilities.TextFormatter;
import com.app.nobrokerhood.utilities.TextStyle;
import com.bumptech.glide.Glide;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.UploadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.vanniktech.emoji.EmojiPopup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity serves as the click, text-selection menu, row-swipe, mention-query,
 * suggestion-visibility and permission-flags callback, so every one of those paths lands in a
 * method of this class and shares its fields.
 */
public class ChatActivity extends ScreenshotFeedbackActivity
        implements View.OnClickListener, MenuItem.OnMenuItemClickListener, ItemSwipeCallback.OnItemSwipedListener, QueryTokenReceiver, SuggestionsVisibilityManager, AppUtils.FlagsCallback {

    /**
     * Static so it can be read without an instance; onResume sets it true and onPause sets it
     * false, so it is true only while a chat screen is in the foreground.
     */
    public static boolean isChatVisible;
    /**
     * Message picked by swiping a row; while non-null, sendMessage serialises it with Gson into
     * the reply-of field of the next outgoing message. hideReplyView and the close button clear it
     * so later messages are not sent as replies.
     */
    private ChatMessagesModel replyTarget;
    /**
     * Signed-in user's Firebase id, set in readIntentExtras; compared case-insensitively with each
     * sender id to pick the own or other row layout and to skip oneself when counters are updated.
     */
    private String myUserId;
    /**
     * Key of the thread under chat/<space>/threads; taken from the ThreadDetails Firebase key, or
     * from the app controller's current thread, which then wins.
     */
    private String threadKey;
    private ImageView dummyImageView;
    private LinearLayout contactLayout, locationLayout, cameraOptionLayout, galleryLayout, documentLayout, audioLayout;
    private TextView replyHeaderText, replyDescText, recordingHintText;
    private ImageView closeReplyImage, recordingHintImageView, recordImageView;
    private RelativeLayout replyLayout;
    /**
     * Listener on the thread's typing node; kept so listenTyping and onDestroy can detach it.
     */
    private com.google.firebase.database.ValueEventListener typingListener;
    private DatabaseReference typingRef;
    private GridLayout attachmentsGrid;
    private ConstraintLayout replyContainer;
    /**
     * Query on the thread's users node whose child changes feed unread counts; kept with
     * childListener so onDestroy can remove the listener.
     */
    com.google.firebase.database.Query userListRef;
    com.google.firebase.database.ChildEventListener childListener;
    private ImageView attachImageView;
    private RecyclerView mentionsList;
    private ImageView searchImageView;
    private ImageView backImageView;
    private TextView titleText;
    private TextView typingText;
    /**
     * typingHandler and hideTypingRunnable hide the typing label 3000 ms after the latest typing
     * event; typingResetHandler and typingResetRunnable reopen the typing throttle 1500 ms after
     * the last write.
     */
    private Handler typingHandler;
    private Runnable hideTypingRunnable;
    private Handler typingResetHandler;
    private Runnable typingResetRunnable;
    private ImageView groupInfoImage;
    private ImageView overflowImageView;
    private RelativeLayout attachmentsLayout, progressLayout;
    private Map pendingItems = new HashMap<>();
    private ImageView sendImage;
    /**
     * Mentions-aware input; its text feeds send, typing status, captions and formatting, and its
     * text watcher toggles the send and record buttons.
     */
    private RichEditText messageInput;
    private RecyclerView chatList;
    /**
     * Thread data (type, name, members with unread counts, other user's contact); filled from the
     * intent or from a one-time database read, and updated by group-detail results.
     */
    private ThreadDetails threadDetails;
    private RecordingHelper recorderHelper;
    private com.google.firebase.database.FirebaseDatabase database;
    private FirebaseStorage storage;

    /**
     * Root Storage reference set in onCreate; every upload method builds its file path under it,
     * so uploads only work after onCreate has reached that line.
     */
    private com.google.firebase.storage.StorageReference storageRef;
    private Menu actionMenu;
    /**
     * Either "group" or "personal", set by updateHeaderForThreadType and appended to analytics
     * event names.
     */
    private String threadType;
    private LinearLayoutManager layoutManager;
    private MentionAdapter mentionsAdapter;
    /**
     * Adapter over the thread's messages; created in setupChatList, started in onCreate and
     * stopped in onDestroy. Its snapshot list is what the view holder searches when jumping to a
     * replied message.
     */
    private FirebaseRecyclerAdapter chatAdapter;
    private com.vanniktech.emoji.EmojiPopup emojiPopup;
    private RelativeLayout rootLayout, emojiLayout;
    /**
     * Society id used as the path segment after chat; comes from the selected society unless the
     * app controller names a current chat space.
     */
    private String chatSpace;
    private boolean hasScrolled = false;
    /**
     * Feature switches (attachments, emoji, GIF, typing indicator, mention tagging, formatting)
     * read once when the activity object is constructed.
     */
    private ChatConfiguration chatConfig = AppUtils.getChatConfiguration();
    /**
     * File URI handed to the camera as EXTRA_OUTPUT; handleCapturedImage works from this URI
     * rather than from the result intent.
     */
    private Uri captureUri;
    /**
     * Formatting helper that applies a span to the selected text; the set* calls in
     * onMenuItemClick choose which marker it uses.
     */
    TextFormatter formattingHelper = new TextFormatter();
    private boolean isBoldEnabled, isItalicEnabled, isStrikeEnabled, isMonospaceEnabled;
    /**
     * Cache handed to AppUtils.replaceMentionIds on every bind and on the reply preview; shared by
     * all rows.
     */
    private HashMap<String, String> mentionNames = new HashMap<>();
    /**
     * Throttle flag for typing updates: set when a typing write goes out and cleared 1500 ms later
     * by scheduleTypingReset, so at most one write happens in each window.
     */
    private boolean isTypingSent = false;
    /**
     * playerHandler, playerProgressRunnable, playingHolder and mediaPlayer together describe the
     * single in-list audio playback; playAudio creates them and stopAudio releases and nulls all
     * four. playingHolder must be set before playAudio runs because every player callback writes
     * to its views.
     */
    private Handler playerHandler = null;
    private Runnable playerProgressRunnable = null;
    private ChatMessageViewHolder playingHolder = null;
    /**
     * isImagePick, isAudioPick and isDocumentPick select what happens after storage permission:
     * open the downloaded file, open the audio picker, or open the document picker. Each entry
     * point sets all three before asking for permission.
     */
    private boolean isImagePick;
    private boolean isAudioPick;
    private boolean isDocumentPick;
    private MediaPlayer mediaPlayer;
    private RelativeLayout cameraLayout, fullScreenLayout;
    private ImageView fullScreenImage;
    /**
     * Mention candidates for the @ tokenizer; stays null unless a group thread has at least one
     * other member found in local contacts, and onQueryReceived shows nothing while it is null.
     */
    private UsersMentionModel.NamesMentionModelLoader mentionsLoader;
    /**
     * Dismissed by onBackPressed when showing, instead of leaving the screen.
     */
    private Dialog activeDialog;
    /**
     * True for documents and false for voice notes; decides whether the download notification is
     * visible and whether the finished file is opened with ACTION_VIEW.
     */
    private boolean openAfterDownload = true;
    /**
     * Name of the file from the last downloadFile call; openDownloadedFile looks for it under the
     * app's external Downloads directory.
     */
    private String downloadFileName;
    /**
     * Start position of the most recently inserted range, written by the adapter data observer and
     * compared with the last index on every bind.
     */
    private int lastPosition;
    private String userName;
    /**
     * Request built by downloadFile but only enqueued later in openDownloadedFile, after the
     * permission round trip, so it must stay set until then.
     */
    private DownloadManager.Request downloadRequest;
    /**
     * Most recently registered download-complete receiver; each receiver unregisters itself when
     * its own download finishes.
     */
    BroadcastReceiver downloadReceiver;
    /**
     * Holds the static map API key used to build location previews; loaded from preferences in
     * onCreate with the string resource as the default.
     */
    private ConfigureKey configureKey;

    /**
     * Opens a system chooser limited to Word, PowerPoint, Excel, plain text and PDF files; the
     * chosen file comes back with request code 112 and goes to handleDocumentResult.
     */
    private void openDocumentPicker() {

        try {
            // When AppUtils.hasStoragePermission returns true, a storage request with code 2205 is
            // made and the picker is not opened here; onRequestPermissionsResult then reopens it
            // when isDocumentPick is set.
            if (AppUtils.getInstance().hasStoragePermission(this)) {
                AppUtils.getInstance().requestStoragePermission(this, 2205);
                return;
            }

            String[] mimeTypes = {"application/msword",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .docx
                    "application/vnd.ms-powerpoint",
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation", // .pptx
                    "application/vnd.ms-excel",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xlsx
                    "text/plain",
                    "application/pdf"};

            Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
            chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
            // A wildcard type is set so the chooser accepts the several concrete types listed in
            // EXTRA_MIME_TYPES.
            chooseFile.setType("*/*");
            chooseFile.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            chooseFile = Intent.createChooser(chooseFile, "ChooseFile");
            // Request code 112 is matched in onActivityResult and routed to handleDocumentResult.
            startActivityForResult(chooseFile, 112);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void openCamera() {
        openImageCapture();
    }

    /**
     * Asks AppUtils for a file URI and passes it to the camera as the output target; if no URI can
     * be made the camera is not started at all. The result arrives under code 1205 and
     * handleCapturedImage reads the file back from captureUri.
     */
    private void openImageCapture() {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureUri = AppUtils.getFileUri(this, 1);

        if (captureUri != null) {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    captureUri);

            startActivityForResult(captureIntent, 1205);
        }
    }

    /**
     * Same entry as openVideoRecorder; both names reach one implementation.
     */
    private void openVideoCapture() {
        openVideoRecorder();
    }

    /**
     * Marks one incoming message as read by writing status 2 and a server timestamp under
     * messages/<key>/read/<my auth id>. Called from parseMessageSnapshot only for messages whose
     * sender is another user found in local contacts. A message whose snapshot already has any
     * read node, written by any user, is skipped, so re-parsing the same snapshot does not rewrite
     * it.
     */
    private void markMessageRead(ChatMessagesModel chatMessage) {

        if (chatMessage.getRead() == null) {

            Logger.verbose("not_set_read", " set read KEy:" + chatMessage.getMessageKey());
            final Map<String, Object> readMap = new HashMap<String, Object>();
            readMap.put(DataKey.STATUS.value, 2);
            // ServerValue.TIMESTAMP is filled in by the database server, so the read time does not
            // depend on the device clock.
            readMap.put(DataKey.DATE.value, ServerValue.TIMESTAMP);
            FirebaseDatabase
                    .getInstance().getReference()
                    .child(DataKey.CHAT.value + "/" + chatSpace + "/" + DataKey.THREADS.value + "/" + threadKey + "/" + DataKey.MESSAGES.value)
                    .child(chatMessage.getMessageKey())
                    .child(DataKey.READ.value)
                    .child(AppUtils.getInstance().getAuthUserId(this))
                    .updateChildren(readMap)
                    .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener() {
                        // The write result is only logged; a failed write leaves the message
                        // unread and it is tried again the next time the snapshot is parsed.
                        @Override
                        public void onComplete(com.google.android.gms.tasks.Task task) {
                            if (task.isSuccessful()) {
                                Logger.error("not_set_read", "success");
                            } else {
                                Logger.error("not_set_read", "not update");
                            }
                        }
                    });
        } else {
            Logger.verbose("not_set_read", "already set read KEy:" + chatMessage.getMessageKey());
        }
    }

    /**
     * Shows or hides the attachments grid with a circular reveal centred at the grid's right and
     * bottom coordinates. The full radius is the hypotenuse of those two, e.g. right 600 and
     * bottom 400 give about 721 px. Showing sets VISIBLE before the animation so the growing
     * circle is drawn; hiding keeps the grid visible until onAnimationEnd sets INVISIBLE,
     * otherwise the shrinking circle would not be seen.
     */
    private void toggleAttachmentsPanel() {
        try {
            Animator animator = null;

            // The current visibility picks the direction: a visible grid animates from full radius
            // to 0, a hidden one from 0 to full radius.
            boolean isVisible = attachmentsGrid.getVisibility() == View.VISIBLE;
            int x = attachmentsGrid.getRight();
            int y = attachmentsGrid.getBottom();
            float startRadius = (float) Math.hypot(x, y);
            float startRadiusF = isVisible ? startRadius : 0F;
            float endRadiusF = isVisible ? 0F : startRadius;
            animator = ViewAnimationUtils.createCircularReveal(attachmentsGrid, x, y, startRadiusF, endRadiusF);
            if (!isVisible) {
                attachmentsGrid.setVisibility(View.VISIBLE);
            } else {
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        attachmentsGrid.setVisibility(View.INVISIBLE);
                    }
                });
            }
            animator.start();
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * The null check lets sendText run on the instance built by sendReply, which never goes
     * through onCreate, so its messageInput stays null.
     */
    private void clearInputText() {
        if (messageInput != null) {
            messageInput.setText("");
        }
    }

    /**
     * Decides which of the send, record and placeholder icons sit beside the input. hideMode hides
     * all three (loading or blocked). With attachments enabled, typed text shows send and empty
     * input shows record. With attachments disabled the record icon never shows, and the reply
     * container's right margin is 8 dp with nothing typed and 0 dp when the send icon takes that
     * space.
     */
    private void updateAttachmentIcons(boolean isSend, boolean hideMode) {
        if (hideMode) {
            dummyImageView.setVisibility(View.GONE);
            sendImage.setVisibility(View.GONE);
            recordImageView.setVisibility(View.GONE);
        } else {
            if (chatConfig.isEnableAttachments()) {
                // INVISIBLE, not GONE, keeps the placeholder's space reserved in the row.
                dummyImageView.setVisibility(View.INVISIBLE);
                if (isSend) {
                    sendImage.setVisibility(View.VISIBLE);
                    recordImageView.setVisibility(View.GONE);

                } else {
                    sendImage.setVisibility(View.GONE);
                    recordImageView.setVisibility(View.VISIBLE);

                }
            } else {
                // The params object is changed in place and set back below, so the new margins
                // take effect.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) replyContainer.getLayoutParams();
                params.leftMargin = AppUtils.dpToPx(8);
                params.bottomMargin = AppUtils.dpToPx(8);
                if (!isSend) {
                    sendImage.setVisibility(View.GONE);
                    recordImageView.setVisibility(View.GONE);
                    dummyImageView.setVisibility(View.GONE);
                    params.rightMargin = AppUtils.dpToPx(8);

                } else {
                    sendImage.setVisibility(View.VISIBLE);
                    dummyImageView.setVisibility(View.INVISIBLE);
                    recordImageView.setVisibility(View.GONE);
                    params.rightMargin = AppUtils.dpToPx(0);

                }
                replyContainer.setLayoutParams(params);
            }

        }
    }

    /**
     * Clears both the stored reply target and its preview, so the next message is sent without a
     * reply-of field.
     */
    private void hideReplyView() {
        replyTarget = null;
        replyLayout.setVisibility(View.GONE);
    }

    /**
     * type_v4 1 or 3 is handled as a group: the title and info icon open group details through
     * onClick. Any other value is personal: the same view (groupInfoImage and overflowImageView
     * are found by the same id in initViews) becomes an overflow button whose popup offers Block.
     */
    private void updateHeaderForThreadType() {
        if (threadDetails != null && threadDetails.getDetails() != null && threadDetails.getDetails().getType_v4() != null && (threadDetails.getDetails().getType_v4() == 1 || threadDetails.getDetails().getType_v4() == 3)) {
            titleText.setOnClickListener(this);
            groupInfoImage.setImageResource(R.drawable.ic_group_info);
            groupInfoImage.setVisibility(View.VISIBLE);
            groupInfoImage.setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.text_color), PorterDuff.Mode.SRC_IN);
            groupInfoImage.setOnClickListener(this);
            this.threadType = "group";
        } else {
            this.threadType = "personal";
            groupInfoImage.setVisibility(View.GONE);
            overflowImageView.setVisibility(View.VISIBLE);
            // The width is in raw pixels, not dp, and is written straight into the existing layout
            // params.
            overflowImageView.getLayoutParams().width = 180;
            overflowImageView.setOnClickListener(this);
        }
    }

    /**
     * Asks for contacts permission when lacking, otherwise opens the phone-number picker; both use
     * code 111, and onActivityResult reads name and number from the picked row.
     */
    private void pickContact() {
        if (AppUtils.getInstance().lacksContactsPermission(this)) {
            AppUtils.getInstance().requestContactsPermission(this, 111);
            return;
        }
        Intent contactPicker = new Intent(Intent.ACTION_PICK);
        contactPicker.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(contactPicker, 111);
    }

    /**
     * Groups (type_v4 1 or 3) show the thread name. Personal threads (type_v4 2) with a non-empty
     * contact name show "Name | Flats", e.g. "Name | B-101", or just the name when flats are
     * empty; in a commercial society the designation replaces the flats. Other types leave the
     * title untouched. The caller must ensure threadDetails and its details are non-null.
     */
    private void updateTitle() {
        if (threadDetails.getDetails().type_v4 == 1 || threadDetails.getDetails().type_v4 == 3) {
            titleText.setText(threadDetails.getDetails().getName());
        } else if (threadDetails.getDetails().type_v4 == 2 && threadDetails.getUserContact() != null && !threadDetails.getUserContact().getName().isEmpty()) {
            if (!TextUtils.isEmpty(threadDetails.getUserContact().getFlats())) {
                titleText.setText(threadDetails.getUserContact().getName() + " | " + threadDetails.getUserContact().getFlats());
            } else {
                titleText.setText(threadDetails.getUserContact().getName());
            }
            if (AppUtils.isCurrentSocietyCommercial()) {
                if (!TextUtils.isEmpty(threadDetails.getUserContact().getDesignation())) {
                    titleText.setText(threadDetails.getUserContact().getName() + " | " + threadDetails.getUserContact().getDesignation());
                } else {
                    titleText.setText(threadDetails.getUserContact().getName());

                }
            }
        }
    }

    /**
     * Builds the message adapter for chat/<space>/threads/<key>/messages; threadKey must already
     * be set by loadThreadDetails, and the adapter only receives data once onCreate calls
     * startListening.
     */
    private void setupChatList() {

        chatSpace = AppUtils.getInstance().getSelectedSocietyId(this);
        // The selected society is the default space; the block below replaces both space and key
        // when the app controller holds an open thread.
        database = FirebaseDatabase.getInstance();

        // an open thread set on the app controller takes precedence
        if (!TextUtils.isEmpty(DoorAppController.getInstance().getCurrentThreadKey()) && !TextUtils.isEmpty(DoorAppController.getInstance().getCurrentChatSpace())) {
            chatSpace = DoorAppController.getInstance().getCurrentChatSpace();
            threadKey = DoorAppController.getInstance().getCurrentThreadKey();
        }


        // Ordering by the date child, a server timestamp set in sendMessage, keeps messages
        // chronological and lets new ones arrive at the end of the list.
        com.google.firebase.database.Query parser = database.getReference().child(DataKey.CHAT.value + "/" + chatSpace + "/" + DataKey.THREADS.value + "/" + threadKey + "/" + DataKey.MESSAGES.value).orderByChild(DataKey.DATE.value);


        com.firebase.ui.database.FirebaseRecyclerOptions options = new com.firebase.ui.database.FirebaseRecyclerOptions.Builder<ChatMessagesModel>()
                .setQuery(parser, new com.firebase.ui.database.SnapshotParser<ChatMessagesModel>() {
                    @Override
                    public ChatMessagesModel parseSnapshot(@NonNull com.google.firebase.database.DataSnapshot snapshot) {
                        Logger.error(TAG, "listener received");
                        return parseMessageSnapshot(snapshot);
                    }
                })
                .build();

        chatAdapter = new FirebaseRecyclerAdapter<ChatMessagesModel, RecyclerView.ViewHolder>(options) {
            @Override
            public int getItemViewType(int position) {
                ChatMessagesModel messageModel = (ChatMessagesModel) chatAdapter.getSnapshots().get(position);

                if (myUserId.equalsIgnoreCase(messageModel.getUser_firebase_id())) {
                    return 0;
                }
                return 1;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder view = null;
                // Both layouts use ChatMessageViewHolder; any view id missing from the inflated
                // layout leaves its field null, which is why the reply views are null-checked in
                // bindMessage.
                switch (viewType) {
                    case 0:
                        View myChatView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_chat_sdk_row_message_me, parent, false);
                        view = new ChatMessageViewHolder(myChatView);
                        break;
                    case 1:
                        View otherChatView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_chat_sdk_row_message_reply, parent, false);
                        view = new ChatMessageViewHolder(otherChatView);
                        break;
                }

                return view;
            }

            @Override
            protected void onBindViewHolder(@NonNull final RecyclerView.ViewHolder itemHolder, final int position, final @NonNull ChatMessagesModel model) {
                try {
                    // When the row being bound is at the position of the last inserted range and
                    // that is the final index, the list is recorded as scrolled.
                    if (lastPosition == (chatAdapter.getItemCount() - 1)) {
                        markScrolled();
                    }

                    // Binding any row clears the typing label, so a newly arrived message replaces
                    // the "typing..." text.
                    hideTypingText();
                    switch (itemHolder.getItemViewType()) {
                        case 0:
                            final ChatMessageViewHolder messageViewHolder = (ChatMessageViewHolder) itemHolder;
                            // The last argument tells bindMessage the side: 1 shows read receipts
                            // for personal threads, 2 hides them.
                            messageViewHolder.bindMessage(model, position, messageViewHolder, 1);

                            messageViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Logger.verbose("parsing_chat_messages", position + " ,myc Key===" + model.getMessageKey());
                                }
                            });
                            break;
                        case 1:
                            final ChatMessageViewHolder otherViewHolder = (ChatMessageViewHolder) itemHolder;
                            otherViewHolder.bindMessage(model, position, otherViewHolder, 2);
                            otherViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Logger.verbose("parsing_chat_messages", position + " ,Other Key===" + model.getMessageKey());

                                }
                            });
                            break;
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        };

        layoutManager = new LinearLayoutManager(this);
        chatList.setLayoutManager(layoutManager);
        chatList.setAdapter(chatAdapter);
        // Observes inserts to auto-scroll and to drop the loading spinner once the first batch
        // arrives.
        chatAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                int friendlyMessageCount = chatAdapter.getItemCount();
                int lastVisiblePosition =
                        layoutManager.findLastCompletelyVisibleItemPosition();
                Logger.verbose("scroll_to_last", "positionStart:" + positionStart + ", lastVisiblePosition:" + lastVisiblePosition + ",friendlyMessageCount:" + friendlyMessageCount);
                // Scrolls to the new row when nothing is fully visible (-1, as on first load) or
                // when the insert is at or past the last index. Example: after an insert the count
                // is 20 and positionStart is 19, 19 >= 19 so it scrolls; an insert at 5 while
                // reading older rows does not move the list.
                if (lastVisiblePosition == -1 ||
                        (positionStart >= (friendlyMessageCount - 1))) {
                    chatList.scrollToPosition(positionStart);
                }
                lastPosition = positionStart;
                // A range starting at 0 is the initial load, so the spinner shown by
                // loadThreadDetails is hidden here.
                if (positionStart == 0) {
                    showProgress(false);
                }

                Logger.error("chat_list_count", " Pos:" + positionStart + ",c" + chatAdapter.getItemCount());
            }
        });
    }

    /**
     * Uploads a voice file to files/Audio/<random UUID>, so uploads never overwrite each other.
     * After the upload, the download URL is fetched, stored in the payload as audioUrl, and sent
     * as a type 11 message to this screen's thread. The progress dialog closes on upload success
     * or failure; a failure to fetch the URL is only logged, so no message is sent then.
     */
    private void uploadAudio(final Uri uri, final JSONObject payload) {
        try {
            clearInputText();
            if (uri != null) {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Uploading...");
                progressDialog.show();

                final com.google.firebase.storage.StorageReference ref = storageRef
                        .child("files/Audio/" + UUID.randomUUID().toString());
                UploadTask uploadTask = ref.putFile(uri);
                uploadTask
                        .addOnSuccessListener(new OnSuccessListener<com.google.firebase.storage.UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(com.google.firebase.storage.UploadTask.TaskSnapshot taskSnapshot) {

                                progressDialog.dismiss();

                                Logger.verbose("uploading_piicture", "Image size" + taskSnapshot.getMetadata()
                                        .getSizeBytes());
                                Logger.verbose("uploading_piicture", "time:" + taskSnapshot.getMetadata()
                                        .getUpdatedTimeMillis() + ",URL:" + ref.getDownloadUrl());
                                ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {

                                        try {
                                            Logger.debug("uploading_piicture", "onSuccess: uri= " + uri
                                                    .toString());
                                            payload.put("audioUrl", uri.toString());
                                            // Passing threadKey makes sendMessage use this
                                            // screen's key; the null group id means the selected
                                            // society.
                                            sendMessage(payload.toString(), "", 11, null, threadKey);
                                            hideReplyView();
                                        } catch (Exception e) {
                                            Logger.logException(e);
                                        }

                                    }
                                })
                                        .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception exception) {
                                                Logger.debug("uploading_piicture", "faileeeeeeeeeeeeeeee ");
                                            }
                                        });
                            }
                        });


                uploadTask
                        .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                progressDialog.dismiss();
                            }
                        });

                uploadTask
                        .addOnProgressListener(new com.google.firebase.storage.OnProgressListener<com.google.firebase.storage.UploadTask.TaskSnapshot>() {
                            @Override
                            public void onProgress(com.google.firebase.storage.UploadTask.TaskSnapshot taskSnapshot) {
                                taskSnapshot.getBytesTransferred();
                                taskSnapshot.getTotalByteCount();
                                // The dialog keeps one fixed text; the byte counts read above do
                                // not change it.
                                progressDialog.setMessage("Uploading...");
                            }
                        });
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Opens a chooser for PDFs or images; the result comes back under code 1206 and goes to
     * handlePickedImage.
     */
    private void openGalleryPicker() {
        String[] mimetypes = {"application/pdf", "image/*"};
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        intent = Intent.createChooser(intent, "Select Picture");
        startActivityForResult(intent, 1206);
    }

    /**
     * Uploads a document under files/Doc/, adding a folder for its type when one is set, e.g.
     * docType "PDF" gives files/Doc/PDF/<uuid> and an empty type gives files/Doc/<uuid>. On
     * success the download URL is added to the JSON as docUrl, and the JSON, which also carries
     * name, size and type, is sent as a type 9 message.
     */
    private void uploadDocument(final Uri uri, JSONObject json) {
        try {
            clearInputText();
            if (uri != null) {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Uploading...");
                progressDialog.show();

                String docPath = "files/Doc/";
                // optString with a default never returns null, so a JSON without docType just
                // leaves the base path.
                String docType = json.optString("docType", "");


                if (!TextUtils.isEmpty(docType))
                    docPath += docType + "/";

                final com.google.firebase.storage.StorageReference ref = storageRef
                        .child(docPath + UUID.randomUUID()
                                .toString());
                UploadTask uploadTask = ref.putFile(uri);
                uploadTask
                        .addOnSuccessListener(new OnSuccessListener<com.google.firebase.storage.UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(com.google.firebase.storage.UploadTask.TaskSnapshot taskSnapshot) {

                                progressDialog.dismiss();

                                Logger.verbose("uploading_piicture", "Image size" + taskSnapshot.getMetadata()
                                        .getSizeBytes());
                                Logger.verbose("uploading_piicture", "time:" + taskSnapshot.getMetadata()
                                        .getUpdatedTimeMillis() + ",URL:" + ref.getDownloadUrl());
                                ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {

                                        try {
                                            Logger.debug("uploading_piicture", "onSuccess: uri= " + uri
                                                    .toString());
                                            json.put("docUrl", uri.toString());
                                            sendMessage(json.toString(), "", 9, null, threadKey);
                                            hideReplyView();
                                        } catch (Exception e) {
                                            Logger.logException(e);
                                        }

                                    }
                                })
                                        .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception exception) {
                                                Logger.debug("uploading_piicture", "faileeeeeeeeeeeeeeee ");
                                            }
                                        });
                            }
                        });


                uploadTask
                        .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                progressDialog.dismiss();
                            }
                        });

                uploadTask
                        .addOnProgressListener(new com.google.firebase.storage.OnProgressListener<com.google.firebase.storage.UploadTask.TaskSnapshot>() {
                            @Override
                            public void onProgress(com.google.firebase.storage.UploadTask.TaskSnapshot taskSnapshot) {
                                taskSnapshot.getBytesTransferred();
                                taskSnapshot.getTotalByteCount();
                                progressDialog.setMessage("Uploading...");
                            }
                        });
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Uploads an image (type 2), video (type 4) or GIF (type 7) to files/<random UUID> and passes
     * its download URL and caption to sendMediaMessage. Callers read the caption from the input
     * before this call, which matters because the first step clears the input.
     */
    private void uploadFile(Uri uri, int type, String caption) {
        clearInputText();
        if (uri != null) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Uploading...");
            progressDialog.show();

            final com.google.firebase.storage.StorageReference ref = storageRef
                    .child("files/" + UUID.randomUUID()
                            .toString());
            UploadTask uploadTask = ref.putFile(uri);
            uploadTask
                    .addOnSuccessListener(new OnSuccessListener<com.google.firebase.storage.UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(com.google.firebase.storage.UploadTask.TaskSnapshot taskSnapshot) {
                            // The dialog is dismissed as soon as the bytes are stored; the message
                            // is sent later, when the download URL arrives.
                            progressDialog.dismiss();
                            ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri downloadUri) {
                                    sendMediaMessage(downloadUri.toString(), type, caption);
                                }
                            });
                        }
                    });


            uploadTask
                    .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            progressDialog.dismiss();
                        }
                    });

            uploadTask
                    .addOnProgressListener(new com.google.firebase.storage.OnProgressListener<com.google.firebase.storage.UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(com.google.firebase.storage.UploadTask.TaskSnapshot taskSnapshot) {
                            taskSnapshot.getBytesTransferred();
                            taskSnapshot.getTotalByteCount();
                            progressDialog.setMessage("Uploading...");
                        }
                    });
        }
    }

    /**
     * Loads the signed-in user's id and name and the thread passed in the "user_details" extra. It
     * runs first in onCreate because the adapter, typing and counters all compare against
     * myUserId.
     */
    private void readIntentExtras() {
        myUserId = AppUtils.getInstance().getAuthUserId(this);
        pendingItems.clear();
        Intent threadIntent = getIntent();
        if (threadIntent != null && threadIntent.hasExtra("user_details")) {
            threadDetails = (ThreadDetails) threadIntent.getParcelableExtra("user_details");
        }
        userName = AppUtils.getInstance().getUserName(this);

    }

    /**
     * Starts video capture limited to 30 seconds, only when some app can handle the intent; the
     * clip comes back under code 1207 and is uploaded as type 4 with the current caption.
     */
    private void openVideoRecorder() {
        Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        videoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
        videoIntent.putExtra("EXTRA_VIDEO_QUALITY", 0);
        if (videoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(videoIntent, 1207);
        }
    }

    /**
     * Produces the day label used for the separators that bindMessage shows between days.
     */
    private String formatDate(Long timeStamp) {
        return AppUtils.getInstance().formatRelativeDay(this, timeStamp);
    }

    /**
     * Wires the click targets and a text watcher. After each edit the watcher closes an open
     * attachments grid, swaps the record and camera controls for the send button when the first
     * character appears (and back when the text becomes empty), then tries to publish a typing
     * event.
     */
    private void setClickListeners() {
        emojiLayout.setOnClickListener(this);
        messageInput.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        fullScreenLayout.setOnClickListener(this);
        fullScreenImage.setOnClickListener(this);
        sendImage.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (attachmentsGrid.getVisibility() == View.VISIBLE)
                    toggleAttachmentsPanel();

                int length = s.length();
                if (length >= 1) {
                    // The visibility check switches icons only on the empty/non-empty transition,
                    // not on every keystroke.
                    if (sendImage.getVisibility() == View.GONE) {
                        Logger.verbose("user_input", "Send button visible");
                        updateAttachmentIcons(true, false);
                        cameraLayout.setVisibility(View.GONE);
                    }

                } else if (length == 0) {
                    if (sendImage.getVisibility() == View.VISIBLE) {
                        updateAttachmentIcons(false, false);
                        cameraLayout.setVisibility(View.VISIBLE);
                    }
                }

                // Called after every edit; sendTypingStatus itself drops blank text and repeats
                // within its 1500 ms window.
                sendTypingStatus();


            }
        });
    }


    /**
     * Prepares a download of a chat file into the app's external Downloads directory but does not
     * start it. It stores the request, sets isImagePick and asks for write permission; the
     * permission outcome reaches openDownloadedFile, which opens an existing copy or enqueues this
     * request.
     */
    private void downloadFile(final String url, String fileName) {
        try {

            // The name comes from message JSON, so it is checked before it is used as a path.
            if (!isInDownloadsDir(fileName)) {
                Logger.error(TAG, "download file name not inside downloads folder: " + fileName);
                return;
            }

            Uri downloadUri = Uri.parse(url);
            downloadFileName = fileName;

            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            downloadRequest = request;
            request.setTitle(fileName);
            request.allowScanningByMediaScanner();
            // The completion notification is shown only for downloads that will be opened
            // (documents); voice notes download silently.
            request.setNotificationVisibility(openAfterDownload ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED : DownloadManager.Request.VISIBILITY_HIDDEN);

            request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, fileName);
            // Setting isImagePick routes the coming permission result to openDownloadedFile rather
            // than to any picker.
            isDocumentPick = false;
            isAudioPick = false;
            isImagePick = true;

            AppUtils.handlePermissionRequest(this, "permission_write", Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Resolves the target and the base with getCanonicalPath, which collapses ".." and links, and
     * accepts the name only when the target stays below the base. "report.pdf" passes, "../x"
     * fails. The trailing separator also rejects a sibling such as a folder whose name merely
     * starts with the base folder's name. A missing external directory or an empty name returns
     * false.
     */
    private boolean isInDownloadsDir(String fileName) throws IOException {
        File baseDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (baseDir == null || TextUtils.isEmpty(fileName)) {
            return false;
        }
        String basePath = baseDir.getCanonicalPath() + File.separator;
        return new File(baseDir, fileName).getCanonicalPath().startsWith(basePath);
    }

    /**
     * Accepts rich content committed by the keyboard (such as GIFs) and opens a preview. A link
     * URI is preferred and flagged as remote; otherwise the local content URI is passed with
     * isContentUri true. The preview result (code 1994) uploads content URIs first and sends
     * remote URLs directly.
     */
    private void setupKeyboardGifInput() {
        try {
            messageInput.setKeyBoardInputCallbackListener(new RichEditText.KeyboardInputCallback() {
                @Override
                public void onCommitContent(androidx.core.view.inputmethod.InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
                    try {
                        Logger.info(TAG, "onCommitContent: " + opts);
                        if (inputContentInfo != null) {
                            Uri content = inputContentInfo.getLinkUri();
                            Uri localSrcUri = inputContentInfo.getContentUri();

                            if (content != null) {
                                openGifPreview(content.toString(), true, false);
                            } else if (localSrcUri != null) {
                                openGifPreview(localSrcUri.toString(), true, true);
                            }

                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void setupMentions() {
        try {
            if (chatConfig.isEnableMentionTagging() && (threadDetails.getDetails().type_v4 == 1 || threadDetails.getDetails().type_v4 == 3)) {
                List resultList = new ArrayList<>();
                mentionsAdapter = new MentionAdapter(this, resultList, messageInput, mentionsList);

                mentionsList.setAdapter(chatAdapter);
                messageInput.setSuggestionsVisibilityManager(this);
                messageInput.setQueryTokenReceiver(this);
                messageInput.setHint(getResources().getString(R.string.hint_type_a_message));
                messageInput.setAvoidPrefixOnTap(true);

                WordTokenizerConfig.Builder tokenizerBuilder = new WordTokenizerConfig.Builder();
                tokenizerBuilder.setWordBreakChars(" ");
                tokenizerBuilder.setExplicitChars("@");
                // Integer.MAX_VALUE removes any limit on the number of mention keywords in one
                // message.
                tokenizerBuilder.setMaxNumKeywords(Integer.MAX_VALUE);
                WordTokenizerConfig tokenizerConfig = tokenizerBuilder.build();
                messageInput.setTokenizer(new WordTokenizer(tokenizerConfig));

                List<UsersMentionModel> usersList = new ArrayList<>();

                if (threadDetails != null && threadDetails.getUsersList() != null) {

                    for (int i = 0; i < threadDetails.getUsersList().size(); i++) {
                        ThreadDetails.Users user = threadDetails.getUsersList().get(i);
                        // Skips empty ids and the signed-in user, so nobody is offered a mention
                        // of themselves.
                        if (!TextUtils.isEmpty(user.getUserId()) && !user.getUserId().equalsIgnoreCase(myUserId)) {
                            String theUserId = user.getUserId();
                            List<UserContact> localUser = com.orm.SugarRecord.find(UserContact.class, "FIREBASE_ID = ?", theUserId);
                            if (localUser != null && localUser.size() > 0) {

                                String userName = localUser.get(0).getName();
                                String imageUrl = localUser.get(0).getPictureURL();

                                UsersMentionModel usersMentionModel = new UsersMentionModel(theUserId, userName, imageUrl);
                                usersList.add(usersMentionModel);

                            }
                        }
                    }
                }

                if (usersList.size() > 0) {
                    mentionsLoader = new UsersMentionModel.NamesMentionModelLoader(usersList);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Press-and-hold recording: a press schedules the start 300 ms later, so a short tap never
     * starts recording, and release cancels any pending start and stops the recorder. While
     * recording, the icon is scaled to twice its size. Returning true consumes every touch event
     * on the button.
     */
    private void setupRecordTouch() {
        try {
            final Handler handler = new Handler();
            final Runnable startRecordingTask = new Runnable() {
                @Override
                public void run() {
                    recordImageView.setScaleX(2);
                    recordImageView.setScaleY(2);

                    recorderHelper.startRecording();
                }
            };
            recordImageView.setOnTouchListener(new View
                    .OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction
                            ()) {
                        case MotionEvent.ACTION_DOWN:
                            messageInput.clearFocus();
                            // Any in-list playback is stopped before a recording can start.
                            stopAudio();
                            handler.postDelayed(startRecordingTask, 300);
                            break;
                        case MotionEvent.ACTION_UP:

                            recordImageView.setScaleX(1);
                            recordImageView.setScaleY(1);
                            handler.removeCallbacks(startRecordingTask);
                            recorderHelper.stopRecording();
                            break;
                    }
                    return true;
                }
            });

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Publishes updatedOn (server time), user id and user name to the thread's details/typing
     * node. Blank input, a write already sent in the current window, or a disabled indicator all
     * skip it. The flag is set and the reset scheduled before the write, so ten keystrokes within
     * one second produce one write and a keystroke 1.6 s after it produces the next.
     */
    private void sendTypingStatus() {
        try {
            if (TextUtils.isEmpty(messageInput.getText().toString().trim())) {
                return;
            }

            Logger.info(TAG, "typing init updateTypingStatusToFirebase isTyping " + isTypingSent + " enableTypingIndicator: " + chatConfig.isEnableTypingIndicator());
            if (isTypingSent) {
                return;
            }

            if (!chatConfig.isEnableTypingIndicator()) {
                return;
            }
            isTypingSent = true;

            scheduleTypingReset();
            Map<String, Object> typingMap = new HashMap<String, Object>();
            typingMap.put(DataKey.UPDATED_ON.value, ServerValue.TIMESTAMP);
            typingMap.put(DataKey.USER_ID.value, myUserId);
            typingMap.put(DataKey.USER_NAME.value, userName);
            Logger.info(TAG, "typing  updateTypingStatusToFirebase map : " + typingMap);
            com.google.firebase.database.DatabaseReference reference = FirebaseDatabase
                    .getInstance().getReference().child(DataKey.CHAT.value + "/" + chatSpace + "/" + DataKey.THREADS.value + "/" + threadKey + "/" + DataKey.DETAILS.value + "/" + DataKey.TYPING.value);
            Logger.info(TAG, "typing updateTypingStatusToFirebase typingDbRef : " + reference);
            reference.updateChildren(typingMap);

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Two paths. With thread details from the intent, it takes their Firebase key, sets the title
     * and header, and shows the spinner only when the thread has a last message, so the first
     * insert will hide it. Without them, it reads the thread node once and rebuilds ThreadDetails
     * from its "details" and "users" children before setting the title and header.
     */
    private void loadThreadDetails() {
        if (threadDetails != null) {

            if (threadDetails.getFirebaseKey() != null && !threadDetails.getFirebaseKey().isEmpty()) {
                threadKey = threadDetails.getFirebaseKey();
            }

            updateTitle();
            updateHeaderForThreadType();
            // With no last message there will be no insert to hide a spinner, so it is never
            // shown.
            if (threadDetails != null && threadDetails.getLastMessage() != null && threadDetails.getLastMessage().getJSON() != null) {
                showProgress(true);
            } else {
                showProgress(false);
            }
            return;
        }

        // an open thread set on the app controller takes precedence
        if (!TextUtils.isEmpty(DoorAppController.getInstance().getCurrentThreadKey()) && !TextUtils.isEmpty(DoorAppController.getInstance().getCurrentChatSpace())) {
            chatSpace = DoorAppController.getInstance().getCurrentChatSpace();
            threadKey = DoorAppController.getInstance().getCurrentThreadKey();
        }
        database = FirebaseDatabase.getInstance();
        // A single-value read is enough here: live changes to members arrive separately through
        // listenUserCounts.
        database.getReference().child(DataKey.CHAT.value + "/" + chatSpace + "/" + DataKey.THREADS.value + "/" + threadKey).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.exists()) {
                    Iterator<com.google.firebase.database.DataSnapshot> snapshotIterator = dataSnapshot.getChildren().iterator();
                    while (snapshotIterator.hasNext()) {
                        com.google.firebase.database.DataSnapshot nextSnapshot = snapshotIterator.next();

                        if (nextSnapshot == null || nextSnapshot.getKey() == null) {
                            continue;
                        }

                        if (nextSnapshot.getKey().equalsIgnoreCase("details")) {
                            // A thread opened without intent details gets a fresh ThreadDetails
                            // keyed by the current thread.
                            if (threadDetails == null) {
                                threadDetails = new ThreadDetails();
                                threadDetails.setFirebaseKey(threadKey);
                            }
                            if (threadDetails.getDetails() == null) {
                                threadDetails.setDetails(new ThreadDetails.Details());
                            }

                            // Each field is copied only when its child exists, so absent fields
                            // keep whatever value was there before.
                            if (nextSnapshot.hasChild("pictureURL")) {
                                String pictureUrl = nextSnapshot.child("pictureURL").getValue(String.class);
                                threadDetails.getDetails().setPictureURL(pictureUrl);
                            }

                            if (nextSnapshot.hasChild("creation-date")) {
                                Long creationDate = nextSnapshot.child("creation-date").getValue(Long.class);
                                threadDetails.getDetails().setCreation_date(creationDate);
                            }

                            if (nextSnapshot.hasChild("groupDescription")) {
                                String groupDescription = nextSnapshot.child("groupDescription").getValue(String.class);
                                threadDetails.getDetails().setGroupDescription(groupDescription);
                            }

                            if (nextSnapshot.hasChild("type")) {
                                Long type = nextSnapshot.child("type").getValue(Long.class);
                                threadDetails.getDetails().setType(type);
                            }

                            if (nextSnapshot.hasChild("type_v4")) {
                                Long typeV4 = nextSnapshot.child("type_v4").getValue(Long.class);
                                threadDetails.getDetails().setType_v4(typeV4);
                            }

                            if (nextSnapshot.hasChild("name")) {
                                String name = nextSnapshot.child("name").getValue(String.class);
                                threadDetails.getDetails().setName(name);
                            }

                        } else if (nextSnapshot.getKey().equalsIgnoreCase("users") && nextSnapshot.exists()) {
                            ArrayList<ThreadDetails.Users> usersList = new ArrayList<>();
                            Iterator<com.google.firebase.database.DataSnapshot> usersSnapshotIterator = nextSnapshot.getChildren().iterator();
                            while (usersSnapshotIterator.hasNext()) {
                                try {
                                    com.google.firebase.database.DataSnapshot userSnapshot = usersSnapshotIterator.next();
                                    ThreadDetails.Users user = new ThreadDetails.Users();
                                    // Members without a count node start at 0, the base
                                    // sendMessage adds 1 to.
                                    user.setCount(0L);
                                    user.setUserId(userSnapshot.getKey());

                                    if (userSnapshot.exists()) {
                                        Iterator<com.google.firebase.database.DataSnapshot> countSnapshotIterator = userSnapshot.getChildren().iterator();
                                        while (countSnapshotIterator.hasNext()) {
                                            com.google.firebase.database.DataSnapshot countSnapshot = countSnapshotIterator.next();

                                            if (countSnapshot.getKey() != null && countSnapshot.getKey().toString().equalsIgnoreCase("count")) {
                                                user.setCount((Long) countSnapshot.getValue());
                                            } else if (countSnapshot.getKey() != null && countSnapshot.getKey().toString().equalsIgnoreCase("status")) {
                                                user.setStatus(countSnapshot.getValue().toString());
                                            }
                                        }
                                    }

                                    // For each other member the local contact is looked up; get(0)
                                    // throws when none exists and the catch below then skips
                                    // usersList.add, so that member is left out of the list. With
                                    // several other members, the last one found becomes the
                                    // thread's user contact.
                                    if (userSnapshot.getKey() != null && !userSnapshot.getKey().toString().equalsIgnoreCase(myUserId)) {
                                        List<UserContact> searchUser = com.orm.SugarRecord.find(UserContact.class, "FIREBASE_ID = ?", userSnapshot.getKey().toString());
                                        UserContact userContact = searchUser.get(0);
                                        threadDetails.setUserContact(userContact);
                                    }

                                    usersList.add(user);
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                            // The rebuilt list replaces the previous member list entirely.
                            threadDetails.setUsersList(usersList);
                        }
                    }

                    // The header is refreshed only after both details and users have been read.
                    updateTitle();
                    updateHeaderForThreadType();
                }
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                // A cancelled read leaves the title and header as they were.
                Logger.logException(databaseError.toException());

            }
        });


    }

    /**
     * Finds and wires every view and applies the feature switches. groupInfoImage and
     * overflowImageView are found by the same id, so both fields refer to one view and later setup
     * decides its role.
     */
    private void initViews() {

        closeReplyImage = findViewById(R.id.closeReplyImageView);
        closeReplyImage.setOnClickListener(this);
        replyLayout = findViewById(R.id.replyRelativeLayout);
        replyHeaderText = findViewById(R.id.replyHeaderTextView);
        replyDescText = findViewById(R.id.replyDescTextView);

        rootLayout = findViewById(R.id.chat_sdk_root_view);
        emojiLayout = findViewById(R.id.emojiRelativeLayout);
        backImageView = findViewById(R.id.back_image_view);
        backImageView.setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.text_color), PorterDuff.Mode.SRC_IN);
        searchImageView = findViewById(R.id.search_image_view);
        searchImageView.setVisibility(View.GONE);
        progressLayout = findViewById(R.id.progressbarViewRelativeLayout);
        groupInfoImage = findViewById(R.id.add_image_view);
        groupInfoImage.setVisibility(View.GONE);
        titleText = findViewById(R.id.title_text_view);
        overflowImageView = findViewById(R.id.add_image_view);
        overflowImageView.setImageDrawable(getResources().getDrawable(R.drawable.overflow_icon));

        AppUtils.getInstance().logAnalyticsEvent("Chat", "OpenChat-" + threadType, new HashMap<String, String>());

        findViewById(R.id.camera_image_view);

        messageInput = findViewById(R.id.userMessageEditText);
        sendImage = findViewById(R.id.sendMessageImageView);
        cameraLayout = findViewById(R.id.cameraRelativeLayout);
        fullScreenImage = findViewById(R.id.fullScreenImageView);
        fullScreenLayout = findViewById(R.id.fullScreenRelativeLayout);
        fullScreenLayout.setVisibility(View.GONE);


        chatList = findViewById(R.id.list_chat);

        attachmentsLayout = findViewById(R.id.rlAttachments);
        attachImageView = findViewById(R.id.ivAttachment);
        attachmentsGrid = findViewById(R.id.glAttachments);
        documentLayout = findViewById(R.id.llDocument);
        audioLayout = findViewById(R.id.llAudio);
        contactLayout = findViewById(R.id.llContact);
        locationLayout = findViewById(R.id.llLocation);
        cameraOptionLayout = findViewById(R.id.llCamera);
        galleryLayout = findViewById(R.id.llGallery);
        recordImageView = findViewById(R.id.ivRecordAudio);
        recordingHintText = findViewById(R.id.tvRecordingHint);
        recordingHintImageView = findViewById(R.id.ivRecordingHint);

        replyContainer = findViewById(R.id.rlReply);

        dummyImageView = findViewById(R.id.ivDummyHolder);
        mentionsList = findViewById(R.id.rvMentions);

        attachImageView.setOnClickListener(this);
        documentLayout.setOnClickListener(this);
        audioLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        cameraOptionLayout.setOnClickListener(this);
        galleryLayout.setOnClickListener(this);


        isDocumentPick = false;
        isAudioPick = false;
        isImagePick = false;

        setupRecordTouch();

        typingText = findViewById(R.id.typing_text_view);

        // When the list's bottom moves up (the layout shrinks, as when the keyboard opens), it
        // scrolls to the end after 50 ms so the newest message stays in sight.
        chatList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom < oldBottom) {
                    if (chatAdapter != null && chatAdapter.getItemCount() != 0) {
                        chatList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                chatList.smoothScrollToPosition(chatAdapter.getItemCount());
                            }
                        }, 50);
                    }
                }
            }
        });

        // Swipe handling on rows is delegated to ItemSwipeCallback, which reports back through
        // onItemSwiped.
        ItemSwipeCallback itemSwipeCallback = new ItemSwipeCallback(0, 8, this);
        new androidx.recyclerview.widget.ItemTouchHelper(itemSwipeCallback).attachToRecyclerView(chatList);
        // The emoji popup is attached to the root view and the input; onClick toggles and
        // dismisses it.
        emojiPopup = EmojiPopup.Builder.fromRootView(rootLayout).build(messageInput);

        // Each enabled feature shows its control; disabled ones are removed from the layout.
        if (chatConfig.isEnableEmoji()) {
            emojiLayout.setVisibility(View.VISIBLE);
        } else {
            emojiLayout.setVisibility(View.GONE);
        }

        if (chatConfig.isEnableGif()) {
            setupKeyboardGifInput();
        }

        if (chatConfig.isEnableAttachments()) {
            attachmentsLayout.setVisibility(View.VISIBLE);
        } else {
            attachmentsLayout.setVisibility(View.GONE);
        }

    }

    /**
     * True for threads with type_v4 1 or 3 once the user id is known; listenTyping uses it to put
     * the typer's name in the label.
     */
    private boolean isGroupThread() {
        if (!TextUtils.isEmpty(myUserId) && threadDetails != null && threadDetails.getDetails() != null && threadDetails.getDetails().getType_v4() != null && (threadDetails.getDetails().getType_v4() == 1 || threadDetails.getDetails().getType_v4() == 3)) {
            return true;

        }

        return false;
    }

    /**
     * Records once that the list has reached its last row.
     */
    private void markScrolled() {
        if (!hasScrolled) {
            hasScrolled = true;
        }
    }

    /**
     * Rebuilds the captured file's path from the last segment of captureUri inside the public
     * Pictures/Android File Upload directory (a path ending "IMG_1.jpg" gives that file name). The
     * image is resized to 1200, falling back to the original file if resizing fails, decoded, its
     * orientation fixed from the original file, and saved again before being uploaded as type 2
     * with the current caption.
     */
    private void handleCapturedImage(Intent data) {
        if (captureUri != null) {
            Logger.error("tomas", "uri is not null in onCapture");
            String[] urlParts = captureUri.getPath().split("/");
            if (urlParts.length > 0) {
                String fileName = urlParts[urlParts.length - 1];

                File mediaStorageDir = new File(
                        Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        "Android File Upload");

                File imageFile = new File(mediaStorageDir.getPath() + File.separator + fileName);
                // A missing or hidden file is only logged; processing continues and fails later if
                // the file cannot be read.
                if (!imageFile.exists()) {
                    Logger.error("Ilse", "onCaptureImageResult: something is wrong");
                }
                if (imageFile.isHidden()) {
                    Logger.error("Ilse", "onCaptureImageResult: File is hidden");
                }
                GatePassPhotoNVoiceModel photoNVoiceModel = new GatePassPhotoNVoiceModel();
                Uri resizedUri = null;
                try {
                    resizedUri = AppUtils.resizeImageUri(Uri.fromFile(imageFile), 1200, this);
                } catch (Exception e) {
                    Logger.logException(e);
                    e.printStackTrace();
                }
                Logger.error("tomas", "after resize image crash");
                Logger.verbose("tomas", "resizedUri::" + resizedUri);
                photoNVoiceModel.setFileType("image_type");
                if (resizedUri != null) {
                    photoNVoiceModel.setUri(resizedUri);
                } else {
                    photoNVoiceModel.setUri(Uri.fromFile(imageFile));
                }
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(),
                            photoNVoiceModel.getUri());

                    // The rotated bitmap is saved to a new URI, which replaces the resized one for
                    // the upload.
                    if (bitmap != null) {
                        bitmap = AppUtils.getInstance()
                                .fixImageOrientationFromPath(bitmap, imageFile.getPath());
                        Uri uri = AppUtils.getInstance()
                                .saveBitmapToUri(this, bitmap);
                        photoNVoiceModel.setUri(uri);
                    }

                } catch (Exception e) {
                    Logger.logException(e);
                    e.printStackTrace();
                }
                photoNVoiceModel.setName(imageFile.getName());
                uploadFile(photoNVoiceModel.getUri(), 2, messageInput.getText().toString().trim());
                Logger.verbose("tomas", "fileName::" + photoNVoiceModel.getName() + "URL:" + photoNVoiceModel.getUri());
            }

        } else {
            Logger.error("tomas", "uri is null in onCapture");
        }
    }

    /**
     * Resizes the picked image to 1200 and uploads it as type 2 with the current caption. If
     * resizing returns null, the toString call throws, the catch logs it and nothing is uploaded.
     */
    private void handlePickedImage(Intent data) {

        if (data != null) {
            try {
                GatePassPhotoNVoiceModel photoNVoiceModel = new GatePassPhotoNVoiceModel();
                Uri resizedUri = AppUtils.resizeImageUri(data.getData(), 1200, this);
                photoNVoiceModel.setUri(resizedUri);
                photoNVoiceModel.setFileUrl(resizedUri.toString());

                photoNVoiceModel.setFileType("image_type");
                photoNVoiceModel.setName(data.getData().getEncodedUserInfo());
                uploadFile(photoNVoiceModel.getUri(), 2, messageInput.getText().toString().trim());
            } catch (Exception e) {
                Logger.logException(e);
                e.printStackTrace();
            }

        }
    }

    private void pickGalleryFile() {
        openGalleryPicker();
    }


    /**
     * Any touch-down anywhere closes an open attachments grid before the touched view handles the
     * event. Tapping the attachment button while open therefore closes it: the grid stays VISIBLE
     * until the close animation ends, so the button's click handler does not reopen it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (attachmentsGrid.getVisibility() == View.VISIBLE)
                toggleAttachmentsPanel();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Called by the mentions input for each @ token. Suggestions are computed synchronously and
     * shown at once; the returned list names the single bucket they belong to.
     */
    @Override
    public List<String> onQueryReceived(QueryToken query) {
        List<String> buckets = Collections.singletonList(
                "USER_MENTIONS"
        );
        try {

            // With no loader (not a group, tagging off, or no known members) the token is ignored
            // and no list appears.
            if (mentionsLoader != null) {
                List<UsersMentionModel> results = mentionsLoader.getSuggestions(query);

                SuggestionsResult suggestions =
                        new SuggestionsResult(query, results);

                showMentionSuggestions(suggestions, "USER_MENTIONS");
            }
        } catch (
                Exception e) {
            Logger.logException(e);
        }

        return buckets;
    }

    /**
     * Reports whether suggestions are shown, based only on the mention list's visibility.
     */
    @Override
    public boolean isDisplayingSuggestions() {
        if (mentionsList.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Builds a message model from one snapshot, copying each child only when it exists. The
     * reply-of child is a JSON string; if any key it reads is missing, getString or getLong throws
     * and the message is shown without a reply preview. For messages from other users the sender's
     * name is looked up locally and the message is marked read.
     */
    private ChatMessagesModel parseMessageSnapshot(com.google.firebase.database.DataSnapshot dataSnapshot) {
        final ChatMessagesModel friendlyMessage = new ChatMessagesModel();
        friendlyMessage.setMessageKey(dataSnapshot.getKey());
        Logger.verbose("chat_message_from_fire", "Key:" + dataSnapshot.getKey());

        if (dataSnapshot.hasChild(DataKey.DATE.value)) {
            friendlyMessage.setDate(dataSnapshot.child(DataKey.DATE.value).getValue(Long.class));
        }
        if (dataSnapshot.hasChild(DataKey.JSON.value)) {
            friendlyMessage.setJSON(dataSnapshot.child(DataKey.JSON.value).getValue(String.class));
        }
        if (dataSnapshot.hasChild(DataKey.PAYLOAD.value)) {
            friendlyMessage.setPayload(dataSnapshot.child(DataKey.PAYLOAD.value).getValue(String.class));
        }
        if (dataSnapshot.hasChild(DataKey.TYPE.value)) {
            friendlyMessage.setType(dataSnapshot.child(DataKey.TYPE.value).getValue(Long.class));
        }
        if (dataSnapshot.hasChild(DataKey.REPLY_OF.value)) {
            try {
                ChatMessagesModel replyMessage = new ChatMessagesModel();
                // The reply-of value is stored as a JSON string produced by Gson in sendMessage,
                // so it is parsed here with JSONObject.
                JSONObject replyOf = new JSONObject(dataSnapshot.child(DataKey.REPLY_OF.value).getValue().toString());
                replyMessage.setPayload(replyOf.getString(DataKey.PAYLOAD.value));

                if (replyOf.has(DataKey.USER_FIREBASE_ID.toString().toLowerCase()))
                    replyMessage.setUser_firebase_id(replyOf.getString(DataKey.USER_FIREBASE_ID.toString().toLowerCase()));


                replyMessage.setJSON(replyOf.getString(DataKey.JSON.value));
                replyMessage.setType(replyOf.getLong(DataKey.TYPE.value));
                replyMessage.setMessageKey(replyOf.getString("messageKey"));
                friendlyMessage.setReplyOf(replyMessage);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        // Any read node counts; its date and status are read from read/date and read/status and
        // may be null when those children are absent.
        if (dataSnapshot.hasChild(DataKey.READ.value)) {

            Logger.error("not_set_read", "from firebase" + dataSnapshot.getKey());
            ChatMessagesModel.Read read = new ChatMessagesModel.Read();
            read.setDate(dataSnapshot.child(DataKey.READ.value + "/" + DataKey.DATE.value).getValue(Long.class));
            read.setStatus(dataSnapshot.child(DataKey.READ.value + "/" + DataKey.STATUS.value).getValue(Long.class));

            friendlyMessage.setRead(read);
        }

        if (dataSnapshot.hasChild(DataKey.USER_FIREBASE_ID.value)) {
            String mFirebaseId = dataSnapshot.child(DataKey.USER_FIREBASE_ID.value).getValue(String.class);
            friendlyMessage.setUser_firebase_id(mFirebaseId);
            // Only messages from others are resolved and marked read; the signed-in user's own
            // messages never get a sender name.
            if (!myUserId.equalsIgnoreCase(dataSnapshot.child(DataKey.USER_FIREBASE_ID.value).getValue(String.class))) {
                try {
                    List<UserContact> searchUser = com.orm.SugarRecord.find(UserContact.class, "FIREBASE_ID = ?", mFirebaseId);
                    // get(0) throws when the sender is not in local contacts; the catch then
                    // leaves the name null and skips markMessageRead.
                    String name = searchUser.get(0)
                            .getName();
                    friendlyMessage.setSenderName(name);
                    markMessageRead(friendlyMessage);

                } catch (Exception e) {
                    Logger.error(TAG, "tomas 4444444");
                    Logger.logException(e);
                }
            }
        }
        Logger.error(TAG, "listener received parsed");
        return friendlyMessage;
    }

    /**
     * Reads the picked file's display name and size, then sorts it by MIME type. Word, PowerPoint,
     * Excel, plain text and PDF get the labels DOC, PPT, XLS, TEXT and PDF and are uploaded as
     * documents; images and videos are rerouted to uploadFile as types 2 and 4 with the caption.
     * Any other or missing type, e.g. "application/zip", is uploaded as a document with an empty
     * label.
     */
    private void handleDocumentResult(Uri selectedDocument) {
        try {
            Logger.info(TAG, "onActivityResult: selectedDocument : " + selectedDocument);


            Cursor returnCursor = getContentResolver().query(selectedDocument, null, null, null, null);
            if (returnCursor == null) {
                AppUtils.getInstance().showToast(getString(R.string.file_not_found), this);
                return;
            }
            //retrieve file information
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
            // The cursor is read and closed before any upload starts, so no cursor stays open
            // across network calls.
            returnCursor.moveToFirst();
            String fileName = returnCursor.getString(nameIndex);
            long fileSize = returnCursor.getLong(sizeIndex);
            returnCursor.close();
            String mimeType = getContentResolver().getType(selectedDocument);
            List<String> wordFormats = Arrays.asList("application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            List<String> powerpointFormats = Arrays.asList("application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
            List<String> excelFormats = Arrays.asList("application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            String fileType = "";
            if (!TextUtils.isEmpty(mimeType)) {

                if (wordFormats.contains(mimeType))
                    fileType = "DOC";
                else if (powerpointFormats.contains(mimeType))
                    fileType = "PPT";
                else if (excelFormats.contains(mimeType))
                    fileType = "XLS";
                else if ("text/plain".equalsIgnoreCase(mimeType))
                    fileType = "TEXT";
                else if ("application/pdf".equalsIgnoreCase(mimeType))
                    fileType = "PDF";
                else if (mimeType.toLowerCase()
                        .contains("image")) {
                    uploadFile(selectedDocument, 2, messageInput.getText().toString().trim());
                    return;
                } else if (mimeType.toLowerCase()
                        .contains("video")) {
                    uploadFile(selectedDocument, 4, messageInput.getText().toString().trim());
                    return;
                }
            }
            JSONObject docJson = new JSONObject();
            docJson.put("docName", fileName);
            docJson.put("docSize", fileSize);
            docJson.put("docType", fileType);
            uploadDocument(selectedDocument, docJson);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Collects the audio file's name, size and formatted duration, then shows a confirmation
     * dialog where it can be previewed before upload.
     */
    public void handleAudioResult(Uri selectedAudio) {
        try {
            Cursor returnCursor = getContentResolver().query(selectedAudio, null, null, null, null);
            if (returnCursor == null) {
                AppUtils.getInstance().showToast(getString(R.string.file_not_found), this);
                return;
            }
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
            returnCursor.moveToFirst();
            String fileName = returnCursor.getString(nameIndex);
            long fileSize = returnCursor.getLong(sizeIndex);
            returnCursor.close();
            // The duration is measured from the picked file itself and stored as text in the
            // message, so rows can show it without loading the audio.
            String duration = MediaFormatUtils.formatDuration(MediaFormatUtils.getMediaDurationMs(this, selectedAudio.toString()));
            JSONObject audioJson = new JSONObject();
            audioJson.put("audioFileName", fileName);
            audioJson.put("audioFileSize", fileSize);
            audioJson.put("audioFileDuration", duration);
            showAudioConfirmation(selectedAudio.toString(), audioJson);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Continues a download after storage permission. If the file already exists under the
     * Downloads directory it is opened with ACTION_VIEW through the app's FileProvider with read
     * permission granted, but only when openAfterDownload is true. Otherwise the stored request is
     * enqueued and a receiver opens the file when that download completes.
     */
    private void openDownloadedFile() {

        try {
            if (AppUtils.getInstance().hasStoragePermission(this)) {
                AppUtils.getInstance().requestStoragePermission(this, 2205);
                return;
            }

            // The extension picks the MIME type, e.g. "report.pdf" gives ".pdf", then "pdf", then
            // the MIME type for PDF. A name with no dot makes substring(-1) throw, which the outer
            // catch logs, so nothing is opened or downloaded.
            String extension = downloadFileName.substring(downloadFileName.lastIndexOf("."));
            Logger.error(TAG, "fileName extension " + downloadFileName + " " + extension);
            File outputFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), downloadFileName);
            if (outputFile.exists()) {
                if (openAfterDownload) {
                    MimeTypeMap mime = MimeTypeMap.getSingleton();

                    String mimeType = mime.getMimeTypeFromExtension(extension.replace(".", ""));

                    Uri outputFileUri = FileProvider.getUriForFile(ChatActivity.this,
                            "com.app.nobrokerhood.provider", outputFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(outputFileUri, mimeType);

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        AppUtils.getInstance().showToast("No application found to open file", ChatActivity.this);
                    }

                }
            } else {
                final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                // The id returned here identifies this download in the receiver below.
                final long downloadId = downloadManager.enqueue(downloadRequest);
                if (openAfterDownload) {
                    AppUtils.getInstance().showGreenToast("Downloading", ChatActivity.this);
                }


                // Handles every download-complete broadcast. When opening is wanted, it queries
                // the status of its own download by id and, on success, opens the local file with
                // the MIME type the download manager reports.
                downloadReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        try {
                            if (openAfterDownload && DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                                long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                                DownloadManager.Query query = new DownloadManager.Query();
                                query.setFilterById(downloadId);
                                Cursor cursor = downloadManager.query(query);
                                if (cursor.moveToFirst() && DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                                    String mimeType = downloadManager.getMimeTypeForDownloadedFile(completedId);
                                    String path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                    path = path.replace("file://", "");
                                    Uri outputFileUri = FileProvider.getUriForFile(ChatActivity.this,
                                            "com.app.nobrokerhood.provider", new File(path));
                                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                    viewIntent.setDataAndType(outputFileUri, mimeType);
                                    viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    if (viewIntent.resolveActivity(getPackageManager()) != null) {
                                        startActivity(viewIntent);
                                    } else {
                                        AppUtils.getInstance().showToast("No application found to open file", ChatActivity.this);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }

                        // Its own download has finished, so this receiver is done with.
                        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId) {
                            unregisterReceiver(this);
                        }
                    }
                };

                // Registered once for each enqueue, while the download is not yet on disk, and
                // unregistered when that download completes.
                registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Listens for changes to each member's node under the thread's users so unread counts stay
     * current. Threads with type_v4 1 return early and get no listener; onDestroy removes the
     * listener.
     */
    private void listenUserCounts() {
        if (threadDetails != null && threadDetails.getDetails() != null && threadDetails.getDetails().getType_v4() != null && threadDetails.getDetails().getType_v4() == 1) {
            Logger.verbose("latest_user_list", "refreshCount return this is group chat");
            return;
        }


        Logger.verbose("latest_user_list", "refreshCount");
        userListRef = FirebaseDatabase.getInstance().getReference().child(DataKey.CHAT.value + "/" + chatSpace + "/" + DataKey.THREADS.value + "/" + threadKey + "/users");
        childListener = new com.google.firebase.database.ChildEventListener() {
            // Only changes to existing members update counts; added, removed and moved children
            // are ignored or just logged.
            @Override
            public void onChildChanged(com.google.firebase.database.DataSnapshot snapshot, String previousChildName) {
                Logger.verbose("latest_user_list", "Changed user_list:" + snapshot.toString());
                updateUserCountFromSnapshot(snapshot);

            }

            @Override
            public void onChildAdded(com.google.firebase.database.DataSnapshot snapshot, String previousChildName) {
                Logger.verbose("latest_user_list", "Add user_list:" + snapshot.toString());
            }

            @Override
            public void onChildRemoved(com.google.firebase.database.DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(com.google.firebase.database.DataSnapshot snapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                databaseError.toException().printStackTrace();
            }

        };

        userListRef.addChildEventListener(childListener);
    }

    /**
     * Sets the in-memory count of the member whose id matches uid, stopping at the first match.
     * This in-memory value is the base for the next +1 in sendMessage: if another member's count
     * drops to 0 after they read, the next send writes 1 rather than a stale value plus 1.
     */
    private void updateUserCount(String uid, Long count) {
        Logger.verbose("latest_user_list", "refreshUers" + uid);
        if (threadDetails != null && threadDetails.getUsersList().size() > 0) {
            for (int i = 0; i < threadDetails.getUsersList().size(); i++) {
                ThreadDetails.Users user = threadDetails.getUsersList().get(i);

                // my own count is never updated here
                if (myUserId.equalsIgnoreCase(uid) || !user.getUserId()
                        .equalsIgnoreCase(uid)) {
                    continue;
                }

                Logger.verbose("latest_user_list", "count chaged for user::" + uid);

                threadDetails.getUsersList().get(i)
                        .setCount(count);
                break;

            }
        }
    }

    /**
     * Writes 0 to threads/<thread key>/users/<my id>/count under the selected society's chat node.
     * Called from onStart and onPause, so the signed-in user's unread count for this thread is
     * cleared when the screen appears and again when it is left.
     */
    private void resetMyCount() {
        if (threadDetails != null && threadDetails.getFirebaseKey() != null && !TextUtils.isEmpty(myUserId)) {
            Logger.verbose("reset_my_count", "reset_my_count call");
            com.google.firebase.database.DatabaseReference databaseReference = com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("chat").child(AppUtils.getInstance().getSelectedSocietyId(this));
            Map<String, Object> userCount = new HashMap<String, Object>();
            userCount.put("threads/" + threadDetails.getFirebaseKey() + "/users/" + myUserId + "/count", 0);
            databaseReference.updateChildren(userCount).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                    if (task.isSuccessful()) {
                        Logger.verbose("reset_my_count",
                                "reset_my_count success");
                    } else {
                        Logger.error("reset_my_count", "not update");
                    }
                }
            });
        }
    }

    /**
     * Cancels any pending reset and posts a new one 1500 ms out, so the throttle reopens 1500 ms
     * after the latest typing write.
     */
    private void scheduleTypingReset() {
        try {
            if (chatConfig != null && !chatConfig.isEnableTypingIndicator()) {
                return;
            }
            if (typingResetHandler != null && typingResetRunnable != null) {
                typingResetHandler.removeCallbacks(typingResetRunnable);
            }

            typingResetHandler = new Handler();
            typingResetRunnable = () -> {
                isTypingSent = false;
            };

            typingResetHandler.postDelayed(typingResetRunnable, 1500);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows a preview dialog for a picked audio file: a play/stop button, a seek bar and a
     * duration label drive a MediaPlayer prepared synchronously. Send uploads the file with its
     * JSON, cancel just closes, and every way of closing releases the player.
     */
    private void showAudioConfirmation(final String uri, final JSONObject jsonObject) {
        try {
            LayoutInflater inflater = LayoutInflater.from(ChatActivity.this);
            View audioView = inflater.inflate(R.layout.dialog_audio_file_confirmation, null);


            TextView cancelView = audioView.findViewById(R.id.tvAudioCancel);
            TextView sendView = audioView.findViewById(R.id.tvAudioSend);
            final AppCompatSeekBar seekBar = audioView.findViewById(R.id.sb_audio);
            final ImageView playStopView = audioView.findViewById(R.id.ivAudioPlayStop);
            final TextView durationView = audioView.findViewById(R.id.tvAudioDuration);

            seekBar.setPadding(16, 0, 0, 0);

            Uri audioUri = Uri.parse(uri);
            final MediaPlayer player = new MediaPlayer();
            player.setDataSource(getApplicationContext(), audioUri);
            player.prepare();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    seekBar.setMax(player.getDuration());
                    durationView.setText(MediaFormatUtils.formatDuration(player.getDuration()));
                }
            });

            final Handler progressHandler = new Handler();
            // While playing, the runnable updates bar and label and re-posts itself; once playback
            // stops, it resets the bar to 0 and shows the full duration.
            final Runnable progressRunnable = new Runnable() {
                @Override
                public void run() {
                    if (player != null && player.isPlaying()) {
                        int current = player.getCurrentPosition();
                        seekBar.setProgress(current);
                        durationView.setText(MediaFormatUtils.formatDuration(current));
                        progressHandler.post(this);
                    } else {
                        seekBar.setProgress(0);
                        durationView.setText(MediaFormatUtils.formatDuration(player.getDuration()));
                    }
                }
            };

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setView(audioView);
            builder.setCancelable(true);
            final androidx.appcompat.app.AlertDialog dialog = builder.create();


            playStopView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (player.isPlaying()) {
                            // Pending progress updates are removed before pausing so the bar stops
                            // moving at once.
                            progressHandler.removeCallbacksAndMessages(null);
                            // Pause playing
                            player.pause();
                            playStopView.setImageResource(R.drawable.ic_play_grey);
                        } else {
                            playStopView.setImageResource(R.drawable.ic_stop_black_24dp);
                            player.start();
                            progressHandler.post(progressRunnable);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                }
            });

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek the player; progress set by the runnable is ignored.
                    if (fromUser) {
                        player.seekTo(progress);
                        durationView.setText(MediaFormatUtils.formatDuration(progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    playStopView.setImageResource(R.drawable.ic_play_grey);
                }
            });

            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            sendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadAudio(Uri.parse(uri), jsonObject);
                    dialog.dismiss();
                }
            });

            // The dismiss listener covers cancel, send and touches outside, so the player is
            // released exactly once in each case.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    progressHandler.removeCallbacksAndMessages(null);
                    player.release();
                }
            });

            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Plain text sent to the default society and to this thread's key from threadDetails.
     */
    private void sendText(String text) {
        sendText(text, null, null);
    }

    /**
     * The snapshot is one member's node, e.g. {count=3, status=member} for key u1, which calls
     * updateUserCount("u1", 3); a node without count changes nothing.
     */
    private void updateUserCountFromSnapshot(com.google.firebase.database.DataSnapshot snapshot) {
        Logger.verbose("latest_user_list", "Key:" + snapshot.getKey());

        HashMap value = (HashMap) snapshot.getValue();
        Logger.error("latest_user_list", "Map: " + value.toString() + "," + value.get("count"));
        if (value.containsKey("count")) {
            updateUserCount(snapshot.getKey(), (Long) value.get("count"));
        }
    }

    /**
     * Checks camera, then storage permission, requesting it when needed and returning. Then camera
     * and gallery offer three choices, camera alone offers two, and gallery alone opens the picker
     * without a dialog. Choices are matched by their label text, so labels and comparisons must
     * change together.
     */
    private void showAttachmentOptions(boolean camera, boolean gallery) {
        if (AppUtils.getInstance().lacksCameraPermissions(this)) {
            AppUtils.getInstance().requestCameraPermissions(this, 1205);
            return;
        }
        if (AppUtils.getInstance().hasStoragePermission(this)) {
            AppUtils.getInstance().requestStoragePermission(this, 1206);
            return;
        }
        CharSequence[] items = null;
        if (camera && gallery) {
            items = new CharSequence[]{"Take Picture", "Take Video", "Upload From gallery"};
        } else if (camera) {
            items = new CharSequence[]{"Take Picture", "Take Video"};
        } else if (gallery) {
            pickGalleryFile();
            return;
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Actions");
        final CharSequence[] choices = items;
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (choices[item].equals("Take Picture")) {
                    openCamera();
                } else if (choices[item].equals("Take Video")) {
                    openVideoCapture();
                } else if (choices[item].equals("Upload From gallery")) {
                    pickGalleryFile();
                }
            }
        });
        builder.show();
    }

    /**
     * Opens the zoomable full-screen viewer for an image or GIF URL.
     */
    private void openImagePreview(String imageUrl) {

        AppUtils.getInstance().showZoomImage(this, imageUrl);


    }

    /**
     * Turns the swiped row into the reply target and shows the reply bar. The header is "You" when
     * the message has no sender name, which is the case for the signed-in user's own messages.
     * Text messages (type 0) are unescaped and their mention ids replaced by names; any other type
     * shows "Attachment".
     */
    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int which, int position) {
        // The whole list is refreshed after the swipe.
        chatAdapter.notifyDataSetChanged();

        replyTarget = (ChatMessagesModel) chatAdapter.getItem(position);
        replyLayout.setVisibility(View.VISIBLE);

        replyHeaderText.setText(replyTarget.getSenderName() == null ? "You" : replyTarget.getSenderName());

        String replyBody = replyTarget.getType() == 0 ? org.apache.commons.lang3.StringEscapeUtils.unescapeJava(replyTarget.getPayload()) : "Attachment";

        AppUtils.getInstance().replaceMentionIds(new SpannableStringBuilder(replyBody), threadDetails.getUsersList(), replyDescText, mentionNames);
    }

    /**
     * Switches between loading and ready. Loading shows the spinner and hides the list, the input
     * area and all send controls. Ready reverses that, then hides the input again for a personal
     * thread (type_v4 2) whose contact's blockedId list contains the signed-in user's id.
     */
    private void showProgress(boolean show) {
        if (show) {
            progressLayout.setVisibility(View.VISIBLE);
            chatList.setVisibility(View.GONE);
            replyContainer.setVisibility(View.GONE);
            updateAttachmentIcons(false, true);
            Logger.verbose("scroll_to_last", "progress Visible");
        } else {
            progressLayout.setVisibility(View.GONE);
            Logger.verbose("scroll_to_last", "progress gone");
            chatList.setVisibility(View.VISIBLE);
            replyContainer.setVisibility(View.VISIBLE);
            updateAttachmentIcons(false, false);
            if (threadDetails != null && threadDetails.getDetails() != null && threadDetails.getDetails().getType_v4() != null && threadDetails.getDetails().getType_v4() == 2) {
                if (threadDetails.getUserContact() != null && threadDetails.getUserContact().getBlockedId() != null && threadDetails.getUserContact().getBlockedId().contains((AppUtils.getInstance().getAuthUserId(this)))) {
                    replyContainer.setVisibility(View.GONE);
                    updateAttachmentIcons(false, true);
                }
            }
        }
    }

    /**
     * Sends an uploaded or remote media URL as a message with an optional caption. A caption
     * ending with the whitespace resource has every occurrence of that resource removed and is
     * Java-escaped; other captions are sent unchanged. Types 2, 4 and 7 each build their own JSON
     * map and log an analytics event; any other type returns without sending. The message goes to
     * threadDetails' Firebase key because no thread key is passed.
     */
    public void sendMediaMessage(String fileUrl, int type, String message) {
        try {
            String whitespace = getString(R.string.whitespace);
            String formattedMessage = !TextUtils.isEmpty(message) && message.endsWith(whitespace) && message.contains(whitespace) ? org.apache.commons.lang3.StringEscapeUtils.escapeJava(message.replace(whitespace, "")) : message;
            if (!TextUtils.isEmpty(fileUrl)) {
                Map<String, Object> map = new HashMap<>();

                if (2 == type) {
                    int imageWidth = 260;
                    int imageHeight = 195;
                    map.put("image-width", imageHeight);
                    map.put("image-height", imageWidth);
                    // For images the same URL serves as both full image and thumbnail; bindMessage
                    // displays the thumbnail URL.
                    map.put("image-url", fileUrl);
                    map.put("thumbnail-url", fileUrl);
                    AppUtils.getInstance().logAnalyticsEvent("Chat", "AttachPhoto-" + threadType, new HashMap<String, String>());
                } else if (4 == type) {
                    map.put("video-url", fileUrl);
                    AppUtils.getInstance().logAnalyticsEvent("Chat", "AttachVideo-" + threadType, new HashMap<String, String>());
                } else if (7 == type) {
                    map.put("gif-url", fileUrl);
                    AppUtils.getInstance().logAnalyticsEvent("Chat", "AttachGif-" + threadType, new HashMap<String, String>());
                } else {
                    return;
                }
                // Gson serialises the map into the JSON string stored in the message's JSON field.
                String json = new com.google.gson.Gson().toJson(map);
                sendMessage(json, formattedMessage, type, null, null);
                hideReplyView();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows a typing label and hides it 3000 ms after the latest call; each call cancels the
     * previous hide, so a steady stream of typing events keeps it visible.
     */
    private void showTypingText(String text) {
        try {
            Logger.info(TAG, "typing init showTypingTextForDelay " + text);
            if (chatConfig != null && !chatConfig.isEnableTypingIndicator()) {
                return;
            }

            if (typingHandler != null && hideTypingRunnable != null) {
                typingHandler.removeCallbacks(hideTypingRunnable);
            }

            typingHandler = new Handler();
            hideTypingRunnable = () -> {
                hideTypingText();
                Logger.error(TAG, "typing stop typing difference");
            };

            typingText.setVisibility(View.VISIBLE);
            typingText.setText(text);
            typingHandler.postDelayed(hideTypingRunnable, 3000);

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Opens MediaPreviewActivity for a GIF; the preview returns under code 1994 with the URL and
     * the isContentUri flag. An empty URL is ignored.
     */
    private void openGifPreview(String gifUrl, boolean isUrl, boolean isContentUri) {
        try {
            if (TextUtils.isEmpty(gifUrl)) {
                return;
            }

            Intent intent = new Intent(this, MediaPreviewActivity.class);
            intent.putExtra("mediaType", "GIF");
            intent.putExtra("gifUrl", gifUrl);
            intent.putExtra("isForPosting", isUrl);
            intent.putExtra("isContentUri", isContentUri);
            startActivityForResult(intent, 1994);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Writes one message and updates the thread around it. A new key is generated with push()
     * under messages, and the message map holds server date, JSON, payload text, type, sender id,
     * sender name and an optional reply-of. One updateChildren call writes the message, the
     * thread's last-message entry and the counters, so they change together. A null group id means
     * the selected society and a null thread key means threadDetails' key.
     */
    private void sendMessage(String JSON, String message, int type, String sourceGroupID, String sourceThreadKey) {

        String fireBaseKey = TextUtils.isEmpty(sourceGroupID) ? AppUtils.getInstance().getSelectedSocietyId(this) : sourceGroupID;
        // This local threadKey hides the field for the rest of the method.
        String threadKey = TextUtils.isEmpty(sourceThreadKey) ? threadDetails.getFirebaseKey() : sourceThreadKey;

        com.google.firebase.database.DatabaseReference databaseReference = com.google.firebase.database.FirebaseDatabase
                .getInstance().getReference().child("chat").child(fireBaseKey + "/threads/" + threadKey);

        // push().getKey() only produces a time-ordered unique key; nothing is written until
        // updateChildren below.
        String messageKey = databaseReference.child("/messages").push().getKey();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(DataKey.DATE.value, ServerValue.TIMESTAMP);
        map.put(DataKey.JSON.value, JSON);
        map.put(DataKey.PAYLOAD.value, message);
        map.put(DataKey.TYPE.value, type);
        // A missing user id is read through the application context, as on the sendReply instance
        // where readIntentExtras never ran.
        if (TextUtils.isEmpty(myUserId)) {
            myUserId = AppUtils.getInstance().getAuthUserId(DoorAppController.getInstance());
        }
        map.put(DataKey.USER_FIREBASE_ID.value, myUserId);

        map.put(DataKey.USER_NAME.value, userName);

        if (replyTarget != null) {
            com.google.gson.Gson jsonEncoder = new com.google.gson.Gson();
            map.put(DataKey.REPLY_OF.value, jsonEncoder.toJson(replyTarget));
        }

        Map<String, Object> sendMessageMap = new HashMap<String, Object>();
        sendMessageMap.put("/" + DataKey.MESSAGES.value + "/" + messageKey, map);
        sendMessageMap.put(DataKey.LAST_MESSAGES.value, map);
        // For threads other than type_v4 1, each other member's count is raised by one from its
        // in-memory value and the sender's own count is written as 0. Example: two members, the
        // other at 2: "/users/<other>/count" becomes 3, the in-memory count becomes 3, and
        // "/users/<me>/count" becomes 0.
        if (threadDetails != null && threadDetails.getDetails() != null && threadDetails.getDetails().getType_v4() != null && threadDetails.getDetails().getType_v4() == 1) {
            Logger.verbose("latest_user_list", "latest_user_list going ifff");
        } else if (threadDetails != null) {
            Logger.verbose("latest_user_list", "latest_user_list going else");
            for (int i = 0; i < threadDetails.getUsersList().size(); i++) {
                ThreadDetails.Users user = threadDetails.getUsersList().get(i);
                if (!myUserId.equalsIgnoreCase(user.getUserId())) {
                    sendMessageMap.put("/users/" + user.getUserId() + "/count", user.getCount() + 1L);
                    user.setCount(user.getCount() + 1L);
                    threadDetails.getUsersList().set(i, user);
                } else {
                    Logger.verbose("current_open_thread", "my count reset:::");
                    sendMessageMap.put("/users/" + myUserId + "/count", 0);
                }
            }
        }

        // The write proceeds when Firebase login is reported or when there is no base context;
        // otherwise an authentication failure is shown and nothing is written.
        if (getBaseContext() == null || (ChatLoginManager.getInstance(this)
                .isFirebaseLoggedIn() || getBaseContext() == null)) {
            Logger.error(TAG, "send message path " + databaseReference.getRef());
            databaseReference.updateChildren(sendMessageMap).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                    if (task.isSuccessful()) {
                        Logger.error(TAG, "message sent");
                        Logger.verbose("sendMessageMap", "send successfully");
                    } else {
                        Logger.verbose("sendMessageMap", "not send ");
                    }
                }
            });
        } else {
            AppUtils.getInstance().showChatAuthFailure(this);
        }


    }

    /**
     * Opens the video player screen with the message's video URL; an empty URL shows a toast
     * instead.
     */
    private void openVideo(String videoUrl) {
        Logger.verbose("parsing_chat_messages", "videoUrl:" + videoUrl);
        if (!TextUtils.isEmpty(videoUrl)) {

            Intent intent = new Intent(ChatActivity.this, PlayVideoActivity.class);
            intent.putExtra("video_url", videoUrl);
            ChatActivity.this.startActivity(intent);
        } else {
            AppUtils.getInstance().showToast("Url not found", this);
        }
    }

    /**
     * Listens on the thread's details/typing node and shows a typing label for recent events from
     * other users. The group name is added only in group threads. Events from oneself, without
     * ids, or older than 5 seconds are ignored.
     */
    private void listenTyping() {
        //if typing is not enabled then no need to listen
        if (chatConfig != null && !chatConfig.isEnableTypingIndicator()) {
            return;
        }

        // The same path sendTypingStatus writes to, so both sides of a thread meet on one node.
        typingRef = FirebaseDatabase.getInstance()
                .getReference().child(DataKey.CHAT.value + "/" + chatSpace + "/" + DataKey.THREADS.value + "/" + threadKey + "/" + DataKey.DETAILS.value + "/" + DataKey.TYPING.value);
        if (typingListener != null) {
            typingRef.removeEventListener(typingListener);
            typingRef.addValueEventListener(null);
        }
        typingListener = new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.getValue() != null) {
                        Logger.error(TAG, "typing callBack onDataChange " + dataSnapshot.getValue());
                        ThreadDetails.Typing typing = dataSnapshot.getValue(ThreadDetails.Typing.class);

                        if (typing == null) {
                            return;
                        }
                        String userId = typing.getUserId();
                        String userName = typing.getUserName();
                        long updatedOn = typing.getUpdatedOn();

                        String typingText = "typing...";
                        if (isGroupThread() && !TextUtils.isEmpty(userName)) {
                            typingText = userName + " is typing...";
                        }

                        if (TextUtils.isEmpty(myUserId) || TextUtils.isEmpty(userId) || userId.equalsIgnoreCase(myUserId)) {
                            return;
                        }
                        // Compares the server timestamp with the device clock in whole seconds,
                        // truncated: an event 3 s old gives 3 and is shown, 4.9 s gives 4 and is
                        // shown, 7 s gives 7 and is ignored.
                        long timeDifference = (System.currentTimeMillis() - updatedOn) / 1000;
                        if (timeDifference < 5) {
                            Logger.error(TAG, "typing callback onDataChange timeDifference " + timeDifference);
                            showTypingText(typingText);
                        } else {
                            Logger.error(TAG, "typing callback onDataChange time difference is too much");
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }

            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

            }
        };

        typingRef.addValueEventListener(typingListener);
    }

    /**
     * Opens any audio file picker, or requests storage under code 2205 when hasStoragePermission
     * returns true; the picked file comes back under code 113.
     */
    private void pickAudioFile() {
        if (AppUtils.getInstance().hasStoragePermission(this)) {
            AppUtils.getInstance().requestStoragePermission(this, 2205);
            return;
        }

        Intent pickAudioIntent = new Intent();
        pickAudioIntent.setType("audio/*");
        pickAudioIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(pickAudioIntent, 113);
    }

    /**
     * Clears both the text and the visibility, so a hidden label holds no old name.
     */
    private void hideTypingText() {
        try {
            typingText.setVisibility(View.GONE);
            typingText.setText("");
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Downloads a static map image on an AsyncTask background thread with Apache HttpClient and
     * sets the bitmap on the main thread when done; any failure leaves the view as it was.
     */
    public void loadMapImage(final String url, final ImageView imageView) {
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                HttpClient httpclient = new DefaultHttpClient();
                HttpGet request = new HttpGet(url);
                InputStream in = null;
                Bitmap bitmapImage = null;
                try {
                    in = httpclient.execute(request).getEntity().getContent();
                    bitmapImage = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return bitmapImage;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.execute();

    }

    /**
     * Builds a new adapter for each set of suggestions and swaps it in. Passing true to
     * swapAdapter drops the old views rather than reusing them. The list is shown only when at
     * least one suggestion exists.
     */
    public void showMentionSuggestions(SuggestionsResult suggestions, String bucket) {
        try {
            List usersList = suggestions.getSuggestions();


            mentionsAdapter = new MentionAdapter(this, (List) suggestions.getSuggestions(), messageInput, mentionsList);

            mentionsList.swapAdapter(mentionsAdapter,
                    true);

            if (usersList != null && usersList.size() > 0) {
                displaySuggestions(true);


            } else {

                displaySuggestions(false);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Shows or hides the mention list; isDisplayingSuggestions reads back the same visibility.
     */
    @Override
    public void displaySuggestions(boolean display) {

        if (display) {
            mentionsList.setVisibility(View.VISIBLE);
        } else {
            mentionsList.setVisibility(View.GONE);
        }
    }

    /**
     * Receives which permission kinds are available and acts on the first that applies, in this
     * order: camera or gallery opens the attachment options, contacts opens the contact picker,
     * storage resumes the action picked by the pick flags.
     */
    @Override
    public void onFlags(Boolean cameraFlag, Boolean galleryFlag, Boolean contactsFlag, Boolean storageFlag) {
        if (cameraFlag || galleryFlag) {
            showAttachmentOptions(cameraFlag, galleryFlag);
        } else if (contactsFlag) {
            pickContact();
        } else if (storageFlag) {
            if (isDocumentPick)
                openDocumentPicker();
            else if (isAudioPick)
                pickAudioFile();
            else if (isImagePick)
                openDownloadedFile();
        }
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
    }

    /**
     * Adds Bold, Italic, Strikethrough and Monospace to the text-selection menu when formatting is
     * enabled and the input is not blank, and removes paste and share. The first six items are
     * then routed to onMenuItemClick; if the menu holds fewer than six, getItem throws, the error
     * is logged and the super call below is skipped.
     */
    @Override
    public void onActionModeStarted(ActionMode mode) {
        try {
            if (chatConfig.isEnableFormatting() && !TextUtils.isEmpty(messageInput.getText().toString().trim())) {
                Menu menu = mode.getMenu();
                actionMenu = menu;
                {
                    menu.add(0, 3, 5, TextStyle.BOLD.label);
                    menu.add(0, 4, 6, TextStyle.ITALIC.label);
                    menu.add(0, 5, 7, TextStyle.STRIKETHROUGH.label);
                    menu.add(0, 6, 8, TextStyle.MONOSPACE.label);
                }

                menu.removeItem(android.R.id.paste);
                menu.removeItem(android.R.id.shareText);

                menu.getItem(0).setOnMenuItemClickListener(this);
                menu.getItem(1).setOnMenuItemClickListener(this);
                menu.getItem(2).setOnMenuItemClickListener(this);
                menu.getItem(3).setOnMenuItemClickListener(this);
                menu.getItem(4).setOnMenuItemClickListener(this);
                menu.getItem(5).setOnMenuItemClickListener(this);
            }

            super.onActionModeStarted(mode);
        } catch (Exception e) {
            Logger.error(TAG, "menu index not found");
        }

    }

    /**
     * Handles only RESULT_OK, by request code: 111 contact, 1994 GIF, 113 audio, 2222 location,
     * 1205 camera photo, 1206 gallery, 1207 video, 112 document, 1219 group details.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {

            switch (requestCode) {
                case 111:
                    if (data != null && data.getData() != null) {
                        Uri contactUri = data.getData();
                        String[] projection = {ContactsContract.CommonDataKinds.Phone
                                .DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone
                                .NUMBER};
                        Cursor cursor = getContentResolver().query(contactUri, projection,
                                null, null, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone
                                        .DISPLAY_NAME);
                                int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone
                                        .NUMBER);
                                String name = cursor.getString(nameIndex);
                                String number = cursor.getString(numberIndex);
                                Logger.info(TAG, "onActivityResult: onContactSelected : " + name + " " + number);
                                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(number)) {
                                    // The name's first letter is upper-cased and spaces are
                                    // removed from the number, e.g. "sam" and "12 34 56" become
                                    // "Sam" and "123456".
                                    showContactConfirmation(name.substring(0, 1).toUpperCase() + name.substring(1), number.replaceAll(" ", ""));
                                }
                            }
                            cursor.close();
                        }
                    }
                    break;
                case 1994:
                    Logger.info(TAG, "startActivityForResult inside GIF");
                    if (data != null && data.hasExtra("gifUrl")) {
                        String gifUrl = data.getStringExtra("gifUrl");
                        // Content URIs from the keyboard are uploaded to Storage first; remote GIF
                        // links are sent as they are.
                        boolean isUrl = data.getBooleanExtra("isContentUri", false);
                        if (isUrl) {
                            uploadFile(Uri.parse(gifUrl), 7, "");
                        } else {
                            sendMediaMessage(gifUrl, 7, "");
                        }

                    }
                    break;
                case 113:
                    handleAudioResult(data.getData());
                    break;
                case 2222:
                    if (data != null && data.hasExtra("lat")) {

                        // Both coordinates default to 0.0 when absent; the address becomes the
                        // message's payload text.
                        double lon = Double.valueOf(data.getDoubleExtra("long", 0.0));
                        double lat = Double.valueOf(data.getDoubleExtra("lat", 0.0));
                        String address = data.getStringExtra("address");

                        sendLocation(lat, lon, address, threadKey);
                    }
                    break;
                case 1205:
                    handleCapturedImage(data);
                    break;
                case 1206:
                    handlePickedImage(data);
                    break;
                case 1207:
                    uploadFile(data.getData(), 4, messageInput.getText().toString().trim());
                    break;
                case 112:
                    handleDocumentResult(data.getData());
                    break;
                case 1219:
                    // Leaving the group from the details screen closes this chat as well.
                    if (data != null && data.hasExtra("left_group") && data.getBooleanExtra("left_group", false)) {
                        finish();
                        return;
                    }

                    // Name, picture, description and type from the details screen overwrite the
                    // current thread details, and the title is updated when a name is present.
                    if (data.hasExtra("thread_info")) {
                        ThreadDetails details = data.getParcelableExtra("thread_info");
                        if (details != null && details.getDetails() != null) {
                            threadDetails.getDetails().setName(details.getDetails().getName());
                            threadDetails.getDetails().setPictureURL(details.getDetails().getPictureURL());
                            threadDetails.getDetails().setGroupDescription(details.getDetails().getGroupDescription());
                            threadDetails.getDetails().setType_v4(details.getDetails().getType_v4());

                            if (details.getDetails().getName() != null) {
                                titleText.setText(details.getDetails().getName());
                            }
                        }

                    }

                    // Members are rebuilt from the returned contacts: isAdmin 1 becomes OWNER,
                    // everything else MEMBER, each with count 0. An empty result keeps the current
                    // member list.
                    if (data.hasExtra("bundleListModel")) {
                        List<UserContact> userContacts = data.getParcelableArrayListExtra("bundleListModel");
                        ArrayList<ThreadDetails.Users> usersList = new ArrayList<>();

                        if (userContacts != null && userContacts.size() > 0) {
                            for (UserContact userCont : userContacts) {
                                if (userCont != null) {
                                    ThreadDetails.Users user = new ThreadDetails.Users();

                                    if (userCont.getIsAdmin() == 1) {
                                        user.setStatus(DataKey.OWNER.toString());
                                    } else {
                                        user.setStatus(DataKey.MEMBER.toString());
                                    }
                                    user.setUserId(userCont.getFirebaseId());
                                    user.setCount(0L);
                                    usersList.add(user);

                                    Logger.verbose("updated_user_info", "User Status:" + userCont.getIsAdmin());
                                }
                            }
                        }

                        if (usersList.size() > 0) {
                            threadDetails.setUsersList(usersList);
                        }
                    }

                    break;
            }
        }
    }

    /**
     * Asks for confirmation with "Name: number" before sending a contact; Send calls sendContact
     * and Cancel just closes.
     */
    public void showContactConfirmation(String name, String number) {

        try {
            androidx.appcompat.app.AlertDialog.Builder
                    builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle("Send Contact");
            builder.setCancelable(true);
            builder.setMessage(name + ": " + number);


            builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    sendContact(name, number);

                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a contact as JSON with contactName and contactNumber, type 8, to this screen's thread,
     * then clears the reply and the input. It proceeds when the network is connected or there is
     * no base context, and otherwise shows a toast.
     */
    public void sendContact(String name, String number) {

        try {
            if (getBaseContext() == null || AppUtils.getInstance().isNetworkConnected(this)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("contactName", name);
                jsonObject.put("contactNumber", number);
                String JSON = jsonObject.toString();
                AppUtils.getInstance().logAnalyticsEvent("Chat", "SendMessage-" + threadType, new HashMap<String, String>());
                sendMessage(JSON, "", 8, null, threadKey);

                hideReplyView();
                clearInputText();
            } else {
                AppUtils.getInstance().showToast(getString(R.string.internet_not_available), this);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Sends a location as Gson JSON with lat and lon, type 10, using the address as the message
     * text; offline, only a toast is shown.
     */
    public void sendLocation(Double lat, Double lng, String message, String threadKey) {
        if (getBaseContext() == null || AppUtils.getInstance().isNetworkConnected(this)) {
            Map<String, Object> map = new HashMap<>();
            map.put("lat", lat);
            map.put("lon", lng);

            com.google.gson.Gson jsonEncoder = new com.google.gson.Gson();
            String JSON = jsonEncoder.toJson(map);

            AppUtils.getInstance().logAnalyticsEvent("Chat", "SendLocation-" + threadType, new HashMap<String, String>());

            sendMessage(JSON, message, 10, null, threadKey);
        } else {
            AppUtils.getInstance().showToast(getString(R.string.internet_not_available), this);
        }
    }

    /**
     * An open dialog held in activeDialog is closed first; only otherwise does Back leave the
     * screen.
     */
    @Override
    public void onBackPressed() {

        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Dispatches clicks by view id; several attachment options only record the pending action and
     * ask for permission, and the actual picker is opened from the permission result.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.back_image_view:
                finish();
                break;

            case R.id.userMessageEditText:
                if (emojiPopup != null && emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                }
                break;

            // The button closes an open popup and otherwise toggles it open.
            case R.id.emojiRelativeLayout:
                if (emojiPopup != null && emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                } else {
                    emojiPopup.toggle();
                }

                break;

            // Converts the input into the stored text. For each mention span whose visible text
            // still equals the user's name, that name is replaced by "@[userId:<id>]", e.g. "hi
            // Sam" with a span for user u1 becomes "hi @[userId:u1]". String.replace swaps every
            // occurrence of the name in the text, not only the span. Text ending with the
            // whitespace resource has that resource removed, and the result is Java-escaped and
            // sent.
            case R.id.sendMessageImageView:
                Logger.error(TAG, "send message clicked");
                String whitespace = getString(R.string.whitespace);
                if (!TextUtils.isEmpty(messageInput.getText().toString().trim())) {

                    List<MentionSpan> users = messageInput.getMentionsText().getMentionSpans();

                    String finalText = "";
                    if (messageInput.getText() != null) {
                        finalText = messageInput.getText().toString().trim();
                    }

                    Logger.info(TAG, "onClick messageText: " + finalText);
                    for (MentionSpan user : users) {
                        int start = messageInput.getText().getSpanStart(user);
                        int end = messageInput.getText().getSpanEnd(user);

                        String currentText = messageInput.getText().subSequence(start, end).toString();
                        Logger.info(TAG, "onClick currentText: " + start + " " + end + " " + currentText);

                        UsersMentionModel usersMentionModel = (UsersMentionModel) user.getMention();

                        Logger.info(TAG, "onClick modelData: " + usersMentionModel.getUserName() + " " + usersMentionModel.getUserId());
                        String userId = "@[userId:" + usersMentionModel.getUserId() + "]";
                        // add replacements for each mention
                        if (currentText.equals(usersMentionModel.getUserName()))
                            finalText = finalText.replace(currentText, userId);
                    }

                    Logger.info(TAG, "onClick finalText: " + finalText);
                    sendText(org.apache.commons.lang3.StringEscapeUtils.escapeJava(finalText
                            .endsWith(whitespace) ? finalText
                            .replace(whitespace, "") : finalText));
                    hideReplyView();
                }
                break;
            // Clears the reply target even when the bar is already hidden.
            case R.id.closeReplyImageView:
                replyTarget = null;
                if (replyLayout.getVisibility() == View.VISIBLE) {
                    replyTarget = null;
                    replyLayout.setVisibility(View.GONE);
                }
                break;

            // The flags are set before the permission request so the result opens the document
            // picker.
            case R.id.llDocument:
                isDocumentPick = true;
                isAudioPick = false;
                isImagePick = false;
                AppUtils.handlePermissionRequest(this, "permission_write", Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;

            // The flags are set before the permission request so the result opens the audio
            // picker.
            case R.id.llAudio:
                isDocumentPick = false;
                isAudioPick = true;
                isImagePick = false;
                AppUtils.handlePermissionRequest(this, "permission_write", Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;

            case R.id.llContact:
                AppUtils.handlePermissionRequest(this, "permission_contacts", Manifest.permission.READ_CONTACTS);
                break;

            // The chosen place returns under code 2222 with lat, long and address.
            case R.id.llLocation:
                Intent locationIntent = new Intent(this, MapActivity.class);
                startActivityForResult(locationIntent, 2222);
                break;

            case R.id.llCamera:
                AppUtils.handlePermissionRequest(this, "permission_camera", Manifest.permission.CAMERA);
                break;

            case R.id.llGallery:
                AppUtils.handlePermissionRequest(this, "permission_gallery", Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;

            case R.id.ivAttachment:
                if (isDisplayingSuggestions()) {
                    displaySuggestions(false);
                }
                if (attachmentsGrid.getVisibility() != View.VISIBLE) {
                    toggleAttachmentsPanel();
                }
                break;

            // Groups (type_v4 1 or 3) open group details, which return under code 1219; other
            // threads get a popup with Block.
            case R.id.add_image_view:
            case R.id.title_text_view:
                if (threadDetails != null && threadDetails.getDetails() != null && threadDetails.getDetails().getType_v4() != null && (threadDetails.getDetails().getType_v4() == 1 || threadDetails.getDetails().getType_v4() == 3)) {
                    Intent groupIntent = new Intent(this, GroupDetailActivity.class);
                    groupIntent.putExtra("bundle_key", threadDetails);
                    startActivityForResult(groupIntent, 1219);
                } else {
                    androidx.appcompat.widget.PopupMenu popup = new androidx.appcompat.widget.PopupMenu(this, view);
                    popup.getMenu().add("Block");
                    popup.getMenu().getItem(0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            String currentUserUid = AppUtils.getInstance().getAuthUserId(ChatActivity.this);

                            // Without a known other user there is nobody to block, so the tap does
                            // nothing.
                            if (threadDetails.getUserContact() == null) {
                                return false;
                            }
                            String otherUid = threadDetails.getUserContact().getFirebaseId();
                            chatSpace = AppUtils.getInstance().getSelectedSocietyId(ChatActivity.this);
                            database = FirebaseDatabase.getInstance();

                            final com.google.firebase.database.DatabaseReference databaseReference = database
                                    .getReference().child(DataKey.CHAT.value + "/" + chatSpace);
                            final Map<String, Object> map = new HashMap<String, Object>();

                            // One multi-path update records the block on both users and deletes
                            // the thread; a null value in updateChildren removes that node.
                            map.put(DataKey.USERS.value + "/" + otherUid + "/blockedBy/" + currentUserUid, Boolean.TRUE);
                            map.put(DataKey.USERS.value + "/" + currentUserUid + "/blockedId/" + otherUid, Boolean.TRUE);
                            map.put(DataKey.THREADS.value + "/" + threadKey, null);

                            final ProgressDialog progressDialog = new ProgressDialog(ChatActivity.this);
                            progressDialog.setMessage("Loading...");
                            progressDialog.show();

                            databaseReference.updateChildren(map).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                                    progressDialog.dismiss();
                                    if (task.isSuccessful()) {
                                        // On success the input is hidden and the screen closes; on
                                        // failure a generic error toast is shown and the thread
                                        // stays.
                                        replyContainer.setVisibility(View.GONE);
                                        updateAttachmentIcons(false, true);
                                        finish();
                                        AppUtils.getInstance().showGreenToast("User Blocked Successfully", ChatActivity.this);
                                    } else {
                                        AppUtils.getInstance().showToast(ChatActivity.this.getResources().getString(R.string.something_went_wrong), ChatActivity.this);
                                    }
                                }
                            });


                            Logger.error(TAG, "my id : " + currentUserUid);
                            Logger.error(TAG, "to id : " + otherUid);
                            Logger.error(TAG, "clicked menu");
                            return false;
                        }
                    });
                    popup.show();
                }
                break;

            // Needs a network connection. With camera and storage permission both granted, the
            // options open at once. Otherwise, when a "never ask again" flag was stored for camera
            // or gallery (written in onRequestPermissionsResult), the denied dialog is shown with
            // camera taking priority; if neither flag is set, a permission explanation dialog is
            // shown whose confirm opens the options.
            case R.id.cameraRelativeLayout:
                if (!AppUtils.getInstance().isNetworkConnected(this)) {
                    AppUtils.getInstance().showToast(getString(R.string.internet_not_available), this);
                    return;
                }
                boolean storagePermission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                boolean cameraPermission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                if (cameraPermission && storagePermission) {
                    showAttachmentOptions(true, true);
                    return;
                } else {
                    boolean cameraDenied = PreferenceStore.getInstance().getBoolean(this, "permission_camera", false);
                    boolean galleryDenied = PreferenceStore.getInstance().getBoolean(this, "permission_gallery", false);
                    if (cameraDenied || galleryDenied) {
                        PermissionDialogFragment permissionDialogFragment = new PermissionDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("bundle_key", "denied");
                        String key = "";
                        if (cameraDenied) {
                            key = "permission_camera";
                        } else if (galleryDenied) {
                            key = "permission_gallery";
                        }
                        bundle.putString("bundleTitleKey", key);
                        permissionDialogFragment.setArguments(bundle);
                        permissionDialogFragment.show(getSupportFragmentManager(), PermissionDialogFragment.class
                                .getName());

                    } else {
                        PermissionDialogFragment permissionDialogFragment = new PermissionDialogFragment();
                        permissionDialogFragment.setPermissionCallback(new ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                showAttachmentOptions(true, true);
                            }
                        });

                        Bundle bundle = new Bundle();
                        bundle.putString("bundle_key", "permission");
                        bundle.putString("bundleTitleKey", "permission_gallery");
                        permissionDialogFragment.setArguments(bundle);
                        permissionDialogFragment.show(getSupportFragmentManager(), PermissionDialogFragment.class
                                .getName());
                    }
                }
                break;

        }
    }

    /**
     * Plays a voice note in its row. When a copy exists in the Downloads directory and passes the
     * path check it is played through the FileProvider URI, otherwise the URL is streamed.
     * Preparation is asynchronous; when ready, the row's seek bar gets the duration, the icon
     * turns to stop and progress updates start. Errors and completion both end in stopAudio.
     */
    public void playAudio(String url, String fileName) {
        try {

            File outputFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
            String initialUrl = url;
            if (isInDownloadsDir(fileName) && outputFile.exists()) {
                Uri outputFileUri = FileProvider.getUriForFile(ChatActivity.this,
                        "com.app.nobrokerhood.provider", outputFile);

                initialUrl = outputFileUri.toString();
            }

            Uri audioUri = Uri.parse(initialUrl);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(getApplicationContext(), audioUri);
            mediaPlayer.prepareAsync();

            //create progress handler
            playerHandler = new Handler();
            // Re-posts itself while playing to move the row's bar and time; once playback stops it
            // resets the bar and shows the total duration.
            playerProgressRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        int current = mediaPlayer.getCurrentPosition();
                        playingHolder.audioSeekBar.setProgress(current);
                        playingHolder.audioDurationText.setText(MediaFormatUtils.formatDuration(current));
                        playerHandler.post(this);
                    } else {
                        playingHolder.audioSeekBar.setProgress(0);
                        playingHolder.audioDurationText.setText(MediaFormatUtils.formatDuration(mediaPlayer.getDuration()));
                    }
                }
            };

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    stopAudio();
                    AppUtils.getInstance().showToast("Error playing file. Please try again", DoorAppController.getInstance());
                    return false;
                }
            });

            playingHolder.audioLoading.setVisibility(View.VISIBLE);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer preparedPlayer) {
                    playingHolder.audioSeekBar.setMax(preparedPlayer.getDuration());
                    playingHolder.audioDurationText.setText(MediaFormatUtils.formatDuration(preparedPlayer.getDuration()));
                    playingHolder.audioLoading.setVisibility(View.INVISIBLE);
                    playingHolder.audioPlayImage.setImageResource(R.drawable.ic_stop_black_24dp);
                    mediaPlayer.start();
                    playerHandler.post(playerProgressRunnable);
                }
            });

            // Only user drags seek; the runnable's own setProgress calls pass fromUser false and
            // are ignored.
            playingHolder.audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (mediaPlayer != null && fromUser) {
                        mediaPlayer.seekTo(progress);
                        playingHolder.audioDurationText.setText(MediaFormatUtils.formatDuration(progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer completedPlayer) {
                    stopAudio();
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Stops in-list playback and returns the row to its idle look. Callbacks are removed before
     * the player is released, so a queued update never touches a released player. Nulling the four
     * fields lets the next playAudio start fresh, and a second call with nothing playing does
     * nothing.
     */
    public void stopAudio() {
        try {

            if (mediaPlayer != null) {

                playerHandler.removeCallbacksAndMessages(null);


                playingHolder.audioSeekBar.setProgress(0);
                // Detaching the listener stops later drags on this row from seeking a released
                // player.
                playingHolder.audioSeekBar.setOnSeekBarChangeListener(null);
                playingHolder.audioLoading.setVisibility(View.INVISIBLE);
                playingHolder.audioDurationText.setText(MediaFormatUtils.formatDuration(mediaPlayer.getDuration()));
                playingHolder.audioPlayImage.setImageResource(R.drawable.ic_play_grey);

                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                playerHandler = null;
                playerProgressRunnable = null;
                playingHolder = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * The order matters: readIntentExtras sets ids and details, initViews finds views,
     * loadThreadDetails sets threadKey, then Storage is prepared before any upload, the adapter is
     * built and started, and counters, typing, map key and mentions follow. Any exception is
     * logged and leaves the screen partly set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_chat_sdk_activity_chat);
        try {
            Logger.verbose("time_taking_process", "ChatActivity onCreateView Start");
            readIntentExtras();
            initViews();
            loadThreadDetails();
            setClickListeners();

            storage = FirebaseStorage.getInstance();
            storageRef = storage.getReference();


            setupChatList();
            chatAdapter.startListening();

            recorderHelper = new RecordingHelper(this, recordingHintText, recordingHintImageView, messageInput);
            listenUserCounts();
            listenTyping();
            configureKey = new ConfigureKey();
            configureKey.setMapStaticApiKey(getString(R.string.static_map_key));
            // The default passed to getObject is a ConfigureKey holding the string-resource key,
            // so that key is used whenever the preference is absent.
            configureKey = PreferenceStore.getInstance().getObject(getApplicationContext(), "configuration_key", new com.google.gson.Gson().toJson(configureKey), ConfigureKey.class);
            setupMentions();
            Logger.verbose("time_taking_process", "ChatActivity onCreateView end");

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Clears the app controller's open thread so a later screen does not reuse it, stops the
     * adapter and removes the users and typing listeners.
     */
    @Override
    protected void onDestroy() {
        try {
            if (!TextUtils.isEmpty(DoorAppController.getInstance().getCurrentThreadKey())) {
                DoorAppController.getInstance().setCurrentThreadKey(null);
                DoorAppController.getInstance().setCurrentChatSpace(null);
            }
            super.onDestroy();
            chatAdapter.stopListening();
            if (userListRef != null && childListener != null) {
                userListRef.removeEventListener(childListener);
            }

            if (typingRef != null && typingListener != null) {
                typingRef.removeEventListener(typingListener);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Formats the selected text: the input is split into before, selected and after parts, e.g.
     * "say hello now" with selection 4 to 9 gives "say ", "hello" and " now". The matching span
     * and marker flag are handed to TextFormatter. Titles are matched by the literal strings, so
     * the TextStyle labels added in onActionModeStarted must read Bold, Italic, Strikethrough and
     * Monospace. Monospace needs API 28, where TypefaceSpan takes a Typeface.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        try {
            if (chatConfig.isEnableFormatting()) {
                int selectionStart = messageInput.getSelectionStart();
                int selectionEnd = messageInput.getSelectionEnd();

                SpannableStringBuilder selectedTextString = new SpannableStringBuilder(messageInput.getText().subSequence(selectionStart, selectionEnd));
                SpannableStringBuilder textBeforeString = new SpannableStringBuilder(messageInput.getText()
                        .subSequence(0, selectionStart));
                SpannableStringBuilder textAfterString = new SpannableStringBuilder(messageInput.getText()
                        .subSequence(selectionEnd, messageInput
                                .length()));
                if (item.getTitle().equals("Bold")) {

                    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                    isBoldEnabled = true;
                    formattingHelper.setAsterisk(true);
                    formattingHelper.toggleSpan(messageInput, boldSpan, selectedTextString, textBeforeString, textAfterString);
                }
                if (item.getTitle().equals("Italic")) {
                    StyleSpan italicSpan = new StyleSpan(Typeface.ITALIC);
                    isItalicEnabled = true;
                    formattingHelper.setUnderscore(true);
                    formattingHelper.toggleSpan(messageInput, italicSpan, selectedTextString, textBeforeString, textAfterString);
                }
                if (item.getTitle().equals("Strikethrough")) {
                    StrikethroughSpan strikeSpan = new StrikethroughSpan();
                    isStrikeEnabled = true;
                    formattingHelper.setTilde(true);
                    formattingHelper.toggleSpan(messageInput, strikeSpan, selectedTextString, textBeforeString, textAfterString);

                }
                if (item.getTitle().equals("Monospace")) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        TypefaceSpan monoSpace = new TypefaceSpan(Typeface.MONOSPACE);
                        isMonospaceEnabled = true;
                        formattingHelper.setBacktick(true);
                        formattingHelper.toggleSpan(messageInput, monoSpace, selectedTextString, textBeforeString, textAfterString);
                    }
                }

            }
        } catch (Exception e) {
            Logger.logException(e);
        }


        // Whatever the format handling did, the item is also passed on to the default menu
        // handling.
        return super.onMenuItemSelected(item.getItemId(), item);
    }

    /**
     * Leaving the screen stops playback, marks the chat hidden and clears the signed-in user's
     * unread count for this thread.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopAudio();
        isChatVisible = false;
        resetMyCount();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Sorts each requested permission into three cases: rationale wanted (logged only), granted
     * (sets the matching flag), or neither, where a preference flag is stored that the camera
     * button reads as "never ask again". Then it acts: camera and storage with code 2204, 2205 or
     * 2206 open capture, gallery or video; otherwise contacts opens the picker, and storage
     * resumes the pending pick. A storage-only request made with 2205 has no camera grant, so it
     * falls through to the pick flags.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isCameraAllowed = false;
        boolean isStorageAllowed = false;
        boolean isContactAllowed = false;
        boolean isFileAccessAllowed = false;

        for (String permission : permissions) {
            boolean showRationale = androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            if (showRationale) {
                Logger.error("denied", permission);
            } else if (androidx.core.content.ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                Logger.error("allowed", permission);
                switch (permission) {
                    case Manifest.permission.CAMERA:
                        isCameraAllowed = true;
                        break;

                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        isStorageAllowed = true;
                        isFileAccessAllowed = true;
                        break;

                    case Manifest.permission.READ_CONTACTS:
                        isContactAllowed = true;
                        break;
                }


            } else {
                Logger.error("set to never ask again", permission);
                //set to never ask again
                switch (permission) {
                    case Manifest.permission.CAMERA:
                        PreferenceStore.getInstance().putBoolean(this, "permission_camera", Boolean.TRUE);
                        break;

                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        // A storage denial marks both the gallery and write keys, the two keys the
                        // callers pass for that permission.
                        PreferenceStore.getInstance().putBoolean(this, "permission_gallery", Boolean.TRUE);
                        PreferenceStore.getInstance().putBoolean(this, "permission_write", Boolean.TRUE);
                        break;

                    case Manifest.permission.READ_CONTACTS:
                        PreferenceStore.getInstance().putBoolean(this, "permission_contacts", Boolean.TRUE);
                        break;
                }
            }
        }


        if (isCameraAllowed && isStorageAllowed && requestCode == 2204) {
            openImageCapture();
        } else if (isCameraAllowed && isStorageAllowed && requestCode == 2205) {
            openGalleryPicker();
        } else if (isCameraAllowed && isStorageAllowed && requestCode == 2206) {
            openVideoRecorder();
        } else if (isContactAllowed) {
            pickContact();
        } else if (isFileAccessAllowed) {
            if (isDocumentPick)
                openDocumentPicker();
            else if (isAudioPick)
                pickAudioFile();
            else if (isImagePick)
                openDownloadedFile();
        }
    }

    /**
     * Marks the chat as in the foreground for the static isChatVisible flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isChatVisible = true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        Logger.verbose("checking_flow_calls", "onStart");
        // Clears the signed-in user's unread count each time the screen becomes visible.
        resetMyCount();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.verbose("checking_flow_calls", "onStop");
    }

    /** A notification's inline reply: sent to the thread through this screen's own sending path, on the given context. */
    public static void sendReply(Context context, String message, String societyId, String threadId) {
        // This instance never runs onCreate, so only fields set at construction exist; the passed
        // society and thread ids override the defaults in sendMessage, myUserId is read from the
        // application context, and clearInputText skips its missing view.
        ChatActivity sender = new ChatActivity();
        sender.attachBaseContext(context);
        sender.sendText(message, societyId, threadId);
    }

    /**
     * Wraps the text as {"text": " <message>"} with a leading space, escaped by JSONObject.quote,
     * e.g. "hi" becomes {"text": " hi"}, and sends it as type 0 with the raw message as payload.
     * The second and third arguments reach sendMessage as the group id and thread key, with null
     * meaning the defaults. Offline, only a toast is shown.
     */
    public void sendText(String message, String replyOfKey, String replyOfMessageText) {

        if (getBaseContext() == null || AppUtils.getInstance().isNetworkConnected(this)) {
            String JSON = "{\"text\": " + JSONObject.quote(" " + message) + "}";
            AppUtils.getInstance().logAnalyticsEvent("Chat", "SendMessage-" + threadType, new HashMap<String, String>());
            sendMessage(JSON, message, 0, replyOfKey, replyOfMessageText);
            clearInputText();
        } else {
            AppUtils.getInstance().showToast(getString(R.string.internet_not_available), this);
        }
    }

    /**
     * Inner class so each row can reach the adapter's snapshots, the list and the activity's
     * playback and download state.
     */
    public class ChatMessageViewHolder extends RecyclerView.ViewHolder {
        public ImageView userSentImage, readReceiptImage, mapImage, audioPlayImage, replyImage;
        public TextView contentText;
        public TextView timeText;
        public TextView senderNameText;
        public TextView timeStampText;
        public TextView generalMessageText;
        public TextView replyTitleText;
        public TextView replyBodyText;
        public TextView contactNameText;
        public TextView addContactText;
        public TextView docNameText, docInfoText, audioDurationText;
        private LinearLayout messageLayout;
        private RelativeLayout videoLayout, mapLayout, contactLayout, docLayout, audioRowLayout, replyItemLayout;
        private ProgressBar audioLoading;
        private SeekBar audioSeekBar;
        /**
         * Row last tinted by this holder's reply tap; its tint is reset before a new target is
         * tinted.
         */
        private ChatMessageViewHolder highlightedHolder;


        public ChatMessageViewHolder(View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.txt_content);
            timeText = itemView.findViewById(R.id.txt_time);
            senderNameText = itemView.findViewById(R.id.senderNameTextView);
            timeStampText = itemView.findViewById(R.id.timeTextView);
            userSentImage = itemView.findViewById(R.id.userSendedImageView);
            videoLayout = itemView.findViewById(R.id.videoRelativeLayout);
            readReceiptImage = itemView.findViewById(R.id.readRecipientImageView);
            generalMessageText = itemView.findViewById(R.id.generalMessageTextView);
            messageLayout = itemView.findViewById(R.id.messageLinearLayout);
            mapLayout = itemView.findViewById(R.id.mapRelativeLayout);
            mapImage = itemView.findViewById(R.id.imgMap);
            contactLayout = itemView.findViewById(R.id.rlContact);
            contactNameText = itemView.findViewById(R.id.tvContactName);
            addContactText = itemView.findViewById(R.id.tvAddToContacts);
            docLayout = itemView.findViewById(R.id.rlDoc);
            docNameText = itemView.findViewById(R.id.tvDocName);
            docInfoText = itemView.findViewById(R.id.tvDocTypeAndSize);
            audioRowLayout = itemView.findViewById(R.id.rlAudio);
            TextView audioName = itemView.findViewById(R.id.tvAudioName);
            TextView audioSize = itemView.findViewById(R.id.tvAudioSize);
            audioSeekBar = itemView.findViewById(R.id.sbAudio);
            audioPlayImage = itemView.findViewById(R.id.ivAudioPlayStop);
            audioDurationText = itemView.findViewById(R.id.tvAudioDuration);
            audioLoading = itemView.findViewById(R.id.pbAudioLoading);
            replyItemLayout = itemView.findViewById(R.id.replyItemRelativeLayout);
            replyTitleText = itemView.findViewById(R.id.replyTitleTextView);
            replyBodyText = itemView.findViewById(R.id.replyDescTextView);
            replyImage = itemView.findViewById(R.id.replyImageView);
            if (replyItemLayout != null) {
                // Tapping a reply preview searches from newest to oldest for the message whose key
                // equals this row's reply-of key, scrolls to the first match and briefly
                // highlights it; if none is loaded, only the position is logged.
                replyItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = chatAdapter.getSnapshots().size() - 1; i >= 0; i--) {
                            ChatMessagesModel model = (ChatMessagesModel) chatAdapter.getSnapshots().get(i);
                            ChatMessagesModel myModel = (ChatMessagesModel) chatAdapter.getSnapshots().get(getLayoutPosition());

                            if (model != null && model.getMessageKey() != null && myModel != null && myModel.getMessageKey() != null && myModel.getReplyOf().getMessageKey() != null && myModel
                                    .getReplyOf()
                                    .getMessageKey()
                                    .equalsIgnoreCase(model.getMessageKey())) {
                                // scroll to the replied message
                                Logger.error(TAG, "scroll to position : " + i);
                                chatList.scrollToPosition(i);
                                highlightReplyTarget(i);
                                return;
                            }
                        }
                        Logger.error(TAG, "position : " + getLayoutPosition());
                    }
                });
            }
        }

        /**
         * Returns null when the row at that position is not laid out, for example right after a
         * scroll request.
         */
        private ChatMessageViewHolder findHolderAt(int position) {
            return (ChatMessageViewHolder) chatList.findViewHolderForAdapterPosition(position);
        }

        /**
         * Resets the previous highlight to white and tints the target light grey. If the target is
         * not laid out yet, one retry runs after 600 ms. The tint is removed 1200 ms after the
         * call, so a row reached by the retry stays tinted about 600 ms.
         */
        private void highlightReplyTarget(int position) {
            if (highlightedHolder != null && highlightedHolder.messageLayout != null) {
                highlightedHolder.messageLayout.setBackgroundTintList(getResources().getColorStateList(R.color.white));
            }

            highlightedHolder = findHolderAt(position);

            if (highlightedHolder != null) {
                highlightedHolder.messageLayout.setBackgroundTintList(getResources().getColorStateList(R.color.light_grey));
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        highlightedHolder = findHolderAt(position);

                        if (highlightedHolder != null) {
                            highlightedHolder.messageLayout.setBackgroundTintList(getResources().getColorStateList(R.color.light_grey));
                        } else {
                            Logger.error(TAG, "holder is still null");
                        }
                    }
                }, 600);
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (highlightedHolder != null && highlightedHolder.messageLayout != null) {
                        highlightedHolder.messageLayout.setBackgroundTintList(getResources().getColorStateList(R.color.white));
                    }
                }
            }, 1200);
        }

        /**
         * Zero padding lets image and GIF previews fill the reply thumbnail.
         */
        private void resetReplyImagePadding(ChatMessageViewHolder messageViewHolder) {
            messageViewHolder.replyImage.setPadding(0, 0, 0, 0);
        }

        /**
         * Icons such as contact or location get a 10 px inset inside the reply thumbnail.
         */
        private void setReplyImagePadding(ChatMessageViewHolder messageViewHolder) {
            messageViewHolder.replyImage.setPadding(10, 10, 10, 10);
        }


        /**
         * Fills a row for one message: day separator, reply preview, text or system line, time and
         * read tick, then the media block for its type. Every media container is reset before the
         * type is applied because holders are reused.
         */
        public void bindMessage(final ChatMessagesModel chatMessage, final int position, final ChatMessageViewHolder messageViewHolder, int messageType) {
            Logger.verbose("parsing_chat_messages", "position" + position + ", messageType:" + chatMessage.getType() + ",key:" + chatMessage.getMessageKey());
            long previousDate = 0;
            // Position 0 has no previous message, so previousDate stays 0 and the separator is
            // always shown.
            if (position >= 1) {
                final ChatMessagesModel previousModel = (ChatMessagesModel) chatAdapter.getItem(position - 1);
                previousDate = previousModel.getDate();
            }
            Calendar messageDay = Calendar.getInstance();
            Calendar previousDay = Calendar.getInstance();
            messageDay.setTimeInMillis(chatMessage.getDate());

            if (previousDate != 0) {
                previousDay.setTimeInMillis(previousDate);
                Logger.verbose("datetime_scroll_issue", "cal1: yr:" + messageDay.get(Calendar.YEAR) + ", c2yr:" + previousDay.get(Calendar.YEAR) + ", d1:" + messageDay.get(Calendar.DAY_OF_YEAR) + ", d2:" + previousDay.get(Calendar
                        .DAY_OF_YEAR));
                // The separator is hidden only when both messages fall on the same calendar year
                // and day of year; e.g. 23:50 one day and 00:10 the next differ in day of year, so
                // a separator appears.
                if ((messageDay.get(Calendar.YEAR) == previousDay.get(Calendar.YEAR) && (messageDay.get(Calendar.DAY_OF_YEAR) == previousDay.get(Calendar.DAY_OF_YEAR)))) {
                    messageViewHolder.timeStampText.setVisibility(View.GONE);
                } else {
                    messageViewHolder.timeStampText.setText(formatDate(chatMessage.getDate()));
                    messageViewHolder.timeStampText.setVisibility(View.VISIBLE);
                }
            } else {
                messageViewHolder.timeStampText.setText(formatDate(chatMessage.getDate()));
                messageViewHolder.timeStampText.setVisibility(View.VISIBLE);
            }

            // The replied sender's name is looked up in local contacts only when missing and then
            // stored on the reply model, so later binds reuse it.
            if (chatMessage.getReplyOf() != null && messageViewHolder.replyItemLayout != null) {
                messageViewHolder.replyItemLayout.setVisibility(View.VISIBLE);

                if (chatMessage.getReplyOf().getUser_firebase_id() != null && chatMessage.getReplyOf().getSenderName() == null) {
                    List<UserContact> searchUser = com.orm.SugarRecord.find(UserContact.class, "FIREBASE_ID = ?", chatMessage.getReplyOf().getUser_firebase_id());
                    if (searchUser != null) {
                        if (searchUser.size() > 0) {
                            String name = searchUser.get(0).getName();
                            chatMessage.getReplyOf().setSenderName(name);

                        }

                    }

                }

                if (messageViewHolder.replyTitleText != null) {
                    messageViewHolder.replyTitleText.setText((chatMessage.getReplyOf().getSenderName() != null ? chatMessage.getReplyOf().getSenderName() : ""));
                }


                if (messageViewHolder.replyBodyText != null) {

                    // Padding and visibility are reset on each bind; images and GIFs remove the
                    // padding again and text replies hide the image.
                    setReplyImagePadding(messageViewHolder);
                    messageViewHolder.replyImage.setVisibility(View.VISIBLE);

                    if (chatMessage.getReplyOf().getType() == 8) {
                        messageViewHolder.replyBodyText.setText("Contact");
                        Glide.with(getBaseContext())
                                .load(R.drawable.ic_contact_24dp)
                                .into(messageViewHolder.replyImage);
                    } else if (chatMessage.getReplyOf().getType() == 9) {
                        messageViewHolder.replyBodyText.setText("Document");
                        Glide.with(getBaseContext())
                                .load(R.drawable.ic_attach_file_black_24dp)
                                .into(messageViewHolder.replyImage);
                    } else if (chatMessage.getReplyOf().getType() == 10) {
                        messageViewHolder.replyBodyText.setText("Location");
                        Glide.with(getBaseContext())
                                .load(R.drawable.ic_location_on_black_24dp)
                                .into(messageViewHolder.replyImage);
                    } else if (chatMessage.getReplyOf().getType() == 11) {
                        messageViewHolder.replyBodyText.setText("Voice");
                        Glide.with(getBaseContext())
                                .load(R.drawable.ic_audio_black_24dp)
                                .into(messageViewHolder.replyImage);
                    } else if (chatMessage.getReplyOf().getType() == 7) {
                        messageViewHolder.replyBodyText.setText("Gif");
                        resetReplyImagePadding(messageViewHolder);
                    } else if (chatMessage.getReplyOf().getType() == 4) {
                        messageViewHolder.replyBodyText.setText("Video");
                        Glide.with(getBaseContext())
                                .load(R.drawable.ic_play_grey)
                                .into(messageViewHolder.replyImage);
                    } else if (chatMessage.getReplyOf().getType() == 2) {
                        messageViewHolder.replyBodyText.setText("Image");
                        try {
                            JSONObject JSON = new JSONObject(chatMessage.getReplyOf().getJSON());
                            String imageUrl = JSON.getString("image-url");
                            Glide.with(getBaseContext())
                                    .applyDefaultRequestOptions(new com.bumptech.glide.request.RequestOptions()
                                            .centerCrop())
                                    .load(imageUrl)
                                    .into(messageViewHolder.replyImage);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        resetReplyImagePadding(messageViewHolder);
                    } else if (chatMessage.getReplyOf().getType() == 0) {
                        // Text replies are unescaped, their mention ids replaced by names and
                        // styles applied, with no thumbnail.
                        String title = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(chatMessage.getReplyOf().getPayload());

                        AppUtils.getInstance().replaceMentionIds(new SpannableStringBuilder(title), threadDetails.getUsersList(), messageViewHolder.replyBodyText, mentionNames);
                        AppUtils.applyStyle(messageViewHolder.replyBodyText);

                        messageViewHolder.replyImage.setVisibility(View.GONE);
                    }
                }
            } else if (messageViewHolder.replyItemLayout != null) {
                messageViewHolder.replyItemLayout.setVisibility(View.GONE);
            }

            // Types 5 and 6 are shown as a plain line in generalMessageText with the bubble
            // hidden; every other type uses the bubble.
            if (chatMessage.getType() != null &&
                    (chatMessage.getType() == 5 || chatMessage.getType() == 6)) {
                Logger.verbose("general_message", "its general message===");
                messageViewHolder.generalMessageText.setText(chatMessage.getPayload());
                messageViewHolder.messageLayout.setVisibility(View.GONE);
                generalMessageText.setVisibility(View.VISIBLE);
            } else {

                // The payload is unescaped and the whitespace resource appended before mention ids
                // become names; styling and link detection follow.
                String title = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(chatMessage.getPayload()) + getResources().getString(R.string.whitespace);

                AppUtils.getInstance().replaceMentionIds(new SpannableStringBuilder(title), threadDetails.getUsersList(), messageViewHolder.contentText, mentionNames);
                AppUtils.applyStyle(messageViewHolder.contentText);
                Linkify.addLinks(messageViewHolder.contentText, Linkify.ALL);

                generalMessageText.setVisibility(View.GONE);
                messageViewHolder.messageLayout.setVisibility(View.VISIBLE);

            }
            messageViewHolder.contentText.setTextIsSelectable(true);


            // Every media container starts hidden, so a reused row never shows the media of the
            // message it held before.
            messageViewHolder.userSentImage.setVisibility(View.GONE);
            messageViewHolder.videoLayout.setVisibility(View.GONE);
            messageViewHolder.contactLayout.setVisibility(View.GONE);
            messageViewHolder.docLayout.setVisibility(View.GONE);
            messageViewHolder.mapLayout.setVisibility(View.GONE);
            messageViewHolder.audioRowLayout.setVisibility(View.GONE);

            if (chatMessage.getSenderName() != null && !chatMessage.getSenderName().isEmpty()) {
                messageViewHolder.senderNameText.setText(chatMessage.getSenderName());
            }
            // Own messages in personal threads (type_v4 2) show a tick, green when the message has
            // any read node and grey otherwise; own group messages hide it. Times use a 12-hour
            // clock, e.g. 13:05 shows as "01:05 PM".
            if (messageType == 1) {
                if (threadDetails.getDetails().getType_v4() == 2) {
                    Logger.verbose("parsing_chat_messages", "my chat");
                    messageViewHolder.timeText.setText((new SimpleDateFormat("hh:mm a"))
                            .format(new Date(chatMessage.getDate())));
                    if (chatMessage.getRead() != null) {
                        messageViewHolder.readReceiptImage.setVisibility(View.VISIBLE);
                        messageViewHolder.readReceiptImage.setColorFilter(androidx.core.content.ContextCompat.getColor(ChatActivity.this, R.color.color_21b088), PorterDuff.Mode.SRC_IN);
                    } else {
                        messageViewHolder.readReceiptImage.setVisibility(View.VISIBLE);
                        messageViewHolder.readReceiptImage.setColorFilter(androidx.core.content.ContextCompat.getColor(ChatActivity.this, R.color.color_C4C4C4), PorterDuff.Mode.SRC_IN);
                    }
                } else {
                    messageViewHolder.readReceiptImage.setVisibility(View.GONE);
                    messageViewHolder.timeText.setText((new SimpleDateFormat("hh:mm a"))
                            .format(new Date(chatMessage.getDate())));
                }
            } else if (messageType == 2) {
                Logger.verbose("parsing_chat_messages", "other user chat");
                messageViewHolder.timeText.setText((new SimpleDateFormat("hh:mm a"))
                        .format(new Date(chatMessage.getDate())));
                messageViewHolder.readReceiptImage.setVisibility(View.GONE);
            } else if (messageType == 3) {
                Logger.verbose("parsing_chat_messages", "other user chat");
                messageViewHolder.timeText.setText((new SimpleDateFormat("hh:mm a"))
                        .format(new Date(chatMessage.getDate())));
                messageViewHolder.readReceiptImage.setVisibility(View.GONE);
            }
            if (chatMessage.getType() != null) {

                if (chatMessage.getType() == 2) {

                    messageViewHolder.videoLayout.setVisibility(View.GONE);
                    messageViewHolder.mapLayout.setVisibility(View.GONE);
                    messageViewHolder.contactLayout.setVisibility(View.GONE);
                    messageViewHolder.docLayout.setVisibility(View.GONE);

                    messageViewHolder.userSentImage.setVisibility(View.VISIBLE);
                    try {
                        final JSONObject messageJson = new JSONObject(chatMessage.getJSON());

                        String url = messageJson.optString("thumbnail-url");
                        if (!TextUtils.isEmpty(url)) {
                            Logger.error("parsing_chat_messages", "Image Available:" + position);
                            // Images load through the application context with a placeholder, an
                            // error image and center crop; a tap opens the zoom viewer for the
                            // same URL.
                            Glide.with(DoorAppController.getInstance()
                                    .getApplicationContext())
                                    .setDefaultRequestOptions(new com.bumptech.glide.request.RequestOptions()
                                            .placeholder(R.drawable.loading_image_icon)
                                            .error(R.drawable.error_image)
                                            .centerCrop())
                                    .load(url)
                                    .into(messageViewHolder.userSentImage);

                            messageViewHolder.userSentImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openImagePreview(url);
                                }
                            });
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (chatMessage.getType() == 7) {

                    messageViewHolder.videoLayout.setVisibility(View.GONE);
                    messageViewHolder.mapLayout.setVisibility(View.GONE);
                    messageViewHolder.contactLayout.setVisibility(View.GONE);
                    messageViewHolder.docLayout.setVisibility(View.GONE);

                    messageViewHolder.userSentImage.setVisibility(View.VISIBLE);
                    try {
                        final JSONObject messageJson = new JSONObject(chatMessage.getJSON());

                        String url = messageJson.optString("gif-url");
                        if (!TextUtils.isEmpty(url)) {
                            // GIFs load the same way but without center crop.
                            Glide.with(DoorAppController.getInstance()
                                    .getApplicationContext())
                                    .setDefaultRequestOptions(new com.bumptech.glide.request.RequestOptions()
                                            .placeholder(R.drawable.loading_image_icon)
                                            .error(R.drawable.error_image))
                                    .load(url)
                                    .into(messageViewHolder.userSentImage);

                            messageViewHolder.userSentImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openImagePreview(url);
                                }
                            });
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (chatMessage.getType() == 4) {

                    messageViewHolder.userSentImage.setVisibility(View.GONE);
                    messageViewHolder.mapLayout.setVisibility(View.GONE);
                    messageViewHolder.contactLayout.setVisibility(View.GONE);
                    messageViewHolder.docLayout.setVisibility(View.GONE);

                    messageViewHolder.videoLayout.setVisibility(View.VISIBLE);

                    // The video URL is read from the message JSON on tap, not during binding.
                    messageViewHolder.videoLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                final JSONObject messageJson = new JSONObject(chatMessage.getJSON());
                                String videoUrl = messageJson.optString("video-url");
                                Logger.error("parsing_chat_messages", "Video Available:" + position);
                                if (!TextUtils.isEmpty(videoUrl)) {
                                    Logger.error("parsing_chat_messages", "Video Available:" + videoUrl);
                                    openVideo(videoUrl);
                                }

                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });
                } else if (chatMessage.getType() == 8) {

                    try {
                        messageViewHolder.userSentImage.setVisibility(View.GONE);
                        messageViewHolder.videoLayout.setVisibility(View.GONE);
                        messageViewHolder.mapLayout.setVisibility(View.GONE);
                        messageViewHolder.contactLayout.setVisibility(View.VISIBLE);
                        messageViewHolder.docLayout.setVisibility(View.GONE);

                        final JSONObject messageJson = new JSONObject(chatMessage.getJSON());
                        String contactName = messageJson.optString("contactName");
                        messageViewHolder.contactNameText.setText(contactName);

                        // "Add to contacts" is shown only on contacts sent by someone else; a tap
                        // then opens the system insert screen with name and number, while one's
                        // own contact card shows them in an alert.
                        if (!TextUtils.isEmpty(chatMessage.getUser_firebase_id())) {
                            if (!chatMessage.getUser_firebase_id().equalsIgnoreCase(myUserId)) {
                                messageViewHolder.addContactText.setVisibility(View.VISIBLE);
                            } else {
                                messageViewHolder.addContactText.setVisibility(View.GONE);

                            }
                        }

                        messageViewHolder.contactLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    final JSONObject messageJson = new JSONObject(chatMessage.getJSON());
                                    String contactName = messageJson.optString("contactName");
                                    String contactNumber = messageJson.optString("contactNumber");

                                    if (!TextUtils.isEmpty(chatMessage.getUser_firebase_id()) && !chatMessage.getUser_firebase_id().equalsIgnoreCase(myUserId)) {
                                        Intent addContactIntent = new Intent(Intent.ACTION_INSERT);
                                        addContactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                                        addContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, contactName);
                                        addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, contactNumber);
                                        startActivity(addContactIntent);
                                    } else {
                                        AppUtils.getInstance().showAlertDialog(ChatActivity.this, "CONTACT", contactName + ": " + contactNumber, "OK", null);
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }

                            }
                        });
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                } else if (chatMessage.getType() == 9) {

                    try {
                        messageViewHolder.userSentImage.setVisibility(View.GONE);
                        messageViewHolder.videoLayout.setVisibility(View.GONE);
                        messageViewHolder.mapLayout.setVisibility(View.GONE);
                        messageViewHolder.contactLayout.setVisibility(View.GONE);
                        messageViewHolder.docLayout.setVisibility(View.VISIBLE);

                        final JSONObject messageJson = new JSONObject(chatMessage.getJSON());
                        String docName = messageJson.optString("docName");
                        long docSize = messageJson.optLong("docSize");
                        String docType = messageJson.optString("docType");

                        messageViewHolder.docNameText.setText(docName);
                        // The info line is the type label, a space and the formatted size.
                        String size = MediaFormatUtils.formatFileSize(docSize);
                        messageViewHolder.docInfoText.setText(docType + " " + size);

                        messageViewHolder.docLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    final JSONObject messageJson = new JSONObject(chatMessage.getJSON());
                                    String docName = messageJson.optString("docName");
                                    messageJson.optString("docType");
                                    String docUrl = messageJson.optString("docUrl");
                                    // A document tap asks for an opened download with a visible
                                    // notification, through the permission flow in downloadFile.
                                    openAfterDownload = true;
                                    downloadFile(docUrl, docName);

                                } catch (Exception e) {
                                    Logger.logException(e);
                                }

                            }
                        });
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                } else if (chatMessage.getType() == 10) {

                    messageViewHolder.videoLayout.setVisibility(View.GONE);
                    messageViewHolder.userSentImage.setVisibility(View.GONE);


                    messageViewHolder.contactLayout.setVisibility(View.GONE);
                    messageViewHolder.docLayout.setVisibility(View.GONE);
                    messageViewHolder.mapLayout.setVisibility(View.VISIBLE);

                    try {
                        final JSONObject messageJson = new JSONObject(chatMessage.getJSON());
                        // optDouble returns NaN for a missing key, which then appears as NaN in
                        // the map request and the geo URI.
                        final double latitude = messageJson.optDouble("lat");
                        final double longitude = messageJson.optDouble("lon");

                        // The preview request combines latitude and longitude with zoom 16, a
                        // 600x500 size and the configured key.
                        String url = "https://maps.googleapis.com/maps/api/staticmap?center=" + latitude + ","
                                + longitude + "&zoom=16&size=600x500&maptype=roadmap&key=" + configureKey.getMapStaticApiKey();
                        loadMapImage(url, messageViewHolder.mapImage);

                        messageViewHolder.mapLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // A geo: URI is opened only in the maps app package and only
                                    // when that app can handle it.
                                    Uri uri = Uri.parse("geo:" + latitude + ","
                                            + longitude);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    intent.setPackage("com.google.android.apps.maps");
                                    if (intent.resolveActivity(getPackageManager()) != null) {
                                        startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }


                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else if (chatMessage.getType() == 11) {

                    try {
                        messageViewHolder.audioRowLayout.setVisibility(View.VISIBLE);
                        final JSONObject messageJson = new JSONObject(chatMessage.getJSON());
                        final String duration = messageJson.optString("audioFileDuration");
                        messageViewHolder.audioDurationText.setText(duration);


                        messageViewHolder.audioPlayImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    final JSONObject messageJson = new JSONObject(chatMessage.getJSON());
                                    String audioName = messageJson.optString("audioFileName");
                                    String audioUrl = messageJson.optString("audioUrl");
                                    // The tap first asks for a silent download of the voice note;
                                    // when hasStoragePermission returns false, playback is also
                                    // handled here: tapping the playing row stops it, and tapping
                                    // another row stops the current one, marks this row and plays
                                    // its file or URL.
                                    openAfterDownload = false;
                                    downloadFile(audioUrl, audioName);

                                    if (!AppUtils.getInstance().hasStoragePermission(messageViewHolder.audioPlayImage.getContext())) {
                                        if (playingHolder != null && playingHolder == messageViewHolder) {
                                            stopAudio();
                                        } else {
                                            stopAudio();
                                            playingHolder = messageViewHolder;
                                            playAudio(audioUrl, audioName);
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }

                            }
                        });
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else {

                    // Types without a media block hide the video, image and map areas.
                    messageViewHolder.videoLayout.setVisibility(View.GONE);
                    messageViewHolder.userSentImage.setVisibility(View.GONE);
                    messageViewHolder.mapLayout.setVisibility(View.GONE);
                    Logger.error("parsing_chat_messages", "============Hide VIewssssssssssssssssssss===========");
                }

            }


        }
    }
}
