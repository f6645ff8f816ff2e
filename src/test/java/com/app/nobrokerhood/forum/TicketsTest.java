/*
 * Drives the helpdesk screens under Robolectric against a backend server whose tables the tests
 * both seed and inspect directly. Pickers started for a result are built from the very intent the
 * create screen started, and their results are fed back by hand, so each step of raising a ticket
 * runs in order. Other tests cover the personal and community tabs, paging after a refresh, a
 * tab's view made again, leaving mid-request, comments with pictures, closing with a rating, and
 * the admin home's counts. Async work is awaited by polling a condition, or by sleeping and then
 * idling the main looper.
 */
package com.app.nobrokerhood.forum;

import static com.app.nobrokerhood.TestSupport.tapRow;
import static com.app.nobrokerhood.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.CreateTicketActivity;
import com.app.nobrokerhood.activities.IssueCategoryActivity;
import com.app.nobrokerhood.activities.NewComplaintsActivity;
import com.app.nobrokerhood.activities.SubCategoryActivity;
import com.app.nobrokerhood.activities.TicketDetailsActivity;
import com.app.nobrokerhood.activities.issueAreaActivity;
import com.app.nobrokerhood.admin.AdminTestSupport;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.fragments.ComplaintsFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import stubs.backend.BackendServer;

