/*
 * Runs the gate approval flow against the stub backend, which is started and signed in before each
 * test and stopped after it. A push is simulated by an intent that carries the visit id and the
 * profile-and-visit JSON the screen fills its views from. Allowing sends the answer to the server,
 * which must record the visit with RESIDENT approval, and the screen then starts the visitor log,
 * built here from the captured intent.
 */
package com.app.nobrokerhood.visitors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.NotificationActivityForApproval;
import com.app.nobrokerhood.activities.VisitorsActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/**
 * The full-screen approval shows the visitor from the push's JSON; "Allow" answers the
 * server and opens the visitor log, whose Current tab then lists the visitor.
 */
@RunWith(RobolectricTestRunner.class)
public class GateApprovalScreenTest {
    /**
     * A new backend is created for every test by setUp and stopped by tearDown, so no stored data
     * carries over from one test to the next.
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
    public void allowingAtTheGateLetsTheVisitorInAndTheLogShowsThem() throws Exception {
        JsonObject ravi = VisitorsTestData.waitingVisitor(server, "Ravi", "GUEST");
        // This id ties the push intent to the stored visit whose approval is checked later.
        String id = ravi.get("id").getAsString();
        // The screen is expected to fill its name and flat views from this JSON; the visitor's
        // photo in it is an empty string.
        Intent push = new Intent(DoorAppController.getInstance(), NotificationActivityForApproval.class)
                .putExtra("visitId", id)
                .putExtra("profileAndVisitJson", "{\"profile\":[{\"person\":{\"name\":\"Ravi\",\"phone\":\"9000000001\"},"
                        + "\"visitorType\":\"GUEST\"}],\"visit\":{\"visitorName\":\"Ravi\",\"visitingApartment\":{\"name\":\"A-101\"},"
                        + "\"visitor\":{\"photo\":\"\"},\"society\":{\"name\":\"Green Meadows\"}}}");
        NotificationActivityForApproval screen = Robolectric.buildActivity(NotificationActivityForApproval.class, push).setup().get();
        assertEquals("Ravi", ((TextView) screen.findViewById(R.id.visitorName)).getText().toString());
        assertEquals("A-101", ((TextView) screen.findViewById(R.id.visitorFlat)).getText().toString());

        screen.findViewById(R.id.linearLayoutApprove).performClick();
        // Waits until the stored visit shows RESIDENT approval before checking which activity was
        // started.
        TestSupport.waitFor(() -> "RESIDENT".equals(server.store().byId("visits", id).get("approvalType").getAsString()));
        Intent log = shadowOf(screen).getNextStartedActivity();
        assertEquals(VisitorsActivity.class.getName(), log.getComponent().getClassName());

        VisitorsActivity visitors = Robolectric.buildActivity(VisitorsActivity.class, log).setup().get();
        RecyclerView current = visitors.findViewById(R.id.recyclerViewVisitors);
        // The Current tab loads from the server, so the test waits for an adapter and at least one
        // bound row; the first row's middle text must be the visitor's name.
        TestSupport.waitFor(() -> current.getAdapter() != null && current.getChildCount() > 0);
        assertEquals("Ravi", ((TextView) current.getChildAt(0).findViewById(R.id.textViewMiddle)).getText().toString());
    }
}
