// Stand-in for the app's backend server: user check, sign-in (password, OTP, access token, link), sign-up, logout.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Random;

import static stubs.backend.Router.fail;
import static stubs.backend.Router.ok;
import static stubs.backend.Store.flag;
import static stubs.backend.Store.phoneKey;
import static stubs.backend.Store.rec;
import static stubs.backend.Store.str;

/**
 * Users are records of the "users" table: id, personId, name, phone, email, password, code (the passcode
 * a login answers with, which a later login may give as its password), phoneVerified, userVerified,
 * emailVerified, countryCode. A login takes the password, the passcode or the last OTP sent to the user.
 */
public final class SignInEndpoints implements Router.Endpoints {
    static final String NO_USER = "No User found for the given email/phone";
    private static final Random RANDOM = new Random();

    /** Paths as ApiUrls names them (constant names in the comments) and as the callers write them. */
    @Override
    public void register(Router r) {
        r.get("api/v1/user/user-name", this::userName);                       // userNameUrl, USER_NAME
        r.get("api/v1/user/user-name-check", this::userName);                 // USER_NAME_CHECK_URL
        r.post("api/v1/user/login", this::login);                             // loginUrl + "login"
        r.post("api/v4/user/login", this::login);                             // APP_API_V4 + "login"
        r.get("api/v1/user/otp", this::requestOtp);                           // OTP_URL
        r.get("api/v1/user/otp-request", this::requestOtp);                   // otpRequestUrl
        r.get("api/v1/user/request-otp", this::requestOtp);                   // requestOtpUrl
        r.post("api/v1/user/validate/otp", this::validateOtp);
        r.get("api/v1/user/email-otp", this::requestEmailOtp);                // emailOtpUrlFormat
        r.post("api/v1/user/validate-login-otp", this::validateEmailOtp);     // validateLoginOtpUrl
        r.post("api/v1/user/login-with-access-token", this::loginWithAccessToken); // loginWithAccessTokenUrl
        r.post("api/v1/user/truecaller-signin", rq -> fail("Truecaller sign-in is not available")); // TRUECALLER_SIGNIN
        r.post("api/v1/user/otp-from", this::loginLink);                      // otpFromUrl
        r.post("api/v1/user/login-with-sc", this::loginLink);                 // LOGIN_WITH_SC
        r.post("api/v1/user/signup", rq -> createUser(rq, "pass"));
        r.post("api/v1/user/create-account", rq -> createUser(rq, "password")); // CREATE_ACCOUNT_URL
        r.post("api/v1/user/request-ivr-otp", this::requestNumberOtp);        // requestIvrOtpUrl
        r.post("api/v1/secured/user-otp/validate", this::validateNumberOtp);
        r.get("api/v1/user/request-otp-mail", this::requestMailOtp);          // REQUEST_OTP_MAIL
        r.put("api/v1/user/verify-otp-mail", this::verifyMailOtp);            // VERIFY_OTP_MAIL
        r.get("api/v1/user/country-list", rq -> ok("", Store.array(rq.store.table("countries")))); // COUNTRY_LIST
        r.post("logout", rq -> {                                              // BASE_URL + "logout"
            rq.endSession();
            return ok("Logged out", null);
        });
    }

    /** A user by phone (any form with the last ten digits) or by e-mail. */
    static JsonObject findUser(Store store, String username) {
        if (username == null) return null;
        String u = username.trim();
        for (JsonObject user : store.table("users")) {
            if (u.contains("@") ? u.equalsIgnoreCase(str(user, "email")) : phoneKey(u).equals(phoneKey(str(user, "phone")))) {
                return user;
            }
        }
        return null;
    }

