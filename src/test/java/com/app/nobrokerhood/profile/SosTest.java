/*
 * Runs the two-step SOS flow against the stub backend. A tile on the first screen picks an
 * emergency type and starts the second screen, whose countdown then sends the request to the
 * stub's sos table. The tests play the guard's side by editing the stored sos record and a
 * Firebase status node, then check the guard name text. They also check that a stop and resume
 * keeps the countdown going, and that dismissing marks the record and finishes the screen.
 */
package com.app.nobrokerhood.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.SosStep1Activity;
import com.app.nobrokerhood.activities.SosStep2Activity;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubs.backend.BackendServer;

/** An SOS type, the countdown, the request, the guard's acknowledgement read from the database, dismissal. */
@RunWith(RobolectricTestRunner.class)
public class SosTest {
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
     * Opens step one and clicks the tile for key, where medical picks the medical tile and any
     * other key picks fire. It checks that step two was started, builds step two from that intent
     * and lets 7 seconds of virtual time pass. It then waits for the request to land and returns
     * step two for further checks.
     */
    private SosStep2Activity raise(String key) throws Exception {
        SosStep1Activity step1 = Robolectric.buildActivity(SosStep1Activity.class).setup().get();
        step1.findViewById(key.equals("medical") ? R.id.medicalHealthRelativeLayout : R.id.fireGasRelativeLayout).performClick();
        Intent next = shadowOf(step1).getNextStartedActivity();
        assertEquals(SosStep2Activity.class.getName(), next.getComponent().getClassName());
        SosStep2Activity step2 = Robolectric.buildActivity(SosStep2Activity.class, next).setup().get();
        // idleFor advances Robolectric's clock, so the 7 seconds cost no real time and are enough
        // for the countdown to send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        TestSupport.waitFor(() -> !server.store().table("sos").isEmpty());
        return step2;
    }

    @Test
    public void medicalSosIsRaisedAndTheGuardsAcknowledgementShows() throws Exception {
        SosStep2Activity step2 = raise("medical");
        JsonObject sos = server.store().table("sos").get(0);
        assertEquals("MEDICAL_HEALTH", sos.get("emergencyType").getAsString());
        assertEquals("a1", sos.get("apartmentId").getAsString());
        // The guard's device acknowledges: the record and the database status node.
        sos.addProperty("acknowledgerName", "Ravi Kumar");
        sos.addProperty("status", "ACKNOWLEDGED");
        // The record's name and status are set before the status node is written, so whatever the
        // screen reads after the node changes already holds the acknowledger.
        FirebaseDatabase.getInstance().getReference("society/s1/sos/" + sos.get("id").getAsString() + "/status").setValue("ACKNOWLEDGED");
        TextView guard = step2.findViewById(R.id.guardNameTextView);
        TestSupport.waitFor(() -> guard.getText().toString().startsWith("Ravi Kumar"));
        // The expected text is the acknowledger's name, a newline, then "(Security)".
        assertEquals("Ravi Kumar\n(Security)", guard.getText().toString());
    }

    @Test
    public void aShortStopContinuesTheCountdown() throws Exception {
        // Building step two directly with the sosKey extra skips step one.
        Intent intent = new Intent().putExtra("sosKey", "medical");
        ActivityController<SosStep2Activity> step2 = Robolectric.buildActivity(SosStep2Activity.class, intent).setup();
        // Four seconds here plus three after the restart add up to the same 7 seconds that raise
        // uses, so the request arrives only if time spent before the stop still counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The user leaves the screen for a moment and comes back: about 3 seconds were left.
        step2.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Passing means the stop and restart neither reset nor cancelled the countdown.
        TestSupport.waitFor(() -> !server.store().table("sos").isEmpty());
    }

    @Test
    public void dismissingCallsTheSosOffAndCloses() throws Exception {
        SosStep2Activity step2 = raise("fire");
        JsonObject sos = server.store().table("sos").get(0);
        assertEquals("FIRE_GASLEAK", sos.get("emergencyType").getAsString());
        step2.findViewById(R.id.dismissTextView).performClick();
        // The test polls instead of asserting right after the click, so the screen is allowed to
        // finish only after the dismissal call returns.
        TestSupport.waitFor(step2::isFinishing);
        // sos is the stored row, read again after the screen finishes, so its status is what the
        // dismissal wrote.
        assertEquals("DISMISSED", sos.get("status").getAsString());
    }
}
