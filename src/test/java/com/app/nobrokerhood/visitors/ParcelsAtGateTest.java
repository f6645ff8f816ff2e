/*
 * Checks the parcels list fragment on its own, hosted in a bare FragmentActivity against the stub
 * backend. Only couriers stored for the signed-in flat may appear, and each row must show the
 * company, the OTP and the approver. Tapping a row must open the details screen with the parcel
 * passed as a Parcelable. Couriers are inserted into the store before the fragment is attached, so
 * its first load already sees them.
 */
package com.app.nobrokerhood.visitors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.CourierDetailsActivity;
import com.app.nobrokerhood.fragments.CourierVisitorsFragment;
import com.app.nobrokerhood.models.CourierData;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;
import stubs.backend.Store;

/** The Parcels tab lists the flat's parcels from the server and opens one with its photos. */
@RunWith(RobolectricTestRunner.class)
public class ParcelsAtGateTest {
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
     * Stores one courier awaiting collection for the given flat, with a single item; the item id
     * is built from the OTP, for example "i-4321" for OTP 4321, so ids stay distinct as long as
     * the OTPs differ.
     */
    private void parcel(String apartmentId, String company, String otp) {
        JsonArray items = new JsonArray();
        items.add(Store.rec("id", "i-" + otp, "status", "NOT_COLLECT_BY_RESIDENT", "imageUrl", "http://127.0.0.1/p.png"));
        server.store().insert("couriers", Store.rec("apartmentId", apartmentId, "companyName", company,
                "status", "NOT_COLLECT_BY_RESIDENT", "otp", otp, "collectedBy", "Ramesh", "collectedAt", "Gate 1",
                "collectedOn", System.currentTimeMillis(), "approvedBy", "Asha Rao", "items", items));
    }

    @Test
    public void parcelsTabListsOnlyTheFlatsParcelsAndOpensOne() throws Exception {
        parcel("a1", "Amazon", "4321");
        parcel("a5", "Flipkart", "9999");   // another resident's flat
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be looked up on the very
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CourierVisitorsFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.recycler_view);
        // Waits for both loaded data and a laid-out row before any child view is read.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);

        // A count of one with two parcels stored shows that the a5 parcel was left out.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Amazon", ((TextView) list.getChildAt(0).findViewById(R.id.tv_username)).getText().toString());
        assertEquals("OTP - 4321", ((TextView) list.getChildAt(0).findViewById(R.id.tv_otp)).getText().toString());
        // The trailing space is part of the expected label, so the exact format of this text
        // matters.
        assertEquals("Approved By : Asha Rao ", ((TextView) list.getChildAt(0).findViewById(R.id.tv_pre_approved_by)).getText().toString());

        list.getChildAt(0).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(CourierDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // The parcel travels to the details screen in the courierData extra, and its OTP must
        // survive the trip.
        CourierData sent = opened.getParcelableExtra("courierData");
        assertEquals("4321", sent.getOtp());

        CourierDetailsActivity details = Robolectric.buildActivity(CourierDetailsActivity.class, opened).setup().get();
        assertEquals("Amazon", ((TextView) details.findViewById(R.id.title_text_view)).getText().toString());
        // One item was stored with the parcel, so the details list must show exactly one row.
        assertEquals(1, ((RecyclerView) details.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
