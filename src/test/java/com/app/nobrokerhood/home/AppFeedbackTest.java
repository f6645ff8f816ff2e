/*
 * Tests the in-app feedback dialog against a stub backend seeded with two feedback categories.
 * setUp preloads InAppReviewManager and waits until both categories are in, because the dialog
 * builds its radio buttons from them when it opens. openDialog builds NBReviewFragmentActivity and
 * finds the dialog by tag. Each test then acts on the dialog and reads the stub's "appFeedback"
 * table.
 */
package com.app.nobrokerhood.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.NBReviewFragmentActivity;
import com.app.nobrokerhood.inappreview.InAppReviewManager;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;
import stubs.backend.Store;

/** The feedback dialog stores stars, category and note on the server; closing it stores a cancelled prompt. */
@RunWith(RobolectricTestRunner.class)
public class AppFeedbackTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        server.store().insert("feedbackCategories", Store.rec("key", "SECURITY", "value", "Gate and security"));
        server.store().insert("feedbackCategories", Store.rec("key", "BILLING", "value", "Bills and payments"));
        TestSupport.signIn();
        InAppReviewManager.INSTANCE.preload();
        // Opening the dialog before this holds could show fewer radio buttons than the assertions
        // expect.
        TestSupport.waitFor(() -> InAppReviewManager.INSTANCE.getFeedbackCategories().size() == 2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Set by openDialog, so the tests can check that the host activity finishes once the dialog is
     * done.
     */
    private NBReviewFragmentActivity activity;

    private DialogFragment openDialog() {
        activity = Robolectric.buildActivity(NBReviewFragmentActivity.class).setup().get();
        // The dialog is found by the tag the activity shows it under. Its view exists once setup
        // has run.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NbReviewFragment");
    }

    @Test
    public void submitStoresRatingCategoryAndNote() throws Exception {
        DialogFragment dialog = openDialog();
        RadioGroup categories = dialog.getView().findViewById(R.id.rg_review_category);
        // BILLING was inserted second yet is the first button, so the dialog does not keep
        // insertion order.
        assertEquals("Bills and payments", ((android.widget.RadioButton) categories.getChildAt(0)).getText().toString());
        ((RatingBar) dialog.getView().findViewById(R.id.rating_bar)).setRating(3);
        categories.getChildAt(0).performClick();
        ((EditText) dialog.getView().findViewById(R.id.et_review_text)).setText("Gate is slow");
        dialog.getView().findViewById(R.id.btn_review_submit).performClick();

        // The list is read once and then polled by waitFor, so it must be the stub's live list.
        List<JsonObject> saved = server.store().table("appFeedback");
        TestSupport.waitFor(() -> saved.size() == 1);
        assertEquals(3, saved.get(0).get("ratingStars").getAsInt());
        // The category is stored by its key, not by the label shown on the button.
        assertEquals("BILLING", Store.str(saved.get(0), "ratingCategory"));
        assertEquals("Gate is slow", Store.str(saved.get(0), "ratingDesc"));
        // a1 is not typed anywhere in the dialog, so the app fills it in from the signed-in
        // account.
        assertEquals("a1", Store.str(saved.get(0), "apartmentId"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingStoresCancelledPrompt() throws Exception {
        DialogFragment dialog = openDialog();
        dialog.getView().findViewById(R.id.iv_review_close).performClick();

        List<JsonObject> saved = server.store().table("appFeedback");
        TestSupport.waitFor(() -> saved.size() == 1);
        // Closing still writes a record, flagged isCanceled, and finishes the host activity.
        assertTrue(Store.flag(saved.get(0), "isCanceled"));
        assertTrue(activity.isFinishing());
    }
}
