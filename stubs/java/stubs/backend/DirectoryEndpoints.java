// Stand-in for the app's backend server: resident/staff/committee/guard/emergency directories, blocking in-app
// calls, call logs, the flat's intercom number and the in-app call (VoIP) notifications, events and feedback.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubs.backend.DailyHelpEndpoints.intParam;
import static stubs.backend.Router.fail;
import static stubs.backend.Router.ok;
import static stubs.backend.Store.rec;
import static stubs.backend.Store.str;

/**
 * Tables: the flat tables of FlatEndpoints (users, residents, apartments, blocks); "blockedCalls"
 * (societyId, sourcePersonId, destPersonId); "committee", "staff" and "emergencyContacts" (societyId,
 * name, phone, entityType, apartmentName, photo); "guards" (societyId, gate "inside"|"outside", areaId,
 * areaName, person {id, name, phone, photo}); "callLogs" (personId, callId, person, apartment, area,
 * society, callDetails {callType, duration, startTime}); "ivrTests" (apartmentId, phone);
 * "voipCalls" (callId, callerPersonId, calleePersonId, state, reason, token), "voipEvents" and "callFeedback".
 */
public final class DirectoryEndpoints implements Router.Endpoints {

    @Override
    public void register(Router r) {
        r.get("api/v1/secured/resident-directory", this::residents);
        r.get("api/v1/secured/society-blocks", rq -> ok("", Store.array(matching(rq.store.where("blocks", "societyId", rq.require("societyId")), rq.param("query")))));
        r.get("api/v1/secured/residents-by-block", this::residentsByBlock);
        r.get("api/v1/secured/commercial-residents-by-block", this::residentsByBlock);
        r.post("api/v1/secured/block-person", rq -> block(rq, true));
        r.post("api/v1/secured/unblock-person", rq -> block(rq, false));
        r.post("api/v1/secured/block-user", rq -> block(rq, true));
        r.post("api/v1/secured/unblock-user", rq -> block(rq, false));
        r.get("api/v1/secured/blocked-by-persons", rq -> blockList(rq, "destPersonId", "sourcePersonId"));
        r.get("api/v1/secured/blocked-persons", rq -> blockList(rq, "sourcePersonId", "destPersonId"));
        r.get("api/v1/secured/society-committee", rq -> people(rq, "committee"));
        r.get("api/v1/secured/staff-directory", rq -> people(rq, "staff"));
        r.get("api/v1/secured/emergency-directory", rq -> people(rq, "emergencyContacts"));
        r.get("api/v1/secured/guards/inside", this::insideGuards);
        r.get("api/v1/secured/guards/outside", this::outsideGuards);
        r.get("api/v1/secured/call-logs", this::callLogs);
        r.post("api/v1/secured/test-ivr", this::testIvr);
        r.post("api/v1/secured/save-intercom", this::saveIntercom);
        r.post("api/v1/p2p/store-events-details", rq -> voipEvent(rq, "EVENT"));
        r.post("api/v1/p2p/initiate-call", rq -> voipEvent(rq, "INITIATE"));
        r.post("api/v1/p2p/disconnect-call", rq -> voipEvent(rq, "DISCONNECT"));
        r.post("api/v1/webhook/p2p", this::feedback);
    }

