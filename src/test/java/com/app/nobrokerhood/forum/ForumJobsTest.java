/*
 * Exercises forum and committee features with Robolectric: starting a discussion, replying on
 * screen with and without pictures, replying from a notification, listing likers, and sending a
 * "write to us" request. Forum data sits in the Firebase Realtime Database under chat/s1/forum,
 * and read() fetches a path back by blocking on a single-value listener. The committee request
 * lands in the backend store's mcRequests table instead. openPost writes post f1 and sets
 * DoorAppController's forumQuestion before building the detail screen, so that screen opens on f1.
 * setUp adds s1 to the seed user's adminSocieties before signing in, which the write-to-us tests
 * need.
 */
package com.app.nobrokerhood.forum;

import static com.app.nobrokerhood.TestSupport.tapRow;
import static com.app.nobrokerhood.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.RemoteInput;
import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.ForumDetailOrReplyActivity;
import com.app.nobrokerhood.activities.LikesActivity;
import com.app.nobrokerhood.activities.StartNewForumActivity;
import com.app.nobrokerhood.admin.ui.AdminActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.models.ForumQuestionModel;
import com.app.nobrokerhood.models.UserContact;
import com.app.nobrokerhood.notifications.NotificationActionReceiver;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.views.HintSpinnerView;
import com.darsh.multipleimageselect.models.Image;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import stubs.backend.BackendServer;

