/*
 * Checks where the splash screen sends the app under different starts: no saved credentials,
 * credentials left by an earlier password sign-in, a sign-in link in the intent data, and a
 * deeplink to allow a waiting guest. It also checks the Remote Config values and launcher
 * shortcuts applied on start. Routing passes through OnBoardingActivity, whose intent extras such
 * as gotoLoginScreen or gotoHomeScreen choose the next screen. The tests therefore capture that
 * intent and launch it to follow the chain on to home.
 */
package com.app.nobrokerhood.signin;

import com.app.nobrokerhood.activities.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.backend.Store;

/** Start and routing, Remote Config, launcher shortcuts, magic-link sign-in. */
public class SplashTest extends StartTestBase {

    @Test
    public void withoutCredentialsTheSplashOpensTheLoginCarousel() {
        launch(DoorSplashScreen.class);
        Intent onBoarding = awaitStarted(OnBoardingActivity.class);
        assertTrue(onBoarding.hasExtra("gotoLoginScreen"));
    }

    /** What sign-in stored (credentials, user_data) takes a second start straight to home. */
    @Test
    public void afterPasswordSignInTheNextStartGoesHome() {
        SignInActivity signIn = launch(SignInActivity.class);
        type(signIn, R.id.editTextEmailMobile, "asha.rao@example.com");
        type(signIn, R.id.editTextPassword, "Asha@1234");
        signIn.findViewById(R.id.buttonLogin).performClick();
        awaitStarted(HomeActivity.class);

        // This is a second start within the same test, and the splash must find what the password
        // sign-in above saved.
        launch(DoorSplashScreen.class);
        Intent onBoarding = awaitStarted(OnBoardingActivity.class);
        assertTrue(onBoarding.hasExtra("gotoHomeScreen"));
        launch(OnBoardingActivity.class, onBoarding);
        Intent home = awaitStarted(HomeActivity.class);
        // Home must start as a new task that clears the old one, so Back cannot return to
        // onboarding; the flags are compared exactly, so any extra flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }

    /** The settings Remote Config holds land in the app, and its shortcuts on the launcher. */
    @Test
    public void remoteConfigSetsServerAndSettingsAndShortcuts() {
        launch(DoorSplashScreen.class);
        // The server URL preference turning non-empty is the sign that the config values have been
        // written.
        await("remote config", () -> pref("prefAppServerUrl").length() > 0);
        assertEquals("http://127.0.0.1:18080/", pref("prefAppServerUrl"));
        // The URL must also be applied to ApiUrls.serverUrl and not only saved as a preference.
        assertEquals(ApiUrls.serverUrl, pref("prefAppServerUrl"));
        assertEquals("910000000000", pref("ivr_numbers"));

        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // Shortcuts are published asynchronously, and the first one must route back through the
        // splash with the deeplink "visitor/current".
        await("shortcuts", () -> !shortcuts.getDynamicShortcuts().isEmpty());
        ShortcutInfo visitors = shortcuts.getDynamicShortcuts().get(0);
        assertEquals("Visitors", visitors.getShortLabel().toString());
        assertEquals("visitor/current", visitors.getIntent().getStringExtra("deeplink"));
        assertEquals(DoorSplashScreen.class.getName(), visitors.getIntent().getComponent().getClassName());
    }

    /** A sign-in link opens the app signed in, once. */
    @Test
    public void magicLinkSignsInAndGoesHome() {
        // The link's query carries the values the splash signs in with, and the mobile number in
        // it must become the saved user_email.
        Intent link = new Intent(app, DoorSplashScreen.class).setData(Uri.parse("https://link.example/app?s1=k7Qm2&s2=9876543210&s3=magic"));
        launch(DoorSplashScreen.class, link);
        Intent onBoarding = awaitStarted(OnBoardingActivity.class);
        launch(OnBoardingActivity.class, onBoarding);
        awaitStarted(HomeActivity.class);
        assertEquals("9876543210", pref("user_email"));
        List<?> links = server.store().table("magicLinks");
        // The used link record is removed from the store, so the same link cannot sign in a second
        // time.
        assertTrue(links.isEmpty());
    }

    /** A link that opens the app to allow a waiting guest asks first; Cancel leaves the guest waiting. */
    @Test
    public void allowLinkAsksBeforeLettingTheGuestIn() {
        signedInAs("9876543210", "Asha@1234");
        JsonObject visit = server.store().insert("visits", Store.rec("apartmentId", "a1", "visitorType", "GUEST", "visitorName", "Ravi", "approvalType", "WAITING"));
        // The confirm dialog must already be showing right after launch, because the latest dialog
        // is taken without any wait.
        launch(DoorSplashScreen.class, new Intent(app, DoorSplashScreen.class).putExtra("deeplink", "allow").putExtra("visitId", Store.str(visit, "id")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitStarted(OnBoardingActivity.class);
        // Cancel must leave the stored visit's approvalType unchanged at WAITING.
        assertEquals("WAITING", Store.str(server.store().byId("visits", Store.str(visit, "id")), "approvalType"));
    }
}
