/*
 * Robolectric tests cover the resident's visitor log against a backend server started before each
 * test: the Past and Denied tabs with their filter, rating a past visit, sending a gate pass for a
 * visitor inside, and sharing an invited guest's passcode as an image. Tests seed visits through
 * VisitorsTestData and adjust their times and approvalType, open the log, and locate tabs, rows
 * and dialogs through the helpers tab, rows and name. gatePassForRaviInside stores its visitor in
 * the ravi field, which tests read afterwards; gatePassWithAPhoto builds on it by attaching a
 * gallery photo whose upload is still running.
 */
package com.app.nobrokerhood.visitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.GatePassActivity;
import com.app.nobrokerhood.activities.InviteGuestActivity;
import com.app.nobrokerhood.activities.SharePasscodeActivity;
import com.app.nobrokerhood.activities.VisitorsActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.fragments.PastVisitorsFragment;
import com.app.nobrokerhood.fragments.ServiceFeedbackDialog;
import com.app.nobrokerhood.models.Visitor;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** The visitor log from Home, its Past and Denied tabs, rating a visitor, a gate pass and sharing a passcode. */
@RunWith(RobolectricTestRunner.class)
public class VisitorLogJobsTest {
    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    private static final long HOUR = 3_600_000L;
    private BackendServer server;
    /** The visitor that gatePassForRaviInside puts inside. */
    private JsonObject ravi;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A visitor of flat a1 who came in hoursAgo and left an hour later. */
    private JsonObject left(String name, String type, long hoursAgo) {
        JsonObject v = VisitorsTestData.waitingVisitor(server, name, type);
        long in = System.currentTimeMillis() - hoursAgo * HOUR;
        // A RESIDENT approval together with an outTime places the visit in the Past tab rather
        // than among the visitors inside.
        v.addProperty("approvalType", "RESIDENT");
        v.addProperty("expectedInTime", in);
        v.addProperty("inTime", in);
        v.addProperty("outTime", in + HOUR);
        return v;
    }

    private static VisitorsActivity openLog() {
        // Opens the log with an explicit intent and no extras, on its default tab.
        return Robolectric.buildActivity(VisitorsActivity.class, new Intent(DoorAppController.getInstance(), VisitorsActivity.class)).setup().get();
    }

    /** The tab fragment of that class whose title reads title (Past and Denied are both PastVisitorsFragments). */
    private static <T extends Fragment> T tab(VisitorsActivity log, Class<T> type, String title) {
        for (Fragment f : log.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && (title == null || title.equals(((TextView) f.getView().findViewById(R.id.textView)).getText().toString()))) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no tab " + title);
    }

    private static RecyclerView rows(Fragment tab, int listId) {
        return tab.getView().findViewById(listId);
    }

    private static String name(RecyclerView list, int position) {
        // Lays out the list so the requested row has a bound holder before its name view is read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.textViewMiddle)).getText().toString();
    }

    @Test
    public void pastAndDeniedTabsListTheFlatsHistoryAndTheLastWeekFilterNarrowsIt() throws Exception {
        // 240 hours is ten days ago, outside the last week; the 2-hour visit is inside it, so the
        // filter narrows two rows to one.
        left("Meera", "GUEST", 240);
        left("Kiran", "GUEST", 2);
        // A DENIED approval puts the delivery only in the Denied tab, so the Past tab holds just
        // the two guests.
        VisitorsTestData.waitingVisitor(server, "Swift Courier", "DELIVERY").addProperty("approvalType", "DENIED");
        VisitorsActivity log = openLog();
        PastVisitorsFragment past = tab(log, PastVisitorsFragment.class, "Past visitors");
        PastVisitorsFragment denied = tab(log, PastVisitorsFragment.class, "Denied visitors by you or guard");
        // The adapters are set only after the lists load, so the test waits for both before
        // counting rows.
        TestSupport.waitFor(() -> rows(past, R.id.recyclerView).getAdapter() != null && rows(denied, R.id.recyclerView).getAdapter() != null);
        assertEquals(2, rows(past, R.id.recyclerView).getAdapter().getItemCount());
        // The most recent visit is listed first.
        assertEquals("Kiran", name(rows(past, R.id.recyclerView), 0));
        assertEquals(1, rows(denied, R.id.recyclerView).getAdapter().getItemCount());
        assertEquals("Swift Courier", name(rows(denied, R.id.recyclerView), 0));

        past.getView().findViewById(R.id.textViewFilterBy).performClick();
        // The filter menu is a popup window whose content view is the ListView of choices.
        ListView menu = (ListView) shadowOf(DoorAppController.getInstance()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 3, 3);   // "Last Week"
        TestSupport.waitFor(() -> rows(past, R.id.recyclerView).getAdapter().getItemCount() == 1);
        assertEquals("Kiran", name(rows(past, R.id.recyclerView), 0));
    }

