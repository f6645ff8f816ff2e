/*
 * Drives the home screen and web-page screens under Robolectric against a stub backend, which is
 * started with the user signed in before each test and stopped after it. Each test seeds store
 * tables such as short URLs, residents or what's-new records, builds an activity from an intent
 * and drains the main looper. It then asserts on the screens the activity started, on dialogs
 * found by tag, on toasts, or on the URL last loaded into a HybridWebFragment's WebView. Started
 * screens come from Robolectric's queue of started activities, and every read removes an entry, so
 * a screen that one search has passed over cannot be found by a later search.
 */
package com.app.nobrokerhood.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.HomeActivity;
import com.app.nobrokerhood.activities.HybridGenericActivity;
import com.app.nobrokerhood.activities.NoticeBoardActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.fragments.ChatFragment;
import com.app.nobrokerhood.fragments.HybridWebFragment;
import com.app.nobrokerhood.utilities.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;
import stubs.backend.Store;

/** Web pages and small home jobs: short links, what's new, sharing, polls, web payments, profile web rows. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
    /**
     * Target the seeded short URLs point at; the tests expect it to open the notice board screen.
     */
    private static final String NOTICE_LINK = "https://link.example/tenant/notice";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Every test gets a fresh backend, so rows one test inserts into the store never reach
        // another test.
        server = TestSupport.startBackend();
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed.
        server.stop();
    }

    private static HomeActivity home(Intent intent) {
        // setup() takes the activity through create, start and resume with this intent, and the
        // idle that follows runs everything posted to the main looper during startup before the
        // test looks.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static Fragment tab(HomeActivity home, int item) {
        // Selecting the item works as a tap would, and idling lets the resulting fragment change
        // commit before frame_layout is read.
        home.bottomNavigation.setSelectedItemId(item);
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** The first not yet seen screen started from the activity whose class or action is what. */
    private static Intent started(Activity activity, String what) {
        Intent next;
        // getNextStartedActivity removes each intent it returns, so intents that do not match are
        // gone for later calls, and null means the queue is empty. Because && binds tighter than
        // ||, an intent matches on its action, or else on an explicit component whose class name
        // equals what; a null component only skips the second check.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (what.equals(next.getAction()) || next.getComponent() != null && what.equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    private static String lastLoaded(HybridWebFragment web) {
        // String.valueOf turns the null URL of a WebView that never loaded into the text "null",
        // so contains() checks on the result never throw.
        return String.valueOf(shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void shortLinkOpensTheScreenItStandsFor() throws Exception {
        // Short-link id n1 maps to the notice link for society s1. The society-switch test below
        // uses s2 instead, and this record must open with no switch.
        server.store().insert("shortUrls", Store.rec("id", "n1", "url", NOTICE_LINK, "societyId", "s1", "apartmentId", "a1"));
        HomeActivity home = home(new Intent().putExtra("deeplink", "https://short.example/g/n1"));
        // waitFor repeats the check until it holds, because resolving the short link goes through
        // the backend.
        TestSupport.waitFor(() -> started(home, NoticeBoardActivity.class.getName()) != null);
    }

    @Test
    public void expiredShortLinkTellsTheUser() throws Exception {
        // The store has no shortUrls record with id gone, so the lookup can only fail.
        HomeActivity home = home(new Intent().putExtra("deeplink", "https://short.example/g/gone"));
        TestSupport.waitFor(() -> ShadowToast.showedToast("This link could not be opened"));
        // A link that fails leaves the user on the home screen; it does not close the activity.
        assertFalse(home.isFinishing());
    }

    @Test
    public void forumShortLinkOpensTheChatTab() throws Exception {
        // This record carries a forumId and no url, and that is what sends it to the chat tab and
        // not to a screen.
        server.store().insert("shortUrls", Store.rec("id", "f1", "forumId", "q1", "societyId", "s1"));
        HomeActivity home = home(new Intent().putExtra("deeplink", "https://link.example/app/f1"));
        TestSupport.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof ChatFragment);
        // The forum id is kept as pending on the app-wide controller and is not carried by an
        // intent, so the test reads it from there.
        assertEquals("q1", DoorAppController.getInstance().getPendingForumId());
    }

    @Test
    public void linkOfAnotherSocietyOpensOnceTheUserSwitches() throws Exception {
        // Gives u1 a second approved residency, in flat a6. Signing in again makes the app load
        // it, so the user now has the society the link points to.
        server.store().insert("residents", Store.rec("userId", "u1", "apartmentId", "a6", "ownershipType", "OWNER",
                "occupancyStatus", "SELF", "state", "APPROVED"));
        TestSupport.signIn();
        server.store().insert("shortUrls", Store.rec("id", "n2", "url", NOTICE_LINK, "societyId", "s2"));
        HomeActivity home = home(new Intent().putExtra("deeplink", "https://short.example/g/n2"));
        // The link's society s2 is not the selected one, so the activity asks with
        // ChangeSocietyDialog before opening anything.
        TestSupport.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("ChangeSocietyDialog") != null);
        DialogFragment ask = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ChangeSocietyDialog");
        assertEquals("1-001, Green Park Residency", ((TextView) ask.getView().findViewById(R.id.societyNameTextView)).getText().toString());
        // Nothing may open before the user confirms. This search also empties the queue, so the
        // later search sees only starts made after the confirm.
        assertNull(started(home, NoticeBoardActivity.class.getName()));

        ask.getView().findViewById(R.id.confirmTextView).performClick();
        TestSupport.waitFor(() -> started(home, NoticeBoardActivity.class.getName()) != null);
        // Confirming does two things: it opens the notice board and it makes s2 the selected
        // society.
        assertEquals("s2", AppUtils.getInstance().getSelectedSocietyId(home));
    }

    @Test
    public void whatsNewShowsOnceAndExploreOpensItsPage() throws Exception {
        // One what's-new record with an EXPLORE button; its hybridUrl holds a @hash marker that
        // the app must replace before opening the page.
        server.store().insert("whatsNew", Store.rec("id", "w1", "featureName", "PETS", "appVersionCode", 1, "title", "Pet care",
                "description", "Register your pets", "imageUrl", "", "activityName", "", "fragmentName", "", "buttonType", "EXPLORE",
                "buttonText", "", "successMsg", "", "hybridUrl", server.url() + "pets/@hash?openInHybrid=true", "bundle", "",
                "screenCount", "", "exploreButtonText", "See how"));
        HomeActivity home = home(new Intent());
        TestSupport.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("WhatsNewFragment") != null);
        DialogFragment news = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("WhatsNewFragment");
        assertEquals("Pet care", ((TextView) news.getView().findViewById(R.id.textWhatsNewTitle)).getText().toString());
        // Once the dialog has been shown, this preference key must hold false. The default of true
        // makes a key that was never written fail the assertion.
        assertFalse(PreferenceStore.getInstance().getBoolean(home, "w1267", true));

        news.getView().findViewById(R.id.textExploreNow).performClick();
        // Explore opens HybridGenericActivity. Its url extra keeps the pets/ path but no longer
        // has the @hash marker, and the URL itself is passed as the failure message.
        String url = started(home, HybridGenericActivity.class.getName()).getStringExtra("url");
        assertTrue(url, url.startsWith(server.url() + "pets/") && !url.contains("@hash"));
        // The tap is also logged to the backend as a wn_explore event, and the count must be
        // exactly one, not more.
        TestSupport.waitFor(() -> server.store().where("events", "event", "wn_explore").size() == 1);
    }

    @Test
    public void shareRowSendsTheAppText() throws Exception {
        HomeActivity home = home(new Intent());
        // The action_item4 tab holds the rv_more list, and row 3 is the share row.
        RecyclerView rows = tab(home, R.id.action_item4).getView().findViewById(R.id.rv_more);
        TestSupport.tapRow(rows, 3);
        // The share is an implicit ACTION_SEND intent, so it is matched by its action, not by a
        // class.
        Intent send = started(home, Intent.ACTION_SEND);
        assertEquals("text/plain", send.getType());
        assertEquals(home.getString(R.string.share_app_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pollsTabShowsThePollsPage() throws Exception {
        HomeActivity home = home(new Intent());
        // The action_item2 tab hosts a ViewPager, and index 2 (the third page) is polls.
        ViewPager pager = tab(home, R.id.action_item2).getView().findViewById(R.id.pager);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        HybridWebFragment polls = (HybridWebFragment) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        // The polls page's URL is the backend base URL followed by polls.
        assertEquals(server.url() + "polls", polls.getUrl());
        // Page events go out only once a page is loaded, so any load there is the page's, which waits for a web token.
        TestSupport.waitFor(() -> !TextUtils.isEmpty(polls.webView.getUrl()));
        // Once a page has loaded, the fragment must hold a non-empty web token.
        assertFalse(polls.getWebToken().isEmpty());
    }

    @Test
    public void webPagePaymentGoesToTheUpiAppAndItsAnswerBackToThePage() throws Exception {
        // HybridGenericActivity loads the url extra in a HybridWebFragment placed in frame_layout.
        HybridGenericActivity activity = Robolectric.buildActivity(HybridGenericActivity.class,
                new Intent().putExtra("url", server.url() + "pay?openInHybrid=true")).setup().get();
        HybridWebFragment web = (HybridWebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        TestSupport.waitFor(() -> !TextUtils.isEmpty(web.webView.getUrl()));
        // showLoader(false) marks the page ready, and initUPI is then called the way a call from
        // the page would arrive.
        web.showLoader(false);
        // Amount 500, payee address society@upi and transaction reference T42 must come back as
        // the am, pa and tr query parameters of the UPI deep link.
        web.initUPI("500", "society@upi", "T42");
        // The UPI app is started for a result, so the test reads it from the for-result queue, not
        // the plain started queue.
        ShadowActivity.IntentForResult upi = shadowOf(activity).getNextStartedActivityForResult();
        Uri pay = upi.intent.getData();
        assertEquals("society@upi", pay.getQueryParameter("pa"));
        assertEquals("T42", pay.getQueryParameter("tr"));
        assertEquals("500", pay.getQueryParameter("am"));
        // The UPI app (none here) answers; the test answers as it would for a payment not made.
        shadowOf(activity).receiveResult(upi.intent, Activity.RESULT_OK,
                new Intent().putExtra("response", "txnId=u1&txnRef=T42&Status=FAILURE&responseCode=ZD"));
        // The answer carries Status=FAILURE, so the fragment passes the outcome to the page by
        // loading a URL that contains upiPaymentFailed.
        TestSupport.waitFor(() -> lastLoaded(web).contains("upiPaymentFailed"));
    }

    @Test
    public void petsRowOpensThePetPage() throws Exception {
        HomeActivity home = home(new Intent());
        RecyclerView rows = tab(home, R.id.action_item3).getView().findViewById(R.id.rv_profile);
        TestSupport.tapRow(rows, 3);
        Intent page = started(home, HybridGenericActivity.class.getName());
        // The expected URL is written out in full here; it is not built from server.url() as in
        // the other tests.
        assertEquals("http://127.0.0.1:18080/web/webview-pet-management?openInHybrid=true", page.getStringExtra("url"));
    }
}
