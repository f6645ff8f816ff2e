/*
 * Robolectric tests of the chat features around a conversation: the home screen's chat tab, the
 * thread list and its search, group creation, group details, renaming, leaving and member changes,
 * joining a public group, and the forum feed. setUp starts the local backend and signs the app
 * user in, then signs into Firebase Auth. For the user, u-ravi and u-meena it both registers a
 * chat user and saves a UserContact, so names can resolve from either source. Each test seeds
 * Firebase under chat/s1, drives the screens through views, dialogs and activity results, and
 * reads the stored paths back after TestSupport.waitFor has run the looper.
 */
package com.app.nobrokerhood.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.ChatActivity;
import com.app.nobrokerhood.activities.CreateGroupActivity;
import com.app.nobrokerhood.activities.EditGroupActivity;
import com.app.nobrokerhood.activities.GroupDetailActivity;
import com.app.nobrokerhood.activities.HomeActivity;
import com.app.nobrokerhood.activities.JoinPublicGroupActivity;
import com.app.nobrokerhood.activities.SelectContactActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.fragments.ChatFragment;
import com.app.nobrokerhood.fragments.ChatListFragment;
import com.app.nobrokerhood.fragments.ForumFragment;
import com.app.nobrokerhood.fragments.HybridWebFragment;
import com.app.nobrokerhood.models.ThreadDetails;
import com.app.nobrokerhood.models.UserContact;
import com.app.nobrokerhood.utilities.AppUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.orm.SugarRecord;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import stubs.backend.BackendServer;

