/*
 * Exercises push handling for a signed-in user against the stub backend. It covers new tokens,
 * visitor-approval pushes of type BUTTON, check-in pushes, a GENERAL push whose icon cannot load,
 * and a hybrid web screen losing its network. approvalPush inserts a WAITING visit and sends the
 * matching push, and shown finds a notification by its title. tap inflates the notification's own
 * layout and clicks one control in it, and the approve and deny tests chain these three helpers.
 * Results are read from the shadow NotificationManager, recorded activity starts, MediaPlayer
 * shadows and stub tables.
 */
package com.app.nobrokerhood.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;


import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.HybridGenericActivity;
import com.app.nobrokerhood.activities.VisitorsActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.notifications.DoorFirebaseMessagingService;
import com.app.nobrokerhood.notifications.NotificationActionReceiver;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import stubs.backend.BackendServer;
import stubs.backend.Store;

/** Token refresh, the visitor-approval notification's buttons and dismissal and the check-in notification's Call Him, network state. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private BackendServer server;
    /**
     * The application singleton is the context used for system services, preferences and
     * broadcasts throughout.
     */
    private final DoorAppController app = DoorAppController.getInstance();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A visitor waiting at the gate for flat a1, and the BUTTON push the gate sends for it. */
    private String approvalPush(String name) {
        // Times are epoch milliseconds, and the expected out time is one hour (3600000 ms) after
        // the in time.
        long now = System.currentTimeMillis();
        // Store.rec builds the row from name-value pairs and insert returns the stored row, whose
        // id the stub assigns. That id is reused as the push's identifier and in its message id,
        // so the push points at this visit.
        String id = Store.str(server.store().insert("visits", Store.rec("apartmentId", "a1", "visitorType", "GUEST",
                "visitorName", name, "approvalType", "WAITING", "expectedInTime", now, "expectedOutTime", now + 3600000L)), "id");
        // The title "<name> is at the gate" is what the tests later look up with shown, and both
        // buttons are marked to show.
        Robolectric.setupService(DoorFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId("0:m-" + id)
                        .addData("messageType", "BUTTON").addData("title", name + " is at the gate").addData("bigMessage", "Allow?")
                        .addData("uiData", "{}").addData("identifier", id)
                        .addData("button1", "{\"title\":\"allow\",\"show\":\"true\"}")
                        .addData("button2", "{\"title\":\"deny\",\"show\":\"true\"}").build());
        return id;
    }

    /** The shown notification titled title. */
    private Notification shown(String title) {
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        }
        // Returns null when no notification has that title, so passing the result to tap would
        // throw a NullPointerException.
        return null;
    }

    /** Taps the control viewId on the notification's own layout. */
    private void tap(Notification shown, int viewId) {
        // contentView is the notification's RemoteViews. apply inflates it into a throwaway
        // FrameLayout so its controls can be found and clicked, and idling the looper afterwards
        // runs whatever the click posted.
        shown.contentView.apply(app, new FrameLayout(app)).findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newPushTokenIsStoredAndRegistered() throws Exception {
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-1");
        Robolectric.setupService(DoorFirebaseMessagingService.class).onNewToken("tok-42");
        // The token is saved locally at once and read back under fcm_token, with "" as the
        // fallback. The server row arrives later and is polled for.
        assertEquals("tok-42", PreferenceStore.getInstance().getString(app, "fcm_token", ""));
        TestSupport.waitFor(() -> !server.store().table("pushTokens").isEmpty());
        JsonObject row = server.store().table("pushTokens").get(0);
        assertEquals("tok-42", Store.str(row, "messagingId"));
        assertTrue(row.get("enable").getAsBoolean());
    }

    @Test
    public void allowOnTheApprovalNotificationLetsTheVisitorIn() throws Exception {
        String id = approvalPush("Ravi");
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        tap(shown("Ravi is at the gate"), R.id.linearLayoutApprove);
        // Approving changes the visit's approvalType from WAITING to RESIDENT on the stub.
        TestSupport.waitFor(() -> "RESIDENT".equals(Store.str(server.store().byId("visits", id), "approvalType")));
        // The handled notification is removed once the approval lands.
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        boolean visitorsOpened = false;
        // Drains every activity start Robolectric recorded, so the check still passes if other
        // activities were started before VisitorsActivity.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            visitorsOpened |= VisitorsActivity.class.getName().equals(next.getComponent().getClassName());
        }
        assertTrue("current visitors not opened", visitorsOpened);
    }

    @Test
    public void denyOnTheFirstOfTwoWaitingVisitorsDeniesThatVisitor() throws Exception {
        // Two waiting visits, each with its own notification, so the deny has a wrong visit it
        // could act on.
        String ravi = approvalPush("Ravi"), meena = approvalPush("Meena");
        tap(shown("Ravi is at the gate"), R.id.linearLayoutDeny);
        TestSupport.waitFor(() -> "DENIED".equals(Store.str(server.store().byId("visits", ravi), "approvalType")));
        // The second visit is still WAITING, so the deny acted only on the visit of the
        // notification that was tapped.
        assertEquals("WAITING", Store.str(server.store().byId("visits", meena), "approvalType"));
    }

    @Test
    public void callHimOnTheCheckInNotificationReachesTheActionReceiver() {
        Robolectric.setupService(DoorFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId("0:m-c1").addData("messageType", "CHECKIN_OUT")
                        .addData("title", "Ravi checked in").addData("bigMessage", "Ravi entered at 10:05").build());
        // The check-in push's first action is expected to be titled Call Him.
        Notification.Action call = shown("Ravi checked in").actions[0];
        assertEquals("Call Him", call.title.toString());
        // the receivers that the manifest declares for what the button sends
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(shadowOf(call.actionIntent).getSavedIntent(), 0);
        // Only the first matching receiver is checked.
        assertEquals(NotificationActionReceiver.class.getName(), receivers.get(0).activityInfo.name);
    }

    @Test
    public void generalPushWhoseIconFailsToLoadIsStillShown() {
        Robolectric.setupService(DoorFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId("0:m-g1").addData("messageType", "GENERAL")
                        .addData("title", "Water cut").addData("bigMessage", "No water from 2 to 4 pm")
                        .addData("uiData", "{\"notification-icon\":\"" + server.url() + "icons/none.png\"}").build());
        assertNotNull("general notification not shown", shown("Water cut"));
    }

    @Test
    public void dismissingTheApprovalNotificationStopsItsRing() throws Exception {
        final MediaPlayer[] ring = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ring[0] = player);
        approvalPush("Ravi");
        assertNotNull("no ring", ring[0]);
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        // deleteIntent is what the system fires when the user swipes the notification away.
        // Sending it by hand and idling the looper plays that out.
        shown.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // END means the ringing player was released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring[0]).getState());
    }

    @Test
    public void webScreenShowsNoInternetWhenTheNetworkDrops() throws Exception {
        HybridGenericActivity activity = Robolectric.buildActivity(HybridGenericActivity.class,
                new Intent().putExtra("url", server.url() + "page?openInHybrid=true")).setup().get();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports a disconnected Wi-Fi network before the broadcast goes out, so a
        // receiver that checks the active network on the broadcast finds it down.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        // The error view becomes visible with the no-internet message.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_error_view).getVisibility());
        assertEquals("No Internet Connection", ((TextView) activity.findViewById(R.id.tv_error_msg)).getText().toString());
    }
}
