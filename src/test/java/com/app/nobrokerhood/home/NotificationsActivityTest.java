/*
 * Opens NotificationsActivity against the stub backend's messages table, filled through
 * addMessage, and checks the list the screen builds from it: page size, ownership, order and the
 * call icon, then the empty state.
 */
package com.app.nobrokerhood.home;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.NotificationsActivity;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.backend.BackendServer;

/** The inbox pages the user's messages from the server, newest first; an empty inbox shows the empty view. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the message record as JSON text with userId and title pasted in unescaped, so neither
     * may contain quotes; every message carries VISITOR uiData with a phone number.
     */
    private void addMessage(String userId, long date, String title) {
        server.store().insert("messages", JsonParser.parseString("{\"userId\":\"" + userId + "\",\"date\":" + date
                + ",\"content\":{\"title\":\"" + title + "\",\"small_message\":\"Gate update\",\"uiData\":{\"type\":\"VISITOR\",\"phone\":\"+919000000001\"}}}").getAsJsonObject());
    }

    @Test
    public void showsFirstPageOfOwnMessagesNewestFirst() throws Exception {
        long now = System.currentTimeMillis();
        // 25 messages for u1, one minute apart; i = 0 is the newest, so Message 0 must lead the
        // list.
        for (int i = 0; i < 25; i++) addMessage("u1", now - 60000L * i, "Message " + i);
        // A newer message for another user, which must not appear even though it would sort first.
        addMessage("u2", now + 1000, "Someone else's");
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);

        // Only the first page of 20 of the 25 is loaded.
        assertEquals(20, list.getAdapter().getItemCount());
        // Laying out creates child views, so child 0 is the top row.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView firstTitle = list.getChildAt(0).findViewById(R.id.textViewTitle);
        assertEquals("Message 0", firstTitle.getText().toString());
        // A message whose uiData carries a phone shows the call icon on its row.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.callImageView).getVisibility());
    }

    @Test
    public void emptyInboxShowsEmptyView() throws Exception {
        ActivityController<NotificationsActivity> controller = Robolectric.buildActivity(NotificationsActivity.class).setup();
        View errorView = controller.get().findViewById(R.id.errorView);
        // With nothing seeded, the error view turns visible once the empty reply arrives, showing
        // the no_notification_yet text.
        TestSupport.waitFor(() -> errorView.getVisibility() == View.VISIBLE);
        assertEquals(controller.get().getString(R.string.no_notification_yet),
                ((TextView) controller.get().findViewById(R.id.tv_error_title)).getText().toString());
    }
}