    /** The user as the app's User model reads it. */
    static JsonObject userJson(JsonObject u) {
        JsonObject person = rec("id", str(u, "personId"), "name", str(u, "name"), "phone", str(u, "phone"),
                "email", str(u, "email"), "photo", str(u, "photo"), "countryCode", str(u, "countryCode"),
                "verificationDetails", new JsonObject());
        String username = str(u, "email") != null ? str(u, "email") : str(u, "phone");
        return rec("id", str(u, "id"), "username", username, "status", true, "state", "ACTIVE", "person", person,
                "phoneVerified", flag(u, "phoneVerified"), "userVerified", flag(u, "userVerified"),
                "createdOn", u.has("createdOn") ? u.get("createdOn").getAsLong() : 0L,
                "relationships", u.has("relationships") ? u.get("relationships") : new JsonArray(),
                "adminSocities", u.has("adminSocieties") ? u.get("adminSocieties") : new JsonArray());
    }

    /** Opens a session for the user and answers {"user":..., "code":...}. */
    private static JsonObject signedIn(Router.Request rq, JsonObject user, String msg) {
        if (str(user, "code") == null) user.addProperty("code", String.format("%06d", RANDOM.nextInt(1_000_000)));
        rq.startSession(str(user, "id"));
        return ok(msg, rec("user", userJson(user), "code", str(user, "code")));
    }

    private Object userName(Router.Request rq) {
        JsonObject user = findUser(rq.store, rq.param("phone") != null ? rq.param("phone") : rq.param("username"));
        if (user == null) return fail(NO_USER);
        String name = str(user, "name") == null ? "" : str(user, "name").trim();
        int space = name.indexOf(' ');
        return ok("", rec("firstName", space < 0 ? name : name.substring(0, space),
                "lastName", space < 0 ? "" : name.substring(space + 1)));
    }

    private Object login(Router.Request rq) {
        JsonObject user = findUser(rq.store, rq.require("username"));
        if (user == null) return fail(NO_USER);
        String password = rq.require("password");
        boolean right = password.equals(str(user, "password")) || password.equals(str(user, "code"))
                || rq.store.checkOtp(str(user, "phone"), password)
                || (str(user, "email") != null && rq.store.checkOtp(str(user, "email"), password));
        return right ? signedIn(rq, user, "Login successful") : fail("Incorrect password, please try again");
    }

    private Object requestOtp(Router.Request rq) {
        String phone = rq.require("phone");
        if (findUser(rq.store, phone) == null) return fail(NO_USER);
        rq.store.issueOtp(phone);
        return ok("OTP sent to your phone number", rec("phone", phoneKey(phone)));
    }

    private Object validateOtp(Router.Request rq) {
        JsonObject user = findUser(rq.store, rq.require("phone"));
        if (user == null) return fail(NO_USER);
        if (!rq.store.checkOtp(str(user, "phone"), rq.require("otp"))) return fail("Invalid OTP, please try again");
        user.addProperty("phoneVerified", true);
        return signedIn(rq, user, "OTP verified");
    }

    /** emailOtpUrlFormat sends the e-mail address as "phone". */
    private Object requestEmailOtp(Router.Request rq) {
        String email = rq.param("email") != null ? rq.require("email") : rq.require("phone");
        if (!email.contains("@") || findUser(rq.store, email) == null) return fail(NO_USER);
        rq.store.issueOtp(email);
        return ok("OTP sent to " + email, null);
    }

    private Object validateEmailOtp(Router.Request rq) {
        JsonObject user = findUser(rq.store, rq.require("email"));
        if (user == null || !rq.require("email").contains("@")) return fail(NO_USER);
        if (!rq.store.checkOtp(str(user, "email"), rq.require("otp"))) return fail("Invalid OTP, please try again");
        return signedIn(rq, user, "OTP verified");
    }

    /** An access token (records of "accessTokens": token, phone) stands for a verified phone. */
    private static boolean tokenValid(Store store, String phone, String token) {
        JsonObject t = store.first("accessTokens", "token", token);
        return t != null && phone != null && phoneKey(phone).equals(phoneKey(str(t, "phone")));
    }

