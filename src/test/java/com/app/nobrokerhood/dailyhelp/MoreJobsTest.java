/*
 * Robolectric tests for the directory hub, the guards directory, the VoIP call screen and service,
 * and a daily help's payment history. Backend tests seed the store and wait for an adapter to
 * fill. Call tests use SipExchange, a process-wide instance reset in setUp, to play the remote
 * party, and start VoipService through its controller. They hand the service's binder to the
 * shadow application so VoipActivity's bindService reaches that same instance, and only then build
 * the activity. Call progress is read from SipExchange as state strings such as RINGING, ACCEPTED
 * and ENDED.
 */
package com.app.nobrokerhood.dailyhelp;

import static com.app.nobrokerhood.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.ActivityDynamicDirectory;
import com.app.nobrokerhood.activities.DoorSplashScreen;
import com.app.nobrokerhood.activities.GuardsDirectoryActivity;
import com.app.nobrokerhood.activities.ResidentDirectoryActivity;
import com.app.nobrokerhood.activities.ServiceTransactionHistoryActivity;
import com.app.nobrokerhood.models.CallNotificationModel;
import com.garroro.SipExchange;
import com.garroro.VoipActivity;
import com.garroro.VoipService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVibrator;

import java.util.stream.IntStream;

import stubs.backend.BackendServer;
import stubs.backend.Store;

