/*
 * Checks the prepaid meter's AB-code flows in the Payments hub against a stub backend. setUp turns
 * on the society's features, sets the grid rate and seeds two meter readings, each with its own AB
 * code. openRecharge then adds the flat's meter with a chosen bill config and opens the Recharge
 * tab. enter finds whichever shown dialog has a given field visible, types a code into it and
 * presses a button, so the tests can step through the code dialogs in order. One test generates a
 * bill from the earlier code and then the latest, and checks the stored bill and the opened PDF.
 * The other checks that a recharge asks for the latest code before the payment modes open.
 */
package com.app.nobrokerhood.maintenance;

import static com.app.nobrokerhood.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.common.ApiClient;
import com.app.nobrokerhood.maintenance.ui.MaintenanceActivity;
import com.app.nobrokerhood.maintenance.ui.PaymentModeDialog;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import stubs.backend.BackendServer;

/** A prepaid meter billed from the AB codes the resident reads off it (last month's and the latest reading's). */
@RunWith(RobolectricTestRunner.class)
public class AbCodeBillTest {
    /**
     * Two 20-digit codes: OLD belongs to the earlier reading and LATEST to the later one.
     */
    private static final String OLD = "11111111112222222222", LATEST = "33333333334444444444";
    private BackendServer server;
    private MaintenanceActivity hub;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        TestSupport.signIn();
        // Both features must be on for society s1, and each is stored as its own societyFeatures
        // row.
        for (String feature : new String[]{"SOCIETY_CONNECT", "prepaid_meter"}) {
            server.store().insert("societyFeatures", JsonParser.parseString("{\"societyId\":\"s1\",\"featureType\":\"" + feature + "\",\"enable\":true}").getAsJsonObject());
        }
        // The grid rate of 8 per unit prices the bill, and config id BC-1 matches the meter's
        // bill_cnfg_id.
        server.store().insert("abConfigs", JsonParser.parseString("{\"societyId\":\"s1\",\"billConfigId\":\"BC-1\",\"gridRate\":8,\"dgRate\":20}").getAsJsonObject());
        // Grid readings of 1200 and then 1350 leave 150 units between them, and 150 × 8 = 1200,
        // the bill amount the first test expects.
        server.store().insert("meterReadings", JsonParser.parseString("{\"apartmentId\":\"a1\",\"readOn\":\"2026-11-01\",\"abCode\":\"" + OLD + "\",\"grid\":1200}").getAsJsonObject());
        server.store().insert("meterReadings", JsonParser.parseString("{\"apartmentId\":\"a1\",\"readOn\":\"2026-12-01\",\"abCode\":\"" + LATEST + "\",\"grid\":1350}").getAsJsonObject());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The hub from its home tile, on the Recharge tab of the flat's meter with this bill config. */
    private void openRecharge(String config) throws Exception {
        // config is placed inside the meter's config object, so it must be a valid key-value
        // fragment such as "generateBill_using_AbCode":1. The live grid reading 1350 with kWh is
        // what the tab shows as 1350kWh.
        server.store().insert("prepaidMeters", JsonParser.parseString("{\"apartmentId\":\"a1\",\"balance\":250,\"config\":{\"show_bill_type\":\"1\","
                + "\"amt_multipleof\":\"100\",\"max_amount\":\"5000\",\"sc_society_customer_id\":\"CUST-1\",\"bill_cnfg_id\":\"BC-1\"," + config + "},"
                + "\"live\":{\"gridReading\":\"1350\",\"readingType\":\"kWh\",\"showCurrentBalance\":1}}").getAsJsonObject());
        hub = Robolectric.buildActivity(MaintenanceActivity.class, MaintenanceScreensTest.tileIntent("Payments")).setup().get();
        ((com.google.android.material.tabs.TabLayout) hub.findViewById(R.id.tabsLayout)).getTabAt(1).select();
        // Tab index 1 is Recharge. Waiting for 1350kWh makes sure the meter data has loaded before
        // the test touches the tab.
        waitFor(() -> hub.findViewById(R.id.grid_usage_text_view) != null
                && "1350kWh".contentEquals(((TextView) hub.findViewById(R.id.grid_usage_text_view)).getText()));
    }

