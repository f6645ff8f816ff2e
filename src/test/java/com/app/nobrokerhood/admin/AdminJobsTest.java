package com.app.nobrokerhood.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.admin.ui.AdminActivity;
import com.app.nobrokerhood.admin.ui.ApprovalDetailFragment;
import com.app.nobrokerhood.admin.ui.StaffApprovalFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

/** The admin jobs O4-O7, each from its tile on the admin home, behind AdminActivity's admin check. */
@RunWith(RobolectricTestRunner.class)
public class AdminJobsTest {
    private BackendServer server;
    private AdminActivity admin;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        AdminTestSupport.signInAsAdmin(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Fragment top() {
        return admin.getSupportFragmentManager().findFragmentById(R.id.adminFrameLayout);
    }

    /** Opens the admin home and taps the tile; waits for the screen's list to show its first row. */
    private RecyclerView openList(int tile, Class<? extends Fragment> screen) throws Exception {
        admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
        TestSupport.waitFor(() -> admin.findViewById(tile) != null);
        admin.findViewById(tile).performClick();
        TestSupport.waitFor(() -> screen.isInstance(top()) && ((RecyclerView) top().getView().findViewById(R.id.recyclerviewStaffApproval)).getAdapter().getItemCount() > 0);
        return top().getView().findViewById(R.id.recyclerviewStaffApproval);
    }

    /** The approval rows answer taps on their card (R.id.mainLayout), not on the row's root. */
    static void tapCard(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainLayout).performClick();
    }

    private static JsonObject dailyHelpRequest(String table, String id, String name) {
        return JsonParser.parseString("{\"id\":\"" + id + "\",\"societyId\":\"s1\",\"status\":\"PENDING\",\"dailyHelpUI\":{\"id\":\"" + id
                + "\",\"type\":\"SECURITY\",\"typeUI\":\"Security\",\"person\":{\"name\":\"" + name + "\",\"phone\":\"9800000001\"}}}").getAsJsonObject();
    }

    /** O4: staff approvals -> a request's details -> approve; the stand-in holds the request approved. */
    @Test
    public void staffRequestApprovedFromDetails() throws Exception {
        JsonObject request = server.store().insert("staffApprovals", dailyHelpRequest("staffApprovals", "dh9", "Mohan"));
        tapCard(openList(R.id.rl_staff_approvals, StaffApprovalFragment.class));
        TestSupport.waitFor(() -> top() instanceof ApprovalDetailFragment);
        assertEquals("Mohan", ((android.widget.TextView) top().getView().findViewById(R.id.textUserName)).getText().toString());
        top().getView().findViewById(R.id.tv_approve_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_approve_button_dialog).performClick();
        TestSupport.waitFor(() -> "APPROVED".equals(request.get("status").getAsString()));
    }
}
