package com.app.nobrokerhood.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.ChatActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.models.ThreadDetails;
import com.app.nobrokerhood.models.UserContact;
import com.app.nobrokerhood.utilities.AppUtils;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubs.backend.BackendServer;

/** F4 a conversation: a text sent from the screen lands in the thread; F9 a notification's reply goes the same way. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private BackendServer backend;
    private String me;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        TestSupport.signIn();
        me = AppUtils.getInstance().getAuthUserId(DoorAppController.getInstance());
        FirebaseAuth.getInstance().signInWithEmailAndPassword("9876543210@chat-user.example", "secret");
        ChatTestSupport.chatUser("u-ravi", "Ravi");
        ChatTestSupport.thread("t-ravi", 2, me, "u-ravi");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void sentTextIsWrittenToTheThreadAndShown() throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(DoorAppController.getInstance(), ChatActivity.class).putExtra("user_details", thread())).setup().get();

        ((EditText) chat.findViewById(R.id.userMessageEditText)).setText("Hello Ravi");
        chat.findViewById(R.id.sendMessageImageView).performClick();
        TestSupport.waitFor(() -> ChatTestSupport.read("chat/s1/threads/t-ravi/lastMessage/payload") != null
                && !"hello".equals(ChatTestSupport.read("chat/s1/threads/t-ravi/lastMessage/payload")));

        assertEquals("Hello Ravi", ChatTestSupport.read("chat/s1/threads/t-ravi/lastMessage/payload"));
        assertEquals(me, ChatTestSupport.read("chat/s1/threads/t-ravi/lastMessage/user-firebase-id"));
        assertEquals(1L, ChatTestSupport.read("chat/s1/threads/t-ravi/users/u-ravi/count"));
        RecyclerView list = chat.findViewById(R.id.list_chat);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(((EditText) chat.findViewById(R.id.userMessageEditText)).getText().toString().isEmpty());
    }

    @Test
    public void notificationReplyGoesThroughTheSendingPath() throws Exception {
        ChatActivity.sendReply(DoorAppController.getInstance(), "On my way", "s1", "t-ravi");
        TestSupport.waitFor(() -> "On my way".equals(ChatTestSupport.read("chat/s1/threads/t-ravi/lastMessage/payload")));

        assertEquals(me, ChatTestSupport.read("chat/s1/threads/t-ravi/lastMessage/user-firebase-id"));
    }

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