    /** Waits for a showing dialog with this view visible, types code into it (when given) and presses the button. */
    private static Dialog enter(int field, String code, int button) throws Exception {
        // A one-slot array, because the lambda can only assign through an effectively final
        // reference.
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Only dialogs still showing are searched, and a field that exists but is hidden
                // does not count. The last match wins.
                View v = d.isShowing() ? d.findViewById(field) : null;
                if (v != null && v.getVisibility() == View.VISIBLE) found[0] = d;
            }
            return found[0] != null;
        });
        Dialog dialog = found[0];
        // A null code presses the button without typing anything.
        if (code != null) ((TextView) dialog.findViewById(field)).setText(code);
        dialog.findViewById(button).performClick();
        waitFor(() -> true);
        return dialog;
    }

    /** Generate bill: last month's code (a wrong one is refused), then the latest, then the bill for the units between them opens. */
    @Test
    public void abCodesGenerateTheMeterBill() throws Exception {
        openRecharge("\"generateBill_using_AbCode\":1");
        TextView bill = hub.findViewById(R.id.downloadBillTextView);
        assertEquals("Generate bill", bill.getText().toString());
        // The bill is written as a file, so storage permission is granted first, and a registered
        // PDF viewer gives the view intent something to resolve to.
        shadowOf(hub.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName viewer = new ComponentName("pdf.viewer", "pdf.viewer.View");
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        shadowOf(hub.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(hub.getPackageManager()).addIntentFilterForActivity(viewer, pdf);
        bill.performClick();
        // LATEST is typed where last month's code is asked for, so the app must refuse it; the
        // dialog's message names the reading it wants.
        Dialog last = enter(R.id.ab_code_edit_text, LATEST, R.id.verify_old_ab_code_button);
        assertEquals("Enter the AB code of your meter's reading of 2026-11-01", ((TextView) last.findViewById(R.id.ab_code_message_text_view)).getText().toString());
        waitFor(() -> "The AB code does not match the meter's reading of 2026-11-01".equals(ShadowToast.getTextOfLatestToast()));
        // With the right old code the flow moves on and asks for the new code, and then LATEST is
        // accepted.
        enter(R.id.ab_code_edit_text, OLD, R.id.verify_old_ab_code_button);
        enter(R.id.new_ab_code_edit_text, LATEST, R.id.generate_bill_button);
        // The last step shows both codes as text, with no field to fill, so only generate is
        // pressed.
        Dialog generate = enter(R.id.new_ab_code_text_view, null, R.id.generate_bill_button); // both codes shown
        assertEquals(OLD, ((TextView) generate.findViewById(R.id.old_ab_code_text_view)).getText().toString());
        waitFor(() -> "Download bill".contentEquals(bill.getText()));
        // The backend keeps one bill: 1350 − 1200 = 150 units at a grid rate of 8 gives 1200.
        assertEquals(1200f, server.store().table("meterBills").get(0).get("amount").getAsFloat(), 0f); // 150 units at 8
        Intent[] opened = new Intent[1];
        // The finished bill opens as a PDF view intent. It is polled because the download ends
        // some time after the button text changes.
        waitFor(() -> (opened[0] = shadowOf(hub).getNextStartedActivity()) != null);
        assertEquals("application/pdf", opened[0].getType());
        assertTrue(Files.readString(new ApiClient(hub).getMeterBillFile().toPath()).contains("Amount Rs 1200"));
    }

    /** With AB codes on the payment page, a recharge asks for the latest reading's code: last month's is refused, the latest opens the payment modes. */
    @Test
    public void rechargeAsksForTheLatestAbCode() throws Exception {
        openRecharge("\"show_AbCode_paymentPage\":1");
        ((TextView) hub.findViewById(R.id.et_recharge_amount)).setText("500");
        hub.findViewById(R.id.tv_recharge_button).performClick();
        // Here the code is checked against the latest reading, so last month's code is refused.
        enter(R.id.new_ab_code_edit_text, OLD, R.id.generate_bill_button);
        waitFor(() -> "The AB code does not match the meter's reading of 2026-12-01".equals(ShadowToast.getTextOfLatestToast()));
        enter(R.id.new_ab_code_edit_text, LATEST, R.id.generate_bill_button);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PaymentModeDialog);
    }
}
