/*
 * Robolectric tests drive the profile tab of the home screen and the screens its options open,
 * against a backend server started before each test and stopped after it, with a user signed in.
 * Most tests seed records into the server's store, tap through real views and dialogs, then wait
 * until the store or the UI shows the expected change. The helpers profileTab, openOption,
 * documentTypes and tapType are chained: a test opens an option, builds the started activity from
 * the returned intent, and feeds picked files back through receiveResult. The family SOS test
 * instead enters through the messaging service and a database status node.
 */
package com.app.nobrokerhood.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.backend.Store.rec;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.ActivityAddRentalAgreement;
import com.app.nobrokerhood.activities.EditMyProfileActivity;
import com.app.nobrokerhood.activities.FamilySosActivity;
import com.app.nobrokerhood.activities.HomeActivity;
import com.app.nobrokerhood.activities.HybridGenericActivity;
import com.app.nobrokerhood.activities.MyDocumentActivity;
import com.app.nobrokerhood.activities.MyFamilyMemberActivity;
import com.app.nobrokerhood.activities.MyFlatsActivity;
import com.app.nobrokerhood.activities.OnBoardingActivity;
import com.app.nobrokerhood.activities.VehicleListActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.fragments.DocumentTypeDialogFragment;
import com.app.nobrokerhood.fragments.HybridWebFragment;
import com.app.nobrokerhood.fragments.ProfileDetailFragment;
import com.app.nobrokerhood.notifications.DoorFirebaseMessagingService;
import com.app.nobrokerhood.utilities.AppUtils;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubs.backend.BackendServer;

