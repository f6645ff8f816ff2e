/*
 * Robolectric tests of the chat screen that check each way of sending lands in the Firebase thread
 * under chat/s1/threads/t-ravi. Each test starts the local backend, signs the app user in, signs
 * into Firebase Auth and seeds the chat user u-ravi and a thread t-ravi shared with him. Tests
 * drive the screen through its views, dialogs and activity results. They then poll the stored
 * lastMessage and users nodes with TestSupport.waitFor, because Firebase and the network answer on
 * other threads. The MediaBitmaps shadow makes MediaStore decode real bytes, so a sent picture can
 * be compared pixel by pixel with the photo put in.
 */
package com.app.nobrokerhood.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.ChatActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.models.ThreadDetails;
import com.app.nobrokerhood.models.UserContact;
import com.app.nobrokerhood.utilities.AppUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.linkedin.android.spyglass.ui.MentionsEditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import stubs.backend.BackendServer;

/** A conversation: a text, a gallery picture, a camera photo and a mention sent from the screen land in the thread; a notification's reply goes the same way. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatActivityTest.MediaBitmaps.class)
public class ChatActivityTest {
    /**
     * Started in setUp and stopped in tearDown, so each test binds the app's port afresh.
     */
    private BackendServer backend;
    /**
     * The signed-in user's id as AppUtils reports it. It is the expected sender id in the
     * assertions and the owner in the thread fixture.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        // The backend must be running before signIn, which logs in and loads user data through it.
        backend = TestSupport.startBackend();
        TestSupport.signIn();
        me = AppUtils.getInstance().getAuthUserId(DoorAppController.getInstance());
        // The returned task is not awaited here; the later waitFor calls keep the main looper
        // running while the chat writes happen.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("9876543210@chat-user.example", "secret");
        ChatTestSupport.chatUser("u-ravi", "Ravi");
        ChatTestSupport.thread("t-ravi", 2, me, "u-ravi");
    }

    @After
    public void tearDown() {
        // Runs before the backend stops, so the next test's startBackend finds the port free and
        // the helper released.
        AppUtils.getInstance().getHelper().release();
        backend.stop();
    }

    @Test
    public void sentTextIsWrittenToTheThreadAndShown() throws Exception {
        ChatActivity chat = open(thread());

        ((EditText) chat.findViewById(R.id.userMessageEditText)).setText("Hello Ravi");
        chat.findViewById(R.id.sendMessageImageView).performClick();
        // Waits until the payload exists and is no longer "hello", so the assertions read the
        // message just sent rather than what the thread already held.
        TestSupport.waitFor(() -> ChatTestSupport.read("chat/s1/threads/t-ravi/lastMessage/payload") != null
                && !"hello".equals(ChatTestSupport.read("chat/s1/threads/t-ravi/lastMessage/payload")));

        assertEquals("Hello Ravi", ChatTestSupport.read("chat/s1/threads/t-ravi/lastMessage/payload"));
        assertEquals(me, ChatTestSupport.read("chat/s1/threads/t-ravi/lastMessage/user-firebase-id"));
        // One message sent leaves the other member's count at 1.
        assertEquals(1L, ChatTestSupport.read("chat/s1/threads/t-ravi/users/u-ravi/count"));
        RecyclerView list = chat.findViewById(R.id.list_chat);
        // The list holds only the message just sent, and the input is expected to be empty after
        // sending.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(((EditText) chat.findViewById(R.id.userMessageEditText)).getText().toString().isEmpty());
    }

    @Test
    public void notificationReplyGoesThroughTheSendingPath() throws Exception {
        // Called with just a context and the space and thread keys, with no screen open, as a
        // notification reply would be. It must still write the same lastMessage fields as the send
        // button.
        ChatActivity.sendReply(DoorAppController.getInstance(), "On my way", "s1", "t-ravi");
        TestSupport.waitFor(() -> "On my way".equals(ChatTestSupport.read("chat/s1/threads/t-ravi/lastMessage/payload")));

        assertEquals(me, ChatTestSupport.read("chat/s1/threads/t-ravi/lastMessage/user-firebase-id"));
    }

    @Test
    public void galleryPictureIsSentAsThatPicture() throws Exception {
        ChatActivity chat = open(thread());
        // The URI needs no real file: the shadow resolver serves the photo's bytes for it, and the
        // MediaBitmaps shadow decodes them.
        Uri picture = Uri.parse("content://gallery.test/balcony.jpg");
        shadowOf(chat.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(photo()));
        attach(chat, 2); // Upload From gallery
        // Answers the intent the screen started with RESULT_OK and the picture URI as its data, as
        // a gallery app returns a pick.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picture));

        assertSentPictureIsThePhoto();
    }

    @Test
    public void cameraPhotoIsSentAsThatPhoto() throws Exception {
        // as on a device, the shared Pictures folder lies in external storage (Robolectric keeps them apart)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        ChatActivity chat = open(thread());
        attach(chat, 0); // Take Picture
        // The camera intent the screen started; its EXTRA_OUTPUT says where the photo is to be
        // written.
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The camera writes its photo where the app told it to (the provider's "external" root is external storage).
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must come from the app's FileProvider authority, not be a plain file URI.
        assertEquals("com.app.nobrokerhood.provider", output.getAuthority());
        // Strips the provider's "/external/" path prefix to get the file under external storage.
        // The photo is written there before the screen gets RESULT_OK with no data, as a camera
        // given EXTRA_OUTPUT returns.
        Files.write(new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external/", "")).toPath(), photo());
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);

        assertSentPictureIsThePhoto();
    }

    @Test
    public void mentionIsOfferedInAGroupAndSentAsTheUsersId() throws Exception {
        // A stored contact whose name matches the typed "@Ra", so the mention suggestions have a
        // row to show.
        UserContact ravi = new UserContact();
        ravi.setFirebaseId("u-ravi");
        ravi.setName("Ravi");
        ravi.save();
        ThreadDetails group = thread();
        // type_v4 1 is the group type these tests use; mention suggestions are expected only in a
        // group.
        group.getDetails().setType_v4(1L);
        ChatActivity chat = open(group);
        MentionsEditText input = chat.findViewById(R.id.userMessageEditText);
        input.append("Thanks @Ra");
        // Runs the main-thread work the typed text queued, so the suggestion list is shown before
        // it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView suggestions = chat.findViewById(R.id.rvMentions);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        TestSupport.tapRow(suggestions, 0);
        // Taps the first suggestion, which turns "@Ra" into a mention, then sends.
        chat.findViewById(R.id.sendMessageImageView).performClick();
        TestSupport.waitFor(() -> !"hello".equals(ChatTestSupport.read("chat/s1/threads/t-ravi/lastMessage/payload")));

        // The stored payload carries the mention as "@[userId:" plus the user's Firebase id and
        // "]", not as the name shown in the field.
        assertEquals("Thanks @[userId:u-ravi]", ChatTestSupport.read("chat/s1/threads/t-ravi/lastMessage/payload"));
    }

    @Test
    public void chatOpenedWithoutDetailsNoLongerFollowsTheThreadOnceClosed() throws Exception {
        ChatTestSupport.thread("t-group", 1, me, "u-ravi");
        FirebaseDatabase.getInstance().getReference("chat/s1/threads/t-group/details/name").setValue("Tower A");
        // With no "user_details" extra, the screen has to find its thread from the controller's
        // current chat space and thread key.
        DoorAppController.getInstance().setCurrentChatSpace("s1");
        DoorAppController.getInstance().setCurrentThreadKey("t-group");
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class,
                new Intent(DoorAppController.getInstance(), ChatActivity.class)).setup();
        TextView title = screen.get().findViewById(R.id.title_text_view);
        // The title comes from the name stored in Firebase, so seeing "Tower A" proves the screen
        // follows the thread's details.
        TestSupport.waitFor(() -> "Tower A".contentEquals(title.getText()));

        // After destroy, a further rename must not reach the title; the unchanged "Tower A" shows
        // the screen stopped listening.
        screen.pause().stop().destroy();
        FirebaseDatabase.getInstance().getReference("chat/s1/threads/t-group/details/name").setValue("Tower B");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tower A", title.getText().toString());
    }

    @Test
    public void documentDownloadLeavesNoReceiverBehindOnceDone() throws Exception {
        Map<String, Object> doc = new HashMap<>();
        // A message of type 9 whose JSON names the file and its URL on the local backend, which
        // the row shows as a document (rlDoc).
        doc.put("type", 9L);
        doc.put("JSON", "{\"docName\":\"bill.pdf\",\"docUrl\":\"http://127.0.0.1:18080/files/bill.pdf\"}");
        doc.put("user-firebase-id", "u-ravi");
        doc.put("date", 1000L);
        FirebaseDatabase.getInstance().getReference("chat/s1/threads/t-ravi/messages/m-doc").setValue(doc);
        ChatActivity chat = open(thread());
        // Storage permission is granted before the tap, so the download request is made straight
        // away.
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView list = chat.findViewById(R.id.list_chat);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlDoc).performClick();
        DownloadManager downloads = (DownloadManager) chat.getSystemService(Context.DOWNLOAD_SERVICE);
        // The tap queues exactly one request with the system DownloadManager.
        assertEquals(1, shadowOf(downloads).getRequestCount());

        // A completion broadcast for download id 0. Once it has been handled, no receiver for that
        // action may stay registered on the application.
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
        chat.sendBroadcast(done);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(chat.getApplication()).getReceiversForIntent(done).isEmpty());
    }

    /** MediaStore's getBitmap reads the picture, as Android's does (Robolectric's answers a blank 100 x 100 one). */
    @Implements(MediaStore.Images.Media.class)
    public static class MediaBitmaps {
        /**
         * Decodes whatever stream the resolver serves for the URI, so the screen gets the actual
         * picture's size and pixels. The stream is closed by try-with-resources; BitmapFactory
         * gives null for bytes that are not an image.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws Exception {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    private static ChatActivity open(ThreadDetails thread) {
        // setup drives the activity through create, start and resume, with the thread passed as
        // the "user_details" extra.
        return Robolectric.buildActivity(ChatActivity.class,
                new Intent(DoorAppController.getInstance(), ChatActivity.class).putExtra("user_details", thread)).setup().get();
    }

    /** Taps the camera button with the camera and storage permissions granted, and picks the option at position. */
    private static void attach(ChatActivity chat, int position) {
        // Both permissions are granted before the tap, so the click is not held up by a permission
        // request and the option dialog opens.
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.cameraRelativeLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
    }

    /** A 64 x 48 photo as a JPEG: red on the left, blue on the right. */
    private static byte[] photo() {
        // Two halves in different colours let the check tell a real decode from a blank or
        // mirrored picture. Columns 0–31 stay red and columns 32–63 turn blue.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        for (int x = 32; x < 64; x++) for (int y = 0; y < 48; y++) photo.setPixel(x, y, Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        return jpeg.toByteArray();
    }

    /** The picture message's file, as stored, shows the photo. */
    private static void assertSentPictureIsThePhoto() throws Exception {
        // Waits for the JSON node, which only a picture message carries in these tests; the text
        // messages are checked through payload.
        TestSupport.waitFor(() -> ChatTestSupport.read("chat/s1/threads/t-ravi/lastMessage/JSON") != null);
        // Type 2 is the picture-message type these tests expect.
        assertEquals(2L, ChatTestSupport.read("chat/s1/threads/t-ravi/lastMessage/type"));
        String url = new JSONObject((String) ChatTestSupport.read("chat/s1/threads/t-ravi/lastMessage/JSON")).getString("image-url");
        // The path part of the stored image-url is decoded as a local file, which shows the stored
        // picture is the one sent.
        Bitmap sent = BitmapFactory.decodeFile(Uri.parse(url).getPath());
        assertEquals(64, sent.getWidth());
        assertEquals(48, sent.getHeight());
        // JPEG is lossy, so colours are checked against thresholds (above 200, below 50), not
        // exact values. Point (8, 24) lies in the red half and (56, 24) in the blue half.
        assertTrue(Color.red(sent.getPixel(8, 24)) > 200 && Color.blue(sent.getPixel(8, 24)) < 50);
        assertTrue(Color.blue(sent.getPixel(56, 24)) > 200 && Color.red(sent.getPixel(56, 24)) < 50);
    }

    /**
     * The t-ravi thread as the screen receives it: type_v4 2, the user as owner and u-ravi as
     * member, both with count 0, and u-ravi as the contact shown in the header.
     */
    private ThreadDetails thread() {
        ThreadDetails thread = new ThreadDetails();
        thread.setFirebaseKey("t-ravi");
        ThreadDetails.Details details = new ThreadDetails.Details();
        details.setType_v4(2L);
        thread.setDetails(details);
        ArrayList<ThreadDetails.Users> users = new ArrayList<>();
        for (String id : new String[]{me, "u-ravi"}) {
            ThreadDetails.Users user = new ThreadDetails.Users();
            user.setUserId(id);
            user.setStatus(id.equals(me) ? "owner" : "member");
            user.setCount(0L);
            users.add(user);
        }
        thread.setUsersList(users);
        UserContact ravi = new UserContact();
        ravi.setFirebaseId("u-ravi");
        ravi.setName("Ravi");
        thread.setUserContact(ravi);
        return thread;
    }
}
