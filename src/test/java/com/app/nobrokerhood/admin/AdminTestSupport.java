/*
 * Sign-in helpers for the admin tests, built on TestSupport.signIn with the admin's credentials.
 * signInAsAdmin stores is_admin from the stored user, so AdminActivity can be built directly.
 * openFromHome takes the user's path instead: it opens HomeActivity, clicks the tile labelled
 * Admin and builds AdminActivity from the intent that click started. Both helpers need the backend
 * to be running first.
 */
package com.app.nobrokerhood.admin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.HomeActivity;
import com.app.nobrokerhood.admin.ui.AdminActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.utilities.AppUtils;

import org.robolectric.Robolectric;

/** The admin tests' sign-in: the seed's admin, Ravi Kumar, a committee member of Green Meadows (society s1). */
public final class AdminTestSupport {
    private AdminTestSupport() {
    }

    /** Signs the seed's admin in and stores the admin flag the way the home screen does (isAdminOfSelectedSociety). */
    static void signInAsAdmin() throws Exception {
        TestSupport.signIn("ravi.kumar@example.com", "Ravi@1234");
        DoorAppController app = DoorAppController.getInstance();
        PreferenceStore.getInstance().putBoolean(app, "is_admin", AppUtils.getInstance().getStoredUser(app).isAdminOfSelectedSociety());
    }

    /** Signs the seed's admin in and opens the admin home from the Admin tile of the home screen. */
    public static AdminActivity openFromHome() throws Exception {
        TestSupport.signIn("ravi.kumar@example.com", "Ravi@1234");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        RecyclerView grid = home.findViewById(R.id.nav_menu_recycler_view);
        // The menu fills after setup, so the wait needs an adapter with items before the grid is
        // laid out.
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        grid.measure(0, 0);
        // A 5000-pixel-tall layout lets tiles further down the grid get view holders to click, not
        // just those within a 1920-pixel screen.
        grid.layout(0, 0, 1080, 5000);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View tile = grid.findViewHolderForAdapterPosition(i).itemView;
            if ("Admin".equals(((TextView) tile.findViewById(R.id.info_text)).getText().toString())) tile.performClick();
        }
        Intent next;
        while (!AdminActivity.class.getName().equals((next = shadowOf(home).getNextStartedActivity()).getComponent().getClassName())) ;
        return Robolectric.buildActivity(AdminActivity.class, next).setup().get();
    }
}
