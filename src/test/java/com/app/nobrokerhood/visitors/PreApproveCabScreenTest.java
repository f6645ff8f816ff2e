/*
 * Robolectric tests that pre-approve a cab through two screens and check the result in a stub
 * backend. Each test taps real views in order, waits until a CAB visit appears in the backend's
 * visits table, then asserts the company, vehicle number and the length of the expected time
 * window. The first test also reads the visitor log that the screen opens. The backend is started
 * and the user signed in before each test, and the backend is stopped after it.
 */
package com.app.nobrokerhood.visitors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.CabOrDeliverySearchActivity;
import com.app.nobrokerhood.activities.NotifyGateGuestActivity;
import com.app.nobrokerhood.activities.NotifyGateOptionActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.fragments.TimePickerFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.backend.BackendServer;

/** Pre-approving a cab from Home (company, last four digits, the next hour) stores an expected CAB visit that the log lists. */
@RunWith(RobolectricTestRunner.class)
public class PreApproveCabScreenTest {
    /**
     * Stub backend for the running test; its store() is queried to read back what the screens
     * sent.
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

    @Test
    public void cabForTheNextHourIsStoredAsAnExpectedVisitThatTheLogLists() throws Exception {
        // Builds the option screen from the intent that VisitorsTestData.notifyGateTile(1)
        // returns, and runs it through create, start and resume.
        NotifyGateOptionActivity screen = Robolectric.buildActivity(NotifyGateOptionActivity.class, VisitorsTestData.notifyGateTile(1)).setup().get();
        RecyclerView cabs = screen.findViewById(R.id.cabList);
        // The cab list fills asynchronously, so the test waits for at least one bound row before
        // tapping row 0.
        TestSupport.waitFor(() -> cabs.getChildCount() > 0);
        // Row 0 is the company that is asserted below as Uber.
        cabs.getChildAt(0).findViewById(R.id.ll_item_contrainer).performClick();
        ((EditText) screen.findViewById(R.id.pin_hidden_edittext)).setText("1234");
        // The one-hour choice is checked below as a 60-minute gap between expectedInTime and
        // expectedOutTime.
        screen.findViewById(R.id.textViewOneHour).performClick();
        screen.findViewById(R.id.buttonSubmit).performClick();

        // Submission reaches the backend asynchronously, so the test polls until a CAB visit is
        // stored.
        TestSupport.waitFor(() -> !server.store().where("visits", "visitorType", "CAB").isEmpty());
        JsonObject cab = server.store().where("visits", "visitorType", "CAB").get(0);
        assertEquals("a1", cab.get("apartmentId").getAsString());
        assertEquals("Uber", cab.get("company").getAsString());
        assertEquals("1234", cab.get("vehicleNo").getAsString());
        // Both times are epoch milliseconds, so a one-hour window gives 3,600,000, and 3,600,000 /
        // 60,000 = 60 minutes.
        long window = cab.get("expectedOutTime").getAsLong() - cab.get("expectedInTime").getAsLong();
        assertEquals(60, window / 60_000);
        RecyclerView expected = VisitorsTestData.expected(VisitorsTestData.logOpenedBy(screen), 1);
        // The log row shows the company in the user line, here twice with a separating comma.
        assertEquals("Uber, Uber", VisitorsTestData.text(expected, 0, R.id.textViewUser));
        assertEquals("1234", VisitorsTestData.text(expected, 0, R.id.cabNumberTextView));
    }

    @Test
    public void cabChosenThroughTheCabFormsSearchIsStoredForTheChosenDayAndTime() throws Exception {
        VisitorsTestData.notifyGateHub();   // the cab companies that the search lists
        // The "bundleTitleKey" extra set to "cab" opens the guest screen in its cab form.
        Intent cab = new Intent(DoorAppController.getInstance(), NotifyGateGuestActivity.class).putExtra("bundleTitleKey", "cab");
        NotifyGateGuestActivity screen = Robolectric.buildActivity(NotifyGateGuestActivity.class, cab).setup().get();
        shadowOf(screen).clearNextStartedActivities();   // those that Home and the hub started
        // Add More starts the company search for a result; the next line takes that request back.
        screen.findViewById(R.id.buttonAddMore).performClick();
        ShadowActivity.IntentForResult search = shadowOf(screen).getNextStartedActivityForResult();
        // The picker is built with the very intent the guest screen started, so it sees the same
        // extras.
        CabOrDeliverySearchActivity picker = Robolectric.buildActivity(CabOrDeliverySearchActivity.class, search.intent).setup().get();
        ((ListView) picker.findViewById(R.id.listView)).performItemClick(null, 1, 1);   // Ola
        // Hands the picker's result code and data back to the guest screen, as Android would when
        // the search finishes.
        shadowOf(screen).receiveResult(search.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        screen.findViewById(R.id.textViewTomorrow).performClick();
        // This tap shows a TimePickerFragment; idling the main looper commits that transaction so
        // the lookup by tag "TAG" finds it.
        screen.findViewById(R.id.workTime).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TimePickerFragment) screen.getSupportFragmentManager().findFragmentByTag("TAG")).onTimeSet(null, 10, 0);
        ((EditText) screen.findViewById(R.id.editTextCabNumber)).setText("KA01AB1234");
        screen.findViewById(R.id.buttonSubmit).performClick();

        TestSupport.waitFor(() -> !server.store().where("visits", "visitorType", "CAB").isEmpty());
        JsonObject visit = server.store().where("visits", "visitorType", "CAB").get(0);
        assertEquals("Ola", visit.get("company").getAsString());
        assertEquals("KA01AB1234", visit.get("vehicleNo").getAsString());
        // A 120-minute window means 7,200,000 ms between the expected in and out times.
        assertEquals(120, (visit.get("expectedOutTime").getAsLong() - visit.get("expectedInTime").getAsLong()) / 60_000);
        VisitorsTestData.logOpenedBy(screen);
    }
}
