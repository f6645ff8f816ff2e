/*
 * Tests AppUtils.startChat for the current user in a society. When a one-to-one thread with the
 * target user exists, it is passed to the listener. Otherwise a confirmation dialog appears, and
 * accepting it creates the thread. setUp seeds, under s1, a group thread and a one-to-one thread
 * with u-ravi, plus a saved contact for u-ravi; u-meena has no thread. The listener only records
 * the selected thread, and every test waits on that.
 */
package com.app.nobrokerhood.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.callbacks.ThreadActionListener;
import com.app.nobrokerhood.models.ThreadDetails;
import com.app.nobrokerhood.models.UserContact;
import com.app.nobrokerhood.utilities.AppUtils;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

/** AppUtils.startChat (the web page's openChat) finds the 1:1 thread with a user, or creates one after asking. */
@RunWith(RobolectricTestRunner.class)
public class ChatStartTest {
    private BackendServer backend;
    private AppCompatActivity activity;
    private String me;
    /**
     * Filled by onThreadSelected; tests poll it until it is non-null.
     */
    private final ThreadDetails[] selected = new ThreadDetails[1];

    private final ThreadActionListener listener = new ThreadActionListener() {
        @Override
        public void onThreadSelected(ThreadDetails threadDetails, Context context) {
            selected[0] = threadDetails;
        }

        @Override
        public void onThreadDismissed() {
        }

        @Override
        public void onThreadRefreshed() {
        }
    };

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        TestSupport.signIn();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        me = AppUtils.getInstance().getAuthUserId(activity);
        ChatTestSupport.chatUser("u-ravi", "Ravi");
        ChatTestSupport.chatUser("u-meena", "Meena");
        // t-group also contains u-ravi, so the lookup must return t-ravi, the thread seeded with
        // type 2, rather than any thread that shares the user.
        ChatTestSupport.thread("t-group", 1, me, "u-ravi");
        ChatTestSupport.thread("t-ravi", 2, me, "u-ravi");
        UserContact ravi = new UserContact();
        ravi.setFirebaseId("u-ravi");
        ravi.setName("Ravi");
        // This saved contact supplies the name the selected thread's user contact is expected to
        // carry.
        ravi.save();
    }

    @After
    public void tearDown() {
        AppUtils.getInstance().getHelper().release();
        backend.stop();
    }

    @Test
    public void findsTheOneToOneThreadWithTheUser() throws Exception {
        AppUtils.getInstance().startChat(me, "s1", activity, "u-ravi", listener);

        TestSupport.waitFor(() -> selected[0] != null);
        assertEquals("t-ravi", selected[0].getFirebaseKey());
        assertEquals("Ravi", selected[0].getUserContact().getName());
    }

    @Test
    public void withNoThreadAsksThenCreatesOne() throws Exception {
        // u-meena shares no thread with the current user, so a dialog must come first.
        AppUtils.getInstance().startChat(me, "s1", activity, "u-meena", listener);

        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> selected[0] != null);

        String key = selected[0].getFirebaseKey();
        assertEquals("member", read("chat/s1/threads/" + key + "/users/u-meena/status"));
        assertEquals("owner", read("chat/s1/threads/" + key + "/users/" + me + "/status"));
        // The new thread gets type_v4 2, the same type as the seeded one-to-one thread t-ravi.
        assertEquals(2L, read("chat/s1/threads/" + key + "/details/type_v4"));
        assertEquals(me, read("chat/s1/users/" + me + "/threads/" + key + "/invitedBy"));
    }

    @Test
    public void asksOnceThoughTheUserChangesAfterwards() throws Exception {
        // The same u-meena case, but the dialog is left open to check that it is shown only once.
        AppUtils.getInstance().startChat(me, "s1", activity, "u-meena", listener);

        assertAskedOnceThoughTheEntryChanges("s1", "u-meena");
    }

    @Test
    public void withNoThreadsAtAllAsksOnceAfterTheWait() throws Exception {
        // Society s2 has no threads seeded at all; only u-ravi's name is written there.
        FirebaseDatabase.getInstance().getReference("chat/s2/users/u-ravi/meta/name").setValue("Ravi");
        AppUtils.getInstance().startChat(me, "s2", activity, "u-ravi", listener);

        assertAskedOnceThoughTheEntryChanges("s2", "u-ravi");
    }

    /**
     * After the first dialog appears, this changes the user's meta entry by writing a push token
     * and drains the looper. It then asserts that only one dialog was ever shown, so a later
     * change to the entry must not ask again.
     */
    private void assertAskedOnceThoughTheEntryChanges(String society, String user) throws Exception {
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The other user signs in to chat on their phone, which stores their push token.
        FirebaseDatabase.getInstance().getReference("chat/" + society + "/users/" + user + "/meta/pushToken").setValue("token-2");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Wraps ChatTestSupport.read and fails, with the path as the message, when the value is null.
     */
    private Object read(String path) throws Exception {
        Object value = ChatTestSupport.read(path);
        assertNotNull(path, value);
        return value;
    }
}