/** The profile tab and the screens its options open (flats, family, tenants, documents, vehicles), family SOS. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Replaced in setUp before every test and stopped in tearDown, so no store contents carry over
     * between tests.
     */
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

    /** The home screen on its profile tab. */
    private static HomeActivity profileTab() {
        // Builds a fresh home screen each call, so state from an earlier profileTab call in the
        // same test is not reused.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        home.bottomNavigation.setSelectedItemId(R.id.action_item3);
        // Runs the queued main-looper work so the fragment for the selected tab is attached before
        // callers look it up in frame_layout.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The profile tab of the home screen, its option titles, and the intent that tapping the titled option starts. */
    private static Intent openOption(List<String> titles, String title) {
        HomeActivity home = profileTab();
        ProfileDetailFragment profile = (ProfileDetailFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        RecyclerView options = profile.getView().findViewById(R.id.rv_profile);
        // A RecyclerView only binds holders for rows it has laid out, so the list is given 5000 px
        // of height; otherwise findViewHolderForAdapterPosition returns null for rows past the
        // screen.
        options.measure(0, 0);
        options.layout(0, 0, 1080, 5000);
        int at = -1;
        for (int i = 0; i < options.getAdapter().getItemCount(); i++) {
            TextView row = options.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_title_profile);
            titles.add(row.getText().toString());
            // If the title occurs twice, the last match wins, because at is overwritten on each
            // equal row.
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
        // The titles list is filled as a side effect of opening My details, so one pass over the
        // rows serves both checks.
        Intent details = openOption(titles, "My details");
        // MY_ORDER is dropped while the society has no order page.
        assertFalse(titles.contains("My orders"));
        assertTrue(titles.contains("My flats") && titles.contains("Documents"));
        assertEquals(EditMyProfileActivity.class.getName(), details.getComponent().getClassName());

        EditMyProfileActivity edit = Robolectric.buildActivity(EditMyProfileActivity.class, details).setup().get();
        assertEquals("asha.rao@example.com", ((TextView) edit.findViewById(R.id.mailIdTextView)).getText().toString());
        // Opens the name dialog; the latest dialog is then cast to the AppCompat AlertDialog to
        // reach its custom name field.
        edit.findViewById(R.id.linearLayoutNameEdit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextName)).setText("Asha Rao");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server record for user u1 changes only after the dialog's positive button sends the
        // new name, so the test waits on the store before checking the screen.
        TestSupport.waitFor(() -> "Asha Rao".equals(server.store().byId("users", "u1").get("name").getAsString()));
        assertEquals("Asha Rao", ((TextView) edit.findViewById(R.id.nameTextView)).getText().toString());
    }
    @Test
    public void tenantFlatIsDeletedAfterConfirmationAndDeletingTheLastFlatSignsOut() throws Exception {
        // Adds a tenant residency in apartment a6 next to the seeded a1, so the flats list has two
        // flats plus the add-flat row.
        server.store().insert("residents", rec("userId", "u1", "apartmentId", "a6", "ownershipType", "TENANT", "occupancyStatus", "SELF", "state", "APPROVED"));
        // Signs in again after the insert; setUp's sign-in ran before the tenant row existed.
        TestSupport.signIn();
        MyFlatsActivity flats = Robolectric.buildActivity(MyFlatsActivity.class).setup().get();
        RecyclerView list = flats.findViewById(R.id.flatsRecyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        // Row 0 is A-101 and row 1 is the tenant flat; a parking value of "--" is what the row
        // shows when no parking is stored.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("1-001, Green Park Residency", ((TextView) row.findViewById(R.id.flatName)).getText().toString());
        assertEquals("--", ((TextView) row.findViewById(R.id.textViewParking)).getText().toString());
        row.findViewById(R.id.imageViewDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.buttonDelete).performClick();
        // Deleting the tenant flat leaves exactly one residency for u1, which the next line checks
        // is a1.
        TestSupport.waitFor(() -> server.store().where("residents", "userId", "u1").size() == 1);
        assertEquals("a1", server.store().where("residents", "userId", "u1").get(0).get("apartmentId").getAsString());
        // A-101 and the add-flat row stay; then the owner deletes the last flat (no confirmation) and is sent out to sign in again.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // While a flat remains, deletion starts no activity, which sets it apart from the
        // last-flat case below.
        assertNull(shadowOf(flats).getNextStartedActivity());
        // Lays the list out again after the adapter shrank, so the holder at position 0 is bound
        // to the remaining flat.
        list.layout(0, 0, 1080, 5000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageViewDelete).performClick();
        // peek leaves the intent queued, so getNextStartedActivity below can still read it.
        TestSupport.waitFor(() -> shadowOf(flats).peekNextStartedActivity() != null);
        assertTrue(server.store().where("residents", "userId", "u1").isEmpty());
        Intent next = shadowOf(flats).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        // The onboarding intent must carry gotoLoginScreen for the user to be sent to sign in.
        assertTrue(next.hasExtra("gotoLoginScreen"));
    }
    /** The next activity that the screen started with the action (camera, picker), skipping others. */
    private static Intent started(Activity from, String action) {
        Intent next;
        while (!action.equals((next = shadowOf(from).getNextStartedActivity()).getAction())) ;
        return next;
    }

    /** My documents from the profile tab (home preloads the seed's document types), with the type list open. */
    private static MyDocumentActivity documentTypes() throws Exception {
        Intent open = openOption(new ArrayList<>(), "Documents");
        // The add button relies on the four document types that the home screen loaded into
        // AppUtils, so the test waits for them before building the screen.
        TestSupport.waitFor(() -> AppUtils.getInstance().getDocumentTypes().size() == 4);
        MyDocumentActivity documents = Robolectric.buildActivity(MyDocumentActivity.class, open).setup().get();
        documents.findViewById(R.id.addDocumentTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return documents;
    }

    private static void tapType(MyDocumentActivity documents, int position) {
        // The type list is the dialog fragment registered under the tag
        // "DocumentTypeDialogFragment".
        DocumentTypeDialogFragment types = (DocumentTypeDialogFragment) documents.getSupportFragmentManager().findFragmentByTag("DocumentTypeDialogFragment");
        TestSupport.tapRow(types.getView().findViewById(R.id.documentTypeRecyclerView), position);
    }

    @Test
    public void documentOfThePickedTypeIsUploadedForTheFlat() throws Exception {
        MyDocumentActivity documents = documentTypes();
        // Position 0 is the AADHAAR type, which a later assertion reads back from the stored
        // upload.
        tapType(documents, 0);
        Intent picker = started(documents, Intent.ACTION_CHOOSER);
        // Hands the screen the chooser's result as if a content Uri for a picture had been picked.
        shadowOf(documents).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(TestSupport.picture("aadhaar.jpg")));
        TestSupport.waitFor(() -> server.store().first("uploads", "type", "AADHAAR") != null);
        // The upload is tied to the signed-in flat a1 through its identifier field.
        assertEquals("a1", server.store().first("uploads", "type", "AADHAAR").get("identifier").getAsString());
    }

    @Test
    public void documentThatAFileManagerHandsBackAsAFileIsUploaded() throws Exception {
        MyDocumentActivity documents = documentTypes();
        tapType(documents, 0);
        // A file manager's file:// Uri: the resolver knows no type for it.
        File file = new File(documents.getCacheDir(), "aadhaar.jpg");
        Files.write(file.toPath(), TestSupport.jpeg());
        shadowOf(documents).receiveResult(started(documents, Intent.ACTION_CHOOSER), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        TestSupport.waitFor(() -> server.store().first("uploads", "type", "AADHAAR") != null);
    }

    /** The count that the profile tab's titled option shows, once its list is laid out (null while it shows none). */
    private static String countOf(RecyclerView options, String title) {
        options.measure(0, 0);
        options.layout(0, 0, 1080, 5000);
        for (int i = 0; i < options.getAdapter().getItemCount(); i++) {
            View row = options.findViewHolderForAdapterPosition(i).itemView;
            TextView count = row.findViewById(R.id.tv_count_profile);
            if (title.equals(((TextView) row.findViewById(R.id.tv_title_profile)).getText().toString())) {
                // A hidden count reads as null, the same as a missing title, so callers cannot
                // tell the two apart.
                return count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
            }
        }
        return null;
    }

    @Test
    public void profileTabCountsTheStoredDocumentsWithoutAnError() throws Exception {
        MyDocumentActivity documents = documentTypes();
        tapType(documents, 0);
        shadowOf(documents).receiveResult(started(documents, Intent.ACTION_CHOOSER), Activity.RESULT_OK, new Intent().setData(TestSupport.picture("aadhaar.jpg")));
        TestSupport.waitFor(() -> server.store().first("uploads", "type", "AADHAAR") != null);
        // A new home screen is opened, so the Documents count is fetched again after the upload is
        // stored.
        RecyclerView options = profileTab().getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView().findViewById(R.id.rv_profile);
        TestSupport.waitFor(() -> "1 Document".equals(countOf(options, "Documents")));
        // The count must load without the generic error toast ever having been shown during the
        // test.
        assertFalse(ShadowToast.showedToast("Something went wrong"));
    }

    /** Picks the date in the date picker that the field opens. */
    private static void pickDate(View field, Calendar date) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH and the picker's month are both zero-based, so the value passes through
        // unchanged.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // The positive button fires the date-set listener; the idle then lets the field update
        // before the next pick.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rentalAgreementWithItsDatesAndAFileIsStoredAndListed() throws Exception {
        // Camera and storage permissions are granted up front, so attaching a file does not stop
        // at a permission prompt.
        shadowOf(DoorAppController.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyDocumentActivity documents = documentTypes();
        // Position 2 is the rental agreement type, which opens its own screen for a result instead
        // of a picker.
        tapType(documents, 2);
        ShadowActivity.IntentForResult next = shadowOf(documents).getNextStartedActivityForResult();
        // 1111 is the request code that the documents screen starts the agreement screen with; it
        // is checked before the result is routed back at the end of the test.
        assertEquals(1111, next.requestCode);
        ActivityAddRentalAgreement add = Robolectric.buildActivity(ActivityAddRentalAgreement.class, next.intent).setup().get();
        Calendar end = Calendar.getInstance();
        // The end date is one year after today, and the start date picked below is today.
        end.add(Calendar.YEAR, 1);
        pickDate(add.findViewById(R.id.edt_start_date), Calendar.getInstance());
        pickDate(add.findViewById(R.id.edt_end_date), end);
        add.findViewById(R.id.tv_add_more).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2); // Attach File
        shadowOf(add).receiveResult(started(add, Intent.ACTION_CHOOSER), Activity.RESULT_OK, new Intent().setData(TestSupport.picture("lease.pdf")));
        add.findViewById(R.id.btn_add_and_save).performClick();
        // The screen finishes only after save succeeds, so isFinishing signals that the agreement
        // was stored.
        TestSupport.waitFor(add::isFinishing);
        JsonObject stored = server.store().first("rentalAgreements", "apartmentId", "a1");
        // The server stores dates as dd/MM/yyyy text, so the expected end date is formatted the
        // same way.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(end.getTime()), stored.get("endDate").getAsString());
        // Passes the agreement screen's result code and intent back to the documents screen, which
        // then lists the one stored agreement.
        shadowOf(documents).receiveResult(next.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        RecyclerView list = documents.findViewById(R.id.documentRecyclerView);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void myVehiclesShowsEachVehiclesNumber() throws Exception {
        server.store().insert("vehicles", rec("apartmentId", "a1", "type", "CAR", "number", "KA01AB1234"));
        server.store().insert("vehicles", rec("apartmentId", "a1", "type", "BIKE", "number", "KA05XY9876"));
        // The a5 vehicle belongs to another flat; the list of 2 checked below shows that only flat
        // a1's vehicles appear.
        server.store().insert("vehicles", rec("apartmentId", "a5", "type", "CAR", "number", "KA03CD4321"));
        VehicleListActivity vehicles = Robolectric.buildActivity(VehicleListActivity.class, openOption(new ArrayList<>(), "My vehicles")).setup().get();
        RecyclerView list = vehicles.findViewById(R.id.vehicleRecyclerView);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < 2; i++) {
            // Vehicles appear in insertion order: CAR KA01AB1234 first, then BIKE KA05XY9876.
            assertEquals(i == 0 ? "KA01AB1234" : "KA05XY9876",
                    ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.vehicleNumberTextView)).getText().toString());
        }
    }

    @Test
    public void profilePhotoFromTheCameraAndFromTheGalleryIsUploaded() throws Exception {
        shadowOf(DoorAppController.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = profileTab();
        View photo = home.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView().findViewById(R.id.profileImageView);
        // The waits below read this record object, so they rely on the store changing this same
        // object when the photo is saved.
        JsonObject user = server.store().byId("users", "u1");
        // As on a device, the public Pictures folder lies in the external storage that the app's FileProvider serves.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        photo.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = started(home, MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its picture to the file that the app's Uri names (FileProvider's "external" root).
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The first path segment names the FileProvider root, so the rest of the path is relative
        // to external storage.
        assertEquals("external", output.getPathSegments().get(0));
        // Maps the Uri path onto a real file, for example "/external/x/y.jpg" to external storage
        // plus "x/y.jpg", and writes a JPEG there as the camera would.
        Files.write(new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length())).toPath(), TestSupport.jpeg());
        // The result carries no data, because a camera that is given EXTRA_OUTPUT writes to that
        // file instead.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> user.has("photo") && user.get("photo").getAsString().startsWith("http://127.0.0.1/uploads/"));
        String fromCamera = user.get("photo").getAsString();
        photo.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(home).receiveResult(started(home, Intent.ACTION_GET_CONTENT), Activity.RESULT_OK, new Intent().setData(TestSupport.picture("me.jpg")));
        TestSupport.waitFor(() -> !fromCamera.equals(user.get("photo").getAsString()));
        // The gallery photo is the second upload (index 1), and it must be typed PROFILE_PIC.
        assertEquals("PROFILE_PIC", server.store().table("uploads").get(1).get("type").getAsString());
    }

    @Test
    public void whatsAppAlertsTurnedOnFromTheProfileTabAreStored() throws Exception {
        HomeActivity home = profileTab();
        SwitchCompat whatsApp = home.findViewById(R.id.switch_whats_app);
        // setChecked fires the switch's change listener, which stores the setting for person p1.
        whatsApp.setChecked(true);
        TestSupport.waitFor(() -> server.store().first("whatsApp", "personId", "p1") != null);
        assertEquals("true", server.store().first("whatsApp", "personId", "p1").get("status").getAsString());
    }

    /** What the web view gets for the page: the stand-in's answer to its URL. */
    private static String page(String url) throws Exception {
        HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, get.getResponseCode());
        assertTrue(get.getContentType().startsWith("text/html"));
        try (InputStream in = get.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void petsOpensThePetPage() throws Exception {
        HybridGenericActivity pets = Robolectric.buildActivity(HybridGenericActivity.class, openOption(new ArrayList<>(), "Pets")).setup().get();
        HybridWebFragment web = (HybridWebFragment) pets.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // The web view's URL is null until loading starts, so the test waits before reading the
        // fragment's URL.
        TestSupport.waitFor(() -> web.webView.getUrl() != null);
        assertTrue(page(web.getUrl()).contains("<h1>Pets</h1>"));
    }

    @Test
    public void familySosPushOpensTheAlertWithTheGuardsAcknowledgementAndCancelCloses() throws Exception {
        // The SOS is raised by u2, another member of flat a1, so user u1 receives it as a family
        // alert.
        JsonObject sos = server.store().insert("sos", rec("userId", "u2", "apartmentId", "a1", "societyId", "s1",
                "emergencyType", "MEDICAL_HEALTH", "status", "REQUESTED"));
        String id = sos.get("id").getAsString();
        DoorFirebaseMessagingService service = Robolectric.setupService(DoorFirebaseMessagingService.class);
        // A push with deepLink sos/requested makes the service start the alert screen from the
        // application context, where the next line finds it.
        service.onMessageReceived(sosPush("0:m-41", "sos/requested", id));
        Intent next = shadowOf(DoorAppController.getInstance()).getNextStartedActivity();
        assertEquals(FamilySosActivity.class.getName(), next.getComponent().getClassName());
        FamilySosActivity alert = Robolectric.buildActivity(FamilySosActivity.class, next).setup().get();
        TextView ack = alert.findViewById(R.id.acknowledgeTextView);
        Thread.sleep(300); // the screen's first read of the SOS: not acknowledged yet
        TestSupport.waitFor(() -> true);
        // The acknowledgement line stays hidden while the record's status is REQUESTED.
        assertEquals(View.GONE, ack.getVisibility());
        // Then the guard's device acknowledges: the record and the database status node.
        sos.addProperty("acknowledgerName", "Ravi Kumar");
        sos.addProperty("status", "ACKNOWLEDGED");
        // The record is changed first so that the screen's next read finds the guard's name, then
        // the status node changes to ACKNOWLEDGED.
        FirebaseDatabase.getInstance().getReference("society/s1/sos/" + id + "/status").setValue("ACKNOWLEDGED");
        TestSupport.waitFor(() -> ack.getVisibility() == View.VISIBLE);
        assertEquals("Ravi Kumar (security) has acknowledged the SOS", ack.getText().toString());
        // A second push with its own message id and deepLink sos/cancelled for the same SOS id
        // closes the open alert once the looper has run.
        service.onMessageReceived(sosPush("0:m-42", "sos/cancelled", id));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alert.isFinishing());
    }

    private static RemoteMessage sosPush(String messageId, String deepLink, String sosId) {
        // Builds a GENERAL-type data message whose deepLink and sosId fields select the screen and
        // the SOS record.
        return new RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId(messageId).addData("messageType", "GENERAL")
                .addData("title", "SOS").addData("bigMessage", "Medical emergency at A-101").addData("smallMessage", "SOS")
                .addData("deepLink", deepLink).addData("sosId", sosId).build();
    }
    @Test
    public void familyMemberWithAPhoneIsReInvited() throws Exception {
        // The member has a phone number, which is what the re-invite option needs; the returned
        // object is watched for the server's reinvitedOn field.
        JsonObject meera = server.store().insert("family", rec("ownerUserId", "u1", "name", "Meera Rao", "phone", "9876500001", "code", "482913"));
        // Signs in again after the insert; setUp's sign-in ran before the family member existed.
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
