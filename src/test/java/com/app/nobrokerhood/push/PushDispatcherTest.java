/*
 * Feeds RemoteMessages straight into the messaging service's onMessageReceived. It reads the
 * results from Robolectric's shadow NotificationManager and from the stub backend's tables. For a
 * signed-in user, a GENERAL push should show one notification and post a RECEIVED status row, and
 * another type should show on a registered channel. Without signIn, a push should show nothing.
 */
package com.app.nobrokerhood.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.notifications.DoorFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/** The push dispatcher shows a GENERAL push and sends its delivery receipt, shows other types on the app's channel; a logged-out user gets nothing. */
@RunWith(RobolectricTestRunner.class)
public class PushDispatcherTest {
    private BackendServer backend;
    private DoorFirebaseMessagingService service;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        // setupService runs the service's creation, so this one instance receives every message
        // within a test.
        service = Robolectric.setupService(DoorFirebaseMessagingService.class);
        notifications = (NotificationManager) DoorAppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Builds a GENERAL message; only its message id varies between tests.
     */
    private static RemoteMessage general(String id) {
        return new RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId(id)
                .addData("messageType", "GENERAL").addData("title", "Water supply")
                .addData("bigMessage", "No water 2-4 pm").addData("smallMessage", "No water").build();
    }

    @Test
    public void generalPushIsShownAndAcknowledged() throws Exception {
        TestSupport.signIn();
        service.onMessageReceived(general("0:m-17"));
        TestSupport.waitFor(() -> !backend.store().table("notificationStatus").isEmpty());
        // The message was sent with id 0:m-17 but the receipt holds m-17, so the dispatcher
        // reports the id without the part up to and including the colon.
        assertEquals("m-17", backend.store().table("notificationStatus").get(0).get("id").getAsString());
        assertEquals("RECEIVED", backend.store().table("notificationStatus").get(0).get("status").getAsString());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void pushOfAnotherTypeIsShownOnTheAppsChannel() throws Exception {
        TestSupport.signIn();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId("0:m-19")
                .addData("messageType", "SOCIETY_EVENT").addData("title", "Holi party").addData("bigMessage", "Club house, 6 pm")
                .addData("deepLink", "https://link.example/tenant/notice").build());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // String.valueOf turns a null channel id into the text "null" instead of passing null. No
        // channel of that name is registered, so the lookup returns null and the assertion reports
        // "no channel".
        assertNotNull("no channel", notifications.getNotificationChannel(String.valueOf(shown.getChannelId())));
    }

    @Test
    public void loggedOutUserGetsNoNotification() {
        service.onMessageReceived(general("0:m-18"));
        // Idling the looper first runs any posted work, so an empty list means nothing was shown,
        // not merely nothing shown yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }
}
