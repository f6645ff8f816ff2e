// Stand-in for the app's backend server: visits (pre-approvals, invites, the visitor log, approvals at the gate),
// frequent passes, parcels, gate passes, ratings and file uploads.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static stubs.backend.Router.fail;
import static stubs.backend.Router.ok;
import static stubs.backend.Store.rec;
import static stubs.backend.Store.str;

/**
 * Tables: "visits" (id, apartmentId, personId, visitorType, visitorName, phone, company, vehicleNo, expectedInTime,
 * expectedOutTime, inTime, outTime, approvalType, approvedBy, passCode, active, society, ...: the fields the app's Visitor
 * reads), "frequentVisits" (a recurring pass: days, timeSlot, startDate, endDate, startTime, endTime, status, visitor),
 * "couriers" (the app's CourierData, with apartmentId: the gate's record of a parcel it keeps, approvedBy naming who let
 * it in), "gatePasses", "ratings", "uploads", "screenTracks", and "enums"
 * (name CAB|DELIVERY|..., id, displayName, iconName, type: the cab and delivery companies the notify-gate forms offer).
 * A visit is listed as CURRENT while inside (inTime set, no outTime, not denied), DENIED when the resident or the gate
 * denied it, EXPIRED once it has left or its expected window has passed, and PENDING (expected) before that.
 */
public final class VisitorEndpoints implements Router.Endpoints {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Override
    public void register(Router r) {
        r.post("api/v1/secured/visit/request", this::request);
        r.post("api/v1/secured/visit/update", this::update);
        r.get("api/v2/secured/visit/all", this::all);
        r.get("api/v1/secured/visit/details", this::details);
        r.post("api/v1/secured/approval", this::approve);
        r.post("api/v1/secured/visit-approval", this::approve);
        r.post("api/v1/secured/screen-open-track", rq -> {
            rq.store.insert("screenTracks", rec("trackId", rq.require("id"), "status", rq.param("status"), "userId", rq.userId));
            return ok("", null);
        });
        r.get("api/v1/secured/frequent-visitors", this::pending);
        r.get("api/v1/secured/frequent-visitor", this::recentGuests);
        r.post("api/v1/secured/notify-frequent-create", rq -> saveFrequent(rq, null));
        r.put("api/v1/secured/notify-frequent/{id}/update", rq -> saveFrequent(rq, rq.require("id")));
        r.put("api/v1/secured/visitor-frequent/{id}/pause", rq -> setFrequentStatus(rq, true, false));
        r.put("api/v1/secured/visitor-frequent/{id}/resume", rq -> setFrequentStatus(rq, true, true));
        r.put("api/v1/secured/visitor-frequent/{id}/cancel", rq -> setFrequentStatus(rq, false, false));
        r.get("api/v1/secured/courier", this::couriers);
        r.get("api/v1/secured/enum-values", rq -> ok("", Store.array(rq.store.where("enums", "name", rq.require("name")))));
        r.post("api/v1/fileupload/add", this::upload);
        r.post("api/v1/gatepass/secured/resident/add", this::gatePass);
        r.post("api/v1/rating/secured/resident/visitor/add", this::rate);
    }

    // ---- helpers ----

    /** A query parameter, also when the app's query string came with a second "?" ("...all??page=1"). */
    private static String q(Router.Request rq, String name) {
        String v = rq.param(name);
        return v != null ? v : rq.query.get("?" + name);
    }

    /** The user's flats (apartment ids). */
    private static List<String> flats(Router.Request rq) {
        List<String> ids = new ArrayList<>();
        for (JsonObject res : rq.store.where("residents", "userId", rq.user().get("id").getAsString())) ids.add(str(res, "apartmentId"));
        return ids;
    }

    /** The apartment asked for, which must be one of the user's flats; the first flat when none is named. */
    private static String flat(Router.Request rq, String apartmentId) {
        List<String> mine = flats(rq);
        if (apartmentId == null || apartmentId.isEmpty()) {
            if (mine.isEmpty()) throw new Router.HttpError(400, "No flat for this user");
            return mine.get(0);
        }
        if (!mine.contains(apartmentId)) throw new Router.HttpError(403, "This flat is not yours");
        return apartmentId;
    }

