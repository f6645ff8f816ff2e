/*
 * Walks the amenities screens of FacilitiesActivity with Robolectric against a backend seeded with
 * one facility f1: one unit, one 06:00-07:00 slot, and a price of 0 unless a test changes it. Each
 * test builds the activity from an intent and assigns host. screen() then reads the fragment shown
 * in R.id.container, and the test clicks through it, polling with waitFor until the expected
 * fragment or view state appears. bookPaidSlot is shared by the pay and cancel tests: it prices f1
 * at 500, books its only slot and returns the confirmation view. The pay test starts
 * MaintenanceActivity from the intent host asked for, completes a payment there, and hands
 * RESULT_OK back to host.
 */
package com.app.nobrokerhood.facilities;

import static com.app.nobrokerhood.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.facilities.ui.BookingTimeSlotsFragment;
import com.app.nobrokerhood.facilities.ui.FacilitiesActivity;
import com.app.nobrokerhood.facilities.ui.FacilityBookingDoneFragment;
import com.app.nobrokerhood.facilities.ui.FacilitiesFragment;
import com.app.nobrokerhood.facilities.ui.FacilitiesTabs;
import com.app.nobrokerhood.facilities.ui.FacilityDetailsFragment;
import com.app.nobrokerhood.maintenance.MaintenanceScreensTest;
import com.app.nobrokerhood.maintenance.ui.InvoiceFragment;
import com.app.nobrokerhood.maintenance.ui.MaintenanceActivity;
import com.app.nobrokerhood.maintenance.ui.MaintenancePaymentStatusFragment;
import com.app.nobrokerhood.maintenance.ui.PaymentModeDialog;
import com.app.nobrokerhood.utilities.RazorPaySdkActivity;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;
import stubs.backend.MaintenanceEndpoints;