/** Raising a ticket (with the seed's categories and areas), the ticket lists, a ticket's details and actions, through the helpdesk screens; the admin home counts the raised ticket. */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest {
    /**
     * Started in setUp and stopped in tearDown; the tests seed its tables and read back what the
     * app wrote to them.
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

    /**
     * Inserts a ticket of society s1 straight into the server's tickets table, always
     * PLUMBING/LEAK at area1 with rating 0, and returns the inserted object; the tests read its id
     * and, when closing, poll its parentState and rating. For example ticket("u2", true, "OPEN")
     * is a community ticket by u2 described as "Tap leaks in u2's flat".
     */
    private JsonObject ticket(String createdBy, boolean community, String state) {
        return server.store().insert("tickets", JsonParser.parseString("{\"societyId\":\"s1\",\"createdBy\":\"" + createdBy
                + "\",\"category\":\"PLUMBING\",\"subCategory\":\"LEAK\",\"placeType\":\"AREA\",\"placeId\":\"area1\",\"desc\":\"Tap leaks in "
                + createdBy + "'s flat\",\"visibilityAll\":" + community + ",\"parentState\":\"" + state + "\",\"rating\":0,\"createdOn\":"
                + System.currentTimeMillis() + "}").getAsJsonObject());
    }

    /** Opens the screen that the activity started for a result; answer() hands its result back. */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Only peeks, leaving the intent queued for answer to consume, and builds the picker from
        // that same intent so whatever extras the caller put in reach it.
        Intent started = shadowOf(from).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static void answer(Activity from, Activity picker) {
        // Consumes the intent that open peeked at, hands the picker's result code and data to the
        // caller's onActivityResult, then idles the main looper so work posted in reply runs
        // before the next step.
        Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static RecyclerView tab(NewComplaintsActivity screen, int index) {
        // Fragment 0 is the personal tab and fragment 1 the community tab; the page's view must
        // already exist, or getView returns null.
        Fragment page = screen.getSupportFragmentManager().getFragments().get(index);
        return page.getView().findViewById(R.id.complaintsExplist);
    }

    /** The society's admin finds the ticket among All Complaints on the admin home, beside its five flats. */
    @Test
    public void raisedTicketIsStoredAndCountedOnTheAdminHome() throws Exception {
        CreateTicketActivity create = Robolectric.buildActivity(CreateTicketActivity.class).setup().get();
        // The tap sits inside the polled condition, so it is repeated until a picker has actually
        // been started for a result.
        waitFor(() -> {
            create.findViewById(R.id.rlSelectCategory).performClick();
            return shadowOf(create).peekNextStartedActivityForResult() != null;
        });
        IssueCategoryActivity categories = open(create, IssueCategoryActivity.class);
        tapRow(categories.findViewById(R.id.issueCategoryRecyleView), 0);
        answer(create, categories);
        // No tap here: answering the category picker is what makes the create screen start the
        // sub-category picker.
        SubCategoryActivity subCategories = open(create, SubCategoryActivity.class);
        tapRow(subCategories.findViewById(R.id.issueCategoryRecyleView), 0);
        answer(create, subCategories);
        create.findViewById(R.id.rlIssueLocation).performClick();
        issueAreaActivity areas = open(create, issueAreaActivity.class);
        tapRow(areas.findViewById(R.id.issueCategoryRecyleView), 1); // row 0 is the user's own flat
        answer(create, areas);
        ((EditText) create.findViewById(R.id.issueDescriptionInput)).setText("Water leaks in the lobby");
        create.findViewById(R.id.btnNext).performClick();
        // The ticket is sent asynchronously, so the table is polled until the request has landed.
        waitFor(() -> !server.store().table("tickets").isEmpty());

        JsonObject raised = server.store().table("tickets").get(0);
        assertEquals("PLUMBING", raised.get("category").getAsString());
        assertEquals("LEAK", raised.get("subCategory").getAsString());
        assertEquals("area1", raised.get("placeId").getAsString());
        assertEquals("Water leaks in the lobby", raised.get("desc").getAsString());
        // u1 is the signed-in user, the same id the personal-tab tests use for the user's own
        // tickets.
        assertEquals("u1", raised.get("createdBy").getAsString());

        RecyclerView cards = AdminTestSupport.openFromHome().findViewById(R.id.recycler_view_admin_dashboard);
        // The cards load on their own after the dashboard opens, so the count is polled; 1 is the
        // ticket just raised, while Total Flats comes from the seed.
        waitFor(() -> "1".equals(summaryCounts(cards).get("All Complaints")));
        assertEquals("5", summaryCounts(cards).get("Total Flats"));
    }

    /** A sub-category picked under one category is not sent with another category that has none. */
    @Test
    public void anotherCategoryDropsTheEarlierSubCategory() throws Exception {
        // Row 3 of the category picker is taken to be this added category, after the seed's ones;
        // it has no sub-categories, so no sub-category picker follows its pick.
        server.store().insert("issueCategories", JsonParser.parseString("{\"societyId\":\"s1\",\"name\":\"GARDEN\",\"displayName\":\"Garden\"}").getAsJsonObject());
        CreateTicketActivity create = Robolectric.buildActivity(CreateTicketActivity.class).setup().get();
        // Row 0 (PLUMBING) is picked first together with its LEAK sub-category, then row 3
        // (GARDEN) replaces it; only the first pass answers a sub-category picker.
        for (int row : new int[]{0, 3}) {
            waitFor(() -> {
                create.findViewById(R.id.rlSelectCategory).performClick();
                return shadowOf(create).peekNextStartedActivityForResult() != null;
            });
            IssueCategoryActivity categories = open(create, IssueCategoryActivity.class);
            tapRow(categories.findViewById(R.id.issueCategoryRecyleView), row);
            answer(create, categories);
            if (row == 0) {
                SubCategoryActivity subCategories = open(create, SubCategoryActivity.class);
                tapRow(subCategories.findViewById(R.id.issueCategoryRecyleView), 0);
                answer(create, subCategories);
            }
        }
        create.findViewById(R.id.rlIssueLocation).performClick();
        issueAreaActivity areas = open(create, issueAreaActivity.class);
        tapRow(areas.findViewById(R.id.issueCategoryRecyleView), 1);
        answer(create, areas);
        ((EditText) create.findViewById(R.id.issueDescriptionInput)).setText("Hedge needs trimming");
        create.findViewById(R.id.btnNext).performClick();
        waitFor(() -> !server.store().table("tickets").isEmpty());
        assertEquals("GARDEN", server.store().table("tickets").get(0).get("category").getAsString());
        // The key must be absent, not merely blank, for the earlier LEAK to count as dropped.
        assertFalse(server.store().table("tickets").get(0).has("subCategory"));
    }

    /** The admin home's summary cards, title to count; a card is as wide as the list, so each is scrolled to in turn. */
    private static Map<String, String> summaryCounts(RecyclerView cards) {
        Map<String, String> counts = new HashMap<>();
        // The adapter is checked on every pass; with none set, the map stays empty.
        for (int i = 0; cards.getAdapter() != null && i < cards.getAdapter().getItemCount(); i++) {
            // Only one card fits the 1080-pixel width, so the list is scrolled and laid out again
            // for each position before that position's view holder can be found.
            cards.scrollToPosition(i);
            cards.measure(0, 0);
            cards.layout(0, 0, 1080, 1920);
            View card = cards.findViewHolderForAdapterPosition(i).itemView;
            // Keyed by card title, so two cards with the same title would keep only the later
            // count.
            counts.put(((TextView) card.findViewById(R.id.text_approval_title)).getText().toString(),
                    ((TextView) card.findViewById(R.id.text_approval_count)).getText().toString());
        }
        return counts;
    }

    @Test
    public void ticketWithoutDescriptionIsNotSent() throws Exception {
        CreateTicketActivity create = Robolectric.buildActivity(CreateTicketActivity.class).setup().get();
        // Nothing has been picked or typed, so the first check the screen reports is the missing
        // category.
        create.findViewById(R.id.btnNext).performClick();
        // Sleeping and then idling gives any request time to reach the server and lets a posted
        // toast show before both are checked.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(server.store().table("tickets").isEmpty());
        assertEquals(create.getString(R.string.error_category_not_selected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void personalTabListsOwnTicketsAndCommunityTabSharedOnes() throws Exception {
        // Own private, someone else's community and someone else's private ticket: personal should
        // list only the first, community only the second, and neither the third, hence a count of
        // 1 on each tab.
        ticket("u1", false, "OPEN");
        ticket("u2", true, "OPEN");
        ticket("u2", false, "OPEN");
        NewComplaintsActivity screen = Robolectric.buildActivity(NewComplaintsActivity.class).setup().get();
        waitFor(() -> tab(screen, 0).getAdapter() != null && tab(screen, 0).getAdapter().getItemCount() == 1
                && tab(screen, 1).getAdapter() != null && tab(screen, 1).getAdapter().getItemCount() == 1);
        RecyclerView personal = tab(screen, 0);
        personal.measure(0, 0);
        personal.layout(0, 0, 1080, 1920);
        // The row shows the category as Plumbing, not as the stored PLUMBING.
        assertEquals("Plumbing", ((TextView) personal.getChildAt(0).findViewById(R.id.categoryTextView)).getText().toString());
    }

    /** After a refresh (a ticket raised from the screen), scrolling to the list's end loads the next page once. */
    @Test
    public void afterARefreshTheListsEndLoadsOnlyTheNextPage() throws Exception {
        // Thirty of the user's own tickets, so the first page of 10 leaves more to load.
        for (int i = 0; i < 30; i++) ticket("u1", false, "OPEN");
        NewComplaintsActivity screen = Robolectric.buildActivity(NewComplaintsActivity.class).setup().get();
        ComplaintsFragment personal = (ComplaintsFragment) screen.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> personal.tickets.size() == 10);
        screen.findViewById(R.id.fabCreateTicketButton).performClick();
        // Gives the ticket raised next a createdOn strictly later than the thirty, so it must come
        // first in the refreshed list.
        Thread.sleep(5);
        String raised = ticket("u1", false, "OPEN").get("id").getAsString();
        // The create screen's answer carries new_ticket_created, and the test then waits for the
        // refresh that puts the raised ticket first.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("new_ticket_created", true));
        waitFor(() -> raised.equals(personal.tickets.get(0).getId()));
        RecyclerView list = tab(screen, 0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Scrolling far past the end makes the list reach its last row and ask for the next page.
        list.scrollBy(0, 100000);
        waitFor(() -> personal.tickets.size() >= 20);
        // After the first 20 the test waits and idles again, so a second page load, if any, would
        // push the size past 20; 20 is the refreshed first page of 10 plus exactly one more page.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(20, personal.tickets.size());
    }

    /** A tab whose view is made again, the fragment kept, lists each ticket once. */
    @Test
    public void aTabsViewMadeAgainListsEachTicketOnce() throws Exception {
        ticket("u1", false, "OPEN");
        NewComplaintsActivity screen = Robolectric.buildActivity(NewComplaintsActivity.class).setup().get();
        ComplaintsFragment personal = (ComplaintsFragment) screen.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> personal.tickets.size() == 1);
        // Detaching tears down the tab's view but keeps the fragment and its tickets list; a
        // second ticket is added while the view is gone.
        screen.getSupportFragmentManager().beginTransaction().detach(personal).commitNow();
        ticket("u1", false, "OPEN");
        screen.getSupportFragmentManager().beginTransaction().attach(personal).commitNow();
        RecyclerView list = personal.getView().findViewById(R.id.complaintsExplist);
        waitFor(() -> list.getAdapter().getItemCount() >= 2);
        // Exactly 2 means the reload for the new view replaced the earlier entry instead of adding
        // to it.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** Leaving the screen while the lists reload after a ticket was raised: the late answers find no screen and are dropped. */
    @Test
    public void leavingWhileTheListsReloadDoesNotCrash() throws Exception {
        ticket("u1", false, "OPEN");
        org.robolectric.android.controller.ActivityController<NewComplaintsActivity> screen =
                Robolectric.buildActivity(NewComplaintsActivity.class).setup();
        ComplaintsFragment personal = (ComplaintsFragment) screen.get().getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> personal.tickets.size() == 1);
        screen.get().findViewById(R.id.fabCreateTicketButton).performClick();
        // The result starts the tabs reloading, and the screen is left before their answers come
        // back.
        shadowOf(screen.get()).receiveResult(shadowOf(screen.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("new_ticket_created", true));
        leaveWhileAnswersAreOnTheirWay(screen);
        // The late answers are not applied, so the one ticket loaded before leaving is all the
        // fragment holds.
        assertEquals(1, personal.tickets.size());
    }

    /** Leaving the screen while a tapped ticket's details load: the late answer finds no screen and is dropped. */
    @Test
    public void leavingWhileATicketsDetailsLoadDoesNotCrash() throws Exception {
        ticket("u1", false, "OPEN");
        org.robolectric.android.controller.ActivityController<NewComplaintsActivity> screen =
                Robolectric.buildActivity(NewComplaintsActivity.class).setup();
        waitFor(() -> tab(screen.get(), 0).getAdapter() != null && tab(screen.get(), 0).getAdapter().getItemCount() > 0);
        // The tap starts loading the ticket's details; leaving at once means the details screen
        // must never be started.
        tapRow(tab(screen.get(), 0), 0);
        leaveWhileAnswersAreOnTheirWay(screen);
        assertEquals(null, shadowOf(screen.get()).peekNextStartedActivityForResult());
    }

    /** Back from the screen, which is destroyed; the answers still on their way then arrive. */
    private static void leaveWhileAnswersAreOnTheirWay(org.robolectric.android.controller.ActivityController<NewComplaintsActivity> screen) throws Exception {
        // The back button alone is not relied on: the controller then drives the activity through
        // pause, stop and destroy.
        screen.get().findViewById(R.id.back_button).performClick();
        screen.pause().stop().destroy();
        // The sleep lets the backend's answers arrive, and idling delivers them to the destroyed
        // screen.
        Thread.sleep(1000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Opens the first personal ticket from the list, as a tap on its row does. */
    private TicketDetailsActivity openFirstTicket() throws Exception {
        NewComplaintsActivity screen = Robolectric.buildActivity(NewComplaintsActivity.class).setup().get();
        waitFor(() -> tab(screen, 0).getAdapter() != null && tab(screen, 0).getAdapter().getItemCount() > 0);
        tapRow(tab(screen, 0), 0);
        // The details screen is started for a result only after the tapped ticket's details load,
        // so the start is polled.
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        return open(screen, TicketDetailsActivity.class);
    }

    @Test
    public void commentShowsInTheTicketsDetails() throws Exception {
        // The id is kept to check that the stored comment points to this ticket.
        String id = ticket("u1", false, "OPEN").get("id").getAsString();
        TicketDetailsActivity details = openFirstTicket();
        ((EditText) details.findViewById(R.id.userCommentInput)).setText("Plumber came, still leaking");
        details.findViewById(R.id.sendImage).performClick();
        RecyclerView comments = details.findViewById(R.id.recycleViewCommentList);
        // The comment reaches the list asynchronously, so the item count is polled.
        waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 1);

        assertEquals(id, server.store().table("ticketComments").get(0).get("ticketId").getAsString());
        comments.measure(0, 0);
        comments.layout(0, 0, 1080, 1920);
        assertEquals("Plumber came, still leaking",
                ((TextView) comments.getChildAt(0).findViewById(R.id.userMassageTxt)).getText().toString());
    }

    /** A comment with a picture from the gallery is sent with the uploaded picture's URL. */
    @Test
    public void commentWithAPictureIsSentWithTheUploadedPicture() throws Exception {
        // Storage permission is granted up front so picking from the gallery is not held up by a
        // permission request.
        shadowOf(DoorAppController.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ticket("u1", false, "OPEN");
        TicketDetailsActivity details = openFirstTicket();
        // The camera icon opens a chooser list, and item 1 of it is the gallery option.
        details.findViewById(R.id.camaraImage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // A real 40 by 30 JPEG is written to the cache so the upload has a readable image file
        // behind the returned URI.
        File picked = new File(details.getCacheDir(), "leak.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picked file's URI comes back as the answer to the intent the gallery option started.
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ((EditText) details.findViewById(R.id.userCommentInput)).setText("See the leak");
        Thread.sleep(500); // the screen ignores a tap within 400 ms of the one before
        details.findViewById(R.id.sendImage).performClick();
        waitFor(() -> !server.store().table("ticketComments").isEmpty());
        String sent = server.store().table("ticketComments").get(0).get("imageUrl").getAsString();
        // imageUrl holds a JSON array as a string; its first entry must be a URL under the
        // backend's uploads path, and the raw string serves as the failure message.
        assertTrue(sent, JsonParser.parseString(sent).getAsJsonArray().get(0).getAsString().startsWith("http://127.0.0.1/uploads/"));
    }

    @Test
    public void closingNeedsARatingAndThenLeavesTheTicketClosed() throws Exception {
        JsonObject t = ticket("u1", false, "OPEN");
        TicketDetailsActivity details = openFirstTicket();
        details.findViewById(R.id.btnCloseIssue).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        // The sheet's own close button, with no rating set, must be refused with a toast and leave
        // the stored state OPEN.
        sheet.findViewById(R.id.btnCloseIssue).performClick();
        assertEquals(details.getString(R.string.error_rating_mandatory_for_close_ticket), ShadowToast.getTextOfLatestToast());
        assertEquals("OPEN", t.get("parentState").getAsString());

        ((AppCompatRatingBar) sheet.findViewById(R.id.feedbackRatingBar)).setRating(4);
        // With a rating of 4 the close goes through: the stored ticket turns CLOSED with rating 4,
        // and the details screen finishes.
        sheet.findViewById(R.id.btnCloseIssue).performClick();
        waitFor(() -> "CLOSED".equals(t.get("parentState").getAsString()));
        assertEquals(4, t.get("rating").getAsInt());
        waitFor(details::isFinishing);
    }

    @Test
    public void closedTicketShowsClosedInTheListAndOffersReopen() throws Exception {
        ticket("u1", false, "CLOSED");
        TicketDetailsActivity details = openFirstTicket();
        // A closed ticket's details offer reopening.
        assertEquals(android.view.View.VISIBLE, details.findViewById(R.id.btnReopenIssue).getVisibility());
        NewComplaintsActivity screen = Robolectric.buildActivity(NewComplaintsActivity.class).setup().get();
        waitFor(() -> tab(screen, 0).getAdapter() != null && tab(screen, 0).getAdapter().getItemCount() == 1);
        RecyclerView personal = tab(screen, 0);
        personal.measure(0, 0);
        personal.layout(0, 0, 1080, 1920);
        // The list row for the same ticket shows Closed as its status.
        assertEquals("Closed", ((TextView) personal.getChildAt(0).findViewById(R.id.tvIssueStatus)).getText().toString());
    }
}