    private static List<JsonObject> matching(List<JsonObject> rows, String query) {
        if (query == null || query.isEmpty()) return rows;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows) {
            String name = o.has("person") && o.get("person").isJsonObject() ? str(o.getAsJsonObject("person"), "name") : str(o, "name");
            if (String.valueOf(name).toLowerCase().contains(query.toLowerCase())) out.add(o);
        }
        return out;
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        return all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size));
    }

    private static boolean blocked(Store store, String source, String dest) {
        for (JsonObject b : store.where("blockedCalls", "sourcePersonId", source)) if (dest.equals(str(b, "destPersonId"))) return true;
        return false;
    }

    /** One approved resident of a flat, as the directory rows read it. */
    private static JsonObject residentJson(Store store, JsonObject res, String viewerPersonId) {
        JsonObject user = store.byId("users", str(res, "userId"));
        JsonObject flat = store.byId("apartments", str(res, "apartmentId"));
        JsonObject block = flat == null ? null : store.byId("blocks", str(flat, "blockId"));
        if (user == null || flat == null || block == null) return null;
        String personId = str(user, "personId");
        return rec("person", rec("id", personId, "name", str(user, "name"), "phone", str(user, "phone"), "email", str(user, "email"), "photo", str(user, "photo")),
                "apartment", rec("id", str(flat, "id"), "name", str(flat, "name"), "intercom", str(flat, "intercom")),
                "id", personId, "name", str(user, "name"), "phone", str(user, "phone"), "photo", str(user, "photo"), "apartmentId", str(flat, "id"), "blockId", str(block, "id"),
                "type", str(res, "ownershipType"), "occupancyStatus", str(res, "occupancyStatus"),
                "blocked", viewerPersonId != null && blocked(store, viewerPersonId, personId));
    }

    private static List<JsonObject> societyResidents(Router.Request rq, String societyId, String blockId) {
        String viewer = str(rq.user(), "personId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject res : rq.store.table("residents")) {
            if (!"APPROVED".equals(str(res, "state"))) continue;
            JsonObject r = residentJson(rq.store, res, viewer);
            if (r == null || (blockId != null && !blockId.equals(str(r, "blockId")))) continue;
            if (!societyId.equals(DailyHelpEndpoints.societyOf(rq.store, str(r, "apartmentId")))) continue;
            out.add(r);
        }
        return out;
    }

    private Object residents(Router.Request rq) {
        List<JsonObject> all = matching(societyResidents(rq, rq.require("societyId"), null), rq.param("query"));
        return ok("", Store.array(page(all, intParam(rq, "page", 1), intParam(rq, "pageSize", 20))));
    }

    /** A block's flats as ResidentByBlockModel: the flat as its details, with its residents (a resident's id is its person's). */
    private Object residentsByBlock(Router.Request rq) {
        String blockId = rq.require("blockId");
        List<JsonObject> residents = matching(societyResidents(rq, rq.require("societyId"), blockId), rq.param("query"));
        JsonArray flats = new JsonArray();
        for (JsonObject flat : rq.store.where("apartments", "blockId", blockId)) {
            JsonArray people = new JsonArray();
            for (JsonObject r : residents) if (str(flat, "id").equals(str(r, "apartmentId"))) people.add(r);
            if (people.size() == 0 && rq.param("query") != null && !rq.param("query").isEmpty()) continue;
            flats.add(rec("details", flat, "residents", people));
        }
        List<JsonObject> list = new ArrayList<>();
        flats.forEach(f -> list.add(f.getAsJsonObject()));
        return ok("", Store.array(page(list, intParam(rq, "page", 1), intParam(rq, "pageSize", 20))));
    }

    /** Blocking stops the other person's in-app calls to the signed-in user; only one's own list changes. */
    private Object block(Router.Request rq, boolean block) {
        String source = rq.require("sourcePersonId"), dest = rq.require("destPersonId");
        if (!source.equals(str(rq.user(), "personId"))) return fail("You can only change your own blocked list");
        if (source.equals(dest)) return fail("You cannot block yourself");
        boolean was = blocked(rq.store, source, dest);
        if (block == was) return fail(block ? "Already blocked" : "Not blocked");
        if (block) rq.store.insert("blockedCalls", rec("societyId", rq.param("societyId"), "sourcePersonId", source, "destPersonId", dest));
        else rq.store.table("blockedCalls").removeIf(b -> source.equals(str(b, "sourcePersonId")) && dest.equals(str(b, "destPersonId")));
        return ok(block ? "Blocked" : "Unblocked", null);
    }

    /** The person ids on the other side of the person's blocks: who blocked them, or whom they blocked. */
    private Object blockList(Router.Request rq, String mine, String other) {
        String person = rq.require("personId");
        JsonArray ids = new JsonArray();
        for (JsonObject b : rq.store.where("blockedCalls", mine, person)) ids.add(str(b, other));
        return ok("", ids);
    }

    private Object people(Router.Request rq, String table) {
        List<JsonObject> all = matching(rq.store.where(table, "societyId", rq.require("societyId")), rq.param("query"));
        int size = intParam(rq, "pageSize", intParam(rq, "length", 20));
        return ok("", Store.array(page(all, intParam(rq, "page", 1), size)));
    }

    /** Inside-gate guards grouped by their gate (area). */
    private Object insideGuards(Router.Request rq) {
        List<JsonObject> guards = new ArrayList<>();
        for (JsonObject g : rq.store.where("guards", "societyId", rq.require("societyId"))) if ("inside".equals(str(g, "gate"))) guards.add(g);
        JsonArray out = new JsonArray();
        List<String> areas = new ArrayList<>();
        for (JsonObject g : guards) if (!areas.contains(str(g, "areaId"))) areas.add(str(g, "areaId"));
        for (String area : areas) {
            JsonArray list = new JsonArray();
            String name = null;
            for (JsonObject g : guards) {
                if (!area.equals(str(g, "areaId"))) continue;
                name = str(g, "areaName");
                list.add(rec("person", g.get("person"), "loggedIn", Store.flag(g, "loggedIn")));
            }
            out.add(rec("area", rec("id", area, "name", name), "guards", list));
        }
        return ok("", out);
    }

    private Object outsideGuards(Router.Request rq) {
        JsonArray out = new JsonArray();
        for (JsonObject g : rq.store.where("guards", "societyId", rq.require("societyId"))) {
            if (!"outside".equals(str(g, "gate"))) continue;
            JsonObject p = g.getAsJsonObject("person");
            out.add(rec("id", str(p, "id"), "status", true, "name", str(p, "name"), "phone", str(p, "phone"), "photo", str(p, "photo")));
        }
        return ok("", out);
    }

    private Object callLogs(Router.Request rq) {
        String person = rq.require("personId");
        if (!person.equals(str(rq.user(), "personId")) && !person.equals(str(rq.user(), "id"))) return fail("Not your call log");
        List<JsonObject> logs = new ArrayList<>(rq.store.where("callLogs", "personId", str(rq.user(), "personId")));
        return ok("", Store.array(page(logs, intParam(rq, "page", 1), intParam(rq, "pageSize", 20))));
    }

    /** Rings the flat's intercom number once (recorded as a test call). */
    private Object testIvr(Router.Request rq) {
        JsonObject flat = rq.store.byId("apartments", rq.require("id"));
        if (flat == null) return fail("This flat does not exist");
        if (str(flat, "intercom") == null || str(flat, "intercom").isEmpty()) return fail("No intercom number is set for this flat");
        rq.store.insert("ivrTests", rec("apartmentId", str(flat, "id"), "phone", str(flat, "intercom"), "at", System.currentTimeMillis()));
        return ok("Test call placed", null);
    }

    /** Sets the flat's intercom number; only a resident of the flat may. "0000000000" removes it. */
    private Object saveIntercom(Router.Request rq) {
        String apartmentId = rq.require("apartmentId");
        JsonObject flat = rq.store.byId("apartments", apartmentId);
        if (flat == null) return fail("This flat does not exist");
        boolean mine = false;
        for (JsonObject res : rq.store.where("residents", "userId", str(rq.user(), "id"))) mine |= apartmentId.equals(str(res, "apartmentId"));
        if (!mine) return fail("You are not a resident of this flat");
        String phone = Store.phoneKey(rq.require("phone"));
        if (phone.length() != 10) return fail("Enter a valid number");
        flat.addProperty("intercom", phone.equals("0000000000") ? "" : phone);
        return ok("Intercom number saved", null);
    }

    /** Call notifications and events from the SIP engine: each is stored, and the call's state follows them. */
    private Object voipEvent(Router.Request rq, String kind) {
        String callId = rq.require("callId");
        rq.store.insert("voipEvents", rec("callId", callId, "kind", kind, "event", rq.param("event"), "username", rq.param("username"), "token", rq.param("token")));
        JsonObject call = rq.store.first("voipCalls", "callId", callId);
        if (call == null) call = rq.store.insert("voipCalls", rec("callId", callId, "callerPersonId", rq.param("username"), "state", "INITIATED"));
        if ("DISCONNECT".equals(kind)) {
            call.addProperty("state", "ENDED");
            call.addProperty("reason", rq.param("event"));
        } else if ("EVENT".equals(kind) && rq.param("event") != null) {
            call.addProperty("state", rq.param("event"));
        }
        return ok("", null);
    }

    private Object feedback(Router.Request rq) {
        if (!"p2p".equals(rq.headers.get("x-auth-header"))) throw new Router.HttpError(401, "Not allowed");
        if (rq.json == null || !rq.json.isJsonObject()) return fail("No feedback");
        rq.store.insert("callFeedback", rq.json.getAsJsonObject());
        return ok("Thanks for your feedback", null);
    }
}