    /** A visit of one of the user's flats. */
    private static JsonObject visitFor(Router.Request rq, String visitId) {
        JsonObject v = rq.store.byId("visits", visitId);
        if (v == null) throw new Router.HttpError(404, "No such visit");
        if (!flats(rq).contains(str(v, "apartmentId"))) throw new Router.HttpError(403, "This visit is not for your flat");
        return v;
    }

    /** A visit as the approval screen reads it (a link's ?id= opens it): the visitor's profile, and the visit with its visitor, flat and society. */
    private Object details(Router.Request rq) {
        JsonObject visit = visitFor(rq, rq.require("visitId")).deepCopy();
        String apartmentId = str(visit, "apartmentId");
        JsonObject society = rq.store.byId("societies", DailyHelpEndpoints.societyOf(rq.store, apartmentId));
        visit.add("visitor", visitorInfo(visit));
        visit.add("visitingApartment", rec("id", apartmentId, "name", str(rq.store.byId("apartments", apartmentId), "name")));
        visit.add("society", rec("id", str(society, "id"), "name", str(society, "name")));
        JsonArray profile = new JsonArray();
        profile.add(rec("person", rec("name", str(visit, "visitorName"), "phone", str(visit, "phone")),
                "visitorType", str(visit, "visitorType"), "company", str(visit, "company")));
        return ok("", rec("profile", profile, "visit", visit));
    }

