/*
 * Checks ClassSubscriptionPresenterImpl against a backend seeded with one class c1 named Yoga. The
 * first subscribe call returns the class marked subscribed, a repeat is refused with a message
 * naming the class, and an unsubscribe ends in a refresh with no classSubscriptions row left for
 * c1. An anonymous ClassActionView writes each result or error into the one-slot array last. The
 * test clears last before every call and waits until it is filled, so the three calls must run in
 * this order.
 */
package com.app.nobrokerhood.facilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.app.nobrokerhood.TestSupport.waitFor;

import android.app.Activity;

import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.api.ClassApiClient;
import com.app.nobrokerhood.models.Class;
import com.app.nobrokerhood.presenter.ClassSubscriptionPresenterImpl;
import com.app.nobrokerhood.presenter.contract.ClassActionView;
import com.app.nobrokerhood.utilities.ActivityHelper;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/** Rules through the subscription presenter: subscribing once, a second time is refused, unsubscribing. */
@RunWith(RobolectricTestRunner.class)
public class ClassSubscriptionTest {
    private BackendServer server;
    private final Object[] last = new Object[1];

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        // The name Yoga is what the refusal message asserted later quotes.
        server.store().insert("classes", JsonParser.parseString("{\"id\":\"c1\",\"societyId\":\"s1\",\"name\":\"Yoga\"}").getAsJsonObject());
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void subscribeOnceThenUnsubscribe() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The Activity only backs the ActivityHelper the presenter needs.
        ClassSubscriptionPresenterImpl presenter = new ClassSubscriptionPresenterImpl(new ClassApiClient(), new ActivityHelper(activity));
        presenter.attachView(new ClassActionView() {
            public void showClassDetails(Class classObj) { last[0] = classObj; }
            public void refreshClasses() { last[0] = "refreshed"; }
            public void showErrorMessage(String errorMessage) { last[0] = errorMessage; }
            public void showGenericError() { last[0] = "generic"; }
            public void setRefreshing(boolean isShowing) { }
            public void showMessage(String message) { }
        });

        last[0] = null;
        // With person p1, class c1 and apartment a1, this call subscribes. Its answer comes
        // through showClassDetails as a Class.
        presenter.loadUpcomingBookings("p1", "c1", "a1");
        waitFor(() -> last[0] != null);
        assertTrue(((Class) last[0]).isSubscribed());

        last[0] = null;
        // The same ids a second time. The refusal comes through showErrorMessage, so last holds
        // the message String.
        presenter.loadUpcomingBookings("p1", "c1", "a1");
        waitFor(() -> last[0] != null);
        assertEquals("Already subscribed to Yoga", last[0]);

        last[0] = null;
        // This call unsubscribes. Success calls refreshClasses, which stores the marker
        // "refreshed". The store query then checks that the subscription row for c1 is gone.
        presenter.loadPastBookings("p1", "c1", "a1");
        waitFor(() -> last[0] != null);
        assertEquals("refreshed", last[0]);
        assertTrue(server.store().where("classSubscriptions", "classId", "c1").isEmpty());
    }
}
