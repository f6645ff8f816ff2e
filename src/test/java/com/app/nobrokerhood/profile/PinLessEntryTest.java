/*
 * Robolectric tests for the PinLess gate entry flow and the battery prompt. Each test shows
 * dialogs inside a bare AppCompatActivity and uses `shown` to drain the main looper and find the
 * dialog of a given type that is actually on screen. In the entry test the message sheet's
 * Continue opens the scanning sheet. A value written to the Firebase beacon path for the signed-in
 * person then swaps the scanning sheet for the success sheet. Only the entry test starts the
 * backend stub and signs in; `tearDown` stops whatever server was started.
 */
package com.app.nobrokerhood.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.fragments.BatteryOptimizationDialogFragment;
import com.app.nobrokerhood.fragments.PinLessMessageSheet;
import com.app.nobrokerhood.fragments.PinLessScanningFragment;
import com.app.nobrokerhood.fragments.PinLessSuccessFragment;
import com.app.nobrokerhood.utilities.AppUtils;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import stubs.backend.BackendServer;

/** PinLess gate entry (message sheet, scanning, the guard device's ack in the database) and battery prompt. */
@RunWith(RobolectricTestRunner.class)
public class PinLessEntryTest {
    /**
     * Stays null in every test except the gate-ack one, which is the only test that assigns it.
     */
    private BackendServer server;

    @After
    public void tearDown() {
        // The null check lets the tests that never start a backend finish without error.
        if (server != null) server.stop();
    }

    private static AppCompatActivity host() {
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // commit dialog transactions straight away.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Set before any dialog is shown, so the dialog layouts inflate under the app theme rather
        // than the host's default one.
        activity.setTheme(R.style.AppTheme);
        return activity;
    }

    private static DialogFragment shown(FragmentManager fm, Class<?> type) {
        // Show and dismiss calls commit asynchronously, so pending transactions and posted
        // callbacks must run before the fragments are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            // A fragment that is still attached but whose dialog is missing or hidden counts as
            // not shown, which is what lets the assertNull checks see a sheet that has closed
            // itself.
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return (DialogFragment) f;
            }
        }
        // No fragment of that type has a visible dialog.
        return null;
    }

    @Test
    public void gateAckInTheDatabaseShowsSuccess() throws Exception {
        server = TestSupport.startBackend();
        TestSupport.signIn();
        AppCompatActivity activity = host();
        FragmentManager fm = activity.getSupportFragmentManager();
        PinLessMessageSheet.Companion.show(fm, "PinLessMessageSheet");
        DialogFragment message = shown(fm, PinLessMessageSheet.class);
        // Continue is what hands over from the message sheet to the scanning sheet.
        message.getDialog().findViewById(R.id.continueTextView).performClick();
        DialogFragment scanning = shown(fm, PinLessScanningFragment.class);
        assertEquals(AppUtils.getInstance().getUserName(activity),
                ((TextView) scanning.getDialog().findViewById(R.id.userNameTextView)).getText().toString());
        // The flat name comes from the account that `TestSupport.signIn` set up.
        assertEquals("A-101", ((TextView) scanning.getDialog().findViewById(R.id.flatNameTextView)).getText().toString());

        Map<String, Object> ack = new HashMap<>();
        ack.put("gateName", "Main gate");
        ack.put("updatedTime", System.currentTimeMillis());
        // The beacon entry is keyed by the signed-in person's id, so the ack has to be written at
        // exactly this key for the scanning sheet to react.
        String personId = AppUtils.getInstance().getPersonId(DoorAppController.getInstance());
        FirebaseDatabase.getInstance().getReference("society/s1/beacon/" + personId).setValue(ack);
        // Success opens and scanning is gone in the same idle pass, so the ack both opens one
        // sheet and dismisses the other.
        assertTrue(shown(fm, PinLessSuccessFragment.class) != null);
        assertNull(shown(fm, PinLessScanningFragment.class));
    }

    /** The success sheet closes itself five seconds on: still when the app went to the background or the screen closed meanwhile. */
    @Test
    public void successSheetClosesItselfAfterTheScreenLeft() {
        // Two hosts, one for each way the screen can leave while the sheet's timer runs.
        ActivityController<AppCompatActivity> backgrounded = Robolectric.buildActivity(AppCompatActivity.class).setup();
        ActivityController<AppCompatActivity> closed = Robolectric.buildActivity(AppCompatActivity.class).setup();
        for (ActivityController<AppCompatActivity> c : Arrays.asList(backgrounded, closed)) {
            c.get().setTheme(R.style.AppTheme);
            PinLessSuccessFragment.SuccessLauncher.show(c.get().getSupportFragmentManager(), "PinLessSuccessFragment");
            assertNotNull(shown(c.get().getSupportFragmentManager(), PinLessSuccessFragment.class));
        }
        // State is saved before stop, so the self-close fires only after the fragment manager has
        // saved its state.
        backgrounded.pause().saveInstanceState(new Bundle()).stop();
        // Nothing is asserted for the destroyed host; that case passes as long as the delayed
        // close does not throw while the main looper idles.
        closed.pause().stop().destroy();
        // Runs every main-looper task due within the next five seconds, which includes the sheet's
        // delayed close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(backgrounded.get().getSupportFragmentManager().findFragmentByTag("PinLessSuccessFragment"));
    }

    @Test
    public void scanningWithoutASignedInUserClosesAtOnce() {
        AppCompatActivity activity = host();
        // No sign-in happens here, so the scanning sheet has no user to show.
        PinLessScanningFragment.ScanningLauncher.show(activity.getSupportFragmentManager(), "");
        // The sheet dismisses itself in the same idle pass in which it would have appeared.
        assertNull(shown(activity.getSupportFragmentManager(), PinLessScanningFragment.class));
    }

    @Test
    public void batteryPromptIsMarkedShownAndAllowOpensTheSystemSetting() {
        AppCompatActivity activity = host();
        new BatteryOptimizationDialogFragment().show(activity.getSupportFragmentManager(), "BatteryOptimizationDialogFragment");
        DialogFragment dialog = shown(activity.getSupportFragmentManager(), BatteryOptimizationDialogFragment.class);
        // Merely showing the prompt sets this flag; no button has been pressed yet.
        assertTrue(PreferenceStore.getInstance().getBoolean(activity, "prefShowBatteryOptimize", false));
        assertFalse(dialog.isCancelable());
        dialog.getDialog().findViewById(R.id.allowTextView).performClick();
        // Robolectric records started intents instead of launching them, so the settings request
        // can be read back here.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, next.getAction());
        // The data URI names this app's own package, in the `package:` form that the
        // battery-optimisation request expects.
        assertEquals("package:" + activity.getPackageName(), next.getDataString());
    }
}
