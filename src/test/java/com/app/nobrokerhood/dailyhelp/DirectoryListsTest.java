/*
 * Robolectric tests that seed the backend store with people for two societies, open each list
 * screen and check that it shows only society s1's entries, with names capitalised for display.
 * Each test starts its own backend and signs in, inserts rows, then builds the activity through
 * its full lifecycle. It polls with waitFor until the adapter holds the expected count, then
 * forces a layout so the first row's view exists and can be read. The committee test expects the
 * s2 member to be left out, which ties the signed-in user to s1.
 */
package com.app.nobrokerhood.dailyhelp;

import static com.app.nobrokerhood.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.EmergencyDirectoryActivity;
import com.app.nobrokerhood.activities.SocietyCommiteeActivity;
import com.app.nobrokerhood.adapters.StaffDirectoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;
import stubs.backend.Store;

/** Society committee, staff directory, emergency directory: the society's lists the server holds. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryListsTest {
    /**
     * Started in setUp and stopped in tearDown, so each test works against its own store.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The backend has to be up before signing in. Rows are inserted before any activity is
        // built, because each screen loads its list once it is set up.
        server = TestSupport.startBackend();
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Puts one row in the given table with the person nested under "person". The person id comes
     * from the name, so "Ramesh" becomes "p-Ramesh", and the title is stored both as title and as
     * entityType.
     */
    private void person(String table, String societyId, String name, String phone, String title) {
        server.store().insert(table, Store.rec("societyId", societyId, "person", Store.rec("id", "p-" + name, "name", name, "phone", phone),
                "title", title, "entityType", title));
    }

    private static String firstName(RecyclerView list, int nameId) {
        // A RecyclerView has no child views until it is measured and laid out. measure(0, 0)
        // passes unspecified specs, and the 480x2000 box is tall enough to hold the first row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // getChildAt(0) is null on an empty list, so callers wait for a non-zero item count first.
        return ((TextView) list.getChildAt(0).findViewById(nameId)).getText().toString();
    }

    @Test
    public void committeeListsTheSocietysMembersOnly() throws Exception {
        person("committee", "s1", "meera pillai", "9811111111", "SECRETARY");
        // The s2 row has to be filtered out: the wait below expects exactly one item.
        person("committee", "s2", "other society", "9822222222", "TREASURER");
        SocietyCommiteeActivity activity = Robolectric.buildActivity(SocietyCommiteeActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.residentRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The store holds "meera pillai" and the row shows "Meera pillai", so only the first
        // letter is upper-cased.
        assertEquals("Meera pillai", firstName(list, R.id.nameTextView));
    }

    @Test
    public void staffDirectoryListsTheSocietysStaff() throws Exception {
        person("staff", "s1", "Ramesh", "9833333333", "ELECTRICIAN");
        StaffDirectoryActivity activity = Robolectric.buildActivity(StaffDirectoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.staffRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Ramesh", firstName(list, R.id.nameTextView));
    }

    @Test
    public void staffSearchShowsItsResultsAfterASearchThatFoundNone() throws Exception {
        person("staff", "s1", "Ramesh", "9833333333", "ELECTRICIAN");
        StaffDirectoryActivity activity = Robolectric.buildActivity(StaffDirectoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.staffRecyclerView);
        View errorView = activity.findViewById(R.id.errorView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        TextView search = activity.findViewById(R.id.editTextSearchUserName);
        // "zz" matches no staff name, so the error view should appear.
        search.setText("zz");
        waitFor(() -> errorView.getVisibility() == View.VISIBLE);
        // "Ram" is a prefix of "Ramesh", so the one staff row should come back.
        search.setText("Ram");
        waitFor(() -> errorView.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Ramesh", firstName(list, R.id.nameTextView));
    }

    @Test
    public void emergencyDirectoryListsTheSocietysContacts() throws Exception {
        // Emergency contacts are flat records with name and phone at the top level, unlike the
        // nested person used by the other lists.
        server.store().insert("emergencyContacts", Store.rec("societyId", "s1", "name", "fire station", "phone", "101", "entityType", "FIRE"));
        // The screen_title extra sets the header text, which is checked in the last assertion.
        Intent intent = new Intent().putExtra("screen_title", "Emergency");
        EmergencyDirectoryActivity activity = Robolectric.buildActivity(EmergencyDirectoryActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.residentRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // This screen's rows use residentNameTextView, and "fire station" shows as "Fire station".
        assertEquals("Fire station", firstName(list, R.id.residentNameTextView));
        assertEquals("Emergency", ((TextView) activity.findViewById(R.id.title_text_view)).getText().toString());
    }
}
