/*
 * Exercises the profile screens that add people to a flat, each test against a fresh backend, and
 * checks the outcome in the backend's store rather than only on screen. The family test fills in a
 * name and number and then polls the family table for owner u1. The tenant test goes from My flats
 * to AddNewFlatActivity, the tenants dialog, the name form and confirm, then reopens the flat to
 * delete the tenant from Manage tenants. Each click that swaps in a fragment is followed by idling
 * the main looper, because the next findViewById only sees views once that transaction has run.
 */
package com.app.nobrokerhood.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.AddNewFlatActivity;
import com.app.nobrokerhood.activities.MyFamilyMemberActivity;
import com.app.nobrokerhood.activities.MyFlatsActivity;
import com.app.nobrokerhood.models.Contact;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.backend.BackendServer;

/** Adding a family member from My Family; the owner adds a tenant to a flat from My flats, and removes them through Manage tenants. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTenantTest {
    /**
     * Started and stopped around every test, so rows written by one test never show up in another.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void familyMemberIsAddedThroughNameAndNumber() throws Exception {
        TestSupport.signIn();
        MyFamilyMemberActivity family = Robolectric.buildActivity(MyFamilyMemberActivity.class, new Intent()).setup().get();
        family.findViewById(R.id.addFamilyLinearLayout).performClick();
        // The add click commits a fragment transaction; idling the main looper runs it so the name
        // and number fields exist for the lines below.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) family.findViewById(R.id.nameEditText)).setText("Ravi Rao");
        ((EditText) family.findViewById(R.id.numberEditText)).setText("9876500002");
        family.findViewById(R.id.nextTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        family.findViewById(R.id.addMemberTextView).performClick();
        // The save goes out asynchronously, so the test polls the store until a family row for u1
        // appears before reading it.
        TestSupport.waitFor(() -> !server.store().where("family", "ownerUserId", "u1").isEmpty());
        List<JsonObject> rows = server.store().where("family", "ownerUserId", "u1");
        assertEquals("Ravi Rao", rows.get(0).get("name").getAsString());
        // Spaces are stripped and only the end of the number is compared, so a stored number with
        // spacing or a prefix in front still matches.
        assertTrue(rows.get(0).get("phone").getAsString().replace(" ", "").endsWith("9876500002"));
        // An empty back stack shows the add-member fragments were popped once the save finished.
        TestSupport.waitFor(() -> family.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }

    @Test
    public void ownerAddsATenantToTheFlat() throws Exception {
        TestSupport.signIn();
        MyFlatsActivity flats = Robolectric.buildActivity(MyFlatsActivity.class).setup().get();
        // Row 0 opens the existing flat, the one whose tenant rows are then looked up as
        // apartmentId a1.
        TestSupport.tapRow(flats.findViewById(R.id.flatsRecyclerView), 0);
        // The tap only records the started intent; AddNewFlatActivity is built from that intent so
        // it receives the flat's extras.
        AddNewFlatActivity add = Robolectric.buildActivity(AddNewFlatActivity.class, shadowOf(flats).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> true);
        add.findViewById(R.id.linearLayoutTenantsResiding).performClick();
        // The tenants row opens a dialog, and its add button leads on to the name and number form.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonAddTenants).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) add.findViewById(R.id.nameEditText)).setText("Kiran Shah");
        ((EditText) add.findViewById(R.id.numberEditText)).setText("9876500003");
        add.findViewById(R.id.nextTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.confirmTextView).performClick();
        TestSupport.waitFor(() -> !server.store().where("tenants", "apartmentId", "a1").isEmpty());
        assertEquals("Kiran Shah", server.store().first("tenants", "apartmentId", "a1").get("name").getAsString());
        // Adding a tenant also changes the resident record for a1 to LETOUT, read here straight
        // from the store.
        assertEquals("LETOUT", server.store().first("residents", "apartmentId", "a1").get("occupancyStatus").getAsString());
        // The add screen finishes with result code 100; polling waits until that code is set after
        // the save returns.
        TestSupport.waitFor(() -> shadowOf(add).getResultCode() == 100);

        // Reopened from My flats, Manage tenants lists the tenant; Delete takes them off the list and the flat.
        MyFlatsActivity again = Robolectric.buildActivity(MyFlatsActivity.class).setup().get();
        TestSupport.tapRow(again.findViewById(R.id.flatsRecyclerView), 0);
        AddNewFlatActivity edit = Robolectric.buildActivity(AddNewFlatActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.relativeLayoutManageTenants).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tenants = edit.findViewById(R.id.recyclerView);
        // Measuring and laying the RecyclerView out by hand gives it a size, so it binds its rows
        // and findViewHolderForAdapterPosition(0) returns a holder.
        tenants.measure(0, 0);
        tenants.layout(0, 0, 1080, 1920);
        View row = tenants.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Kiran Shah", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
        row.findViewById(R.id.buttonDelete).performClick();
        // Waits until the screen's own contact list has no Contact entries left, then confirms the
        // tenant row is gone from the store as well.
        TestSupport.waitFor(() -> edit.contactList.stream().noneMatch(c -> c instanceof Contact));
        assertTrue(server.store().where("tenants", "apartmentId", "a1").isEmpty());
    }
}
