/*
 * Covers three screens against the stub backend, each test starting signed in: the call log with
 * its paging, the call-rating screen with its star and reason dialog fragments, and the intercom
 * number screen with its OTP round trip. Records are seeded directly into the backend Store's
 * tables, and results are read back from the same tables. Follow-up activities are not launched by
 * Robolectric, so the tests take each started intent from the shadow and build the next screen
 * from it by hand. The text helper lays out a list before reading a row, since view holders exist
 * only after layout.
 */
package com.app.nobrokerhood.dailyhelp;

import static com.app.nobrokerhood.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.ActivityCallLogs;
import com.app.nobrokerhood.activities.MobileIntercomActivity;
import com.app.nobrokerhood.activities.OTPVerificationActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.garroro.activities.FeedbackDialogActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import stubs.backend.BackendServer;
import stubs.backend.Store;

/** The in-app call log, rating a call when it ends, changing the flat's intercom number. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        TestSupport.signIn();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row outside the 1080x3000 layout, so
     * asking for an off-screen position fails with a NullPointerException rather than returning
     * null.
     */
    private static TextView text(RecyclerView list, int position, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void callLogListsTheUsersCallsWithResidentsAndGuards() throws Exception {
        // Only the two records under personId p1 are expected on screen; the third record, under
        // p2, must be filtered out, which is why the wait is for exactly 2 rows.
        server.store().insert("callLogs", Store.rec("personId", "p1", "callId", "c1", "person", Store.rec("id", "p4", "name", "Ravi Kumar"),
                "apartment", Store.rec("id", "a2", "flatName", "A-102"), "callDetails", Store.rec("callType", "outgoing_call", "callDuration", "65000", "dateTime", System.currentTimeMillis())));
        server.store().insert("callLogs", Store.rec("personId", "p1", "callId", "c2", "person", Store.rec("id", "gp1", "name", "Suresh"),
                "area", Store.rec("id", "g1", "name", "Main Gate"), "callDetails", Store.rec("callType", "missed_call", "callDuration", "0", "dateTime", System.currentTimeMillis())));
        server.store().insert("callLogs", Store.rec("personId", "p2", "callId", "c3", "person", Store.rec("id", "p1", "name", "Someone else's call"),
                "callDetails", Store.rec("callType", "incoming_call", "callDuration", "1000", "dateTime", System.currentTimeMillis())));
        ActivityCallLogs activity = Robolectric.buildActivity(ActivityCallLogs.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_call_logs);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Ravi Kumar", text(list, 0, R.id.tv_call_name).getText().toString());
        assertEquals("A-102", text(list, 0, R.id.tv_call_apartment_name).getText().toString());
        // A record with an apartment is shown as RESIDENT with the flat name; the next record,
        // which has an area instead, is shown as GUARD with the area name.
        assertEquals("RESIDENT", text(list, 0, R.id.tv_call_type).getText().toString());
        // The outgoing call has a duration of 65000, so its duration view is visible, unlike the
        // missed call checked below.
        assertEquals(View.VISIBLE, text(list, 0, R.id.tv_call_duration).getVisibility());
        assertEquals("Main Gate", text(list, 1, R.id.tv_call_apartment_name).getText().toString());
        assertEquals("GUARD", text(list, 1, R.id.tv_call_type).getText().toString());
        // A missed call has no duration to show.
        assertEquals(View.GONE, text(list, 1, R.id.tv_call_duration).getVisibility());
    }

    /**
     * Seeds an outgoing call for p1 with zero duration; only callId varies, so rows differ only by
     * record.
     */
    private void callLog(String callId) {
        server.store().insert("callLogs", Store.rec("personId", "p1", "callId", callId, "person", Store.rec("id", "p4", "name", "Ravi Kumar"),
                "callDetails", Store.rec("callType", "outgoing_call", "callDuration", "0", "dateTime", System.currentTimeMillis())));
    }

    @Test
    public void callLogOpenedAgainAfterPagingShowsEachCallOnce() throws Exception {
        // 21 records make the first page full at 20 rows and leave exactly one for page two.
        for (int i = 0; i < 21; i++) callLog("c" + i);
        ActivityController<ActivityCallLogs> screen = Robolectric.buildActivity(ActivityCallLogs.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.rv_call_logs);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        // The last row on screen asks for page two.
        list.scrollToPosition(19);
        // Reading row 19 forces a layout that binds the last row, which is what starts the
        // page-two request.
        text(list, 19, R.id.tv_call_name);
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        // A call made while away from the screen; back on it, each call shows once.
        callLog("c21");
        // Leaving and returning makes the screen load again. With 21 rows already shown plus one
        // new call, a correct reload gives exactly 22, and any duplicated page gives more.
        screen.pause().stop().restart().resume();
        // Each poll scrolls to the end and lays out again, so that any further page request fires.
        // Waiting for at least 22 lets the exact assertion below catch duplicates instead of
        // timing out.
        waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            list.layout(0, 0, 1080, 3000);
            return list.getAdapter().getItemCount() >= 22;
        });
        assertEquals(22, list.getAdapter().getItemCount());
    }

    /** The rating screen VoipService opens when a call ends; taps the star of that many stars (then the other ids given). */
    private FeedbackDialogActivity rateCall(int... taps) {
        // The screen starts in the RATING state; a low rating starts a second instance whose STATE
        // extra is REASONS.
        Intent intent = FeedbackDialogActivity.Companion.getFeedbackDialogActivityIntent(app, "RATING");
        FeedbackDialogActivity screen = Robolectric.buildActivity(FeedbackDialogActivity.class, intent).setup().get();
        // Idling lets the fragment transaction commit, so the star dialog can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment stars = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("com.garroro.dialogFragment.AudioCallRatingDialogFragment");
        // All taps land before the 300 ms delay below runs, which is how the tests exercise quick
        // changes and a dismissal right after a star.
        for (int id : taps) stars.requireView().findViewById(id).performClick();
        // The rating is handled 300 ms after the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        return screen;
    }

    @Test
    public void fiveStarsAreSentStraightAway() throws Exception {
        FeedbackDialogActivity screen = rateCall(R.id.relativeLayoutStarFive);
        // Five stars post the feedback at once, with an empty reasons array and no reasons screen
        // started.
        waitFor(() -> server.store().table("callFeedback").size() == 1);
        JsonObject feedback = server.store().table("callFeedback").get(0);
        assertEquals(5, feedback.get("rating").getAsInt());
        assertEquals("s1", Store.str(feedback, "societyId"));
        assertEquals(0, feedback.getAsJsonArray("selectedReasons").size());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        waitFor(screen::isFinishing);
    }

    @Test
    public void twoStarsAskForAReasonBeforeTheFeedbackIsSent() throws Exception {
        FeedbackDialogActivity first = rateCall(R.id.imageViewStarTwo);
        // Two stars post nothing yet and start the REASONS screen instead, which is built here by
        // hand from that intent.
        Intent reasonsIntent = shadowOf(first).getNextStartedActivity();
        assertEquals("REASONS", reasonsIntent.getStringExtra("STATE"));
        FeedbackDialogActivity reasons = Robolectric.buildActivity(FeedbackDialogActivity.class, reasonsIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = reasons.getSupportFragmentManager().findFragmentByTag("com.garroro.dialogFragment.AudioCallFeedbackDialogFragment").requireView();
        // Submit with no reason chosen keeps the dialog open.
        dialog.findViewById(R.id.textViewSubmit).performClick();
        assertFalse(reasons.isFinishing());
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        // The first reason's text is captured before tapping, so the posted reason can be compared
        // without depending on the reason wording.
        String first0 = text(list, 0, R.id.checkBoxReason).getText().toString();
        TestSupport.tapRow(list, 0);
        dialog.findViewById(R.id.textViewSubmit).performClick();
        // Only after a reason is ticked does submit post the feedback, carrying the rating of 2
        // and the chosen reason.
        waitFor(() -> server.store().table("callFeedback").size() == 1);
        JsonObject feedback = server.store().table("callFeedback").get(0);
        assertEquals(2, feedback.get("rating").getAsInt());
        assertEquals(first0, Store.str(feedback.getAsJsonArray("selectedReasons").get(0).getAsJsonObject(), "reason"));
    }

    @Test
    public void changingTheStarsQuicklyOpensTheReasonsOnce() throws Exception {
        // Two stars, then three, within the delay window start REASONS once; the second poll of
        // the queue finds nothing further.
        FeedbackDialogActivity screen = rateCall(R.id.imageViewStarTwo, R.id.imageViewStarThree);
        assertEquals("REASONS", shadowOf(screen).getNextStartedActivity().getStringExtra("STATE"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void notNowRightAfterAStarClosesWithoutAsking() throws Exception {
        // Not-now tapped before the delayed rating runs finishes the screen and starts no reasons
        // screen.
        FeedbackDialogActivity screen = rateCall(R.id.imageViewStarTwo, R.id.textViewNotNow);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void newIntercomNumberIsSavedAfterItsOtp() throws Exception {
        MobileIntercomActivity intercom = Robolectric.buildActivity(MobileIntercomActivity.class).setup().get();
        ((TextView) intercom.findViewById(R.id.numberEditText)).setText("9812345678");
        // A non-empty number is not saved directly; save starts OTP verification for a result
        // first.
        intercom.findViewById(R.id.intercomSave).performClick();
        ShadowActivity.IntentForResult otpStart = shadowOf(intercom).getNextStartedActivityForResult();
        assertEquals(OTPVerificationActivity.class.getName(), otpStart.intent.getComponent().getClassName());

        OTPVerificationActivity otp = Robolectric.buildActivity(OTPVerificationActivity.class, otpStart.intent).setup().get();
        // The OTP is issued asynchronously; the Store keeps the last one sent to each number.
        waitFor(() -> server.store().lastOtp("9812345678") != null);
        ((TextView) otp.findViewById(R.id.pin_hidden_edittext)).setText(server.store().lastOtp("9812345678"));
        otp.findViewById(R.id.buttonVerifyOTP).performClick();
        waitFor(otp::isFinishing);
        // The OTP screen finishes with this exact result code, which is handed back to the
        // intercom screen next.
        assertEquals(28645, shadowOf(otp).getResultCode());

        // Robolectric does not deliver the result between the two hand-built activities, so it is
        // passed on explicitly; only then is apartment a1's intercom updated.
        shadowOf(intercom).receiveResult(otpStart.intent, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        waitFor(() -> "9812345678".equals(Store.str(server.store().byId("apartments", "a1"), "intercom")));
        waitFor(intercom::isFinishing);
    }

    @Test
    public void testCallRingsASavedNumberOfAnotherCountry() throws Exception {
        // The stored number carries a country prefix. Clearing the cached apartment and signing in
        // again makes the screen read the updated record, and the field shows the number without
        // the prefix and space.
        server.store().byId("apartments", "a1").addProperty("intercom", "+44 7911123456");
        DoorAppController.getInstance().setApartment(null);
        TestSupport.signIn();
        MobileIntercomActivity intercom = Robolectric.buildActivity(MobileIntercomActivity.class).setup().get();
        assertEquals("7911123456", ((TextView) intercom.findViewById(R.id.numberEditText)).getText().toString());
        // The test-call action posts exactly one ivrTests record.
        intercom.findViewById(R.id.testLinearLayout).performClick();
        waitFor(() -> server.store().table("ivrTests").size() == 1);
    }

    @Test
    public void clearingTheIntercomNumberRemovesItWithoutAnOtp() throws Exception {
        MobileIntercomActivity intercom = Robolectric.buildActivity(MobileIntercomActivity.class).setup().get();
        // The field starts with the intercom value of the seeded apartment a1.
        assertEquals("1101", ((TextView) intercom.findViewById(R.id.numberEditText)).getText().toString());
        ((TextView) intercom.findViewById(R.id.numberEditText)).setText("");
        intercom.findViewById(R.id.intercomSave).performClick();
        // An empty number skips OTP entirely, so no activity is started, and the intercom is
        // stored as an empty string.
        assertEquals(null, shadowOf(intercom).getNextStartedActivityForResult());
        waitFor(() -> "".equals(Store.str(server.store().byId("apartments", "a1"), "intercom")));
        waitFor(intercom::isFinishing);
    }
}
