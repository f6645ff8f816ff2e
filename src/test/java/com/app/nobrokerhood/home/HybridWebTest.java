/*
 * Drives the hybrid web screen under Robolectric against a local backend that each test starts and
 * signs into, then checks results in the backend's store tables and in the WebView's shadow. Tests
 * build HybridGenericActivity with a "url" extra and reach the HybridWebFragment held in
 * frame_layout. Token fetches and page loads finish asynchronously, so every outcome is polled
 * with TestSupport.waitFor rather than asserted straight after the action. Row counts in the
 * webTokens, tokens and consents tables are read against the server created for that test alone.
 */
package com.app.nobrokerhood.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.HybridGenericActivity;
import com.app.nobrokerhood.fragments.HybridWebFragment;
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

/** The web screen opens its page; the bridge's refresh-token call asks consent, stores it, then hands the page a partner token. */
@RunWith(RobolectricTestRunner.class)
public class HybridWebTest {
    /**
     * Created fresh in setUp for every test, so counts such as one consent or two tokens are
     * relative to that test's own server.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed or not, so no server from one test carries over into the
        // next.
        server.stop();
    }

    /**
     * setup() runs create, start and resume, so the fragment's view and its WebView exist when
     * this returns.
     */
    private HybridGenericActivity open(String url) {
        return Robolectric.buildActivity(HybridGenericActivity.class,
                new Intent().putExtra("url", url)).setup().get();
    }

    @Test
    public void webScreenLoadsItsPageAfterGettingAWebToken() throws Exception {
        String url = server.url() + "page?openInHybrid=true";
        // Started, not yet resumed and shown: the lifecycle events the page gets once shown would replace the last loaded url.
        HybridGenericActivity activity = Robolectric.buildActivity(HybridGenericActivity.class,
                new Intent().putExtra("url", url)).create().start().get();
        WebView web = activity.findViewById(R.id.webView);
        // Loading waits on the web-token fetch, so an immediate check would see no load yet; the
        // poll ends only once the shadow reports exactly this url.
        TestSupport.waitFor(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
        HybridWebFragment fragment = (HybridWebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // The first webTokens row is the token the server issued, so equality shows the fragment
        // kept the token it fetched before loading the page.
        assertEquals(Store.str(server.store().table("webTokens").get(0), "token"), fragment.getWebToken());
    }

    @Test
    public void refreshTokenAsksConsentOnceThenSendsPartnerToken() throws Exception {
        HybridGenericActivity activity = open(server.url() + "partner?openInHybrid=true");
        HybridWebFragment web = (HybridWebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // Calls the bridge method directly, as the page's script would; the second argument
        // reappears below as the stored consent's consentMode.
        web.getRefreshToken("NOBROKER", "HOOD");
        // The dialog is added by a fragment transaction after a server round trip, so it is waited
        // for by its tag before being read.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ShowConsentDialog") != null);
        DialogFragment consent = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ShowConsentDialog");
        ((AppCompatCheckBox) consent.getView().findViewById(R.id.cb_tnc)).setChecked(true);
        // The terms box is ticked first so that continuing records an agreement rather than being
        // held back.
        consent.getView().findViewById(R.id.tv_continue).performClick();

        List<JsonObject> tokens = server.store().table("tokens");
        // String.valueOf turns a null last url (nothing loaded yet) into text, so contains can run
        // before the first load without throwing.
        TestSupport.waitFor(() -> !tokens.isEmpty()
                && String.valueOf(shadowOf(web.webView).getLastLoadedUrl()).contains(Store.str(tokens.get(0), "token")));
        List<JsonObject> consents = server.store().table("consents");
        // Exactly one consent row, marked AGREE with mode HOOD, shows the single tick was stored
        // once.
        assertEquals(1, consents.size());
        assertEquals("AGREE", Store.str(consents.get(0), "consent"));
        assertEquals("HOOD", Store.str(consents.get(0), "consentMode"));

        // A second refresh must issue a second token without asking again, since consent is now on
        // record.
        web.getRefreshToken("NOBROKER", "HOOD");
        TestSupport.waitFor(() -> server.store().table("tokens").size() == 2);
        Fragment again = activity.getSupportFragmentManager().findFragmentByTag("ShowConsentDialog");
        // After dismissal the dialog fragment may be gone or merely detached; either one counts as
        // not shown a second time.
        assertTrue(again == null || !again.isAdded());
        assertNotNull(web.getView());
    }

    @Test
    public void linkToAnotherSiteOpensInTheBrowserWhileTheAppsOwnLinksStay() throws Exception {
        HybridGenericActivity activity = open(server.url() + "page?openInHybrid=true");
        WebView web = activity.findViewById(R.id.webView);
        // The client the shadow recorded is the one the WebView consults on a link tap, so calling
        // it directly gives the same decision.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false means the WebView loads this app url itself, keeping the page inside the screen.
        assertFalse(client.shouldOverrideUrlLoading(web, server.url() + "web/webview-pet-management?openInHybrid=true"));
        // A link of the page to a site that is not the app's: the browser shows it, not this screen with its bridge.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.com/help"));
        // A true return means the client handled the link itself; the ACTION_VIEW intent carrying
        // the same url is how it was passed on.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/help", browser.getDataString());
    }

    @Test
    public void pageNeedingATokenOpensOnceAFreshTokenCame() throws Exception {
        // A plain activity serves as the launcher so its shadow can show whether and when the web
        // screen gets started.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        String url = server.url() + "bills?isTokenRequired=true";
        HybridGenericActivity.openFromActivity(host, url);
        // Right after the call nothing has started yet: the launch waits for a fresh token to
        // arrive first.
        assertEquals(null, shadowOf(host).peekNextStartedActivity());
        TestSupport.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(url, shadowOf(host).getNextStartedActivity().getStringExtra("url"));
        // One token row shows that a single fetch preceded the launch.
        assertEquals(1, server.store().table("tokens").size());
    }
}