    /** "dd/MM/yyyy HH:mm" or "dd/MM/yyyy" (a date alone is the start of that day, or its end when endOfDay). */
    static long time(String text, boolean endOfDay) {
        if (text == null || text.trim().isEmpty()) throw new Router.HttpError(400, "Missing time");
        String t = text.trim();
        try {
            if (t.contains(":")) return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH).parse(t).getTime();
            long day = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(t).getTime();
            return endOfDay ? day + DAY - 1000 : day;
        } catch (ParseException e) {
            throw new Router.HttpError(400, "Bad time " + t);
        }
    }

    private static long num(JsonObject o, String f) {
        JsonElement e = o.get(f);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    /** CURRENT, DENIED, EXPIRED or PENDING, as the log files a visit now. */
    static String category(JsonObject v, long now) {
        String approval = str(v, "approvalType");
        if ("DENIED".equals(approval)) return "DENIED";
        if (num(v, "outTime") > 0 || "INCORRECT".equals(approval)) return "EXPIRED";
        if (num(v, "inTime") > 0) return "CURRENT";
        long end = num(v, "expectedOutTime");
        return end > 0 && end < now ? "EXPIRED" : "PENDING";
    }

    private static JsonObject visitorInfo(JsonObject v) {
        return rec("id", str(v, "id"), "name", str(v, "visitorName"), "phone", str(v, "phone"), "photo", str(v, "profilePic"));
    }

    // ---- visits ----

    /** Creates one expected visit per entry of visitorInfo (a guest invite names several people), each with a passcode. */
    private Object request(Router.Request rq) {
        String type = rq.require("visitorType");
        String apartmentId = flat(rq, rq.param("apartmentId"));
        long in = time(rq.require("expectedInTime"), false);
        long out = time(rq.require("expectedOutTime"), true);
        if (out < in) return fail("The visit ends before it starts");
        JsonArray infos = JsonParser.parseString(rq.require("visitorInfo")).getAsJsonArray();
        if (infos.size() == 0) return fail("Nobody to invite");
        JsonObject apartment = rq.store.byId("apartments", apartmentId);
        JsonObject society = rq.store.byId("societies", DailyHelpEndpoints.societyOf(rq.store, apartmentId));
        JsonArray made = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonElement e : infos) {
            JsonObject info = e.getAsJsonObject();
            JsonObject v = rec("apartmentId", apartmentId, "personId", str(rq.user(), "personId"), "visitorType", type,
                    "visitorSubType", rq.param("visitorSubType") != null ? rq.param("visitorSubType") : type, "visitorName", str(info, "name"), "phone", str(info, "phone"),
                    "company", str(info, "company"), "vehicleNo", rq.param("vehicleNo"), "vehicleType", rq.param("vehicleType"),
                    "note", rq.param("note"), "expectedInTime", in, "expectedOutTime", out, "approvalType", "PRE_APPROVED",
                    "approvedBy", rec("id", str(rq.user(), "personId"), "name", str(rq.user(), "name")), "passCode", String.format("%06d", RANDOM.nextInt(1_000_000)),
                    "collectAtGate", "true".equals(rq.param("collectAtGate")), "pickup", "true".equals(rq.param("pickup")) || "true".equals(str(info, "pickup")),
                    "active", true, "createdOn", now, "lastUpdatedOn", now,
                    "visitingApartment", rec("id", apartmentId, "name", apartment == null ? null : str(apartment, "name")),
                    "society", society == null ? null : rec("id", str(society, "id"), "name", str(society, "name")));
            rq.store.insert("visits", v);
            v.add("visitor", visitorInfo(v));
            made.add(v);
        }
        return ok("Visit created", made);
    }

    /** Reschedules (new times, people, vehicle), cancels (status=false) or marks a wrong entry (approval=INCORRECT). */
    private Object update(Router.Request rq) {
        JsonObject v = visitFor(rq, rq.require("visitId"));
        if ("false".equals(rq.param("status"))) {
            v.addProperty("active", false);
            return ok("Invitation cancelled", v);
        }
        if (rq.param("approval") != null) v.addProperty("approvalType", rq.param("approval"));
        long in = rq.param("expectedInTime") != null ? time(rq.param("expectedInTime"), false) : num(v, "expectedInTime");
        long out = rq.param("expectedOutTime") != null ? time(rq.param("expectedOutTime"), true) : num(v, "expectedOutTime");
        if (out < in) return fail("The visit ends before it starts");
        v.addProperty("expectedInTime", in);
        v.addProperty("expectedOutTime", out);
        if (rq.param("vehicleNo") != null) v.addProperty("vehicleNo", rq.param("vehicleNo"));
        if (rq.param("visitorInfo") != null) {
            JsonArray infos = JsonParser.parseString(rq.param("visitorInfo")).getAsJsonArray();
            if (infos.size() > 0) {
                JsonObject info = infos.get(0).getAsJsonObject();
                if (str(info, "name") != null) v.addProperty("visitorName", str(info, "name"));
                if (str(info, "phone") != null) v.addProperty("phone", str(info, "phone"));
                if (str(info, "company") != null) v.addProperty("company", str(info, "company"));
            }
        }
        v.addProperty("lastUpdatedOn", System.currentTimeMillis());
        return ok("Visit updated", v);
    }

    /** The resident's answer to a visitor waiting at the gate: RESIDENT lets them in, DENIED turns them away. */
    private Object approve(Router.Request rq) {
        JsonObject v = visitFor(rq, rq.require("visitId"));
        String approval = rq.require("approval");
        if (!approval.equals("RESIDENT") && !approval.equals("DENIED")) return fail("Unknown answer " + approval);
        if (!"WAITING".equals(str(v, "approvalType"))) return fail("This visitor is not waiting for approval");
        long now = System.currentTimeMillis();
        v.addProperty("approvalType", approval);
        v.add("approvedBy", rec("id", str(rq.user(), "personId"), "name", str(rq.user(), "name")));
        v.addProperty("lastUpdatedOn", now);
        if (approval.equals("RESIDENT")) {
            if ("SECURITY".equals(rq.param("deliveryCollectionType"))) v.addProperty("collectAtGate", true);
            else v.addProperty("inTime", now);
        }
        return ok(approval.equals("RESIDENT") ? "Visitor allowed" : "Visitor denied", null);
    }

    /** The log: each category's visits of the flat, newest first, filtered by name/phone/company and date, paged. */
    private Object all(Router.Request rq) {
        String apartmentId = flat(rq, q(rq, "apartmentId"));
        String wanted = q(rq, "visitorCategory");
        String query = q(rq, "query") == null ? "" : q(rq, "query").trim().toLowerCase();
        Long from = q(rq, "fromTime") == null ? null : time(q(rq, "fromTime"), false);
        Long to = q(rq, "toTime") == null ? null : time(q(rq, "toTime"), true);
        int page = q(rq, "page") == null ? 1 : Integer.parseInt(q(rq, "page"));
        int size = q(rq, "pageSize") == null ? 20 : Integer.parseInt(q(rq, "pageSize"));
        long now = System.currentTimeMillis();
        JsonObject data = rec("current", new JsonArray(), "expired", new JsonArray(), "denied", new JsonArray(),
                "pending", new JsonArray(), "expiredVisitRatings", new JsonArray());
        List<JsonObject> visits = new ArrayList<>(rq.store.where("visits", "apartmentId", apartmentId));
        visits.sort(Comparator.comparingLong((JsonObject v) -> Math.max(num(v, "inTime"), num(v, "expectedInTime"))).reversed());
        int[] seen = new int[4];
        String[] names = {"CURRENT", "EXPIRED", "DENIED", "PENDING"};
        for (JsonObject v : visits) {
            if (!Store.flag(v, "active")) continue;
            String cat = category(v, now);
            if (wanted != null && !wanted.equals(cat)) continue;
            String text = (str(v, "visitorName") + " " + str(v, "phone") + " " + str(v, "company")).toLowerCase();
            if (!query.isEmpty() && !text.contains(query)) continue;
            long when = num(v, "inTime") > 0 ? num(v, "inTime") : num(v, "expectedInTime");
            if ((from != null && when < from) || (to != null && when > to)) continue;
            int i = java.util.Arrays.asList(names).indexOf(cat);
            if (seen[i]++ < (page - 1) * size || seen[i] > page * size) continue;
            JsonObject shown = v.deepCopy();
            shown.add("visitor", visitorInfo(v));
            data.getAsJsonArray(cat.toLowerCase()).add(shown);
        }
        return ok("", data);
    }

    // ---- expected visits and frequent passes ----

    /** Expected one-off visits and the flat's frequent passes, as the app's GetFrequentResponse reads them. */
    private Object pending(Router.Request rq) {
        String apartmentId = flat(rq, q(rq, "apartmentId"));
        String query = q(rq, "query") == null ? "" : q(rq, "query").trim().toLowerCase();
        int page = q(rq, "page") == null ? 1 : Integer.parseInt(q(rq, "page"));
        int size = q(rq, "pageSize") == null ? 20 : Integer.parseInt(q(rq, "pageSize"));
        long now = System.currentTimeMillis();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : rq.store.where("frequentVisits", "apartmentId", apartmentId)) {
            if (Store.flag(f, "active")) rows.add(f);
        }
        for (JsonObject v : rq.store.where("visits", "apartmentId", apartmentId)) {
            if (!Store.flag(v, "active") || !"PENDING".equals(category(v, now))) continue;
            JsonObject visitor = v.deepCopy();
            visitor.add("visitor", visitorInfo(v));
            rows.add(rec("id", str(v, "id"), "visitor", visitor, "frequentVisit", false, "status", true,
                    "startDate", num(v, "expectedInTime"), "endDate", num(v, "expectedOutTime"),
                    "startTime", num(v, "expectedInTime"), "endTime", num(v, "expectedOutTime"), "days", "", "timeSlot", ""));
        }
        JsonArray out = new JsonArray();
        int n = 0;
        for (JsonObject row : rows) {
            JsonObject v = row.getAsJsonObject("visitor");
            String text = (str(v, "visitorName") + " " + str(v, "company") + " " + str(v, "phone")).toLowerCase();
            if (!query.isEmpty() && !text.contains(query)) continue;
            if (n++ >= (page - 1) * size && n <= page * size) out.add(row);
        }
        return ok("", rec("pendingTotal", String.valueOf(n), "pending", out));
    }

    /** A recurring pass: weekdays, a date range and a daily time slot ("HH:mm-HH:mm"). */
    private Object saveFrequent(Router.Request rq, String id) {
        String apartmentId = flat(rq, rq.param("apartmentId"));
        String days = rq.require("days");
        long start = time(rq.require("startDate"), false);
        long end = time(rq.require("endDate"), true);
        if (end < start) return fail("The pass ends before it starts");
        String slot = rq.param("timeSlot") == null ? "" : rq.param("timeSlot");
        long[] times = slot(slot, start);
        JsonObject info = new JsonObject();
        String infoText = rq.param("visitorInfo");
        if (infoText != null && infoText.trim().startsWith("{")) info = JsonParser.parseString(infoText).getAsJsonObject();
        JsonObject visitor = rec("visitorType", rq.require("visitorType"), "visitorSubType", rq.param("visitorType"),
                "company", str(info, "company"), "visitorName", str(info, "name"), "phone", str(info, "phone"),
                "vehicleNo", str(info, "vehicleNo"), "apartmentId", apartmentId);
        JsonObject f = id == null ? null : rq.store.byId("frequentVisits", id);
        if (id != null && (f == null || !apartmentId.equals(str(f, "apartmentId")))) return fail("No such frequent entry");
        if (f == null) f = rq.store.insert("frequentVisits", rec("apartmentId", apartmentId, "active", true, "status", true, "frequentVisit", true));
        f.addProperty("days", days);
        f.addProperty("timeSlot", slot);
        f.addProperty("startDate", start);
        f.addProperty("endDate", end);
        f.addProperty("startTime", times[0]);
        f.addProperty("endTime", times[1]);
        f.add("visitor", visitor);
        return ok(id == null ? "Frequent entry created" : "Frequent entry updated", f);
    }

    /** "09:00-11:00" (or "09:00 - 11:00") on the start day; a whole day when there is no slot. */
    private static long[] slot(String slot, long day) {
        String[] p = slot.replace(" ", "").split("-");
        if (p.length != 2) return new long[]{day, day + DAY - 1000};
        return new long[]{day + minutes(p[0]) * 60_000L, day + minutes(p[1]) * 60_000L};
    }

    private static int minutes(String hhmm) {
        String[] p = hhmm.split(":");
        try {
            return Integer.parseInt(p[0]) * 60 + (p.length > 1 ? Integer.parseInt(p[1]) : 0);
        } catch (NumberFormatException e) {
            throw new Router.HttpError(400, "Bad time slot " + hhmm);
        }
    }

    private Object setFrequentStatus(Router.Request rq, boolean active, boolean status) {
        JsonObject f = rq.store.byId("frequentVisits", rq.require("id"));
        if (f == null || !flats(rq).contains(str(f, "apartmentId"))) return fail("No such frequent entry");
        if (!active) f.addProperty("active", false);
        else f.addProperty("status", status);
        return ok(!active ? "Cancelled" : status ? "Resumed" : "Paused", null);
    }

    /** The flat's past guests, newest first, one per phone, at most "limit": name and phone (the app's Apartment). */
    private Object recentGuests(Router.Request rq) {
        String apartmentId = flat(rq, rq.param("apartmentId"));
        int limit = rq.param("limit") == null ? 5 : Integer.parseInt(rq.param("limit"));
        List<JsonObject> visits = new ArrayList<>(rq.store.where("visits", "apartmentId", apartmentId));
        visits.sort(Comparator.comparingLong((JsonObject v) -> num(v, "createdOn")).reversed());
        JsonArray out = new JsonArray();
        List<String> phones = new ArrayList<>();
        for (JsonObject v : visits) {
            String phone = str(v, "phone");
            if (!"GUEST".equalsIgnoreCase(str(v, "visitorType")) || phone == null || phones.contains(phone)) continue;
            phones.add(phone);
            if (out.size() < limit) out.add(rec("name", str(v, "visitorName"), "phone", phone));
        }
        return ok("", out);
    }

    // ---- parcels, gate passes, ratings, uploads ----

    /** Parcels left at the gate for the user's flats, newest first, searched by company, paged. */
    private Object couriers(Router.Request rq) {
        List<String> mine = flats(rq);
        String search = q(rq, "search") == null ? "" : q(rq, "search").trim().toLowerCase();
        int page = q(rq, "page") == null ? 1 : Integer.parseInt(q(rq, "page"));
        int size = q(rq, "pageSize") == null ? 10 : Integer.parseInt(q(rq, "pageSize"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : rq.store.table("couriers")) {
            String company = str(c, "companyName") == null ? "" : str(c, "companyName").toLowerCase();
            if (mine.contains(str(c, "apartmentId")) && company.contains(search)) found.add(c);
        }
        found.sort(Comparator.comparingLong((JsonObject c) -> num(c, "collectedOn")).reversed());
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) out.add(found.get(i));
        return ok("", out);
    }

    /** Keeps an uploaded file; answers {fileName: url} (the URL serves nothing: files are only recorded). */
    private Object upload(Router.Request rq) {
        if (rq.files.isEmpty()) return fail("No file");
        JsonObject urls = new JsonObject();
        for (Router.Upload file : rq.files.values()) {
            JsonObject rec = rq.store.insert("uploads", rec("fileName", file.fileName, "type", rq.param("type"),
                    "identifier", rq.param("identifier"), "size", file.bytes.length, "userId", rq.userId));
            urls.addProperty(file.fileName, "http://127.0.0.1/uploads/" + str(rec, "id") + "/" + file.fileName);
        }
        return ok("Uploaded", urls);
    }

    /** A gate pass: items and a note, with photos and voice notes already uploaded; who it is for. */
    private Object gatePass(Router.Request rq) {
        String note = rq.require("note");
        JsonObject noteObj = JsonParser.parseString(note).getAsJsonObject();
        boolean hasItems = noteObj.has("items") && noteObj.getAsJsonArray("items").size() > 0;
        boolean hasText = str(noteObj, "text_note") != null && !str(noteObj, "text_note").isEmpty();
        if (!hasItems && !hasText && rq.param("images") == null && rq.param("voiceNote") == null) return fail("The gate pass is empty");
        JsonObject pass = rq.store.insert("gatePasses", rec("note", noteObj, "images", rq.param("images"), "voiceNote", rq.param("voiceNote"),
                "issuedToId", rq.param("issuedToId"), "issuedToType", rq.param("issuedToType"), "issuedBy", rq.userId,
                "apartmentId", flat(rq, null), "createdOn", System.currentTimeMillis()));
        return ok("Gate pass sent", pass);
    }

    /** A rating (1-5) with a review for a visit of the user's flat; one per visit, a second replaces the first. */
    private Object rate(Router.Request rq) {
        int stars;
        try {
            stars = (int) Double.parseDouble(rq.require("rating"));
        } catch (NumberFormatException e) {
            return fail("Bad rating");
        }
        if (stars < 1 || stars > 5) return fail("A rating is 1 to 5 stars");
        String visitId = rq.param("visitId");
        if (visitId != null) visitFor(rq, visitId);
        JsonObject old = visitId == null ? null : rq.store.first("ratings", "visitId", visitId);
        if (old != null) rq.store.table("ratings").remove(old);
        JsonObject rating = rq.store.insert("ratings", rec("visitId", visitId, "rating", stars, "review", rq.param("review"),
                "relationshipSubType", rq.param("relationshipSubType"), "providedToId", rq.param("providedToId"),
                "providedToPhone", rq.param("providedToPhone"), "apartmentId", rq.param("apartmentId"), "providedBy", rq.userId));
        return ok("Thank you for the rating", rec("visitorRating", rec("providedByName", str(rq.user(), "name"),
                "rating", stars, "review", rq.param("review"), "identifier", visitId)));
    }
}
