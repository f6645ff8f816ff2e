/*
 * Covers account creation and OTP checking against the stub backend through the StartTestBase
 * helpers. Sign-up must create the user with its phone, issue an OTP and move on to verification.
 * OTP sign-in must refuse a wrong code without starting a session and accept the code that was
 * issued.
 */
package com.app.nobrokerhood.signin;

import com.app.nobrokerhood.activities.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.app.nobrokerhood.R;
import com.google.gson.JsonObject;
import com.hbb20.CountryCodePicker;

import org.junit.Test;

/** Sign-up, OTP verification and its refusal of a wrong OTP. */
public class SignUpAndOtpTest extends StartTestBase {

    @Test
    public void signUpCreatesTheAccountAndAsksForTheOtp() {
        SignUpActivity a = launch(SignUpActivity.class);
        ((CountryCodePicker) a.findViewById(R.id.ccp)).setCountryForPhoneCode(91);
        type(a, R.id.editTextName, "Meera Das");
        type(a, R.id.editTextEmail, "meera.das@example.com");
        type(a, R.id.editTextEmailMobile, "9811122233");
        type(a, R.id.editTextPassword, "Meera@1234");
        a.findViewById(R.id.btnContinue).performClick();

        // The phone extra carries the typed number on to verification, and the stored user must
        // hold that same number.
        Intent otp = awaitStarted(OTPVerificationActivity.class);
        assertEquals("9811122233", otp.getStringExtra("phone"));
        JsonObject user = server.store().first("users", "email", "meera.das@example.com");
        assertNotNull(user);
        assertEquals("9811122233", user.get("phone").getAsString());
        assertNotNull(server.store().lastOtp("9811122233"));
    }

    @Test
    public void otpSignInRefusesAWrongOtpAndOpensHomeWithTheRightOne() {
        // generateOtp makes the screen request an OTP itself on start, which is why the test waits
        // for one to show up in the store.
        Intent intent = new Intent(app, OTPVerificationActivity.class).putExtra("phone", "9876543210").putExtra("generateOtp", true);
        OTPVerificationActivity a = launch(OTPVerificationActivity.class, intent);
        await("the OTP", () -> server.store().lastOtp("9876543210") != null);
        String sent = server.store().lastOtp("9876543210");

        // Picks a code that is sure to be wrong: "222222" if the issued code happens to be
        // "111111", otherwise "111111".
        type(a, R.id.pin_hidden_edittext, sent.equals("111111") ? "222222" : "111111");
        a.findViewById(R.id.buttonVerifyOTP).performClick();
        assertEquals("Invalid OTP, please try again", awaitToast());
        // After the refused attempt no session id is saved, and the preference reads as an empty
        // string.
        assertEquals("", pref("JSESSIONID"));

        type(a, R.id.pin_hidden_edittext, sent);
        a.findViewById(R.id.buttonVerifyOTP).performClick();
        awaitStarted(HomeActivity.class);
        assertNotEquals("", pref("JSESSIONID"));
        // After OTP sign-in the OTP itself is what gets saved as the password preference.
        assertEquals(sent, pref("user_password"));
    }
}
