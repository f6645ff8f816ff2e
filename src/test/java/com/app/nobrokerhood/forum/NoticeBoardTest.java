/*
 * Runs the notice board screens against a stub backend that setUp starts and signs into and
 * tearDown stops. Each test inserts its notices straight into the stub's "notices" table before it
 * builds the board activity, so the board's first load already sees them. One test checks
 * filtering by society, newest-first order, the page size and how a tapped notice reaches the
 * details screen. The other checks the board with no notices.
 */
package com.app.nobrokerhood.forum;

import static com.app.nobrokerhood.TestSupport.tapRow;
import static com.app.nobrokerhood.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.NoticeBoardActivity;
import com.app.nobrokerhood.activities.NoticeBoardDetailsActivity;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/** The society's notices, newest first, a page at a time; a tapped notice opens with its text. */
@RunWith(RobolectricTestRunner.class)
public class NoticeBoardTest {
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
     * societyId and subject go into the JSON text unescaped, so they must hold no quotes or
     * backslashes. The body is always "Body of " plus the subject, and the details assertion
     * depends on that.
     */
    private void notice(String societyId, String subject, long createdOn) {
        server.store().insert("notices", JsonParser.parseString("{\"societyId\":\"" + societyId + "\",\"subject\":\"" + subject
                + "\",\"text\":\"Body of " + subject + "\",\"createdOn\":" + createdOn + ",\"status\":true,\"attachments\":[]}").getAsJsonObject());
    }

    @Test
    public void showsNewestNoticesAndOpensOne() throws Exception {
        long now = System.currentTimeMillis();
        // Notice i is dated 60000 * (6 - i) ms before now. Notice 0 is six minutes back and Notice
        // 5 one minute back, so Notice 5 is the newest of the six.
        for (int i = 0; i < 6; i++) notice("s1", "Notice " + i, now - 60000L * (6 - i));
        // This notice is dated now, newer than every s1 notice. Row 0 must still be Notice 5, so
        // the test only passes if notices from other societies are left out.
        notice("s2", "Another society", now);
        NoticeBoardActivity board = Robolectric.buildActivity(NoticeBoardActivity.class).setup().get();
        RecyclerView list = board.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);

        // There are six s1 notices but only five rows, so the board shows just its first page.
        assertEquals(5, list.getAdapter().getItemCount());
        tapRow(list, 0);
        assertEquals("Notice 5", ((TextView) list.getChildAt(0).findViewById(R.id.textViewTitle)).getText().toString());
        // The tap's started intent carries the notice. Building the details screen from that
        // intent checks that the title and body travel with it.
        Intent opened = shadowOf(board).getNextStartedActivity();
        NoticeBoardDetailsActivity details = Robolectric.buildActivity(NoticeBoardDetailsActivity.class, opened).setup().get();
        assertEquals("Notice 5", ((TextView) details.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("Body of Notice 5", ((TextView) details.findViewById(R.id.textViewLong)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.textViewLong).getVisibility());
    }

    @Test
    public void emptyBoardShowsTheEmptyView() throws Exception {
        NoticeBoardActivity board = Robolectric.buildActivity(NoticeBoardActivity.class).setup().get();
        // No notices were inserted, so the load returns nothing and the error view replaces the
        // list.
        waitFor(() -> board.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, board.findViewById(R.id.recyclerView).getVisibility());
    }
}
