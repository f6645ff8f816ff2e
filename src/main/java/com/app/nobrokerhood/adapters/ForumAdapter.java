/*
 * Binds forum posts into RecyclerView rows and handles the per-row actions: like, reply, share,
 * chat, delete and image viewing. The posts list may hold mixed objects, and only
 * ForumQuestionModel entries are rendered. A missing author contact is looked up in the local
 * SugarRecord table and cached on the model. Like taps update the row at once and pass the change
 * on to ForumFragment.updateLike. Sharing is split across calls: sharePost stores the row and
 * image URL in fields, and onResult reads them back when the short-URL request returns. Filtering
 * keeps a full snapshot in allPosts and swaps the filtered list into posts.
 */
package com.app.nobrokerhood.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ChatActivity;
import com.app.nobrokerhood.activities.ForumDetailOrReplyActivity;
import com.app.nobrokerhood.activities.LikesActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ThreadActionListener;
import com.app.nobrokerhood.fragments.ForumFragment;
import com.app.nobrokerhood.fragments.ViewPagerActivity;
import com.app.nobrokerhood.models.ChatConfiguration;
import com.app.nobrokerhood.models.ForumQuestionModel;
import com.app.nobrokerhood.models.ShortUrlResponse;
import com.app.nobrokerhood.models.ThreadDetails;
import com.app.nobrokerhood.models.UserContact;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.ChatLoginManager;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.views.ApiService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orm.SugarRecord;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ForumAdapter extends RecyclerView.Adapter<ForumAdapter.ForumViewHolder> implements Filterable, ApiService.ResultCallback {
    /**
     * Row whose share request is pending. sharePost sets it and onResult reads it to hide the
     * spinner, so a second share overwrites the first.
     */
    private ForumViewHolder holder;
    private final String TAG = ForumAdapter.class.getName();
    private DeleteListener deleteListener;
    private Activity mContext;
    /**
     * List that getItemCount and onBindViewHolder read. The constructor assigns the caller's list
     * reference, and publishResults later replaces it with filter output.
     */
    private ArrayList posts = new ArrayList();
    private ForumFragment forumFragment;
    /**
     * Unfiltered snapshot that ForumFilter searches. getFilter refreshes it from posts only when
     * posts is at least as large.
     */
    private ArrayList<ForumQuestionModel> allPosts = new ArrayList<>();
    /**
     * Read once, when the adapter is built. Several bind steps instead call
     * AppUtils.getChatConfiguration() again at bind time.
     */
    private ChatConfiguration chatConfig = AppUtils.getChatConfiguration();
    private String currentUserId;
    /**
     * Society sent with like updates. A pending society id from the controller takes priority over
     * the user's selected society.
     */
    private String societyId;
    private ProgressDialog progressDialog;
    /**
     * Image URL attached to the current share. When it is empty, onResult shares only the link
     * text.
     */
    private String url="";
    private Filter filter;


    /**
     * Takes the fragment that handles navigation and like persistence, the list to display, and
     * the activity used for resources and intents. The progress dialog exists only if the fragment
     * is attached at this point; otherwise it stays null and the chat callbacks skip it.
     */
    public ForumAdapter(ForumFragment forumFragment, ArrayList posts, Activity activity) {
        this.forumFragment = forumFragment;
        this.posts = posts;
        mContext = activity;
        if (forumFragment != null && forumFragment.getActivity() != null) {
            progressDialog = new ProgressDialog(forumFragment.getActivity());
            progressDialog.setMessage("Please wait...");
        }
        currentUserId = AppUtils.getInstance().getAuthUserId(mContext);
        if (TextUtils.isEmpty(DoorAppController.getInstance().getPendingSocietyId())) {
            societyId = AppUtils.getInstance().getSelectedSocietyId(mContext);
        } else {
            societyId = DoorAppController.getInstance().getPendingSocietyId();
        }
    }

    @Override
    public void onBindViewHolder(final ForumViewHolder holder, final int position) {

        // One try block covers the whole bind, so any exception is logged and the row keeps
        // whatever state was set before the throw.
        try{

            Object obj = posts.get(position);
            // Entries of any other type get no binding, so a recycled view would keep the previous
            // post's content.
            if (obj instanceof ForumQuestionModel) {
                final ForumQuestionModel mModel = (ForumQuestionModel) obj;

                if (holder.titleTextView != null && mModel.getTitle() != null) {
                    holder.titleTextView.setText(mModel.getTitle());
                } else {
                    holder.titleTextView.setText("");
                }


                // Resolves the author once per model: a found contact is stored with
                // setUserContact, so later binds of the same post skip the database query.
                if(mModel.getUserContact() == null && mModel != null){
                    try {
                        if(mModel.getUserId() != null) {
                            // Matches the FIREBASE_ID column against the post's user id and uses
                            // the first match.
                            List<UserContact> contacts = SugarRecord.find(UserContact.class, "FIREBASE_ID = ?", mModel.getUserId());
                            if(contacts != null && contacts.size() >0){
                                UserContact mContact = contacts.get(0);
                                mModel.setUserContact(mContact);

                            } else {
                                Logger.error(TAG, "userId not found :" + mModel.getUserId());
                            }
                        }
                    }catch (Exception e){
                        Logger.logException(e);
                    }
                }

                holder.likeLayout.setVisibility(chatConfig.isEnableLike() ? View.VISIBLE : View.GONE);
                holder.shareLayout.setVisibility(chatConfig.isEnableShare() ? View.VISIBLE : View.GONE);

                if (mModel.getUserContact() != null) {
                    if (mModel.getUserContact().getName() != null) {
                        String userName = mModel.getUserContact().getName();
                        // Upper-cases only the first character, for example "ravi" becomes "Ravi".
                        // An empty name makes substring throw, and the outer catch then ends the
                        // bind.
                        String firtCaption = userName.substring(0, 1).toUpperCase()
                                + userName.substring(1);
                        // A flats value of "Past Resident" (any case) replaces the name with the
                        // configured past-user text and hides the flat, the dot and the chat
                        // button.
                        if (!TextUtils.isEmpty(mModel.getUserContact().getFlats()) && "Past Resident".equalsIgnoreCase(mModel.getUserContact().getFlats())) {
                            holder.nameTextView.setText(chatConfig.getPastUserText());
                            holder.designationTextView.setVisibility(View.GONE);
                            holder.viewDot.setVisibility(View.GONE);
                            holder.chatButton.setVisibility(View.GONE);

                        } else if (!TextUtils.isEmpty(mModel.getUserContact().getFlats())) {
                            holder.nameTextView.setText(firtCaption);
                            holder.designationTextView.setText(mModel.getUserContact().getFlats());
                            holder.designationTextView.setVisibility(View.VISIBLE);
                            holder.viewDot.setVisibility(View.VISIBLE);
                            holder.chatButton.setVisibility(View.VISIBLE);

                        } else {
                            holder.designationTextView.setVisibility(View.GONE);
                            holder.viewDot.setVisibility(View.GONE);
                            holder.nameTextView.setText(firtCaption);
                            holder.chatButton.setVisibility(View.VISIBLE);
                        }
                    }
                    if (mModel.getUserContact().getPictureURL() != null) {

                        // Loads through the application context with the placeholder also used on
                        // error, and crops the image to a circle.
                        Glide.with(DoorAppController.getInstance().getApplicationContext())
                                .setDefaultRequestOptions(new RequestOptions()
                                        .placeholder(R.drawable.ic_services_profile_placeholder)
                                        .error(R.drawable.ic_services_profile_placeholder))
                                .load(mModel.getUserContact().getPictureURL())
                                .apply(RequestOptions.circleCropTransform())
                                .thumbnail(0.1f)
                                .into(holder.profileImageView);
                        holder.profileImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtils.getInstance().showZoomImage(forumFragment.getContext(), mModel.getUserContact().getPictureURL());
                            }
                        });
                    } else {

                        Glide.with(DoorAppController.getInstance().getApplicationContext())
                                .setDefaultRequestOptions(new RequestOptions()
                                        .placeholder(R.drawable.ic_services_profile_placeholder)
                                        .error(R.drawable.ic_services_profile_placeholder))
                                .load(R.drawable.ic_services_profile_placeholder)
                                .apply(RequestOptions.circleCropTransform())
                                .thumbnail(0.1f)
                                .into(holder.profileImageView);

                        // Installs an empty listener so a recycled row does not keep the zoom
                        // action from a post that had a picture.
                        holder.profileImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }
                } else {
                    // Without a contact, the name stored on the post is the fallback, and the
                    // designation text is cleared.
                    if (mModel.getUserName() != null && mModel.getUserName().length() > 0) {
                        holder.nameTextView.setText(mModel.getUserName());
                    } else {
                        holder.nameTextView.setText("");
                    }
                    holder.designationTextView.setText("");

                    Glide.with(DoorAppController.getInstance().getApplicationContext())
                            .setDefaultRequestOptions(new RequestOptions()
                                    .placeholder(R.drawable.ic_services_profile_placeholder)
                                    .error(R.drawable.ic_services_profile_placeholder))
                            .load(R.drawable.ic_services_profile_placeholder)
                            .apply(RequestOptions.circleCropTransform())
                            .thumbnail(0.1f)
                            .into(holder.profileImageView);
                }

                if (mModel.getUpdatedOn() != null) {

                    try {
                        if (mModel.getUpdatedOn() != null) {
                            // updatedOn is cast to Long. A value of another type throws here and
                            // the catch below leaves the time blank.
                            holder.timeTextView.setText(AppUtils.getInstance().formatRelativeTime(DoorAppController.getInstance(), (Long) mModel.getUpdatedOn()));
                        } else {
                            holder.timeTextView.setText("");
                        }
                    } catch (Exception e) {
                        holder.timeTextView.setText("");
                    }
                } else {
                    holder.timeTextView.setText("");
                }

                // Opens the thread. If the author is still unresolved, contacts are prefetched so
                // a later bind can find them in the local table.
                holder.postLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPostDetail(mModel);
                        if(mModel.getUserContact() == null){
                            ChatLoginManager.getInstance(DoorAppController.getInstance()).prefetchContacts();
                        }
                    }
                });

                holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPostDetail(mModel);
                        if(mModel.getUserContact() == null){
                            ChatLoginManager.getInstance(DoorAppController.getInstance()).prefetchContacts();
                        }
                    }
                });

                holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sharePost(holder,mModel);
                    }
                });

                // Both image views start hidden so a recycled row never shows the previous post's
                // image. Only one is re-shown below.
                holder.forumImageView.setVisibility(View.GONE);
                holder.forumImageRecyclerView.setVisibility(View.GONE);

                // A single imageUrl takes precedence over imageUrlList.
                if (mModel.getImageUrl() != null) {
                    holder.forumImageView.setVisibility(View.VISIBLE);
                    Glide.with(holder.forumImageView.getContext())
                            .setDefaultRequestOptions(new RequestOptions()
                                    .placeholder(R.drawable.loading_image_icon)
                                    .error(R.drawable.error_image))
                            .load(mModel.getImageUrl())
                            .thumbnail(0.1f)
                            .apply(new RequestOptions().centerCrop())
                            .into(holder.forumImageView);
                } else if(mModel.getImageUrlList() != null) {
                    holder.forumImageRecyclerView.setVisibility(View.VISIBLE);
                    // imageUrlList is a JSON array string, for example ["a.jpg","b.jpg"], parsed
                    // into a list. Each bind builds a new horizontal ImageGridAdapter for it.
                    Type type = new TypeToken<List<String>>() {}.getType();
                    List<String> yourList = new Gson().fromJson(mModel.getImageUrlList(), type);
                    ImageGridAdapter adapter = new ImageGridAdapter(yourList);
                    holder.forumImageRecyclerView.setLayoutManager(new LinearLayoutManager(forumFragment.getActivity(), LinearLayoutManager.HORIZONTAL, false));
                    holder.forumImageRecyclerView.setNestedScrollingEnabled(true);
                    holder.forumImageRecyclerView.setAdapter(adapter);
                    holder.forumImageRecyclerView.getAdapter().notifyDataSetChanged();
                    Logger.error(TAG, TAG);
                } else {
                    // Cancels any pending Glide load so a late result cannot appear in a row that
                    // now has no image.
                    Glide.with(forumFragment).clear(holder.forumImageView);
                    holder.forumImageView.setVisibility(View.GONE);
                }

                if (mModel.getReplyCount() != null && mModel.getReplyCount() != 0) {
                    // Builds the reply label: 1 gives "1 Response", 3 gives "3 Responses", and
                    // null or 0 gives "0 Response".
                    holder.replyCountTextView.setText("" + mModel.getReplyCount() + (mModel.getReplyCount() > 1 ? " Responses" : " Response"));
                } else {
                    holder.replyCountTextView.setText("0 Response");
                }

                // Likes are a map keyed by user id. The count is the map size, and the current
                // user has liked the post when their id is a key.
                HashMap<String, Boolean> likeMap = (HashMap<String, Boolean>) mModel.getLikes();
                if (likeMap != null && likeMap.size() > 0) {
                    int size = likeMap.size();
                    // The plurals resource picks the wording for the count, for example one form
                    // for 1 and another for 5.
                    holder.likeCountTextView.setText("" + mContext.getResources().getQuantityString(R.plurals.noOfLikes, size, size));
                    holder.likeCountTextView.setVisibility(View.VISIBLE);
                    holder.responseDotIcon.setVisibility(View.VISIBLE);
                    if (likeMap.containsKey(currentUserId)) {
                        holder.likeTextView.setText("Like");
                        AppUtils.updateThumbState(mContext, holder.likeIcon, holder.likeTextView, true);
                    } else {
                        holder.likeTextView.setText("Like");
                        AppUtils.updateThumbState(mContext, holder.likeIcon, holder.likeTextView, false);
                    }
                    AppUtils.updateThumbState(mContext, holder.likeIcon, holder.likeTextView, likeMap.containsKey(currentUserId));
                } else {
                    holder.likeCountTextView.setVisibility(View.GONE);
                    holder.responseDotIcon.setVisibility(View.GONE);
                    holder.likeTextView.setText("Like");
                    AppUtils.updateThumbState(mContext, holder.likeIcon, holder.likeTextView, false);
                }

                // Hides chat on the user's own posts. A null user id on the post throws here and
                // ends the bind through the outer catch.
                if (mModel.getUserId().equals(AppUtils.getInstance().getAuthUserId(forumFragment.getActivity()))) {
                    holder.chatButton.setVisibility(View.GONE);
                } else {
                    holder.chatButton.setVisibility(View.VISIBLE);
                    holder.chatButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String authId = AppUtils.getInstance().getAuthUserId(forumFragment.getActivity());
                            String selectedSoc = AppUtils.getInstance().getSelectedSocietyId(forumFragment.getActivity());
                            // startChat reports back through these callbacks: onThreadSelected
                            // opens ChatActivity, onThreadDismissed shows the progress dialog and
                            // onThreadRefreshed hides it.
                            AppUtils.getInstance().startChat(authId, selectedSoc, forumFragment.getActivity(), mModel.getUserId(), new ThreadActionListener() {
                                @Override
                                public void onThreadSelected(ThreadDetails threadBean, Context context) {


                                    // ChatActivity is opened only when the device is online and
                                    // the Firebase chat session is logged in; otherwise the
                                    // callback returns early.
                                    if (!AppUtils.getInstance().isNetworkConnected(context)) {
                                        AppUtils.getInstance().showToast(context.getString(R.string.internet_not_available), context);
                                        return;
                                    }

                                    if (ChatLoginManager.getInstance(context).isFirebaseLoggedIn()) {

                                    } else {
                                        return;
                                    }

                                    Intent intent = new Intent(context, ChatActivity.class);
                                    if (threadBean != null) {
                                        // The thread is passed as the "user_details" extra only
                                        // when one was supplied. Otherwise ChatActivity starts
                                        // with no thread extra.
                                        intent.putExtra("user_details", threadBean);
                                    }
                                    context.startActivity(intent);
                                }

                                @Override
                                public void onThreadDismissed() {

                                    if (progressDialog != null && !progressDialog.isShowing()) {
                                        progressDialog.show();
                                    }
                                }

                                @Override
                                public void onThreadRefreshed() {

                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }


                            });

                        }
                    });
                }

                // Updates the row optimistically from the current map size, then sends the change
                // with updateLike. The model's map is not changed here, so a later rebind shows
                // whatever the model holds by then.
                holder.likeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Reads the post at the position captured when the row was bound, not
                            // the holder's current adapter position.
                            ForumQuestionModel mModel = (ForumQuestionModel) posts.get(position);
                            if (mModel != null) {
                                HashMap<String, Boolean> likeMap = (HashMap<String, Boolean>) mModel.getLikes();
                                String userTokenKey = null;

                                // The post's own key comes first; the controller's pending forum id is
                                // used only when the post has none, and may stay null when both
                                // are missing.
                                if (mModel.getFirebaseKey() != null) {
                                    userTokenKey = mModel.getFirebaseKey();
                                } else if (!TextUtils.isEmpty(DoorAppController.getInstance().getPendingForumId())) {
                                    userTokenKey = DoorAppController.getInstance().getPendingForumId();
                                }
                                if (likeMap != null) {
                                    int size = likeMap.size();
                                    // Unlike path: a map of 3 that contains the user shows 2. A
                                    // map of 1 that holds only the user hides the count and dot.
                                    if (likeMap.containsKey(currentUserId)) {
                                        if (size > 1) {
                                            holder.likeCountTextView.setText("" + mContext.getResources().getQuantityString(R.plurals.noOfLikes, size - 1, size - 1));
                                            holder.likeCountTextView.setVisibility(View.VISIBLE);
                                            holder.responseDotIcon.setVisibility(View.VISIBLE);
                                        } else {
                                            holder.likeCountTextView.setVisibility(View.GONE);
                                            holder.responseDotIcon.setVisibility(View.GONE);
                                        }
                                        holder.likeTextView.setText("Like");
                                        AppUtils.updateThumbState(mContext, holder.likeIcon, holder.likeTextView, false);
                                        forumFragment.updateLike(false, societyId, userTokenKey);
                                    } else {
                                        // Like path: a map of 2 without the user shows 3.
                                        holder.likeCountTextView.setText("" + mContext.getResources().getQuantityString(R.plurals.noOfLikes, size + 1, size + 1));
                                        holder.likeCountTextView.setVisibility(View.VISIBLE);
                                        holder.responseDotIcon.setVisibility(View.VISIBLE);
                                        holder.likeTextView.setText("Like");
                                        AppUtils.updateThumbState(mContext, holder.likeIcon, holder.likeTextView, true);
                                        forumFragment.updateLike(true, societyId, userTokenKey);
                                    }
                                } else {
                                    // No map yet, so this first like shows a count of 1.
                                    holder.likeCountTextView.setVisibility(View.VISIBLE);
                                    holder.responseDotIcon.setVisibility(View.VISIBLE);
                                    holder.likeCountTextView.setText("" + mContext.getResources().getQuantityString(R.plurals.noOfLikes, 1, 1));
                                    holder.likeTextView.setText("Like");
                                    AppUtils.updateThumbState(mContext, holder.likeIcon, holder.likeTextView, true);
                                    forumFragment.updateLike(true, societyId, userTokenKey);
                                }
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });

                // Opens the likers list, passing the post title and the raw likes map. A null map
                // is passed through as a null extra.
                holder.likeCountTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ForumQuestionModel mModel = (ForumQuestionModel) posts.get(position);
                            if (mModel != null) {
                                HashMap<String, Boolean> likeMap = (HashMap<String, Boolean>) mModel.getLikes();
                                Intent likeIntent = new Intent(mContext, LikesActivity.class);
                                // The two literals join to the extra key "displayTitle".
                                likeIntent.putExtra("disp" +
                                        "layTitle", mModel.getTitle());
                                likeIntent.putExtra("LikesMap", likeMap);
                                mContext.startActivity(likeIntent);
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });

                // Runs after the earlier chat-button settings and overrides them when the
                // direct-chat feature is off or the post is the user's own.
                updateDirectChatVisibility(mModel,forumFragment.getContext(),holder.chatButton);

                if (AppUtils.getChatConfiguration().isEnablePostDeleteFeature()) {

                    String status = "";
                    String deletedBy = "";
                    String deletedByName = "";

                    // Status is a JSON object string with "status", "deletedBy" and
                    // "deletedByName". When it is empty, the post counts as not deleted.
                    if (!TextUtils.isEmpty(mModel.getStatus())) {
                        JSONObject jsonObject = new JSONObject(mModel.getStatus());
                         status = jsonObject.optString("status");
                         deletedBy = jsonObject.optString("deletedBy");
                         deletedByName = jsonObject.optString("deletedByName");

                    } else {
                        status = "";
                    }

                    if ("DELETED".equalsIgnoreCase(status)) {


                        // The checks run in order, so the current user sees "You deleted this
                        // post" even for their own post. "Creator" applies when the author deleted
                        // it, and "Admin" in every other case.
                        if (AppUtils.getInstance().getAuthUserId(forumFragment.getContext()).equalsIgnoreCase(deletedBy)) {

                            holder.deletedMessage = "You deleted this post";

                        } else if (mModel.getUserId().equalsIgnoreCase(deletedBy)) {

                            holder.deletedMessage = "Creator deleted this post";
                        } else {

                            holder.deletedMessage = "Admin deleted this post";
                        }

                        // A deleted post hides its content, menu and images and shows only the
                        // placeholder view.
                        holder.postLayout.setVisibility(View.GONE);
                        holder.deletedView.setVisibility(View.VISIBLE);
                        holder.menuButton.setVisibility(View.GONE);
                        holder.forumImageView.setVisibility(View.GONE);
                        holder.forumImageRecyclerView.setVisibility(View.GONE);
                        holder.deletedMessageTextView.setText(holder.deletedMessage);


                    } else {

                        holder.postLayout.setVisibility(View.VISIBLE);
                        holder.deletedView.setVisibility(View.GONE);

                        // The delete menu shows for the post's author, or for an admin of the
                        // selected society when the config enables admin deletion.
                        if (AppUtils.getInstance().getAuthUserId(forumFragment.getContext()).equalsIgnoreCase(mModel.getUserId())) {

                            holder.menuButton.setVisibility(View.VISIBLE);

                        } else if (AppUtils.getChatConfiguration().isEnableDeleteButtonForAdmins() && AppUtils.getInstance().getStoredUser(forumFragment.getContext()).isAdminOfSelectedSociety()) {

                            holder.menuButton.setVisibility(View.VISIBLE);
                        } else {

                            holder.menuButton.setVisibility(View.GONE);
                        }

                    }

                    holder.deletedView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Reads the holder's message when tapped, so it reflects the most
                            // recent bind of this row.
                            AppUtils.getInstance().showToast(holder.deletedMessage,forumFragment.getContext());
                        }
                    });

                } else {

                    // With the delete feature off, the menu and the deleted placeholder are both
                    // hidden, whatever the post's status.
                    holder.menuButton.setVisibility(View.GONE);
                    holder.deletedView.setVisibility(View.GONE);
                }

                // Commercial societies show the contact's designation in place of the flat text
                // set earlier, and hide the field when no designation exists.
                if(AppUtils.isCurrentSocietyCommercial()) {
                    if(mModel.getUserContact()!=null && !TextUtils.isEmpty(mModel.getUserContact().getDesignation())) {
                        holder.designationTextView.setVisibility(View.VISIBLE);
                        holder.designationTextView.setText(mModel.getUserContact().getDesignation());
                    } else {
                        holder.designationTextView.setVisibility(View.GONE);
                    }
                }


            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    @Override
    public ForumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates one forum_item row. The holder constructor wires its delete menu once per view.
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_item, parent, false);
        return new ForumViewHolder(inflatedView);
    }

    @Override
    public void onViewDetachedFromWindow(ForumViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

    }

    /**
     * Sends the post to the detail screen through the controller's forumQuestion field rather than
     * an intent extra. Offline, it shows a toast and starts nothing.
     */
    public void openPostDetail(ForumQuestionModel mModel){


        if (!AppUtils.getInstance().isNetworkConnected(forumFragment.getContext())) {

            AppUtils.getInstance().showToast(forumFragment.getString(R.string.internet_not_available), forumFragment.getContext());
            return;
        }

        Intent threadDetailIntent = new Intent(forumFragment.getActivity(), ForumDetailOrReplyActivity.class);
        DoorAppController.getInstance().forumQuestion=mModel;
        // Started from the fragment with request code 1001, so the result returns to the
        // fragment's onActivityResult.
        forumFragment.startActivityForResult(threadDetailIntent, 1001);
    }

    /**
     * The listener receives the post chosen from a row's Delete menu item. With no listener set,
     * Delete does nothing but is still reported as handled.
     */
    public void setDeleteListener(DeleteListener deleteListener){
        this.deleteListener = deleteListener;
    }


    public void sortByDate() {
        try {
            // Sorts posts in place with the model's date comparator. If the comparator throws
            // IllegalArgumentException, the list is left in whatever order it reached, and the
            // adapter refreshes either way.
            Collections.sort(posts, new ForumQuestionModel.DateComparator());
        } catch (IllegalArgumentException e) {
            Logger.logException(e);
        }
        notifyDataSetChanged();

    }


    @Override
    public Filter getFilter() {
        try {
            if (filter == null) {
                filter = new ForumFilter();
            }

            // The size check keeps a filtered, smaller list from replacing the full snapshot. For
            // example, 20 posts filtered down to 3 leave allPosts at 20 on the next call.
            if (getList() != null && getList().size() >= allPosts.size()) {
                allPosts = getList();
            }

            return filter;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }
    @Override
    public int getItemCount() {
        // A null or empty list both report zero rows.
        if (posts != null && posts.size() > 0) {
            return posts.size();
        }
        return 0;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);


    }

    /**
     * Implemented by the owner to delete a post. It is called from the row popup with the post at
     * the row's current adapter position.
     */
    public interface DeleteListener {
        void onItemDelete(ForumQuestionModel mModel);
    }

    class ForumViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView;
        public TextView replyCountTextView;
        public TextView timeTextView;
        public TextView nameTextView;
        public ImageView profileImageView;
        public ImageView forumImageView;
        public RecyclerView forumImageRecyclerView;
        public ImageView chatButton;
        public ImageView responseDotIcon;
        public ImageView likeIcon;
        public TextView likeCountTextView;
        public TextView likeTextView;
        public LinearLayout likeLayout;
        public LinearLayout commentLayout;
        public LinearLayout shareLayout;
        public TextView designationTextView;
        public View viewDot;
        /**
         * Message for a deleted post, set during bind and shown as a toast when the deleted
         * placeholder is tapped.
         */
        public String deletedMessage;
        public TextView deletedMessageTextView;
        public View deletedView;
        public ProgressBar shareProgressBar;
        public LinearLayout postLayout;
        public ImageView menuButton;



        public ForumViewHolder(View v) {
            super(v);
            titleTextView = (TextView) v.findViewById(R.id.titleTextView);
            replyCountTextView = (TextView) v.findViewById(R.id.replyCountTextView);
            timeTextView = (TextView) v.findViewById(R.id.timeTextView);
            nameTextView = (TextView) v.findViewById(R.id.nameTextView);
            profileImageView = (ImageView) v.findViewById(R.id.profileImageView);
            forumImageView = (ImageView) v.findViewById(R.id.forumImageView);
            designationTextView = (TextView) v.findViewById(R.id.designationTextView);
            forumImageRecyclerView=(RecyclerView)v.findViewById(R.id.forumImageRecyclerView);
            chatButton = (ImageView) v.findViewById(R.id.imageViewInitChat);
            viewDot = (View) v.findViewById(R.id.viewDot);
            likeIcon = (ImageView) v.findViewById(R.id.ivLikeForum);
            likeCountTextView = (TextView) v.findViewById(R.id.tvLikeForum);
            likeLayout = (LinearLayout) v.findViewById(R.id.llLikeForum);
            likeTextView = (TextView) v.findViewById(R.id.tvLikeText);
            responseDotIcon = (ImageView) v.findViewById(R.id.ivResponseDot);
            commentLayout = (LinearLayout) v.findViewById(R.id.llForumComment);
            shareProgressBar =(ProgressBar) v.findViewById(R.id.shareProgressBar);
            shareLayout = (LinearLayout) v.findViewById(R.id.llForumShare);
            deletedMessageTextView =(TextView) v.findViewById(R.id.tvDeletedMessage);
            postLayout = (LinearLayout) v.findViewById(R.id.llPostLayout);
            deletedView = (View) v.findViewById(R.id.deletedView);
            menuButton = (ImageView)v.findViewById(R.id.imgMenu);




            // Each holder builds its popup once, with a single "Delete" item, and the click
            // handler matches on that title.
            PopupMenu popupMenu = new PopupMenu(forumFragment.getContext(), menuButton);


            popupMenu.getMenu().add("Delete");
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    popupMenu.show();
                }
            });

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {

                    if("Delete".equalsIgnoreCase(menuItem.getTitle().toString())){

                        if(deleteListener!=null) {

                            // Uses the holder's adapter position at click time, so the post picked
                            // follows the current contents of posts.
                            Object viewTypeObject = posts.get(getAdapterPosition());
                            if (viewTypeObject instanceof ForumQuestionModel) {
                                deleteListener.onItemDelete((ForumQuestionModel) viewTypeObject);
                            }
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Requests a short link for a post, then shows the spinner in place of the share button until
     * onResult restores it.
     */
    private void sharePost(ForumViewHolder holder,ForumQuestionModel item){

        try{

            // Storing the holder and clearing url makes onResult act on this share and not on an
            // earlier one.
            this.holder=holder;
            url="";

            String societyId ;

            // Same precedence as the constructor: the pending society id wins over the selected
            // society.
            if(!TextUtils.isEmpty(DoorAppController.getInstance().getPendingSocietyId())){
                societyId = DoorAppController.getInstance().getPendingSocietyId();
            } else {
                societyId = AppUtils.getInstance().getSelectedSocietyId(forumFragment.getActivity());
            }
            String token="";

            // The post's own key is the token. The pending forum id is used only when the post has
            // none.
            if(item!=null && item.getFirebaseKey()!=null){
                token = item.getFirebaseKey();
            } else {


                // Without a post key or a pending forum id there is nothing to shorten, so the share is
                // abandoned before the spinner is shown.
                if (TextUtils.isEmpty(DoorAppController.getInstance().getPendingForumId()))
                    return;
                token =  DoorAppController.getInstance().getPendingForumId();
            }

            // A single image URL is used as is. Otherwise the first entry of the parsed JSON list
            // is used, and an empty list throws into the catch below.
            if(item.getImageUrl()!=null){
                url = item.getImageUrl();
            }else if(item.getImageUrlList()!=null) {
                Type type = new TypeToken<List<String>>() {
                }.getType();
                List<String> yourList = new Gson().fromJson(item.getImageUrlList(), type);
                url =  yourList.get(0);
            }


            ApiService apiService=new ApiService(forumFragment.getActivity(),this,"ShortenUrl");
            // The title is Java-escaped before sending, so a quote becomes \" and a newline
            // becomes \n. The "app" argument and the "ShortenUrl" tag are passed to ApiService as
            // given.
            apiService.getForumShortUrl(token,societyId,org.apache.commons.lang3.StringEscapeUtils.escapeJava(item.getTitle()),"app");
            holder.shareProgressBar.setVisibility(View.VISIBLE);
            holder.shareLayout.setVisibility(View.GONE);

        }catch (Exception e){
            Logger.logException(e);
        }

    }

    /**
     * Decides the chat button: hidden when the feature is off or the post is the user's own, and
     * hidden for past residents. If the author's contact or name is unknown, the visibility set
     * earlier is left as it was.
     */
    private void updateDirectChatVisibility(ForumQuestionModel mModel, Context mContext, ImageView chatInitButton) {

        if(!AppUtils.getChatConfiguration().isEnableDirectChatFeature()) {
            chatInitButton.setVisibility(View.GONE);
            return;
        }

        if (AppUtils.getInstance().getAuthUserId(mContext).equals(mModel.getUserId())) {
            chatInitButton.setVisibility(View.GONE);
        } else {
            if (mModel != null && mModel.getUserContact() != null &&  mModel.getUserContact().getName()!=null) {
                if(!TextUtils.isEmpty(mModel.getUserContact().getFlats()) && "Past Resident".equalsIgnoreCase(mModel.getUserContact().getFlats())) {
                    chatInitButton.setVisibility(View.GONE);
                } else {
                    chatInitButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * A null result counts as a failed request. The tag is not checked, so every result is treated
     * as a short-URL response.
     */
    @Override
    public void onResult(Object object, String tag) {

        if(object!=null){
            ShortUrlResponse shareUrl =   (ShortUrlResponse) object;
            // The message field of the response is the link to share.
            String longUrl = shareUrl.getData().getMessage();
            if(TextUtils.isEmpty(url)) {
                AppUtils.getInstance().shareText(longUrl,forumFragment.getActivity());
            } else {

                // When the post has an image, both the link and the image URL are passed on to
                // fetchInBackground. Otherwise only the link is shared as text.
                AppUtils.getInstance().fetchInBackground(longUrl,url,forumFragment.getActivity());
            }
            holder.shareProgressBar.setVisibility(View.GONE);
            holder.shareLayout.setVisibility(View.VISIBLE);
        } else {
            AppUtils.getInstance().showToast("Failed to share, Please try again after some time",forumFragment.getActivity());
            holder.shareProgressBar.setVisibility(View.GONE);
            holder.shareLayout.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread.
     */
    private class ForumFilter extends Filter {


        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults oReturn = new FilterResults();
            // Matching is a case-insensitive substring test on the trimmed title or description.
            // For example, " Water " matches a title "Water leak". A post with a null title is
            // never matched.
            if (constraint != null && constraint.length() != 0) {
                final ArrayList<ForumQuestionModel> results = new ArrayList<ForumQuestionModel>();

                for (final Object o : allPosts) {
                    if (o instanceof ForumFragment) {
                        ForumQuestionModel mModel = (ForumQuestionModel) o;
                        if (mModel.getTitle().toLowerCase().equalsIgnoreCase("xyxg")) {
                            Logger.error("TAG", "TAG");
                        }
                    }
                    if (o instanceof ForumQuestionModel) {
                        ForumQuestionModel mModel = (ForumQuestionModel) o;
                        if (mModel.getTitle() != null && (mModel.getTitle().
                                toLowerCase().trim().contains(constraint.toString().toLowerCase().trim())
                                || (mModel.getDescription() != null && mModel.getDescription().toLowerCase().trim().contains(constraint.toString().toLowerCase().trim()))))
                            results.add(mModel);
                    }

                }
                oReturn.values = results;
                oReturn.count = results.size();
            } else {
                // An empty or null query returns the allPosts list itself, not a copy.
                oReturn.values = allPosts;
                oReturn.count = allPosts.size();
            }
            return oReturn;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            posts = (ArrayList<Object>) results.values;
            notifyDataSetChanged();

        }
    }

    /**
     * Returns the live list reference, so changes the caller makes to it affect the adapter
     * directly.
     */
    public ArrayList getList() {

        return posts;
    }

    /**
     * Replaces any post with the same Firebase key (case-insensitive), or else appends it. No
     * notify is issued here, so the caller must sort or refresh the view.
     */
    public void upsertItem(Handler handler, final ForumQuestionModel mModel) {
        try{

            ForumQuestionModel search =null;
            boolean found =false;
            // the last item with a matching key is the one replaced
            for(Object item :posts){
                if(item!=null && item instanceof ForumQuestionModel ) {
                    // An entry with a null key makes this comparison throw, and the outer catch
                    // then prints it and leaves the list unchanged for this call.
                    if (((ForumQuestionModel) item).getFirebaseKey().equalsIgnoreCase(mModel.getFirebaseKey())){

                        found=true;
                        search=(ForumQuestionModel)item;
                    }
                }
            }

            if(found && search!=null)
                posts.remove(search);

            Logger.error(TAG, "sorting started");
            // The contains check uses equals, so a model already present is not added twice.
            if(!posts.contains(mModel)) {
                try {
                    Logger.error(TAG,"crashing after this");
                    posts.add(mModel);

                } catch (Exception e){
                    Logger.logException(e);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }       
    }

    public void refreshItem(ForumQuestionModel frm){
        // indexOf relies on the model's equals. A post that is not found gives -1 and no row is
        // refreshed.
        int position = posts.indexOf(frm);
        if(position>=0) {
            notifyItemChanged(position);
        }
    }


    /**
     * Shows a post's images as a horizontal strip of thumbnails. Tapping one opens a pager over
     * the whole list, starting at the tapped image.
     */
    class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageGridViewHolder> {

        private List<String> imageUrls;
        public ImageGridAdapter(List<String> imageUrls) {
            this.imageUrls = imageUrls;
        }



        @Override
        public int getItemCount() {
            // A null list yields no thumbnails.
            return imageUrls != null ? imageUrls.size() : 0;
        }

        @Override
        public void onBindViewHolder(final ImageGridViewHolder holder, final int position) {
            final String url = imageUrls.get(position);
            // The overlay is always hidden here, so every thumbnail shows without it.
            holder.overlayView.setVisibility(View.GONE);
            Glide.with(holder.imageView.getContext())
                    .setDefaultRequestOptions(new RequestOptions()
                            .placeholder(R.drawable.loading_image_icon)
                            .error(R.drawable.error_image))
                    .load(url.trim())
                    .thumbnail(0.1f)
                    .apply(new RequestOptions().centerCrop())
                    .into(holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is cast to ArrayList for the pager. Gson builds an ArrayList when
                    // it parses a List type.
                    ViewPagerActivity.start(mContext, (ArrayList<String>) imageUrls, position);
                }
            });
        }

        @Override
        public ImageGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the layout params on the item's root are not applied
            // when it is added.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.square_image_item, null);
            return new ImageGridViewHolder(view);
        }

        public class ImageGridViewHolder extends RecyclerView.ViewHolder {
            protected ImageView imageView;
            protected ImageView overlayView;

            public ImageGridViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.imageView);
                overlayView = (ImageView) view.findViewById(R.id.overlay);
            }
        }
    }

}
