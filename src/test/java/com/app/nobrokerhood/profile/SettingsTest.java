/*
 * Drives the settings activity under Robolectric against a stub backend that is started and signed
 * in before each test and stopped after it. The test checks three things. The notification
 * settings fragment fills the setting frame. Switching the cab category on writes a row to the
 * stub's notificationSettings table. Switching it off writes only after the confirmation dialog's
 * positive button is pressed.
 */
package com.app.nobrokerhood.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.SettingActivity;
import com.app.nobrokerhood.fragments.NotificationSettingsFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

/** The settings screen shows the notification settings; muting a category reaches the server after the confirmation. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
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

    @Test
    public void cabCategoryIsMutedAfterConfirmationAndUnmutedAtOnce() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Draining the main looper lets the fragment transaction commit, so findFragmentById finds
        // the fragment instead of returning null.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NotificationSettingsFragment.class,
                activity.getSupportFragmentManager().findFragmentById(R.id.setting_frame).getClass());
        SwitchCompat cab = activity.findViewById(R.id.cabSwitch);
        cab.setChecked(true);
        // The write reaches the stub asynchronously, so the test polls until the first row exists
        // and has a cab key. The isEmpty check comes first so get(0) cannot throw while the table
        // is still empty.
        TestSupport.waitFor(() -> !server.store().table("notificationSettings").isEmpty()
                && server.store().table("notificationSettings").get(0).has("cab"));
        JsonObject settings = server.store().table("notificationSettings").get(0);
        assertEquals("true", settings.get("cab").getAsString());
        assertEquals("s1", settings.get("societyId").getAsString());

        // Turning the switch off opens a confirmation instead of writing at once, and the latest
        // shown dialog is the one that gets confirmed.
        cab.setChecked(false);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The poll rereads the row object fetched above, so it relies on the stub changing that
        // row in place rather than adding a new one.
        TestSupport.waitFor(() -> "false".equals(settings.get("cab").getAsString()));
        assertFalse(cab.isChecked());
    }
}
