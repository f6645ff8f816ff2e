/*
 * Shows the user's chat threads in a list, filled first from the local SugarRecord table and then
 * kept current by a Firebase child listener on the chat room's threads node. onCreateView reads
 * the user and room ids and calls setupRecyclerView, which builds the adapter and calls
 * loadThreadsFromDb; that method loads stored rows and, on a background task, calls loadChatList
 * to build the query and attach the listener. The added, changed and removed callbacks pass each
 * snapshot to parseThreadSnapshot, which inserts, replaces or removes an entry in the shared
 * threads list, re-sorts it by last message date and refreshes the adapter. threads and allThreads
 * start as one list; a search swaps threads for a filtered list while allThreads keeps the full
 * set, and onPause writes the full set back over every stored row.
 */
package com.app.nobrokerhood.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ChatActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.ThreadDetails;
import com.app.nobrokerhood.models.UserContact;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.ChatLoginManager;
import com.app.nobrokerhood.utilities.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.orm.SugarRecord;
import com.vanniktech.emoji.EmojiTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every view and list field is set in onCreateView or setupRecyclerView, so the methods below
 * assume the view was created without an exception before they touch those fields.
 */
public class ChatListFragment extends BaseFragment {
    private final String logTag = ChatListFragment.class.getName();
    private View rootView;
    private RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    private ChatListAdapter adapter;
    private String userId,chatId;
    /**
     * threads and allThreads begin as the same object, and the code compares them by reference:
     * threads != allThreads means a search result is on screen.
     */
    ArrayList<ThreadDetails> threads = new ArrayList<>();
    ArrayList<ThreadDetails> allThreads = threads;
    private Query chatQuery;
    /**
     * Static, so it holds the listener most recently built by createChildListener, whichever
     * fragment instance built it; onDestroy removes that listener from this instance's query.
     */
    public static ChildEventListener childListener;
    /**
     * Passed to AppUtils.applyMentionSpans each time a text preview is bound.
     */
    private HashMap<String, String> nameMap = new HashMap<>();
    private View emptyStateView;
    private View containerView;
    private ProgressBar progressBar;
    /**
     * Reset to false when a listener is built and set true on any added child; onPause uses it to
     * clear the stored table even when no threads are left to save.
     */
    boolean hasChanges = false;
    /**
     * Created in onCreateView on the main thread, so runnables posted to it run there even when
     * the poster is the background task in loadThreadsFromDb.
     */
    private Handler handler;

