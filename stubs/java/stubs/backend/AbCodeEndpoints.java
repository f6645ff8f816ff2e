// Stand-in for the app's backend server: bills of prepaid meters made from the AB codes a resident reads off the
// meter (the society's AB-code set-up, checking codes against the stored readings, the bill and its file).
package stubs.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubs.backend.Router.fail;
import static stubs.backend.Router.ok;
import static stubs.backend.Store.rec;
import static stubs.backend.Store.str;

/**
 * Tables: "abConfigs" (societyId, billConfigId, gridRate, dgRate per unit): a society's AB-code billing;
 * "meterReadings" (apartmentId, readOn yyyy-MM-dd, abCode, dgAbCode, grid, dg): the meter's readings, each with the
 * AB code (and DG AB code) the meter showed for it; the newest is the latest reading, the one before it last
 * month's. A code that matches its reading marks it "verified". "meterBills" (apartmentId, societyId,
 * billConfigId, toReadingId, gridUnits, dgUnits, amount): a bill for the units used between the two readings at
 * the society's rates; its file is served at meter-bills/{id}.
 */
public final class AbCodeEndpoints implements Router.Endpoints {

    private static final String S = "api/v1/secured/";

    @Override
    public void register(Router r) {
        r.post(S + "check-ab-config", this::checkConfig);
        r.post(S + "verify-old-ab-code", rq -> verify(rq, old(rq), "abc_code", "dg_abc_code"));
        r.post(S + "verify-latest-ab-code", this::verifyLatest);
        r.post(S + "verify-ab-code-payment", rq -> verify(rq, latest(rq), "abc_code", "dg_abc_code"));
        r.post(S + "generate-bill", this::generate);
        r.get("meter-bills/{id}", rq -> {
            JsonObject bill = rq.store.byId("meterBills", rq.param("id"));
            return bill == null ? fail("No such bill") : MaintenanceEndpoints.pdf("Meter bill " + str(bill, "id"),
                    "Grid units " + str(bill, "gridUnits") + ", DG units " + str(bill, "dgUnits"), "Amount Rs " + str(bill, "amount"));
        });
    }

    /** The flat's readings, oldest first. */
    private static List<JsonObject> readings(Store store, String apartmentId) {
        List<JsonObject> list = new ArrayList<>(store.where("meterReadings", "apartmentId", apartmentId));
        list.sort((a, b) -> str(a, "readOn").compareTo(str(b, "readOn")));
        return list;
    }

    private static List<JsonObject> readings(Router.Request rq) {
        return readings(rq.store, rq.require("apartmentId"));
    }

