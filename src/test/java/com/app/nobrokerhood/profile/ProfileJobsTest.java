package com.app.nobrokerhood.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.EditMyProfileActivity;
import com.app.nobrokerhood.activities.HomeActivity;
import com.app.nobrokerhood.fragments.ProfileDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/** K1-K8, L2: the profile tab and the screens its options open (flats, family, tenants, documents, vehicles), family SOS. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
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

    /** The profile tab of the home screen, its option titles, and the intent that tapping the titled option starts. */
    private static Intent openOption(List<String> titles, String title) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        home.bottomNavigation.setSelectedItemId(R.id.action_item3);
        shadowOf(Looper.getMainLooper()).idle();
        ProfileDetailFragment profile = (ProfileDetailFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        RecyclerView options = profile.getView().findViewById(R.id.rv_profile);
        options.measure(0, 0);
        options.layout(0, 0, 1080, 5000);
        int at = -1;
        for (int i = 0; i < options.getAdapter().getItemCount(); i++) {
            TextView row = options.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_title_profile);
            titles.add(row.getText().toString());
            if (title.equals(row.getText().toString())) at = i;
        }
        TestSupport.tapRow(options, at);
        Intent next;
        while ((next = shadowOf(home).getNextStartedActivity()) != null && next.getComponent() == null) ;
        return next;
    }

    @Test
    public void profileTabListsItsOptionsAndMyDetailsEditsTheNameOnTheServer() throws Exception {
        List<String> titles = new ArrayList<>();
        Intent details = openOption(titles, "My Details");
        // MY_ORDER is dropped while the society has no order page.
        assertFalse(titles.contains("My Orders"));
        assertTrue(titles.contains("My Flats") && titles.contains("My Documents"));
        assertEquals(EditMyProfileActivity.class.getName(), details.getComponent().getClassName());

        EditMyProfileActivity edit = Robolectric.buildActivity(EditMyProfileActivity.class, details).setup().get();
        assertEquals("asha.rao@example.com", ((TextView) edit.findViewById(R.id.mailIdTextView)).getText().toString());
        edit.findViewById(R.id.linearLayoutNameEdit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextName)).setText("Asha Rao");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> "Asha Rao".equals(server.store().byId("users", "u1").get("name").getAsString()));
        assertEquals("Asha Rao", ((TextView) edit.findViewById(R.id.nameTextView)).getText().toString());
    }
}
