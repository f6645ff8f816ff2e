/*
 * Robolectric tests that go from the notify-gate hub, the pre-approval forms, the invite screen
 * and the call-log page to the records the backend stub stores. Each test starts with a running
 * backend and a signed-in user, and `tearDown` stops the server. Helpers seed the preferences the
 * screens read, build option-screen intents and tap entries in a form's company strip once it has
 * bound. The form tests fill the screen and submit, then poll the stub's store until the record
 * appears. They check its fields and the length of its time window in minutes, and open the
 * visitor log through VisitorsTestData to check the listed rows.
 */
package com.app.nobrokerhood.visitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.InviteGuestActivity;
import com.app.nobrokerhood.activities.NotifyGateActivity;
import com.app.nobrokerhood.activities.NotifyGateOptionActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.fragments.CallLogFragment;
import com.app.nobrokerhood.fragments.NotifyFrequentFragment;
import com.app.nobrokerhood.fragments.TimePickerFragment;
import com.app.nobrokerhood.models.NotifyGateRemoteConfig;
import com.app.nobrokerhood.utilities.AppUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.backend.BackendServer;
import stubs.backend.Store;

/** The notify-gate hub and the pre-approvals and invites it leads to from Home, each stored by the server and listed by the visitor log. */
@RunWith(RobolectricTestRunner.class)
public class PreApprovalJobsTest {
    /**
     * Assigned in setUp; it is null only if starting the backend failed.
     */
    private BackendServer server;
    /**
     * The application singleton; the preference writes and intents below use it as their context.
     */
    private final DoorAppController app = DoorAppController.getInstance();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        // Sign-in runs after the backend has started, and every test relies on the apartment and
        // society ids it leaves behind (a1, s1).
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /** The delivery companies as the hub's enum fetch stores them. */
    private void deliveryCompanies() {
        // A JSON array of three companies; index 2 is "Others", which the Others test taps to get
        // the typed-company field.
        PreferenceStore.getInstance().putString(app, "delivery_company_list_api",
                "[{\"type\":\"DELIVERY\",\"id\":\"AMAZON\",\"displayName\":\"Amazon\"},{\"type\":\"DELIVERY\",\"id\":\"FLIPKART\",\"displayName\":\"Flipkart\"},"
                        + "{\"type\":\"DELIVERY\",\"id\":\"OTHERS\",\"displayName\":\"Others\"}]");
    }

    private List<JsonObject> visits(String type) {
        // Each call queries the stub's visits table afresh, so the waitFor lambdas can poll it
        // until a submit has arrived.
        return server.store().where("visits", "visitorType", type);
    }

    private static Intent option(String key) {
        // The bundleTitleKey extra picks the form the option screen shows, for example "delivery"
        // or "others".
        return new Intent(DoorAppController.getInstance(), NotifyGateOptionActivity.class).putExtra("bundleTitleKey", key);
    }

    /** Taps a company of a pre-approval form's company strip. */
    private static void tapCompany(View form, int listId, int position) throws Exception {
        // The strip fills in asynchronously, and getChildAt only sees laid-out children, so the
        // wait needs more than `position` children before the tap.
        TestSupport.waitFor(() -> form.findViewById(listId) != null && ((RecyclerView) form.findViewById(listId)).getChildCount() > position);
        ((RecyclerView) form.findViewById(listId)).getChildAt(position).findViewById(R.id.ll_item_contrainer).performClick();
    }

    /** The hub with the tiles that the splash stores from Remote Config. */
    private NotifyGateActivity hub(Intent intent) {
        // The tiles are read from these preferences while the activity is created, so they must be
        // copied from Remote Config before setup() runs.
        PreferenceStore.getInstance().putString(app, "notify_first_json", app.remoteConfig.getString("notify_first"));
        PreferenceStore.getInstance().putString(app, "notify_second_json", app.remoteConfig.getString("notify_second"));
        return Robolectric.buildActivity(NotifyGateActivity.class, intent).setup().get();
    }

