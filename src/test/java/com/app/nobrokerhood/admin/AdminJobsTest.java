/*
 * Robolectric tests that drive the admin screens against the local BackendServer and check what
 * reaches its Store. Before each test the server starts and the admin signs in; after each test
 * the server stops. A test builds AdminActivity, waits for a tile, clicks it, and follows the
 * fragments through top(), which returns whatever fragment fills R.id.adminFrameLayout. openList
 * and tapCard open an approval list and its first card. Assertions read the Store tables, or the
 * JsonObject that insert returned, which the waits expect the server to change in place.
 */
package com.app.nobrokerhood.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.admin.ui.AdminActivity;
import com.app.nobrokerhood.admin.ui.ApprovalDetailFragment;
import com.app.nobrokerhood.admin.ui.NoticeTypeFragment;
import com.app.nobrokerhood.admin.ui.PostNoticeFragment;
import com.app.nobrokerhood.admin.ui.ServiceApprovalFragment;
import com.app.nobrokerhood.admin.ui.StaffApprovalFragment;
import com.app.nobrokerhood.activities.SupportActivity;
import com.app.nobrokerhood.fragments.HybridWebFragment;
import com.app.nobrokerhood.utilities.views.HintSpinnerView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.backend.BackendServer;
import stubs.backend.Store;

/** The admin jobs of the seed's admin, each from its tile on the admin home, behind AdminActivity's admin check (counts and resident approvals: FlatJoinTest). */
@RunWith(RobolectricTestRunner.class)
public class AdminJobsTest {
    private BackendServer server;
    /**
     * Each test sets this before calling top() or the screen helpers, which all read it.
     */
    private AdminActivity admin;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        AdminTestSupport.signInAsAdmin();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * This can be null, or a fragment other than the expected one, while a transaction is pending,
     * so the waits check instanceof before reading its view.
     */
    private Fragment top() {
        return admin.getSupportFragmentManager().findFragmentById(R.id.adminFrameLayout);
    }

    /** Opens the admin home and taps the tile; waits for the screen's list to show its first row. */
    private RecyclerView openList(int tile, Class<? extends Fragment> screen) throws Exception {
        // Builds a fresh AdminActivity on every call; the tile may not exist right after setup,
        // hence the wait before the click.
        admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
        TestSupport.waitFor(() -> admin.findViewById(tile) != null);
        admin.findViewById(tile).performClick();
        // Waits for both the screen type and a non-empty adapter, because the list fills from a
        // server answer. The staff and service approval screens both use
        // R.id.recyclerviewStaffApproval.
        TestSupport.waitFor(() -> screen.isInstance(top()) && ((RecyclerView) top().getView().findViewById(R.id.recyclerviewStaffApproval)).getAdapter().getItemCount() > 0);
        return top().getView().findViewById(R.id.recyclerviewStaffApproval);
    }

    /** The approval rows answer taps on their card (R.id.mainLayout), not on the row's root. */
    static void tapCard(RecyclerView list) {
        // Uses the same fixed 1080 x 1920 layout as TestSupport.tapRow, so a view holder exists
        // for position 0 before its card is found.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainLayout).performClick();
    }

    /**
     * Builds a PENDING SECURITY request of society s1 whose id appears both at the top level and
     * inside dailyHelpUI. id and name are pasted into the JSON text as they are, so they must
     * contain no quotes.
     */
    private static JsonObject dailyHelpRequest(String table, String id, String name) {
        return JsonParser.parseString("{\"id\":\"" + id + "\",\"societyId\":\"s1\",\"status\":\"PENDING\",\"dailyHelpUI\":{\"id\":\"" + id
                + "\",\"type\":\"SECURITY\",\"typeUI\":\"Security\",\"person\":{\"name\":\"" + name + "\",\"phone\":\"9800000001\"}}}").getAsJsonObject();
    }

