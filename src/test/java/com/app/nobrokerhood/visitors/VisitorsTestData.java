package com.app.nobrokerhood.visitors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.HomeActivity;
import com.app.nobrokerhood.activities.NotifyGateActivity;
import com.app.nobrokerhood.activities.VisitorsActivity;
import com.app.nobrokerhood.fragments.UpcomingVisitorFragment;
import com.app.nobrokerhood.utilities.AppUtils;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import stubs.backend.BackendServer;
import stubs.backend.Store;

/** What only the visitors tests need: a visitor the gate registers, Home's tiles and the visitor log's Expected tab. */
final class VisitorsTestData {
    /**
     * Positions of Home's tiles, passed to homeTile.
     */
    static final int INVITE = 0, NOTIFY = 1, VISITORS = 2;

    private VisitorsTestData() {
    }

    /** A visitor the gate has registered for flat a1, waiting for the resident's answer. */
    static JsonObject waitingVisitor(BackendServer server, String name, String type) {
        // The expected window starts now and lasts one hour (3_600_000 ms), and createdOn is the
        // same instant.
        long now = System.currentTimeMillis();
        // The stored record is returned; callers set more fields on it before the screen under
        // test loads it.
        return server.store().insert("visits", Store.rec("apartmentId", "a1", "visitorType", type, "visitorName", name,
                "phone", "9000000001", "approvalType", "WAITING", "active", true, "expectedInTime", now,
                "expectedOutTime", now + 3_600_000L, "createdOn", now,
                "visitingApartment", Store.rec("id", "a1", "name", "A-101"), "society", Store.rec("id", "s1", "name", "Green Meadows")));
    }

    /** Opens Home, taps its tile at position (INVITE, NOTIFY, VISITORS) and answers the screen the tile starts. */
    static Intent homeTile(int position) throws Exception {
        // Home's start is what loads the grid and the society features that notifyGateHub waits
        // for.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        RecyclerView grid = home.findViewById(R.id.nav_menu_recycler_view);
        // Home's grid fills asynchronously; tapping before rows exist would fail.
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        TestSupport.tapRow(grid, position);
        // Returns the tile's intent unstarted, so callers build the screen themselves.
        return shadowOf(home).getNextStartedActivity();
    }

    /** The notify-gate hub from Home's tile once Home has the society's features, and once the hub has the companies its forms offer. */
    static NotifyGateActivity notifyGateHub() throws Exception {
        Intent tile = homeTile(NOTIFY);
        TestSupport.waitFor(() -> AppUtils.getInstance().getSocietyFeatures() != null);
        NotifyGateActivity hub = Robolectric.buildActivity(NotifyGateActivity.class, tile).setup().get();
        // Both company lists must be loaded before a form opens, or its list starts empty.
        TestSupport.waitFor(() -> !AppUtils.getInstance().getCabCompanies().isEmpty() && !AppUtils.getInstance().getDeliveryCompanies().isEmpty());
        return hub;
    }

    /** Taps the hub's tile at position and answers the screen it starts. */
    static Intent notifyGateTile(int position) throws Exception {
        NotifyGateActivity hub = notifyGateHub();
        TestSupport.tapRow(hub.findViewById(R.id.attachmentsView), position);
        return shadowOf(hub).getNextStartedActivity();
    }

    /** The visitor log that the screen opens as it closes after saving. */
    static VisitorsActivity logOpenedBy(Activity screen) throws Exception {
        // The screen opens the log as it finishes, so the intent exists only after isFinishing.
        TestSupport.waitFor(screen::isFinishing);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(VisitorsActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(VisitorsActivity.class, opened).setup().get();
    }

    /** The log's Expected tab, once it lists count rows, laid out. */
    static RecyclerView expected(VisitorsActivity log, int count) throws Exception {
        RecyclerView rows = null;
        // Keeps the last UpcomingVisitorFragment; if there is none, list stays null and the wait
        // fails.
        for (Fragment f : log.getSupportFragmentManager().getFragments()) {
            if (f instanceof UpcomingVisitorFragment) rows = f.getView().findViewById(R.id.recycler_view);
        }
        // Copied to an effectively final local so the lambda can capture it.
        RecyclerView list = rows;
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // Lays the list out so text() finds view holders.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** A text of the laid-out row at position. */
    static String text(RecyclerView rows, int position, int viewId) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId)).getText().toString();
    }
}
