package com.app.nobrokerhood.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.backend.Store.rec;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.activities.ActivityAddRentalAgreement;
import com.app.nobrokerhood.activities.FamilySosActivity;
import com.app.nobrokerhood.activities.MyDocumentActivity;
import com.app.nobrokerhood.activities.VehicleListActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.fragments.DocumentTypeDialogFragment;
import com.app.nobrokerhood.notifications.DoorFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.EditMyProfileActivity;
import com.app.nobrokerhood.activities.HomeActivity;
import com.app.nobrokerhood.activities.MyFamilyMemberActivity;
import com.app.nobrokerhood.activities.MyFlatsActivity;
import com.app.nobrokerhood.activities.OnBoardingActivity;
import com.app.nobrokerhood.fragments.ProfileDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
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
        Intent details = openOption(titles, "My details");
        // MY_ORDER is dropped while the society has no order page.
        assertFalse(titles.contains("My orders"));
        assertTrue(titles.contains("My flats") && titles.contains("Documents"));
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
    @Test
    public void tenantFlatIsDeletedAfterConfirmationAndDeletingTheLastFlatSignsOut() throws Exception {
        server.store().insert("residents", rec("userId", "u1", "apartmentId", "a6", "ownershipType", "TENANT", "occupancyStatus", "SELF", "state", "APPROVED"));
        TestSupport.signIn();
        MyFlatsActivity flats = Robolectric.buildActivity(MyFlatsActivity.class).setup().get();
        RecyclerView list = flats.findViewById(R.id.flatsRecyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("1-001, Green Park Residency", ((TextView) row.findViewById(R.id.flatName)).getText().toString());
        assertEquals("--", ((TextView) row.findViewById(R.id.textViewParking)).getText().toString());
        row.findViewById(R.id.imageViewDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.buttonDelete).performClick();
        TestSupport.waitFor(() -> server.store().where("residents", "userId", "u1").size() == 1);
        assertEquals("a1", server.store().where("residents", "userId", "u1").get(0).get("apartmentId").getAsString());
        // A-101 and the add-flat row stay; then the owner deletes the last flat (no confirmation) and is sent out to sign in again.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertNull(shadowOf(flats).getNextStartedActivity());
        list.layout(0, 0, 1080, 5000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageViewDelete).performClick();
        TestSupport.waitFor(() -> shadowOf(flats).peekNextStartedActivity() != null);
        assertTrue(server.store().where("residents", "userId", "u1").isEmpty());
        Intent next = shadowOf(flats).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("gotoLoginScreen"));
    }
    @Test
    public void myDocumentsListsTheFlatsFilesAndRentalAgreementOpensItsScreen() throws Exception {
        JsonArray files = new JsonArray();
        files.add("http://127.0.0.1/uploads/rental/lease.pdf");
        server.store().insert("rentalAgreements", rec("apartmentId", "a1", "startDate", "2026-01-01", "endDate", "2026-12-31", "files", files));
        // The document types that the home screen preloads.
        PreferenceStore.getInstance().putString(DoorAppController.getInstance(), "document_verification_type_api",
                "[{\"id\":\"AADHAAR\",\"displayName\":\"Aadhaar\"},{\"id\":\"RENTAL_AGREEMENT\",\"displayName\":\"Rental Agreement\"}]");
        MyDocumentActivity documents = Robolectric.buildActivity(MyDocumentActivity.class).setup().get();
        RecyclerView list = documents.findViewById(R.id.documentRecyclerView);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, documents.findViewById(R.id.emptyTextView).getVisibility());
        documents.findViewById(R.id.addDocumentTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DocumentTypeDialogFragment types = (DocumentTypeDialogFragment) documents.getSupportFragmentManager().findFragmentByTag("DocumentTypeDialogFragment");
        TestSupport.tapRow(types.getView().findViewById(R.id.documentTypeRecyclerView), 1);
        ShadowActivity.IntentForResult next = shadowOf(documents).getNextStartedActivityForResult();
        assertEquals(ActivityAddRentalAgreement.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1111, next.requestCode);
    }

    @Test
    public void myVehiclesShowsOneRowPerVehicleOfTheFlat() throws Exception {
        server.store().insert("vehicles", rec("apartmentId", "a1", "type", "CAR", "number", "KA01AB1234"));
        server.store().insert("vehicles", rec("apartmentId", "a1", "type", "BIKE", "number", "KA05XY9876"));
        server.store().insert("vehicles", rec("apartmentId", "a5", "type", "CAR", "number", "KA03CD4321"));
        VehicleListActivity vehicles = Robolectric.buildActivity(VehicleListActivity.class).setup().get();
        RecyclerView list = vehicles.findViewById(R.id.vehicleRecyclerView);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, vehicles.findViewById(R.id.emptyTextView).getVisibility());
    }

    @Test
    public void familySosPushOpensTheAlertWithTheGuardsAcknowledgementAndCancelCloses() throws Exception {
        JsonObject sos = server.store().insert("sos", rec("userId", "u2", "apartmentId", "a1", "societyId", "s1",
                "emergencyType", "MEDICAL_HEALTH", "status", "ACKNOWLEDGED", "acknowledgerName", "Ravi Kumar"));
        String id = sos.get("id").getAsString();
        DoorFirebaseMessagingService service = Robolectric.setupService(DoorFirebaseMessagingService.class);
        service.onMessageReceived(sosPush("0:m-41", "sos/requested", id));
        Intent next = shadowOf(DoorAppController.getInstance()).getNextStartedActivity();
        assertEquals(FamilySosActivity.class.getName(), next.getComponent().getClassName());
        FamilySosActivity alert = Robolectric.buildActivity(FamilySosActivity.class, next).setup().get();
        TextView ack = alert.findViewById(R.id.acknowledgeTextView);
        TestSupport.waitFor(() -> ack.getVisibility() == View.VISIBLE);
        assertEquals("Ravi Kumar (security) has acknowledged the SOS", ack.getText().toString());
        service.onMessageReceived(sosPush("0:m-42", "sos/cancelled", id));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alert.isFinishing());
    }

    private static RemoteMessage sosPush(String messageId, String deepLink, String sosId) {
        return new RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId(messageId).addData("messageType", "GENERAL")
                .addData("title", "SOS").addData("bigMessage", "Medical emergency at A-101").addData("smallMessage", "SOS")
                .addData("deepLink", deepLink).addData("sosId", sosId).build();
    }
    @Test
    public void familyMemberWithAPhoneIsReInvited() throws Exception {
        JsonObject meera = server.store().insert("family", rec("ownerUserId", "u1", "name", "Meera Rao", "phone", "9876500001", "code", "482913"));
        TestSupport.signIn();
        Intent open = openOption(new ArrayList<>(), "Family members");
        MyFamilyMemberActivity family = Robolectric.buildActivity(MyFamilyMemberActivity.class, open).setup().get();
        RecyclerView list = family.findViewById(R.id.familyRecyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Meera Rao", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
        row.findViewById(R.id.reinviteLinearLayout).performClick();
        TestSupport.waitFor(() -> meera.has("reinvitedOn"));
    }
}