    /** Post a notice: refused while fields are empty; with subject, text, a picked type and recipients it reaches the notice board. */
    @Test
    public void noticePostedFromForm() throws Exception {
        admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
        // Waits until the admin home has stored the notice types and recipients in preferences, so
        // the pickers list the stored values instead of fetching them.
        TestSupport.waitFor(() -> admin.findViewById(R.id.rl_post_notice) != null
                && !PreferenceStore.getInstance().getString(admin, "notice_type", "").isEmpty()
                && !PreferenceStore.getInstance().getString(admin, "notice_recipient", "").isEmpty());
        admin.findViewById(R.id.rl_post_notice).performClick();
        TestSupport.waitFor(() -> top() instanceof PostNoticeFragment);
        View form = top().getView();
        // Posting with every field empty must only show the error view; the assertion on the
        // notices table further down confirms that nothing was stored.
        form.findViewById(R.id.tv_add_notice_button).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.error_comment_view).getVisibility());
        ((EditText) form.findViewById(R.id.textNoticeTitle)).setText("Water cut on Sunday");
        ((EditText) form.findViewById(R.id.edit_notice_desc)).setText("From 10 to 2");
        // The seed's notice types and recipients.
        for (String pick : new String[]{"Meeting", "All residents"}) {
            ((HintSpinnerView) form.findViewById(pick.equals("Meeting") ? R.id.hpv_notice_type : R.id.hpv_notice_recipients)).getTextInputEditText().performClick();
            // Each picker click replaces the form with NoticeTypeFragment, and clicking the
            // matching row brings PostNoticeFragment back; that return is awaited before the next
            // pick.
            TestSupport.waitFor(() -> top() instanceof NoticeTypeFragment);
            RecyclerView list = top().getView().findViewById(R.id.recycler_view_notice_type);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            // Every row is compared and only the row whose label equals pick is clicked; if none
            // matches, the following wait times out.
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                View row = list.findViewHolderForAdapterPosition(i).itemView;
                if (pick.equals(((TextView) row.findViewById(R.id.textNoticeType)).getText().toString())) row.performClick();
            }
            TestSupport.waitFor(() -> top() instanceof PostNoticeFragment);
        }
        // Before this post no notice has the subject, so the wait below proves that this post
        // created it.
        assertTrue(server.store().table("notices").stream().noneMatch(n -> "Water cut on Sunday".equals(Store.str(n, "subject"))));
        form.findViewById(R.id.tv_add_notice_button).performClick();
        // The picked labels reach the server as codes: Meeting arrives as MEETING and All
        // residents as ALL.
        TestSupport.waitFor(() -> server.store().table("notices").stream().anyMatch(n -> "Water cut on Sunday".equals(Store.str(n, "subject"))
                && "MEETING".equals(Store.str(n, "noticeType")) && "ALL".equals(Store.str(n, "noticeRecipient"))));
    }

    /** With no notice types kept yet, the type picker fetches them and lists them. */
    @Test
    public void noticeTypePickerListsFetchedTypes() throws Exception {
        admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
        TestSupport.waitFor(() -> admin.findViewById(R.id.rl_post_notice) != null
                && !PreferenceStore.getInstance().getString(admin, "notice_type", "").isEmpty());
        // Clears the stored types only after the admin home has stored them, so the picker finds
        // none kept and must fetch them.
        PreferenceStore.getInstance().putString(admin, "notice_type", "");
        admin.findViewById(R.id.rl_post_notice).performClick();
        TestSupport.waitFor(() -> top() instanceof PostNoticeFragment);
        ((HintSpinnerView) top().getView().findViewById(R.id.hpv_notice_type)).getTextInputEditText().performClick();
        TestSupport.waitFor(() -> top() instanceof NoticeTypeFragment);
        RecyclerView list = top().getView().findViewById(R.id.recycler_view_notice_type);
        // The list starts empty and fills when the fetch answers, hence the wait on the item
        // count.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
    }

    /** Staff approvals -> a request's details -> approve; the stand-in holds the request approved. */
    @Test
    public void staffRequestApprovedFromDetails() throws Exception {
        // Inserted before AdminActivity opens so that the list's first load includes it; the name
        // check below expects this request to be the first card.
        JsonObject request = server.store().insert("staffApprovals", dailyHelpRequest("staffApprovals", "dh9", "Mohan"));
        tapCard(openList(R.id.rl_staff_approvals, StaffApprovalFragment.class));
        TestSupport.waitFor(() -> top() instanceof ApprovalDetailFragment);
        assertEquals("Mohan", ((TextView) top().getView().findViewById(R.id.textUserName)).getText().toString());
        top().getView().findViewById(R.id.tv_approve_button).performClick();
        // Approval is confirmed in the dialog that the detail screen's button opened, which is the
        // latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_approve_button_dialog).performClick();
        // Polls the inserted object until the server's handling of the approval has set its status
        // to APPROVED.
        TestSupport.waitFor(() -> "APPROVED".equals(request.get("status").getAsString()));
    }

    /** Service approvals -> details -> reject: refused without a note, stored with it. */
    @Test
    public void serviceRequestRejectedOnlyWithANote() throws Exception {
        JsonObject request = server.store().insert("serviceApprovals", dailyHelpRequest("serviceApprovals", "dh7", "Lakshmi"));
        tapCard(openList(R.id.rl_service_approvals, ServiceApprovalFragment.class));
        TestSupport.waitFor(() -> top() instanceof ApprovalDetailFragment);
        top().getView().findViewById(R.id.tv_reject_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first reject tap, with an empty note, must only show the dialog's error view; the
        // second tap, after the note is typed, goes through.
        dialog.findViewById(R.id.tv_reject_button_dialog).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.error_comment_view).getVisibility());
        ((EditText) dialog.findViewById(R.id.et_denial_note)).setText("No police verification");
        dialog.findViewById(R.id.tv_reject_button_dialog).performClick();
        TestSupport.waitFor(() -> "REJECTED".equals(request.get("status").getAsString()));
        // The note is stored under disapprovalNote on the same request object.
        assertEquals("No police verification", request.get("disapprovalNote").getAsString());
    }

    /** The refer tile opens the referral form in the admin frame; picking a city and sending stores the referral. */
    @Test
    public void societyReferredFromAdminHome() throws Exception {
        admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
        TestSupport.waitFor(() -> admin.findViewById(R.id.rl_refer_society) != null);
        admin.findViewById(R.id.rl_refer_society).performClick();
        // The form offers the cities of the referral data, which it fetches when none is kept yet.
        TestSupport.waitFor(() -> admin.findViewById(R.id.hsv_city) != null
                && PreferenceStore.getInstance().getString(admin, "adminRefMetaData", null) != null);
        ((EditText) admin.findViewById(R.id.editTextPersonName)).setText("Ramesh Iyer");
        ((EditText) admin.findViewById(R.id.editTextSocietyName)).setText("Palm Grove");
        ((EditText) admin.findViewById(R.id.numberEditText)).setText("9812345678");
        ((HintSpinnerView) admin.findViewById(R.id.hsv_designation)).setText("Secretary");
        ((HintSpinnerView) admin.findViewById(R.id.hsv_city)).getTextInputEditText().performClick();
        // The city picker is a popup window, not a fragment or a dialog, so its list is found
        // through the application's latest popup.
        RecyclerView cities = shadowOf(admin.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recycler_view_pop_up);
        // Row 1 of the fetched cities is expected to be Mumbai, as the assertion below checks.
        TestSupport.tapRow(cities, 1);
        admin.findViewById(R.id.button_refer_now).performClick();
        // The referrals table is expected to start empty, so its first entry is the referral that
        // was just sent.
        TestSupport.waitFor(() -> !server.store().table("referrals").isEmpty());
        JsonObject referral = server.store().table("referrals").get(0);
        assertEquals("Palm Grove", referral.get("societyName").getAsString());
        assertEquals("Mumbai", referral.get("societyCity").getAsString());
        assertEquals("referral", referral.get("source").getAsString());
    }

    /** With no referral data kept yet, the admin home fetches it and fills its refer banner. */
    @Test
    public void referBannerFilledFromFetchedData() throws Exception {
        // Edits the first referralData entry in place before AdminActivity starts, so the data it
        // fetches carries these banner texts and colours.
        JsonObject offer = server.store().table("referralData").get(0);
        offer.addProperty("referalAdBannerBigText", "Refer and earn");
        offer.addProperty("referalAdBannerSmallText", "Bring your society on board");
        offer.addProperty("referalAdBannerBigTextColorHex", "#222222");
        offer.addProperty("referalAdBannerSmallTextColorHex", "#787878");
        // lastTitle is static, so it keeps whatever an earlier activity in this JVM set; the test
        // starts it from null.
        AdminActivity.lastTitle = null;
        admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
        TestSupport.waitFor(() -> admin.findViewById(R.id.text_refer_more_earn_more) != null
                && "Refer and earn".equals(((TextView) admin.findViewById(R.id.text_refer_more_earn_more)).getText().toString()));
    }

    /** Support & FAQ on the admin home opens the support page, which the server serves. */
    @Test
    public void supportOpensFromAdminHome() throws Exception {
        admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
        TestSupport.waitFor(() -> admin.findViewById(R.id.view_support_faq) != null);
        admin.findViewById(R.id.view_support_faq).performClick();
        // Robolectric records the started intent instead of launching it, and the test builds
        // SupportActivity from that same intent.
        Intent started = shadowOf(admin).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), started.getComponent().getClassName());
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, started).setup().get();
        assertEquals(support.getString(R.string.support_and_help), support.getTitle().toString());
        // The page is a HybridWebFragment in R.id.frame_layout whose WebView URL is set later,
        // hence the wait.
        HybridWebFragment web = (HybridWebFragment) support.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        TestSupport.waitFor(() -> web.webView.getUrl() != null);
        // Fetches that URL over HTTP from the local server and checks the status, content type and
        // body, because Robolectric's WebView loads no pages.
        HttpURLConnection page = (HttpURLConnection) new URL(web.getUrl()).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(page.getContentType().startsWith("text/html"));
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Support and help</h1>"));
        }
    }
}
