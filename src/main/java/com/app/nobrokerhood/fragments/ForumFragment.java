/*
 * Shows a society's discussion forum list, first from a local SugarRecord cache and then live from
 * Firebase under chat/<society id>/forum. A child listener on a query ordered by updatedOn and
 * limited to the last 50 entries converts each snapshot into a ForumQuestionModel (dates, replies,
 * key) and upserts it into the adapter's list. A debounced runnable on refreshHandler then
 * re-sorts that list by date. Deletes, likes and follows write back to the same forum node.
 * onCreateView must run first, since it creates the handlers and sort runnable that setupViews,
 * fetchForums and the listener rely on; onPause writes up to 30 list entries back to the cache.
 */
package com.app.nobrokerhood.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ForumDetailOrReplyActivity;
import com.app.nobrokerhood.activities.StartNewForumActivity;
import com.app.nobrokerhood.adapters.ForumAdapter;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.models.ForumQuestionModel;
import com.app.nobrokerhood.models.ForumReplyModel;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.UserContact;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.ChatLoginManager;
import com.app.nobrokerhood.utilities.Logger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Fragment that owns the forum list, its Firebase listeners and the local cache of posts.
 */
public class ForumFragment extends BaseFragment {

    /**
     * Fully qualified class name, used as the log tag throughout.
     */
    private final String TAG = ForumFragment.class.getName();
    /**
     * Raw list handed to ForumAdapter in setupViews; loadLocalForums clears and refills it from
     * the cache before calling notifyDataSetChanged.
     */
    private ArrayList forumList = new ArrayList();
    private RecyclerView forumRecyclerView;
    private ProgressBar progressBar;
    private ProgressBar paginationProgressBar;
    /**
     * Built in onCreateView; each incoming child removes the pending copy and re-posts it 100 ms
     * later, so a burst of children ends in a single sort.
     */
    private Runnable sortRunnable;
    private View emptyStateView;
    /**
     * Replaced on every fetchForums call; attachChildListener attaches to whatever query is
     * current at that moment.
     */
    private Query forumQuery = null;
    private ForumAdapter adapter;
    /**
     * Set after a create or detail screen is launched and reset in onResume; the empty-state
     * button checks it.
     */
    private boolean hasStartedNewForum = false;
    private LinearLayoutManager layoutManager;
    private boolean isPaging;
    /**
     * True from the moment a listener is attached until a child with a non-null previous key
     * arrives; while true, scrolling does not request another page.
     */
    private boolean isLoading = false;
    private View rootView;
    /**
     * Created lazily on the first keyword search; when it holds items, a non-keyword fetch
     * restores the adapter list from it instead of attaching a listener.
     */
    private List<ForumQuestionModel> allForums;

    private ChildEventListener childListener;
    /**
     * Maps each attached listener to the query it was added to, so onDestroy can detach all of
     * them even after forumQuery has been replaced.
     */
    private final Map<ChildEventListener, Query> attachedListeners = new HashMap<>();

    /**
     * Paging cursor: reset when the first child of a pass arrives and then set to the first
     * updatedOn seen. Because children arrive in ascending updatedOn order, this is the oldest
     * value in the window, and the next fetch uses it as the endAt bound.
     */
    private Long lastUpdatedDate = null;
    /**
     * Posts the debounced sort; also passed to the adapter on each upsert.
     */
    private Handler refreshHandler;
    public static boolean forumVisible;
    /**
     * Posts the delayed check that shows the empty state when nothing has loaded.
     */
    private Handler emptyStateHandler;

    public boolean isPaging() {
        return isPaging;
    }