    /**
     * Attaches the current listener to the query, then after 4000 ms shows the empty state if the
     * adapter still has no rows. When called from the background task the listener is attached off
     * the main thread, but the delayed check runs on the main thread through handler.
     */
    private void scheduleEmptyCheck() {
        if (chatQuery != null && childListener != null) {
            chatQuery.addChildEventListener(childListener);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only reads the row count; a list that filled within the 4 s is left as the
                // callbacks set it.
                if (adapter != null && adapter.getItemCount() == 0) {
                    showState(ListState.EMPTY_STATE);
                }
            }
        }, 4000);
    }

    /**
     * Only clears a controller flag: when the multiple-messages value is true it is set back to
     * false. The null check comes first so that unboxing a null Boolean cannot throw.
     */
    private void checkPushThreadId() {
        Logger.debug("processing_time_noti", "ChatListFragment checkPushThreadId:::22222");
        if (DoorAppController.getInstance().getMultipleMessages() != null && DoorAppController.getInstance().getMultipleMessages()) {
            Logger.debug("chat_notification", "Multiple message available");
            DoorAppController.getInstance().setMultipleMessages(false);
        }
    }

    /**
     * Returns whichever list is on screen, filtered or full, not a copy; getFilter compares its
     * size with allThreads.
     */
    private ArrayList<ThreadDetails> getThreads() {
        return threads;
    }

    /**
     * Order matters: the adapter must exist before loadThreadsFromDb calls notifyDataSetChanged,
     * and setupEmptyState must run first because showState reads emptyStateView. progressBar is
     * already set by onCreateView.
     */
    private void setupRecyclerView() {
        containerView = rootView.findViewById(R.id.container);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.chatListRecyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVisibility(View.VISIBLE);
        adapter = new ChatListAdapter();
        recyclerView.setAdapter(adapter);
        setupEmptyState();
        loadThreadsFromDb();
    }

    /**
     * Adds one day to the time and asks whether the result falls today. Example: 23:00 on the
     * previous day plus 24 h is 23:00 today, so true; a time two days back moves only to
     * yesterday, so false. The date must not be null.
     */
    public static boolean isYesterday(Date date) {
        return DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Does nothing without network or before ChatLoginManager reports the chat as ready. With a
     * thread it opens at once. With null the intent has no extras, and it starts 150 ms later.
     * getActivity() is read inside the delayed runnable, so it must still be attached by then.
     */
    private void openChat(ThreadDetails threadDetails) {
        Logger.debug("processing_time_noti", "openChatActivity call");
        if (!AppUtils.getInstance().isNetworkAvailable(getActivity())) {
            AppUtils.getInstance().showToast(getString(R.string.internet_not_available), getActivity());
            return;
        }
        if (!ChatLoginManager.getInstance(getActivity()).isChatReady()) {
            return;
        }
        final Intent intent = new Intent(getActivity(), ChatActivity.class);
        if (threadDetails != null) {
            intent.putExtra("user_details", threadDetails);
            getActivity().startActivity(intent);
        } else {
            // new Handler() binds to the calling thread's looper; both callers of openChat run on
            // the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity().startActivity(intent);
                }
            }, 150);
        }
        Logger.debug("processing_time_noti", "openChatActivity call End");
    }

    /**
     * Opens a chat only when the controller holds both a pending thread id and a pending society id.
     */
    private void openChatFromPush() {
        if (!AppUtils.getInstance().isNetworkAvailable(getActivity())) {
            AppUtils.getInstance().showToast(getString(R.string.internet_not_available), getActivity());
            return;
        }
        // TextUtils.isEmpty treats null as empty, so a missing id of either kind stops the chat
        // from opening.
        if (!TextUtils.isEmpty(DoorAppController.getInstance().getPendingThreadId()) && !TextUtils.isEmpty(DoorAppController.getInstance().getPendingSocietyId())) {
            openChat(null);
        }
    }

    /**
     * Appends every stored ThreadDetails row to threads; mapJsonStringToModel rebuilds each row's
     * nested fields from the JSON string that onPause wrote with createJsonString. Nothing clears
     * threads first.
     */
    private void loadThreadsFromDb() {
        Iterator<ThreadDetails> iterator = SugarRecord.findAll(ThreadDetails.class);
        while (iterator.hasNext()) {
            ThreadDetails threadDetails = iterator.next();
            threadDetails.mapJsonStringToModel();
            threads.add(threadDetails);
        }
        checkPushThreadId();
        // Stored rows are shown at once; with none the spinner stays until a listener callback or
        // the 4 s empty check changes the state.
        if (threads.size() > 0) {
            adapter.notifyDataSetChanged();
            showState(ListState.SHOW_LIST);
        } else {
            showState(ListState.LOADING);
        }

        // The chat-ready check runs on a background thread. When userId is empty or chat is not
        // ready, no listener is attached and no empty check is scheduled, so an empty table leaves
        // the spinner showing.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(userId) && ChatLoginManager.getInstance(getActivity()).isChatReady()) {
                    Logger.debug("createUserId","chat list frag==if getChatList call");
                    loadChatList();
                } else {
                    Logger.debug("createUserId","chat list frag==else");
                }
            }
        });

    }

    /**
     * Stores false under chatNotificationBadge and posts a Response with sts 2023 on EventBus; it
     * does neither while the fragment has no activity.
     */
    private void clearChatBadge() {
        if (getActivity() != null) {
            PreferenceStore.getInstance().save(getActivity(), "chatNotificationBadge", false);
            Response response = new Response();
            response.setSts(2023);
            EventBus.getDefault().post(response);
        }
    }

    /**
     * Sets the empty-state texts and the start button's click, then hides the view; showState
     * decides later when it appears.
     */
    private void setupEmptyState() {
        emptyStateView = rootView.findViewById(R.id.emptyState);
        TextView tvTitle = (TextView) emptyStateView.findViewById(R.id.textView4);
        tvTitle.setText("No Chats Yet");
        TextView tvButtonTxt = (TextView) emptyStateView.findViewById(R.id.startChatTextView);
        tvButtonTxt.setText("Start a Chat");
        TextView message = (TextView) emptyStateView.findViewById(R.id.textView5);
        message.setText(R.string.you_dont_have_any_conversation_yet);
        tvButtonTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> maps = new HashMap<>();
                AppUtils.getInstance().trackEvent("Chat", "NewChat-emptyScreen", maps);

                // Every tap is tracked first; only when chat is ready does it go on to the parent,
                // otherwise AppUtils shows its unavailable dialog.
                if (ChatLoginManager.getInstance(getActivity()).isChatReady()) {

                    // Only a ChatFragment parent can show the start options; under any other
                    // parent the tap does nothing beyond tracking.
                    if (getParentFragment() != null && getParentFragment() instanceof ChatFragment) {
                        ((ChatFragment) getParentFragment()).showStartForumOptions();
                    }
                } else {
                    AppUtils.getInstance().showChatUnavailableDialog(getActivity());
                }
            }
        });
        emptyStateView.setVisibility(View.GONE);
    }

    /**
     * Each state shows exactly one of the three views and hides the other two. All three fields
     * must already be set, so this cannot run before onCreateView.
     */
    private void showState(ListState state) {
        switch (state) {
            case LOADING:
                emptyStateView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case SHOW_LIST:
                emptyStateView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            case EMPTY_STATE:
                emptyStateView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Builds a ThreadDetails from one thread snapshot and merges it into threads. index "" means
     * the thread is not in the list yet and may be appended; a number string is its position, to
     * be replaced or removed. The whole body sits in one try, so a bad cast or null value logs and
     * stops, leaving threads as changed so far.
     */
    private void parseThreadSnapshot(DataSnapshot dataSnapshot, String index) {
        try {
            // A snapshot without a users child builds nothing, but the sort and refresh below
            // still run.
            if (dataSnapshot.hasChild("users")) {
                // The users child is a map from user id to that user's field map, and each inner
                // map is cast to HashMap as well.
                HashMap<String, Object> map = (HashMap<String, Object>) dataSnapshot.child("users").getValue();
                ThreadDetails threadDetails = new ThreadDetails();
                threadDetails.setFirebaseKey(dataSnapshot.getKey());
                Iterator iterator = map.keySet().iterator();
                ArrayList<ThreadDetails.Users> list = new ArrayList<>();
                // Both flags are set together when the current user's own entry carries a deleted
                // key.
                boolean removeUser = false;
                boolean isUserDeleted = false;
                while (iterator.hasNext()) {
                    String userKey = iterator.next().toString();
                    HashMap<String, Object> status = (HashMap<String, Object>) map.get(userKey);
                    ThreadDetails.Users details = new ThreadDetails.Users();
                    details.setUserId(userKey);
                    try {
                        // Firebase delivers whole numbers as Long; any other type throws in the
                        // cast, and the catch sets the count to 0.
                        if (status.containsKey("count")) {
                            details.setCount((Long) status.get("count"));
                        } else {
                            details.setCount(0L);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                        details.setCount(0L);
                    }
                    // A deleted key wins over status, so a user entry with both is stored only as
                    // deleted.
                    if (status.containsKey("deleted")) {
                        details.setStatus("deleted");
                        Logger.debug("delete_issue", "Deleted:::" + dataSnapshot.getKey() + ", UserId:" + userKey);
                        // userId must be non-null here; it comes from onCreateView.
                        if (userId.equalsIgnoreCase(userKey)) {
                            removeUser = true;
                            isUserDeleted = true;
                            Logger.debug("delete_issue", "found and removed from list::" + index);
                        }
                    } else if (status.containsKey("status")) {
                        // The status string is kept as sent; loadChatList's query has already
                        // limited which statuses reach this code.
                        details.setStatus((String) status.get("status"));
                        if (!userId.equalsIgnoreCase(userKey)) {
                            if (dataSnapshot.hasChild("details")) {
                                DataSnapshot temp = dataSnapshot.child("details");
                                if (temp.hasChild("type_v4")) {
                                    long type = temp.child("type_v4").getValue(Long.class);
                                }
                            }
                        }
                    }
                    list.add(details);
                }
                threadDetails.setUsersList(list);

                // Each detail field is copied only when its child exists, so absent fields stay
                // null in the model.
                if (dataSnapshot.hasChild("details")) {
                    DataSnapshot detailSnapshot = dataSnapshot.child("details");
                    ThreadDetails.Details details = new ThreadDetails.Details();
                    if (detailSnapshot.hasChild("pictureURL")) {
                        details.setPictureURL(detailSnapshot.child("pictureURL").getValue(String.class));
                    }
                    if (detailSnapshot.hasChild("date"))
                        details.setCreation_date(detailSnapshot.child("creation-date").getValue(Long.class));
                    if (detailSnapshot.hasChild("groupDescription"))
                        details.setGroupDescription(detailSnapshot.child("groupDescription").getValue(String.class));
                    if (detailSnapshot.hasChild("type"))
                        details.setType(detailSnapshot.child("type").getValue(Long.class));
                    if (detailSnapshot.hasChild("type_v4"))
                        details.setType_v4(detailSnapshot.child("type_v4").getValue(Long.class));
                    if (detailSnapshot.hasChild("name"))
                        details.setName(detailSnapshot.child("name").getValue(String.class));
                    threadDetails.setDetails(details);
                }

                // The last message supplies the preview text, its type code and the date used for
                // sorting.
                if (dataSnapshot.hasChild("lastMessage")) {
                    DataSnapshot lastMessageSnapshot = dataSnapshot.child("lastMessage");
                    ThreadDetails.LastMessage lastMessage = new ThreadDetails.LastMessage();
                    if (lastMessageSnapshot.hasChild("date"))
                        lastMessage.setDate(lastMessageSnapshot.child("date").getValue(Long.class));
                    if (lastMessageSnapshot.hasChild("JSON"))
                        lastMessage.setJSON(lastMessageSnapshot.child("JSON").getValue(String.class));
                    if (lastMessageSnapshot.hasChild("payload"))
                        lastMessage.setPayload(lastMessageSnapshot.child("payload").getValue(String.class));
                    if (lastMessageSnapshot.hasChild("type"))
                        lastMessage.setType(lastMessageSnapshot.child("type").getValue(Long.class));
                    if (lastMessageSnapshot.hasChild("user-firebase-id"))
                        lastMessage.setUser_firebase_id(lastMessageSnapshot.child("user-firebase-id").getValue(String.class));
                    threadDetails.setLastMessage(lastMessage);
                }

                // The updated timestamps serve as a fallback sort date for threads with no last
                // message; a parse error here is logged and the thread is kept without them.
                if (dataSnapshot.hasChild("updated")) {
                    try {
                        ThreadDetails.Updated updated = new ThreadDetails.Updated();
                        if (dataSnapshot.child("updated").hasChild("details"))
                            updated.setDetails(dataSnapshot.child("updated").child("details").getValue(Long.class));
                        if (dataSnapshot.child("updated").hasChild("users"))
                            updated.setUsers(dataSnapshot.child("updated").child("users").getValue(Long.class));
                        threadDetails.setUpdated(updated);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                // Only snapshots with a lastMessage child change the list; without one the thread
                // is not added, and an existing entry at index stays as it was.
                if (threadDetails.getLastMessage() != null) {
                    // For type_v4 2, which the adapter draws as a private chat, the other user's
                    // contact is looked up in the local UserContact table by Firebase id; if
                    // several users match, the last one found wins.
                    if (threadDetails.getDetails() != null && Long.valueOf(2L).equals(threadDetails.getDetails().getType_v4())) {
                        for (ThreadDetails.Users user : list) {
                            if (user.getUserId() != null && !user.getUserId().equalsIgnoreCase(userId)) {
                                List<UserContact> userContactList = SugarRecord.find(UserContact.class, "FIREBASE_ID = ?", user.getUserId());
                                if (userContactList != null && userContactList.size() > 0) {
                                    threadDetails.setUserContact(userContactList.get(0));
                                }
                            }
                        }
                    }
                    // If the contact's blockedId or blockedBy contains the current user's Firebase
                    // id, the thread is neither added nor updated and an entry already at index
                    // stays in place.
                    if (threadDetails.getUserContact() != null && ((threadDetails.getUserContact().getBlockedId() != null && threadDetails.getUserContact().getBlockedId().contains(AppUtils.getInstance().getFirebaseUserId(getActivity()))) || (threadDetails.getUserContact().getBlockedBy() != null && threadDetails.getUserContact().getBlockedBy().contains(AppUtils.getInstance().getFirebaseUserId(getActivity()))))) {
                        Logger.debug("jordan blocked", "account removed from lsit");
                    } else if (!TextUtils.isEmpty(index)) {
                        if (removeUser || isUserDeleted) {
                            Logger.debug("delete_issue", "removed from Index:" + index + ", before size:" + threads.size());
                            // Removes the entry at the given position, the one whose key matched
                            // in the callback.
                            int removeIndex = threads.indexOf(threads.get(Integer.valueOf(index)));
                            Logger.debug("delete_issue", "removed from Index:" + index + ", After size:" + threads.size());
                            threads.remove(removeIndex);
                        } else {
                            // Replacing keeps the slot; the sort below moves the entry if its date
                            // changed.
                            threads.set(Integer.valueOf(index), threadDetails);
                        }
                    } else if (!removeUser && !isUserDeleted) {
                        // A new thread is appended here and placed by the sort below.
                        threads.add(threadDetails);
                    } else {
                        Logger.debug("delete_issue", "=============User deleted not insert");
                    }
                }
            }

            // Sorts newest first by last message date. Example: A dated 1000 and B dated 2000 give
            // compare(A, B) = 2000.compareTo(1000) > 0, so B comes before A.
            if (threads.size() > 0) {
                Collections.sort(threads, new Comparator<ThreadDetails>() {
                    @Override
                    public int compare(ThreadDetails s1, ThreadDetails s2) {
                        // The comparator also changes the models: a thread with no last message
                        // but with updated details gets a last message carrying only that date, so
                        // the adapter shows empty preview text for it.
                        if (s1.getLastMessage() == null && s1.getUpdated() != null) {
                            ThreadDetails.LastMessage lastMessage = new ThreadDetails.LastMessage();
                            lastMessage.setDate(s1.getUpdated().getDetails());
                            s1.setLastMessage(lastMessage);
                        }
                        if (s2.getLastMessage() == null && s2.getUpdated() != null && s2.getDetails() != null) {
                            ThreadDetails.LastMessage lastMessage = new ThreadDetails.LastMessage();
                            lastMessage.setDate(s2.getUpdated().getDetails());
                            s2.setLastMessage(lastMessage);
                        }
                        // Missing dates default to 0 so the Long compare below never meets a null.
                        Long s2breakingTime = new Long(0);
                        if (s2.getLastMessage() != null && s2.getLastMessage().getDate() != null) {
                            s2breakingTime = s2.getLastMessage().getDate();
                        }
                        Long s1breakingTime = new Long(0);
                        if (s1.getLastMessage() != null && s1.getLastMessage().getDate() != null) {
                            s1breakingTime = s1.getLastMessage().getDate();
                        }
                        // A missing date counts as 0, which puts that thread last.
                        return s2breakingTime.compareTo(s1breakingTime);
                    }
                });
                // Seeds the table only while it holds no rows; later writes happen in onPause.
                if (SugarRecord.count(ThreadDetails.class) == 0) {
                    SugarRecord.saveInTx(threads);
                }
                // Refreshes every row, since the list may have been inserted into, replaced,
                // removed from and re-sorted in one call.
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows a full-screen translucent dialog with the edit button hidden, then hands the tapped
     * view, containerView, the url and the dialog's ImageView to AppUtils.showImageZoom. An empty
     * url opens nothing.
     */
    private void showProfileZoom(final View view, final String url) {
        if (url.isEmpty()) {
            return;
        }
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_profile_zoom);
        dialog.setCancelable(true);
        ImageView zoomIV = (ImageView) dialog.findViewById(R.id.fullScreenImageView);
        ImageView editIV = (ImageView) dialog.findViewById(R.id.editIV);
        editIV.setVisibility(View.GONE);
        dialog.show();
        AppUtils.getInstance().showImageZoom(getActivity(), view, containerView, url, zoomIV, dialog);
    }

    /**
     * Filtering runs on the Filter's worker thread and publishResults runs later on the main
     * thread, so the list changes after this call returns.
     */
    public void filterThreads(String search){
        if(adapter!=null&&adapter.getFilter()!=null){
            adapter.getFilter().filter(search);
        }
    }

    /**
     * Queries chat/<chatId>/threads ordered by the current user's status string, kept between
     * "member" and "owner" inclusive. String order applies: "member", "moderator" and "owner" all
     * fall inside, while a thread with no status for this user is left out.
     */
    public void loadChatList() {
        Logger.debug("convert_json_to_list", "======call getchatlist23233===============");
        String databseURL = "chat/" + chatId + "/threads";
        chatQuery = FirebaseDatabase.getInstance().getReference().child(databseURL).orderByChild("users/" + userId + "/status").startAt("member").endAt("owner");
        // The new listener replaces the static one before scheduleEmptyCheck attaches it.
        childListener = createChildListener();
        // With no pending reply, thread or forum id the listener is attached now; otherwise
        // attaching waits 3500 ms on the main looper, so the empty check then fires 7500 ms after
        // this call.
        if (TextUtils.isEmpty(DoorAppController.getInstance().getPendingReplyId()) && TextUtils.isEmpty(DoorAppController.getInstance().getPendingThreadId()) && TextUtils.isEmpty(DoorAppController.getInstance().getPendingForumId())) {
            scheduleEmptyCheck();
        } else {
            Logger.debug(logTag, "came from push notification so don't attach listener");
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleEmptyCheck();
                }
            }, 3500);
        }
    }

    /**
     * Returns the live list, filtered while a search is shown, not a copy; callers that change it
     * change what the adapter shows.
     */
    public ArrayList<ThreadDetails> getThreadList() {
        Logger.debug("getUserDetails_chat", "click user_details");
        return threads;
    }

    /**
     * The three screens showState can switch between.
     */
    enum ListState {
        LOADING, EMPTY_STATE, SHOW_LIST
    }

    /**
     * Builds the listener whose callbacks keep threads in step with the query; hasChanges is reset
     * here so it records only children added through this listener.
     */
    public ChildEventListener createChildListener() {
        hasChanges = false;
        return new ChildEventListener() {
            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousKey) {
                Logger.debug(logTag, "onChildChanges");
                // While a search shows a filtered list, the change is made to the full list too.
                if (threads != allThreads) {
                    ArrayList<ThreadDetails> shown = threads;
                    threads = allThreads;
                    onChildChanged(snapshot, previousKey);
                    threads = shown;
                }
                boolean isExist = false;

                // Keys are compared ignoring case; the position is passed as a string so
                // parseThreadSnapshot replaces or removes that entry rather than appending.
                for (int index = 0; index < threads.size(); index++) {
                    if (threads.get(index).getFirebaseKey().equalsIgnoreCase(snapshot.getKey())) {
                        isExist = true;
                        Logger.debug("new_way_chat", "onChildChanged: key matched" + snapshot.getKey());
                        parseThreadSnapshot(snapshot, "" + index);
                        break;
                    }
                }
                if (!isExist) {
                    parseThreadSnapshot(snapshot, "");
                }
                // The state follows the list after the merge: any remaining thread shows the list,
                // none shows the empty view.
                if (threads != null && threads.size() > 0) {
                    showState(ListState.SHOW_LIST);
                } else {
                    showState(ListState.EMPTY_STATE);
                }
            }

            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousKey) {
                // While a search shows a filtered list, the change is made to the full list too.
                if (threads != allThreads) {
                    ArrayList<ThreadDetails> shown = threads;
                    threads = allThreads;
                    onChildAdded(snapshot, previousKey);
                    threads = shown;
                }
                // Any added child marks changes, so onPause later rewrites the table even if the
                // list ends empty.
                hasChanges = true;
                // Firebase passes a null previous key for the first child in query order, so the
                // list is cleared at the start of each sync and rebuilt from the server, dropping
                // rows loaded from the table.
                if (previousKey == null) {
                    Logger.debug(logTag, "jordan_chat previousChildName is null");
                    threads.clear();
                }

                // The state here is chosen from the snapshot itself, not from the list.
                if (snapshot.getChildrenCount() != 0 && snapshot.getValue() != null) {
                    showState(ListState.SHOW_LIST);
                } else {
                    showState(ListState.EMPTY_STATE);
                }
                // A key already in the list is updated at its position; only an unknown key may be
                // appended.
                int position = -1;
                if (threads.size() > 0) {
                    for (int i = 0; i < threads.size(); i++) {
                        if (threads.get(i).getFirebaseKey().equalsIgnoreCase(snapshot.getKey())) {
                            position = i;
                            Logger.debug("new_way_chat", "onChildChanged: key matched" + snapshot.getKey());
                            break;
                        }
                    }
                }
                if (position != -1) {
                    if (snapshot.getKey().equalsIgnoreCase("-LWFPTcoTE7ByyS210N_")) {
                        Logger.debug("thread_found", "if   yes found::");
                    }

                    parseThreadSnapshot(snapshot, "" + position);
                } else {
                    if (snapshot.getKey().equalsIgnoreCase("-LWFPTcoTE7ByyS210N_")) {
                        Logger.debug("thread_found", "else yes found::");
                    }
                    parseThreadSnapshot(snapshot, "");
                }
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousKey) {
                Logger.debug(logTag, "jordan_chat onChildMoved");
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {

                Logger.debug(logTag, "jordan_chat onChildRemoved");
                // While a search shows a filtered list, the change is made to the full list too.
                if (threads != allThreads) {
                    ArrayList<ThreadDetails> shown = threads;
                    threads = allThreads;
                    onChildRemoved(snapshot);
                    threads = shown;
                }
                // Each miss resets threadDetails to null, so after the loop it holds the match or
                // null.
                ThreadDetails threadDetails = null;
                for (int index = 0; index < threads.size(); index++) {
                    threadDetails = threads.get(index);
                    if (threadDetails.getFirebaseKey().equalsIgnoreCase(snapshot.getKey())) {
                        break;
                    } else {
                        threadDetails = null;
                    }
                }
                // Removes by object and refreshes only when a match was found.
                if (threadDetails != null && threads.contains(threadDetails)) {
                    threads.remove(threadDetails);
                    adapter.notifyDataSetChanged();
                }

                // The empty view appears once the last thread is gone; a non-empty list keeps its
                // current state.
                if (threads == null || threads.size() == 0)
                    showState(ListState.EMPTY_STATE);
            }

            // Only logs; the list keeps whatever it already holds.
            @Override
            public void onCancelled(DatabaseError error) {
                Logger.debug(logTag, "jordan_chat onCancelled");
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Order matters: progressBar must be set before setupRecyclerView calls showState, userId
     * before the background task reads it, and handler before scheduleEmptyCheck posts to it. Any
     * exception is logged and rootView is returned in whatever state it reached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            Logger.debug("time_taking_process", "ChatListFragment onCreateView Start");
            rootView = inflater.inflate(R.layout.fragment_chat_list, container, false);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
            userId = AppUtils.getInstance().getFirebaseUserId(getActivity());
            chatId = AppUtils.getInstance().getChatRoomId(getActivity());
            handler = new Handler();
            // Runs before the list is set up, so a pending thread and society id opens the chat
            // screen whatever the list holds.
            openChatFromPush();
            setupRecyclerView();
            Logger.debug("processing_time_noti", "ChatListFragment onCreateView ENd");
            Logger.debug("contact_not_saved", "local db after:::" + chatId);
            Logger.debug("time_taking_process", "ChatListFragment onCreateView End");
        } catch (Exception e) {
            Logger.logException(e);
        }
        return rootView;
    }

    /**
     * Detaches the listener from the query so callbacks stop reaching this fragment; the static
     * field still refers to the listener afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("processing_time_noti", "ChatList ondestroy");
        try {
            if (chatQuery != null && childListener != null) {
                chatQuery.removeEventListener(childListener);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        Logger.debug("check_runtime", "on Destroy.....::");
    }

    /**
     * Delivered on the main thread, and only between onStart and onStop. Sts 2456 redraws every
     * row; other codes are ignored, as are events while no activity is attached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Response response) {
        try {
            if (response != null && response.getSts() == 2456 && adapter != null && getActivity() != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Copies the list on the main thread, then on a background thread deletes every stored
     * ThreadDetails row and saves the copy. With no threads but hasChanges set the table is just
     * emptied; with neither it is left untouched.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            Logger.debug("time_taking_process", "ChatListFragment onPause Start");
            // While a search is shown the full list is saved instead of the filtered one. Example:
            // 10 threads, search shows 2, and 10 are saved. An empty allThreads falls back to the
            // shown list.
            final ArrayList<ThreadDetails> threadsToSave = new ArrayList<>(threads != allThreads && !allThreads.isEmpty() ? allThreads : threads);
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    if (threadsToSave.size() > 0 || hasChanges) {
                        Logger.debug("", "");
                        Logger.debug("on_pause_saved", "On Pause Deleted status::" + SugarRecord.deleteAll(ThreadDetails.class));
                        if (threadsToSave.size() > 0) {
                            for (ThreadDetails threadDetails : threadsToSave) {
                                // createJsonString packs each model's nested fields into the
                                // stored string that mapJsonStringToModel reads back.
                                threadDetails.createJsonString();
                            }
                            Logger.debug("on_pause_saved", "save done===");
                            SugarRecord.saveInTx(threadsToSave);
                        }
                    }
                }
            });
            Logger.debug("time_taking_process", "ChatListFragment onPause End");
            Logger.debug(logTag, "onpause end");
            // Posted right after the save is scheduled, so the background write may not have
            // finished when subscribers receive it.
            Response response = new Response();
            response.setSts(2023);
            EventBus.getDefault().post(response);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("check_runtime", "on resume::");
    }

    /**
     * clearChatBadge already posts sts 2023 when attached; a second one is posted here either way.
     * Registering comes after these posts, so this fragment does not receive them.
     */
    @Override
    public void onStart() {
        super.onStart();
        Logger.debug("check_runtime", "pause");
        clearChatBadge();
        Response response = new Response();
        response.setSts(2023);
        EventBus.getDefault().post(response);
        EventBus.getDefault().register(this);
    }

    /**
     * Pairs with the register in onStart so EventBus drops its reference to the fragment while it
     * is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * May be called before the fragment is attached; clearChatBadge then does nothing because
     * getActivity is null.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.debug("check_runtime", "setUserVisibleHint::" + isVisibleToUser);
        if (isVisibleToUser) {
            clearChatBadge();
        }
    }

    /**
     * Reads the outer threads field on each call, so when publishResults points threads at another
     * list, the rows follow it.
     */
    class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatViewHolder> implements Filterable {

        /**
         * Created on first getFilter call and reused for every later search.
         */
        private Filter filter;

        public ChatListAdapter() {
        }

        /**
         * Caches the row's views once per inflated row so binding does not look them up again.
         */
        public class ChatViewHolder extends RecyclerView.ViewHolder {

            public TextView nameView, timeView;
            public EmojiTextView messageView;
            public ImageView profileImage, groupIcon;
            public TextView countView;

            public ChatViewHolder(View v) {
                super(v);
                nameView = (TextView) v.findViewById(R.id.nameTextView);
                messageView = (EmojiTextView) v.findViewById(R.id.flatTextView);
                timeView = (TextView) v.findViewById(R.id.dateTimeTextView);
                profileImage = (ImageView) v.findViewById(R.id.img_profile_picture);
                groupIcon = (ImageView) v.findViewById(R.id.groupImageView);
                countView = (TextView) v.findViewById(R.id.messageCountTextView);
            }
        }

        @Override
        public ChatListAdapter.ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_chat_sdk_row_contact, parent, false);
            return new ChatViewHolder(itemView);
        }

        /**
         * Chooses a layout by details type_v4: 1 and 3 as groups, 2 as a private chat. It then
         * fills the preview and time and sets the row click; any exception is logged and the row
         * keeps what it showed before.
         */
        @Override
        public void onBindViewHolder(ChatViewHolder holder, int position) {

            try {
                ThreadDetails viewModel = threads.get(position);

                if (viewModel.getFirebaseKey().equalsIgnoreCase("-LWFPTcoTE7ByyS210N_")) {
                    Logger.debug("thread_found", "in adapter   yes found::");
                }
                holder.groupIcon.setVisibility(View.GONE);
                // Groups show their own name and picture, no unread count, and a group icon:
                // orange for 1, public for 3.
                if (viewModel.getDetails() != null && (viewModel.getDetails().getType_v4() == 3 || viewModel.getDetails().type_v4 == 1)) {    // public and private group

                    holder.countView.setVisibility(View.GONE);
                    if (viewModel.getDetails().getName() != null) {
                        holder.nameView.setText(viewModel.getDetails().getName());
                    } else {
                        holder.nameView.setText("");
                    }
                    if (viewModel.getDetails().getPictureURL() != null) {
                        final String pictureUrl = viewModel.getDetails().getPictureURL();
                        if (!TextUtils.isEmpty(pictureUrl)) {
                            // Glide loads the group picture cut to a circle, with the
                            // private_group drawable as placeholder and on error; tapping opens
                            // the zoom dialog on that url.
                            Glide.with(holder.profileImage.getContext())
                                    .setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.private_group).error(R.drawable.private_group))
                                    .load(pictureUrl)
                                    .apply(new RequestOptions().circleCropTransform())
                                    .into(holder.profileImage);
                            holder.profileImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showProfileZoom(v, pictureUrl);
                                }
                            });
                        } else {
                            // An empty listener replaces any zoom listener left by an earlier
                            // binding of this recycled row, so tapping cannot open an old picture.
                            holder.profileImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                            Glide.with(holder.profileImage.getContext())
                                    .load(R.drawable.private_group)
                                    .into(holder.profileImage);
                        }
                    } else {
                        holder.profileImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        Glide.with(holder.profileImage.getContext())
                                .load(R.drawable.private_group)
                                .into(holder.profileImage);
                    }
                    holder.groupIcon.setVisibility(View.VISIBLE);
                    if (viewModel.getDetails().getType_v4() == 1) {   // private group symbolise with orange color
                        holder.groupIcon.setImageResource(R.drawable.private_chat_orange_icon);
                    } else if (viewModel.getDetails().getType_v4() == 3) {  // public group icon
                        holder.groupIcon.setImageResource(R.drawable.public_group_icon);
                    }
                } else if (viewModel.getDetails() != null && viewModel.getDetails().type_v4 == 2) {  // for private chat

                    // Rows loaded from the table, or parsed without a match, look up the other
                    // user's contact here; the result is kept on the model so later binds skip the
                    // query.
                    if (viewModel.getUserContact() == null) {
                        try {
                            for (ThreadDetails.Users user : viewModel.getUsersList()) {
                                if (user != null && user.getUserId() != null && !user.getUserId().equalsIgnoreCase(userId)) {
                                    List<UserContact> userContactList = SugarRecord.find(UserContact.class, "FIREBASE_ID = ?", user.getUserId());
                                    if (userContactList != null && userContactList.size() > 0) {
                                        viewModel.setUserContact(userContactList.get(0));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                    // Only the current user's entry sets the unread badge. Example: 0 hides it, 57
                    // shows "57", 100 shows "100" and 150 shows "100+".
                    if (viewModel.getUsersList() != null) {
                        for (ThreadDetails.Users user : viewModel.getUsersList()) {
                            if (userId.equalsIgnoreCase(user.getUserId())) {
                                if (user.getCount() != null) {
                                    if (user.getCount() != 0) {
                                        if (user.getCount() > 100) {
                                            holder.countView.setText("100+");
                                        } else {
                                            holder.countView.setText("" + user.getCount());
                                        }
                                        holder.countView.setVisibility(View.VISIBLE);
                                    } else {
                                        holder.countView.setVisibility(View.GONE);
                                    }
                                } else {
                                    holder.countView.setVisibility(View.GONE);
                                }
                                break;
                            }
                        }
                    }

                    // With a contact, its name and picture are shown; a tap opens zoom only when
                    // the picture url is not empty.
                    if (viewModel.getUserContact() != null) {
                        holder.nameView.setText(viewModel.getUserContact().getName());
                        final String pictureUrl = viewModel.getUserContact().getPictureURL();
                        if (!TextUtils.isEmpty(pictureUrl)) {
                            holder.profileImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showProfileZoom(v, pictureUrl);
                                }
                            });
                            Glide.with(holder.profileImage.getContext())
                                    .setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_services_profile_placeholder).error(R.drawable.ic_services_profile_placeholder))
                                    .load(pictureUrl)
                                    .apply(new RequestOptions().circleCropTransform())
                                    .into(holder.profileImage);
                        } else {
                            holder.profileImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                            // With no picture url, a generic user icon is loaded through the
                            // application context, with the profile placeholder on error.
                            Glide.with(DoorAppController.getInstance().getApplicationContext()).load(R.drawable.ic_chat_user).apply(new RequestOptions().circleCrop()
                                    .error(R.drawable.ic_services_profile_placeholder)
                                    .placeholder(R.drawable.ic_services_profile_placeholder)).into(holder.profileImage);
                        }
                    } else {
                        // Without a contact the name is cleared and the generic icon shown, so a
                        // recycled row drops the previous name.
                        holder.nameView.setText("");
                        holder.profileImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        Glide.with(DoorAppController.getInstance().getApplicationContext())
                                .load(R.drawable.ic_chat_user)
                                .apply(new RequestOptions().circleCrop()
                                        .error(R.drawable.ic_services_profile_placeholder)
                                        .placeholder(R.drawable.ic_services_profile_placeholder))
                                .into(holder.profileImage);
                    }
                }

                // A preview needs a payload; type codes 2, 7, 4, 9, 11, 10 and 8 get fixed labels,
                // and every other type shows the payload text.
                if (viewModel.getLastMessage() != null) {
                    if (viewModel.getLastMessage().getPayload() != null) {
                        if (viewModel.getLastMessage().getType() != null && viewModel.getLastMessage().getType() == 2) {
                            holder.messageView.setText("Image");
                        } else if (viewModel.getLastMessage().getType() != null && viewModel.getLastMessage().getType() == 7) {
                            holder.messageView.setText("GIF");
                        } else if (viewModel.getLastMessage().getType() != null && viewModel.getLastMessage().getType() == 4) {
                            holder.messageView.setText("Video");
                        } else if (viewModel.getLastMessage().getType() != null && viewModel.getLastMessage().getType() == 9) {
                            holder.messageView.setText("DOCUMENT");
                        } else if (viewModel.getLastMessage().getType() != null && viewModel.getLastMessage().getType() == 11) {
                            holder.messageView.setText("AUDIO");
                        } else if (viewModel.getLastMessage().getType() != null && viewModel.getLastMessage().getType() == 10) {
                            holder.messageView.setText("LOCATION");
                        } else if (viewModel.getLastMessage().getType() != null && viewModel.getLastMessage().getType() == 8) {
                            holder.messageView.setText("CONTACT");
                        } else {
                            // unescapeJava turns Java escape sequences back into characters, so a
                            // payload holding the two characters \ and n shows a line break;
                            // mention spans and clickable links are then applied to the text view.
                            String msg = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(viewModel.getLastMessage().getPayload());
                            holder.messageView.setText(msg);
                            AppUtils.getInstance().applyMentionSpans(new SpannableStringBuilder(msg), viewModel.getUsersList(), holder.messageView, nameMap);
                            AppUtils.makeLinksClickable(holder.messageView);
                        }
                        // Today shows a 12-hour time such as "03:45 PM", the day before shows
                        // "Yesterday", and older dates show day/month/year such as "05/03/2021".
                        if (viewModel.getLastMessage().date != null) {
                            if (DateUtils.isToday(viewModel.getLastMessage().date)) {
                                holder.timeView.setText(new SimpleDateFormat("hh:mm a").format(new Date(viewModel.getLastMessage().date)));
                            } else {
                                if (isYesterday(new Date(viewModel.getLastMessage().date))) {
                                    holder.timeView.setText("Yesterday");
                                } else {
                                    try {
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                                        holder.timeView.setText(sdf.format(new Date(viewModel.getLastMessage().date)));
                                    } catch (Exception e) {
                                        Logger.logException(e);
                                    }
                                }
                            }
                        }
                    } else {
                        holder.messageView.setText("");
                    }
                } else {
                    holder.messageView.setText("");
                }
                // The row opens the chat for this exact model, captured when the row was bound.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openChat(viewModel);
                        Logger.debug("checking_key", "OnCLick:" + viewModel.getFirebaseKey() + ", Type:" + viewModel.getLastMessage().getType());
                    }
                });
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        /**
         * Counts the list on screen, so a filter result changes the row count without any other
         * state.
         */
        @Override
        public int getItemCount() {
            return threads.size();
        }

        /**
         * When the shown list is at least as large as allThreads, allThreads is pointed at it, so
         * with no search active allThreads follows the full list. A smaller, filtered list leaves
         * allThreads alone. Returns null after an exception, which filterThreads checks for.
         */
        @Override
        public Filter getFilter() {

            try {
                if (filter == null)
                    filter = new ChatThreadFilter();
                if (getThreads().size() >= allThreads.size()) {
                    allThreads = getThreads();
                }
                return filter;
            } catch (Exception e) {
                Logger.logException(e);
            }
            return null;
        }

        /**
         * Matches against allThreads, never the shown list, so narrowing one search to another
         * still searches the full set.
         */
        private class ChatThreadFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null or empty query returns allThreads itself, so after publishing threads ==
                // allThreads again and search mode ends.
                if (constraint != null && constraint.length() != 0) {

                    ArrayList<ThreadDetails> filterList = new ArrayList<>();
                    for (Object threadObject : allThreads) {
                        if (threadObject instanceof ThreadDetails) {
                            ThreadDetails thread = (ThreadDetails) threadObject;

                            // A case-insensitive substring match on group name, group description,
                            // last message payload or contact name, with both sides trimmed.
                            // Example: the query " Ram " matches a contact named "Ramesh".
                            if ((thread.getDetails() != null && thread.getDetails().getName() != null && thread.getDetails().getName().toLowerCase().trim().contains(constraint.toString().toLowerCase().trim())) ||
                                    (thread.getDetails() != null && thread.getDetails().getGroupDescription() != null && thread.getDetails().getGroupDescription().toLowerCase().trim().contains(constraint.toString().toLowerCase().trim())) ||
                                    (thread.getLastMessage() != null && thread.getLastMessage().getPayload() != null && thread.getLastMessage().getPayload().toLowerCase().trim().contains(constraint.toString().toLowerCase().trim())) ||
                                    (thread.getUserContact() != null && thread.getUserContact().getName() != null && thread.getUserContact().getName().toLowerCase().trim().contains(constraint.toString().toLowerCase().trim()))) {

                                filterList.add(thread);
                            }
                        }
                    }
                    // A fresh list, so threads != allThreads once it is published, and the
                    // callbacks then update both lists.
                    filterResults.values = filterList;
                    filterResults.count = filterList.size();
                } else {
                    filterResults.values = allThreads;
                    filterResults.count = allThreads.size();
                }
                return filterResults;
            }

            /**
             * Replaces threads with the result. Listener updates after this point change that
             * list and allThreads. The view scrolls back to the top unless it is already there.
             */
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The results list becomes threads itself; for an empty query that is allThreads.
                threads = (ArrayList<ThreadDetails>) results.values;
                notifyDataSetChanged();
                // findFirstVisibleItemPosition returns -1 for an empty list, which also passes
                // this test, so scrolling to 0 is requested then too.
                if (layoutManager != null && layoutManager.findFirstVisibleItemPosition() != 0)
                    recyclerView.scrollToPosition(0);
            }
        }
    }
}
