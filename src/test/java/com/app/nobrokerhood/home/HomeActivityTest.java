/*
 * Starts the home screen against a fresh stub backend with a signed-in user and checks what it
 * shows and where it sends the user. startHome builds HomeActivity and drains the main looper so
 * fragment transactions and posted work have run, and tab reads the fragment now in frame_layout.
 * Deeplinks passed in the deeplink extra are followed by walking the queue of started activities.
 */
package com.app.nobrokerhood.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.HomeActivity;
import com.app.nobrokerhood.activities.NoticeBoardActivity;
import com.app.nobrokerhood.activities.NotificationActivityForApproval;
import com.app.nobrokerhood.fragments.GridMenuFragment;
import com.app.nobrokerhood.fragments.MoreFragment2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;
import stubs.backend.Store;

/** Home opens on the tile grid from home_json, a tile opens its screen, the More tab shows its rows, links open their screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // A backend per test, stopped in tearDown, keeps records inserted by one test from
        // reaching the next.
        server = TestSupport.startBackend();
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static HomeActivity startHome(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // setup() leaves posted main-thread tasks queued; idling runs them so the first tab is
        // committed before any assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return home;
    }

    private static Fragment tab(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    @Test
    public void tileGridShowsRemoteTilesAndATileOpensItsScreen() throws Exception {
        HomeActivity home = startHome(new Intent());
        assertTrue(tab(home) instanceof GridMenuFragment);
        RecyclerView grid = home.findViewById(R.id.nav_menu_recycler_view);
        // The tiles arrive asynchronously from the backend, so the test polls until the adapter
        // exists and has rows.
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        // home_json has 13 tiles; the admin tile is hidden from a resident who is not an admin.
        assertEquals(12, grid.getAdapter().getItemCount());
        // Measuring and laying out in a 5000-pixel-tall frame creates views for the early rows;
        // findViewHolderForAdapterPosition returns null for a position with no laid-out view.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 5000);
        RecyclerView.ViewHolder notice = grid.findViewHolderForAdapterPosition(4);
        assertEquals("Notice board", ((TextView) notice.itemView.findViewById(R.id.info_text)).getText().toString());
        notice.itemView.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NoticeBoardActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void moreTabListsItsRows() throws Exception {
        HomeActivity home = startHome(new Intent());
        // action_item4 is the More tab; selecting it swaps MoreFragment2 into frame_layout, and
        // the idle commits that swap.
        home.bottomNavigation.setSelectedItemId(R.id.action_item4);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(tab(home) instanceof MoreFragment2);
        RecyclerView rows = tab(home).getView().findViewById(R.id.rv_more);
        // default_more less SUPPORT (the FAQ feature is off) and ADMIN (not an admin); in-app calling is on.
        assertEquals(10, rows.getAdapter().getItemCount());
    }

    @Test
    public void visitLinkOpensTheApprovalScreenForThatVisit() throws Exception {
        long now = System.currentTimeMillis();
        // A waiting guest visit in flat a1 is seeded first, and its generated id goes into the
        // visit link.
        String id = Store.str(server.store().insert("visits", Store.rec("apartmentId", "a1", "visitorType", "GUEST", "visitorName", "Ravi",
                "phone", "9000000001", "approvalType", "WAITING", "expectedInTime", now, "expectedOutTime", now + 3600000L)), "id");
        HomeActivity home = startHome(new Intent().putExtra("deeplink", "https://link.example/visit?id=" + id));
        // Home finishes itself after handing the link on, so waiting for that means the follow-up
        // screens have been started.
        TestSupport.waitFor(home::isFinishing);
        Intent next = shadowOf(home).getNextStartedActivity();
        // Other screens may be started before the approval screen, so queued intents are discarded
        // until the approval one comes up.
        while (!next.getComponent().getClassName().equals(NotificationActivityForApproval.class.getName())) {
            next = shadowOf(home).getNextStartedActivity();
        }
        // The captured intent is replayed into a real approval screen, whose flat and society text
        // come from the backend's records for a1.
        NotificationActivityForApproval screen = Robolectric.buildActivity(NotificationActivityForApproval.class, next).setup().get();
        assertEquals("Ravi", ((TextView) screen.findViewById(R.id.visitorName)).getText().toString());
        assertEquals("A-101", ((TextView) screen.findViewById(R.id.visitorFlat)).getText().toString());
        assertEquals("Green Meadows", ((TextView) screen.findViewById(R.id.visitorSociety)).getText().toString());
    }

    @Test
    public void unsubscribeLinkOpensClassUnsubscribeNotClasses() throws Exception {
        HomeActivity home = startHome(new Intent().putExtra("deeplink", "https://link.example/classes-unsubscribe?classId=7"));
        Intent next = shadowOf(home).getNextStartedActivity();
        // The loop also stops on null, when the queue runs out with no FacilitiesActivity in it.
        while (next != null && !next.getComponent().getClassName().endsWith("FacilitiesActivity")) {
            next = shadowOf(home).getNextStartedActivity();
        }
        // String.valueOf renders the whole extras bundle, so the check passes wherever
        // CLASS_UNSUBSCRIBE appears among its keys or values.
        assertTrue(String.valueOf(next.getExtras()).contains("CLASS_UNSUBSCRIBE"));
    }
}
