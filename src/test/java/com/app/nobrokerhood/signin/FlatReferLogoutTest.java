/*
 * Covers onboarding steps through the StartTestBase helpers: picking a first flat through the
 * society search drill-down and adding it as owner, the search screen's back navigation, a society
 * referral sent without signing in, and logout. Activities are launched one at a time, and each
 * intent that a screen starts is captured and fed to the next launch, so every step checks what
 * the screen before it passed on. Results are checked in the stub backend's store and in the saved
 * preferences.
 */
package com.app.nobrokerhood.signin;

import com.app.nobrokerhood.activities.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.fragments.GridMenuFragment;
import com.app.nobrokerhood.models.Apartment;
import com.app.nobrokerhood.models.Society;
import com.app.nobrokerhood.models.SocietyBlock;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.views.HintSpinnerView;
import com.google.gson.JsonObject;

import androidx.appcompat.widget.SearchView;

import org.junit.Test;

/** The first flat, referring a society before sign-in, logout. */
public class FlatReferLogoutTest extends StartTestBase {

    /**
     * True once the search adapter's displayed items number exactly count and the first of them is
     * of the given type; it serves as a polling condition because one list swaps from societies to
     * blocks to flats as rows are tapped. count must be at least 1, because with 0 and an empty
     * list get(0) would throw.
     */
    private static boolean showing(ListView list, Class<?> type, int count) {
        java.util.List<?> items = ((SocietySearchActivity.SearchAdapter) list.getAdapter()).displayedItems;
        return items.size() == count && type.isInstance(items.get(0));
    }

