/*
 * Robolectric tests for the resident directory reached from the hub, a block's flats and
 * residents, blocking and unblocking calls to a resident, and in-app calls in both directions.
 * openDirectoryScreen goes from the hub's Residents entry to a directory showing three block rows.
 * openDirectory then types a search so the list switches to ResidentDirectoryAdapter with two
 * residents: Ravi (p4) and the signed-in user, Asha. Call tests start VoipService with the same
 * intent the call screen gets and hand its binder to the shadow application. They then build
 * VoipActivity and play the other party through SipExchange, checking SIP state and the server's
 * voipCalls and voipEvents tables.
 */
package com.app.nobrokerhood.dailyhelp;

import static com.app.nobrokerhood.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.ActivityDynamicDirectory;
import com.app.nobrokerhood.activities.ResidentByBlockActivity;
import com.app.nobrokerhood.activities.ResidentDirectoryActivity;
import com.app.nobrokerhood.maintenance.MaintenanceScreensTest;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.backend.BackendServer;
import stubs.backend.Store;

/**
 * Resident directory and a block's residents, the blocked-call rules and unblocking, an in-app
 * call placed from a resident's row: placed, ringing, answered by the other end and hung up, through
 * VoipService, VoipActivity and the SIP stand-in, with the call notifications recorded by the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ResidentDirectoryCallTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        TestSupport.signIn();
        app = org.robolectric.RuntimeEnvironment.getApplication();
        // SipExchange is shared by every test, so it is cleared to keep earlier calls out of
        // lastCallOf.
        SipExchange.get().reset();
        // Gives the ringtone's media source a 1000 ms duration and no delay, so MediaPlayer can
        // prepare under Robolectric.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From Home's Directory tile, the hub's Residents row: the directory opens on the society's blocks. */
    private ResidentDirectoryActivity openDirectoryScreen() throws Exception {
        ActivityDynamicDirectory hub = Robolectric.buildActivity(ActivityDynamicDirectory.class, MaintenanceScreensTest.tileIntent("Directory")).setup().get();
        RecyclerView rows = hub.findViewById(R.id.rv_directory);
        // The hub has five entries; the click below takes the first one, Residents.
        waitFor(() -> rows.getAdapter().getItemCount() == 5);
        layout(rows);
        rows.getChildAt(0).findViewById(R.id.rl_main_layout).performClick();
        ResidentDirectoryActivity activity = Robolectric.buildActivity(ResidentDirectoryActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.residentRecyclerView);
        // The directory opens on three block rows, before any search.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        return activity;
    }

    private RecyclerView openDirectory() throws Exception {
        // The screen is kept only long enough to type the search; callers get the list.
        ResidentDirectoryActivity activity = openDirectoryScreen();
        RecyclerView list = activity.findViewById(R.id.residentRecyclerView);
        // A search lists the residents.
        ((TextView) activity.findViewById(R.id.editTextQuery)).setText("a");
        // The search waits 350 ms for more keys.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        // The adapter type is checked because the block list could also reach a count of two. Only
        // ResidentDirectoryAdapter with two items means the search results have arrived.
        waitFor(() -> list.getAdapter() instanceof com.app.nobrokerhood.adapters.ResidentDirectoryAdapter && list.getAdapter().getItemCount() == 2);
        layout(list);
        return list;
    }

    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 3000);
    }

    /**
     * Lays the list out again first, so rows reflect the latest data. Names match by prefix, so
     * "Ravi" finds "Ravi Kumar", and the first matching row wins.
     */
    private static View row(RecyclerView list, String name) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.nameTextView);
            if (text != null && text.getText().toString().startsWith(name)) return list.getChildAt(i);
        }
        // Rows without nameTextView, and an empty list, both end here.
        throw new AssertionError("no row for " + name);
    }

    /** Opens the row's menu, takes its one item (block or unblock) and confirms. */
    private static void blockOrUnblock(View row) {
        // The options icon opens a popup whose only item is Block or Unblock, depending on the
        // resident's state. Choosing it asks for confirmation, and the positive button confirms.
        row.findViewById(R.id.imageViewOptions).performClick();
        ((ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void blockListsItsFlatsWithTheirResidents() throws Exception {
        ResidentDirectoryActivity directory = openDirectoryScreen();
        // Taps the row at adapter position 1; the block screen is then built from the intent that
        // tap started.
        TestSupport.tapRow(directory.findViewById(R.id.residentRecyclerView), 1);
        ResidentByBlockActivity block = Robolectric.buildActivity(ResidentByBlockActivity.class, shadowOf(directory).getNextStartedActivity()).setup().get();
        RecyclerView list = block.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        layout(list);
        List<String> shown = new ArrayList<>();
        // Floor headers, flat headers and residents, each row's first text.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row carries only one of these three views, so each row adds exactly one string,
            // in list order.
            for (int id : new int[]{R.id.textFloorNumber, R.id.flatNumberTextView, R.id.nameTextView}) {
                TextView text = list.getChildAt(i).findViewById(id);
                if (text != null) shown.add(text.getText().toString());
            }
        }
        // B-101 has no residents, so FLOOR 2 follows it directly, and Ravi Kumar is listed under
        // B-202.
        assertEquals(Arrays.asList("FLOOR 1", "B-101", "FLOOR 2", "B-202", "Ravi Kumar"), shown);
    }

    @Test
    public void unblockingTheOnlyBlockedResidentShowsTheCallButtonAgain() throws Exception {
        RecyclerView list = openDirectory();
        blockOrUnblock(row(list, "Ravi"));
        // Blocking writes one blockedCalls row, after which Ravi's row shows the Blocked label and
        // hides the call icon.
        waitFor(() -> server.store().table("blockedCalls").size() == 1);
        waitFor(() -> row(list, "Ravi").findViewById(R.id.textViewBlocked).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(list, "Ravi").findViewById(R.id.callImageView).getVisibility());
        // The same menu item now unblocks, which removes the row and brings the call icon back.
        blockOrUnblock(row(list, "Ravi"));
        waitFor(() -> server.store().table("blockedCalls").isEmpty());
        waitFor(() -> row(list, "Ravi").findViewById(R.id.callImageView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(list, "Ravi").findViewById(R.id.textViewBlocked).getVisibility());
    }

    @Test
    public void directoryListsTheSocietysResidentsAndABlockedResidentCannotBeCalled() throws Exception {
        // A block from p1, the signed-in person, to p4 (Ravi) that is already stored before the
        // directory loads.
        server.store().insert("blockedCalls", Store.rec("societyId", "s1", "sourcePersonId", "p1", "destPersonId", "p4"));
        // openDirectory is called twice in this test, each time building a new directory screen
        // from the hub.
        View ravi = row(openDirectory(), "Ravi");
        assertEquals(View.VISIBLE, ravi.findViewById(R.id.textViewBlocked).getVisibility());
        assertEquals(View.GONE, ravi.findViewById(R.id.callImageView).getVisibility());
        // The user's own row offers no call at all.
        assertEquals(View.GONE, row(openDirectory(), "Asha").findViewById(R.id.callImageView).getVisibility());
    }

    @Test
    public void callPlacedFromTheDirectoryRingsIsAnsweredAndHangsUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View ravi = row(openDirectory(), "Ravi");
        assertEquals(View.VISIBLE, ravi.findViewById(R.id.callImageView).getVisibility());
        // The call icon asks for confirmation first, and the positive button places the call.
        ravi.findViewById(R.id.callImageView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work that starts the service and the call screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The adapter starts the service with the intent it then retargets to the call screen.
        assertNotNull(shadowOf(app).getNextStartedService());
        Intent callIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(VoipActivity.class.getName(), callIntent.getComponent().getClassName());
        assertEquals("p4", callIntent.getStringExtra(VoipActivity.INTENT_DATA.CALLEE.name()));

        // Robolectric records the service start without running it, so the test builds the service
        // itself. It copies the call intent and swaps its class to VoipService.
        Intent serviceIntent = new Intent(callIntent).setClass(app, VoipService.class);
        ServiceController<VoipService> service = Robolectric.buildService(VoipService.class, serviceIntent).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VoipService.class), service.get().onBind(serviceIntent));
        VoipActivity call = Robolectric.buildActivity(VoipActivity.class, callIntent).setup().get();
        TextView status = call.findViewById(R.id.textViewCallTime);
        // The outgoing call shows up once the service has registered and dialled; lastCallOf gives
        // p1's latest call.
        waitFor(() -> SipExchange.get().lastCallOf("p1") != null);
        String callId = SipExchange.get().lastCallOf("p1").id;
        assertEquals("p4", SipExchange.get().getCall(callId).callee);

        // Once the remote end rings, the status reads "Ringing..".
        SipExchange.get().ring(callId);
        waitFor(() -> "Ringing..".contentEquals(status.getText()));
        SipExchange.get().answerAsRemote(callId);
        // Answered: the answer button goes and the call timer runs.
        waitFor(() -> call.findViewById(R.id.imgAnswer).getVisibility() == View.GONE && status.getText().toString().contains(" : "));

        // During an answered call, imgReject hangs up.
        call.findViewById(R.id.imgReject).performClick();
        waitFor(() -> "ENDED".equals(SipExchange.get().getCall(callId).state));
        // The server heard of the new call (to notify the callee) and of the hang-up.
        waitFor(() -> "ENDED".equals(Store.str(server.store().first("voipCalls", "callId", callId), "state")));
        // An INITIATE event for the call id shows the server was told about the new call.
        assertTrue(server.store().where("voipEvents", "callId", callId).stream().anyMatch(e -> "INITIATE".equals(Store.str(e, "kind"))));
    }

    @Test
    public void callWaitsForTheMicPermissionAndIsPlacedOnceItIsGranted() throws Exception {
        CallNotificationModel model = new CallNotificationModel();
        model.setSourceUserName("Ravi Kumar");
        // An outgoing call from p1 to p4, started directly through the service with RECORD_AUDIO
        // not granted.
        Intent callIntent = VoipService.getIntentData(app, "p1", "p4", VoipActivity.CALL_TYPE.VOICE_OUTGOING).putExtra("model", model);
        ServiceController<VoipService> service = Robolectric.buildService(VoipService.class, callIntent).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VoipService.class), service.get().onBind(callIntent));
        VoipActivity call = Robolectric.buildActivity(VoipActivity.class, new Intent(callIntent).setClass(app, VoipActivity.class)).setup().get();
        // "Calling.." appears even without the mic, and no SIP call exists yet.
        waitFor(() -> "Calling..".contentEquals(((TextView) call.findViewById(R.id.textViewCallTime)).getText()));
        // Registered, but no call goes out without the microphone.
        assertNull(SipExchange.get().lastCallOf("p1"));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric does not call back after grantPermissions, so the test grants the permission
        // and then delivers the result itself, with request code 1254.
        call.onRequestPermissionsResult(1254, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> SipExchange.get().lastCallOf("p1") != null);
        // Once the permission arrives the call is placed, and its callee is p4.
        assertEquals("p4", SipExchange.get().lastCallOf("p1").callee);
    }
}
