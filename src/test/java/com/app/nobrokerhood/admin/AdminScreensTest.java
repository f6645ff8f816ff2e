/*
 * Two Robolectric checks of AdminActivity after the admin has signed in against the local
 * BackendServer. With is_admin set to false in preferences, the activity finishes during setup.
 * After a recreate, exactly one AdminOptionsFragment is among its fragments.
 */
package com.app.nobrokerhood.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.admin.ui.AdminActivity;
import com.app.nobrokerhood.admin.ui.AdminOptionsFragment;
import com.app.nobrokerhood.app.DoorAppController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/** AdminActivity's admin check (the seed's admin reaches the admin home from the home screen's Admin tile: FlatJoinTest). */
@RunWith(RobolectricTestRunner.class)
public class AdminScreensTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        AdminTestSupport.signInAsAdmin();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void nonAdminIsTurnedAway() {
        // Overwrites the flag that signInAsAdmin stored, so the admin check reads false.
        PreferenceStore.getInstance().putBoolean(DoorAppController.getInstance(), "is_admin", false);
        assertTrue(Robolectric.buildActivity(AdminActivity.class).setup().get().isFinishing());
    }

    @Test
    public void recreatedAdminHomeIsNotStacked() {
        // recreate restores the saved fragments, so an onCreate that added the admin home every
        // time would leave two of them; the count must be exactly 1.
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().recreate().get();
        assertEquals(1, admin.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AdminOptionsFragment).count());
    }
}
