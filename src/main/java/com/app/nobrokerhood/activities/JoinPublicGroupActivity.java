/*
 * Lists the selected society's public chat groups, read once from Firebase, and lets the user join
 * one. onCreate collects the keys of locally stored threads into joinedKeys and sets up the list.
 * It then calls loadThreads on a background thread, but only if the user has a Firebase id and is
 * logged in to chat. loadThreads queries the society's threads whose details/type_v4 equals 3 and
 * passes each child to parseThread. parseThread builds a ThreadDetails, appends it to the shared
 * threads list if it has a last message, and re-sorts the list newest first. GroupAdapter shows
 * that list, hides Join for groups already in joinedKeys, and a join writes the membership and a
 * join message in one update before closing the screen.
 */
package com.app.nobrokerhood.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.models.ThreadDetails;
import com.app.nobrokerhood.models.UserContact;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.ChatLoginManager;
import com.app.nobrokerhood.utilities.DataKey;
import com.app.nobrokerhood.utilities.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import com.orm.SugarRecord;

/**
 * Screen listing public groups; implements the click listener only for the toolbar back icon.
 */
public class JoinPublicGroupActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {

    private final String TAG = JoinPublicGroupActivity.class.getName();

    /**
     * Shared list: parseThread appends to it and sorts it, and GroupAdapter reads it by position.
     * Only threads that have a lastMessage are added.
     */
    List<ThreadDetails> threads = new ArrayList<>();
    private Query threadsQuery;
    /**
     * Set in onCreate and set again on each join click. parseThread compares member ids against it
     * case-insensitively.
     */
    private String userFirebaseId;
    private String chatId;
    private GroupAdapter groupAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    /**
     * Comma-separated keys of the threads in the local database, for example ", k1, k2".
     * onBindViewHolder checks membership with a substring test on this string.
     */
    private String joinedKeys = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_public_group);
        userFirebaseId = AppUtils.getInstance().getAuthUserId(this);
        // The selected society id, used as the path segment under chat/ when the threads are
        // queried.
        chatId = AppUtils.getInstance().getSelectedSocietyId(this);

        progressBar = findViewById(R.id.chat_sdk_progressbar);
        // The bar stays visible until the query answers; it is hidden again in both onDataChange
        // and onCancelled.
        setProgressVisible(true);

        // Each stored thread is mapped from its JSON string, but only its Firebase key is kept
        // here.
        Iterator<ThreadDetails> localDbThreadIterator = SugarRecord.findAll(ThreadDetails.class);
        while (localDbThreadIterator.hasNext()) {
            ThreadDetails threadDetail = localDbThreadIterator.next();
            threadDetail.mapJsonStringToModel();
            joinedKeys += (", " + threadDetail.getFirebaseKey());
        }

        TextView appTitleTextView = findViewById(R.id.toolbarTextView);
        appTitleTextView.setText("Public Groups");
        findViewById(R.id.backIconImageView).setOnClickListener(this);

        groupAdapter = new GroupAdapter();
        recyclerView = findViewById(R.id.publicGroupRecyclerView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(groupAdapter);

        // The login check and the query run off the main thread. If the id is empty or chat login
        // is missing, nothing is loaded and the progress bar stays visible.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(userFirebaseId) && ChatLoginManager.getInstance(JoinPublicGroupActivity.this).isFirebaseLoggedIn()) {
                    Logger.verbose("createUserId", "chat list frag==if getChatList call");
                    loadThreads();
                } else {
                    Logger.verbose("createUserId", "chat list frag==else");
                }
            }
        });
    }

    private void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Turns one thread snapshot into a ThreadDetails and adds it to threads. A snapshot without a
     * users child adds nothing, but the list is still re-sorted. Any exception, such as a failed
     * cast on data of an unexpected shape, is caught and logged.
     */
    private void parseThread(DataSnapshot threadSnapshot) {
        try {
            if (threadSnapshot.hasChild("users")) {
                // The users child is read as a map from each member's Firebase id to that member's
                // own field map.
                HashMap<String, Object> usersHashMap = (HashMap<String, Object>) threadSnapshot.child("users").getValue();
                ThreadDetails threadDetails = new ThreadDetails();
                threadDetails.setFirebaseKey(threadSnapshot.getKey());
                if (threadDetails.firebaseKey.contains("-Lb2-BK-diCZDFbbL4KO")) {
                    Logger.debug(TAG, TAG);
                }
                Iterator<String> keySetIterator = usersHashMap.keySet().iterator();
                ArrayList<ThreadDetails.Users> user_list = new ArrayList<>();

                while (keySetIterator.hasNext()) {
                    String _user_firebase_id = keySetIterator.next().toString();
                    HashMap<String, String> userHashMap = (HashMap<String, String>) usersHashMap.get(_user_firebase_id);

                    ThreadDetails.Users users = new ThreadDetails.Users();
                    users.setUserId(_user_firebase_id);
                    // A member with a deleted key gets a positive deleted value, which makes
                    // GroupAdapter leave it out of the member count. Status is read only when
                    // deleted is absent.
                    if (userHashMap.containsKey("deleted")) {
                        users.deleted = 123456L;
                        Logger.verbose("delete_issue", "Deleted:::" + threadSnapshot.getKey() + ", UserId:" + _user_firebase_id);
                    } else if (userHashMap.containsKey("status")) {
                        users.setStatus(userHashMap.get("status"));
                        if (!this.userFirebaseId.equalsIgnoreCase(_user_firebase_id)) {
                            if (threadSnapshot.hasChild("details") && threadSnapshot.child("details").hasChild("type_v4")) {
                                Long threadType = threadSnapshot.child("details").child("type_v4").getValue(Long.class);
                                threadDetails.getUserContact();
                            }
                        }
                    }
                    // Every member is added, deleted or not; the deleted flag decides only the
                    // count shown.
                    user_list.add(users);
                }
                threadDetails.setUsersList(user_list);
                // Each details field is copied only when present, so a missing field stays unset
                // and the adapter falls back to empty text or the default icon.
                if (threadSnapshot.hasChild("details")) {
                    DataSnapshot detailsSnapshot = threadSnapshot.child("details");
                    ThreadDetails.Details details = new ThreadDetails.Details();
                    if (detailsSnapshot.hasChild("pictureURL")) {
                        details.setPictureURL(detailsSnapshot.child("pictureURL").getValue(String.class));
                    }
                    if (detailsSnapshot.hasChild("creation-date")) {
                        details.setCreation_date(detailsSnapshot.child("creation-date").getValue(Long.class));
                    }
                    if (detailsSnapshot.hasChild("groupDescription")) {
                        details.setGroupDescription(detailsSnapshot.child("groupDescription").getValue(String.class));
                    }
                    if (detailsSnapshot.hasChild("type")) {
                        details.setType(detailsSnapshot.child("type").getValue(Long.class));
                    }
                    if (detailsSnapshot.hasChild("type_v4")) {
                        details.setType_v4(detailsSnapshot.child("type_v4").getValue(Long.class));
                    }
                    if (detailsSnapshot.hasChild("name")) {
                        details.setName(detailsSnapshot.child("name").getValue(String.class));
                    }
                    threadDetails.setDetails(details);
                }
                // lastMessage decides whether the thread is listed at all, and its date is the
                // sort key.
                if (threadSnapshot.hasChild("lastMessage")) {
                    DataSnapshot lastMessageSnapshot = threadSnapshot.child("lastMessage");
                    ThreadDetails.LastMessage lastMessageItem = new ThreadDetails.LastMessage();
                    if (lastMessageSnapshot.hasChild("date")) {
                        lastMessageItem.setDate(lastMessageSnapshot.child("date").getValue(Long.class));
                    }
                    if (lastMessageSnapshot.hasChild("JSON")) {
                        lastMessageItem.setJSON(lastMessageSnapshot.child("JSON").getValue(String.class));
                    }
                    if (lastMessageSnapshot.hasChild("payload")) {
                        lastMessageItem.setPayload(lastMessageSnapshot.child("payload").getValue(String.class));
                    }
                    if (lastMessageSnapshot.hasChild("type")) {
                        lastMessageItem.setType(lastMessageSnapshot.child("type").getValue(Long.class));
                    }
                    if (lastMessageSnapshot.hasChild("user-firebase-id")) {
                        lastMessageItem.setUser_firebase_id(lastMessageSnapshot.child("user-firebase-id").getValue(String.class));
                    }
                    threadDetails.setLastMessage(lastMessageItem);
                }
                // The updated timestamps are parsed inside their own try, so a bad value there
                // loses only this part and not the whole thread.
                if (threadSnapshot.hasChild("updated")) {
                    try {
                        ThreadDetails.Updated updated = new ThreadDetails.Updated();
                        if (threadSnapshot.child("updated").hasChild("details")) {
                            updated.setDetails(threadSnapshot.child("updated").child("details").getValue(Long.class));
                        }
                        if (threadSnapshot.child("updated").hasChild("users")) {
                            updated.setUsers(threadSnapshot.child("updated").child("users").getValue(Long.class));
                        }
                        threadDetails.setUpdated(updated);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
                // Only threads that have a lastMessage are listed.
                if (threadDetails.getLastMessage() != null) {
                    threads.add(threadDetails);
                }
            }
            // The whole list is re-sorted after each thread, newest lastMessage date first. For
            // example, dates 100 and 200 put the thread dated 200 at position 0.
            if (threads.size() > 0) {
                Collections.sort(threads, new Comparator<ThreadDetails>() {
                    @Override
                    public int compare(ThreadDetails o1, ThreadDetails o2) {

                        // A thread without a last message gets one dated from updated/details, so
                        // the compare below has a date on both sides.
                        if (o1.getLastMessage() == null) {
                            ThreadDetails.LastMessage lastMessage = new ThreadDetails.LastMessage();
                            lastMessage.setDate(o1.getUpdated().getDetails());
                            o1.setLastMessage(lastMessage);
                        }

                        if (o2.getLastMessage() == null) {
                            ThreadDetails.LastMessage lastMessage = new ThreadDetails.LastMessage();
                            lastMessage.setDate(o2.getUpdated().getDetails());
                            o2.setLastMessage(lastMessage);
                        }
                        return o2.getLastMessage().getDate().compareTo(o1.getLastMessage().getDate());
                    }
                });
                // Notifying after every sort keeps the rows in step with the new order.
                groupAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Reads the society's threads once, filtered on the database side to those whose
     * details/type_v4 equals 3. keepSynced asks the client to keep this query's data cached
     * locally.
     */
    public void loadThreads() {
        threadsQuery = FirebaseDatabase.getInstance().getReference().child("chat/" + chatId + "/threads").orderByChild("details/type_v4").equalTo(3.0);
        threadsQuery.keepSynced(true);
        threadsQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Logger.debug(TAG, "onCancelled");
                databaseError.toException().printStackTrace();
                // A cancelled read closes the screen, because there is nothing to show.
                finish();
                setProgressVisible(false);
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                setProgressVisible(false);
                // A missing or empty result shows the "no public group" toast and closes the
                // screen.
                if (dataSnapshot != null && dataSnapshot.exists()) {
                    Iterable<DataSnapshot> children = dataSnapshot.getChildren();
                    for (DataSnapshot threadSnapshot : children) {
                        parseThread(threadSnapshot);
                    }

                    // If parseThread listed none of the children, the result is handled the same
                    // way as an empty one: toast, then finish.
                    if (threads == null || threads.size() == 0) {
                        AppUtils.getInstance().showToast("No public group found, Please create a new one.", JoinPublicGroupActivity.this);
                        finish();
                    }
                } else {
                    AppUtils.getInstance().showToast("No public group found, Please create a new one.", JoinPublicGroupActivity.this);
                    finish();
                }
            }
        });
        Logger.debug(TAG, "addChildEventListener" + threadsQuery.getRef().toString());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.backIconImageView) {
            finish();
        }
    }

    /**
     * Adapter over the shared threads list. Each row's Join button writes the current user into
     * that thread.
     */
    class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.public_group_item, parent, false);
            return new GroupViewHolder(view);
        }

        @Override
        public void onBindViewHolder(GroupViewHolder holder, int position) {
            final ThreadDetails thread = threads.get(position);
            if (thread.firebaseKey.contains("-Lb2-BK-diCZDFbbL4KO")) {
                Logger.debug(TAG, TAG);
            }
            // Shows empty text when the details or the name are missing, so a recycled row never
            // keeps an old group's text.
            holder.nameView.setText(thread.getDetails() != null && thread.getDetails().getName() != null ? thread.getDetails().getName() : "");

            holder.descriptionView.setText(thread.getDetails() != null && thread.getDetails().getGroupDescription() != null ? thread.getDetails().getGroupDescription() : "");
            // Counts members that are not marked deleted. For example, three members with one
            // deleted shows "2 Members"; a thread with no users list shows "0 Member".
            if (thread.getUsersList() != null && thread.getUsersList().size() > 0) {
                int user_count = 0;
                for (ThreadDetails.Users user : thread.getUsersList()) {
                    // deleted members are not counted
                    if (user != null && user.deleted != null && user.deleted > 0) {
                    } else {
                        user_count++;
                    }
                }
                holder.memberCountView.setText(user_count + " Members");
            } else {
                holder.memberCountView.setText("0 Member");
            }
            // Shows the group picture cropped to a circle, or the private_group drawable when
            // there is no picture URL.
            if (thread.getDetails() != null && thread.getDetails().getPictureURL() != null) {
                Glide.with(JoinPublicGroupActivity.this).setDefaultRequestOptions(new RequestOptions().transform(new CircleCrop())).load(thread.getDetails().getPictureURL()).into(holder.iconView);
            } else {
                Glide.with(JoinPublicGroupActivity.this).load(R.drawable.private_group).into(holder.iconView);
            }

            // Visibility is set in both branches because holders are recycled. Join is hidden when
            // the thread key appears anywhere in joinedKeys.
            if (joinedKeys.contains(thread.firebaseKey)) {
                holder.joinView.setVisibility(View.GONE);
            } else {
                holder.joinView.setVisibility(View.VISIBLE);
            }

            holder.joinView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final HashMap<String, Object> userMap = new HashMap<>();
                    userMap.put("status", "member");
                    // In a Firebase update, a null value removes that key. So joining also clears
                    // any earlier deleted marker and makes the user an active member again.
                    userMap.put("deleted", null);

                    setProgressVisible(true);
                    String threadKey = thread.firebaseKey;
                    Logger.debug(TAG, "Thread is " + threadKey);

                    // The auth id is read again at click time, so the write uses the current user.
                    userFirebaseId = AppUtils.getInstance().getAuthUserId(JoinPublicGroupActivity.this);

                    FirebaseDatabase firebaseRef = FirebaseDatabase.getInstance();
                    DatabaseReference databaseRef = firebaseRef.getReference();
                    DatabaseReference threadRef = databaseRef.child("chat")
                            .child(AppUtils.getInstance().getSelectedSocietyId(JoinPublicGroupActivity.this)).child("threads").child(threadKey);

                    HashMap<String, Object> messageMap = new HashMap<>();
                    // ServerValue.TIMESTAMP is replaced with the server's clock when the write is
                    // applied.
                    messageMap.put(DataKey.DATE.value, ServerValue.TIMESTAMP);
                    String joinGroupMessage = AppUtils.getInstance().getUserName(JoinPublicGroupActivity.this) + " has joined the group";
                    // JSONObject.quote escapes the name and adds the quotes, so a name containing
                    // a quote mark still gives valid JSON.
                    String json = "{\"text\": " + JSONObject.quote(joinGroupMessage) + "}";
                    messageMap.put(DataKey.JSON.value, json);
                    messageMap.put(DataKey.PAYLOAD.value, joinGroupMessage);
                    messageMap.put(DataKey.TYPE.value, 5);

                    messageMap.put(DataKey.USER_FIREBASE_ID.value, userFirebaseId);
                    // The sender name comes from the first local UserContact row whose FIREBASE_ID
                    // matches the user.
                    messageMap.put(DataKey.USER_NAME.value, SugarRecord.find(UserContact.class, "FIREBASE_ID = ?", userFirebaseId).get(0).getName());
                    HashMap<String, Object> consolidatedMap = new HashMap<>();
                    // push() makes a unique, time-ordered key on the client without writing
                    // anything yet.
                    String messageKey = threadRef.child("messages").push().getKey();

                    consolidatedMap.put("lastMessage", messageMap);
                    consolidatedMap.put("messages/" + messageKey, messageMap);
                    consolidatedMap.put("users/" + userFirebaseId, userMap);

                    // updateChildren applies lastMessage, the new message and the membership entry
                    // together, so either all three are stored or none is.
                    threadRef.updateChildren(consolidatedMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            setProgressVisible(false);
                            if (task.isSuccessful()) {
                                AppUtils.getInstance().showGreenToast("Group joined successfully", JoinPublicGroupActivity.this);
                                Logger.debug(TAG, "success");
                                finish();
                            } else {
                                // On failure the screen stays open, so the user can tap Join
                                // again.
                                AppUtils.getInstance().showGreenToast("Failed to join", JoinPublicGroupActivity.this);
                                Logger.debug(TAG, "failed");
                            }
                        }
                    });
                }
            });


        }

        @Override
        public int getItemCount() {
            // The row count follows threads, which grows as parseThread adds threads.
            return threads.size();
        }

        /**
         * Holds the row's views, looked up once per inflated row.
         */
        class GroupViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView descriptionView;
            public TextView memberCountView;
            public ImageView iconView;
            public TextView joinView;

            public GroupViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.groupNameTextView);
                descriptionView = itemView.findViewById(R.id.groupDescriptionTextView);
                memberCountView = itemView.findViewById(R.id.userCountTextView);
                iconView = itemView.findViewById(R.id.groupIconImageView);
                joinView = itemView.findViewById(R.id.joinTextView);
            }
        }
    }
}
