/*
 * Drives one end-to-end path against a local stub backend. With the screenshot preference on and
 * storage read permission granted, a screenshot reported on the notifications screen must be
 * uploaded exactly once and must raise the screenshot offer dialog. The offer leads to the
 * feedback form, and the submitted feedback must reach the Firebase "feedback" node with trimmed
 * text, the society id and a link that points at the upload. The backend starts first and is
 * stopped in the finally block, so a failed assertion does not leave it running for the next test.
 */
package com.app.nobrokerhood.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.abangfadli.shotwatch.ShotWatch;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.NotificationsActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;
import stubs.backend.Store;

/** With enableScreenShot on, a screenshot taken on a screen is uploaded, offered for feedback, and sent with the feedback. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotFeedbackTest {

    @Test
    @SuppressWarnings("unchecked")
    public void screenshotIsUploadedAndSentWithFeedback() throws Exception {
        BackendServer server = TestSupport.startBackend();
        try {
            TestSupport.signIn();
            DoorAppController app = DoorAppController.getInstance();
            // The preference and the permission are both in place before the activity is built, so
            // whatever the screen reads as it starts already sees the feature switched on.
            PreferenceStore.getInstance().putBoolean(app, "enableScreenShot", true);
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();

            // The file only needs to exist with some content, so a short fixed byte sequence is
            // written to it before its path is handed to the screenshot watcher.
            File shot = new File(app.getFilesDir(), "Screenshot_1.png");
            try (FileOutputStream out = new FileOutputStream(shot)) {
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
            }
            // Reports the path to the watcher as if a screenshot had just been saved, which starts
            // the upload and the offer dialog.
            ShotWatch.reportScreenshot(shot.getPath());
            // The uploads table is read only after the dialog appears, by which point the single
            // upload is expected to be in the store.
            List<JsonObject> uploads = server.store().table("uploads");
            TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ScreenShotFeedbackDialog") != null);
            // Exactly one upload is required, so a screenshot that is uploaded twice fails here.
            assertEquals(1, uploads.size());

            DialogFragment offer = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ScreenShotFeedbackDialog");
            // Tapping the feedback text in the offer is what opens the separate
            // FeedbackDialogFragment that the next wait looks for.
            offer.getView().findViewById(R.id.feedbackTextView).performClick();
            TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("FeedbackDialogFragment") != null);
            DialogFragment form = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FeedbackDialogFragment");
            ((EditText) form.getView().findViewById(R.id.feedbackEditText)).setText(" Lift timings wrong ");
            // The text was typed with a leading and a trailing space, and the check below expects
            // "Lift timings wrong" with both removed, so the text must be trimmed before it is
            // sent.
            form.getView().findViewById(R.id.buttonSubmit).performClick();

            // value[0] receives the snapshot and value[1] becomes non-null once either callback
            // has run, so the wait ends on success or on cancellation; after a cancellation
            // value[0] stays null and the cast below throws.
            final Object[] value = new Object[2];
            FirebaseDatabase.getInstance().getReference("feedback").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    value[0] = snapshot.getValue();
                    value[1] = true;
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    value[1] = true;
                }
            });
            TestSupport.waitFor(() -> value[1] != null);
            // The feedback node maps generated keys to entries, and the first entry, the only one
            // expected, is taken as the feedback that was sent.
            Map<String, Object> sent = (Map<String, Object>) ((Map<String, Object>) value[0]).values().iterator().next();
            assertEquals("Lift timings wrong", sent.get("feedback"));
            assertEquals("s1", sent.get("societyId"));
            assertTrue(String.valueOf(sent.get("screenshot")).endsWith("/" + Store.str(uploads.get(0), "id") + "/" + Store.str(uploads.get(0), "fileName")));
        } finally {
            server.stop();
        }
    }
}