    private static JsonObject latest(Router.Request rq) {
        List<JsonObject> list = readings(rq);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private static JsonObject old(Router.Request rq) {
        List<JsonObject> list = readings(rq);
        return list.size() < 2 ? null : list.get(list.size() - 2);
    }

    private static JsonObject config(Router.Request rq, String billConfigId) {
        for (JsonObject c : rq.store.where("abConfigs", "societyId", rq.require("nb_society_id"))) {
            if (billConfigId == null || billConfigId.equals(str(c, "billConfigId"))) return c;
        }
        return null;
    }

    /** Null when the codes sent under these names are the reading's, else the refusal. */
    private static JsonObject mismatch(Router.Request rq, JsonObject reading, String code, String dgCode) {
        if (reading == null) return fail("No meter reading to check the AB code against");
        if (!str(reading, "abCode").equals(rq.param(code))) return fail("The AB code does not match the meter's reading of " + str(reading, "readOn"));
        if (str(reading, "dgAbCode") != null && !str(reading, "dgAbCode").equals(rq.param(dgCode))) {
            return fail("The DG AB code does not match the meter's reading of " + str(reading, "readOn"));
        }
        return null;
    }

    private Object verify(Router.Request rq, JsonObject reading, String code, String dgCode) {
        JsonObject refused = mismatch(rq, reading, code, dgCode);
        if (refused != null) return refused;
        reading.addProperty("verified", true);
        return ok("AB code verified", null);
    }

    /** The latest code, and last month's when one was sent. */
    private Object verifyLatest(Router.Request rq) {
        if (rq.param("old_abc_code") != null && !rq.param("old_abc_code").isEmpty()) {
            JsonObject refused = mismatch(rq, old(rq), "old_abc_code", "old_dg_abc_code");
            if (refused != null) return refused;
        }
        return verify(rq, latest(rq), "abc_code", "dg_abc_code");
    }

    private static JsonObject billFor(Store store, JsonObject reading) {
        return reading == null ? null : store.first("meterBills", "toReadingId", str(reading, "id"));
    }

    private static String billUrl(Router.Request rq, JsonObject bill) {
        return "http://" + rq.headers.get("host") + "/meter-bills/" + str(bill, "id");
    }

    /** The file of the flat's bill for its latest reading, or null; the prepaid bills list carries it. */
    static String latestBillUrl(Router.Request rq, String apartmentId) {
        List<JsonObject> list = readings(rq.store, apartmentId);
        JsonObject bill = list.isEmpty() ? null : billFor(rq.store, list.get(list.size() - 1));
        return bill == null ? null : billUrl(rq, bill);
    }

    private static JsonObject codes(JsonObject reading) {
        return rec("record_name", str(reading, "abCode"), "record_name1", str(reading, "dgAbCode"),
                "abc_date", str(reading, "readOn"), "dg_abc_date", str(reading, "readOn"));
    }

    /** Whether the society bills by AB codes; the bill when there is one, else which codes are still to be entered. */
    private Object checkConfig(Router.Request rq) {
        if (config(rq, rq.param("bill_cnfg_id")) == null) return fail("Bills from AB codes are not set up for this society");
        JsonObject latest = latest(rq), old = old(rq), bill = billFor(rq.store, latest);
        if (old == null) return fail("No meter readings to bill yet");
        JsonObject data = rec("oldAbCodeMsg", "Enter the AB code of your meter's reading of " + str(old, "readOn"),
                "latestAbCodeMsg", "Enter the AB code of your meter's reading of " + str(latest, "readOn"));
        if (bill != null) data.add("billDetails", rec("bill_id", str(bill, "id"), "is_approved", "1", "approved_on", str(latest, "readOn"),
                "msg", "Bill ready", "url", billUrl(rq, bill)));
        if (Store.flag(old, "verified")) data.add("oldAbCodeDetails", codes(old));
        if (Store.flag(latest, "verified")) data.add("latestAbCodeDetails", codes(latest));
        return ok("", data);
    }

    private static float value(JsonObject r, String field) {
        return r.has(field) ? r.get(field).getAsFloat() : 0f;
    }

    /** A bill for the units between last month's and the latest reading, once both codes match. */
    private Object generate(Router.Request rq) {
        JsonObject config = config(rq, null), old = old(rq), latest = latest(rq);
        if (config == null) return fail("Bills from AB codes are not set up for this society");
        JsonObject refused = mismatch(rq, latest, "abc_code", "dg_abc_code");
        if (refused == null && "1".equals(rq.param("old_abc_check"))) refused = mismatch(rq, old, "old_abc_code", "old_dg_abc_code");
        if (refused != null) return refused;
        if (old == null) return fail("No earlier reading to bill from");
        JsonObject bill = billFor(rq.store, latest);
        if (bill == null) {
            float grid = value(latest, "grid") - value(old, "grid"), dg = value(latest, "dg") - value(old, "dg");
            bill = rq.store.insert("meterBills", rec("apartmentId", str(latest, "apartmentId"), "societyId", rq.param("nb_society_id"),
                    "billConfigId", str(config, "billConfigId"), "toReadingId", str(latest, "id"), "gridUnits", grid, "dgUnits", dg,
                    "amount", grid * value(config, "gridRate") + dg * value(config, "dgRate")));
        }
        return ok("", rec("bill_id", str(bill, "id"), "url", billUrl(rq, bill), "bill_msg", "Bill generated"));
    }
}