    /**
     * Builds the row view fresh from the adapter instead of taking a child already on screen, then
     * clicks its inner relativeLayout; position must lie within the displayed items.
     */
    private static void tapRow(ListView list, int position) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.relativeLayout).performClick();
    }

    @Test
    public void firstFlatIsPickedAndAdded() {
        signedInAs("9123456780", "Vikram@1234");
        SelectLocalityActivity locality = launch(SelectLocalityActivity.class,
                new Intent(app, SelectLocalityActivity.class).putExtra("fromLogin", true));
        // Tapping the society field starts the search screen for a result, and the captured intent
        // is used below both to launch the search and to deliver its result.
        locality.findViewById(R.id.editTextSocietyName).performClick();
        Intent pick = awaitStarted(SocietySearchActivity.class);

        SocietySearchActivity search = launch(SocietySearchActivity.class, pick);
        ListView list = search.findViewById(R.id.listView);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("green", true);
        // The query "green" must match two societies before the first one is tapped.
        await("societies", () -> showing(list, Society.class, 2));
        tapRow(list, 0);
        // Exactly two blocks are expected, so a clubhouse entry must not appear among them.
        await("blocks without the clubhouse", () -> showing(list, SocietyBlock.class, 2));
        tapRow(list, 0);
        await("flats of Tower A", () -> showing(list, Apartment.class, 3));
        // Position 1 is the second of the three flats and must come back as "A-102" in the result
        // intent.
        tapRow(list, 1);
        assertTrue(search.isFinishing());
        Intent picked = shadowOf(search).getResultIntent();
        assertEquals("A-102", ((Apartment) picked.getParcelableExtra("apartment")).getName());

        // Delivers the picked flat to the locality screen against the original pick intent, with
        // result code 0.
        shadowOf(locality).receiveResult(pick, 0, picked);
        locality.findViewById(R.id.radioButtonOwner).performClick();
        locality.findViewById(R.id.linearLayoutCurrentlyResiding).performClick();
        locality.findViewById(R.id.btnContinue).performClick();
        Intent home = awaitStarted(HomeActivity.class);
        // The new resident row for u2 must hold the picked flat's id a2, with the owner and
        // currently-residing choices stored as OWNER and SELF.
        JsonObject added = server.store().first("residents", "userId", "u2");
        assertEquals("a2", added.get("apartmentId").getAsString());
        assertEquals("OWNER", added.get("ownershipType").getAsString());
        assertEquals("SELF", added.get("occupancyStatus").getAsString());

        // Home opens on the profile tab, then the home grid takes its place; the WhatsApp status that the profile asked
        // for arrives after it left (ApiService stores the answer in the app's settings file, then calls the profile back).
        HomeActivity homeScreen = launch(HomeActivity.class, home);
        // The wait is on the settings key instead of on a fragment, because that key appears only
        // after the late answer has been handled; the grid must still be showing afterwards.
        await("the WhatsApp status", () -> app.getSharedPreferences("door_prefs", 0).contains("isWhatsApp_enabled"));
        assertTrue(homeScreen.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof GridMenuFragment);
    }

    /** Back from a society's blocks, the same society again, and back once more: the societies are listed again. */
    @Test
    public void societiesAreListedAgainAfterASecondVisitToTheBlocks() {
        signedInAs("9123456780", "Vikram@1234");
        SocietySearchActivity search = launch(SocietySearchActivity.class);
        ListView list = search.findViewById(R.id.listView);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("green", true);
        await("societies", () -> showing(list, Society.class, 2));
        // Runs two rounds because the second visit to the same society is the case under test, and
        // each back press has to go from the blocks back to the societies.
        for (int i = 0; i < 2; i++) {
            tapRow(list, 0);
            await("blocks", () -> showing(list, SocietyBlock.class, 2));
            search.onBackPressed();
        }
        // Checked right after the last back press with no wait, so the societies have to be listed
        // again at once.
        assertTrue(showing(list, Society.class, 2));
    }

    @Test
    public void societyIsReferredBeforeSignIn() {
        // There is no signedInAs call here, so the referral must go through without any session.
        ReferSocietyActivity a = launch(ReferSocietyActivity.class);
        // The form fields are not assumed to exist right after launch, so the test waits for one
        // of them first.
        await("the referral form", () -> a.findViewById(R.id.editTextPersonName) != null);
        type(a, R.id.editTextYourName, "Meera Das");
        type(a, R.id.editTextYourNumber, "9811122233");
        type(a, R.id.editTextPersonName, "Arun Mehta");
        type(a, R.id.numberEditText, "9000022222");
        type(a, R.id.editTextSocietyName, "Lake View Homes");
        ((HintSpinnerView) a.findViewById(R.id.hsv_city)).setText("Pune");
        ((HintSpinnerView) a.findViewById(R.id.hsv_designation)).setText("Secretary");
        // City and designation were set through HintSpinnerView.setText instead of being typed.
        a.findViewById(R.id.button_refer_now).performClick();

        await("the referral", () -> !server.store().table("referrals").isEmpty());
        JsonObject referral = server.store().table("referrals").get(0);
        assertEquals("Lake View Homes", referral.get("societyName").getAsString());
        assertEquals("9000022222", referral.get("phone").getAsString());
        // The source "signup" marks a referral made from the path before sign-in.
        assertEquals("signup", referral.get("source").getAsString());
        assertEquals("Meera Das", referral.get("referrerName").getAsString());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() {
        signedInAs("asha.rao@example.com", "Asha@1234");
        // The session id saved at sign-in must map to a user before logout and to nothing after
        // it, which shows that the server-side session ends and not only the local copy.
        String session = pref("JSESSIONID");
        assertNotNull(server.store().sessionUser(session));
        SelectLocalityActivity screen = launch(SelectLocalityActivity.class);
        AppUtils.getInstance().logout(screen);
        Intent login = awaitStarted(OnBoardingActivity.class);
        assertTrue(login.hasExtra("gotoLoginScreen"));
        assertEquals(null, server.store().sessionUser(session));
        // After logout the saved e-mail is cleared to an empty string and the stored user becomes
        // null.
        assertEquals("", pref("user_email"));
        assertEquals(null, AppUtils.getInstance().getStoredUser(app));
    }
}
