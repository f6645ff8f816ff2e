package com.app.nobrokerhood.signin;

import com.app.nobrokerhood.activities.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.fragments.MoreFragment2;
import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Carousel, one-tap sign-in, sign-in by password or OTP, e-mail OTP and a new password. */
public class SignInTest extends StartTestBase {

    /** More, How it works: the pages of Remote Config's on_boarding_items, Next steps through them. */
    @Test
    public void howItWorksShowsTheOnboardingPages() {
        Intent intent = new Intent(app, OnBoardingActivity.class).putExtra("bundle_from", MoreFragment2.class.getSimpleName());
        OnBoardingActivity a = launch(OnBoardingActivity.class, intent);
        TextView title = a.findViewById(R.id.titleTextView);
        assertEquals("Know who is at the gate", title.getText().toString());
        a.findViewById(R.id.nextTextView).performClick();
        assertEquals("Stay close to your neighbours", title.getText().toString());
    }

    /** How it works turns its pages every three seconds, and no more once it is closed. */
    @Test
    public void howItWorksStopsTurningPagesWhenClosed() {
        Intent intent = new Intent(app, OnBoardingActivity.class).putExtra("bundle_from", MoreFragment2.class.getSimpleName());
        ActivityController<OnBoardingActivity> c = Robolectric.buildActivity(OnBoardingActivity.class, intent).setup();
        ViewPager pager = c.get().findViewById(R.id.viewpager);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, pager.getCurrentItem());
        c.get().findViewById(R.id.skipTextView).performClick();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, pager.getCurrentItem());
    }

    /** One-tap sign-in is unavailable here, so Get Started leads to the app's own sign-in. */
    @Test
    public void getStartedFallsBackToSignIn() {
        OnBoardingActivity a = launch(OnBoardingActivity.class,
                new Intent(app, OnBoardingActivity.class).putExtra("gotoLoginScreen", "gotoLoginScreen"));
        a.findViewById(R.id.btnGetStarted).performClick();
        awaitStarted(SignInActivity.class);
    }

    /** E-mail and password open home and are kept for the next start; a wrong password shows the server's message. */
    @Test
    public void passwordSignIn() {
        SignInActivity a = launch(SignInActivity.class);
        type(a, R.id.editTextEmailMobile, "asha.rao@example.com");
        type(a, R.id.editTextPassword, "wrong-one");
        a.findViewById(R.id.buttonLogin).performClick();
        assertEquals("Incorrect password, please try again", awaitToast());

        type(a, R.id.editTextPassword, "Asha@1234");
        a.findViewById(R.id.buttonLogin).performClick();
        awaitStarted(HomeActivity.class);
        assertEquals("asha.rao@example.com", pref("user_email"));
        assertEquals("Asha@1234", pref("user_password"));
    }

    /** An address the server doesn't know goes on to sign-up, the address filled in. */
    @Test
    public void unknownAddressGoesToSignUp() {
        SignInActivity a = launch(SignInActivity.class);
        type(a, R.id.editTextEmailMobile, "new.person@example.com");
        type(a, R.id.editTextPassword, "Whatever1");
        a.findViewById(R.id.buttonLogin).performClick();
        Intent signUp = awaitStarted(SignUpActivity.class);
        assertEquals("new.person@example.com", signUp.getStringExtra("email"));
    }

    /** A known mobile number, number check declined, goes on by OTP. */
    @Test
    public void phoneSignInGoesOnByOtp() {
        SignInActivity a = launch(SignInActivity.class);
        ((CountryCodePicker) a.findViewById(R.id.ccp)).setCountryForPhoneCode(91);
        type(a, R.id.editTextEmailMobile, "9876543210");
        a.findViewById(R.id.buttonLogin).performClick();
        await("the number-check question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent otp = awaitStarted(OTPVerificationActivity.class);
        assertEquals("9876543210", otp.getStringExtra("phone"));
        assertNotNull(server.store().lastOtp("9876543210"));
    }

    /** Forgot password: an OTP mailed to the address signs in; home offers a new password, which then signs in. */
    @Test
    public void emailOtpSignInThenNewPassword() {
        SignInActivity signIn = launch(SignInActivity.class);
        type(signIn, R.id.editTextEmailMobile, "asha.rao@example.com");
        signIn.findViewById(R.id.textViewForgotPassword).performClick();
        Intent otpIntent = awaitStarted(OTPVerificationActivity.class);
        assertTrue(otpIntent.getBooleanExtra("loginViaEmailOtp", false));

        OTPVerificationActivity otp = launch(OTPVerificationActivity.class, otpIntent);
        await("the mailed OTP", () -> server.store().lastOtp("asha.rao@example.com") != null);
        type(otp, R.id.pin_hidden_edittext, server.store().lastOtp("asha.rao@example.com"));
        otp.findViewById(R.id.buttonVerifyOTP).performClick();
        Intent home = awaitStarted(HomeActivity.class);
        assertTrue(home.getBooleanExtra("fromEmailOtpLogin", false));

        ChangePasswordActivity change = launch(ChangePasswordActivity.class);
        type(change, R.id.editTextNewPassword, "Asha@5678");
        type(change, R.id.editTextConfirmPassword, "Asha@5678");
        change.findViewById(R.id.buttonChangePassword).performClick();
        await("the new password", change::isFinishing);
        assertEquals("Asha@5678", server.store().byId("users", "u1").get("password").getAsString());
        assertEquals("Asha@5678", pref("user_password"));
    }
}
