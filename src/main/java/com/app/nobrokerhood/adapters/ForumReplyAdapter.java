/*
 * Renders a forum thread in a RecyclerView: one question row and any number of reply rows, held
 * together in a single untyped list of ForumQuestionModel and ForumReplyModel objects.
 * onBindViewHolder branches on each element's class. It fills in the author, time, likes,
 * attachments and quoted-reply card, and routes most clicks back to the hosting activity, often by
 * casting it to ForumDetailOrReplyActivity. Live changes arrive through addOrUpdateReply,
 * removeReply and notifyReplyChanged, which find rows by Firebase key or by list equality. All
 * voice replies share one MediaPlayer: playingHolder marks the row that owns it, and stopAudio
 * must release the old player before playAudio creates a new one. Delete and private-chat actions
 * are gathered into each row's PopupMenu and reported through ForumItemListener.
 */
package com.app.nobrokerhood.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ChatActivity;
import com.app.nobrokerhood.activities.ForumDetailOrReplyActivity;
import com.app.nobrokerhood.activities.LikesActivity;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ThreadActionListener;
import com.app.nobrokerhood.fragments.ViewPagerActivity;
import com.app.nobrokerhood.models.ChatConfiguration;
import com.app.nobrokerhood.models.ConfigureKey;
import com.app.nobrokerhood.models.ForumQuestionModel;
import com.app.nobrokerhood.models.ForumReplyModel;
import com.app.nobrokerhood.models.ThreadDetails;
import com.app.nobrokerhood.models.UserContact;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.ChatLoginManager;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.MediaFormatUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.shimmer.ShimmerFrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orm.SugarRecord;
import org.apache.commons.lang3.StringEscapeUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumReplyAdapter extends RecyclerView.Adapter<ForumReplyAdapter.ForumViewHolder> {

    public static final String TAG = ForumReplyAdapter.class.getName();
    /**
     * Raw list that mixes both model types. The constructor stores the caller's reference rather
     * than a copy, so edits made here through addOrUpdateReply or removeReply also change the
     * caller's list. getItemViewType and the header's response count both depend on its contents
     * and size.
     */
    private List items = new ArrayList();
    /**
     * Receives delete requests from the popup menu; set through setListener. It may stay null, in
     * which case the menu's Delete entry does nothing.
     */
    private ForumItemListener listener;
    /**
     * Declared as ScreenshotFeedbackActivity, but the handlers that reach the recycler view, reply
     * bar, downloads or reply likes cast it to ForumDetailOrReplyActivity. Some of those casts are
     * guarded by an instanceof check and some are not.
     */
    private ScreenshotFeedbackActivity activity;
    /**
     * Read once when the adapter is created, so the like and share visibility and the past-user
     * label follow the configuration at that moment. The chat, delete and admin checks instead
     * call AppUtils.getChatConfiguration() on every bind.
     */
    private ChatConfiguration chatConfig = AppUtils.getChatConfiguration();
    /**
     * Built in the constructor and shown or dismissed only by the ThreadActionListener callbacks
     * passed to startChat when a private chat is opened.
     */
    private ProgressDialog progressDialog;
    /**
     * Supplies the static-map API key used for location replies (message type 10).
     */
    private ConfigureKey configureKey;
    /**
     * The signed-in user's id. It is compared with sender ids, deletedBy and like-map keys to
     * decide chat-button visibility, delete rights, deleted-by labels and the thumb state.
     */
    private String currentUserId = "";
    /**
     * Created by playAudio together with progressRunnable and nulled by stopAudio. stopAudio
     * removes every pending callback from it before the player is released.
     */
    private Handler progressHandler = null;
    private Runnable progressRunnable = null;
    /**
     * The single player shared by all voice rows. A non-null value means a clip is preparing or
     * playing, and stopAudio is the only code here that releases it and sets it back to null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The row whose seek bar, duration text, loading bar and play button reflect mediaPlayer. The
     * audio click handler compares it by identity with the tapped holder, and playAudio
     * dereferences it without a null check, so it must be set before playAudio runs.
     */
    private ForumViewHolder playingHolder = null;
    /**
     * The row currently tinted by highlightItemAt. It is kept so that the next highlight can first
     * reset this row to white.
     */
    private ForumViewHolder currentHolder;

    /**
     * Besides storing the list and activity, builds a ConfigureKey that holds the resource map
     * key, serialises it with Gson, and passes that JSON as the default when reading the
     * "configuration_key" entry from PreferenceStore. The object that comes back replaces the
     * locally built one.
     */
    public ForumReplyAdapter(List forumItemList, ScreenshotFeedbackActivity activity) {
        this.items = forumItemList;
        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        currentUserId = AppUtils.getInstance().getUserId(activity);
        configureKey = new ConfigureKey();
        configureKey.setMapStaticApiKey(activity.getString(R.string.static_map_key));
        configureKey = PreferenceStore.getInstance().getObject(activity, "configuration_key", new Gson().toJson(configureKey), ConfigureKey.class);
    }

    /**
     * Item id 1 is the value the popup listener's case 1 treats as Delete. Order 0 places it
     * before the chat entry.
     */
    private void addDeleteMenuItem(PopupMenu popupMenu) {
        popupMenu.getMenu().add(0, 1, 0, "Delete");
    }

    /**
     * Item id 2 is handled by the popup listener, which calls performClick on initChatButton. The
     * click listener set on that button during bind therefore runs even after the button itself
     * has been hidden.
     */
    private void addChatMenuItem(PopupMenu popupMenu) {
        popupMenu.getMenu().add(0, 2, 1, "Chat Privately");
    }

    /**
     * Runs near the end of a reply bind and overrides the earlier chat-button decisions. The
     * button is hidden when direct chat is disabled or when the reply is the user's own. After
     * that it is shown unless the contact's flats read "Past Resident" in any letter case. If the
     * reply has no contact, or the contact has no name, the visibility set earlier in the bind is
     * left as it was.
     */
    private void updateChatButton(ForumReplyModel forumReplyModel, Context ctx, ForumViewHolder holder) {
        if (!AppUtils.getChatConfiguration().isEnableDirectChatFeature()) {
            holder.initChatButton.setVisibility(View.GONE);
            return;
        }
        if (currentUserId.equals(forumReplyModel.getSenderId())) {
            holder.initChatButton.setVisibility(View.GONE);
            return;
        }

        if (forumReplyModel != null) {
            if (forumReplyModel.getUserContact() != null) {
                if (forumReplyModel.getUserContact().getName() != null) {
                    // Example: flats "A-101" gives VISIBLE, "past resident" gives GONE, and an
                    // empty or null flats value gives VISIBLE.
                    if (!TextUtils.isEmpty(forumReplyModel.getUserContact().getFlats())) {
                        if ("Past Resident".equalsIgnoreCase(forumReplyModel.getUserContact().getFlats())) {
                            holder.initChatButton.setVisibility(View.GONE);
                        } else {
                            holder.initChatButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.initChatButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Resets the previously highlighted row to white, then looks up the holder at the target
     * position through the activity's recycler view. If that row is already bound it is tinted
     * grey at once; otherwise one more lookup is tried after 600 ms. Either way, the reset posted
     * below turns the row white 1200 ms after this call. A row found immediately therefore stays
     * grey for about 1.2 s, and one found on the retry for about 0.6 s.
     */
    private void highlightItemAt(int position) {
        if (currentHolder != null) {
            if (currentHolder.replyLayout != null) {
                currentHolder.replyLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
            }
        }
        currentHolder = findHolderAt(position);
        if (currentHolder != null) {
            currentHolder.replyLayout.setBackgroundColor(activity.getResources().getColor(R.color.light_grey));
        } else {
            // the target row may not be laid out yet while scrolling, so retry a bit later
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentHolder = findHolderAt(position);
                    if (currentHolder != null) {
                        currentHolder.replyLayout.setBackgroundColor(activity.getResources().getColor(R.color.light_grey));
                    } else {
                        Logger.error(TAG, "holder is still null");
                    }

                }
            }, 600);
        }
        // Reads currentHolder when it fires rather than when it is posted. If another
        // highlightItemAt call runs within those 1200 ms, this reset clears that newer row
        // instead.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentHolder != null) {
                    if (currentHolder.replyLayout != null) {
                        currentHolder.replyLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
                    }
                }
            }
        }, 1200);
    }

    /**
     * Returns null when the recycler view has no bound holder for that adapter position, for
     * example when the row is off screen or not yet laid out. The cast throws unless the activity
     * is a ForumDetailOrReplyActivity.
     */
    private ForumViewHolder findHolderAt(final int position) {
        return (ForumViewHolder) ((ForumDetailOrReplyActivity) activity).getRecyclerView().findViewHolderForAdapterPosition(position);
    }

    /**
     * Scans the whole list and replaces every reply whose Firebase key matches, ignoring case,
     * refreshing each of those rows. Only when nothing matched is the reply appended and the whole
     * list refreshed, which also rebinds the question row so its response count reflects the new
     * size. Returns true only on append. Example: for [question, reply "a"], an incoming key "A"
     * replaces index 1 and returns false, while key "b" is appended at index 2 and returns true.
     * Every stored reply needs a non-null Firebase key, because it is dereferenced here.
     */
    public boolean addOrUpdateReply(ForumReplyModel forumReplyModel) {
        if (items == null) {
            items = new ArrayList();
        }
        boolean isReplyExisting = false;
        for (int i = 0; i < items.size(); i++) {
            Object object = items.get(i);
            if (object instanceof ForumReplyModel) {
                ForumReplyModel replyModel = (ForumReplyModel) object;
                if (replyModel.getFirebaseKey().equalsIgnoreCase(forumReplyModel.getFirebaseKey())) {
                    items.set(i, forumReplyModel);
                    notifyItemChanged(i);
                    isReplyExisting = true;
                }
            }
        }
        if (!isReplyExisting) {
            items.add(forumReplyModel);
            notifyDataSetChanged();
        }
        return !isReplyExisting;
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List getItems() {
        return items;
    }

    /** Takes a deleted reply (matched by its Firebase key) off the list. */
    public void removeReply(ForumReplyModel forumReplyModel) {
        // Stops after the first match and refreshes only that row. The question row's response
        // count is recomputed only when that row is next bound.
        for (int i = 0; items != null && i < items.size(); i++) {
            Object object = items.get(i);
            if (object instanceof ForumReplyModel && ((ForumReplyModel) object).getFirebaseKey().equalsIgnoreCase(forumReplyModel.getFirebaseKey())) {
                items.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * Finds the row with List.indexOf, so matching depends on ForumReplyModel's equals. If the
     * object is not in the list, nothing is refreshed.
     */
    public void notifyReplyChanged(ForumReplyModel forumReplyModel) {
        int position = items.indexOf(forumReplyModel);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Override
    public void onBindViewHolder(final ForumViewHolder holder, final int position) {
        try {
            Log.e(TAG, "onBindViewHolder: " + position);
            // Holders are recycled, so menu entries added for a previous row must be removed. The
            // delete and chat entries are added again further down as this row qualifies for them.
            holder.popupMenu.getMenu().clear();
            if (items.get(position) instanceof ForumReplyModel) {
                final ForumReplyModel reply = (ForumReplyModel) items.get(position);
                // A provisional label only; the contact-based branch below overwrites it when
                // flats are known.
                if (reply.getSenderName() != null) {
                    holder.nameText.setText(reply.getSenderName());

                } else {
                    holder.nameText.setText("--");
                }
                holder.titleText.setVisibility(View.VISIBLE);
                if (reply.getReplyText() != null) {
                    // unescapeJava turns stored backslash escape sequences back into the
                    // characters they stand for before display. Linkify.ALL then makes web
                    // addresses, email addresses, phone numbers and map addresses in the text
                    // clickable.
                    String title = StringEscapeUtils.unescapeJava(reply.getReplyText());
                    holder.titleText.setText(title);
                    Linkify.addLinks(holder.titleText, Linkify.ALL);
                    AppUtils.applyStyle(holder.titleText);
                } else {
                    holder.titleText.setText("--");
                }

                holder.likeReplyLayout.setVisibility(chatConfig.isEnableLike() ? View.VISIBLE : View.GONE);
                // When the activity reports a non-zero last refresh time, a reply created after
                // that time gets the unread colour. Otherwise, and whenever no refresh time is
                // known, the model's isHighlightReply flag picks between the unread colour and
                // white. Example: with a last refresh of 1000, a reply created at 1500 is tinted,
                // while one created at 900 is tinted only if it is flagged.
                if (reply.getCreatedOn() != null) {
                    if (activity != null && activity instanceof ForumDetailOrReplyActivity && ((ForumDetailOrReplyActivity) activity).getLastRefreshTime() != 0l) {
                        if ((long) reply.getCreatedOn() > ((ForumDetailOrReplyActivity) activity).getLastRefreshTime()) {
                            holder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.color_unread_forum));
                        } else {
                            holder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.white));
                            if (reply.isHighlightReply()) {
                                holder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.color_unread_forum));
                            } else {
                                holder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.white));
                            }
                        }
                    } else {
                        holder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.white));
                        if (reply.isHighlightReply()) {
                            holder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.color_unread_forum));
                        } else {
                            holder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.white));
                        }
                    }
                    // createdOn is unboxed to long, so it must be non-null here, which the
                    // enclosing check guarantees.
                    holder.timeText.setText(AppUtils.getInstance().getFormattedTime(DoorAppController.getInstance(), (long) reply.getCreatedOn()));
                } else {
                    holder.timeText.setText("--");
                }


                // Looks up the sender in the local Sugar ORM UserContact table by its FIREBASE_ID
                // column and caches the first match on the model, so later binds of the same
                // object skip the query. A failed lookup is logged and the row is bound as if
                // there were no contact.
                if (reply.getUserContact() == null) {
                    try {
                        List<UserContact> userContact = SugarRecord.find(UserContact.class, "FIREBASE_ID = ?", reply.getSenderId());
                        if (userContact != null && userContact.size() > 0) {
                            reply.setUserContact(userContact.get(0));
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                }
                // Past residents are shown under the configured past-user text, with designation,
                // dot and chat button hidden. Other contacts show their name and flats separated
                // by the dot. A reply with no contact, or with empty flats, keeps the sender name
                // and hides the flats line.
                if (reply.getUserContact() != null && !TextUtils.isEmpty(reply.getUserContact().getFlats())) {

                    if ("Past Resident".equalsIgnoreCase(reply.getUserContact().getFlats())) {
                        holder.nameText.setText(chatConfig.getPastUserText());
                        holder.designationText.setVisibility(View.GONE);
                        holder.dotView.setVisibility(View.GONE);
                        holder.initChatButton.setVisibility(View.GONE);
                    } else if (reply.getUserContact() != null) {
                        holder.nameText.setText(reply.getUserContact().getName());
                        holder.designationText.setText(reply.getUserContact().getFlats());
                        holder.designationText.setVisibility(View.VISIBLE);
                        holder.dotView.setVisibility(View.VISIBLE);
                        holder.initChatButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    {
                        holder.designationText.setVisibility(View.GONE);
                        holder.dotView.setVisibility(View.GONE);
                        holder.initChatButton.setVisibility(View.VISIBLE);
                    }
                }
                // Runs after the flats branch and reuses designationText. A non-empty designation
                // replaces the flats text and makes the view visible again, even for a Past
                // Resident; without one the view is hidden.
                if (AppUtils.isDesignationEnabled()) {
                    if (reply.getUserContact() != null && !TextUtils.isEmpty(reply.getUserContact().getDesignation())) {
                        holder.designationText.setVisibility(View.VISIBLE);
                        holder.designationText.setText(reply.getUserContact().getDesignation());
                    } else {
                        holder.designationText.setVisibility(View.GONE);
                    }
                }

                // Both the displayed avatar and the zoomed image use the picture URL with "https"
                // replaced by "http". The placeholder drawable also serves as the error image. The
                // else branch sets a no-op click listener so that a recycled holder does not keep
                // the previous row's zoom action.
                if (reply.getUserContact() != null && reply.getUserContact().getPictureURL() != null) {
                    Glide.with(DoorAppController.getInstance().getApplicationContext()).setDefaultRequestOptions(new RequestOptions()
                            .placeholder(R.drawable.ic_services_profile_placeholder)
                            .error(R.drawable.ic_services_profile_placeholder)
                    ).load(reply.getUserContact().getPictureURL().replace("https", "http")).apply(RequestOptions.circleCropTransform()).into(holder.profileImage);

                    holder.profileImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.getInstance().showZoomImage(holder.commentImage.getContext(), reply.getUserContact().getPictureURL().replace("https", "http"));
                        }
                    });
                } else {
                    Glide.with(DoorAppController.getInstance().getApplicationContext()).setDefaultRequestOptions(new RequestOptions()
                            .placeholder(R.drawable.ic_services_profile_placeholder)
                            .error(R.drawable.ic_services_profile_placeholder)
                    ).load(R.drawable.ic_services_profile_placeholder).apply(RequestOptions.circleCropTransform()).into(holder.profileImage);

                    holder.profileImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
                // Both image views are hidden first so a recycled row does not show the previous
                // reply's pictures. Only the branch that matches this reply shows one of them
                // again.
                holder.commentImage.setVisibility(View.GONE);
                holder.forumImageList.setVisibility(View.GONE);

                // A single imageUrl takes precedence over imageUrlList. The list is a JSON array
                // string that Gson parses into List<String>, and each bind creates a fresh
                // horizontal ImageListAdapter for it.
                if (reply.getImageUrl() != null && reply.getImageUrl().length() > 0) {
                    holder.commentImage.setVisibility(View.VISIBLE);
                    Glide.with(DoorAppController.getInstance().getApplicationContext()).setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.loading_image_icon).fitCenter()).load(reply.getImageUrl()).into(holder.commentImage);
                    holder.commentImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.getInstance().showZoomImage(activity, reply.getImageUrl());
                        }
                    });

                } else if (reply.getImageUrlList() != null && reply.getImageUrlList().length() > 0) {
                    holder.forumImageList.setVisibility(View.VISIBLE);
                    final Type type = new TypeToken<List<String>>() {
                    }.getType();
                    Gson gson = new Gson();
                    final List<String> imageUrlList = gson.fromJson(reply.getImageUrlList(), type);
                    ImageListAdapter imageAdapter = new ImageListAdapter(imageUrlList);
                    holder.forumImageList.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
                    holder.forumImageList.setNestedScrollingEnabled(true);
                    holder.forumImageList.setAdapter(imageAdapter);
                    holder.forumImageList.getAdapter().notifyDataSetChanged();
                }

                // The like count is the number of keys in the likes map, and the thumb is active
                // when the current user's id is one of them. Example: keys {u1, u2} with the
                // current user u2 gives the plural for 2 and an active thumb. A null or empty map
                // hides the count.
                HashMap<String, Object> likesMap = reply.getLikes();
                if (likesMap == null || likesMap.size() <= 0) {
                    holder.likeCountText.setVisibility(View.GONE);
                    AppUtils.updateThumbState(activity, holder.likeIcon, holder.likeText, false);
                } else {
                    int noLikes = likesMap.size();
                    holder.likeCountText.setVisibility(View.VISIBLE);
                    holder.likeCountText.setText(this.activity.getResources().getQuantityString(R.plurals.noOfLikes, noLikes, noLikes));
                    holder.likeText.setText(likesMap.containsKey(currentUserId) ? "Like" : "Like");
                    AppUtils.updateThumbState(activity, holder.likeIcon, holder.likeText, likesMap.containsKey(currentUserId));
                }
                // getSenderId must be non-null here, because equals is called on it. The click
                // listener opens a private chat with the sender and passes the selected society id
                // as the correlation id.
                if (reply.getSenderId().equals(currentUserId)) {
                    holder.initChatButton.setVisibility(View.GONE);
                } else {
                    holder.initChatButton.setVisibility(View.VISIBLE);
                    holder.initChatButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final String currentUserId = ForumReplyAdapter.this.currentUserId;
                            String coorelationId = AppUtils.getInstance().getSelectedSocietyId(activity);
                            AppUtils.getInstance().startChat(currentUserId, coorelationId, activity, reply.getSenderId(), new ThreadActionListener() {

                                // The three callbacks manage the constructor's wait dialog:
                                // onThreadRefreshed hides it and onThreadDismissed shows it.
                                // onThreadSelected performs the navigation.
                                @Override
                                public void onThreadRefreshed() {
                                    if (progressDialog != null) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                }

                                @Override
                                public void onThreadDismissed() {
                                    if (progressDialog != null) {
                                        if (!progressDialog.isShowing()) {
                                            progressDialog.show();
                                        }
                                    }
                                }

                                @Override
                                public void onThreadSelected(ThreadDetails threadDetails, Context ctx) {
                                    // Stops with a toast when offline and silently when the
                                    // Firebase chat login is not in place. Otherwise it opens
                                    // ChatActivity, adding the thread details as "user_details"
                                    // only when they are non-null.
                                    if (!AppUtils.getInstance().isNetworkAvailable(ctx)) {
                                        AppUtils.getInstance().showToast(ctx.getString(R.string.internet_not_available), ctx);
                                        return;
                                    }
                                    if (!ChatLoginManager.getInstance(ctx).isFirebaseLoggedIn()) {
                                        return;
                                    }
                                    Intent chatIntent = new Intent(ctx, ChatActivity.class);
                                    if (threadDetails != null) {
                                        chatIntent.putExtra("user_details", threadDetails);
                                    }
                                    ctx.startActivity(chatIntent);
                                }
                            });
                        }
                    });
                }


                // Fetches the item by the holder's current adapter position rather than the bound
                // position, because rows may have shifted since the bind. A NO_POSITION value of
                // -1 makes items.get throw, and the catch logs it. The count shown is worked out
                // from the unchanged map and the change is sent to toggleReplyLike. Example: a map
                // of 3 keys including the user shows 2, a map of 1 key that is the user hides the
                // count, and a map of 3 without the user shows 4.
                holder.likeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            ForumReplyModel item = (ForumReplyModel) items.get(holder.getAdapterPosition());
                            HashMap<String, Object> likesMap = item.getLikes();
                            if (likesMap != null) {
                                int noLikes = likesMap.size();
                                if (likesMap.containsKey(currentUserId)) {
                                    if (noLikes > 1) {
                                        noLikes = noLikes - 1;
                                        holder.likeCountText.setVisibility(View.VISIBLE);
                                        holder.likeCountText.setText(activity.getResources().getQuantityString(R.plurals.noOfLikes, noLikes, noLikes));
                                    } else {
                                        holder.likeCountText.setVisibility(View.GONE);
                                    }
                                    holder.likeText.setText("Like");
                                    AppUtils.updateThumbState(activity, holder.likeIcon, holder.likeText, false);
                                    ((ForumDetailOrReplyActivity) activity).toggleReplyLike(item.getFirebaseKey(), false);
                                } else {
                                    noLikes = noLikes + 1;
                                    holder.likeCountText.setVisibility(View.VISIBLE);
                                    holder.likeCountText.setText(activity.getResources().getQuantityString(R.plurals.noOfLikes, noLikes, noLikes));
                                    holder.likeText.setText("Like");
                                    AppUtils.updateThumbState(activity, holder.likeIcon, holder.likeText, true);
                                    ((ForumDetailOrReplyActivity) activity).toggleReplyLike(item.getFirebaseKey(), true);
                                }
                            } else {

                                // With no likes map at all, the reply is treated as having zero
                                // likes, so this tap shows a count of 1 and sends a like.
                                holder.likeCountText.setVisibility(View.VISIBLE);
                                holder.likeCountText.setText(activity.getResources().getQuantityString(R.plurals.noOfLikes, 1, 1));
                                holder.likeText.setText("Like");
                                AppUtils.updateThumbState(activity, holder.likeIcon, holder.likeText, true);
                                ((ForumDetailOrReplyActivity) activity).toggleReplyLike(item.getFirebaseKey(), true);

                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });


                // Opens LikesActivity with the reply text as the title and the likes map as the
                // "LikesMap" extra. The map may be null, and HashMap is Serializable, so the extra
                // can carry it.
                holder.likeCountText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ForumReplyModel item = (ForumReplyModel) items.get(holder.getAdapterPosition());
                            HashMap<String, Object> likesMap = item.getLikes();
                            Intent intent = new Intent(activity, LikesActivity.class);
                            intent.putExtra("displayTitle", item.getReplyText());
                            intent.putExtra("LikesMap", likesMap);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });

                // Called after the contact and sender checks above, so its result decides the
                // final inline visibility of initChatButton for this row.
                updateChatButton(reply, activity, holder);
                // INVISIBLE keeps the highlight bar's space in the layout. The bar and the
                // quoted-reply card are shown only when the reply quotes another message that has
                // a message type.
                holder.highlightView.setVisibility(View.INVISIBLE);
                if (reply.getReplyOf() != null && reply.getReplyOf().getMessageType() != null) {
                    holder.highlightView.setVisibility(View.VISIBLE);
                    holder.replyCard.setVisibility(View.VISIBLE);
                    // Finds the quoted original by scanning items and comparing Firebase keys
                    // without regard to case. The counter advances for every element, including
                    // the question, so it equals the adapter position. Each match scrolls the list
                    // there and briefly highlights the row.
                    holder.replyCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.error(TAG, "clicked");
                            if (reply.getReplyOf().getFirebaseKey() != null && items != null && items.size() > 0) {
                                int position = 0;
                                for (Object item : items) {
                                    if (item instanceof ForumReplyModel) {
                                        ForumReplyModel replyModel = (ForumReplyModel) item;
                                        if (replyModel != null && replyModel.getFirebaseKey() != null && replyModel.getFirebaseKey().equalsIgnoreCase(reply.getReplyOf().getFirebaseKey())) {
                                            Logger.error(TAG, "item found to scroll " + position);
                                            if (activity != null && activity instanceof ForumDetailOrReplyActivity) {
                                                ((ForumDetailOrReplyActivity) activity).getRecyclerView().smoothScrollToPosition(position);
                                                highlightItemAt(position);
                                                Logger.error(TAG, TAG);
                                            }
                                        }
                                    }
                                    position++;
                                }
                            }
                        }
                    });
                    holder.replyThumbnail.setVisibility(View.VISIBLE);
                    // Picks the card label and thumbnail by the quoted message's type: 0 text, 2
                    // image, 4 video, 7 GIF, 8 contact, 9 document, 10 location and 11 voice. Only
                    // quoted text with a non-null value hides the thumbnail.
                    if (reply.getReplyOf().getMessageType() == 0l) {
                        if (reply.getReplyOf().getReplyText() != null) {
                            String title = StringEscapeUtils.unescapeJava(reply.getReplyOf().getReplyText());
                            holder.replyOfText.setText(title);
                            Linkify.addLinks(holder.replyOfText, Linkify.ALL);
                            AppUtils.applyStyle(holder.replyOfText);
                            holder.replyThumbnail.setVisibility(View.GONE);
                        } else {
                            holder.replyOfText.setText("--");
                        }

                    } else if (reply.getReplyOf().getMessageType() == 2l) {
                        Glide.with(activity).load(R.drawable.image_placeholder).into(holder.replyThumbnail);
                        holder.replyOfText.setText("Image File");
                    } else if (reply.getReplyOf().getMessageType() == 4l) {
                        Glide.with(activity).load(R.drawable.ic_play_grey).into(holder.replyThumbnail);
                        holder.replyOfText.setText("Video File");
                    } else if (reply.getReplyOf().getMessageType() == 7l) {
                        Glide.with(activity).load(R.drawable.ic_services_profile_placeholder).into(holder.replyThumbnail);
                        holder.replyOfText.setText("Gif File");
                    } else if (reply.getReplyOf().getMessageType() == 8l) {
                        Glide.with(activity).load(R.drawable.ic_contact_24dp).into(holder.replyThumbnail);
                        holder.replyOfText.setText("Contact");
                    } else if (reply.getReplyOf().getMessageType() == 9l) {
                        Glide.with(activity).load(R.drawable.ic_file_black_24dp).into(holder.replyThumbnail);
                        holder.replyOfText.setText("Document");
                    } else if (reply.getReplyOf().getMessageType() == 10l) {
                        Glide.with(activity).load(R.drawable.ic_location_on_black_24dp).into(holder.replyThumbnail);
                        holder.replyOfText.setText("Location");
                    } else if (reply.getReplyOf().getMessageType() == 11l) {
                        Glide.with(activity).load(R.drawable.ic_audio_black_24dp).into(holder.replyThumbnail);
                        holder.replyOfText.setText("Voice");
                    }
                    // Same lazy Sugar ORM lookup as for the reply's own sender, applied to the
                    // quoted sender. The match is cached on the replyOf object.
                    if (reply.getReplyOf().getSenderId() != null && reply.getReplyOf().getUserContact() == null) {
                        try {
                            List<UserContact> userContact = SugarRecord.find(UserContact.class, "FIREBASE_ID = ?", reply.getReplyOf().getSenderId());
                            if (userContact != null && userContact.size() > 0) {
                                reply.getReplyOf().setUserContact(userContact.get(0));
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                    // Builds the quoted sender label. Both name and flats give "name | flats", for
                    // example "N | B-2". A name with empty flats gives just the name, and an empty
                    // name gives "--".
                    if (reply.getReplyOf().getUserContact() != null) {
                        String senderName = "--";
                        if (TextUtils.isEmpty(reply.getReplyOf().getUserContact().getName()) || TextUtils.isEmpty(reply.getReplyOf().getUserContact().getFlats())) {
                            if (!TextUtils.isEmpty(reply.getReplyOf().getUserContact().getName())) {
                                senderName = reply.getReplyOf().getUserContact().getName();
                            }
                        } else {
                            senderName = reply.getReplyOf().getUserContact().getName() + " | " + reply.getReplyOf().getUserContact().getFlats();
                        }
                        holder.replyOfSenderText.setText(senderName);
                    } else {
                        holder.replyOfSenderText.setText("--");
                    }


                } else {
                    holder.replyCard.setVisibility(View.GONE);
                }

                // Hides the activity's reply bar and registers this holder, with the value 6 and
                // its current adapter position, as the reply target.
                holder.replyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (activity instanceof ForumDetailOrReplyActivity) {
                            ((ForumDetailOrReplyActivity) activity).getReplyBar().setVisibility(View.GONE);
                            Logger.error(TAG, "clicked position : " + position);
                            ((ForumDetailOrReplyActivity) activity).setReplyTarget(holder, 6, holder.getAdapterPosition());
                        }
                    }
                });


                // Every attachment container is hidden before the type switch so recycled rows
                // start clean. Each branch then shows only the container for its own type.
                holder.videoLayout.setVisibility(View.GONE);
                holder.mapLayout.setVisibility(View.GONE);
                holder.contactLayout.setVisibility(View.GONE);
                holder.docLayout.setVisibility(View.GONE);
                holder.audioLayout.setVisibility(View.GONE);
                // The type-specific data comes from the JSON string in getJSON(), and each type
                // reads its own keys. A null message type skips the whole switch and leaves the
                // attachment containers hidden.
                if (reply.getMessageType() != null) {
                    if (reply.getMessageType() == 4L) //Video
                    {
                        holder.titleText.setVisibility(View.GONE);
                        holder.commentImage.setVisibility(View.GONE);
                        holder.videoLayout.setVisibility(View.VISIBLE);
                        holder.mapLayout.setVisibility(View.GONE);
                        holder.contactLayout.setVisibility(View.GONE);
                        holder.docLayout.setVisibility(View.GONE);
                        // The video address is read from the "video-url" key at tap time rather
                        // than during bind. An empty value does nothing, and a parse error is
                        // logged.
                        holder.videoLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    JSONObject deleteThisJson = new JSONObject(reply.getJSON());
                                    String videoUrl = deleteThisJson.optString("video-url");
                                    Logger.error("parsing_chat_messages", "Video Available:" + position);
                                    if (!TextUtils.isEmpty(videoUrl)) {
                                        Logger.error("parsing_chat_messages", "Video Available:" + videoUrl);
                                        AppUtils.playVideo(activity, videoUrl);
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        });
                    } else if (reply.getMessageType() == 7L) //GIF
                    {

                        // A GIF is shown as a one-element list through ImageListAdapter, so
                        // tapping it opens the same full-screen pager used for image lists.
                        holder.videoLayout.setVisibility(View.GONE);
                        holder.mapLayout.setVisibility(View.GONE);
                        holder.contactLayout.setVisibility(View.GONE);
                        holder.docLayout.setVisibility(View.GONE);
                        holder.commentImage.setVisibility(View.GONE);
                        holder.forumImageList.setVisibility(View.VISIBLE);
                        try {
                            JSONObject deleteThisJson = new JSONObject(reply.getJSON());
                            String gifUrl = deleteThisJson.optString("gif-url");
                            List<String> gifUrlList = new ArrayList<>();
                            gifUrlList.add(gifUrl);
                            ImageListAdapter adapter = new ImageListAdapter(gifUrlList);
                            holder.forumImageList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                            holder.forumImageList.setNestedScrollingEnabled(true);
                            holder.forumImageList.setAdapter(adapter);
                            holder.forumImageList.getAdapter().notifyDataSetChanged();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    } else if (reply.getMessageType() == 8L) {
                        // The "add to contacts" hint appears only when someone else sent the
                        // contact. On tap, another user's contact opens the system insert-contact
                        // screen prefilled with name and number, while the user's own contact is
                        // shown in an alert as "name: number". Missing keys become empty strings
                        // through the optString defaults.
                        try {
                            holder.titleText.setVisibility(View.GONE);
                            holder.commentImage.setVisibility(View.GONE);
                            holder.videoLayout.setVisibility(View.GONE);
                            holder.mapLayout.setVisibility(View.GONE);
                            holder.contactLayout.setVisibility(View.VISIBLE);
                            holder.docLayout.setVisibility(View.GONE);
                            JSONObject jsonObject = new JSONObject(reply.getJSON());
                            String name = jsonObject.optString("contactName");
                            holder.contactNameText.setText(name);
                            if (!TextUtils.isEmpty(reply.getSenderId())) {
                                if (!reply.getSenderId().equalsIgnoreCase(currentUserId)) {
                                    holder.addContactText.setVisibility(View.VISIBLE);
                                } else {
                                    holder.addContactText.setVisibility(View.GONE);
                                }
                            }
                            holder.contactLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(reply.getJSON());
                                        String name = jsonObject.optString("contactName", "");
                                        String number = jsonObject.optString("contactNumber", "");
                                        if (!TextUtils.isEmpty(reply.getSenderId()) && !reply.getSenderId().equalsIgnoreCase(currentUserId)) {
                                            Intent contactIntent = new Intent(Intent.ACTION_INSERT);
                                            contactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                                            contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, name);
                                            contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
                                            activity.startActivity(contactIntent);
                                        } else {
                                            String customMsg = name + ": " + number;
                                            AppUtils.getInstance().showAlertDialog(activity, "CONTACT", customMsg, "OK", null);
                                        }
                                    } catch (Exception e) {
                                        Logger.logException(e);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Logger.logException(e);
                        }

                    } else if (reply.getMessageType() == 9L) {
                        try {
                            holder.titleText.setVisibility(View.GONE);
                            holder.commentImage.setVisibility(View.GONE);
                            holder.videoLayout.setVisibility(View.GONE);
                            holder.mapLayout.setVisibility(View.GONE);
                            holder.contactLayout.setVisibility(View.GONE);
                            holder.docLayout.setVisibility(View.VISIBLE);
                            JSONObject jsonObject = new JSONObject(reply.getJSON());
                            String name = jsonObject.optString("docName");
                            // The document size from "docSize" is formatted by
                            // MediaFormatUtils.formatFileSize and shown as "type, size". Tapping
                            // turns the activity's toasts on and starts a download of "docUrl"
                            // saved under "docName".
                            long size = jsonObject.optLong("docSize");
                            String type = jsonObject.optString("docType");
                            holder.documentNameText.setText(name);
                            String displaySize = MediaFormatUtils.formatFileSize(size);
                            holder.documentInfoText.setText(type + ", " + displaySize);
                            holder.docLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(reply.getJSON());
                                        String name = jsonObject.optString("docName");
                                        String type = jsonObject.optString("docType");
                                        String url = jsonObject.optString("docUrl");
                                        ((ForumDetailOrReplyActivity) activity).showToasts = true;
                                        ((ForumDetailOrReplyActivity) activity).startDownload(url, name);
                                    } catch (Exception e) {
                                        Logger.logException(e);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    } else if (reply.getMessageType() == 10L) {
                        // optDouble yields NaN when "lat" or "lon" is missing. The preview is a
                        // Google Static Maps image at zoom 16 and 600x500 pixels, requested with
                        // the configured key.
                        holder.videoLayout.setVisibility(View.GONE);
                        holder.commentImage.setVisibility(View.GONE);
                        holder.contactLayout.setVisibility(View.GONE);
                        holder.docLayout.setVisibility(View.GONE);
                        holder.mapLayout.setVisibility(View.VISIBLE);
                        try {
                            JSONObject coordObject = new JSONObject(reply.getJSON());
                            Double lat = coordObject.optDouble("lat");
                            Double lon = coordObject.optDouble("lon");

                            String mapUrl = "https://maps.googleapis.com/maps/api/staticmap?center=" + lat + "," + lon + "&zoom=16&size=600x500&maptype=roadmap&key=" + configureKey.getMapStaticApiKey();
                            AppUtils.loadImage(mapUrl, holder.mapImage);
                            holder.mapLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        JSONObject coordObject = new JSONObject(reply.getJSON());
                                        Double lat = coordObject.optDouble("lat");
                                        Double lon = coordObject.optDouble("lon");
                                        // Locale.ENGLISH keeps a dot as the decimal separator
                                        // whatever the device locale. %f prints six decimals, so a
                                        // latitude of 12.9 becomes "12.900000".
                                        String mapUrl = String.format(Locale.ENGLISH, "http://maps.google.com/maps?q=loc:%f,%f", lat, lon);
                                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(mapUrl));
                                        activity.startActivity(intent);
                                    } catch (Exception e) {
                                        Logger.logException(e);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (reply.getMessageType() == 11L) {
                        // The duration label is taken as-is from "audioFileDuration" until
                        // playback replaces it with formatted times.
                        try {
                            holder.titleText.setVisibility(View.GONE);
                            holder.audioLayout.setVisibility(View.VISIBLE);
                            JSONObject jsonObject = new JSONObject(reply.getJSON());
                            String duration = jsonObject.optString("audioFileDuration");
                            holder.audioDurationText.setText(duration);
                            holder.audioPlayButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(reply.getJSON());
                                        String name = jsonObject.optString("audioFileName");
                                        String url = jsonObject.optString("audioUrl");
                                        ((ForumDetailOrReplyActivity) activity).showToasts = false;
                                        ((ForumDetailOrReplyActivity) activity).startDownload(url, name);
                                        // A download of the clip is requested silently first,
                                        // under the same name playAudio later looks for in the
                                        // downloads folder. If the file is not there yet,
                                        // playAudio streams from the URL. playingHolder must be
                                        // assigned before playAudio, which dereferences it, and
                                        // stopAudio runs first so that only one player exists.
                                        if (!AppUtils.getInstance().isPlaybackBlocked(holder.audioPlayButton.getContext())) {
                                            // tapping the row that is already playing stops it
                                            if (playingHolder != null && playingHolder == holder) {
                                                stopAudio();
                                            } else {
                                                stopAudio();
                                                playingHolder = holder;
                                                playAudio(url, name);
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
                        // Any other type value lands here, including 0 and 2. This also hides a
                        // commentImage that was shown earlier from imageUrl, while forumImageList
                        // keeps its state.
                        holder.videoLayout.setVisibility(View.GONE);
                        holder.commentImage.setVisibility(View.GONE);
                        holder.mapLayout.setVisibility(View.GONE);
                        holder.docLayout.setVisibility(View.GONE);
                        holder.contactLayout.setVisibility(View.GONE);
                        Logger.error("parsing_chat_messages", "============Hide VIewssssssssssssssssssss===========");
                    }
                }


                // The status field is a JSON string holding "status" and "deletedBy". For a
                // deleted reply, the label is "You" when the current user deleted it, "Creator"
                // when the sender did, and "Admin" for anyone else. Example: sender u1, deletedBy
                // u1, viewer u2 gives "Creator deleted this comment".
                if (AppUtils.getChatConfiguration().isEnableCommentDeleteFeature()) {
                    String status = "";
                    String deletedBy = "";
                    String deletedByName = "";
                    if (!TextUtils.isEmpty(reply.getStatus())) {
                        JSONObject jsonObject = new JSONObject(reply.getStatus());
                        status = jsonObject.optString("status");
                        deletedBy = jsonObject.optString("deletedBy");
                        deletedByName = jsonObject.optString("deletedByName");
                    }
                    if ("DELETED".equalsIgnoreCase(status)) {
                        if (currentUserId.equalsIgnoreCase(deletedBy)) {
                            holder.deletedText = "You deleted this comment";
                        } else {
                            if (reply.getSenderId().equalsIgnoreCase(deletedBy)) {
                                holder.deletedText = "Creator deleted this comment";
                            } else {
                                holder.deletedText = "Admin deleted this comment";
                            }
                        }
                        holder.replyLayout.setVisibility(View.GONE);
                        holder.deletedLayout.setVisibility(View.VISIBLE);
                        holder.commentImage.setVisibility(View.GONE);
                        holder.forumImageList.setVisibility(View.GONE);
                        holder.deletedMessageText.setText(holder.deletedText);
                    } else {
                        // Restores the reply body for recycled rows. Delete is offered on the
                        // user's own reply, or to an admin of the selected society when admin
                        // deletion is enabled.
                        holder.replyLayout.setVisibility(View.VISIBLE);
                        holder.deletedLayout.setVisibility(View.GONE);
                        if (currentUserId.equalsIgnoreCase(reply.getSenderId())) {
                            addDeleteMenuItem(holder.popupMenu);
                        } else if (AppUtils.getChatConfiguration().isEnableDeleteButtonForAdmins() && AppUtils.getInstance().getStoredUser(activity).isAdminOfSelectedSociety()) {
                            addDeleteMenuItem(holder.popupMenu);
                        }
                    }
                    // Reads holder.deletedText when tapped, so it shows the label computed for
                    // whichever reply this holder last bound as deleted.
                    holder.deletedLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.getInstance().showToast(holder.deletedText, activity);
                        }
                    });

                    // the chat button moves into the overflow menu
                    if (holder.initChatButton.getVisibility() == View.VISIBLE) {
                        addChatMenuItem(holder.popupMenu);
                        holder.initChatButton.setVisibility(View.GONE);
                    }
                    // The overflow button is shown only when at least one entry was added during
                    // this bind.
                    boolean hasItems = holder.popupMenu.getMenu().hasVisibleItems();
                    if (hasItems) {
                        holder.menuButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.menuButton.setVisibility(View.GONE);
                    }
                } else {
                    // With comment deletion disabled, the status is ignored, deleted replies
                    // render like any other, no menu is offered and the chat button stays inline.
                    holder.menuButton.setVisibility(View.GONE);
                    holder.deletedLayout.setVisibility(View.GONE);
                }
            } else if (items.get(position) instanceof ForumQuestionModel) {
                // A question without a title yet shows the shimmer placeholder instead of the
                // description block. Once the title arrives, the shimmer is stopped and hidden.
                final ForumQuestionModel forumItem = (ForumQuestionModel) items.get(position);
                if (forumItem.getTitle() != null) {
                    holder.titleText.setText(forumItem.getTitle());
                    holder.shimmerLayout.stopShimmer();
                    holder.shimmerLayout.setVisibility(View.GONE);
                    holder.descriptionLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.shimmerLayout.startShimmer();
                    holder.shimmerLayout.setVisibility(View.VISIBLE);
                    holder.descriptionLayout.setVisibility(View.GONE);
                }

                if (forumItem.getDescription() != null) {
                    holder.descriptionText.setText(forumItem.getDescription());
                }

                // The question's likes use likeForumText and likeForumIcon but share likeText with
                // reply rows. Its count comes from the likes map's size, like a reply's.
                if (forumItem.likesMap != null) {
                    if (forumItem.likesMap != null && forumItem.likesMap.size() > 0) {
                        holder.likeForumText.setVisibility(View.VISIBLE);
                        holder.responseDotImage.setVisibility(View.VISIBLE);
                        holder.likeForumText.setText(activity.getResources().getQuantityString(R.plurals.noOfLikes, forumItem.likesMap.size(), forumItem.likesMap.size()) + "");
                        if (forumItem.likesMap.containsKey(currentUserId)) {
                            holder.likeText.setText("Like");
                            AppUtils.updateThumbState(activity, holder.likeForumIcon, holder.likeText, true);

                        } else {
                            holder.likeText.setText("Like");
                            AppUtils.updateThumbState(activity, holder.likeForumIcon, holder.likeText, false);
                        }
                    } else {
                        holder.likeForumText.setVisibility(View.GONE);
                        holder.responseDotImage.setVisibility(View.GONE);
                        holder.likeText.setText("Like");
                        AppUtils.updateThumbState(activity, holder.likeForumIcon, holder.likeText, false);
                    }
                } else {
                    holder.likeForumText.setVisibility(View.GONE);
                    holder.responseDotImage.setVisibility(View.GONE);
                    holder.likeText.setText("Like");
                    AppUtils.updateThumbState(activity, holder.likeForumIcon, holder.likeText, false);
                }

                // the question itself is one of the items, so it is not counted as a response
                int renderCount = items.size() > 0 ? items.size() - 1 : 0;
                // Example: items holding only the question gives the literal "0 Response", and
                // four items give the plural form for 3.
                if (renderCount == 0)
                    holder.replyCountText.setText("0 Response");
                else
                    holder.replyCountText.setText(activity.getResources().getQuantityString(R.plurals.response, renderCount, renderCount));

                // Same local lookup as for replies, but without its own try, so a failure here
                // ends the rest of the question bind through the outer catch. When no contact
                // matches, the user id and the table's row count are logged.
                if (forumItem.getUserContact() == null) {

                    List<UserContact> userContact = SugarRecord.find(UserContact.class, "FIREBASE_ID = ?", forumItem.getUserId());
                    if (userContact != null && userContact.size() > 0) {
                        forumItem.setUserContact(userContact.get(0));
                    } else {
                        Logger.error("ForumReplyAdapter", forumItem.getUserId());
                        Logger.error("ForumReplyAdapter", "count : " + SugarRecord.count(UserContact.class));
                    }

                }
                // A single image URL takes precedence over the JSON image list, and the list is
                // parsed and shown exactly as in the reply branch.
                if (forumItem != null && forumItem.getImageUrl() != null) {
                    holder.forumImage.setVisibility(View.VISIBLE);
                    Glide.with(DoorAppController.getInstance()).load(forumItem.getImageUrl()).apply(new RequestOptions().centerCrop()).into(holder.forumImage);
                } else if (forumItem != null && forumItem.getImageUrlList() != null) {
                    holder.forumImageList.setVisibility(View.VISIBLE);
                    final Type type = new TypeToken<List<String>>() {
                    }.getType();
                    Gson gson = new Gson();
                    final List<String> imageUrlList = gson.fromJson(forumItem.getImageUrlList(), type);
                    ImageListAdapter imageAdapter = new ImageListAdapter(imageUrlList);
                    holder.forumImageList.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
                    holder.forumImageList.setNestedScrollingEnabled(true);
                    holder.forumImageList.setAdapter(imageAdapter);
                    holder.forumImageList.getAdapter().notifyDataSetChanged();
                } else {
                    holder.forumImage.setVisibility(View.GONE);
                }
                // Applies sentence case, for example "aBC dEF" becomes "Abc def", and needs a
                // non-empty name because of substring(0, 1). This form is used only when flats are
                // empty; otherwise the name is shown unchanged.
                if (forumItem.getUserContact() != null) {
                    String name = forumItem.getUserContact().getName().substring(0, 1).toUpperCase() +
                            forumItem.getUserContact().getName().substring(1).toLowerCase();

                    if (!TextUtils.isEmpty(forumItem.getUserContact().getFlats())) {
                        if ("Past Resident".equalsIgnoreCase(forumItem.getUserContact().getFlats())) {
                            holder.nameText.setText(chatConfig.getPastUserText());
                            holder.designationText.setVisibility(View.GONE);
                            holder.dotView.setVisibility(View.GONE);
                            holder.initChatButton.setVisibility(View.GONE);
                        } else {
                            holder.nameText.setText(forumItem.getUserContact().getName());
                            holder.designationText.setText(forumItem.getUserContact().getFlats());

                            holder.designationText.setVisibility(View.VISIBLE);
                            holder.dotView.setVisibility(View.VISIBLE);
                            // The chat button is hidden when the question's author is the current
                            // user, comparing Firebase ids without regard to case.
                            if (currentUserId != null &&
                                    forumItem.getUserContact().getFirebaseId() != null && currentUserId.equalsIgnoreCase(forumItem.getUserContact().getFirebaseId())) {
                                holder.initChatButton.setVisibility(View.GONE);
                            } else {
                                holder.initChatButton.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        holder.designationText.setVisibility(View.GONE);
                        holder.dotView.setVisibility(View.GONE);
                        holder.nameText.setText(name);
                        if (currentUserId != null &&
                                forumItem.getUserContact().getFirebaseId() != null && currentUserId.equalsIgnoreCase(forumItem.getUserContact().getFirebaseId())) {
                            holder.initChatButton.setVisibility(View.GONE);
                        } else {
                            holder.initChatButton.setVisibility(View.VISIBLE);
                        }
                    }

                    if (AppUtils.isDesignationEnabled()) {
                        if (forumItem.getUserContact() != null && !TextUtils.isEmpty(forumItem.getUserContact().getDesignation())) {
                            holder.designationText.setVisibility(View.VISIBLE);
                            holder.designationText.setText(forumItem.getUserContact().getDesignation());
                        } else {
                            holder.designationText.setVisibility(View.GONE);
                        }
                    }
                    if (forumItem.getUserContact() != null && forumItem.getUserContact().getPictureURL() != null) {
                        Glide.with(DoorAppController.getInstance().getApplicationContext()).setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_services_profile_placeholder).error(R.drawable.ic_services_profile_placeholder)).load(forumItem.getUserContact().getPictureURL().replace("https", "http")).apply(RequestOptions.circleCropTransform()).into(holder.profileImage);
                        holder.profileImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtils.getInstance().showZoomImage(holder.profileImage.getContext(), forumItem.getUserContact().getPictureURL().replace("https", "http"));
                            }
                        });

                    } else {
                        Glide.with(DoorAppController.getInstance().getApplicationContext()).setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_services_profile_placeholder).error(R.drawable.ic_services_profile_placeholder)).load(R.drawable.ic_services_profile_placeholder).apply(RequestOptions.circleCropTransform()).into(holder.profileImage);

                        holder.profileImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }
                    // Passes the clicked view to the activity's onClick, the same route the share,
                    // comment and like layouts use below.
                    holder.initChatButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ForumDetailOrReplyActivity) activity).onClick(v);
                        }
                    });

                } else if (forumItem.getUserName() != null) {
                    holder.nameText.setText(forumItem.getUserName());
                    holder.dotView.setVisibility(View.GONE);
                }

                if (forumItem != null && forumItem.getCreatedOn() != null) {
                    try {
                        holder.timeText.setText(AppUtils.getInstance().getFormattedTime(DoorAppController.getInstance(), (long) forumItem.getCreatedOn()));
                    } catch (Exception e) {
                        holder.timeText.setText("--");
                    }
                } else {
                    holder.timeText.setText("--");
                }

                // Visibility of the share and like rows follows the configuration captured at
                // construction. The clicks are forwarded only when the host is a
                // ForumDetailOrReplyActivity.
                holder.shareLayout.setVisibility(chatConfig.isEnableShare() ? View.VISIBLE : View.GONE);
                holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity instanceof ForumDetailOrReplyActivity) {
                            ((ForumDetailOrReplyActivity) activity).onClick(v);
                        }
                    }
                });
                holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity instanceof ForumDetailOrReplyActivity) {
                            ((ForumDetailOrReplyActivity) activity).onClick(v);
                        }
                    }
                });
                holder.likeForumLayout.setVisibility(chatConfig.isEnableLike() ? View.VISIBLE : View.GONE);
                holder.likeForumLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity instanceof ForumDetailOrReplyActivity) {
                            ((ForumDetailOrReplyActivity) activity).onClick(v);
                        }
                    }
                });


                // Mirrors the comment-delete block for the question: Delete goes to the author or
                // to an admin when admin deletion is enabled. The inline chat button is moved into
                // the menu only while this feature is on.
                if (AppUtils.getChatConfiguration().isEnablePostDeleteFeature()) {
                    if (currentUserId.equalsIgnoreCase(forumItem.getUserId())) {
                        addDeleteMenuItem(holder.popupMenu);
                    } else if (AppUtils.getChatConfiguration().isEnableDeleteButtonForAdmins() && AppUtils.getInstance().getStoredUser(activity).isAdminOfSelectedSociety()) {
                        addDeleteMenuItem(holder.popupMenu);
                    }
                    if (holder.initChatButton.getVisibility() == View.VISIBLE) {
                        addChatMenuItem(holder.popupMenu);
                        holder.initChatButton.setVisibility(View.GONE);
                    }
                    boolean hasItems = holder.popupMenu.getMenu().hasVisibleItems();
                    if (hasItems) {
                        holder.menuButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.menuButton.setVisibility(View.GONE);
                    }
                } else {
                    holder.menuButton.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    @Override
    public ForumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_header_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_reply_item, parent, false);
        }
        return new ForumViewHolder(view);
    }

    public void setListener(ForumItemListener listener) {
        this.listener = listener;
    }

    /**
     * Plays the clip, preferring a downloaded copy found by name in the app's external Downloads
     * directory and shared through the FileProvider authority "<package>.provider"; otherwise the
     * URL is parsed directly. The player prepares asynchronously with the loading bar visible.
     * Once prepared, the seek bar maximum becomes the duration in milliseconds, the button
     * switches to the stop icon, playback starts and progress updates begin. Any exception is
     * logged, and the new player may already be assigned when it happens.
     */
    public void playAudio(String localUrl, String name) {
        try {
            Uri audioUri = null;
            // prefer the already downloaded copy, otherwise stream from the url
            File downloadsDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            File audioFile = new File(downloadsDir, name);
            // The file is used only if its canonical path lies inside the Downloads directory. A
            // name whose ".." parts resolve elsewhere is therefore streamed from the URL instead.
            if (audioFile.exists() && isInsideFolder(downloadsDir, audioFile)) {
                audioUri = FileProvider.getUriForFile(activity,
                        DoorAppController.getInstance().getPackageName() + ".provider", audioFile);
            } else {
                audioUri = Uri.parse(localUrl);

            }


            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(activity.getApplicationContext(), audioUri);
            mediaPlayer.prepareAsync();
            progressHandler = new Handler();
            // Reposts itself with post rather than postDelayed, so while playing it updates the
            // seek bar and elapsed time on every pass of the main looper. When the player is no
            // longer playing, it resets the bar to 0, shows the total duration and stops
            // reposting.
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        int currentPosition = mediaPlayer.getCurrentPosition();
                        playingHolder.audioSeekBar.setProgress(currentPosition);
                        playingHolder.audioDurationText.setText(MediaFormatUtils.formatDuration(currentPosition));
                        progressHandler.post(this);
                    } else {
                        playingHolder.audioSeekBar.setProgress(0);
                        playingHolder.audioDurationText.setText(MediaFormatUtils.formatDuration(mediaPlayer.getDuration()));
                    }
                }
            };

            // Returning false from onError makes MediaPlayer also call the completion listener.
            // That listener's stopAudio call then finds mediaPlayer null and does nothing.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    stopAudio();
                    AppUtils.getInstance().showToast("Error playing file. Please try again", DoorAppController.getInstance());
                    return false;
                }
            });

            playingHolder.audioLoadingBar.setVisibility(View.VISIBLE);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer player) {
                    playingHolder.audioSeekBar.setMax(player.getDuration());
                    playingHolder.audioDurationText.setText(MediaFormatUtils.formatDuration(player.getDuration()));
                    playingHolder.audioLoadingBar.setVisibility(View.INVISIBLE);
                    playingHolder.audioPlayButton.setImageResource(R.drawable.ic_stop_black_24dp);
                    mediaPlayer.start();
                    progressHandler.post(progressRunnable);
                }
            });
            // Only changes made by the user seek the player. The runnable's setProgress calls
            // arrive with fromUser false and so do not seek playback back to itself.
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

            // Natural end of playback releases the player and returns the row to its idle state.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopAudio();
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. Appending a separator
     * to the base stops a sibling folder with a longer name from matching. Example: base
     * "/d/Download" becomes "/d/Download/", so "/d/Download/a.m4a" is inside but
     * "/d/Downloads/a.m4a" is not. A null folder falls back to the canonical path of an empty
     * File.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String basePath = (folder != null ? folder : new File("")).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Does nothing when no player exists. Pending progress callbacks are removed before anything
     * else so the runnable cannot touch the player after release. The owning row's UI is reset
     * before the player is stopped, reset and released. Every audio field is then nulled so the
     * next playAudio starts fresh and the play-button check sees no owner. Exceptions are logged.
     */
    public void stopAudio() {
        try {
            if (mediaPlayer != null) {
                progressHandler.removeCallbacksAndMessages(null);
                playingHolder.audioSeekBar.setProgress(0);
                playingHolder.audioSeekBar.setOnSeekBarChangeListener(null);
                playingHolder.audioLoadingBar.setVisibility(View.INVISIBLE);
                playingHolder.audioDurationText.setText(MediaFormatUtils.formatDuration(mediaPlayer.getDuration()));
                playingHolder.audioPlayButton.setImageResource(R.drawable.ic_play_grey);
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                progressHandler = null;
                progressRunnable = null;
                playingHolder = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Replies map to type 0 and every other element, the question, to type 1, matching the
        // layouts chosen in onCreateViewHolder.
        if (items.get(position) instanceof ForumReplyModel)
            return 0;
        else
            return 1;
    }

    /**
     * One holder class serves both layouts. Each bind touches the fields for its model type, and
     * the popup menu is created once per holder.
     */
    public class ForumViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public TextView replyCountText;
        public TextView timeText;
        public TextView nameText;
        public ImageView profileImage;
        public ImageView commentImage;
        public RecyclerView forumImageList;
        public TextView designationText;
        public ImageView initChatButton;
        public View dotView;
        public TextView likeText;
        public TextView likeCountText;
        public LinearLayout likeReplyLayout;
        public LinearLayout likeLayout;
        /**
         * The deleted-by label computed during bind, kept so the deleted layout's click handler
         * can show it as a toast.
         */
        public String deletedText;
        public ImageView likeIcon;
        public RelativeLayout videoLayout;
        public RelativeLayout mapLayout;
        public RelativeLayout contactLayout;
        public RelativeLayout docLayout;
        public TextView contactNameText;
        public TextView addContactText;
        public TextView documentNameText;
        public TextView documentInfoText;
        public ImageView mapImage;
        public RelativeLayout audioLayout;
        public ImageView audioPlayButton;
        public TextView audioDurationText;
        public TextView replyOfText;
        public TextView replyOfSenderText;
        public TextView replyText;
        public CardView replyCard;
        public ImageView replyThumbnail;
        public View highlightView;
        public LinearLayout shareLayout;
        public LinearLayout commentLayout;
        public LinearLayout likeForumLayout;
        public View deletedLayout;
        public TextView likeForumText;
        public ImageView responseDotImage;
        public ImageView likeForumIcon;
        public ImageView forumImage;
        public LinearLayout descriptionLayout;
        public TextView descriptionText;
        public ShimmerFrameLayout shimmerLayout;
        public PopupMenu popupMenu;
        public ImageView menuButton;
        public TextView deletedMessageText;
        public LinearLayout replyLayout;
        private ProgressBar audioLoadingBar;
        private SeekBar audioSeekBar;

        public ForumViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.titleTextView);
            replyCountText = (TextView) itemView.findViewById(R.id.replyCountTextView);
            timeText = (TextView) itemView.findViewById(R.id.timeTextView);
            nameText = (TextView) itemView.findViewById(R.id.nameTextView);
            profileImage = (ImageView) itemView.findViewById(R.id.profileImageView);
            commentImage = (ImageView) itemView.findViewById(R.id.commentImageView);
            forumImageList = (RecyclerView) itemView.findViewById(R.id.forumImageRecyclerView);
            designationText = (TextView) itemView.findViewById(R.id.designationText);
            initChatButton = (ImageView) itemView.findViewById(R.id.imageViewInitChat);
            dotView = itemView.findViewById(R.id.viewDot);
            likeText = (TextView) itemView.findViewById(R.id.tvLikeText);
            likeIcon = (ImageView) itemView.findViewById(R.id.ivLike);
            likeCountText = (TextView) itemView.findViewById(R.id.tvLikeReply);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.llLike);
            likeReplyLayout = (LinearLayout) itemView.findViewById(R.id.llLikeReply);
            videoLayout = (RelativeLayout) itemView.findViewById(R.id.videoRelativeLayout);
            mapLayout = (RelativeLayout) itemView.findViewById(R.id.mapRelativeLayout);
            contactLayout = (RelativeLayout) itemView.findViewById(R.id.rlContact);
            docLayout = (RelativeLayout) itemView.findViewById(R.id.rlDoc);
            contactNameText = (TextView) itemView.findViewById(R.id.tvContactName);
            addContactText = (TextView) itemView.findViewById(R.id.tvAddToContacts);
            documentNameText = (TextView) itemView.findViewById(R.id.tvDocName);
            documentInfoText = (TextView) itemView.findViewById(R.id.tvDocTypeAndSize);
            mapImage = (ImageView) itemView.findViewById(R.id.imgMap);
            audioLayout = (RelativeLayout) itemView.findViewById(R.id.rlAudio);
            TextView audioNameText = (TextView) itemView.findViewById(R.id.tvAudioName);
            TextView audioSizeText = (TextView) itemView.findViewById(R.id.tvAudioSize);
            replyOfText = (TextView) itemView.findViewById(R.id.replyOfTextView);
            replyOfSenderText = (TextView) itemView.findViewById(R.id.replyOfSenderName);
            audioSeekBar = (SeekBar) itemView.findViewById(R.id.sbAudio);
            audioPlayButton = (ImageView) itemView.findViewById(R.id.ivAudioPlayStop);
            audioDurationText = (TextView) itemView.findViewById(R.id.tvAudioDuration);
            audioLoadingBar = (ProgressBar) itemView.findViewById(R.id.pbAudioLoading);
            replyText = (TextView) itemView.findViewById(R.id.replyTextView);
            replyCard = (CardView) itemView.findViewById(R.id.replyCardView);
            replyThumbnail = (ImageView) itemView.findViewById(R.id.replyThumbnailImageView);
            highlightView = itemView.findViewById(R.id.leftHighlightViewSecond);
            replyLayout = (LinearLayout) itemView.findViewById(R.id.llReply);
            descriptionText = (TextView) itemView.findViewById(R.id.descriptionTextView);
            shimmerLayout = (ShimmerFrameLayout) itemView.findViewById(R.id.shimmerFrameLayout);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.llForumShare);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.llForumComment);
            likeForumLayout = (LinearLayout) itemView.findViewById(R.id.llLikeForum);
            likeForumText = (TextView) itemView.findViewById(R.id.tvLikeForum);
            responseDotImage = (ImageView) itemView.findViewById(R.id.ivResponseDot);
            likeForumIcon = (ImageView) itemView.findViewById(R.id.ivLikeForum);
            forumImage = (ImageView) itemView.findViewById(R.id.forumImageView);
            descriptionLayout = (LinearLayout) itemView.findViewById(R.id.descriptionLinearLayout);
            deletedMessageText = (TextView) itemView.findViewById(R.id.tvDeletedMessage);
            deletedLayout = itemView.findViewById(R.id.deletedView);

            menuButton = (ImageView) itemView.findViewById(R.id.imgMenu);
            // Anchored to the holder's menu button and reused across binds, which is why
            // onBindViewHolder clears it first.
            popupMenu = new PopupMenu(activity, menuButton);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupMenu.show();
                }
            });
            // Id 2 clicks the chat button, which may be hidden at that point. Id 1 passes the
            // current item to the listener according to its model type. Both cases return true
            // even when no listener is set.
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    int id = menuItem.getItemId();
                    switch (id) {
                        case 2:
                            initChatButton.performClick();
                            break;
                        case 1:
                            if (listener != null) {
                                Object object = items.get(getAdapterPosition());
                                if (object instanceof ForumQuestionModel) {
                                    listener.onQuestionDeleteRequested((ForumQuestionModel) object);
                                } else if (object instanceof ForumReplyModel) {
                                    listener.onReplyDeleteRequested((ForumReplyModel) object);
                                }
                            }
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * The adapter only reports delete requests through this interface. It does not change its list
     * itself when a delete is requested.
     */
    public interface ForumItemListener {

        void onQuestionDeleteRequested(ForumQuestionModel forumQ);

        void onReplyDeleteRequested(ForumReplyModel forumReplyModel);
    }

    /**
     * An inner, non-static class, so clicks can use the outer activity to open ViewPagerActivity
     * at the tapped index. The cast to ArrayList holds for Gson's default List result and for the
     * GIF path's ArrayList.
     */
    class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageViewHolder> {

        private List<String> imageUrls;

        public class ImageViewHolder extends RecyclerView.ViewHolder {
            protected ImageView image;
            protected ImageView overlayImage;

            public ImageViewHolder(View view) {
                super(view);
                image = (ImageView) view.findViewById(R.id.gridImageView);
                overlayImage = (ImageView) view.findViewById(R.id.overlayImageView);
            }
        }

        public ImageListAdapter(List<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public int getItemCount() {
            // A null list, which Gson returns for a JSON null, shows no images.
            return imageUrls != null ? imageUrls.size() : 0;
        }

        @Override
        public void onBindViewHolder(final ImageViewHolder holder, final int position) {
            // URLs are trimmed before loading. thumbnail(0.1f) first shows a tenth-size version of
            // the same image while the full one loads. The overlay is always hidden.
            String image = imageUrls.get(position);
            holder.overlayImage.setVisibility(View.GONE);
            Glide.with(holder.image.getContext()).setDefaultRequestOptions(new RequestOptions()
                    .placeholder(R.drawable.loading_image_icon)
                    .error(R.drawable.error_image)
            ).load(image.trim())
                    .thumbnail(0.1f).apply(new RequestOptions().centerCrop()).into(holder.image);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewPagerActivity.start(activity, (ArrayList<String>) imageUrls, position);
                }
            });
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageViewHolder viewHolder;
            View v;
            // Inflating with a null parent makes the item's root layout parameters from XML be
            // ignored, so the RecyclerView's layout manager supplies default ones.
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.square_image_item, null);
            viewHolder = new ImageViewHolder(v);
            return viewHolder;
        }
    }

}