    @Test
    public void aVisitorIsRatedFromThePastTabAndNoStarsIsRefused() throws Exception {
        JsonObject courier = left("Swift Courier", "DELIVERY", 2);
        VisitorsActivity log = openLog();
        RecyclerView list = rows(tab(log, PastVisitorsFragment.class, "Past visitors"), R.id.recyclerView);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // The returned name is discarded; the call only lays out the list so the row's button can
        // be clicked.
        name(list, 0);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.buttonInvite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The feedback dialog is a fragment on the log's fragment manager, so tab with a null
        // title finds it.
        ServiceFeedbackDialog dialog = tab(log, ServiceFeedbackDialog.class, null);

        // Submitting with no stars is refused with a toast that names the visitor, and nothing is
        // stored.
        dialog.getView().findViewById(R.id.submitFeedbackTextView).performClick();
        assertEquals("Please rate Swift Courier", ShadowToast.getTextOfLatestToast());
        ((RatingBar) dialog.getView().findViewById(R.id.dialogRatingBar)).setRating(4);
        ((EditText) dialog.getView().findViewById(R.id.feedbackEditText)).setText("Polite, on time");
        dialog.getView().findViewById(R.id.submitFeedbackTextView).performClick();
        // The rating is stored against the visit's id, together with the star count and the review
        // text.
        TestSupport.waitFor(() -> !server.store().table("ratings").isEmpty());
        JsonObject rating = server.store().table("ratings").get(0);
        assertEquals(courier.get("id").getAsString(), rating.get("visitId").getAsString());
        assertEquals(4, rating.get("rating").getAsInt());
        assertEquals("Polite, on time", rating.get("review").getAsString());
    }

    @Test
    public void aVisitListedWithoutItsVisitorRecordIsRatedToo() throws Exception {
        JsonObject courier = left("Swift Courier", "DELIVERY", 2);
        VisitorsActivity log = openLog();
        // The visit as the server stores it, with no nested visitor record, handed over as the Past tab's Give Feedback does.
        Bundle args = new Bundle();
        // Gson maps the flat server record onto Visitor, so the dialog receives a visit with no
        // nested visitor object.
        args.putParcelable("bundleTitleKey", new Gson().fromJson(courier, Visitor.class));
        ServiceFeedbackDialog dialog = new ServiceFeedbackDialog();
        dialog.setArguments(args);
        dialog.show(log.getSupportFragmentManager(), "");
        shadowOf(Looper.getMainLooper()).idle();

        ((RatingBar) dialog.getView().findViewById(R.id.dialogRatingBar)).setRating(3);
        // Three stars and no review must still be accepted and stored for the visit.
        dialog.getView().findViewById(R.id.submitFeedbackTextView).performClick();
        TestSupport.waitFor(() -> !server.store().table("ratings").isEmpty());
        JsonObject rating = server.store().table("ratings").get(0);
        assertEquals(courier.get("id").getAsString(), rating.get("visitId").getAsString());
        assertEquals(3, rating.get("rating").getAsInt());
    }

