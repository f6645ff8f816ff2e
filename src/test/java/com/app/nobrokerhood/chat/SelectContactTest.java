/*
 * Signs in against a backend server started for the test, seeds three chat users of society s1 in
 * the Firebase Realtime Database, and records the signed-in user as blocked by Meena before the
 * contact picker is built. The one test waits for the synced list and checks that only the contact
 * who has not blocked the user is offered. It then confirms the pick in its dialog and reads back
 * the ChatActivity intent and the thread written under chat/s1/threads.
 */
package com.app.nobrokerhood.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.ChatActivity;
import com.app.nobrokerhood.activities.SelectContactActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.models.ThreadDetails;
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

/** Starting a chat: the society's chat users are listed (less those who blocked me); picking one creates the thread and opens it. */
@RunWith(RobolectricTestRunner.class)
public class SelectContactTest {
    private BackendServer backend;
    /**
     * Read after signIn, so the seeded user node and the blockedBy entry hang off the same id the
     * app uses for the signed-in account.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        TestSupport.signIn();
        me = AppUtils.getInstance().getAuthUserId(DoorAppController.getInstance());
        ChatTestSupport.chatUser(me, "Asha Rao");
        ChatTestSupport.chatUser("u-ravi", "Ravi");
        ChatTestSupport.chatUser("u-meena", "Meena");
        // The block is stored under the blocked user's own node, keyed by the blocker, so the
        // picker must leave Meena out while Ravi stays.
        FirebaseDatabase.getInstance().getReference("chat/s1/users/" + me + "/blockedBy/u-meena").setValue(true);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void pickingAContactCreatesTheThreadAndOpensIt() throws Exception {
        SelectContactActivity screen = Robolectric.buildActivity(SelectContactActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.contactsRecyclerView);
        // Rows appear only once the contact sync has read chat/s1/users, so Ravi's row is awaited
        // first; asserting Meena's absence any earlier would also pass on a list that has not
        // loaded yet.
        TestSupport.waitFor(() -> ChatTestSupport.row(list, "Ravi") != null);
        assertNull("a user who blocked me is not offered", ChatTestSupport.row(list, "Meena"));

        ChatTestSupport.row(list, "Ravi").performClick();
        // The tap opens a confirmation dialog, and only its positive button goes on to create the
        // thread.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Peeking leaves the started intent queued, so getNextStartedActivity below still returns
        // it.
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        ThreadDetails thread = opened.getParcelableExtra("user_details");
        assertNotNull(thread);
        // Ravi, the picked contact, is recorded as member, and the new thread's last message reads
        // Chat created.
        assertEquals("member", ChatTestSupport.read("chat/s1/threads/" + thread.getFirebaseKey() + "/users/u-ravi/status"));
        assertEquals("Chat created", ChatTestSupport.read("chat/s1/threads/" + thread.getFirebaseKey() + "/lastMessage/payload"));
    }
}