/** The amenities tabs from the home tile, the facility list, a facility's details, booking, paying and cancelling, my bookings. */
@RunWith(RobolectricTestRunner.class)
public class FacilitiesScreensTest {
    private BackendServer server;
    /**
     * Assigned by each test when it builds the activity. screen() reads it, so it must be set
     * before any call to screen().
     */
    private FacilitiesActivity host;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        TestSupport.signIn();
        server.store().insert("facilities", JsonParser.parseString("{\"id\":\"f1\",\"societyId\":\"s1\",\"name\":\"Tennis court\","
                + "\"area\":{\"name\":\"Block A\"},\"info\":\"Two clay courts\",\"rules\":\"Non-marking shoes\",\"numberOfUnits\":1,\"futureBookingLimit\":7,"
                + "\"bookable\":true,\"openNow\":true,\"price\":\"0\",\"slots\":[{\"start\":\"06:00\",\"end\":\"07:00\"}]}").getAsJsonObject());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns null until a fragment has been added to the container.
     */
    private Fragment screen() {
        return host.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Throws if the view with that id is missing or is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The tile opens the amenities and classes tabs; a facility opens its details, whose button books it. */
    @Test
    public void tileListsFacilitiesAndOpensTheirDetails() throws Exception {
        Intent intent = MaintenanceScreensTest.tileIntent("Amenities");
        host = Robolectric.buildActivity(FacilitiesActivity.class, intent).setup().get();
        assertTrue(screen() instanceof FacilitiesFragment);
        // The pager has two pages, amenities and classes.
        assertEquals(2, ((ViewPager) host.findViewById(R.id.vp)).getAdapter().getCount());
        RecyclerView list = host.findViewById(R.id.rv_facilities);
        // Only one facility is seeded, so the loaded list has exactly one row.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Robolectric does not lay views out on its own. Without measure and layout,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The stored name is "Tennis court", but the row shows it as "Tennis Court".
        assertEquals("Tennis Court", text(row, R.id.tv_facility_name));
        // The row shows the seeded slot as start and end joined by " - ".
        assertEquals("06:00 - 07:00", text(row, R.id.tv_booking_time));
        Thread.sleep(450);
        row.performClick();
        waitFor(() -> screen() instanceof FacilityDetailsFragment && screen().getView() != null);
        assertEquals("Tennis Court", text(screen().getView(), R.id.tv_facility_name));
        assertEquals("Two clay courts", text(screen().getView(), R.id.tv_about));
        Thread.sleep(450);
        screen().getView().findViewById(R.id.tv_book_facility).performClick();
        waitFor(() -> screen() instanceof BookingTimeSlotsFragment);
    }

    /** The tile, the facility at 500 a slot, Book, its first slot, Book: the booking's confirmation. */
    private View bookPaidSlot() throws Exception {
        // Sets the price before the activity loads the facility, so the booking below carries an
        // amount of 500.
        server.store().byId("facilities", "f1").addProperty("price", "500");
        host = Robolectric.buildActivity(FacilitiesActivity.class, MaintenanceScreensTest.tileIntent("Amenities")).setup().get();
        RecyclerView list = host.findViewById(R.id.rv_facilities);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        Thread.sleep(450);
        TestSupport.tapRow(list, 0);
        waitFor(() -> screen() instanceof FacilityDetailsFragment && screen().getView() != null);
        MaintenanceScreensTest.tap(screen().getView().findViewById(R.id.tv_book_facility));
        // The slot list must exist and hold the facility's single slot before its row can be
        // tapped.
        waitFor(() -> screen() instanceof BookingTimeSlotsFragment && host.findViewById(R.id.rv_time_slots) != null
                && ((RecyclerView) host.findViewById(R.id.rv_time_slots)).getAdapter().getItemCount() == 1);
        TestSupport.tapRow(host.findViewById(R.id.rv_time_slots), 0);
        MaintenanceScreensTest.tap(host.findViewById(R.id.tv_book_button));
        waitFor(() -> screen() instanceof FacilityBookingDoneFragment && screen().getView() != null);
        View done = screen().getView();
        // For a paid booking, the confirmation offers both Pay and Cancel; callers rely on both
        // being shown.
        assertEquals(View.VISIBLE, done.findViewById(R.id.tv_pay_button).getVisibility());
        assertEquals(View.VISIBLE, done.findViewById(R.id.tv_cancel_button).getVisibility());
        return done;
    }

    /** Pay opens the booking's invoice in Payments; paid there, the confirmation, refreshed, drops Pay. */
    @Test
    public void aBookingIsPaidFromItsConfirmation() throws Exception {
        View done = bookPaidSlot();
        Thread.sleep(450);
        done.findViewById(R.id.tv_pay_button).performClick();
        // Pay starts MaintenanceActivity for a result. Robolectric only records that intent, so
        // the test builds the activity from it on the next lines.
        org.robolectric.shadows.ShadowActivity.IntentForResult payments = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MaintenanceActivity.class.getName(), payments.intent.getComponent().getClassName());
        MaintenanceActivity hub = Robolectric.buildActivity(MaintenanceActivity.class, payments.intent).setup().get();
        waitFor(() -> hub.getSupportFragmentManager().findFragmentById(R.id.frame_maintenance_container) instanceof InvoiceFragment
                && hub.findViewById(R.id.tv_invoice_title) != null);
        MaintenanceScreensTest.tap(hub.findViewById(R.id.tv_pay_due_amount));
        // Pay due opens a PaymentModeDialog. Net banking is chosen in it and then Pay is tapped.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PaymentModeDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.cl_net_banking).performClick();
        MaintenanceScreensTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pay));
        // The first stored order appears once Pay in the dialog has gone through.
        waitFor(() -> !server.store().table("orders").isEmpty());
        // MaintenanceEndpoints.markOrderMade is applied to that order's id before the checkout
        // activity is awaited.
        MaintenanceEndpoints.markOrderMade(server.store(), server.store().table("orders").get(0).get("id").getAsString());
        Intent[] checkout = new Intent[1];
        // The assignment inside the lambda keeps the started checkout intent once one appears.
        waitFor(() -> (checkout[0] = shadowOf(hub).getNextStartedActivity()) != null);
        // The checkout activity is built from that intent and told the payment succeeded with id
        // pay_1.
        Robolectric.buildActivity(RazorPaySdkActivity.class, checkout[0]).setup().get().onPaymentSuccess("pay_1", null);
        waitFor(() -> hub.getSupportFragmentManager().findFragmentById(R.id.frame_maintenance_container) instanceof MaintenancePaymentStatusFragment);
        // Returns RESULT_OK for the original payments request to host. That result is what the
        // confirmation reacts to by refreshing and hiding Pay.
        shadowOf(host).receiveResult(payments.intent, android.app.Activity.RESULT_OK, null);
        waitFor(() -> done.findViewById(R.id.tv_pay_button).getVisibility() == View.GONE);
        assertEquals("Booking is confirmed", text(done, R.id.bookingStatusMessageTextView));
    }

    /** Cancel asks to confirm (its cross closes it); confirmed, the booking is cancelled and its unpaid invoice leaves the dues. */
    @Test
    public void aBookingIsCancelledFromItsConfirmation() throws Exception {
        View done = bookPaidSlot();
        // Booking the paid slot created exactly one invoice.
        assertEquals(1, server.store().table("invoices").size());
        // On the first pass the dialog is closed with the cross; on the second it is confirmed.
        // Each pass checks that the dialog is dismissed, and only the second cancels the booking.
        for (int id : new int[]{R.id.cross_image_view, R.id.btn_positive}) {
            done.findViewById(R.id.tv_cancel_button).performClick();
            android.app.Dialog confirm = ShadowDialog.getLatestDialog();
            confirm.findViewById(id).performClick();
            assertTrue(!confirm.isShowing());
        }
        // After a confirmed cancel, the app goes back to the tabs screen.
        waitFor(() -> screen() instanceof FacilitiesTabs);
        assertEquals("CANCELLED", server.store().table("facilityBookings").get(0).get("bookingStatus").getAsString());
        assertTrue(server.store().table("invoices").isEmpty());
    }

    /** The bookings link opens my bookings, which lists the booking; cancelling it is stored. */
    @Test
    public void myBookingsListsAndCancels() throws Exception {
        // The date is one day ahead of now in milliseconds, so the booking counts as upcoming. Its
        // status "SUCCESSFULL" matches what a booking made through the app stores.
        server.store().insert("facilityBookings", JsonParser.parseString("{\"id\":\"b1\",\"facilityId\":\"f1\",\"personId\":\"p1\",\"apartmentId\":\"a1\","
                + "\"societyId\":\"s1\",\"unit\":\"1\",\"date\":" + (System.currentTimeMillis() + 86400000L) + ",\"fromTime\":\"06:00\",\"toTime\":\"07:00\","
                + "\"amount\":\"0\",\"bookingStatus\":\"SUCCESSFULL\"}").getAsJsonObject());
        // These createIntent arguments open the activity on the tabs screen, which holds the
        // rv_facility_bookings list.
        host = Robolectric.buildActivity(FacilitiesActivity.class, FacilitiesActivity.createIntent(
                DoorAppController.getInstance(), "s1", "a1", true, FacilitiesActivity.DeepLinkType.FACILITY)).setup().get();
        assertTrue(screen() instanceof FacilitiesTabs);
        RecyclerView list = host.findViewById(R.id.rv_facility_bookings);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View booking = null;
        // Only booking rows carry tv_cancel_button, and the last such row wins. If none has one,
        // booking stays null and the assertion after the loop throws.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (row.findViewById(R.id.tv_cancel_button) != null) booking = row;
        }
        assertEquals("Tennis Court", text(booking, R.id.tv_facility_name));
        Thread.sleep(450);
        booking.findViewById(R.id.tv_cancel_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // Cancellation is checked in the server store for b1, not on screen.
        waitFor(() -> "CANCELLED".equals(server.store().byId("facilityBookings", "b1").get("bookingStatus").getAsString()));
    }
}
