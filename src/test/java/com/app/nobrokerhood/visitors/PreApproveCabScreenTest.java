/*
 * Robolectric test of the cab pre-approval form. A stub backend is started and a resident signed
 * in before the test, and stopped after it. The test picks a company, enters four digits and the
 * one-hour chip, polls until the stub stores a CAB visit, then checks its fields and the row the
 * visitor log shows.
 */
package com.app.nobrokerhood.visitors;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.NotifyGateOptionActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/** Pre-approving a cab from Home (company, last four digits, the next hour) stores an expected CAB visit that the log lists. */
@RunWith(RobolectricTestRunner.class)
public class PreApproveCabScreenTest {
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
        NotifyGateOptionActivity screen = Robolectric.buildActivity(NotifyGateOptionActivity.class, VisitorsTestData.notifyGateTile(1)).setup().get();
        RecyclerView cabs = screen.findViewById(R.id.cabList);
        // The cab list fills asynchronously, so this waits for its first laid-out row before
        // tapping it.
        TestSupport.waitFor(() -> cabs.getChildCount() > 0);
        cabs.getChildAt(0).findViewById(R.id.ll_item_contrainer).performClick();
        ((EditText) screen.findViewById(R.id.pin_hidden_edittext)).setText("1234");
        screen.findViewById(R.id.textViewOneHour).performClick();
        screen.findViewById(R.id.buttonSubmit).performClick();

        TestSupport.waitFor(() -> !server.store().where("visits", "visitorType", "CAB").isEmpty());
        JsonObject cab = server.store().where("visits", "visitorType", "CAB").get(0);
        assertEquals("a1", cab.get("apartmentId").getAsString());
        assertEquals("Uber", cab.get("company").getAsString());
        assertEquals("1234", cab.get("vehicleNo").getAsString());
        long window = cab.get("expectedOutTime").getAsLong() - cab.get("expectedInTime").getAsLong();
        // A 3_600_000 ms window divided by 60_000 gives 60 minutes.
        assertEquals(60, window / 60_000);
        RecyclerView expected = VisitorsTestData.expected(VisitorsTestData.logOpenedBy(screen), 1);
        // A cab row joins company and name with a comma. Both are the company name, because no
        // visitor name was given.
        assertEquals("Uber, Uber", VisitorsTestData.text(expected, 0, R.id.textViewUser));
        assertEquals("1234", VisitorsTestData.text(expected, 0, R.id.cabNumberTextView));
    }
}
