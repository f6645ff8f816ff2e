package com.app.nobrokerhood.forum;

import static com.app.nobrokerhood.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.ActivityCreatePolls;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** G8: a poll written on the create screen reaches the server with its options; a poll needs a title. */
@RunWith(RobolectricTestRunner.class)
public class PollsTest {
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

    private static void option(RecyclerView options, int position, String text) {
        options.measure(0, 0);
        options.layout(0, 0, 1080, 1920);
        ((EditText) options.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.edt_option)).setText(text);
    }

    @Test
    public void createdPollIsSavedWithItsOptions() throws Exception {
        ActivityCreatePolls screen = Robolectric.buildActivity(ActivityCreatePolls.class).setup().get();
        ((EditText) screen.findViewById(R.id.titleEditText)).setText("Paint the gate green?");
        ((EditText) screen.findViewById(R.id.descriptionEditText)).setText("Vote by Sunday");
        RecyclerView options = screen.findViewById(R.id.rv_option);
        option(options, 0, "Yes");
        option(options, 1, "No");
        screen.findViewById(R.id.txt_create_poll).performClick();
        waitFor(() -> !server.store().table("polls").isEmpty());

        JsonObject poll = server.store().table("polls").get(0);
        assertEquals("s1", poll.get("society_id").getAsString());
        assertTrue(poll.toString().contains("Paint the gate green?"));
        assertEquals(2, poll.getAsJsonArray("options").size());
        assertEquals("Yes", poll.getAsJsonArray("options").get(0).getAsJsonObject().get("optionType").getAsString());
        waitFor(screen::isFinishing);
    }

    @Test
    public void pollWithoutTitleIsNotSent() throws Exception {
        ActivityCreatePolls screen = Robolectric.buildActivity(ActivityCreatePolls.class).setup().get();
        ((EditText) screen.findViewById(R.id.descriptionEditText)).setText("Vote by Sunday");
        screen.findViewById(R.id.txt_create_poll).performClick();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.toast_title_cannot_be_blank), ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().table("polls").isEmpty());
    }
}