    @Test
    public void aGatePassForAVisitorInsideReachesTheGate() throws Exception {
        GatePassActivity pass = gatePassForRaviInside();
        // Row 0 of the item list is "Cash", which is the first entry of the pass's note items
        // checked below.
        TestSupport.tapRow(pass.findViewById(R.id.recyclerViewItems), 0);
        ((EditText) pass.findViewById(R.id.aboutEditText)).setText("Returning the borrowed ladder");
        pass.findViewById(R.id.sendGatePassTextView).performClick();
        // The screen finishes only once the pass has been sent.
        TestSupport.waitFor(pass::isFinishing);
        JsonObject sent = server.store().table("gatePasses").get(0);
        // The pass is issued to the visit's id, as stored in the ravi field.
        assertEquals(ravi.get("id").getAsString(), sent.get("issuedToId").getAsString());
        assertEquals("Cash", sent.getAsJsonObject("note").getAsJsonArray("items").get(0).getAsString());
        assertEquals("Returning the borrowed ladder", sent.getAsJsonObject("note").get("text_note").getAsString());
    }

    /** Ravi, who is inside: the gate pass button on his row in the log opens the gate pass screen. */
    private GatePassActivity gatePassForRaviInside() throws Exception {
        ravi = VisitorsTestData.waitingVisitor(server, "Ravi", "GUEST");
        ravi.addProperty("approvalType", "RESIDENT");
        // An inTime of now with no outTime places the visitor among those inside, in
        // recyclerViewVisitors.
        ravi.addProperty("inTime", System.currentTimeMillis());
        VisitorsActivity log = openLog();
        RecyclerView inside = log.findViewById(R.id.recyclerViewVisitors);
        TestSupport.waitFor(() -> inside.getAdapter() != null);
        assertEquals("Ravi", name(inside, 0));
        inside.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.buttonGatePass).performClick();
        // The gate pass button starts the screen with a plain startActivity, so it appears as the
        // next started activity.
        Intent opened = shadowOf(log).getNextStartedActivity();
        assertEquals(GatePassActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(GatePassActivity.class, opened).setup().get();
    }

