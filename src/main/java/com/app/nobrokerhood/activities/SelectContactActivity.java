/*
 * Lists the society's chat users, either to open or start a one-to-one chat with a tapped contact
 * or, in multi-select mode, to pick members for a new group or to add and remove members of an
 * existing thread. onCreate reads mode flags and preselected ids from the Intent, builds the views
 * and adapter, then fetchContacts shows cached rows from the local UserContact table and refreshes
 * them from one Realtime Database read. The adapter's select and deselect callbacks record changes
 * in addedIds and removedIds against originalIds. The continue button passes these to
 * updateGroupMembers, which returns the chosen contacts, first writing the change to the thread
 * when editing one.
 */
package com.app.nobrokerhood.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.ContactListAdapter;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.ThreadDetails;
import com.app.nobrokerhood.models.UserContact;
import com.app.nobrokerhood.utilities.DataKey;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectContactActivity extends ScreenshotFeedbackActivity
        implements View.OnClickListener {

    private RecyclerView contactsRecyclerView;
    private ProgressDialog progressDialog;
    private EditText searchEditText;
    private String logTag = SelectContactActivity.class.getSimpleName();
    private ImageView searchIcon, clearSearchIcon, backIcon;
    private String currentUserId;
    private TextView noResultTextView, titleTextView;
    private boolean hasChanges;

    /**
     * Same list object as DoorAppController.threadDetails at creation time; startChatWith searches
     * it for an existing chat with the tapped contact, and it stays null when the controller holds
     * none.
     */
    private List<ThreadDetails> threadDetailsList;
    /**
     * Rows behind the unfiltered list, rebuilt from the local table by loadLocalContacts; the
     * search filter and updateGroupMembers both walk it, and in new-chat mode its first three
     * entries are ADD_MORE placeholders.
     */
    List<UserContact> contacts = new ArrayList<>();
    /**
     * False only when the Intent's bundle_key equals multipleItemSelection ignoring case; it picks
     * the title, the placeholder rows, whether self and admins are hidden, and the adapter's
     * multi-select flag.
     */
    private boolean isNewChatMode = true;     // default :: new chat mode
    /**
     * Firebase ids of the preselected contacts, each prefixed by a space, so [A, B] gives " A B";
     * membership is tested with String.contains on this text.
     */
    private String selectedIds = "";
    private ContactListAdapter contactAdapter;
    /**
     * Thread being edited, read from the thread_info extra; updateGroupMembers needs it outside
     * create-group mode.
     */
    private ThreadDetails thread;
    /**
     * Reset at each tap by startChatWith and set there when no existing direct chat was returned
     * early, which triggers the confirmation dialog.
     */
    private boolean needsNewChat = false;
    private LinearLayout continueLayout;
    /**
     * Ids selected that were not preselected; the adapter callbacks keep an id in at most one of
     * addedIds and removedIds.
     */
    private ArrayList<String> addedIds = new ArrayList<>();
    /**
     * Ids deselected during this visit, including ones selected and then deselected again.
     */
    private ArrayList<String> removedIds = new ArrayList<>();
    private boolean isAddRemoveMode = false;
    private boolean isFromCreateGroup = false;
    /**
     * Admin ids of the thread from the admin_keys extra; in multi-select mode these contacts are
     * left out of the list.
     */
    private ArrayList<String> adminKeys = new ArrayList<>();
    /**
     * Baseline member ids from the bundleListModel extra; a contact that is neither added nor
     * removed is kept only if it is here.
     */
    private ArrayList<String> originalIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_select_contact);
            currentUserId = AppUtils.getInstance().getAuthUserId(SelectContactActivity.this);
            addedIds.clear();
            removedIds.clear();
            originalIds.clear();
            continueLayout = findViewById(R.id.continueLinearLayout);
            //recieve bundle
            if (getIntent() != null) {
                // Any other or missing bundle_key value gives new-chat mode with the continue
                // button hidden.
                if (getIntent().hasExtra("bundle_key") && "multipleItemSelection".equalsIgnoreCase(getIntent().getStringExtra("bundle_key"))) {
                    isNewChatMode = false;
                    continueLayout.setVisibility(View.VISIBLE);
                } else {
                    isNewChatMode = true;
                    continueLayout.setVisibility(View.GONE);
                }

                if (getIntent().hasExtra("bundleListModel")) {
                    // Each preselected contact adds to both selectedIds and originalIds, so for
                    // contacts A and B selectedIds becomes " A B" and originalIds [A, B].
                    ArrayList<UserContact> contactArrayList = getIntent().getParcelableArrayListExtra("bundleListModel");
                    for (UserContact userContact : contactArrayList) {
                        selectedIds = selectedIds + " " + userContact.getFirebaseId();
                        originalIds.add(userContact.getFirebaseId());
                    }
                }

                if (getIntent().hasExtra("thread_info")) {
                    thread = getIntent().getParcelableExtra("thread_info");
                }
                if (getIntent().hasExtra("add_removed_member")) {
                    isAddRemoveMode = getIntent().getBooleanExtra("add_removed_member", false);
                }
                if (getIntent().hasExtra("admin_keys")) {
                    adminKeys.clear();
                    // The clear affects the empty initial list; the field is then replaced by the
                    // Intent's list.
                    adminKeys = getIntent().getStringArrayListExtra("admin_keys");
                }
                if (getIntent().hasExtra("from_create_group")) {
                    isFromCreateGroup = getIntent().getBooleanExtra("from_create_group", false);
                }
            }

            // Continue clicks are routed to onClick, which decides between updateGroupMembers and
            // finishWithContacts.
            continueLayout.setOnClickListener(this);
            contactsRecyclerView =  findViewById(R.id.contactsRecyclerView);
            // Order matters: setupContactList must create contactAdapter before fetchContacts,
            // because loadLocalContacts only fills contacts once the adapter exists.
            loadThreadDetails();
            bindViews();
            setupContactList(contacts);
            fetchContacts(SelectContactActivity.this);
            Logger.verbose("search_contact_issue", "Initially :::" + originalIds.size());
        } catch (Exception e) {
            // Any setup exception is only logged, so the screen can stay up partly built.
            Logger.logException(e);
        }
    }

    /**
     * Reads the thread list the app controller holds now; onDestroy sets that shared field to null
     * when this screen goes away.
     */
    private void loadThreadDetails() {
        getIntent();
        if (DoorAppController.getInstance().threadDetails != null) {
            threadDetailsList = DoorAppController.getInstance().threadDetails;
        }
    }

    /**
     * Builds the final member list from the selection changes. In create-group mode it only
     * computes the list and returns it. For an existing thread it also builds one multi-path
     * update that removes, adds or reasserts members and posts a member-update message, returning
     * the list only after the write succeeds. Each contact falls in one case: removed ids drop
     * out, added ids join, other ids stay only if preselected.
     */
    private void updateGroupMembers() {
        showProgress();
        final DatabaseReference chatRoot = FirebaseDatabase.getInstance().getReference().child("chat");
        // Every path below is relative to chat/<selected society id>.
        final DatabaseReference societyRoot = chatRoot.child(AppUtils.getInstance().getSelectedSocietyId(SelectContactActivity.this));
        if (isFromCreateGroup) {
            // Example: originalIds [A, B], removedIds [B], addedIds [C] gives [A, C]; with no
            // changes it gives the preselected contacts that are in contacts, so a preselected id
            // hidden by loadLocalContacts, such as self or an admin, is not returned.
            List<UserContact> selectedContactList = new ArrayList<>();
            for (UserContact userContact : contacts) {
                if (userContact != null && isFromCreateGroup) {
                    if (removedIds.size() > 0 || addedIds.size() > 0) {
                        if (removedIds.contains(userContact.getFirebaseId())) {

                        } else if (addedIds.contains(userContact.getFirebaseId())) {
                            selectedContactList.add(userContact);
                            Logger.error("add_removed_contact", "Adding :" + userContact.getFirebaseId());
                        } else {
                            if (originalIds.contains(userContact.getFirebaseId())) {
                                selectedContactList.add(userContact);
                                Logger.error("add_removed_contact", "Selected adding :" + userContact.getFirebaseId());
                            }
                        }
                    } else {
                        if (originalIds.contains(userContact.getFirebaseId())) {
                            selectedContactList.add(userContact);
                        }
                    }
                }
            }
            // The list is returned at once with no database write.
            finishWithContacts(selectedContactList);
            Logger.verbose("add_removed_contact", "selected size:::" + selectedContactList.size());
        } else {
            if (thread == null) {

            } else {
                // Key of the thread whose membership paths are written below.
                final String threadKey = thread.getFirebaseKey();
                Map<String, Object> map = new HashMap<>();
                final List<UserContact> selectedContactList = new ArrayList<>();
                // The counts track net change: removedCount counts deselected contacts that were
                // preselected, addedCount counts selected contacts that were not, e.g. B removed
                // and C added gives 1 and 1.
                int removedCount = 0;
                int addedCount = 0;
                for (final UserContact userContact : contacts) {
                    if (userContact != null) {
                        if (removedIds.size() > 0 || addedIds.size() > 0) {
                            if (selectedIds.contains(userContact.getFirebaseId())) {
                                if (removedIds.contains(userContact.getFirebaseId())) {
                                    Logger.verbose("user_removed_original", "removed:" + userContact.getName());
                                    removedCount = removedCount + 1;
                                }
                            }
                            if (selectedIds.contains(userContact.getFirebaseId())) {

                            } else {
                                if (addedIds.contains(userContact.getFirebaseId())) {
                                    Logger.verbose("user_removed_original", "added:" + userContact.getName());
                                    addedCount = addedCount + 1;
                                }
                            }

                            if (removedIds.contains(userContact.getFirebaseId())) {
                                Logger.error("add_removed_contact", "Removed :" + userContact.getFirebaseId());
                                // A null value in updateChildren deletes that path, so the thread
                                // leaves the user's thread index while the thread's user row is
                                // stamped with the server time as deleted.
                                map.put("users/" + userContact.getFirebaseId() + "/threads/" + threadKey, null);
                                map.put("threads/" + threadKey + "/users/" + userContact.getFirebaseId() + "/deleted", ServerValue.TIMESTAMP);
                            } else if (addedIds.contains(userContact.getFirebaseId())) {
                                // Added users get invitedBy, member status, and a null deleted
                                // marker, which clears any earlier removal stamp so a re-added
                                // user counts as active again.
                                map.put("users/" + userContact.getFirebaseId() + "/threads/" + threadKey + "/invitedBy", currentUserId);
                                map.put("threads/" + threadKey + "/users/" + userContact.getFirebaseId() + "/status", String.valueOf("member"));
                                map.put("threads/" + threadKey + "/users/" + userContact.getFirebaseId() + "/deleted", null);
                                selectedContactList.add(userContact);
                            } else {
                                // Preselected members that were left alone are written again with
                                // the same member fields, so the whole kept set is reasserted in
                                // the update.
                                if (originalIds.contains(userContact.getFirebaseId())) {
                                    map.put("users/" + userContact.getFirebaseId() + "/threads/" + threadKey + "/invitedBy", currentUserId);
                                    map.put("threads/" + threadKey + "/users/" + userContact.getFirebaseId() + "/status", String.valueOf("member"));
                                    map.put("threads/" + threadKey + "/users/" + userContact.getFirebaseId() + "/deleted", null);
                                    selectedContactList.add(userContact);
                                }
                            }
                        } else {
                            // With no changes at all, the preselected members are written as in
                            // the unchanged case above.
                            if (originalIds.contains(userContact.getFirebaseId())) {
                                map.put("users/" + userContact.getFirebaseId() + "/threads/" + threadKey + "/invitedBy", currentUserId);
                                map.put("threads/" + threadKey + "/users/" + userContact.getFirebaseId() + "/status", String.valueOf("member"));
                                map.put("threads/" + threadKey + "/users/" + userContact.getFirebaseId() + "/deleted", null);
                                selectedContactList.add(userContact);
                            }
                        }
                    }
                }
                Logger.verbose("user_removed_original", "removedCount:" + removedCount + ", added:" + addedCount);
                // When the net counts are both zero nothing is written and the screen closes
                // without setResult, so the caller gets RESULT_CANCELED.
                if (removedCount > 0 || addedCount > 0) {

                } else {
                    finish();
                    return;
                }
                // One map serves as both the thread's lastMessage and a new entry under messages,
                // so both carry identical fields.
                Map<String, Object> lastMessageMap = new HashMap<>();
                lastMessageMap.put(DataKey.DATE.value, ServerValue.TIMESTAMP);
                // The signed-in user's own row may be missing from the local contact table, in
                // which case no name is used.
                List<UserContact> selfRows = SugarRecord.find(UserContact.class, "FIREBASE_ID = ?", currentUserId);
                String name = (selfRows != null && selfRows.size() > 0) ? selfRows.get(0).getName() : null;
                String payLoad;
                if (!TextUtils.isEmpty(name))
                    payLoad = name + " has updated group members";
                else payLoad = "Group member updated";
                // JSONObject.quote escapes the text, so a name containing quotes still yields
                // valid JSON; for the name Ann this gives {"text": "Ann has updated group
                // members"}.
                String json = "{\"text\": " + JSONObject.quote(payLoad) + "}";
                lastMessageMap.put(DataKey.JSON.value, json);
                lastMessageMap.put(DataKey.PAYLOAD.value, payLoad);
                // Same type value 5 that createNewChat uses for its "Chat created" message.
                lastMessageMap.put(DataKey.TYPE.value, 5);
                lastMessageMap.put(DataKey.USER_FIREBASE_ID.value, currentUserId);
                if (selfRows != null && selfRows.size() > 0) {
                    lastMessageMap.put(DataKey.USER_NAME.value, name);
                }

                //set last message to thread
                map.put("threads/" + threadKey + "/lastMessage", lastMessageMap);
                //add message to messages reference
                map.put("threads/" + threadKey + "/messages/" + societyRoot.child("threads/" + threadKey + "/" + "messages").push().getKey(), lastMessageMap);
                Logger.error("add_removed_contact", "After filter Origina List Size::" + selectedContactList.size());
                // The current user's owner status is written with every membership update.
                map.put("threads/" + threadKey + "/users/" + currentUserId + "/status", "owner");

                // updateChildren applies all entries of the map in one atomic write under
                // societyRoot, so the users/ and threads/ changes succeed or fail together.
                societyRoot.updateChildren(map).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                        dismissProgress();
                        if (task.isSuccessful()) {
                            Logger.verbose("add_removed_contact", "add contact:: sucess");
                            finishWithContacts(selectedContactList);
                        } else {
                            Logger.verbose("add_removed_contact", " not add contact");
                            AppUtils.getInstance().showToast(getResources().getString(R.string.something_went_wrong), SelectContactActivity.this);
                        }

                    }
                });
            }
        }


    }

    /**
     * Rebuilds contacts from the local UserContact table and re-marks preselected rows in the
     * adapter. Nothing happens until there is an auth user id and setupContactList has created
     * contactAdapter; callers then rebuild or refresh the adapter themselves.
     */
    private void loadLocalContacts() {
        String iAmBlockedBy = "";
        try {
            // JSON text stored by saveContactsSnapshot for the user's own row; a read failure
            // leaves it empty so no one is hidden for being a blocker.
            iAmBlockedBy = PreferenceStore.getInstance().getString(SelectContactActivity.this, "iAmBlockedBy", "");
        } catch (Exception e) {
        }
        try {
            PreferenceStore.getInstance().getString(SelectContactActivity.this, "blockedUsersByMe", "");
        } catch (Exception e) {
        }
        String authUserId = AppUtils.getInstance().getAuthUserId(DoorAppController.getInstance());
        if (TextUtils.isEmpty(authUserId)) {

        } else {
            if (contactAdapter != null) {
                contacts.clear();
                Iterator<UserContact> wiseContactIterator = SugarRecord.findAll(UserContact.class);
                Logger.verbose("contact_not_saved", "afterMapingData Count:" + SugarRecord.count(UserContact.class));
                // The adapter's selection is reset here and rebuilt from selectedIds in the loop,
                // so repeated loads do not add the same contact twice.
                contactAdapter.getSelectedContacts().clear();
                while (wiseContactIterator.hasNext()) {
                    UserContact userContact = wiseContactIterator.next();

                    if (userContact.getBlockedBy() != null) {
                        Logger.error(logTag + "===Sam getBlockedBy", "\n" + userContact.getName() + " :: " + userContact.getBlockedBy());
                    }
                    if (userContact.getBlockedId() != null) {
                        Logger.error(logTag + "===Sam getBlockedId", "\n" + userContact.getName() + " :: " + userContact.getBlockedId());
                    }

                    // Database rows are forced to the normal contact layout, since placeholder
                    // rows are created only in memory below.
                    userContact.setLayoutType(UserContact.CONTACT_LAYOUT.CONTACT);
                    // Marking happens before the filters below, so a preselected contact that is
                    // then hidden still counts as selected in the adapter.
                    if (selectedIds.contains(userContact.getFirebaseId())) {
                        userContact.setSelected(true);
                        contactAdapter.addSelected(userContact);
                    }
                    // In multi-select mode the signed-in user and existing admins are skipped,
                    // e.g. with adminKeys [X] the contact X never appears.
                    if (!isNewChatMode && userContact.getFirebaseId().equalsIgnoreCase(authUserId)) {

                    } else if (!isNewChatMode && !adminKeys.isEmpty() && adminKeys.contains(userContact.getFirebaseId())) {
                        Logger.verbose("user_make_admin", "user is already admin==>" + userContact.getFirebaseId());
                    } else {
                        // In every mode self is dropped, as is any contact whose id occurs
                        // anywhere in the iAmBlockedBy JSON text, tested as a substring.
                        if (!userContact.getFirebaseId().equalsIgnoreCase(authUserId) && !iAmBlockedBy.contains(userContact.getFirebaseId())) {
                            {
                                contacts.add(userContact);
                            }
                        }
                    }
                }

                // setup add more
                if (isNewChatMode) {
                    UserContact userContact1 = new UserContact();
                    userContact1.setLayoutType(UserContact.CONTACT_LAYOUT.ADD_MORE);
                    contacts.add(0, userContact1);
                    UserContact userContact2 = new UserContact();
                    userContact2.setLayoutType(UserContact.CONTACT_LAYOUT.ADD_MORE);
                    contacts.add(1, userContact2);
                    UserContact userContact3 = new UserContact();
                    userContact3.setLayoutType(UserContact.CONTACT_LAYOUT.ADD_MORE);
                    contacts.add(2, userContact3);
                }
            }
        }
    }

    /**
     * Opens an existing direct chat with the contact when one is found in threadDetailsList,
     * otherwise asks for confirmation and creates a new one; it returns early without a network
     * connection.
     */
    private void startChatWith(final UserContact userContact) {
        if (AppUtils.getInstance().isNetworkConnected(SelectContactActivity.this)) {

        } else {
            AppUtils.getInstance().showToast(getString(R.string.internet_not_available), SelectContactActivity.this);
            return;
        }
        this.showProgress();
        needsNewChat = false;
        // The scan returns at the first thread that lists the contact and has type_v4 2;
        // needsNewChat becomes true once any scanned user row does not end the method, and also
        // when no thread list is available.
        if (threadDetailsList != null && threadDetailsList.size() > 0) {
            for (int i = 0; i < threadDetailsList.size(); i++) {
                ThreadDetails existingThread = threadDetailsList.get(i);
                // Threads missing a key, details or type_v4 are skipped, since the type check
                // below needs them.
                if (existingThread.getFirebaseKey() != null && existingThread.getDetails() != null && existingThread.getDetails().getType_v4() != null) {
                    for (ThreadDetails.Users threadUser : existingThread.getUsersList()) {
                        if (threadUser.getUserId()
                                .equalsIgnoreCase(userContact.getFirebaseId())) {
                            // Only threads with type_v4 2 are reused, the same value createNewChat
                            // writes for a new chat.
                            if (existingThread.getDetails().getType_v4() == 2) {
                                Logger.error("on_select_contact", "Chat status: already chat:" + threadUser.getUserId());
                                this.openChatThread(existingThread);
                                return;
                            }

                        }
                        needsNewChat = true;
                    }
                }
            }
        } else {
            needsNewChat = true;
        }
        if (needsNewChat) {
            // The progress dialog is hidden while the confirmation is open; the Yes button shows
            // it again before createNewChat starts the write.
            this.dismissProgress();
            AlertDialog.Builder builder = new AlertDialog.Builder(SelectContactActivity.this);
            builder.setMessage("Are you sure you want to start chat?");
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SelectContactActivity.this.showProgress();
                    SelectContactActivity.this.createNewChat(userContact);

                }
            });
            // No just closes the dialog and leaves the list as it was.
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
    }

    /**
     * Clearing the field after dismissal lets the next showProgress start clean; exceptions, for
     * example when the window is already gone, are only logged.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Returns contacts under bundleListModel with RESULT_OK and closes. In add/remove and
     * create-group modes the given list is sent; otherwise the adapter's current selection is sent
     * and the argument is ignored, which is why onClick can pass null there.
     */
    private void finishWithContacts(List<UserContact> filterContact) {
        Intent intent = new Intent();
        if (isAddRemoveMode) {
            Logger.verbose("search_contact_issue", "final size:" + filterContact.size());
            intent.putParcelableArrayListExtra("bundleListModel", (ArrayList<? extends Parcelable>) filterContact);
        } else if (isFromCreateGroup) {
            Logger.verbose("search_contact_issue", "final size:" + filterContact.size());
            intent.putParcelableArrayListExtra("bundleListModel", (ArrayList<? extends Parcelable>) filterContact);
        } else {
            intent.putParcelableArrayListExtra("bundleListModel", (ArrayList<? extends Parcelable>) contactAdapter.getSelectedContacts());
        }
        // The tracking lists are emptied before the screen finishes.
        originalIds.clear();
        addedIds.clear();
        removedIds.clear();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Makes a new layout manager and adapter on every call, for the full list and for each search
     * result; the listener is attached each time, while the tracking fields live on the activity
     * and survive these rebuilds.
     */
    private void setupContactList(List<UserContact> displayedContacts) {
        if (contactsRecyclerView == null) {
            return;
        }

        contactsRecyclerView.setLayoutManager(new LinearLayoutManager(SelectContactActivity.this));
        // The third argument switches the adapter to multi-select whenever the screen is not in
        // new-chat mode.
        contactAdapter = new ContactListAdapter(SelectContactActivity.this, displayedContacts, !isNewChatMode);
        contactsRecyclerView.setAdapter(contactAdapter);
        contactAdapter.setListener(new ContactListAdapter.ContactActionListener() {
            @Override
            public void onContactSelected(UserContact userContact) {
                if (selectedIds.contains(userContact.getFirebaseId())) {
                    Logger.error("on_select_contact", " Already added Key:" + userContact.getFirebaseId());
                }
                Logger.verbose("on_select_contact", "addContact:" + userContact.getName() + " ,Key:" + userContact.getFirebaseId());
                // Selecting again undoes a pending removal, so deselecting and then reselecting a
                // preselected B leaves B in neither list and counts it as unchanged.
                if (removedIds.contains(userContact.getFirebaseId())) {
                    removedIds.remove(userContact.getFirebaseId());
                }
                hasChanges = true;
                // Preselected or already added ids are not put into addedIds, so only newly chosen
                // contacts count as added.
                if (addedIds.contains(userContact.getFirebaseId()) || originalIds.contains(userContact.getFirebaseId())) {

                } else {
                    addedIds.add(userContact.getFirebaseId());
                    if (originalIds.contains(userContact.getFirebaseId())) {
                    }
                }
            }

            @Override
            public void onContactOpened(UserContact userContact) {
                Logger.verbose("on_select_contact", "userContact:" + userContact.getName() + " ,Key:" + userContact.getFirebaseId());
                // A tap that opens a contact rather than toggling it goes to startChatWith.
                startChatWith(userContact);
            }

            @Override
            public void onForumClicked() {
                // The forum row opens StartNewForumActivity and closes this screen.
                openNewForum();
            }

            @Override
            public void onContactDeselected(UserContact userContact) {
                Logger.verbose("on_select_contact", "removedContact:" + userContact.getName() + " ,Key:" + userContact.getFirebaseId());
                // Every deselect records the id as removed, even one selected and deselected in
                // this visit; e.g. selecting C then deselecting it moves C from addedIds to
                // removedIds.
                if (removedIds.contains(userContact.getFirebaseId())) {

                } else {
                    removedIds.add(userContact.getFirebaseId());
                }
                if (addedIds.contains(userContact.getFirebaseId())) {
                    addedIds.remove(userContact.getFirebaseId());
                }
                hasChanges = true;
            }
        });

    }

    /**
     * Filters contacts on every text change and swaps in a new adapter with the matches.
     */
    private void setupSearchFilter() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                final ArrayList<UserContact> filterContact = new ArrayList<>();
                filterContact.clear();
                int textLength = s.length();
                Logger.verbose("filter_issue", "Typed::" + s);
                // Empty input restores the full list and hides the no-result message.
                if (s == null || textLength <= 0) {
                    contactsRecyclerView.setVisibility(View.VISIBLE);
                    noResultTextView.setVisibility(View.GONE);
                    setupContactList(contacts);
                    return;
                }
                // Matching ignores case and looks for the text inside the name or the flats value,
                // so "ann" matches the name "Joanne" and "b2" matches flats "B2-101"; placeholder
                // rows only match if they have such values.
                for (int i = 0; i < contacts.size(); i++) {
                    UserContact contact = contacts.get(i);
                    if ((contact.getName() != null && contact.getName().toLowerCase().contains(s.toString().toLowerCase())) || (contact.getFlats() != null && contact.getFlats().toLowerCase().contains(s.toString().toLowerCase()))) {
                        Logger.verbose("filter_issue", "Match::" + s);
                        filterContact.add(contacts.get(i));
                    }
                }
                // TextWatcher callbacks already arrive on the UI thread, where runOnUiThread runs
                // the Runnable at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (filterContact.size() == 0) {
                            noResultTextView.setText("no results found for '" + s.toString() + " '");
                            noResultTextView.setVisibility(View.VISIBLE);
                            Logger.verbose("filter_issue", "notify filter visible::");
                        } else {
                            noResultTextView.setText("");
                            noResultTextView.setVisibility(View.GONE);
                            Logger.verbose("filter_issue", "notify filter visible::");
                        }

                        // Select and deselect on filtered rows still update the shared addedIds
                        // and removedIds, so changes made while searching are kept.
                        setupContactList(filterContact);
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Looks up the views, routes back, search and clear clicks to onClick, sets the title for the
     * mode and attaches the search watcher; it must run before any search text changes.
     */
    private void bindViews() {
        // find views
        noResultTextView = findViewById(R.id.userNotFoundTextView);
        noResultTextView.setVisibility(View.GONE);
        searchIcon = findViewById(R.id.ivSearch);
        searchIcon.setImageResource(R.drawable.ic_search_black_24dp);
        searchIcon.setVisibility(View.VISIBLE);
        backIcon = findViewById(R.id.backImageView);
        backIcon.setOnClickListener(this);
        backIcon.setColorFilter(ContextCompat.getColor(this, R.color.text_color));
        searchIcon.setOnClickListener(this);
        searchEditText = findViewById(R.id.searchInput);
        clearSearchIcon = findViewById(R.id.clearSearchBtn);
        clearSearchIcon.setOnClickListener(this);
        titleTextView = findViewById(R.id.textView6);
        if (isNewChatMode) {
            titleTextView.setText("New Chat");
        } else {
            titleTextView.setText("Select Members");
        }
        setupSearchFilter();
    }

    /**
     * A new dialog is made on every call and the field keeps only the latest one, which is the one
     * dismissProgress closes.
     */
    private void showProgress() {
        try {
            progressDialog = new ProgressDialog(SelectContactActivity.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Swaps the title and search icon for the input field with a slide-in animation and the clear
     * button; hideSearchField undoes it.
     */
    private void showSearchField() {
        searchIcon.setVisibility(View.GONE);
        titleTextView.setVisibility(View.GONE);
        searchEditText.setVisibility(View.VISIBLE);
        Animation slideLeftAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        searchEditText.setAnimation(slideLeftAnim);
        clearSearchIcon.setVisibility(View.VISIBLE);
        searchEditText.requestFocus();
        searchEditText.setCursorVisible(true);
        AppUtils.hideKeyboard(this);
    }

    /**
     * Shows cached contacts first, then reads all users of the selected society once from the
     * Realtime Database and rebuilds the list from the fresh data. It stops early when there is no
     * signed-in user id.
     */
    public void fetchContacts(Context context) {
        Logger.error(logTag, "fetchContact()");
        if (TextUtils.isEmpty(AppUtils.getInstance().getAuthUserId(DoorAppController.getInstance()))) {
            Logger.verbose("contact_not_saved", "Select contact return from userID empty");
            return;
        }
        // Cached rows are loaded only when the table is not empty, so the list can show before the
        // network read returns.
        int count = (int) SugarRecord.count(UserContact.class);
        if (count > 0) {
            contacts.clear();
            loadLocalContacts();
        }
        //get contacts from firebase
        DatabaseReference usersRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("chat/" + AppUtils.getInstance().getSelectedSocietyId(context) + "/users");
        // Ordering by meta/name makes the snapshot's children arrive sorted by name.
        Query orderedQuery = usersRef.orderByChild("meta/name");
        Logger.error(logTag, "fetchContact listener attached");
        // keepSynced keeps this query's data in the local database cache and refreshes it in the
        // background.
        orderedQuery.keepSynced(true);
        orderedQuery
                .addListenerForSingleValueEvent (new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Logger.error(logTag, "sam_chat fetch contact onDataChange");
                        Logger.verbose("contact_not_saved", "From Firebase COunt:" + dataSnapshot.getChildrenCount());
                        // This replaces the local table and reloads contacts from it before the
                        // adapter is rebuilt below.
                        saveContactsSnapshot(dataSnapshot);
                        Logger.error("contact_not_saved", "after data snap shot : " + contacts.size());
                        setupContactList(contacts);
                        Response response = new Response();
                        // The refresh is announced on the default EventBus as a Response with
                        // status 2456.
                        response.setSts(2456);
                        org.greenrobot.eventbus.EventBus.getDefault().post(response);
                        // An empty result after a read is logged to analytics as a separate error
                        // event from a cancelled read.
                        if (contacts == null || contacts.size() == 0) {
                            AppUtils.getInstance().logAnalyticsEvent("ERROR", "FIREBASE_CONTACT_FAILED_0", new HashMap<>());
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Logger.error(logTag, "onCancelled");
                        AppUtils.getInstance().logAnalyticsEvent("ERROR", "FIREBASE_CONTACT_FAILED", new HashMap<>());
                    }
                });

    }

    /**
     * Turns each user child into a UserContact, stores the signed-in user's block lists in
     * preferences, replaces the local table with the named contacts and reloads the list. When the
     * snapshot is empty the table is left as it was.
     */
    private void saveContactsSnapshot(DataSnapshot dataSnapshot) {
        //clear contacts list
        contacts.clear();
        if (dataSnapshot.exists()) {
            for (DataSnapshot message : dataSnapshot.getChildren()) {
                UserContact contact = new UserContact();
                contact.setLayoutType(UserContact.CONTACT_LAYOUT.CONTACT);
                // The child key is the user's Firebase id; each meta field is copied as text only
                // when present.
                contact.setFirebaseId(message.getKey());
                DataSnapshot merged = message.child("meta");
                if (merged.hasChild("availability")) {
                    contact.setAvailability(merged.child("availability").getValue().toString());
                }
                if (merged.hasChild("email")) {
                    contact.setEmail(merged.child("email").getValue().toString());
                }
                if (merged.hasChild("flats")) {
                    contact.setFlats(merged.child("flats").getValue().toString());
                }
                if (merged.hasChild("name")) {
                    contact.setName(merged.child("name").getValue().toString());
                }
                if (merged.hasChild("pictureURL")) {
                    contact.setPictureURL(merged.child("pictureURL").getValue().toString());
                }
                if (merged.hasChild("pushToken")) {
                    contact.setPushToken(merged.child("pushToken").getValue().toString());
                }
                if (merged.hasChild("pushToken")) {
                    contact.setPushToken(merged.child("pushToken").getValue().toString());
                }
                if (merged.hasChild("pushToken")) {
                    contact.setPushToken(merged.child("pushToken").getValue().toString());
                }
                if (merged.hasChild("department")) {
                    contact.setDepartment(merged.child("department").getValue().toString());
                }
                if (merged.hasChild("designation")) {
                    contact.setDesignation(merged.child("designation").getValue().toString());
                }
                // check for updated meta and threads
                DataSnapshot updated = message.child("updated");
                // The updated meta and threads values are read as Long numbers.
                if (updated != null && updated.hasChild("meta")) {
                    contact.setUpdatedMeta((Long) updated.child("meta").getValue());
                }
                if (updated != null && updated.hasChild("threads")) {
                    contact.setUpdatedThreads((Long) updated.child("threads").getValue());
                }
                try {
                    // Only the signed-in user's own row updates the preferences; blockedBy becomes
                    // a JSON array of one-entry objects, e.g. children u1:true and u2:true give
                    // [{"u1":true},{"u2":true}].
                    if (contact.getFirebaseId() != null && contact.getFirebaseId().equalsIgnoreCase(AppUtils.getInstance().getAuthUserId(DoorAppController.getInstance()))) {
                        if (message.hasChild("blockedBy")) {
                            JSONArray array = new JSONArray();
                            for (DataSnapshot blockedById : message.child("blockedBy").getChildren()) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put(blockedById.getKey(), blockedById.getValue());
                                array.put(jsonObject);
                            }
                            PreferenceStore.getInstance().putString(DoorAppController.getInstance(), "iAmBlockedBy", array.toString());
                            contact.setBlockedBy(array.toString());
                            Logger.error(logTag, "blockedBy found :: " + array.toString());
                        } else {
                            // Without a blockedBy child the stored value is emptied, so earlier
                            // blocks stop hiding contacts.
                            PreferenceStore.getInstance().putString(DoorAppController.getInstance(), "iAmBlockedBy", "");
                            Logger.error(logTag, "blockedBy cleared :: ");
                        }
                    }
                    if (contact.getFirebaseId() != null && contact.getFirebaseId().equalsIgnoreCase(AppUtils.getInstance().getAuthUserId(DoorAppController.getInstance()))) {
                        // The blockedId children are saved the same way under blockedUsersByMe, or
                        // emptied when absent.
                        if (message.hasChild("blockedId")) {
                            JSONArray array = new JSONArray();
                            for (DataSnapshot blockedById : message.child("blockedId").getChildren()) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put(blockedById.getKey(), blockedById.getValue());
                                array.put(jsonObject);
                            }
                            PreferenceStore.getInstance().putString(DoorAppController.getInstance(), "blockedUsersByMe", array.toString());
                            contact.setBlockedId(array.toString());
                            Logger.error(logTag, "blockedId found :: " + array.toString());
                        } else {
                            PreferenceStore.getInstance().putString(DoorAppController.getInstance(), "blockedUsersByMe", "");
                        }
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
                // Users without a name are not kept and so never reach the table or the list.
                if (!TextUtils.isEmpty(contact.getName())) {
                    contacts.add(contact);
                }
            }
            Logger.verbose("contact_not_saved", "deleting contacts");
            // The whole table is replaced: all rows are deleted, then the new list is saved in one
            // transaction.
            SugarRecord.deleteAll(UserContact.class);
            Logger.verbose("contact_not_saved", "delete contacts success");
            SugarRecord.saveInTx(contacts);
            Logger.verbose("contact_not_saved", "Select contact TotalSaved::" + contacts.size());
            Logger.error("success", "contacts saved to local db");
            Logger.error(logTag, "" + SugarRecord.count(UserContact.class));
        }
        // Runs even when the snapshot is empty, so contacts is then refilled from the table, with
        // filters and placeholders applied.
        loadLocalContacts();
    }

    /**
     * Dismisses the progress dialog and opens ChatActivity with the thread under user_details;
     * this screen itself stays open.
     */
    private void openChatThread(ThreadDetails userContact) {
        //navigate to chat activity
        HashMap<String, String> map = new HashMap<>();
        AppUtils.getInstance().logAnalyticsEvent("Chat", "StartChat", map);
        dismissProgress();
        Intent intent = new Intent(SelectContactActivity.this, ChatActivity.class);
        intent.putExtra("user_details", userContact);
        startActivity(intent);
    }

    /**
     * Logs the forum event, opens StartNewForumActivity and closes this screen, so back from there
     * skips this list.
     */
    private void openNewForum() {
        HashMap<String, String> map = new HashMap<>();
        AppUtils.getInstance().logAnalyticsEvent("chat", "CreateForum", map);
        Intent intent = new Intent(SelectContactActivity.this, StartNewForumActivity.class);
        startActivity(intent);
        finish();

    }

    /**
     * Creates a direct chat with the contact in one multi-path write, with type_v4 2, the contact
     * as member, self as owner and a "Chat created" message, then opens it with a ThreadDetails
     * built locally from the same values.
     */
    private void createNewChat(final UserContact userContact) {
        final DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
        final DatabaseReference societyRef = rootRef.child("chat").child(AppUtils.getInstance().getSelectedSocietyId(SelectContactActivity.this));
        // push().getKey() makes a new unique thread key on the client; nothing is written until
        // updateChildren.
        final String threadKey = rootRef.child("chat").child(AppUtils.getInstance().getSelectedSocietyId(SelectContactActivity.this))
                .child("threads").push().getKey();
        Map<String, Object> map = new HashMap<>();
        map.put("threads/" + threadKey + "/details/creation-date", ServerValue.TIMESTAMP);
        map.put("threads/" + threadKey + "/details/creator-entity-id", currentUserId);
        map.put("threads/" + threadKey + "/details/type", 0);
        map.put("threads/" + threadKey + "/details/type_v4", 2);
        map.put("threads/" + threadKey + "/updated/details", ServerValue.TIMESTAMP);
        map.put("threads/" + threadKey + "/updated/users", ServerValue.TIMESTAMP);

        Map<String, Object> messageMap = new HashMap<>();
        messageMap.put(DataKey.DATE.value, ServerValue.TIMESTAMP);
        // The text is fixed, so the JSON can be built without escaping.
        String json = "{\"text\": \"" + "Chat created" + "\"}";
        messageMap.put(DataKey.JSON.value, json);
        messageMap.put(DataKey.PAYLOAD.value, "Chat created");
        messageMap.put(DataKey.TYPE.value, 5);
        messageMap.put(DataKey.USER_FIREBASE_ID.value, currentUserId);
        // The creator's name is added to the message only when their own row is in the local
        // table.
        List<UserContact> currentUserContacts = SugarRecord.find(UserContact.class, "FIREBASE_ID = ?", currentUserId);
        if (currentUserContacts != null && currentUserContacts.size() > 0) {
            messageMap.put(DataKey.USER_NAME.value, currentUserContacts.get(0).getName());
        }

        //set last message to thread
        map.put("threads/" + threadKey + "/lastMessage", messageMap);
        //add message to messages reference
        map.put("threads/" + threadKey + "/messages/" + societyRef.child("threads/" + threadKey + "/" + "messages").push().getKey(), messageMap);

        map.put("threads/" + threadKey + "/users/" + userContact.getFirebaseId() + "/status", "member");
        // These entries mirror the two status rows being written, so the local ThreadDetails
        // matches the new thread without reading it back.
        final ArrayList<ThreadDetails.Users> usersList = new ArrayList<>();
        ThreadDetails.Users member = new ThreadDetails.Users();
        member.setUserId(userContact.getFirebaseId());
        member.setStatus("member");
        member.setCount(0L);
        usersList.add(member);
        ThreadDetails.Users owner = new ThreadDetails.Users();
        owner.setUserId(currentUserId);
        owner.setStatus("owner");
        owner.setCount(0L);
        usersList.add(owner);

        // invitedBy is written only into the creator's own thread index here.
        map.put("users/" + currentUserId + "/threads/" + threadKey + "/invitedBy", currentUserId);
        map.put("threads/" + threadKey + "/users/" + currentUserId + "/status", "owner");
        societyRef.updateChildren(map).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                if (task.isSuccessful()) {
                    // Finishing before starting ChatActivity drops this screen from the back
                    // stack, so leaving the chat does not return to this list.
                    finish();
                    ThreadDetails thread = new ThreadDetails();
                    thread.setFirebaseKey(threadKey);
                    ThreadDetails.Details details = new ThreadDetails.Details();
                    details.setType_v4(2L);
                    thread.setUserContact(userContact);
                    thread.setDetails(details);
                    thread.setUsersList(usersList);
                    openChatThread(thread);
                } else {
                    AppUtils.getInstance().showToast(getResources().getString(R.string.something_went_wrong), SelectContactActivity.this);
                }
                // The progress dialog is dismissed after both success and failure.
                SelectContactActivity.this.dismissProgress();
            }

        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.continueLinearLayout:
                AppUtils.hideKeyboard(SelectContactActivity.this);
                // Continue needs a network connection in every mode, even when only returning the
                // selection.
                if (!AppUtils.getInstance().isNetworkConnected(SelectContactActivity.this)) {
                    AppUtils.getInstance().showToast(getString(R.string.internet_not_available), SelectContactActivity.this);
                    return;
                }
                if (isAddRemoveMode) {
                    //current group mode :: continue == update group members
                    AppUtils.getInstance();
                    AppUtils.hideKeyboard(SelectContactActivity.this);
                    Logger.verbose("search_contact_issue", "on continue Total:: :::" + originalIds.size() + ",Original:" + contacts.size());
                    // Any non-empty list among originalIds, removedIds and addedIds leads to
                    // updateGroupMembers, so with preselected members and no changes editing a
                    // thread closes without a result.
                    if (originalIds != null && originalIds.size() > 0) {
                        updateGroupMembers();
                    } else if (removedIds != null && removedIds.size() > 0) {
                        updateGroupMembers();
                    } else if (addedIds != null && addedIds.size() > 0) {
                        updateGroupMembers();
                    } else {
                        AppUtils.getInstance().showToast("No member selected", SelectContactActivity.this);
                    }
                } else if (isFromCreateGroup) {
                    if (originalIds != null && originalIds.size() > 0) {
                        updateGroupMembers();
                    } else if (removedIds != null && removedIds.size() > 0) {
                        updateGroupMembers();
                    } else if (addedIds != null && addedIds.size() > 0) {
                        updateGroupMembers();
                    } else {
                        AppUtils.getInstance().showToast("No member selected", SelectContactActivity.this);
                    }
                } else {
                    // Plain multi-select returns the adapter's selection, so no list needs to be
                    // passed.
                    finishWithContacts(null);
                }
                Logger.verbose("on_select_contact", "removedContact:" + removedIds.size() + " ,add contact:" + addedIds.size());
                break;
            case R.id.backImageView:
                // Back first closes an open search field and only finishes the screen when none is
                // open.
                if (searchEditText.getVisibility() == View.VISIBLE) {
                    //clicked on back
                    hideSearchField();
                } else {
                    finish();
                }
                break;
            case R.id.ivSearch:
                Logger.verbose("search_user", "clickk");
                showSearchField();
                break;
            case R.id.clearSearchBtn:
                // Setting empty text fires the watcher, which restores the full list.
                searchEditText.setText("");
                break;
        }
    }

    /**
     * Reverses showSearchField; clearing the text resets the list through the watcher.
     */
    public void hideSearchField() {
        AppUtils.getInstance();
        AppUtils.hideKeyboard(searchEditText);
        searchEditText.setVisibility(View.GONE);
        clearSearchIcon.setVisibility(View.GONE);
        titleTextView.setVisibility(View.VISIBLE);
        searchIcon.setVisibility(View.VISIBLE);
        searchEditText.setText("");
        searchEditText.clearFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared thread list is dropped with this screen, so the next onCreate reads whatever
        // the controller holds at that time.
        DoorAppController.getInstance().threadDetails = null;
    }

}
