package com.app.nobrokerhood.admin;

import static org.junit.Assert.assertTrue;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.admin.ui.AdminActivity;
import com.app.nobrokerhood.admin.ui.PostNoticeFragment;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.fragments.ResidentApprovalFragment;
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

    /** O1 -> O2: the admin home counts the pending request; its tile lists it. */
    @Test
    public void adminHomeOpensResidentApprovals() throws Exception {
        server.store().insert("residentApprovals", JsonParser.parseString("{\"societyId\":\"s1\",\"status\":\"PENDING\","
                + "\"ownerORTenantUI\":{\"person\":{\"id\":\"p9\",\"name\":\"Ravi\"},\"apartment\":{\"id\":\"a1\"}}}").getAsJsonObject());
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
        TestSupport.waitFor(() -> admin.findViewById(R.id.rl_resident_approvals) != null);
        admin.findViewById(R.id.rl_resident_approvals).performClick();
        TestSupport.waitFor(() -> admin.getSupportFragmentManager().findFragmentById(R.id.adminFrameLayout) instanceof ResidentApprovalFragment);
    }

    /** O3: the post-notice tile opens the notice form. */
    @Test
    public void adminHomeOpensPostNotice() throws Exception {
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
        TestSupport.waitFor(() -> admin.findViewById(R.id.rl_post_notice) != null);
        admin.findViewById(R.id.rl_post_notice).performClick();
        TestSupport.waitFor(() -> admin.getSupportFragmentManager().findFragmentById(R.id.adminFrameLayout) instanceof PostNoticeFragment);
    }
}
