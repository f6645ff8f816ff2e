/*
 * Tests food-order pushes against a stub backend that holds foodOrders rows. A helper builds the
 * push's uiData, runs it through FoodOrderParser and hands the parsed order to the notification
 * action receiver together with an action string. The test instance is registered on the default
 * EventBus for each test, so every FoodOrderEvent posted lands in events. The checks cover accept
 * and reject writing the order's state and origin, and cancel leaving the order Placed. They also
 * cover an accept stopping the ring a push started, and the approval screen opened by a push
 * closing without touching the order.
 */
package com.app.nobrokerhood.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.foodorder.FoodOrderApprovalActivity;
import com.app.nobrokerhood.foodorder.FoodOrderEvent;
import com.app.nobrokerhood.foodorder.FoodOrderNotificationReceiver;
import com.app.nobrokerhood.foodorder.FoodOrderParser;
import com.app.nobrokerhood.models.FoodOrder;
import com.app.nobrokerhood.notifications.DoorFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/** The food-order push's approval screen, and the notification's accept/reject/dismiss actions that change the order's state on the server. */
@RunWith(RobolectricTestRunner.class)
public class FoodOrderActionsTest {
    private BackendServer backend;
    /**
     * Filled by onEvent in posting order. JUnit 4 creates a new instance per test method, so the
     * list starts empty in each test.
     */
    private final List<FoodOrderEvent> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        // Registered here and unregistered in tearDown, so a finished test's instance stops
        // receiving events. EventBus needs at least one @Subscribe method on a registered object,
        // and onEvent is that method.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        backend.stop();
    }

    @Subscribe
    public void onEvent(FoodOrderEvent event) {
        // With no threadMode given, EventBus calls this on the thread that posted the event.
        events.add(event);
    }

    private JsonObject order(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("state", "Placed");
        // Every order starts in state Placed so a test can tell whether the app changed it. The
        // method returns the row the stub stored, which later assertions read directly.
        return backend.store().insert("foodOrders", o);
    }

    /** The order as the push carries it (its uiData). */
    private JSONObject uiData(String id) throws Exception {
        // Each value is a JSON document carried as a string rather than as a nested object. The
        // body's id is what ties the parsed order to a stub row.
        return new JSONObject().put("dishInfo", "{\"name\":\"Thali\"}")
                .put("orderInfo", "{\"quantity\":2}").put("customerInfo", "{\"name\":\"Ravi\"}")
                .put("header", "{\"Origin\":\"chef-app\"}").put("body", "{\"id\":\"" + id + "\"}");
    }

    /** The order, read by the app's parser, handed to the notification's action receiver. */
    private void send(String action, String id) throws Exception {
        FoodOrder order = FoodOrderParser.parse(uiData(id));
        // Plays a tap on a notification action: the parsed order rides in the food-order extra and
        // the action string selects accept, reject or cancel.
        Intent intent = new Intent(action).putExtra("android.extra.food.order", order);
        // onReceive is called directly with the application context, so no broadcast is actually
        // sent.
        new FoodOrderNotificationReceiver().onReceive(DoorAppController.getInstance(), intent);
    }

    @Test
    public void acceptAndRejectFromTheNotificationReachTheServer() throws Exception {
        JsonObject accepted = order("o1"), declined = order("o2"), dismissed = order("o3");
        send("android.action.food.accept", "o1");
        send("android.action.food.reject", "o2");
        send("android.action.notification.cancel", "o3");
        // The requests complete asynchronously, so each row is waited on separately; the order of
        // the two waits does not matter.
        TestSupport.waitFor(() -> "Accepted".equals(accepted.get("state").getAsString()));
        TestSupport.waitFor(() -> "Declined".equals(declined.get("state").getAsString()));
        // accept sends the origin only in its Origin header
        assertEquals("chef-app", accepted.get("origin").getAsString());
        assertEquals("chef-app", declined.get("origin").getAsString());
        // Checked only after the other two have landed, so a cancel that changed the state would
        // most likely have shown by now.
        assertEquals("Placed", dismissed.get("state").getAsString());
        // each handled order tells an open approval screen to drop it
        assertEquals(3, events.size());
        // The event's notification id is the String hashCode of the order id, so events.get(0)
        // belonging to o1 also shows the events arrived in the order the actions were sent.
        assertEquals("o1".hashCode(), events.get(0).getNotificationId());
    }

    @Test
    public void acceptFromTheRingingOrderNotificationStopsTheRing() throws Exception {
        TestSupport.signIn();
        final MediaPlayer[] ring = new MediaPlayer[1];
        // The listener captures every MediaPlayer the app creates, keeping the last one in
        // ring[0]. A one-element array is used because a lambda can only capture effectively final
        // locals.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ring[0] = player);
        order("o5");
        Robolectric.setupService(DoorFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId("0:m-o5").addData("messageType", "food-order")
                        .addData("title", "New order").addData("bigMessage", "Thali").addData("uiData", uiData("o5").toString()).build());
        assertNotNull("no ring", ring[0]);
        send("android.action.food.accept", "o5");
        // END is the state after release, so the accept has to release the player, not just pause
        // or stop it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring[0]).getState());
    }

    @Test
    public void foodOrderPushOpensTheApprovalScreenAndItsCloseDropsTheOrder() throws Exception {
        TestSupport.signIn();
        JsonObject dismissed = order("o4");
        Robolectric.setupService(DoorFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId("0:m-o4").addData("messageType", "food-order")
                        .addData("title", "New order").addData("bigMessage", "Thali").addData("uiData", uiData("o4").toString()).build());
        // Robolectric records the activity start from the application context without launching
        // it, so the test builds the approval activity from that recorded intent itself.
        Intent opened = shadowOf(DoorAppController.getInstance()).getNextStartedActivity();
        FoodOrderApprovalActivity screen = Robolectric.buildActivity(FoodOrderApprovalActivity.class, opened).setup().get();
        assertEquals("Thali", ((TextView) screen.findViewById(R.id.dishTitle)).getText().toString());
        screen.findViewById(R.id.removeImage).performClick();
        // isFinishing is already true right after the click, so the screen closes synchronously
        // and leaves the order Placed.
        assertTrue(screen.isFinishing());
        assertEquals("Placed", dismissed.get("state").getAsString());
    }
}