/** A discussion started, replied to on screen (also with a picture) and from a notification, its likes listed; a committee request written. */
@RunWith(RobolectricTestRunner.class)
public class ForumJobsTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        // The seed user sits on s1's committee, so the admin options open for her.
        JsonArray admin = new JsonArray();
        admin.add("s1");
        server.store().byId("users", "u1").add("adminSocieties", admin);
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        // The AppUtils helper is released before the server stops, at the end of every test.
        AppUtils.getInstance().getHelper().release();
        server.stop();
    }

    /** The value at the path of the Realtime Database stand-in. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> read(String path) throws Exception {
        // value[1] records only that a callback ran. That way a missing path, whose snapshot value
        // is null, still ends the wait. value[0] holds the data.
        final Object[] value = new Object[2];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                value[1] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A cancelled read leaves value[0] null, so read returns null just as it does for
                // an empty path.
                value[1] = true;
            }
        });
        waitFor(() -> value[1] != null);
        // Fails with ClassCastException if the path holds a scalar rather than a map of children.
        return (Map<String, Object>) value[0];
    }

    /** A post of society s1 by another resident, handed to the detail screen as the feed's row does. */
    private static ForumDetailOrReplyActivity openPost(Map<String, Object> extra) throws Exception {
        // Copied so the caller's map is not changed. Extra keys such as "likes/u-ravi" are written
        // along with the post.
        Map<String, Object> post = new HashMap<>(extra);
        post.put("title", "Lift out of order");
        post.put("description", "Tower B lift stuck since morning");
        // The author is u-ravi, not the signed-in user, so the post belongs to another resident.
        post.put("userId", "u-ravi");
        // updateChildren treats slash-separated keys as nested paths under f1, so "likes/u-ravi"
        // lands at f1/likes/u-ravi.
        FirebaseDatabase.getInstance().getReference("chat/s1/forum/f1").updateChildren(post);
        ForumQuestionModel row = new ForumQuestionModel();
        row.setFirebaseKey("f1");
        row.setTitle("Lift out of order");
        // The detail screen takes its post from this controller field, so it must be set before
        // the activity is built.
        DoorAppController.getInstance().forumQuestion = row;
        return Robolectric.buildActivity(ForumDetailOrReplyActivity.class).setup().get();
    }

    /**
     * The signed-in user's id as the app works it out. Stored userId, senderId and following keys
     * are compared against it.
     */
    private static String me() {
        return AppUtils.getInstance().getAuthUserId(DoorAppController.getInstance());
    }

    /** Topic and description are both needed; the post is stored under the society's forum with its author following it. */
    @Test
    public void startedDiscussionIsStoredWithItsAuthorFollowing() throws Exception {
        StartNewForumActivity screen = Robolectric.buildActivity(StartNewForumActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.descriptionEditText)).setText("Tower B lift stuck since morning");
        // The topic is still empty, so posting shows a toast and writes nothing under
        // chat/s1/forum.
        screen.findViewById(R.id.postTextView).performClick();
        assertEquals("Topic cannot be Empty", ShadowToast.getTextOfLatestToast());
        assertNull(read("chat/s1/forum"));

        ((EditText) screen.findViewById(R.id.topicEditText)).setText("Lift out of order");
        screen.findViewById(R.id.postTextView).performClick();
        // The screen finishing is the sign that the post went through.
        waitFor(screen::isFinishing);
        Map<String, Object> forum = read("chat/s1/forum");
        assertEquals(1, forum.size());
        @SuppressWarnings("unchecked")
        Map<String, Object> post = (Map<String, Object>) forum.values().iterator().next();
        assertEquals("Lift out of order", post.get("title"));
        assertEquals("Tower B lift stuck since morning", post.get("description"));
        assertEquals(me(), post.get("userId"));
        // The author's entry in following is stored as the string "true", not a boolean.
        assertEquals("true", ((Map<?, ?>) post.get("following")).get(me()));
    }

    /** A reply typed under a post is stored under it and shows below the post. */
    @Test
    public void replyIsStoredAndShownUnderThePost() throws Exception {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("9876543210@chat-user.example", "secret");
        ForumDetailOrReplyActivity detail = openPost(new HashMap<>());
        RecyclerView list = detail.findViewById(R.id.replyRecyclerView);
        // Before any reply, the list holds one row, the post itself.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        ((EditText) detail.findViewById(R.id.chat_sdk_et_message_to_send)).setText("Technician is on the way");
        detail.findViewById(R.id.chat_sdk_btn_chat_send_message).performClick();
        // Two rows: the post and the new reply.
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        Map<String, Object> replies = read("chat/s1/forum/f1/reply");
        Map<?, ?> reply = (Map<?, ?>) replies.values().iterator().next();
        assertEquals("Technician is on the way", reply.get("replyText"));
        assertEquals(me(), reply.get("senderId"));
        // Measure and layout are needed before the reply's view holder at position 1 exists.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("Technician is on the way",
                ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.titleTextView)).getText().toString());
    }

    /** The reply screen's camera button, "Choose from Library", and the album picker's answer: the pictures' files. */
    private static void attachPicture(ForumDetailOrReplyActivity detail, String... names) throws Exception {
        detail.findViewById(R.id.cameraRelativeLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ArrayList<Image> images = new ArrayList<>();
        for (String name : names) {
            File picked = new File(detail.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(picked)) {
                // Writes a real 40x30 JPEG, so each picked path is an actual image file.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            images.add(new Image(picked.getPath()));
        }
        // Answers the album picker that the click started, passing the picked images under the
        // "images" extra.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("images", images));
    }

    /** Pictures picked for a reply (three at once) show above the box, one is taken off again, and the reply is stored and listed with the others. */
    @Test
    public void replyWithAPictureIsStoredAndShownWithIt() throws Exception {
        // Both permissions are granted up front, so the camera button goes straight to the
        // chooser.
        shadowOf(DoorAppController.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FirebaseAuth.getInstance().signInWithEmailAndPassword("9876543210@chat-user.example", "secret");
        ForumDetailOrReplyActivity detail = openPost(new HashMap<>());
        RecyclerView list = detail.findViewById(R.id.replyRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        RecyclerView pictures = detail.findViewById(R.id.imageListRecyclerView);
        attachPicture(detail, "panel.jpg");
        // One picture, then three at once: four in the strip above the box.
        attachPicture(detail, "wiring.jpg", "meter.jpg", "fuse.jpg");
        waitFor(() -> pictures.getAdapter().getItemCount() == 4);
        pictures.measure(0, 0);
        pictures.layout(0, 0, 1080, 200);
        // Removing the first picture leaves three, and only those three are sent.
        pictures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.removeImage).performClick();
        assertEquals(3, pictures.getAdapter().getItemCount());

        ((EditText) detail.findViewById(R.id.chat_sdk_et_message_to_send)).setText("Panel is burnt");
        detail.findViewById(R.id.chat_sdk_btn_chat_send_message).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        Map<?, ?> reply = (Map<?, ?>) read("chat/s1/forum/f1/reply").values().iterator().next();
        assertEquals("Panel is burnt", reply.get("replyText"));
        // imageUrlList is stored as a JSON array inside a string, so it is parsed before its three
        // entries are counted.
        JsonArray urls = JsonParser.parseString((String) reply.get("imageUrlList")).getAsJsonArray();
        assertEquals(3, urls.size());
        // Each URL is a local file URI. The first one must point to a file that exists.
        assertTrue(new File(Uri.parse(urls.get(0).getAsString()).getPath()).isFile());
        // The picture strip is hidden once the reply has been sent.
        assertEquals(View.GONE, detail.findViewById(R.id.imageRelativeLayout).getVisibility());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The reply's row shows its three pictures in its own nested list.
        assertEquals(3, ((RecyclerView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.forumImageRecyclerView)).getAdapter().getItemCount());
    }

    /** Text typed into the reply box of a forum notification for post f1, as the notification's reply action sends it. */
    private static void replyFromNotification(String text) {
        // societyId and forumId point the reply at chat/s1/forum/f1. The other extras are set as
        // the notification's action carries them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationActionReceiver.class)
                .putExtra("keyintenthelp", 101).putExtra("notificationId", 7)
                .putExtra("societyId", "s1").putExtra("forumId", "f1").putExtra("replyId", "r0");
        Bundle typed = new Bundle();
        typed.putCharSequence("NotificationReply", text);
        // Puts the text into the intent under the key NotificationReply, as a notification's reply
        // box does.
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("NotificationReply").build()}, intent, typed);
        // The receiver is called directly, so no broadcast needs to be delivered.
        new NotificationActionReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
    }

    /** Text typed into a forum notification's reply box is stored as the user's reply to that post. */
    @Test
    public void notificationReplyIsStoredUnderThePost() throws Exception {
        // Only a title is written at f1, which is enough for a post to exist there.
        FirebaseDatabase.getInstance().getReference("chat/s1/forum/f1/title").setValue("Lift out of order");
        replyFromNotification("Fixed now, thanks");
        // Polls read until a reply node appears under f1.
        waitFor(() -> read("chat/s1/forum/f1/reply") != null);

        Map<?, ?> reply = (Map<?, ?>) read("chat/s1/forum/f1/reply").values().iterator().next();
        assertEquals("Fixed now, thanks", reply.get("replyText"));
        assertEquals(me(), reply.get("senderId"));
    }

    /** With the reply check of the chat settings on: a live post takes the reply, a post deleted meanwhile doesn't. */
    @Test
    public void checkedNotificationReplySkipsADeletedPost() throws Exception {
        // Turns the reply check on through the stored chat_configuration JSON.
        PreferenceStore.getInstance().putString(DoorAppController.getInstance(), "chat_configuration", "{\"enableNotificationCheckOnReply\":true}");
        FirebaseDatabase.getInstance().getReference("chat/s1/forum/f1/title").setValue("Lift out of order");
        replyFromNotification("Fixed now, thanks");
        waitFor(() -> read("chat/s1/forum/f1/reply") != null);

        // The status is written as a JSON string that marks the post DELETED.
        FirebaseDatabase.getInstance().getReference("chat/s1/forum/f1/status").setValue("{\"status\":\"DELETED\",\"deletedBy\":\"u-ravi\"}");
        replyFromNotification("Still broken?");
        // Runs pending main-thread work so any reply would already be stored. The count staying at
        // 1 shows the second reply was skipped.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, read("chat/s1/forum/f1/reply").size());
    }

    /** The post's like count opens the likers, newest like first, by their contact names. */
    @Test
    public void likeCountListsLikersNewestFirst() throws Exception {
        // Both contacts are saved locally, so the likers screen can show their names for the two
        // ids.
        for (String[] c : new String[][]{{"u-ravi", "Ravi"}, {"u-meena", "Meena"}}) {
            UserContact contact = new UserContact();
            contact.setFirebaseId(c[0]);
            contact.setName(c[1]);
            contact.save();
        }
        Map<String, Object> likes = new HashMap<>();
        // Like values are times. Meena's 2000 is later than Ravi's 1000, so she lists first.
        likes.put("likes/u-ravi", 1000L);
        likes.put("likes/u-meena", 2000L);
        ForumDetailOrReplyActivity detail = openPost(likes);
        waitFor(() -> ((RecyclerView) detail.findViewById(R.id.replyRecyclerView)).getAdapter().getItemCount() == 1);
        detail.findViewById(R.id.tvLikeForum).performClick();
        // Tapping the like count starts LikesActivity. The test builds it from the recorded
        // intent.
        Intent opened = shadowOf(detail).getNextStartedActivity();
        LikesActivity likers = Robolectric.buildActivity(LikesActivity.class, opened).setup().get();

        assertEquals("Lift out of order", ((TextView) likers.findViewById(R.id.tvDisplayTitle)).getText().toString());
        RecyclerView list = likers.findViewById(R.id.rvLikes);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // getChildAt follows layout order, so child 0 is the newest like.
        assertEquals("Meena", ((TextView) list.getChildAt(0).findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("Ravi", ((TextView) list.getChildAt(1).findViewById(R.id.nameTextView)).getText().toString());
    }

    /** Picks the entry from the drop-down that a tap on the field opened. */
    private static void pick(HintSpinnerView field, int position) {
        field.getTextInputEditText().performClick();
        // The tap on the field opens a PopupWindow. The shadow application keeps the latest one
        // opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView entries = popup.getContentView().findViewById(R.id.recycler_view_pop_up);
        // Measure and layout are needed before the popup's rows get view holders.
        entries.measure(0, 0);
        entries.layout(0, 0, 1080, 1920);
        entries.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text_pop_up_item).performClick();
    }

    /** The admin options' "write to us" form, opened from its row. */
    private static AdminActivity openWriteToUs() throws Exception {
        DoorAppController app = DoorAppController.getInstance();
        // True here because setUp added s1 to the user's adminSocieties.
        PreferenceStore.getInstance().putBoolean(app, "is_admin", AppUtils.getInstance().getStoredUser(app).isAdminOfSelectedSociety()); // as the home tab stores it
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
        waitFor(() -> admin.findViewById(R.id.view_write_to_us) != null);
        admin.findViewById(R.id.view_write_to_us).performClick();
        waitFor(() -> admin.findViewById(R.id.sp_category) != null);
        return admin;
    }

    /** The admin options' "write to us" sends category, sub-category and text as a committee request. */
    @Test
    public void writeToUsRequestReachesTheServer() throws Exception {
        AdminActivity admin = openWriteToUs();
        pick(admin.findViewById(R.id.sp_category), 1); // sorted: Housekeeping, Security
        pick(admin.findViewById(R.id.sp_sub_category), 0); // sorted: CCTV, Guards
        ((EditText) admin.findViewById(R.id.edit_desc)).setText("Camera at gate 2 is down");
        admin.findViewById(R.id.tv_send_feedback).performClick();
        // Waits until the sent request has been stored on the server.
        waitFor(() -> !server.store().table("mcRequests").isEmpty());

        JsonObject request = server.store().table("mcRequests").get(0);
        assertEquals("Security", request.get("category").getAsString());
        assertEquals("CCTV", request.get("subCategory").getAsString());
        assertEquals("Camera at gate 2 is down", request.get("description").getAsString());
        assertEquals("s1", request.get("societyId").getAsString());
    }

    /** Another category drops the sub-category picked under the first, so the form asks for one again and sends nothing. */
    @Test
    public void newCategoryNeedsItsOwnSubCategory() throws Exception {
        AdminActivity admin = openWriteToUs();
        pick(admin.findViewById(R.id.sp_category), 1);
        pick(admin.findViewById(R.id.sp_sub_category), 0);
        // Switching to category 0 (Housekeeping) after a sub-category was picked under Security.
        pick(admin.findViewById(R.id.sp_category), 0);
        ((EditText) admin.findViewById(R.id.edit_desc)).setText("Camera at gate 2 is down");
        admin.findViewById(R.id.tv_send_feedback).performClick();
        // Runs pending main-thread work so the toast has been shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(admin.getString(R.string.toast_select_sub_category), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((HintSpinnerView) admin.findViewById(R.id.sp_sub_category)).getTextInputEditText().getText().toString());
        assertTrue(server.store().table("mcRequests").isEmpty());
    }
}
