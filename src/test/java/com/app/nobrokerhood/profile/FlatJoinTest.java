/*
 * Follows one resident joining a second flat from start to finish against a fresh backend. My
 * flats opens AddNewFlatActivity, which launches SocietySearchActivity; the picker's result is
 * handed back by hand, the join is submitted, and the new resident row for a2 is checked. The same
 * test then opens the admin screens, approves the request from resident approvals, and reopens My
 * flats to find the flat verified. No activity starts another one here, so each step takes the
 * started intent, builds the next activity from it, and passes results back with receiveResult.
 */
package com.app.nobrokerhood.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.AddNewFlatActivity;
import com.app.nobrokerhood.activities.MyFlatsActivity;
import com.app.nobrokerhood.activities.SocietySearchActivity;
import com.app.nobrokerhood.admin.AdminTestSupport;
import com.app.nobrokerhood.admin.ui.AdminActivity;
import com.app.nobrokerhood.admin.ui.ApprovalDetailFragment;
import com.app.nobrokerhood.fragments.ResidentApprovalFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

/** Joining another flat from My flats through the society/block/flat picker, unverified until the society's admin approves it. */
@RunWith(RobolectricTestRunner.class)
public class FlatJoinTest {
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
     * Counts the rows the search adapter currently shows, taken from its displayedItems, so the
     * polls can wait for each level of the picker to load.
     */
    private static int shown(ListView list) {
        return ((SocietySearchActivity.SearchAdapter) list.getAdapter()).displayedItems.size();
    }

    /**
     * Builds the row view through the adapter and clicks its layout, rather than relying on the
     * ListView having laid-out child rows to click.
     */
    private static void pick(ListView list, int position) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.relativeLayout).performClick();
    }

    @Test
    public void ownerJoinsAnotherFlatAndTheSocietysAdminApprovesIt() throws Exception {
        MyFlatsActivity flats = Robolectric.buildActivity(MyFlatsActivity.class).setup().get();
        RecyclerView flatList = flats.findViewById(R.id.flatsRecyclerView);
        // Before the join the list holds the existing flat and the add-flat row, so row 1 is the
        // one that opens the add screen.
        TestSupport.tapRow(flatList, 1);
        Intent open = shadowOf(flats).getNextStartedActivity();
        AddNewFlatActivity add = Robolectric.buildActivity(AddNewFlatActivity.class, open).setup().get();
        add.findViewById(R.id.editTextSocietyName).performClick();
        Intent pickIntent = shadowOf(add).getNextStartedActivity();
        // Clicking the society field only starts SocietySearchActivity; the assertion pins down
        // that target before the test builds it.
        assertEquals(SocietySearchActivity.class.getName(), pickIntent.getComponent().getClassName());

        SocietySearchActivity search = Robolectric.buildActivity(SocietySearchActivity.class, pickIntent).setup().get();
        ListView list = search.findViewById(R.id.listView);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("green", true);
        TestSupport.waitFor(() -> shown(list) == 2);
        pick(list, 0);
        TestSupport.waitFor(() -> shown(list) == 2);
        pick(list, 0);
        TestSupport.waitFor(() -> shown(list) == 3);
        pick(list, 1);
        // The search screen only sets its result, so the test hands that intent back to the add
        // screen as the answer to the request it started.
        shadowOf(add).receiveResult(pickIntent, 0, shadowOf(search).getResultIntent());
        TestSupport.waitFor(() -> true);

        // Choosing owner and currently residing before submitting is what gives the new row
        // ownershipType OWNER and occupancyStatus SELF.
        add.findViewById(R.id.radioButtonOwner).performClick();
        add.findViewById(R.id.linearLayoutCurrentlyResiding).performClick();
        add.findViewById(R.id.relativeLayoutButton).performClick();
        // The add screen finishing is the sign that the submit has completed.
        TestSupport.waitFor(add::isFinishing);
        JsonObject joined = server.store().first("residents", "apartmentId", "a2");
        assertEquals("u1", joined.get("userId").getAsString());
        assertEquals("OWNER", joined.get("ownershipType").getAsString());
        assertEquals("SELF", joined.get("occupancyStatus").getAsString());

        assertEquals(100, shadowOf(add).getResultCode());
        // Passing code 100 back to My flats makes it reload; the list grows to three rows with the
        // new flat at position 1.
        shadowOf(flats).receiveResult(open, 100, null);
        TestSupport.waitFor(() -> flatList.getAdapter().getItemCount() == 3);
        // The new flat waits for the society: My flats says so and won't edit it.
        TestSupport.tapRow(flatList, 1);
        assertEquals(View.VISIBLE, flatList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.verificationPendingLinearLayout).getVisibility());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("waiting for the society's verification"));
        assertNull(shadowOf(flats).getNextStartedActivity());

        // The society's admin finds the request counted on the admin home and approves it from resident approvals.
        AdminActivity admin = AdminTestSupport.openFromHome();
        // The approvals badge only appears once the count has loaded, so the poll checks that the
        // view exists and is visible before the count is read.
        TestSupport.waitFor(() -> admin.findViewById(R.id.textResidentApprovalCount) != null
                && admin.findViewById(R.id.textResidentApprovalCount).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) admin.findViewById(R.id.textResidentApprovalCount)).getText().toString());
        admin.findViewById(R.id.rl_resident_approvals).performClick();
        // Polls until the fragment filling adminFrameLayout is the approval list and its adapter
        // holds exactly the one request.
        TestSupport.waitFor(() -> top(admin) instanceof ResidentApprovalFragment
                && ((RecyclerView) top(admin).getView().findViewById(R.id.recyclerviewStaffApproval)).getAdapter().getItemCount() == 1);
        RecyclerView requests = top(admin).getView().findViewById(R.id.recyclerviewStaffApproval);
        // Laid out by hand so that position 0 has a bound holder to click.
        requests.measure(0, 0);
        requests.layout(0, 0, 1080, 1920);
        requests.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainLayout).performClick();
        TestSupport.waitFor(() -> top(admin) instanceof ApprovalDetailFragment);
        assertEquals("Asha Rao", ((TextView) top(admin).getView().findViewById(R.id.textUserName)).getText().toString());
        top(admin).getView().findViewById(R.id.tv_approve_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_approve_button_dialog).performClick();
        // The poll reads the object fetched earlier, so it only sees the change if the approval
        // updates that same stored record in place.
        TestSupport.waitFor(() -> "APPROVED".equals(joined.get("state").getAsString()));

        // Approved, the flat is verified on My flats: no banner, and it opens for editing.
        TestSupport.signIn();
        MyFlatsActivity again = Robolectric.buildActivity(MyFlatsActivity.class).setup().get();
        RecyclerView approved = again.findViewById(R.id.flatsRecyclerView);
        TestSupport.tapRow(approved, 1);
        // The banner is now gone and the tap opens AddNewFlatActivity, the reverse of the pending
        // case above.
        assertEquals(View.GONE, approved.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.verificationPendingLinearLayout).getVisibility());
        assertEquals(AddNewFlatActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns whatever fragment fills adminFrameLayout at the moment of the call; it is looked up
     * every time because navigation replaces it.
     */
    private static Fragment top(AdminActivity admin) {
        return admin.getSupportFragmentManager().findFragmentById(R.id.adminFrameLayout);
    }
}