    /**
     * Only ever sets a follow. It returns early on a null forum id or a false flag, so past that
     * point the string "true" is always the value written for the current user.
     */
    private void updateFollowing(final boolean following, String chatId, String selectedForumId) {
        if (selectedForumId == null) return;
        if (!following) return;
        DatabaseReference mDbRefForum = null;
        // Without a chatId the path falls back to the currently selected society, giving
        // chat/<society id>/forum/<id>/following.
        DatabaseReference mDbRefKey = chatId != null ? FirebaseDatabase.getInstance().getReference()
                .child("chat/" + chatId) : FirebaseDatabase.getInstance().getReference()
                .child("chat/" + AppUtils.getInstance().getSelectedSocietyId(getActivity()));

        if (selectedForumId != null) {
            mDbRefForum = mDbRefKey.child("forum").child(selectedForumId).child("following");
        }

        Map<String, Object> updateValue = new HashMap<String, Object>();
        if (following) {
            updateValue.put(AppUtils.getInstance().getAuthUserId(getActivity()), "true");
        } else {
            updateValue.put(AppUtils.getInstance().getAuthUserId(getActivity()), "false");
        }
        // updateChildren touches only the current user's key, so other users' follow entries under
        // the same node are left as they are.
        mDbRefForum.updateChildren(updateValue)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        try {
                            if (task.isSuccessful()) {
                                Logger.error(TAG, "follower updated successfully");
                            } else {
                                // A failed write is reported to the user with a generic toast;
                                // success is only logged.
                                AppUtils.getInstance().showToast(getResources().getString(R.string.something_went_wrong), getActivity());
                                Logger.error(TAG, "follower failed to update");
                            }
                        } catch (Exception e) {
                            Logger.logException(e);

                        }
                    }
                });
    }


    /**
     * Fills the list from the local cache so posts show before Firebase answers, then starts the
     * live fetch.
     */
    private void loadLocalForums() {
        Logger.error("time_taking_process", "Total:" + SugarRecord.count(ForumQuestionModel.class));
        forumList.clear();
        Iterator<ForumQuestionModel> allIterator = SugarRecord.findAll(ForumQuestionModel.class);
        Logger.error("time_taking_process", "fetch success");
        while (allIterator.hasNext()) {
            ForumQuestionModel data = allIterator.next();
            if (data.getCreatedDate() != null) {
                // Cached rows keep their dates in the Long createdDate/updatedDate columns; these
                // are copied back into createdOn/updatedOn, the fields the Firebase path fills.
                data.setCreatedOn(data.getCreatedDate());
            }
            if (data.getUpdatedDate() != null) {
                data.setUpdatedOn(data.getUpdatedDate());
            }
            forumList.add(data);

        }
        Logger.error("local_forum_db", "iterate done");
        Logger.verbose("local_forum_db", "list Total:" + forumList.size());

        // Both branches keep the empty state hidden; with an empty cache the spinner stays up
        // until the listener delivers a post or the 4-second empty-state check in fetchForums
        // runs.
        if (forumList.size() > 0) {
            emptyStateView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            emptyStateView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        // The live query starts only when chat login has succeeded; otherwise the cached posts are
        // all that is shown.
        if (ChatLoginManager.getInstance(getActivity()).isFirebaseLoggedIn()) {
            fetchForums(null);
        }
    }

    /**
     * Binds the views, builds the adapter and loads data. The adapter must exist before
     * loadLocalForums runs, because that method notifies it; any exception here is logged and the
     * remaining setup is skipped.
     */
    private void setupViews() {
        try {
            paginationProgressBar = rootView.findViewById(R.id.paginationProgressBar);
            progressBar = rootView.findViewById(R.id.progressBar);
            emptyStateView = rootView.findViewById(R.id.emptyState);
            emptyStateView.setVisibility(View.GONE);
            TextView tvTitle = emptyStateView.findViewById(R.id.textView4);
            // The empty state reuses a shared layout, so its title, message and button text are
            // set here.
            tvTitle.setText("No Discussions Yet");
            TextView tvMessage = emptyStateView.findViewById(R.id.textView5);
            tvMessage.setText(R.string.you_dont_have_any_conversation_yet);

            TextView callButtton = emptyStateView.findViewById(R.id.startChatTextView);
            callButtton.setText("START DISCUSSIONS");
            callButtton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // hasStartedNewForum stops a second tap from opening the create screen twice.
                    // openForumDetail also sets this flag, which blocks this button until onResume
                    // clears it.
                    if (ChatLoginManager.getInstance(getActivity()).isFirebaseLoggedIn() && !hasStartedNewForum) {
                        AppUtils.getInstance().logAnalyticsEvent("Chat", "CreateFirstForum",
                                new HashMap<>());
                        Intent intent = new Intent(getActivity(), StartNewForumActivity.class);
                        startActivity(intent);
                        hasStartedNewForum = true;
                    } else {
                        AppUtils.getInstance().showChatAuthFailure(getActivity());
                    }
                }
            });

            forumRecyclerView = rootView.findViewById(R.id.forumRecyclerView);
            // The adapter gets this fragment and the same forumList instance that loadLocalForums
            // fills.
            adapter = new ForumAdapter(this, forumList, getActivity());
            // A delete request from a row goes through the confirmation dialog before anything is
            // written.
            adapter.setDeleteListener(new ForumAdapter.DeleteListener() {
                @Override
                public void onItemDelete(ForumQuestionModel model) {
                    confirmDelete(model);

                }
            });


            layoutManager = new LinearLayoutManager(getActivity());
            forumRecyclerView.setLayoutManager(layoutManager);
            forumRecyclerView.setItemAnimator(new DefaultItemAnimator());
            forumRecyclerView.setAdapter(adapter);
            Logger.verbose("time_taking_process", "ForumFragment onViewCreated End 1");
            loadLocalForums();
            Logger.verbose("time_taking_process", "ForumFragment onViewCreated End");
            Logger.verbose("processing_time_noti", "Forum OnCreate End");
            // Opens the detail screen straight after setup whenever a pending forum id exists. Without a
            // network it shows a toast and returns.
            openForumDetail();

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    private void loadNextPage() {
        fetchForums(null);

    }

    /**
     * Soft delete: on "Yes" the post's status is overwritten rather than the node being removed;
     * "No" just closes the dialog.
     */
    private void confirmDelete(ForumQuestionModel model) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Are you sure you want to delete this post for everyone?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    markDeleted(model, "DELETED");
                    // Redraws the row from the model, whose status markDeleted has already updated
                    // locally.
                    adapter.refreshItem(model);
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }

    private void openForumDetail() {
        try {
            if (!AppUtils.getInstance().isNetworkConnected(getActivity())) {
                AppUtils.getInstance().showToast(getString(R.string.internet_not_available), getActivity());
                return;
            }

            if (!TextUtils.isEmpty(DoorAppController.getInstance().getPendingForumId()) && !TextUtils.isEmpty(DoorAppController.getInstance().getPendingForumId())) {
                // The intent carries no extras; only the pending forum id held in
                // DoorAppController decides whether the screen opens.
                Intent intent = new Intent(getActivity(), ForumDetailOrReplyActivity.class);
                getActivity().startActivity(intent);
                hasStartedNewForum = true;
            }

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Does nothing while the fragment is detached, because the preference store needs the activity
     * as its context.
     */
    private void clearForumBadge() {
        if (getActivity() != null) {
            PreferenceStore.getInstance().putValue(getActivity(), "forumNotificationBadge", Boolean.FALSE);
            Response event = new Response();
            event.setSts(2023);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Writes a JSON string with status, deletedBy, deleteByName and the current time in
     * milliseconds as the value of forum/<firebaseKey>/status. For example, a delete by the author
     * stores {"status":"DELETED","deletedBy":"<uid>","deleteByName":"<name>","time":<millis>} and
     * logs PostDeleted-Creator.
     */
    private void markDeleted(ForumQuestionModel model, String status) {
        try {

            final DatabaseReference mDbForum = FirebaseDatabase.getInstance().getReference()
                    .child("chat/" + AppUtils.getInstance().getSelectedSocietyId(getActivity())).child("forum");
            final DatabaseReference mDatabaseStatus = mDbForum.child(model.getFirebaseKey()).child("status");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", status);
            jsonObject.put("deletedBy", AppUtils.getInstance().getAuthUserId(getContext()));
            jsonObject.put("deleteByName", AppUtils.getInstance().getUserName(getContext()));
            jsonObject.put("time", System.currentTimeMillis());
            // The same string is stored on the local model right away, without waiting for the
            // write to finish, so the row can show the new state at once.
            mDatabaseStatus.setValue(jsonObject.toString());
            model.setStatus(jsonObject.toString());
            // The event label depends on whether the post's author id matches the current user,
            // compared case-insensitively; anyone else deleting is logged as an admin delete.
            if (model.getUserId().equalsIgnoreCase(AppUtils.getInstance().getAuthUserId(getContext()))) {
                AppUtils.getInstance().logEvent("Chat", "PostDeleted-Creator");
            } else {
                AppUtils.getInstance().logEvent("Chat", "PostDeleted-Admin");
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Filtering is delegated to the adapter's Filter. When the adapter reports items, the list is
     * shown and the empty state hidden; with zero items the visibility is left as it is.
     */
    public void applySearch(String keyword) {
        if (adapter != null && adapter.getFilter() != null) {
            adapter.getFilter().filter(keyword);
            if (adapter != null && adapter.getItemCount() == 0) {
                Logger.error(TAG, "adapter is null or size is zero");
            } else {
                Logger.error(TAG, "adapter have items");
                emptyStateView.setVisibility(View.GONE);
                forumRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called by a pager as this page's visibility changes; each time it becomes visible, the forum
     * badge is cleared.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.verbose("time_taking_process", "Forum:" + isVisibleToUser);
        if (isVisibleToUser) {
            clearForumBadge();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code and the result code must both be 1001 for the delete to run; other
        // request codes go to the superclass, and 1001 with any other result does nothing.
        switch (requestCode) {
            case 1001: {
                // mark the forum model returned in the result as deleted
                if (resultCode == 1001 && data != null) {
                    ForumQuestionModel model = data.getParcelableExtra("model");
                    markDeleted(model, "DELETED");
                    adapter.refreshItem(model);
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

    }


    /**
     * Two modes. A non-blank keyword filters locally by title; a null or blank keyword builds the
     * newest-50 query and either restores the saved list or attaches a listener.
     */
    public void fetchForums(final String keyword) {

        if (keyword != null && keyword.trim().length() != 0) {
            forumQuery = FirebaseDatabase.getInstance().getReference()
                    .child("chat/" + AppUtils.getInstance().getSelectedSocietyId(getActivity())).child("forum")
                    .orderByChild("title").startAt(keyword).endAt(keyword + "\uf8ff");
            adapter.getList().clear();
            adapter.notifyDataSetChanged();
            if (allForums == null) {
                allForums = new ArrayList<>();
                allForums.addAll(adapter.getList());
            }
            List<ForumQuestionModel> filterData = new ArrayList<>();

            // Case-insensitive substring match: the keyword "water" keeps both "Water tank
            // cleaning" and "No water today".
            for (ForumQuestionModel model : allForums) {
                if (model.getTitle().toLowerCase().contains(keyword.toLowerCase())) {
                    filterData.add(model);
                }
            }
            adapter.getList().clear();
            adapter.getList().addAll(filterData);
            adapter.notifyDataSetChanged();

        } else {
            int limit = 50;
            // orderByChild("updatedOn") with limitToLast(50) selects the 50 entries with the
            // largest updatedOn values.
            forumQuery = FirebaseDatabase.getInstance().getReference()
                    .child("chat/" + AppUtils.getInstance().getSelectedSocietyId(getActivity())).child("forum")
                    .orderByChild("updatedOn").limitToLast(limit);


            // On later pages the window is capped at the cursor. For example, if the first pass
            // held updatedOn values 100 to 149, the cursor is 100 and the next query returns the
            // last 50 entries with updatedOn of 100 or less.
            if (lastUpdatedDate != null) {
                forumQuery = forumQuery.endAt(lastUpdatedDate.longValue());
                paginationProgressBar.setVisibility(View.VISIBLE);
                Logger.error(TAG, "showProgress");
            }

            // A saved list short-circuits the fetch: no listener is attached and no empty-state
            // check is posted.
            if (allForums != null && allForums.size() > 0) {
                adapter.getList().clear();
                adapter.getList().addAll(allForums);
                adapter.notifyDataSetChanged();

            } else {
                // The listener is attached at once only when no pending forum, thread or reply id
                // is set; otherwise attaching waits 3.5 seconds.
                if (TextUtils.isEmpty(DoorAppController.getInstance().getPendingForumId())
                        && TextUtils.isEmpty(DoorAppController.getInstance().getPendingThreadId()) &&
                        TextUtils.isEmpty(DoorAppController.getInstance().getPendingReplyId())) {
                    attachChildListener();
                } else {
                    Logger.error(TAG, "came from push notification " +
                            "so don't attach listener immediately, else other listeners will get slow");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            attachChildListener();
                        }
                    }, 3500);
                }
                // Each such call posts its own check. Four seconds later the empty state replaces
                // the list if the adapter still has no items; a list that filled in time is left
                // alone.
                emptyStateHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null && adapter.getItemCount() == 0) {
                            emptyStateView.setVisibility(View.VISIBLE);
                            forumRecyclerView.setVisibility(View.GONE);
                        }
                    }
                }, 4000);
            }
        }
    }

    /**
     * keepSynced(true) keeps this query mirrored offline. Each call creates and attaches a new
     * listener; the latest one is kept in childListener, and every attached one is removed in
     * onDestroy.
     */
    private void attachChildListener() {
        // Does nothing when no query has been built yet.
        if (forumQuery != null) {
            isLoading = true;
            forumQuery.keepSynced(true);
            childListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String previousKey) {
                    // A null previous key marks the first child in query order, which starts a new
                    // pass, so the cursor is cleared and then set from this child.
                    if (previousKey == null) {
                        Logger.error("time_taking_process", "Forum firebase data fetching started");

                        lastUpdatedDate = null;
                    }

                    try {

                        if (dataSnapshot.getValue() != null) {
                            Logger.error(TAG, "onChildAdded called " + dataSnapshot.getKey());

                            // Replies under "reply" are mapped one by one, keeping their own keys,
                            // and replyCount becomes the number of replies found. For example,
                            // three reply children give a count of 3.
                            final ForumQuestionModel forumModel = dataSnapshot.getValue(ForumQuestionModel.class);
                            if (dataSnapshot.hasChild("reply")) {
                                for (DataSnapshot replySnapShot : dataSnapshot.child("reply").getChildren()) {
                                    ForumReplyModel model = (replySnapShot.getValue(ForumReplyModel.class));
                                    model.setFirebaseKey(replySnapShot.getKey());
                                    forumModel.addToReplyModel(model);
                                }
                                forumModel.setReplyCount((long) forumModel.getReplyModel().size());
                            }
                            try {
                                // createdOn and updatedOn are generic objects and are parsed
                                // through their string form. A non-numeric value throws
                                // NumberFormatException, which is swallowed and skips the rest of
                                // the date handling for this child.
                                if (forumModel.getCreatedOn() != null && forumModel.getCreatedOn() instanceof Object) {
                                    forumModel.setCreatedDate(Long.parseLong("" + forumModel.getCreatedOn()));
                                    forumModel.setUpdatedDate(Long.parseLong("" + forumModel.getUpdatedOn()));
                                }

                                if (forumModel.getUpdatedOn() != null && forumModel.getUpdatedOn() instanceof Object) {
                                    try {
                                        // The cast accepts only a Long; any other type is logged
                                        // and leaves updatedDate as parsed above.
                                        Long updatedOn = (Long) forumModel.getUpdatedOn();
                                        if (lastUpdatedDate == null) {
                                            lastUpdatedDate = updatedOn;
                                            Logger.error(TAG, lastUpdatedDate + " last updated date");
                                        }
                                        forumModel.setUpdatedDate(updatedOn);
                                    } catch (ClassCastException e) {
                                        Logger.logException(e);

                                    }
                                }
                            } catch (NumberFormatException nfe) {
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                            // markDeleted builds its database path from this key.
                            forumModel.setFirebaseKey(dataSnapshot.getKey());

                            if (forumModel.getFirebaseKey().equalsIgnoreCase("-LSxEJhvm4kW2NwHoFxo")) {
                                Logger.error(TAG, TAG);
                            }

                            // Posts without a title or an updated date are not added to the list.
                            if (adapter != null && forumModel != null && forumModel.getTitle() != null &&
                                    forumModel.getUpdatedDate() != null) {
                                adapter.upsertItem(refreshHandler, forumModel);
                            }
                            // The visibility check runs after every child, so the list appears as
                            // soon as the first post is in.
                            if (adapter.getItemCount() > 0) {
                                emptyStateView.setVisibility(View.GONE);
                                forumRecyclerView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            } else {
                                emptyStateView.setVisibility(View.VISIBLE);
                                forumRecyclerView.setVisibility(View.GONE);
                            }
                            // Each child cancels the pending sort. The first child of a pass, with
                            // a null previous key, does not re-post it and leaves isLoading set;
                            // later children post it 100 ms out and clear isLoading.
                            if (refreshHandler != null) {
                                refreshHandler.removeCallbacks(sortRunnable);
                                if (previousKey != null) {
                                    refreshHandler.postDelayed(sortRunnable, 100);
                                    isLoading = false;
                                }
                            } else {
                                // If no handler exists yet, one is created and the sort is posted
                                // whatever the previous key.
                                refreshHandler = new Handler();
                                refreshHandler.postDelayed(sortRunnable, 100);
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, "ignore this exception: need to figure out the rootcause");
                        Logger.logException(e);
                    }
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String previousKey) {
                    Logger.error(TAG, "onChildChanged");
                    Logger.verbose("someting_wrong", "Data changed:::" + dataSnapshot.getChildrenCount() + ", data:" + dataSnapshot.toString());


                    final ForumQuestionModel forumModel = dataSnapshot.getValue(ForumQuestionModel.class);
                    if (dataSnapshot.hasChild("reply")) {
                        for (DataSnapshot replySnapshot : dataSnapshot.child("reply").getChildren()) {
                            ForumReplyModel model = (replySnapshot.getValue(ForumReplyModel.class));
                            model.setFirebaseKey(replySnapshot.getKey());
                            forumModel.addToReplyModel(model);

                        }
                        forumModel.setReplyCount((long) forumModel.getReplyModel().size());
                    }
                    try {
                        if (forumModel.getCreatedOn() != null && forumModel.getCreatedOn() instanceof Object) {
                            forumModel.setCreatedDate(Long.parseLong("" + forumModel.getCreatedOn()));
                            forumModel.setUpdatedDate(Long.parseLong("" + forumModel.getUpdatedOn()));
                        }

                        if (forumModel.getUpdatedOn() != null && forumModel.getUpdatedOn() instanceof Object) {
                            try {
                                Long updatedOn = (Long) forumModel.getUpdatedOn();
                                if (lastUpdatedDate == null) {
                                    lastUpdatedDate = updatedOn;
                                    Logger.error(TAG, lastUpdatedDate + " last updated date");
                                }
                                forumModel.setUpdatedDate(updatedOn);
                            } catch (ClassCastException e) {
                                Logger.logException(e);

                            }
                        }
                    } catch (NumberFormatException nfe) {
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                    forumModel.setFirebaseKey(dataSnapshot.getKey());
                    try {


                        // The first locally stored contact whose FIREBASE_ID equals the post's
                        // author id is attached; when none matches, the post has no contact.
                        List<UserContact> list = SugarRecord.find(UserContact.class, "FIREBASE_ID = ?", forumModel.getUserId());
                        if (list != null && list.size() > 0) {
                            forumModel.setUserContact(list.get(0));
                        }

                    } catch (Exception e) {
                        Logger.error(TAG, "alex 3333333");
                        Logger.logException(e);
                    }
                    try {
                        if (adapter != null && adapter.getList() != null && adapter.getList().size() > 0) {
                            // Only a post already in the list is replaced; a change for a post
                            // that is not found leaves the list unchanged.
                            int index = adapter.getList().indexOf(forumModel);
                            Logger.verbose("forum_new_created", "on Changed index:" + index);

                            if (index >= 0) {
                                // If updatedOn is unchanged (for example, only a reply count
                                // changed), the post goes back into its old slot; otherwise it
                                // moves to index 0. In both cases sortByDate then orders the whole
                                // list.
                                Long lastUpdatedTime = (Long) ((ForumQuestionModel) adapter.getList().get(index)).getUpdatedOn();
                                Long currentUpdatedTime = (Long) forumModel.getUpdatedOn();

                                adapter.getList().remove(index);
                                if (lastUpdatedTime != null && currentUpdatedTime != null &&
                                        String.valueOf(lastUpdatedTime).equalsIgnoreCase(String.valueOf(currentUpdatedTime))) {

                                    adapter.getList().add(index, forumModel);
                                } else {
                                    adapter.getList().add(0, forumModel);
                                }

                                Logger.error(TAG, "sort onChildChanged");
                                adapter.sortByDate();

                                adapter.notifyDataSetChanged();
                            }
                            layoutManager.findFirstCompletelyVisibleItemPosition();
                        }
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }


                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                    // Removals in the query window are only logged; the post stays in the adapter
                    // list.
                    Logger.error(TAG, "onChildRemoved");

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String previousKey) {
                    // Moves are only logged; ordering comes from sortByDate instead.
                    Logger.error(TAG, "onChildMoved");

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A cancelled query (such as a permission failure) is logged as an exception,
                    // and the listener receives no further events.
                    Logger.error(TAG, "onCancelled");
                    Logger.logException(new Exception(databaseError.getMessage()));
                }
            };

            // Every listener is recorded with its query so onDestroy can remove all of them.
            forumQuery.addChildEventListener(childListener);
            attachedListeners.put(childListener, forumQuery);
        }
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * The handlers and sortRunnable must exist before setupViews, because setupViews loads data
     * that may post to emptyStateHandler and, through the listener, use sortRunnable. Any
     * exception is logged, and rootView is returned as far as it was built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.verbose("time_taking_process", "ForumFragment onCreateView Start");

        try {
            rootView = inflater.inflate(R.layout.fragment_forum, container, false);
            refreshHandler = new Handler();
            emptyStateHandler = new Handler();
            // Sorts the adapter list by date and hides the pagination spinner shown when a paged
            // query was built.
            sortRunnable = new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        Logger.error(TAG, "sort inside onCreate");
                        adapter.sortByDate();
                        Logger.error(TAG, "hideProgress");
                        paginationProgressBar.setVisibility(View.GONE);
                    } else {
                        Logger.error(TAG, "adapter is null");
                    }
                }
            };


            setupViews();
            forumRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int firstVisibleItemPosition = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int visibleItemCount = layoutManager.findFirstVisibleItemPosition();

                    int lastVisibleItemPos = layoutManager.findLastVisibleItemPosition();

                    if (!isLoading() && !isPaging()) {
                        // Child count plus first visible position reaching the item count means
                        // the last item is on screen; then the next page is requested, but only
                        // while no listener is loading and no paging is in progress.
                        if ((firstVisibleItemPosition + visibleItemCount) >= totalItemCount) {
                            if (visibleItemCount >= 0) {
                                loadNextPage();
                            }
                        }
                    }
                }
            });
            Logger.verbose("time_taking_process", "ForumFragment onCreateView End");

        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.verbose("processing_time_noti", "Forum OnDestroy");
        try {
            // Every attached listener is removed. keepSynced stays on for the query.
            if (forumQuery != null && childListener != null) {
                forumQuery.removeEventListener(childListener);
            }
            for (Map.Entry<ChildEventListener, Query> entry : attachedListeners.entrySet()) {
                entry.getValue().removeEventListener(entry.getKey());
            }
            attachedListeners.clear();
            // Releases the helper held by AppUtils once the listeners are gone.
            AppUtils.getInstance().getHelper().release();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Runs on the main thread. A Response with status 2456 only forces a redraw of the current
     * list; other events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Response event) {
        try {
            if (event != null && event.getSts() == 2456 && adapter != null && getActivity() != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.error("time_taking_process", "Forum OnPuase start");

        // The save runs off the main thread on a copy of the adapter list taken here. All cached
        // rows are deleted and then the top 30 by list order are saved in one
        // transaction. An empty list skips the step and leaves the old cache in place.
        final List<ForumQuestionModel> snapshot = adapter != null && adapter.getList() != null
                ? new ArrayList<ForumQuestionModel>(adapter.getList()) : null;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (snapshot != null && snapshot.size() > 0) {
                    for (int index = 0; index < snapshot.size(); index++) {
                        ForumQuestionModel model = snapshot.get(index);
                    }
                    AppUtils.getInstance().logAnalyticsEvent("forum", "delete_forum_started", new HashMap<>());
                    // The cache is emptied first, so after this step it holds only the snapshot
                    // being saved.
                    Logger.verbose("local_forum_db", "Delete before saved:" + SugarRecord.deleteAll(ForumQuestionModel.class));
                    AppUtils.getInstance().logAnalyticsEvent("forum", "delete_forum_success", new HashMap<>());
                    // Only the first 30 entries in list order are kept; for example, with 45
                    // posts, entries 0 to 29 are saved and 15 are dropped.
                    if (snapshot.size() > 30) {
                        SugarRecord.saveInTx(snapshot.subList(0, 30));
                    } else {
                        SugarRecord.saveInTx(snapshot);
                    }
                    AppUtils.getInstance().logAnalyticsEvent("forum", "save_forum_success", new HashMap<>());

                    Logger.verbose("local_forum_db", "saved:" + SugarRecord.count(ForumQuestionModel.class));
                }
            }
        });
        Logger.error("time_taking_process", "Forum OnPuase End");

    }

    /**
     * Clearing the flag here re-enables the empty-state button once the user is back from the
     * create or detail screen; the redraw picks up changes made while away.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.error(TAG, "resume");
        hasStartedNewForum = false;
        if (this.adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Registration is paired with unregister in onStop, so events arrive only while the
            // fragment is started. A failure here, such as a second registration, is logged.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            EventBus.getDefault().unregister(this);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A like writes the user's id under likes using the server-value placeholder from
     * com.google.firebase.database.ServerValue.TIMESTAMP, and an unlike writes null, which deletes the entry. A like
     * also follows the post, but an unlike does not unfollow it. A null chatId or null forum id
     * leaves the reference null, and the resulting exception is caught and logged.
     */
    public void updateLike(final boolean like, String chatId, String selectedForumId) {
        try {


            DatabaseReference mDbRefForum = null;
            // Without a chatId the base reference stays null, which the Javadoc covers.
            DatabaseReference mDbRefKey = chatId != null ? FirebaseDatabase.getInstance().getReference()
                    .child("chat/" + chatId) : null;

            if (selectedForumId != null) {
                mDbRefForum = mDbRefKey.child("forum").child(selectedForumId).child("likes");
            }


            Map<String, Object> updateValue = new HashMap<String, Object>();
            updateValue.put(AppUtils.getInstance().getAuthUserId(getActivity()), like ? com.google.firebase.database.ServerValue.TIMESTAMP : null);
            mDbRefForum.updateChildren(updateValue)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            try {
                                if (task.isSuccessful()) {
                                    Logger.error(TAG, "Like updated successfully");
                                } else {
                                    AppUtils.getInstance().showToast(getResources().getString(R.string.something_went_wrong), getActivity());
                                    Logger.error(TAG, "Like failed to update");
                                }
                            } catch (Exception e) {
                                Logger.logException(e);

                            }
                        }
                    });
            // The like flag is passed as the follow flag, so liking also follows while unliking
            // leaves the follow in place.
            updateFollowing(like, chatId, selectedForumId);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
