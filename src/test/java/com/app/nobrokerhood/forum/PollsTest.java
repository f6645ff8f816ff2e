/*
 * Checks poll creation and the polls tab against the stub backend, reading the server's "polls"
 * table directly. createPoll fills the create screen with a title, a description, two options and
 * the secret-results box, then waits until the table has a row. pollsTab switches home to the chat
 * section and its pager item 2 and waits for the web view to get a URL. page fetches that same URL
 * over HTTP with the web view's cookies. edit takes the Edit button's data-poll value out of the
 * HTML and hands it to createOrEditPolls, as the page's button would, so each edit test opens the
 * editor the way a tap does.
 */
package com.app.nobrokerhood.forum;

import static com.app.nobrokerhood.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.ActivityCreatePolls;
import com.app.nobrokerhood.activities.HomeActivity;
import com.app.nobrokerhood.fragments.HybridWebFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.backend.BackendServer;
import stubs.backend.Store;

/** The polls tab lists the society's polls and edits one's own; a poll written on the create screen reaches the server with its options; a poll needs a title. */
@RunWith(RobolectricTestRunner.class)
public class PollsTest {
    /**
     * A fresh stub backend for each test; polls created by the tests are read from its store.
     */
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
        // Lays out the option list so that the row at position is bound before its text field is
        // filled.
        options.measure(0, 0);
        options.layout(0, 0, 1080, 1920);
        ((EditText) options.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.edt_option)).setText(text);
    }

    /** Writes a poll on the create screen and sends it. */
    private ActivityCreatePolls createPoll() throws Exception {
        // Default: results not kept secret.
        return createPoll(false);
    }

    private ActivityCreatePolls createPoll(boolean resultsSecret) throws Exception {
        ActivityCreatePolls screen = Robolectric.buildActivity(ActivityCreatePolls.class).setup().get();
        ((EditText) screen.findViewById(R.id.titleEditText)).setText("Paint the gate green?");
        ((EditText) screen.findViewById(R.id.descriptionEditText)).setText("Vote by Sunday");
        RecyclerView options = screen.findViewById(R.id.rv_option);
        option(options, 0, "Yes");
        option(options, 1, "No");
        ((CheckBox) screen.findViewById(R.id.cb_keep_poll_result_secret)).setChecked(resultsSecret);
        screen.findViewById(R.id.txt_create_poll).performClick();
        // Returns only once the server has stored a poll, so callers can read row 0 right away.
        waitFor(() -> !server.store().table("polls").isEmpty());
        return screen;
    }

    @Test
    public void createdPollIsSavedWithItsOptions() throws Exception {
        ActivityCreatePolls screen = createPoll();

        JsonObject poll = server.store().table("polls").get(0);
        // Only the society id, the option count and the first option's text are checked field by
        // field; the title is only searched for in the whole JSON text.
        assertEquals("s1", poll.get("society_id").getAsString());
        assertTrue(poll.toString().contains("Paint the gate green?"));
        assertEquals(2, poll.getAsJsonArray("options").size());
        // Each option's text is sent under optionType, so the first entry holds "Yes".
        assertEquals("Yes", poll.getAsJsonArray("options").get(0).getAsJsonObject().get("optionType").getAsString());
        waitFor(screen::isFinishing);
    }

    /** A poll left at the screen's default end date ends in the future. */
    @Test
    public void pollAtTheDefaultEndDateEndsLater() throws Exception {
        createPoll();
        // expire_date is in seconds and is multiplied by 1000 to compare it with the clock in
        // milliseconds.
        long ends = server.store().table("polls").get(0).get("expire_date").getAsLong() * 1000;
        assertTrue(ends > System.currentTimeMillis());
    }

    /** Opens the chat part's polls tab and waits for its page. */
    private static HybridWebFragment pollsTab(HomeActivity home) throws Exception {
        // Idling first lets HomeActivity finish its setup before the navigation changes.
        shadowOf(Looper.getMainLooper()).idle();
        home.bottomNavigation.setSelectedItemId(R.id.action_item2);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = home.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView().findViewById(R.id.pager);
        // Moving the pager to item 2 lets the polls page load; the test waits until the web view
        // has a URL.
        pager.setCurrentItem(2);
        HybridWebFragment polls = (HybridWebFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        waitFor(() -> !TextUtils.isEmpty(polls.webView.getUrl()));
        return polls;
    }

    /** The page as the web view gets it, with the cookies that the app gave the web view. */
    private static String page(HybridWebFragment polls) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(polls.getUrl()).openConnection();
        // Sends the cookies the app gave the web view, so the stub server answers as it does to
        // the page itself.
        page.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(polls.getUrl()));
        return new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The Edit button hands its poll to the bridge, which opens the edit screen filled with it. */
    private static ActivityCreatePolls edit(HomeActivity home, HybridWebFragment polls, String html) {
        // Captures the data-poll attribute of the element whose onclick calls
        // createOrEditPolls(true, that is, the Edit button.
        Matcher edit = Pattern.compile("data-poll=\"([^\"]*)\" onclick=\"AndroidApp.createOrEditPolls\\(true").matcher(html);
        assertTrue(edit.find());
        // The attribute holds the poll HTML-escaped; Html.fromHtml undoes the escaping, so the
        // bridge gets plain JSON text.
        polls.createOrEditPolls(true, Html.fromHtml(edit.group(1), Html.FROM_HTML_MODE_LEGACY).toString());
        // The bridge call starts the edit screen; it is built here from that very intent, so it
        // gets the poll.
        return Robolectric.buildActivity(ActivityCreatePolls.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void pollsTabListsTheSocietysPollsAndEditsOnesOwn() throws Exception {
        createPoll();
        // A poll of another society, which the s1 page must not show.
        server.store().insert("polls", Store.rec("society_id", "s2", "question", "Repaint Green Park?", "createdBy", "u2", "createdOn", 1L));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        HybridWebFragment polls = pollsTab(home);
        String html = page(polls);
        // The HTML doubles as the failure message, so a miss shows what the page held.
        assertTrue(html, html.contains("<h3>Paint the gate green?</h3>"));
        assertFalse(html.contains("Repaint Green Park?"));

        ActivityCreatePolls editor = edit(home, polls, html);
        assertEquals("Paint the gate green?", ((EditText) editor.findViewById(R.id.titleEditText)).getText().toString());
        // The editor filled from the bridge shows the title and both options of the poll that was
        // sent.
        assertEquals(2, ((RecyclerView) editor.findViewById(R.id.rv_option)).getAdapter().getItemCount());
    }

    /** A poll whose results are kept secret, updated unchanged, still takes more than one response per flat. */
    @Test
    public void updatingASecretPollKeepsItsPerFlatSetting() throws Exception {
        createPoll(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        HybridWebFragment polls = pollsTab(home);
        ActivityCreatePolls editor = edit(home, polls, page(polls));
        // The poll is sent back unchanged; row 0 is then read as the updated poll.
        editor.findViewById(R.id.txt_create_poll).performClick();
        waitFor(editor::isFinishing);
        JsonObject poll = server.store().table("polls").get(0);
        assertEquals("1", poll.get("poll_result").getAsString());
        assertEquals("0", poll.get("multiple_vote").getAsString());
    }

    @Test
    public void pollWithoutTitleIsNotSent() throws Exception {
        ActivityCreatePolls screen = Robolectric.buildActivity(ActivityCreatePolls.class).setup().get();
        ((EditText) screen.findViewById(R.id.descriptionEditText)).setText("Vote by Sunday");
        screen.findViewById(R.id.txt_create_poll).performClick();
        // Gives the screen time to send anything before the main looper runs the queued work, so
        // an unwanted send would show up in the table.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Without a title the screen shows the blank-title toast and the table stays empty.
        assertEquals(screen.getString(R.string.toast_title_cannot_be_blank), ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().table("polls").isEmpty());
    }
}
