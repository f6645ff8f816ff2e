package com.app.nobrokerhood.visitors;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.NotifyGateOptionActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/** C2: pre-approving a cab (company, last four digits, the next hour) stores an expected CAB visit for the flat. */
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
    public void cabForTheNextHourIsStoredAsAnExpectedVisit() throws Exception {
        PreferenceStore.getInstance().putString(DoorAppController.getInstance(), "cab_company_list_api",
                "[{\"type\":\"CAB\",\"id\":\"UBER\",\"displayName\":\"Uber\",\"iconName\":\"uber.png\"}]");
        Intent intent = new Intent(DoorAppController.getInstance(), NotifyGateOptionActivity.class).putExtra("bundleTitleKey", "cab");
        NotifyGateOptionActivity screen = Robolectric.buildActivity(NotifyGateOptionActivity.class, intent).setup().get();
        RecyclerView cabs = screen.findViewById(R.id.cabList);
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
        assertEquals(60, window / 60_000);
    }
}