    @Test
    public void hubListsTheTilesAndOpensTheChosenPreApproval() throws Exception {
        NotifyGateActivity hub = hub(new Intent(app, NotifyGateActivity.class));
        RecyclerView tiles = hub.findViewById(R.id.attachmentsView);
        // Headers "I am expecting..." and "I have given something to...", four tiles (no courier
        // management: no Collect at Gate) and the two of the second group.
        assertEquals(8, tiles.getAdapter().getItemCount());
        // Position 0 is the first header, so the tiles start at 1: Cab at 1, Delivery at 2.
        TestSupport.tapRow(tiles, 2);   // Delivery
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(NotifyGateOptionActivity.class.getName(), opened.getComponent().getClassName());
        // The tile's key travels in the extra that the option screen reads to choose its form.
        assertEquals("delivery", opened.getStringExtra("bundleTitleKey"));
        // The hub fetched the company lists for the screens it opens.
        TestSupport.waitFor(() -> AppUtils.getInstance().getDeliveryCompanies().size() == 3);
    }

    @Test
    public void collectAtGateTileNeedsCourierManagementAndTheSecondGroupCanBeHidden() throws Exception {
        // With courier management on, Collect at Gate is added as a fifth tile in the first group,
        // which pushes the second header from 5 to 6.
        PreferenceStore.getInstance().putBoolean(app, "pref_manage_courier", true);
        NotifyGateActivity hub = hub(new Intent(app, NotifyGateActivity.class));
        RecyclerView tiles = hub.findViewById(R.id.attachmentsView);
        TestSupport.tapRow(tiles, 5);   // after Cab, Delivery, Guest and Others
        assertEquals("collect", shadowOf(hub).getNextStartedActivity().getStringExtra("bundleTitleKey"));
        View header = tiles.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.textView);
        assertEquals("I have given something to...", ((TextView) header).getText().toString());

