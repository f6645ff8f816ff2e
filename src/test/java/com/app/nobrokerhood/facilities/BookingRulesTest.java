/*
 * Checks the booking rules of FacilityBookingPresenterImpl and CancelBookingPresenterImpl against
 * a backend started fresh for each test, using one facility f1 with one unit and two one-hour
 * slots on one date. The presenters report through View, which stores whatever it receives into
 * the one-slot array last. Before each request the test clears last and then polls with waitFor
 * until a callback fills it, so every step reads only the answer to its own request. The steps run
 * in order: book, list slots, book again, cancel, list slots. Each step depends on the booking
 * state the previous one left behind.
 */
package com.app.nobrokerhood.facilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.app.nobrokerhood.TestSupport.waitFor;

import android.app.Activity;

import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.api.FacilityApiClient;
import com.app.nobrokerhood.models.Facility;
import com.app.nobrokerhood.models.FacilityBookingWrapper;
import com.app.nobrokerhood.models.FacilityUnit;
import com.app.nobrokerhood.presenter.CancelBookingPresenterImpl;
import com.app.nobrokerhood.presenter.FacilityBookingPresenterImpl;
import com.app.nobrokerhood.presenter.contract.DetailView;
import com.app.nobrokerhood.presenter.contract.FacilityBookingActionView;
import com.app.nobrokerhood.utilities.ActivityHelper;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.backend.BackendServer;

/**
 * Rules through the booking presenters, FacilityApiClient and the backend stand-in: a booked
 * slot is no longer free, a second booking of it is refused, and cancelling frees it again.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingRulesTest {
    private BackendServer server;
    /**
     * A one-element array, so the inner View class and the waitFor lambdas can write and read it
     * while the field itself stays final.
     */
    private final Object[] last = new Object[1];

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        // numberOfUnits 1 means loadTimeSlots yields a single unit. Its slot 0 (06:00-07:00) is
        // the one booked and slot 1 (07:00-08:00) is left untouched.
        server.store().insert("facilities", JsonParser.parseString("{\"id\":\"f1\",\"societyId\":\"s1\",\"name\":\"Tennis court\","
                + "\"numberOfUnits\":1,\"bookable\":true,\"openNow\":true,\"price\":\"0\","
                + "\"slots\":[{\"start\":\"06:00\",\"end\":\"07:00\"},{\"start\":\"07:00\",\"end\":\"08:00\"}]}").getAsJsonObject());
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        // Stopped after every test, so each setUp seeds a new server and no bookings carry over
        // between tests.
        server.stop();
    }

    /** Records what the presenters hand the screen. */
    private class View implements FacilityBookingActionView, DetailView {
        public void showUnits(List<FacilityUnit> units, Facility facilityData) { last[0] = units; }
        public void showBookingDetails(FacilityBookingWrapper bookingDetails) { last[0] = bookingDetails; }
        public void showErrorMessage(String errorMessage) { last[0] = errorMessage; }
        public void showGenericError() { last[0] = "generic"; }
        public void showCancelled() { }
        public void showLoading() { }
        public void hideContent() { }
        public void setButtonEnabled(boolean status) { }
        public void showCancelDialog() { }
        public void showSuccess() { }
        public void showNoUnits() { }
        public void hideLoading() { }
        public void showProgress() { }
        public void showBookingForm() { }
        public void dismissForm() { }
        public void showContent() { }
        public void setRefreshing(boolean isShowing) { }
        public void showMessage(String message) { }
    }

    @Test
    public void bookedSlotIsTakenUntilCancelled() throws Exception {
        // The Activity exists only to back the ActivityHelper each presenter needs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacilityApiClient api = new FacilityApiClient();
        FacilityBookingPresenterImpl booking = new FacilityBookingPresenterImpl(api, new ActivityHelper(activity));
        View view = new View();
        booking.attachView(view);

        // Cleared before each request so the waitFor below cannot be satisfied by the result of
        // the previous step.
        last[0] = null;
        booking.bookFacility("f1", "p1", "FACILITY", "06:00", "07:00", "20/12/2030", "s1", "a1", "1", "0");
        waitFor(() -> last[0] != null);
        FacilityBookingWrapper booked = (FacilityBookingWrapper) last[0];
        assertEquals("SUCCESSFULL", booked.getBooking().getBookingStatus());

        last[0] = null;
        booking.loadTimeSlots("f1", "20/12/2030");
        waitFor(() -> last[0] != null);
        // Index 0 is the seed's only unit. In its slot list, index 0 is the 06:00 slot just booked
        // and index 1 the 07:00 slot.
        FacilityUnit unit = ((List<FacilityUnit>) last[0]).get(0);
        assertFalse(unit.getTimeSlots().get(0).isAvailability());
        assertTrue(unit.getTimeSlots().get(1).isAvailability());

        last[0] = null;
        booking.bookFacility("f1", "p1", "FACILITY", "06:00", "07:00", "20/12/2030", "s1", "a1", "1", "0");
        waitFor(() -> last[0] != null);
        // A refused booking arrives through showErrorMessage, so last now holds the message String
        // rather than a FacilityBookingWrapper.
        assertEquals("This slot is already booked", last[0]);

        last[0] = null;
        CancelBookingPresenterImpl cancel = new CancelBookingPresenterImpl(api, new ActivityHelper(activity));
        cancel.attachView(view);
        // The cancel flow is judged by the stored booking's bookingStatus, read straight from the
        // server store, rather than by last.
        cancel.loadDetails(booked.getBooking().getId());
        waitFor(() -> "CANCELLED".equals(server.store().byId("facilityBookings", booked.getBooking().getId()).get("bookingStatus").getAsString()));

        last[0] = null;
        // The same facility and date are listed again; with the booking cancelled, slot 0 must be
        // free once more.
        booking.loadTimeSlots("f1", "20/12/2030");
        waitFor(() -> last[0] != null);
        assertNotNull(last[0]);
        assertTrue(((List<FacilityUnit>) last[0]).get(0).getTimeSlots().get(0).isAvailability());
    }
}
