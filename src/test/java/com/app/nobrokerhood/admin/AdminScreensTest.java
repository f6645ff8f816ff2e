package com.app.nobrokerhood.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.admin.ui.AdminActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/** The admin screens, opened as the app opens them, behind AdminActivity's admin check. */
@RunWith(RobolectricTestRunner.class)
public class AdminScreensTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        AdminTestSupport.signInAsAdmin(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void nonAdminIsTurnedAway() {
        PreferenceStore.getInstance().putBoolean(DoorAppController.getInstance(), "is_admin", false);
        assertTrue(Robolectric.buildActivity(AdminActivity.class).setup().get().isFinishing());
    }

    /** O1: the admin home counts the pending resident request on its tile. */
    @Test
    public void adminHomeCountsPendingApprovals() throws Exception {
        server.store().insert("residentApprovals", JsonParser.parseString("{\"societyId\":\"s1\",\"status\":\"PENDING\","
                + "\"ownerORTenantUI\":{\"person\":{\"id\":\"p9\",\"name\":\"Ravi\"},\"apartment\":{\"id\":\"a1\"}}}").getAsJsonObject());
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
        TestSupport.waitFor(() -> admin.findViewById(R.id.textResidentApprovalCount) != null
                && admin.findViewById(R.id.textResidentApprovalCount).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) admin.findViewById(R.id.textResidentApprovalCount)).getText().toString());
        assertEquals("1", ((TextView) admin.findViewById(R.id.textPendingApprovalCount)).getText().toString());
    }
}