/** Chat tab, thread list, create group, group details/edit, join public group, forum feed. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * Started in setUp and stopped in tearDown, so each test binds the app's port afresh.
     */
    private BackendServer backend;
    /**
     * The signed-in user's id, used as thread owner and as the expected actor in stored notices.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        TestSupport.signIn();
        me = AppUtils.getInstance().getAuthUserId(DoorAppController.getInstance());
        FirebaseAuth.getInstance().signInWithEmailAndPassword("9876543210@chat-user.example", "secret");
        // Each row pairs a chat user id with a display name. The first is the signed-in user,
        // whose name appears in the group notices asserted below.
        String[][] users = {{me, "Asha Rao"}, {"u-ravi", "Ravi"}, {"u-meena", "Meena"}};
        for (String[] user : users) {
            ChatTestSupport.chatUser(user[0], user[1]);
            UserContact contact = new UserContact();
            contact.setFirebaseId(user[0]);
            contact.setName(user[1]);
            // The stored contact is what the group screens look names up in; adjustAdminRenames
            // removes the user's own contact again to check the fallback.
            contact.save();
        }
    }

    @After
    public void tearDown() {
        // Runs before the backend stops, so the next test's startBackend finds the port free and
        // the helper released.
        AppUtils.getInstance().getHelper().release();
        backend.stop();
    }

    @Test
    public void chatTabPairsEachTabWithItsPageAndStartsANewChat() throws Exception {
        HomeActivity home = openChatTab();
        // The fragment in the home screen's frame, which after openChatTab is the ChatFragment
        // holding the tabs and the pager.
        View root = home.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
        TabLayout tabs = root.findViewById(R.id.tabs);
        ViewPager pager = root.findViewById(R.id.pager);

        assertEquals(3, tabs.getTabCount());
        assertEquals("FORUM", tabs.getTabAt(0).getText().toString());
        // page asks the pager's adapter for each position, so these checks prove each tab title
        // sits over the matching fragment type.
        assertTrue(page(home, 0) instanceof ForumFragment);
        assertEquals("CHATS", tabs.getTabAt(1).getText().toString());
        assertTrue(page(home, 1) instanceof ChatListFragment);
        assertEquals("POLLS", tabs.getTabAt(2).getText().toString());
        assertTrue(page(home, 2) instanceof HybridWebFragment);
        // Selecting the second tab must move the pager to the same index.
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());

        root.findViewById(R.id.addFloatingButton).performClick();
        // Lets the fragment transaction that shows the bottom sheet commit before the sheet is
        // looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment sheet = home.getSupportFragmentManager().findFragmentByTag("StartForumBottomSheetFragment");
        RecyclerView options = sheet.getView().findViewById(R.id.list);
        assertEquals(3, options.getAdapter().getItemCount());
        // Of the sheet's three options, row 1 must open the contact picker to start a new chat.
        TestSupport.tapRow(options, 1);
        assertEquals(SelectContactActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void threadListShowsMyThreadsNewestFirstAndOpensOne() throws Exception {
        ChatTestSupport.thread("t-group", 1, me, "u-meena");
        ChatTestSupport.thread("t-ravi", 2, me, "u-ravi");
        // A thread without the user, which the list must leave out; that is why two rows are
        // expected, not three.
        ChatTestSupport.thread("t-others", 2, "u-ravi", "u-meena");
        db("chat/s1/threads/t-group/details/name").setValue("Tower A");
        for (String key : new String[]{"t-group", "t-ravi", "t-others"}) {
            // t-group gets date 1000 and the others 2000, so newest first puts t-ravi above
            // t-group.
            db("chat/s1/threads/" + key + "/lastMessage/date").setValue(key.equals("t-group") ? 1000L : 2000L);
        }
        HomeActivity home = openChatTab();
        RecyclerView list = page(home, 1).getView().findViewById(R.id.chatListRecyclerView);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);

        // The direct thread is shown by its contact's name and the group by its stored name.
        // t-ravi (2000) comes before t-group (1000).
        assertEquals("Ravi", name(list, 0));
        assertEquals("Tower A", name(list, 1));
        TestSupport.tapRow(list, 0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        // The tapped row opens the chat screen with its ThreadDetails passed as "user_details".
        assertEquals("t-ravi", ((ThreadDetails) opened.getParcelableExtra("user_details")).getFirebaseKey());
    }

    @Test
    public void threadThatArrivesDuringASearchIsListedWhenTheSearchIsCleared() throws Exception {
        ChatTestSupport.thread("t-group", 1, me, "u-meena");
        ChatTestSupport.thread("t-ravi", 2, me, "u-ravi");
        db("chat/s1/threads/t-group/details/name").setValue("Tower A");
        HomeActivity home = openChatTab();
        View root = home.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
        ((TabLayout) root.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView list = page(home, 1).getView().findViewById(R.id.chatListRecyclerView);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Opens the search field; typing "Tower" then narrows the list to the one group.
        root.findViewById(R.id.add_image_view).performClick();
        ((EditText) root.findViewById(R.id.searchEditText)).setText("Tower");
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);

        ChatTestSupport.thread("t-meena", 2, me, "u-meena");
        // A new thread with the newest date (3000) arrives while the filter still hides it.
        db("chat/s1/threads/t-meena/lastMessage/date").setValue(3000L);
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving the search clears the filter; the list must then include the thread that arrived
        // meanwhile.
        root.findViewById(R.id.backImageView).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() != 1);

        // Three rows: the two earlier threads plus t-meena, which sorts first with date 3000.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Meena", name(list, 0));
    }

    @Test
    public void createGroupWantsTwoMembersThenStoresTheThread() throws Exception {
        CreateGroupActivity screen = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.groupNameEditText)).setText("Tower A");
        ((EditText) screen.findViewById(R.id.groupDescEditText)).setText("Residents of tower A");
        screen.findViewById(R.id.privateRadioButton).performClick();
        screen.findViewById(R.id.addMembersRelativeLayout).performClick();
        // The picker intent is kept so it can be answered twice: first with one member, then with
        // two.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // One picked member is below the group's minimum, so creating must only show the limit
        // toast.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, picked("u-ravi"));
        screen.findViewById(R.id.createGroupButton).performClick();
        assertEquals(screen.getString(R.string.group_member_limit_required), ShadowToast.getTextOfLatestToast());
        // Nothing is written under threads when creation is refused.
        assertNull(ChatTestSupport.read("chat/s1/threads"));

        // The same picker request is answered again with two members, which meets the minimum.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, picked("u-ravi", "u-meena"));
        screen.findViewById(R.id.createGroupButton).performClick();
        // Creating writes the thread and then opens it; the started activity carries the new
        // thread's key.
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        String key = ((ThreadDetails) shadowOf(screen).getNextStartedActivity().getParcelableExtra("user_details")).getFirebaseKey();
        String thread = "chat/s1/threads/" + key;
        // Checks what the new thread stores: its name, type_v4 1 for a private group, the user as
        // owner and u-meena as member.
        assertEquals("Tower A", ChatTestSupport.read(thread + "/details/name"));
        assertEquals(1L, ChatTestSupport.read(thread + "/details/type_v4"));
        assertEquals("owner", ChatTestSupport.read(thread + "/users/" + me + "/status"));
        assertEquals("member", ChatTestSupport.read(thread + "/users/u-meena/status"));
        // u-ravi's own thread entry records the user as the one who invited him.
        assertEquals(me, ChatTestSupport.read("chat/s1/users/u-ravi/threads/" + key + "/invitedBy"));
    }

    @Test
    public void loneAdminMakesAnotherAdminThenLeavesTheGroup() throws Exception {
        GroupDetailActivity screen = openGroup();
        RecyclerView list = screen.findViewById(R.id.contactListRecyclerView);
        // Five rows: the header at 0, the user at 1, u-ravi at 2, u-meena at 3 and the footer with
        // Exit at 4.
        assertEquals(5, list.getAdapter().getItemCount());
        // The first exit, made while the user is the only owner, must be refused with a dialog,
        // and no deleted mark is written.
        leave(list);
        assertEquals("At least 1 admin required to exit.", ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(ChatTestSupport.read("chat/s1/threads/t-group/users/" + me + "/deleted"));

        // A long press on row 2 (u-ravi) offers member options; option 0 makes him an owner.
        list.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        latestDialog().getListView().performItemClick(null, 0, 0);
        TestSupport.waitFor(() -> "owner".equals(ChatTestSupport.read("chat/s1/threads/t-group/users/u-ravi/status")));
        leave(list);
        TestSupport.waitFor(screen::isFinishing);
        // Leaving marks the user's entry with a deleted value of type Long instead of removing it.
        assertTrue(ChatTestSupport.read("chat/s1/threads/t-group/users/" + me + "/deleted") instanceof Long);
        assertEquals("Asha Rao has left group", ChatTestSupport.read("chat/s1/threads/t-group/lastMessage/payload"));
        // The result tells the caller the user left, under "left_group".
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("left_group", false));
    }

    @Test
    public void adminWhoRemovedEveryMemberLeavesTheGroup() throws Exception {
        GroupDetailActivity screen = openGroup();
        RecyclerView list = screen.findViewById(R.id.contactListRecyclerView);
        // Option 1 removes the long-pressed member. Row 2 holds the next member each time, because
        // a removed member drops out of the list.
        for (String member : new String[]{"u-ravi", "u-meena"}) {
            list.findViewHolderForAdapterPosition(2).itemView.performLongClick();
            latestDialog().getListView().performItemClick(null, 1, 1);
            TestSupport.waitFor(() -> ChatTestSupport.read("chat/s1/threads/t-group/users/" + member + "/deleted") != null);
            // Lays the list out again so the holder at position 2 reflects the shorter list before
            // the next long press.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 5000);
        }
        // Only the header, the user and the footer remain.
        assertEquals(3, list.getAdapter().getItemCount());
        leave(list);
        TestSupport.waitFor(screen::isFinishing);
        assertEquals("Asha Rao has left group", ChatTestSupport.read("chat/s1/threads/t-group/lastMessage/payload"));
    }

    /** Taps the group's header, which opens its edit screen; hands back the intent. */
    private Intent openEditFromHeader(GroupDetailActivity screen) {
        // Row 0 is the group header; tapping its description starts the edit screen for a result.
        RecyclerView list = screen.findViewById(R.id.contactListRecyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.descriptionTextView).performClick();
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    /** Types a new group name on the edit screen and saves it. */
    private EditGroupActivity saveName(Intent edit) throws Exception {
        // The edit screen is built from the intent the detail screen started, so it gets the same
        // group extras.
        EditGroupActivity editor = Robolectric.buildActivity(EditGroupActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.groupNameEditText)).setText("Tower A residents");
        editor.findViewById(R.id.saveTextView).performClick();
        // Saving writes the new name and notice and then finishes the editor; the wait ends at
        // that finish.
        TestSupport.waitFor(editor::isFinishing);
        return editor;
    }

    @Test
    public void adminRenamesTheGroupFromItsDetails() throws Exception {
        GroupDetailActivity screen = openGroup();
        Intent edit = openEditFromHeader(screen);
        EditGroupActivity editor = saveName(edit);

        assertEquals("Tower A residents", ChatTestSupport.read("chat/s1/threads/t-group/details/name"));
        assertEquals("Asha Rao has changed group name to Tower A residents", ChatTestSupport.read("chat/s1/threads/t-group/lastMessage/payload"));
        // Hands the editor's result back to the detail screen, as returning from it would. The
        // detail screen must then show the new title.
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("Tower A residents", ((TextView) screen.findViewById(R.id.titleRelativeLayout).findViewById(R.id.titleTextView)).getText().toString());
    }

    @Test
    public void adminRenamesTheGroupWhenMyContactIsNoLongerStored() throws Exception {
        GroupDetailActivity screen = openGroup();
        // A contact sync keeps only the chat users it lists; here it no longer holds mine.
        SugarRecord.deleteAll(UserContact.class, "FIREBASE_ID = ?", me);
        saveName(openEditFromHeader(screen));
        // The notice still carries the user's name, which must then come from the chat user
        // registered in setUp.
        assertEquals("Asha Rao has changed group name to Tower A residents", ChatTestSupport.read("chat/s1/threads/t-group/lastMessage/payload"));
    }

    @Test
    public void joiningAPublicGroupMakesMeAMember() throws Exception {
        // t-public (type 3) must be listed and t-private (type 1) not; neither thread includes the
        // user, so both are candidates to join.
        ChatTestSupport.thread("t-public", 3, "u-ravi", "u-meena");
        ChatTestSupport.thread("t-private", 1, "u-ravi", "u-meena");
        db("chat/s1/threads/t-public/details/name").setValue("Gardening");
        JoinPublicGroupActivity screen = Robolectric.buildActivity(JoinPublicGroupActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.publicGroupRecyclerView);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Exactly one row: only the public group is offered.
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Gardening", ((TextView) row.findViewById(R.id.groupNameTextView)).getText().toString());

        // Joining writes the user as a member and a joined notice, then closes the screen.
        row.findViewById(R.id.joinTextView).performClick();
        TestSupport.waitFor(screen::isFinishing);
        assertEquals("member", ChatTestSupport.read("chat/s1/threads/t-public/users/" + me + "/status"));
        assertEquals("Asha Rao has joined the group", ChatTestSupport.read("chat/s1/threads/t-public/lastMessage/payload"));
    }

    @Test
    public void forumFeedListsPostsAndStoresLikeFollowAndDelete() throws Exception {
        // The chat configuration turns on likes and post deletion, without which the like and
        // delete controls are not expected to work.
        PreferenceStore.getInstance().putString(DoorAppController.getInstance(), "chat_configuration",
                "{\"enableLike\":true,\"enablePostDeleteFeature\":true}");
        // Two posts under chat/s1/forum, one by the user and one by u-ravi, with different update
        // times.
        post("p-mine", me, "Water tank cleaning", 2000L);
        post("p-ravi", "u-ravi", "Lift repair", 1000L);
        HomeActivity home = openChatTab();
        RecyclerView list = page(home, 0).getView().findViewById(R.id.forumRecyclerView);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);

        // Liking a post also follows it: likes/<me> gets a value and following/<me> holds the
        // string "true".
        forumRow(list, "Lift repair").findViewById(R.id.llLikeForum).performClick();
        TestSupport.waitFor(() -> ChatTestSupport.read("chat/s1/forum/p-ravi/likes/" + me) != null);
        assertEquals("true", ChatTestSupport.read("chat/s1/forum/p-ravi/following/" + me));
        forumRow(list, "Water tank cleaning").findViewById(R.id.imgMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Menu item 0 on the user's own post asks for deletion; the dialog's positive button
        // confirms it.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> ChatTestSupport.read("chat/s1/forum/p-mine/status") != null);
        // The post is kept; its status node holds JSON text with status DELETED and who deleted
        // it.
        JSONObject status = new JSONObject((String) ChatTestSupport.read("chat/s1/forum/p-mine/status"));
        assertEquals("DELETED", status.getString("status"));
        assertEquals(me, status.getString("deletedBy"));
    }

    private HomeActivity openChatTab() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        // Runs the home screen's startup work before the bottom navigation is switched to the chat
        // tab.
        shadowOf(Looper.getMainLooper()).idle();
        home.bottomNavigation.setSelectedItemId(R.id.action_item2);
        // The tab switch replaces the frame's fragment, which is waited for rather than assumed to
        // be immediate.
        TestSupport.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof ChatFragment);
        return home;
    }

    /**
     * The fragment the chat tab's pager adapter returns for the position.
     */
    private static Fragment page(HomeActivity home, int position) {
        ViewPager pager = home.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView().findViewById(R.id.pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    private static String name(RecyclerView list, int position) {
        // Lays the list out at screen size, so holders exist for the visible positions before one
        // is looked up.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.nameTextView)).getText().toString();
    }

    private static View forumRow(RecyclerView list, String title) {
        list.measure(0, 0);
        // A tall layout (5000) makes every post a child view; rows are then matched by their title
        // text. It throws when no row matches.
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = list.getChildAt(i).findViewById(R.id.titleTextView);
            if (title.contentEquals(titleView.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static com.google.firebase.database.DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /** What the contact picker hands back: the chosen chat users. */
    private static Intent picked(String... ids) {
        ArrayList<UserContact> contacts = new ArrayList<>();
        for (String id : ids) {
            UserContact contact = new UserContact();
            contact.setFirebaseId(id);
            contacts.add(contact);
        }
        return new Intent().putParcelableArrayListExtra("bundleListModel", contacts);
    }

    /** Group t-group (private) owned by me with Ravi and Meena, opened as ChatActivity's title opens it. */
    private GroupDetailActivity openGroup() {
        ChatTestSupport.thread("t-group", 1, me, "u-ravi");
        // The seeded thread holds the user and u-ravi; u-meena is added as a member directly in
        // Firebase.
        db("chat/s1/threads/t-group/users/u-meena/status").setValue("member");
        ThreadDetails group = new ThreadDetails();
        group.setFirebaseKey("t-group");
        ThreadDetails.Details details = new ThreadDetails.Details();
        details.setType_v4(1L);
        details.setName("Tower A");
        details.setGroupDescription("Residents of tower A");
        group.setDetails(details);
        ArrayList<ThreadDetails.Users> users = new ArrayList<>();
        for (String id : new String[]{me, "u-ravi", "u-meena"}) {
            ThreadDetails.Users user = new ThreadDetails.Users();
            user.setUserId(id);
            // The user is the group's only owner, which the exit tests depend on.
            user.setStatus(id.equals(me) ? "owner" : "member");
            users.add(user);
        }
        group.setUsersList(users);
        // The group is passed as the "bundle_key" extra.
        GroupDetailActivity screen = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent(DoorAppController.getInstance(), GroupDetailActivity.class).putExtra("bundle_key", group)).setup().get();
        RecyclerView list = screen.findViewById(R.id.contactListRecyclerView);
        list.measure(0, 0);
        // A tall layout gives all five rows a holder, including the footer.
        list.layout(0, 0, 1080, 5000);
        return screen;
    }

    /** Taps "Exit" in the footer row and confirms. */
    private static void leave(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        // The last row is the footer with the Exit control; the confirmation dialog's positive
        // button then leaves.
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView
                .findViewById(R.id.exitAndDeleteGroupTextView).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work the confirmation queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void post(String key, String author, String title, long updatedOn) {
        Map<String, Object> post = new HashMap<>();
        post.put("title", title);
        post.put("description", title);
        post.put("userId", author);
        // Creation and update times are the same value, so the feed's order rests on it alone.
        post.put("createdOn", updatedOn);
        post.put("updatedOn", updatedOn);
        db("chat/s1/forum/" + key).setValue(post);
    }

    @Test
    public void removingAMemberStoresTheNoticeAsJsonOfItsText() throws Exception {
        // Option 1 on u-ravi's row removes him from the group.
        memberOption(openGroup(), 1); // Remove Ravi
        TestSupport.waitFor(() -> ChatTestSupport.read("chat/s1/threads/t-group/users/u-ravi/deleted") != null);
        // The notice quotes the removed member's name.
        assertNotice("Asha Rao has removed \"Ravi\" from the group");
    }

    @Test
    public void makingAnAdminStoresTheNoticeAsJsonOfItsText() throws Exception {
        memberOption(openGroup(), 0); // Make Group Admin
        TestSupport.waitFor(() -> "owner".equals(ChatTestSupport.read("chat/s1/threads/t-group/users/u-ravi/status")));
        // The admin notice text, compared exactly as the screen writes it.
        assertNotice("Asha Rao make  \"Ravi\" as admin of group");
    }

    @Test
    public void leavingStoresTheNoticeAsJsonOfItsTextWhenMyNameHasQuotes() throws Exception {
        // A name with double quotes checks that the JSON notice holds the same text as payload
        // once parsed.
        nameMe("Asha \"Ash\" Rao");
        GroupDetailActivity screen = openGroup();
        // u-ravi is made an owner first, because the only owner may not leave.
        memberOption(screen, 0); // Ravi becomes an admin too, so I may leave
        TestSupport.waitFor(() -> "owner".equals(ChatTestSupport.read("chat/s1/threads/t-group/users/u-ravi/status")));
        leave(screen.findViewById(R.id.contactListRecyclerView));
        TestSupport.waitFor(screen::isFinishing);
        assertNotice("Asha \"Ash\" Rao has left group");
    }

    @Test
    public void changingMembersStoresTheNoticeAsJsonOfItsTextWhenMyNameHasQuotes() throws Exception {
        nameMe("Asha \"Ash\" Rao");
        GroupDetailActivity screen = openGroup();
        RecyclerView list = screen.findViewById(R.id.contactListRecyclerView);
        // The footer's add-members control starts the contact picker for a result.
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.addMembersRelativeLayout).performClick();
        SelectContactActivity picker = Robolectric.buildActivity(SelectContactActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView contacts = picker.findViewById(R.id.contactsRecyclerView);
        // Contacts load asynchronously; the row is waited for before it is tapped.
        TestSupport.waitFor(() -> ChatTestSupport.row(contacts, "Meena") != null);
        ChatTestSupport.row(contacts, "Meena").performClick(); // no longer a member
        picker.findViewById(R.id.continueLinearLayout).performClick();
        // Continuing with u-meena unselected marks her entry deleted, which is followed by the
        // members-changed notice.
        TestSupport.waitFor(() -> ChatTestSupport.read("chat/s1/threads/t-group/users/u-meena/deleted") != null);
        assertNotice("Asha \"Ash\" Rao has updated group members");
    }

    @Test
    public void closingTheEditScreenWhileTheGroupPhotoUploadsLeavesTheAppRunning() throws Exception {
        GroupDetailActivity screen = openGroup();
        RecyclerView list = screen.findViewById(R.id.contactListRecyclerView);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The header's photo control opens the edit screen, which offers camera or gallery.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.changeProfileImageRelativeLayout).performClick();
        ActivityController<EditGroupActivity> editor = Robolectric.buildActivity(EditGroupActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup();
        latestDialog().getListView().performItemClick(null, 1, 1); // Choose from Gallery
        Intent gallery = shadowOf(editor.get()).getNextStartedActivityForResult().intent;
        // A gallery pick of a registered picture URI starts the group photo upload.
        shadowOf(editor.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(TestSupport.picture("tower.jpg")));
        editor.get().findViewById(R.id.cancelButtonTextView).performClick();
        // The editor is destroyed while the upload is still pending.
        editor.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle(); // the upload answers now
        // Reaching here with the editor destroyed, and no crash from the late upload answer, is
        // the pass condition.
        assertTrue(editor.get().isDestroyed());
    }

    /** My chat name, as the society's chat users and my stored contact have it. */
    private void nameMe(String name) {
        // Both sources are renamed: the chat user in Firebase and the contact stored in setUp.
        ChatTestSupport.chatUser(me, name);
        // Expects the single contact setUp saved for the user.
        UserContact mine = SugarRecord.find(UserContact.class, "FIREBASE_ID = ?", me).get(0);
        mine.setName(name);
        mine.save();
    }

    /** Long-presses Ravi's row in the group's members and taps the option at position. */
    private static void memberOption(GroupDetailActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.contactListRecyclerView);
        // Row 2 is u-ravi: the header is at 0 and the user at 1.
        list.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        latestDialog().getListView().performItemClick(null, position, position);
    }

    /** The group's last notice shows the text, and its JSON holds that same text. */
    private static void assertNotice(String text) throws Exception {
        assertEquals(text, ChatTestSupport.read("chat/s1/threads/t-group/lastMessage/payload"));
        // The JSON's text field must equal the payload, so quotes in a name must be escaped in the
        // JSON rather than break it.
        assertEquals(text, new JSONObject((String) ChatTestSupport.read("chat/s1/threads/t-group/lastMessage/JSON")).getString("text"));
    }
}
