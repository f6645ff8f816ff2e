/*
 * Covers the daily-help flows against the stub backend after sign-in: searching helps by service
 * type and adding one to the flat, reviewing a help from its profile, the profile's attendance
 * tab, and a staff user's own attendance calendar. The help helper seeds a dailyHelps record and,
 * when given a flat, a helpFlats link to it, which is what places a help on My Daily Help. The row
 * helper lays out a list and returns the bound holder. Screens hand off through intents taken from
 * the Robolectric shadow and built by hand, and results are checked both on screen and in the
 * Store tables.
 */
package com.app.nobrokerhood.dailyhelp;

import static com.app.nobrokerhood.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.ActivityAttendanceEmployee;
import com.app.nobrokerhood.activities.AddDailyHelpActivity;
import com.app.nobrokerhood.activities.MyDailyHelpActivity;
import com.app.nobrokerhood.activities.ProfileActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import stubs.backend.BackendServer;
import stubs.backend.Store;

/** Finding and adding a daily help, a help's profile (rating), a help's attendance, a staff user's own attendance. */
@RunWith(RobolectricTestRunner.class)
public class DailyHelpJobsTest {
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
     * The person id is derived as "p-" plus the help id, which attendance records key on (help h1
     * gives p-h1). A non-null flat adds a helpFlats link with notification and status both true.
     */
    private void help(String id, String name, String type, String flat) {
        server.store().insert("dailyHelps", Store.rec("id", id, "societyId", "s1", "person", Store.rec("id", "p-" + id, "name", name),
                "attributes", Store.rec("type", type)));
        if (flat != null) server.store().insert("helpFlats", Store.rec("helpId", id, "apartmentId", flat, "notification", true, "status", true));
    }

