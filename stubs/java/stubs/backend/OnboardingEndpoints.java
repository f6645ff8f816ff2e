// Stand-in for the app's backend server: referring a society (its texts and lists, the referral
// itself) and setting a new password after an OTP sign-in.
package stubs.backend;

import com.google.gson.JsonObject;

import static stubs.backend.Router.fail;
import static stubs.backend.Router.ok;
import static stubs.backend.Store.rec;
import static stubs.backend.Store.str;

/**
 * Tables: "referralData" (one record: the banner and description texts and colours, the cities and
 * designations the form offers, as the app's AdminReferralData reads them) and "referrals" (what
 * the form posted). A referral is taken before sign-in too.
 */
public final class OnboardingEndpoints implements Router.Endpoints {

    @Override
    public void register(Router r) {
        r.get("api/v1/referral-data", this::referralData);              // REFERRAL_DATA
        r.post("api/v1/admin-refer", this::refer);                      // ADMIN_REFER_URL
        r.post("api/v1/secured/user/password", this::changePassword);  // ChangePasswordActivity
    }

    private Object referralData(Router.Request rq) {
        return rq.store.table("referralData").isEmpty() ? fail("No referral offer") : ok("", rq.store.table("referralData").get(0));
    }

    private Object refer(Router.Request rq) {
        String name = rq.require("name"), phone = rq.require("phone"), society = rq.require("societyName");
        String city = rq.require("societyCity"), designation = rq.require("referralDesignation");
        if (Store.phoneKey(phone).length() < 9) return fail("Please enter a valid number");
        JsonObject referral = rq.store.insert("referrals", rec("name", name, "phone", phone, "societyName", society,
                "societyCity", city, "referralDesignation", designation, "source", rq.param("source"),
                "shareReferrerDetails", rq.param("shareReferrerDetails"), "referrerId", rq.param("referrerId"),
                "referrerName", rq.param("referrerName"), "referrerNumber", rq.param("referrerNumber")));
        return ok("Thanks for referring " + society, rec("id", str(referral, "id")));
    }

    private Object changePassword(Router.Request rq) {
        String password = rq.require("password");
        if (password.length() < 6) return fail("Password must have at least 6 characters");
        rq.user().addProperty("password", password);
        return ok("Your password is changed", null);
    }
}