    /** The phone is optional (AppUtils.loginUser sends the token alone); when given it must be the token's. */
    private Object loginWithAccessToken(Router.Request rq) {
        JsonObject t = rq.store.first("accessTokens", "token", rq.require("accessToken"));
        String phone = rq.param("phone") != null ? rq.param("phone") : str(t, "phone");
        if (!tokenValid(rq.store, phone, rq.require("accessToken"))) return fail("Phone verification failed, please try again");
        JsonObject user = findUser(rq.store, phone);
        if (user == null) return fail("Signup Needed");
        user.addProperty("phoneVerified", true);
        return signedIn(rq, user, "Login successful");
    }

    /** A sign-in link (records of "magicLinks": sc1, sc2, optional sc3, phone) is good once. */
    private Object loginLink(Router.Request rq) {
        String sc1 = rq.require("sc1"), sc2 = rq.require("sc2"), sc3 = rq.param("sc3");
        for (JsonObject link : rq.store.where("magicLinks", "sc1", sc1)) {
            if (!sc2.equals(str(link, "sc2")) || (str(link, "sc3") != null && !str(link, "sc3").equals(sc3))) continue;
            rq.store.table("magicLinks").remove(link);
            JsonObject user = findUser(rq.store, str(link, "phone"));
            if (user == null) return fail("Signup Needed");
            if (str(user, "code") == null) user.addProperty("code", String.format("%06d", RANDOM.nextInt(1_000_000)));
            return ok("", rec("phone", str(user, "phone"), "otp", str(user, "code"),
                    "OTPVerification", !flag(user, "phoneVerified")));
        }
        return fail("This link is invalid or has expired");
    }

    private Object createUser(Router.Request rq, String passwordParam) {
        String phone = phoneKey(rq.require("phone")), email = rq.require("email").trim(), name = rq.require("name").trim();
        String password = rq.require(passwordParam);
        if (phone.length() < 8) return fail("Please enter a valid phone number");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Please enter a valid email");
        if (findUser(rq.store, phone) != null) return fail("Account with this number already exists.");
        if (findUser(rq.store, email) != null) return fail("Account with this email already exists.");
        String token = rq.param("accessToken");
        JsonObject user = rq.store.insert("users", rec("name", name, "phone", phone, "email", email,
                "password", password, "phoneVerified", token != null && tokenValid(rq.store, phone, token),
                "userVerified", false, "emailVerified", false, "createdOn", System.currentTimeMillis()));
        user.addProperty("personId", "p" + str(user, "id"));
        return signedIn(rq, user, "Account created");
    }

    /** OTP call to another number of the signed-in user (the mobile intercom number). */
    private Object requestNumberOtp(Router.Request rq) {
        rq.user();
        rq.store.issueOtp(rq.require("phone"));
        return ok("You will get a call with your OTP", null);
    }

    private Object validateNumberOtp(Router.Request rq) {
        return rq.store.checkOtp(rq.require("phone"), rq.require("otp")) ? ok("Number verified", null)
                : fail("Invalid OTP, please try again");
    }

    /** Whether the id names the signed-in user: the person id that the callers send, or the user's phone. */
    private static void checkSelf(JsonObject user, String id) {
        if (!id.equals(str(user, "personId")) && !phoneKey(id).equals(phoneKey(str(user, "phone")))) {
            throw new Router.HttpError(403, "Not your profile");
        }
    }

    /** REQUEST_OTP_MAIL sends the person id as "phone". */
    private Object requestMailOtp(Router.Request rq) {
        JsonObject user = rq.user();
        checkSelf(user, rq.param("personId") != null ? rq.require("personId") : rq.require("phone"));
        String email = rq.require("email");
        JsonObject other = findUser(rq.store, email);
        if (!email.contains("@") || (other != null && other != user)) return fail("This email can not be used");
        rq.store.issueOtp(email);
        return ok("OTP sent to " + email, null);
    }

    private Object verifyMailOtp(Router.Request rq) {
        JsonObject user = rq.user();
        checkSelf(user, rq.require("personId"));
        String email = rq.require("email");
        if (!rq.store.checkOtp(email, rq.require("otp"))) return fail("Invalid OTP, please try again");
        user.addProperty("email", email);
        user.addProperty("emailVerified", true);
        return ok("Email verified", null);
    }
}