/** The directory hub, the guards directory, receiving an in-app call, a help's payment history. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {
    private BackendServer server;
    /**
     * The Robolectric application, used to grant permissions, register the bound service and read
     * system services.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        TestSupport.signIn();
        app = RuntimeEnvironment.getApplication();
        // SipExchange.get() returns one shared instance, so calls from an earlier test would
        // otherwise remain and could match later lookups.
        SipExchange.get().reset();
        // Gives every MediaPlayer data source a 1000 ms duration and no preparation delay. Without
        // it, Robolectric has no media info for the ringtone source.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A height of 3000 leaves room for every row, so each adapter item gets a child view after
     * layout.
     */
    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 3000);
    }

    @Test
    public void directoryHubOpensTheResidentDirectory() throws Exception {
        ActivityDynamicDirectory hub = Robolectric.buildActivity(ActivityDynamicDirectory.class).setup().get();
        RecyclerView list = hub.findViewById(R.id.rv_directory);
        // The hub lists five entries, and the first one is the residents directory.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        layout(list);
        // The click only queues the start; the shadow activity records the intent instead of
        // launching the screen.
        list.getChildAt(0).findViewById(R.id.rl_main_layout).performClick();
        assertEquals(ResidentDirectoryActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guardsDirectoryListsTheInsideGuardsByGate() throws Exception {
        // One guard at the "inside" gate. The gate header shows areaName, and the guard is nested
        // under "person".
        server.store().insert("guards", Store.rec("societyId", "s1", "gate", "inside", "areaId", "g1", "areaName", "Main Gate",
                "person", Store.rec("id", "gp1", "name", "Suresh", "phone", "9855555555")));
        GuardsDirectoryActivity activity = Robolectric.buildActivity(GuardsDirectoryActivity.class).setup().get();
        // The adapter is attached only after the guards load, so the wait below checks for null
        // first.
        RecyclerView list = activity.findViewById(R.id.guardsRecyclerView);
        // The gate's header, then its guard.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        layout(list);
        // Row 0 is the gate header and row 1 is the guard under it.
        assertEquals("Main Gate", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.gateNameTextView)).getText().toString());
        assertEquals("Suresh", ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.user_Name_TextView)).getText().toString());
    }

    @Test
    public void incomingCallRingsAndIsAnswered() throws Exception {
        // The mic permission is granted up front so answering does not stop to wait for it.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Creates a call from p4 to p1 and returns its id, which is used to read the call's state
        // later.
        String callId = SipExchange.get().callFromRemote("p4", "p1");
        VoipActivity call = Robolectric.buildActivity(VoipActivity.class, incomingCall(callId)).setup().get();
        // The status line reads "Incoming Voice Call" until the call is answered.
        waitFor(() -> "Incoming Voice Call".contentEquals(((android.widget.TextView) call.findViewById(R.id.textViewCallTime)).getText()));
        assertEquals("Ravi Kumar", ((android.widget.TextView) call.findViewById(R.id.tvUserName)).getText().toString());
        call.findViewById(R.id.imgAnswer).performClick();
        // Answering on screen moves the SIP call to ACCEPTED, and then the answer button is
        // hidden.
        waitFor(() -> "ACCEPTED".equals(SipExchange.get().getCall(callId).state));
        waitFor(() -> call.findViewById(R.id.imgAnswer).getVisibility() == View.GONE);
    }

    /** VoipService as Ravi's call push starts it, holding his incoming call; returns the call screen's intent. */
    private Intent incomingCall(String callId) throws Exception {
        // The model's caller name is what the call screen shows in tvUserName.
        CallNotificationModel model = new CallNotificationModel();
        model.setSourceUserName("Ravi Kumar");
        // getIntentData takes the app, then p1 and p4, then the call type. The same argument order
        // is reused for the activity intent at the end.
        Intent serviceIntent = VoipService.getIntentData(app, "p1", "p4", VoipActivity.CALL_TYPE.VOICE_INCOMING).putExtra("model", model);
        // startCommand(0, 1) passes no flags and start id 1, which runs onStartCommand once on the
        // service built above.
        ServiceController<VoipService> service = Robolectric.buildService(VoipService.class, serviceIntent).create().startCommand(0, 1);
        // Waits until the call rings and the service holds its call event, so the activity finds
        // the call when it binds.
        waitFor(() -> "RINGING".equals(SipExchange.get().getCall(callId).state) && service.get().getCallEvent() != null);
        // Robolectric does not bind real services; this maps VoipService's component to the binder
        // of the instance above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VoipService.class), service.get().onBind(serviceIntent));
        // Same extras as the service intent, but aimed at the call screen.
        return VoipActivity.getIntentData(app, "p1", "p4", VoipActivity.CALL_TYPE.VOICE_INCOMING).putExtra("model", model);
    }

    @Test
    public void callScreenReopenedFromRecentsDuringAnIncomingCallGoesToTheSplash() throws Exception {
        Intent callIntent = incomingCall(SipExchange.get().callFromRemote("p4", "p1"));
        // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY is how Android marks a relaunch from recents. The
        // screen is expected to send it to the splash instead of showing the call.
        callIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        VoipActivity call = Robolectric.buildActivity(VoipActivity.class, callIntent).setup().get();
        // Runs work posted to the main looper, so the splash start is recorded before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(DoorSplashScreen.class.getName(), shadowOf(call).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void micMutedDuringACallIsUnmutedWhenTheCallEnds() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        String callId = SipExchange.get().callFromRemote("p4", "p1");
        ActivityController<VoipActivity> screen = Robolectric.buildActivity(VoipActivity.class, incomingCall(callId)).setup();
        waitFor(() -> "Incoming Voice Call".contentEquals(((android.widget.TextView) screen.get().findViewById(R.id.textViewCallTime)).getText()));
        screen.get().findViewById(R.id.imgAnswer).performClick();
        waitFor(() -> "ACCEPTED".equals(SipExchange.get().getCall(callId).state));
        // Muting is read back from AudioManager, which Robolectric keeps as plain state.
        screen.get().findViewById(R.id.imgMute).performClick();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isMicrophoneMute());
        // The remote side hangs up with "BYE", and the call screen should finish on its own.
        SipExchange.get().hangUpAsRemote(callId, "BYE");
        waitFor(screen.get()::isFinishing);
        // Unmuting is checked only after destroy, so the screen may restore the mic at any point
        // up to onDestroy.
        screen.pause().stop().destroy();
        assertFalse(audio.isMicrophoneMute());
    }

    @Test
    public void incomingCallKeepsVibratingWhileItRings() throws Exception {
        Intent serviceIntent = VoipService.getIntentData(app, "p1", "p4", VoipActivity.CALL_TYPE.VOICE_INCOMING).putExtra("model", new CallNotificationModel());
        // Only the service is started here, so any vibration comes from the ringing service and
        // not from a screen.
        Robolectric.buildService(VoipService.class, serviceIntent).create().startCommand(0, 1);
        ShadowVibrator vibrator = shadowOf(app.getSystemService(Vibrator.class));
        // Android vibration patterns alternate off and on times starting with off, so odd indexes
        // are buzzes. Repetition starts at getRepeat(): for {0, 1000, 1000} with repeat 0, index 1
        // is an odd entry of 1000 and passes.
        long[] pattern = vibrator.getPattern();
        // The part of the pattern that repeats holds a buzz (an odd entry).
        assertTrue(IntStream.range(vibrator.getRepeat(), pattern.length).anyMatch(i -> i % 2 == 1 && pattern[i] > 0));
    }

    @Test
    public void paymentHistoryListsTheFlatsPaymentsToTheHelp() throws Exception {
        // The help the payments belong to; its id h1 is the service_id the screen is opened with.
        server.store().insert("dailyHelps", Store.rec("id", "h1", "societyId", "s1", "person", Store.rec("id", "hp1", "name", "Lakshmi"),
                "attributes", Store.rec("type", "MAID")));
        for (String amount : new String[]{"500", "700"}) {
            // Each payment ties help h1 to flat a1. Two payments, 500 and 700, give the two rows
            // expected.
            com.google.gson.JsonObject p = server.store().insert("servicePayments", Store.rec("serviceId", "h1", "apartmentId", "a1", "amount", amount,
                    "description", "Salary", "mode", "CASH", "status", "SUCCESS", "createdOn", System.currentTimeMillis()));
            // Adds the fields the history screen reads to the object insert returned.
            // transactionNumber comes from the record's id, so an id x gives "TXNx".
            p.addProperty("transactionNumber", "TXN" + Store.str(p, "id"));
            p.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
            p.add("transactionStatus", Store.rec("value", "SUCCESS", "enumValue", "SUCCESS"));
        }
        // service_id picks the help whose payments are listed, and person_name carries the name
        // shown with them.
        Intent intent = new Intent().putExtra("service_id", "h1").putExtra("person_name", "lakshmi");
        ServiceTransactionHistoryActivity activity = Robolectric.buildActivity(ServiceTransactionHistoryActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_transactions_history);
        // Reaching two rows is this test's check; no row text is asserted.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }
}