    /**
     * Returns null when the position falls outside the 1080x3000 layout.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 3000);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void serviceTypeFromMyDailyHelpListsItsHelpsAndOneIsAddedToTheFlatAndShowsItsFlat() throws Exception {
        // The two unlinked helps differ in type; the linked cook below tests that helps already on
        // the flat are left out of search.
        help("h2", "Kamala", "COOK", null);
        help("h3", "Lakshmi", "MAID", null);
        // A cook already working for the flat is not offered again.
        help("h4", "Meena", "COOK", "a1");
        // The add button opens a dialog fragment of service types, found below by its tag.
        MyDailyHelpActivity mine = Robolectric.buildActivity(MyDailyHelpActivity.class).setup().get();
        mine.findViewById(R.id.add_image_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment types = (DialogFragment) mine.getSupportFragmentManager().findFragmentByTag("AddNewHelpDialogFragment");
        // The service types of the remote config's defaults: Maid, Cook, Driver.
        TestSupport.tapRow(types.getView().findViewById(R.id.invitePersonTypeRecyclerView), 1);
        // The chosen type's display name travels as bundleItem and drives the search.
        Intent search = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals("Cook", search.getStringExtra("bundleItem"));

        AddDailyHelpActivity add = Robolectric.buildActivity(AddDailyHelpActivity.class, search).setup().get();
        RecyclerView list = add.findViewById(R.id.recycler_view_add_daily_help);
        // Exactly one result is expected: the maid is another type, and the other cook is already
        // linked to a1.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder kamala = row(list, 0);
        assertEquals("Kamala", ((TextView) kamala.itemView.findViewById(R.id.name_text)).getText().toString());
        // The gate-pass action asks for confirmation; the positive button adds the help and
        // finishes the screen with this exact result code.
        kamala.itemView.findViewById(R.id.llGatePass).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(add::isFinishing);
        assertEquals(1276, shadowOf(add).getResultCode());
        assertEquals(1, server.store().where("helpFlats", "helpId", "h2").size());
        // My services again: the added help's row names the flat.
        RecyclerView helps = Robolectric.buildActivity(MyDailyHelpActivity.class).setup().get().findViewById(R.id.mystaff_recyclerview);
        // The count is one more than the helps linked here, as in openProfile, where a single
        // seeded help yields 2 rows; the added help is expected at position 1.
        waitFor(() -> helps.getAdapter().getItemCount() == 3);
        RecyclerView.ViewHolder kamalaRow = row(helps, 1);
        assertEquals("Kamala", ((TextView) kamalaRow.itemView.findViewById(R.id.nameTextView)).getText().toString());
        TextView flat = kamalaRow.itemView.findViewById(R.id.apartmentTextView);
        assertTrue(flat.isShown());
        assertEquals("A-101", flat.getText().toString());
        assertTrue(kamalaRow.itemView.findViewById(R.id.startingApartmentTextView).isShown());
    }

    @Test
    public void anEmptyNextPageKeepsTheFoundHelpsListed() throws Exception {
        // Thirty cooks exactly fill the first page, so the next page comes back empty.
        for (int i = 0; i < 30; i++) help("h" + i, "Cook " + i, "COOK", null);
        AddDailyHelpActivity add = Robolectric.buildActivity(AddDailyHelpActivity.class, new Intent().putExtra("bundleItem", "Cook")).setup().get();
        RecyclerView list = add.findViewById(R.id.recycler_view_add_daily_help);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 30);
        // The last row on screen asks for page two, which has no more helps.
        list.scrollToPosition(29);
        // Binding row 29 requests page two; once it returns empty, isLastPageReached turns true,
        // and the list must stay visible with its 30 rows.
        row(list, 29);
        waitFor(add::isLastPageReached);
        assertTrue(list.isShown());
        assertEquals(30, list.getAdapter().getItemCount());
    }

    /** The profile as a row of My Daily Help opens it. */
    private ProfileActivity openProfile() throws Exception {
        MyDailyHelpActivity mine = Robolectric.buildActivity(MyDailyHelpActivity.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.mystaff_recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Callers seed exactly one help for a1, so the list shows 2 rows; tapping row 0's head
        // starts ProfileActivity, which is built from the captured intent.
        row(list, 0).itemView.findViewById(R.id.relativeLayoutHead).performClick();
        return Robolectric.buildActivity(ProfileActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
    }

    @Test
    public void profileTakesTheUsersRatingAndReview() throws Exception {
        help("h1", "Lakshmi", "MAID", "a1");
        ProfileActivity profile = openProfile();
        TextView count = profile.findViewById(R.id.ratingCountTextView);
        profile.findViewById(R.id.ratingRelativeLayout).performClick();
        ((RatingBar) profile.findViewById(R.id.dialogRatingBar)).setRating(4);
        ((EditText) profile.findViewById(R.id.feedbackEditText)).setText("Always on time ");
        // The trailing space typed in the review is trimmed before it is posted; providedById is
        // p1.
        profile.findViewById(R.id.submitFeedbackTextView).performClick();
        waitFor(() -> server.store().table("helpReviews").size() == 1);
        JsonObject review = server.store().table("helpReviews").get(0);
        assertEquals(4.0, review.get("rating").getAsDouble(), 0.001);
        assertEquals("Always on time", Store.str(review, "review"));
        assertEquals("p1", Store.str(review, "providedById"));
        // The profile reloads the reviews after the rating.
        waitFor(() -> "(1)".contentEquals(count.getText()));
        // Opened again, the profile lists the review.
        RecyclerView reviews = openProfile().findViewById(R.id.review_recycler_view);
        waitFor(() -> reviews.getAdapter().getItemCount() == 1);
        assertEquals("Always on time", ((TextView) row(reviews, 0).itemView.findViewById(R.id.detail_text_view)).getText().toString());
    }

    @Test
    public void attendanceTabShowsTodaysVisitAndMarksTheHelpAbsent() throws Exception {
        help("h1", "Lakshmi", "MAID", "a1");
        // The visit runs from 00:01 today for 2 × 3,600,000 ms = 7,200,000 ms, which the day
        // dialog shows as "2 hrs 0 mins".
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 1);
        long in = today.getTimeInMillis();
        server.store().insert("helpAttendance", Store.rec("personId", "p-h1", "societyId", "s1", "inTime", in, "outTime", in + 2 * 3_600_000L));
        ProfileActivity profile = openProfile();
        // The calendar's month listener is attached a second after the tab opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        TextView mark = profile.findViewById(R.id.tv_mark_as_present);
        // Because today has a visit, the toggle offers marking absent; after the change below it
        // offers marking present.
        waitFor(() -> profile.getString(R.string.mark_as_absent).contentEquals(mark.getText()));

        profile.findViewById(R.id.tv_details).performClick();
        waitFor(() -> profile.getSupportFragmentManager().findFragmentByTag("AttendanceDialogFragment") != null);
        DialogFragment day = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("AttendanceDialogFragment");
        RecyclerView visits = day.getView().findViewById(R.id.attendanceRecyclerView);
        assertEquals("2 hrs 0 mins", ((TextView) row(visits, 0).itemView.findViewById(R.id.delayTextView)).getText().toString());
        day.dismiss();

        mark.performClick();
        AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 of the mode list is chosen without a view, which writes mode ABSENT onto the
        // help's attendance record.
        modes.getListView().performItemClick(null, 0, 0);
        waitFor(() -> "ABSENT".equals(Store.str(server.store().first("helpAttendance", "personId", "p-h1"), "mode")));
        // The month reloads: today is now an absence.
        waitFor(() -> profile.getString(R.string.mark_as_present).contentEquals(mark.getText()));
    }

    @Test
    public void staffUserSeesTheirOwnMonth() throws Exception {
        // Only the u1 record, from today, should mark a day present (1); the u2 record from a day
        // earlier belongs to someone else.
        server.store().insert("employeeAttendance", Store.rec("userId", "u1", "societyId", "s1", "inTime", System.currentTimeMillis()));
        server.store().insert("employeeAttendance", Store.rec("userId", "u2", "societyId", "s1", "inTime", System.currentTimeMillis() - 86_400_000L));
        ActivityAttendanceEmployee activity = Robolectric.buildActivity(ActivityAttendanceEmployee.class).setup().get();
        // The 1100 ms idle covers the one-second delay before the calendar's month listener is
        // attached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        SimpleDateFormat day = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        // Formatting and reparsing drops the time of day, giving the midnight Date the status map
        // is keyed by.
        java.util.Date todayKey = day.parse(day.format(new java.util.Date()));
        waitFor(() -> activity.getDateStatuses().containsKey(todayKey));
        assertEquals(Integer.valueOf(1), activity.getDateStatuses().get(todayKey));
        // Another user's day is not this user's.
        java.util.Date yesterday = new java.util.Date(todayKey.getTime() - 86_400_000L);
        // Yesterday may be missing from the map entirely; only when present must it be 0.
        if (activity.getDateStatuses().containsKey(yesterday)) assertEquals(Integer.valueOf(0), activity.getDateStatuses().get(yesterday));
    }

    @Test
    public void staffUserBackOnTheScreenSeesTheMonthAgain() throws Exception {
        ActivityController<ActivityAttendanceEmployee> screen = Robolectric.buildActivity(ActivityAttendanceEmployee.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        SimpleDateFormat day = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        java.util.Date todayKey = day.parse(day.format(new java.util.Date()));
        // With no records yet, today starts at 0.
        waitFor(() -> Integer.valueOf(0).equals(screen.get().getDateStatuses().get(todayKey)));
        // The user comes in while away from the screen.
        server.store().insert("employeeAttendance", Store.rec("userId", "u1", "societyId", "s1", "inTime", System.currentTimeMillis()));
        // Returning to the screen reloads the month, so the record inserted while away turns today
        // to 1.
        screen.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitFor(() -> Integer.valueOf(1).equals(screen.get().getDateStatuses().get(todayKey)));
    }
}