        NotifyGateActivity noGuests = hub(new Intent(app, NotifyGateActivity.class).putExtra("bundleHideGuest", true));
        // 6 is the first header plus its five tiles (courier management is still on); the second
        // header and its two tiles are dropped.
        assertEquals(6, ((RecyclerView) noGuests.findViewById(R.id.attachmentsView)).getAdapter().getItemCount());
    }

    @Test
    public void deliveryOnceWithNameAndPhoneForTheNextHourIsStoredAndListed() throws Exception {
        // Tile 2 of the hub is the delivery pre-approval.
        NotifyGateOptionActivity screen = Robolectric.buildActivity(NotifyGateOptionActivity.class, VisitorsTestData.notifyGateTile(2)).setup().get();
        View form = screen.getWindow().getDecorView();
        tapCompany(form, R.id.recyclerViewCompany, 0);
        ((EditText) form.findViewById(R.id.editTextName)).setText("Ravi");
        ((EditText) form.findViewById(R.id.editTextNumber)).setText("9000000002");
        // The one-hour chip sets the window, so out time minus in time is 60 × 60,000 ms.
        form.findViewById(R.id.textViewOneHour).performClick();
        form.findViewById(R.id.buttonSubmit).performClick();

        TestSupport.waitFor(() -> !visits("DELIVERY").isEmpty());
        JsonObject delivery = visits("DELIVERY").get(0);
        assertEquals("a1", delivery.get("apartmentId").getAsString());
        assertEquals("Amazon", delivery.get("company").getAsString());
        assertEquals("Ravi", delivery.get("visitorName").getAsString());
        assertEquals("9000000002", delivery.get("phone").getAsString());
        assertFalse(delivery.get("pickup").getAsBoolean());
        // The difference is in milliseconds and 60_000 converts it to minutes: 3,600,000 / 60,000
        // = 60.
        assertEquals(60, (delivery.get("expectedOutTime").getAsLong() - delivery.get("expectedInTime").getAsLong()) / 60_000);
        RecyclerView expected = VisitorsTestData.expected(VisitorsTestData.logOpenedBy(screen), 1);
        // The log row joins company and visitor name with ", ".
        assertEquals("Amazon, Ravi", VisitorsTestData.text(expected, 0, R.id.textViewUser));
    }

    @Test
    public void deliveryPickedLateInTheEveningEndsTheNextDay() throws Exception {
        NotifyGateOptionActivity screen = Robolectric.buildActivity(NotifyGateOptionActivity.class, VisitorsTestData.notifyGateTile(2)).setup().get();
        View form = screen.getWindow().getDecorView();
        tapCompany(form, R.id.recyclerViewCompany, 0);
        // Choosing tomorrow first makes the picked time apply to the next day's date.
        form.findViewById(R.id.textViewTomorrow).performClick();
        form.findViewById(R.id.workTime).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TimePickerFragment) screen.getSupportFragmentManager().findFragmentByTag("TAG")).onTimeSet(null, 23, 0);
        form.findViewById(R.id.buttonSubmit).performClick();

        TestSupport.waitFor(() -> !visits("DELIVERY").isEmpty());
        JsonObject delivery = visits("DELIVERY").get(0);
        // A window starting at 23:00 ends after midnight yet still lasts two hours, so 7,200,000
        // ms / 60,000 = 120.
        assertEquals(120, (delivery.get("expectedOutTime").getAsLong() - delivery.get("expectedInTime").getAsLong()) / 60_000);
    }

    @Test
    public void collectAtGateForTheWholeDayIsStoredAsAPickupAndListed() throws Exception {
        // This feature row turns courier management on for society s1, which makes tile 5 show the
        // collect form.
        server.store().insert("societyFeatures", Store.rec("societyId", "s1", "featureType", "COURIER_MANAGE", "enable", true));
        NotifyGateOptionActivity screen = Robolectric.buildActivity(NotifyGateOptionActivity.class, VisitorsTestData.notifyGateTile(5)).setup().get();
        View form = screen.getWindow().getDecorView();
        assertEquals(View.VISIBLE, form.findViewById(R.id.collectView).getVisibility());
        // In the collect form the separate pickup option is hidden and the collect view takes its
        // place.
        assertEquals(View.GONE, form.findViewById(R.id.relativeLayoutPickup).getVisibility());
        tapCompany(form, R.id.recyclerViewCompany, 0);
        // The whole-day box sets the window without any time chip.
        form.findViewById(R.id.checkboxDay).performClick();
        form.findViewById(R.id.buttonSubmit).performClick();

        TestSupport.waitFor(() -> !visits("DELIVERY").isEmpty());
        JsonObject parcel = visits("DELIVERY").get(0);
        assertEquals("Amazon", parcel.get("company").getAsString());
        assertTrue("security keeps the parcel", parcel.get("pickup").getAsBoolean());
        // A whole day runs to 23:59, one minute short of 24 hours: 1,439 minutes.
        assertEquals(24 * 60 - 1, (parcel.get("expectedOutTime").getAsLong() - parcel.get("expectedInTime").getAsLong()) / 60_000);
        RecyclerView expected = VisitorsTestData.expected(VisitorsTestData.logOpenedBy(screen), 1);
        assertEquals("Amazon", VisitorsTestData.text(expected, 0, R.id.textViewUser));
    }

    @Test
    public void deliveryFromOthersNeedsTheTypedCompanyAndATime() throws Exception {
        // Seeded before the screen is built so the strip holds exactly three companies and index 2
        // is Others.
        deliveryCompanies();
        NotifyGateOptionActivity screen = Robolectric.buildActivity(NotifyGateOptionActivity.class, option("delivery")).setup().get();
        View form = screen.getWindow().getDecorView();
        tapCompany(form, R.id.recyclerViewCompany, 2);   // Others
        form.findViewById(R.id.buttonSubmit).performClick();
        // Others alone is refused until a company name is typed; the error sits on the company
        // field's layout.
        assertEquals("Please select the delivery company", ((TextInputLayout) form.findViewById(R.id.inputLayoutDeliveryCompany)).getError().toString());
        ((EditText) form.findViewById(R.id.editTextOther)).setText("BlueDart");
        form.findViewById(R.id.buttonSubmit).performClick();
        // With a company typed, the next refusal is the missing entry time, shown as a toast.
        assertEquals("Please tell us when to allow entry", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.textViewThirtyMinute).performClick();
        form.findViewById(R.id.buttonSubmit).performClick();

        TestSupport.waitFor(() -> !visits("DELIVERY").isEmpty());
        JsonObject delivery = visits("DELIVERY").get(0);
        assertEquals("BlueDart", delivery.get("company").getAsString());
        // With a typed company and no name entered, the company text is stored as the visitor name
        // too.
        assertEquals("BlueDart", delivery.get("visitorName").getAsString());
        // The thirty-minute chip gives 1,800,000 ms / 60,000 = 30.
        assertEquals(30, (delivery.get("expectedOutTime").getAsLong() - delivery.get("expectedInTime").getAsLong()) / 60_000);
    }

    @Test
    public void frequentDeliveryOnMondaysAtAnyTimeIsStoredAsARecurringPassThatTheLogPauses() throws Exception {
        // Enabling frequent visits for s1 is what gives the screen its second tab.
        server.store().insert("societyFeatures", Store.rec("societyId", "s1", "featureType", "FREQUENT_VISIT", "enable", true));
        NotifyGateOptionActivity screen = Robolectric.buildActivity(NotifyGateOptionActivity.class, VisitorsTestData.notifyGateTile(2)).setup().get();
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        tabs.getTabAt(1).select();
        // The frequent form is created only after its tab is selected, so the test waits for its
        // view.
        TestSupport.waitFor(() -> frequentForm(screen) != null);
        View form = frequentForm(screen);
        tapCompany(form, R.id.horizontal_recycler_view, 0);
        form.findViewById(R.id.tvMonday).performClick();
        form.findViewById(R.id.cbAnyTime).performClick();
        form.findViewById(R.id.notifyGate).performClick();

        TestSupport.waitFor(() -> !server.store().table("frequentVisits").isEmpty());
        JsonObject pass = server.store().table("frequentVisits").get(0);
        assertEquals("a1", pass.get("apartmentId").getAsString());
        assertEquals("Mon", pass.get("days").getAsString());
        // Any time stores the whole-day slot from 00:00 to 23:59.
        assertEquals("00:00 - 23:59", pass.get("timeSlot").getAsString());
        // The pass runs from start to end date: 86_400_000 ms is one day, and the difference is 15
        // days.
        assertEquals(15, (pass.get("endDate").getAsLong() - pass.get("startDate").getAsLong()) / 86_400_000);
        assertEquals("Amazon", pass.getAsJsonObject("visitor").get("company").getAsString());
        RecyclerView expected = VisitorsTestData.expected(VisitorsTestData.logOpenedBy(screen), 1);
        assertEquals("Amazon", VisitorsTestData.text(expected, 0, R.id.textViewUser));
        assertEquals("Mon", VisitorsTestData.text(expected, 0, R.id.tv_days));
        // The pause control is clicked on the first log row, which is this pass.
        expected.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_pause_entry).performClick();
        // Polls the record fetched above until its status field turns false.
        TestSupport.waitFor(() -> !pass.get("status").getAsBoolean());
    }

    /**
     * The frequent form lives in a child fragment of a hosting fragment, so the search goes two
     * levels deep. It returns null until the form's view exists.
     */
    private static View frequentForm(NotifyGateOptionActivity screen) {
        for (Fragment host : screen.getSupportFragmentManager().getFragments()) {
            for (Fragment f : host.getChildFragmentManager().getFragments()) {
                if (f instanceof NotifyFrequentFragment && f.getView() != null) return f.getView();
            }
        }
        return null;
    }

    @Test
    public void anotherServiceChosenFromTheOthersTileIsPreApprovedByNameAndPhoneAndListed() throws Exception {
        // The hub is built with its tiles already seeded by VisitorsTestData.
        NotifyGateActivity hub = VisitorsTestData.notifyGateHub();
        TestSupport.tapRow(hub.findViewById(R.id.attachmentsView), 4);   // Others: the services sheet
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets the services sheet commit, so it can be found by its tag.
        DialogFragment sheet = (DialogFragment) hub.getSupportFragmentManager().findFragmentByTag("AddNewHelpDialogFragment");
        TestSupport.tapRow(sheet.getView().findViewById(R.id.invitePersonTypeRecyclerView), 1);   // Cook
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals("others", opened.getStringExtra("bundleTitleKey"));

        NotifyGateOptionActivity screen = Robolectric.buildActivity(NotifyGateOptionActivity.class, opened).setup().get();
        View form = screen.getWindow().getDecorView();
        // The screen title is built from the chosen service's display name.
        assertEquals("Pre-approve Cook", ((TextView) form.findViewById(R.id.title)).getText().toString());
        ((EditText) form.findViewById(R.id.editTextName)).setText("Lakshmi");
        ((EditText) form.findViewById(R.id.numberEditText)).setText("9000000003");
        form.findViewById(R.id.textViewOneHour).performClick();
        form.findViewById(R.id.buttonSubmit).performClick();

        TestSupport.waitFor(() -> !visits("SERVICES").isEmpty());
        JsonObject visit = visits("SERVICES").get(0);
        assertEquals("a1", visit.get("apartmentId").getAsString());
        assertEquals("Lakshmi", visit.get("visitorName").getAsString());
        assertEquals("9000000003", visit.get("phone").getAsString());
        RecyclerView expected = VisitorsTestData.expected(VisitorsTestData.logOpenedBy(screen), 1);
        assertEquals("Lakshmi", VisitorsTestData.text(expected, 0, R.id.textViewUser));
        // The profession column shows the service's id rather than its display name.
        assertEquals("COOK", VisitorsTestData.text(expected, 0, R.id.textViewProfession));
    }

    @Test
    public void shortPhoneNumbersAndNamelessGuestsAreRefusedBeforeAnythingIsSent() throws Exception {
        // The ITEM extra hands the service to the option screen directly, so no hub is needed.
        Intent cook = option("others").putExtra("ITEM", new NotifyGateRemoteConfig("Others", "COOK", "Cook", ""));
        View form = Robolectric.buildActivity(NotifyGateOptionActivity.class, cook).setup().get().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.editTextName)).setText("Lakshmi");
        ((EditText) form.findViewById(R.id.numberEditText)).setText("90000");
        form.findViewById(R.id.textViewOneHour).performClick();
        form.findViewById(R.id.buttonSubmit).performClick();
        // Five digits are refused with an error on the number field itself.
        assertEquals("Please enter 10 digit phone number", ((EditText) form.findViewById(R.id.numberEditText)).getError().toString());

        InviteGuestActivity invite = Robolectric.buildActivity(InviteGuestActivity.class).setup().get();
        ((EditText) invite.findViewById(R.id.nameEditText)).setText("Kiran");
        ((EditText) invite.findViewById(R.id.numberEditText)).setText("90000");
        invite.findViewById(R.id.invite_text_view).performClick();
        // The invite screen refuses the same short number with a toast instead of a field error.
        assertEquals("Invalid phone number", ShadowToast.getTextOfLatestToast());
        // A guest added with a phone but no name.
        ((EditText) invite.findViewById(R.id.nameEditText)).setText("");
        ((EditText) invite.findViewById(R.id.numberEditText)).setText("9000000007");
        invite.findViewById(R.id.addButton).performClick();
        // Add is refused without a name, so nothing joins the invite list.
        assertEquals("Enter your name", ((TextInputLayout) invite.findViewById(R.id.nameWrapper)).getError().toString());
        invite.findViewById(R.id.invite_text_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no valid guest the invite never reaches the Continue step.
        assertNull(invite.findViewById(R.id.buttonContinue));
        // None of the refused attempts reached the server.
        assertTrue(server.store().table("visits").isEmpty());
    }

    @Test
    public void guestsPickedFromFrequentVisitorsAndTypedInAreInvitedForToday() throws Exception {
        // An inactive earlier guest seeds the frequent-visitors list. It also counts as one of the
        // three GUEST visits, which is why only indices 1 and 2 are the new invites.
        server.store().insert("visits", Store.rec("apartmentId", "a1", "visitorType", "GUEST", "visitorName", "Meera",
                "phone", "9000000005", "active", false, "createdOn", 1L));
        InviteGuestActivity screen = Robolectric.buildActivity(InviteGuestActivity.class, VisitorsTestData.homeTile(VisitorsTestData.INVITE)).setup().get();
        RecyclerView frequent = screen.findViewById(R.id.contacts_recycler_view);
        TestSupport.waitFor(() -> frequent.getAdapter() != null && frequent.getAdapter().getItemCount() == 1);
        // The list is measured and laid out by hand so that it has a child view to click.
        frequent.measure(0, 0);
        frequent.layout(0, 0, 1080, 400);
        frequent.getChildAt(0).findViewById(R.id.linear_layout).performClick();
        ((EditText) screen.findViewById(R.id.nameEditText)).setText("Kiran");
        ((EditText) screen.findViewById(R.id.numberEditText)).setText("9000000006");
        screen.findViewById(R.id.invite_text_view).performClick();
        // Continue appears only after Invite has gathered the picked and typed guests.
        TestSupport.waitFor(() -> screen.findViewById(R.id.buttonContinue) != null);
        screen.findViewById(R.id.buttonContinue).performClick();

        TestSupport.waitFor(() -> visits("GUEST").size() == 3);
        List<JsonObject> guests = visits("GUEST").subList(1, 3);
        assertEquals("Meera", guests.get(0).get("visitorName").getAsString());
        assertEquals("Kiran", guests.get(1).get("visitorName").getAsString());
        assertEquals("9000000006", guests.get(1).get("phone").getAsString());
        // Each invited guest gets a six-character pass code.
        assertEquals(6, guests.get(1).get("passCode").getAsString().length());
        // The log lists only the two new, active invites; the inactive seed is not among its rows.
        RecyclerView expected = VisitorsTestData.expected(VisitorsTestData.logOpenedBy(screen), 2);
        assertEquals("Meera", VisitorsTestData.text(expected, 0, R.id.textViewUser));
        assertEquals("Kiran", VisitorsTestData.text(expected, 1, R.id.textViewUser));
    }

    @Test
    public void aGuestRemovedWithItsCrossLeavesTheNumberTabCountingTheOthers() throws Exception {
        InviteGuestActivity invite = Robolectric.buildActivity(InviteGuestActivity.class).setup().get();
        // Three guests are added, with numbers 9000000011 to 9000000013.
        for (int i = 1; i <= 3; i++) {
            ((EditText) invite.findViewById(R.id.nameEditText)).setText("Guest " + i);
            ((EditText) invite.findViewById(R.id.numberEditText)).setText("900000001" + i);
            invite.findViewById(R.id.addButton).performClick();
        }
        RecyclerView added = invite.findViewById(R.id.newContactRecyclerView);
        added.measure(0, 0);
        // Manual layout gives the list child views, so the first row's remove icon can be clicked.
        added.layout(0, 0, 1080, 200);
        added.getChildAt(0).findViewById(R.id.removeIcon).performClick();
        View numberTab = ((TabLayout) invite.findViewById(R.id.tab_layout)).getTabAt(0).getCustomView();
        // The badge on the number tab drops from 3 to 2 after the removal.
        assertEquals("2", ((TextView) numberTab.findViewById(R.id.badge)).getText().toString());
    }

    @Test
    public void theCallLogPagesAllowAccessAsksForTheCallLogAndTheGrantShowsTheList() throws Exception {
        InviteGuestActivity invite = Robolectric.buildActivity(InviteGuestActivity.class).setup().get();
        CallLogFragment calls = new CallLogFragment();
        // The page is added straight into the invite screen's frame, so it can be tested without
        // the tab pager.
        invite.getSupportFragmentManager().beginTransaction().add(R.id.inviteGuestFrame, calls).commitNow();
        // Marking the page visible is what makes it check the call-log permission and show the
        // allow-access panel.
        calls.setUserVisibleHint(true);
        View allowAccess = calls.getView().findViewById(R.id.allowAccessLinearLayout);
        assertEquals(View.VISIBLE, allowAccess.getVisibility());
        calls.getView().findViewById(R.id.allowAccessTextView).performClick();

        // The permission request goes through the host activity, so the shadow activity records
        // it.
        ShadowActivity.PermissionsRequest asked = shadowOf(invite).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CALL_LOG, asked.requestedPermissions[0]);
        // Robolectric does not answer permission requests, so the grant is recorded and then the
        // result is delivered to the activity by hand.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        invite.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, allowAccess.getVisibility());
        // After the grant the panel hides and the call-log list takes its place.
        assertEquals(View.VISIBLE, calls.getView().findViewById(R.id.callLogRecyclerView).getVisibility());
    }
}
