// Stand-in for the app's backend server: club membership of a flat, its payments through the Paytm
// gateway, their history, and account statement requests.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import static stubs.backend.Router.fail;
import static stubs.backend.Router.ok;
import static stubs.backend.Store.rec;
import static stubs.backend.Store.str;

/**
 * Tables: "clubMembers" (societyId, apartmentId, membershipNo, displayName, openingBalance, closingBalance
 * (what the member owes), billStartDate, billEndDate, billValidFrom, billValidTo, configKey, billConfigId);
 * "clubTransactions" (id = the gateway order id, societyId, apartmentId, amount, status PENDING/SUCCESS/FAILED,
 * made, createdOn, and what the app reported: gatewayTxnId, reportedStatus, responseCode, responseMsg);
 * "statementRequests" (societyId, apartmentId, personId, fromDate, toDate MM/dd/yyyy, status).
 * An initiated payment stays unpaid unless a test has said that the flat's next one is made
 * ({@link #markNextPaymentMade}); its acknowledgement then records it as SUCCESS and takes the amount
 * off the closing balance, once.
 */
public final class ClubEndpoints implements Router.Endpoints {

    private static final String S = "api/v1/secured/";

    @Override
    public void register(Router r) {
        r.get(S + "club-member-details", this::member);
        r.get(S + "club-payment-initiate", this::initiate);
        r.post(S + "club-payment-acknowledge", this::acknowledge);
        r.get(S + "club-transaction-history", this::history);
        r.post(S + "statement-request", this::statement);
    }

    /** A test's own call: the gateway will report the flat's next club payment as paid. */
    public static void markNextPaymentMade(Store store, String apartmentId) {
        store.first("clubMembers", "apartmentId", apartmentId).addProperty("nextPaymentMade", true);
    }

    private static JsonObject memberOf(Router.Request rq) {
        List<JsonObject> found = rq.store.where("clubMembers", "apartmentId", rq.require("apartmentId"));
        return found.isEmpty() || !rq.require("societyId").equals(str(found.get(0), "societyId")) ? null : found.get(0);
    }

    private static String money(float amount) {
        return String.format(Locale.ENGLISH, "%.2f", amount);
    }

    private Object member(Router.Request rq) {
        JsonObject m = memberOf(rq);
        if (m == null) return fail("This flat has no club membership");
        JsonObject out = m.deepCopy();
        out.remove("nextPaymentMade");
        out.addProperty("openingBalance", money(m.get("openingBalance").getAsFloat()));
        out.addProperty("closingBalance", money(m.get("closingBalance").getAsFloat()));
        return ok("", out);
    }

    private Object initiate(Router.Request rq) throws Exception {
        JsonObject m = memberOf(rq);
        if (m == null) return fail("This flat has no club membership");
        float amount = Float.parseFloat(rq.require("amount"));
        if (amount <= 0) return fail("Enter an amount to pay");
        JsonObject t = rq.store.insert("clubTransactions", rec("societyId", str(m, "societyId"), "apartmentId", str(m, "apartmentId"),
                "amount", amount, "status", "PENDING", "made", Store.flag(m, "nextPaymentMade"), "createdOn", System.currentTimeMillis()));
        m.remove("nextPaymentMade");
        JsonObject user = rq.user();
        JsonObject order = rec("MID", "STANDIN00000000000001", "ORDER_ID", str(t, "id"), "CUST_ID", str(m, "membershipNo"),
                "TXN_AMOUNT", money(amount), "CHANNEL_ID", "WAP", "INDUSTRY_TYPE_ID", "Retail", "WEBSITE", "DEFAULT",
                "EMAIL", str(user, "email"), "MOBILE_NO", str(user, "phone"),
                "CALLBACK_URL", "http://127.0.0.1/club-payment-callback?ORDER_ID=" + str(t, "id"));
        // The order's checksum: SHA-256 over its values in key order, as the gateway checks it.
        StringBuilder signed = new StringBuilder();
        order.keySet().stream().sorted().forEach(k -> signed.append(str(order, k)).append('|'));
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(signed.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        order.addProperty("CHECKSUMHASH", hex.toString());
        return ok("", order);
    }

    /** Records what the app reports; whether the money came is the gateway's word (made), not the app's. */
    private Object acknowledge(Router.Request rq) {
        JsonObject t = rq.store.byId("clubTransactions", rq.require("orderId"));
        if (t == null) return fail("No such order");
        t.addProperty("gatewayTxnId", rq.param("payTmTxnId"));
        t.addProperty("reportedStatus", rq.param("paymentStatus"));
        t.addProperty("responseCode", rq.param("responseCode"));
        t.addProperty("responseMsg", rq.param("responseMsg"));
        boolean made = Store.flag(t, "made");
        if (made && !"SUCCESS".equals(str(t, "status"))) {
            JsonObject m = rq.store.where("clubMembers", "apartmentId", str(t, "apartmentId")).get(0);
            m.addProperty("closingBalance", m.get("closingBalance").getAsFloat() - t.get("amount").getAsFloat());
        }
        t.addProperty("status", made ? "SUCCESS" : "FAILED");
        return ok("Payment recorded", null);
    }

    private static long day(String ddMMyyyy) throws Exception {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(ddMMyyyy).getTime();
    }

    /** The flat's club payments made from fromDate to the end of toDate (dd/MM/yyyy), one page of them. */
    private Object history(Router.Request rq) throws Exception {
        long from = day(rq.require("fromDate")), to = day(rq.require("toDate")) + 86400000L;
        int page = Integer.parseInt(rq.require("page")), size = Integer.parseInt(rq.require("size")), i = 0;
        JsonArray out = new JsonArray();
        for (JsonObject t : rq.store.where("clubTransactions", "apartmentId", rq.require("apartmentId"))) {
            long on = t.get("createdOn").getAsLong();
            if (on < from || on >= to || i++ < (page - 1) * size || out.size() >= size) continue;
            String status = str(t, "status");
            JsonObject state = rec("value", status, "enumValue", status);
            out.add(rec("id", str(t, "id"), "status", status, "paymentStatus", status, "createdOn", on,
                    "amount", Math.round(t.get("amount").getAsFloat()), "apartment", rec("id", str(t, "apartmentId")),
                    "transaction", rec("id", str(t, "id"), "amount", t.get("amount").getAsFloat(), "transactionNumber", "CLUB-" + str(t, "id"),
                            "transactionDate", String.valueOf(on), "onlinePayment", true, "canViewReceipt", "SUCCESS".equals(status),
                            "gatewayReferenceId", str(t, "gatewayTxnId"), "paymentGateway", "PAYTM", "paymentStatus", state)));
        }
        return ok("", out);
    }

    private Object statement(Router.Request rq) throws Exception {
        if (memberOf(rq) == null) return fail("This flat has no club membership");
        SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        if (f.parse(rq.require("fromDate")).after(f.parse(rq.require("toDate")))) return fail("The start date is after the end date");
        rq.store.insert("statementRequests", rec("societyId", rq.require("societyId"), "apartmentId", rq.require("apartmentId"),
                "personId", rq.param("personId"), "fromDate", rq.require("fromDate"), "toDate", rq.require("toDate"), "status", "REQUESTED"));
        return ok("Statement requested", null);
    }
}