    /** The gate pass screen for Ravi, who is inside, with a photo picked from the gallery (its upload just started). */
    private GatePassActivity gatePassWithAPhoto() throws Exception {
        GatePassActivity pass = gatePassForRaviInside();
        shadowOf(DoorAppController.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pass.findViewById(R.id.uploadPhotoLinearLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // Choose from Library
        // Delivers the pick to the intent the screen started for a result, with a content Uri of a
        // picture.
        shadowOf(pass).receiveResult(shadowOf(pass).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(TestSupport.picture("ladder.jpg")));
        return pass;
    }

    /** Send tapped while the attached photo still uploads: the pass goes only once the photo is uploaded, with its URL. */
    @Test
    public void aGatePassSentWhileItsPhotoUploadsCarriesThePhoto() throws Exception {
        GatePassActivity pass = gatePassWithAPhoto();
        // The first Send is tapped while the upload is still running; the test then waits for the
        // upload to be stored and for the item to hold its file URL.
        pass.findViewById(R.id.sendGatePassTextView).performClick();
        TestSupport.waitFor(() -> !server.store().table("uploads").isEmpty() && pass.imageItems.get(0).getFileUrl() != null);
        // Send is tapped again once the URL exists; the stored images value is a JSON array text
        // starting with the uploads URL.
        pass.findViewById(R.id.sendGatePassTextView).performClick();
        TestSupport.waitFor(pass::isFinishing);
        String images = server.store().table("gatePasses").get(0).get("images").getAsString();
        assertTrue(images, images.startsWith("[\"http://127.0.0.1/uploads/"));
    }

    /** A send that fails (the server is out of reach), then the photo removed and a note sent: the removed photo is not sent. */
    @Test
    public void aPhotoRemovedAfterAFailedSendIsNotSent() throws Exception {
        GatePassActivity pass = gatePassWithAPhoto();
        // Waits for the photo's URL first, so the failed send below includes an uploaded photo.
        TestSupport.waitFor(() -> pass.imageItems.get(0).getFileUrl() != null);
        // With the server stopped, the send fails; the sleep and the looper idle let that failure
        // reach the screen before the server comes back.
        server.stop();
        pass.findViewById(R.id.sendGatePassTextView).performClick();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // A new server is started and the user signs in again, because the stopped server's state
        // is not reused.
        server = TestSupport.startBackend();
        TestSupport.signIn();
        RecyclerView photos = pass.findViewById(R.id.image_recycler_view);
        photos.measure(0, 0);
        photos.layout(0, 0, 1080, 1920);
        // Removing the photo after the failed send must also drop it from the next send, which
        // carries only the note.
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cancelImageView).performClick();
        ((EditText) pass.findViewById(R.id.aboutEditText)).setText("Returning the borrowed ladder");
        pass.findViewById(R.id.sendGatePassTextView).performClick();
        TestSupport.waitFor(pass::isFinishing);
        // The stored pass has no images field at all.
        assertNull(server.store().table("gatePasses").get(0).get("images"));
    }

    @Test
    public void anInvitedGuestsPasscodeIsSharedFromTheLogAsACardWithItsText() throws Exception {
        InviteGuestActivity invite = Robolectric.buildActivity(InviteGuestActivity.class).setup().get();
        ((EditText) invite.findViewById(R.id.nameEditText)).setText("Meera");
        ((EditText) invite.findViewById(R.id.numberEditText)).setText("9000000005");
        invite.findViewById(R.id.invite_text_view).performClick();
        // The continue button exists only after the invite step has run, so the test waits for it
        // before tapping.
        TestSupport.waitFor(() -> invite.findViewById(R.id.buttonContinue) != null);
        invite.findViewById(R.id.buttonContinue).performClick();
        TestSupport.waitFor(invite::isFinishing);
        // The passcode is read from the stored visit, so the card and the share text are compared
        // with the server's value.
        String passCode = server.store().first("visits", "visitorName", "Meera").get("passCode").getAsString();

        VisitorsActivity log = Robolectric.buildActivity(VisitorsActivity.class, VisitorsTestData.homeTile(VisitorsTestData.VISITORS)).setup().get();
        RecyclerView expected = VisitorsTestData.expected(log, 1);
        assertEquals("Meera", VisitorsTestData.text(expected, 0, R.id.textViewUser));
        // The share option on the expected guest's row starts the passcode card screen.
        expected.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.shareLinearLayout).performClick();
        Intent opened = shadowOf(log).getNextStartedActivity();
        assertEquals(SharePasscodeActivity.class.getName(), opened.getComponent().getClassName());

        // Storage permission is granted so the card image can be written to the Pictures folder
        // without a prompt.
        shadowOf(DoorAppController.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as on a device, the shared Pictures folder lies in external storage (Robolectric keeps them apart)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        SharePasscodeActivity card = Robolectric.buildActivity(SharePasscodeActivity.class, opened).setup().get();
        assertEquals(passCode, ((TextView) card.findViewById(R.id.textViewPasscode)).getText().toString());
        assertEquals("Asha Rao has invited you to A-101, Green Meadows", ((TextView) card.findViewById(R.id.textViewShare)).getText().toString());
        // Sharing starts a chooser; its wrapped share intent sits under EXTRA_INTENT.
        card.findViewById(R.id.linearLayoutShare).performClick();
        TestSupport.waitFor(() -> shadowOf(card).peekNextStartedActivity() != null);
        Intent share = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        // The image is shared through the app's FileProvider authority, and the text repeats the
        // passcode.
        assertEquals("com.app.nobrokerhood.provider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("use " + passCode + " as your passcode"));
    }
}
