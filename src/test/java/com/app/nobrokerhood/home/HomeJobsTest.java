/*
 * Exercises what the home screen does beyond its tile grid: switching flats, club consent, the
 * parcel banner, the notice badge, the start-up refresh, reopening an unanswered approval, back
 * handling, and the update, notification and WhatsApp prompts. Each test seeds the stub backend or
 * local preferences, signs in, starts HomeActivity through startHome and drives it. Dialogs are
 * located by a visible text through shown, buttons are pressed by label through tap, and launched
 * screens are picked out of Robolectric's started-activity queue through started.
 */
package com.app.nobrokerhood.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.backend.Store.rec;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.HomeActivity;
import com.app.nobrokerhood.activities.NotificationActivityForApproval;
import com.app.nobrokerhood.activities.VisitorsActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.fragments.GridMenuFragment;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import stubs.backend.BackendServer;
import stubs.backend.Store;

/** What the home screen does around its tile grid. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private BackendServer server;
    /**
     * The application singleton serves as the Context for PreferenceStore and as the
     * ContextWrapper whose started activities are read when a screen is launched from outside
     * HomeActivity.
     */
    private final DoorAppController app = DoorAppController.getInstance();

    @Before
    public void setUp() throws Exception {
        // Sign-in is left to each test, since several seed backend records that must exist before
        // signing in.
        server = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static HomeActivity startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        // Runs the tasks that setup() left posted, so start-up dialogs and the first tab exist
        // when startHome returns.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The showing dialog with a view reading text, or null. */
    private static Dialog shown(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // getShownDialogs keeps dialogs that were shown earlier, so isShowing drops ones that
            // have since closed; the text is searched in each dialog's whole view tree.
            if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null) return d;
        }
        return null;
    }

    private static View find(View v, String text) {
        // Depth-first search for a TextView whose text equals the argument exactly; Button is a
        // TextView subclass, so buttons match by label. The first hit is returned, or null when
        // nothing matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void tap(Dialog dialog, String label) {
        // If the label is absent, find returns null and the click throws, failing the test; the
        // idle then lets the click's posted work run.
        find(dialog.getWindow().getDecorView(), label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call takes the oldest queued intent; non-matching ones are thrown away until one passes
     * the predicate, and null comes back once the queue is empty.
     */
    private static Intent started(ContextWrapper from, Predicate<Intent> which) {
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null && !which.test(next)) ;
        return next;
    }

    /** Taps the address and picks the flat from the popup it opens. */
    private static void pickFlat(HomeActivity home, String title) {
        // The address bar opens a popup in its own window rather than inside the activity's view
        // tree.
        home.findViewById(R.id.addressRelativeLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The newest view added to the window manager is the popup just opened, so the list is
        // searched for in the last entry.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(home.getWindowManager())).getViews();
        AbsListView list = (AbsListView) findList(windows.get(windows.size() - 1));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The popup's adapter holds MenuItems; every item whose title matches is clicked, with
            // its position also passed as the item id.
            if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString())) list.performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findList(View v) {
        if (v instanceof AbsListView) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findList(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void addressPopupSwitchesToAnotherFlat() throws Exception {
        // A second approved flat for u1 gives the popup an entry to switch to; a6 belongs to
        // society s2, as checked below.
        server.store().insert("residents", rec("userId", "u1", "apartmentId", "a6", "ownershipType", "OWNER", "state", "APPROVED"));
        TestSupport.signIn();
        HomeActivity home = startHome();
        pickFlat(home, "1-001, Block 1, Green Park Residency");
        // The popup title separates the society with a comma, the address bar with a dash; the
        // switch must also update the society id, the controller's apartment and the selected
        // apartment.
        assertEquals("1-001, Block 1 - Green Park Residency", ((TextView) home.findViewById(R.id.textViewAddress)).getText().toString());
        assertEquals("s2", AppUtils.getInstance().getSocietyId(home));
        assertEquals("a6", app.getApartment().getId());
        assertEquals("a6", AppUtils.getInstance().getSelectedApartment().getId());
    }

    @Test
    public void clubFlatAsksForMembershipConsentAndContinueApprovesIt() throws Exception {
        Store store = server.store();
        // A CLUB society with one block and flat, plus u1's approved residence there with no
        // clubConsent field yet.
        store.insert("societies", rec("id", "s9", "name", "Lakeside Club", "societyType", "CLUB"));
        store.insert("blocks", rec("id", "b9", "societyId", "s9", "name", "Members"));
        store.insert("apartments", rec("id", "a9", "blockId", "b9", "name", "M-7"));
        JsonObject membership = store.insert("residents", rec("userId", "u1", "apartmentId", "a9", "state", "APPROVED"));
        TestSupport.signIn();
        HomeActivity home = startHome();
        pickFlat(home, "M-7 (Lakeside Club)");
        tap(shown("Club Membership"), "Continue");
        TestSupport.waitFor(() -> "Account Verified Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // membership is the record insert returned; clubConsent must be set on it once the success
        // toast appears.
        assertTrue(Store.flag(membership, "clubConsent"));
    }

    @Test
    public void parcelBannerCountsUncollectedParcelsOnHomesFirstOpeningAndOpensThem() throws Exception {
        // Three parcels for flat a1, two of them uncollected, so the banner must read 2.
        for (boolean collected : new boolean[]{false, false, true}) {
            server.store().insert("couriers", rec("societyId", "s1", "apartmentId", "a1", "collected", collected));
        }
        // Turns on COURIER_MANAGE for s1, the society whose parcels are counted.
        server.store().insert("societyFeatures", rec("societyId", "s1", "featureType", "COURIER_MANAGE", "enable", true));
        TestSupport.signIn();
        HomeActivity home = startHome();
        View banner = home.findViewById(R.id.rlCourierCount);
        TestSupport.waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("You have 2 parcels to collect", ((TextView) home.findViewById(R.id.tv_courier_text)).getText().toString());
        banner.performClick();
        Intent parcels = started(home, i -> VisitorsActivity.class.getName().equals(i.getComponent().getClassName()));
        // The parcels screen is VisitorsActivity opened on tab "2", passed as a string extra.
        assertEquals("2", parcels.getStringExtra("tab"));
    }

    @Test
    public void noticeBadgeShowsTheCountAgainWhenHomeComesBack() throws Exception {
        TestSupport.signIn();
        // The notice count is written under person p1 in the database before the screen is built.
        FirebaseDatabase.getInstance().getReference("person/p1/notice-count").setValue(3L);
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        // A full pause, stop, restart, start and resume cycle checks the badge is filled when home
        // comes back, not only on first creation.
        screen.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = screen.get().findViewById(R.id.nav_menu_recycler_view);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 5000);
        // Position 4 is the notice board tile, as HomeActivityTest also finds; its count view must
        // be visible and show 3.
        TextView badge = grid.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.itemCountTextView);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
    }

    @Test
    public void startUpRefreshesUserDataAndReferralData() throws Exception {
        TestSupport.signIn();
        // userVerified is turned off on the server after sign-in, so only a fetch made at start-up
        // can see it.
        server.store().byId("users", "u1").addProperty("userVerified", false);
        startHome();
        TestSupport.waitFor(() -> shown("Account not verified") != null);
        // The default of true makes this fail unless start-up wrote false into the preference.
        assertFalse(PreferenceStore.getInstance().getBoolean(app, "userVerifiedPref", true));
        // The referral screens read what the start-up fetch stored.
        TestSupport.waitFor(() -> PreferenceStore.getInstance().getString(app, "adminRefMetaData", "").contains("Refer your society"));
    }

    @Test
    public void approvalLeftUnansweredOpensAgainWhenHomeStarts() throws Exception {
        TestSupport.signIn();
        // The gate's push for a visitor waiting at the gate.
        Robolectric.setupService(DoorFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .setMessageId("0:m-v9").addData("messageType", "BUTTON").addData("title", "Ravi is at the gate").addData("uiData", "{}")
                .addData("identifier", "v9").addData("initiatedDate", String.valueOf(System.currentTimeMillis())).addData("button1", "{}").addData("button2", "{}")
                .addData("profile", "{\"profile\":[{\"person\":{\"name\":\"Ravi\",\"phone\":\"9000000001\"}}],\"visit\":{\"visitorName\":\"Ravi\"}}").build());
        // The null check skips intents without a component, such as implicit ones, instead of
        // throwing.
        Predicate<Intent> approval = i -> i.getComponent() != null && NotificationActivityForApproval.class.getName().equals(i.getComponent().getClassName());
        // The approval screen opens, and the resident closes it without answering.
        Robolectric.buildActivity(NotificationActivityForApproval.class, started(app, approval)).setup().get().findViewById(R.id.closeImageView).performClick();
        // A fresh home start; one second of main-looper time lets delayed start-up work run before
        // the queue is checked.
        startHome();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The app's queue is read, not home's, since the first approval screen was found there
        // too.
        Intent again = started(app, approval);
        assertNotNull("not opened again", again);
        NotificationActivityForApproval screen = Robolectric.buildActivity(NotificationActivityForApproval.class, again).setup().get();
        assertEquals("Ravi", ((TextView) screen.findViewById(R.id.visitorName)).getText().toString());
    }

    @Test
    public void backFromATabGoesHomeAndBackOnHomeAsksBeforeExit() throws Exception {
        TestSupport.signIn();
        HomeActivity home = startHome();
        home.bottomNavigation.setSelectedItemId(R.id.action_item4);
        shadowOf(Looper.getMainLooper()).idle();
        // With the More tab showing, back returns to the tile grid and keeps the activity running.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof GridMenuFragment);
        assertFalse(home.isFinishing());
        // On the grid, back raises an exit confirmation, and only its OK finishes the activity.
        home.onBackPressed();
        tap(shown("Are you sure you want to exit ?"), "OK");
        assertTrue(home.isFinishing());
    }

    @Test
    public void newerVersionPromptsAnUpdateThatOpensTheStore() throws Exception {
        TestSupport.signIn();
        // Storing a version one above the installed code makes the app look out of date.
        PreferenceStore.getInstance().putString(app, "appUpdateVersion", String.valueOf(AppUtils.getInstance().getAppVersionCode() + 1));
        HomeActivity home = startHome();
        tap(shown("App Update Available"), "Okay");
        Intent store = started(home, i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
    }

    @Test
    public void notificationsOffPromptAndBannerLeadToSystemSettings() throws Exception {
        TestSupport.signIn();
        // With notifications off in the shadowed NotificationManager, home shows its
        // NotificationDisabledDialogFragment on start.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        HomeActivity home = startHome();
        DialogFragment prompt = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("NotificationDisabledDialogFragment");
        // Deny closes the prompt and leaves a banner on home that can raise it again.
        prompt.getView().findViewById(R.id.denyTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.notificationAlertRelativeLayout).getVisibility());
        home.findViewById(R.id.notificationAlertRelativeLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The banner adds a new fragment under the same tag, so it is looked up again rather than
        // reusing the old reference.
        prompt = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("NotificationDisabledDialogFragment");
        prompt.getView().findViewById(R.id.allowTextView).performClick();
        Intent settings = started(home, i -> Settings.ACTION_APP_NOTIFICATION_SETTINGS.equals(i.getAction()));
        // Allow leads to the system's per-app notification settings for this package.
        assertEquals(home.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void whatsAppPromptNamesThePhoneAndTurnOnOpensTheProfileTab() throws Exception {
        // The consent prompt is turned on by this flag on the user record; the phone in its text
        // belongs to that user.
        server.store().byId("users", "u1").addProperty("showWhatsappConsentPopup", true);
        TestSupport.signIn();
        HomeActivity home = startHome();
        Dialog prompt = shown("Get instant updates and dues reminder on 9876543210");
        tap(prompt, "Turn on Alerts");
        assertFalse(prompt.isShowing());
        // Turn on Alerts closes the prompt and moves the bottom navigation to action_item3.
        assertEquals(R.id.action_item3, home.bottomNavigation.getSelectedItemId());
    }

    @Test
    public void dismissedWhatsAppPromptReturnsOnlyAfterItsFrequencyInDays() throws Exception {
        server.store().byId("users", "u1").addProperty("showWhatsappConsentPopup", true);
        TestSupport.signIn();
        String message = "Get instant updates and dues reminder on 9876543210";
        startHome();
        shown(message).findViewById(R.id.iv_cross).performClick();
        // After the cross closed it, a start right away must not show the prompt again.
        startHome();
        assertNull(shown(message));
        // The default frequency is 5 days.
        PreferenceStore.getInstance().putLong(app, "alertShownTime", System.currentTimeMillis() - 5 * 86400000L);
        startHome();
        assertNotNull(shown(message));
    }
}
