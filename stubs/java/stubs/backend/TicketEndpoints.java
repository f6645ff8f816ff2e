// Stand-in for the app's backend server: helpdesk tickets (issue categories, raising, lists, details,
// comments, close/reopen/not-an-issue, visibility) and requests to the managing committee.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubs.backend.Router.fail;
import static stubs.backend.Router.ok;
import static stubs.backend.Store.rec;
import static stubs.backend.Store.str;

/**
 * Tables: "issueCategories" (societyId, name, displayName, children [{name, displayName}]),
 * "issueAreas" (id, societyId, name, areaType, areaTypeUI), "tickets" (id, societyId, createdBy (user id),
 * category, subCategory, adminPriority, placeType, placeId, desc, imageUrl, voiceNote, visibilityAll,
 * parentState OPEN/RESOLVED/CLOSED, rating, createdOn), "ticketComments" (ticketId, userId, desc,
 * imageUrl, commentType, createdOn) and "mcRequests" (the form as sent).
 * Only the ticket's creator may change its visibility or close it; closing needs a rating of 1 to 5.
 */
public final class TicketEndpoints implements Router.Endpoints {

    @Override
    public void register(Router r) {
        r.get("api/v1/secured/issue-category", this::categories);
        r.post("api/v1/secured/create-ticket", this::create);
        r.get("api/v1/secured/ticket-list", this::list);
        r.get("api/v1/secured/ticket/{id}/get", this::details);
        r.get("api/v1/secured/ticket-details/{id}/get", this::details);
        r.post("api/v1/secured/add-comment", this::comment);
        r.post("api/v1/secured/update-visibility/{id}", this::visibility);
        r.post("api/v1/secured/close-ticket/{id}/closed", this::close);
        r.post("api/v1/secured/reopen/{id}/reopen", this::reopen);
        r.post("api/v1/secured/not-an-issue/{id}/notAnIssue", this::notAnIssue);
        r.post("api/v1/secured/mc-request", this::mcRequest);
    }

    private JsonObject categories(Router.Request rq) {
        String societyId = rq.require("societyId");
        JsonObject data = new JsonObject();
        data.add("categoryList", Store.array(rq.store.where("issueCategories", "societyId", societyId)));
        data.add("areas", Store.array(rq.store.where("issueAreas", "societyId", societyId)));
        data.add("statusList", new JsonArray());
        return ok("", data);
    }

    private JsonObject create(Router.Request rq) {
        JsonObject t = rec("societyId", rq.require("societyId"), "createdBy", rq.user().get("id").getAsString(),
                "category", rq.require("category"), "subCategory", rq.param("subCategory"),
                "adminPriority", rq.param("adminPriority"), "placeType", rq.param("placeType"), "placeId", rq.param("placeId"),
                "desc", rq.require("desc"), "imageUrl", rq.param("imageUrl"), "voiceNote", rq.param("voiceNote"),
                "visibilityAll", Boolean.parseBoolean(rq.param("visibilityAll")), "parentState", "OPEN",
                "rating", 0, "createdOn", System.currentTimeMillis());
        return ok("Ticket raised", rq.store.insert("tickets", t));
    }

    private JsonObject list(Router.Request rq) {
        String societyId = rq.require("societyId"), state = rq.param("state");
        boolean community = Boolean.parseBoolean(rq.param("visibilityAll"));
        String uid = rq.user().get("id").getAsString();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : rq.store.where("tickets", "societyId", societyId)) {
            boolean mine = uid.equals(str(t, "createdBy"));
            if (community ? !Store.flag(t, "visibilityAll") : !mine) continue;
            if (state != null && !state.isEmpty() && !state.equalsIgnoreCase(str(t, "parentState"))) continue;
            found.add(t);
        }
        found.sort(Comparator.comparingLong((JsonObject t) -> t.get("createdOn").getAsLong()).reversed());
        int page = Integer.parseInt(rq.param("page") == null ? "1" : rq.param("page"));
        int size = Integer.parseInt(rq.param("pageSize") == null ? "10" : rq.param("pageSize"));
        JsonArray tickets = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) tickets.add(view(rq.store, found.get(i), false));
        JsonObject data = new JsonObject();
        data.add("tickets", tickets);
        data.addProperty("total", found.size());
        return ok("", data);
    }

    private JsonObject details(Router.Request rq) {
        JsonObject t = ticket(rq);
        return t == null ? fail("Ticket not found") : ok("", view(rq.store, t, true));
    }

    private JsonObject comment(Router.Request rq) {
        JsonObject t = rq.store.byId("tickets", rq.require("ticketId"));
        if (t == null) return fail("Ticket not found");
        JsonObject c = rq.store.insert("ticketComments", rec("ticketId", str(t, "id"), "userId", rq.user().get("id").getAsString(),
                "desc", rq.require("desc"), "imageUrl", rq.param("imageUrl"), "commentType", "COMMENT",
                "createdOn", System.currentTimeMillis()));
        return ok("Comment added", commentView(rq.store, c));
    }

    private JsonObject visibility(Router.Request rq) {
        JsonObject t = owned(rq);
        if (t == null) return fail("Only the ticket creator can update");
        t.addProperty("visibilityAll", Boolean.parseBoolean(rq.require("visibilityAll")));
        return ok("Visibility updated", null);
    }

    private JsonObject close(Router.Request rq) {
        JsonObject t = owned(rq);
        if (t == null) return fail("Only the ticket creator can close it");
        int rating = Integer.parseInt(rq.require("rating"));
        if (rating < 1 || rating > 5) return fail("A rating from 1 to 5 is needed to close the ticket");
        t.addProperty("rating", rating);
        return state(rq, t, "CLOSED", "Ticket closed by the resident");
    }

    private JsonObject reopen(Router.Request rq) {
        JsonObject t = ticket(rq);
        if (t == null || "OPEN".equals(str(t, "parentState"))) return fail("Only a resolved or closed ticket can be reopened");
        return state(rq, t, "OPEN", "Reopened: " + rq.require("reason"));
    }

    private JsonObject notAnIssue(Router.Request rq) {
        JsonObject t = ticket(rq);
        if (t == null || !"OPEN".equals(str(t, "parentState"))) return fail("Only an open ticket can be marked not an issue");
        return state(rq, t, "CLOSED", "Marked as not an issue");
    }

    private JsonObject mcRequest(Router.Request rq) {
        JsonObject req = new JsonObject();
        for (String k : new String[]{"name", "apartmentName", "category", "subCategory", "description", "number", "emailSubject", "tag"}) {
            req.addProperty(k, rq.param(k));
        }
        req.addProperty("societyId", rq.require("societyId"));
        req.addProperty("userId", rq.user().get("id").getAsString());
        rq.store.insert("mcRequests", req);
        return ok("Request sent to the committee", null);
    }

    private static JsonObject ticket(Router.Request rq) {
        return rq.store.byId("tickets", rq.require("id"));
    }

    private static JsonObject owned(Router.Request rq) {
        JsonObject t = ticket(rq);
        return t != null && rq.user().get("id").getAsString().equals(str(t, "createdBy")) ? t : null;
    }

    private static JsonObject state(Router.Request rq, JsonObject t, String state, String audit) {
        t.addProperty("parentState", state);
        rq.store.insert("ticketComments", rec("ticketId", str(t, "id"), "userId", rq.user().get("id").getAsString(),
                "auditDesc", audit, "commentType", "AUDIT", "createdOn", System.currentTimeMillis()));
        return ok("Done", null);
    }

    private static String title(String s) {
        return s == null || s.isEmpty() ? s : s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
    }

    private static JsonArray urls(String json) {
        if (json == null || json.isEmpty()) return new JsonArray();
        try {
            return JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException notAList) {
            JsonArray one = new JsonArray();
            one.add(json);
            return one;
        }
    }

    /** The creator as the app's ResidentList reads it: person {id, name, phone, photo}, apartment {id, name}. */
    private static JsonArray createdBy(Store store, String userId) {
        JsonObject u = store.byId("users", userId);
        JsonArray list = new JsonArray();
        if (u == null) return list;
        JsonObject entry = rec("person", rec("id", str(u, "personId"), "name", str(u, "name"), "phone", str(u, "phone")));
        JsonObject res = store.first("residents", "userId", userId);
        JsonObject flat = res == null ? null : store.byId("apartments", str(res, "apartmentId"));
        if (flat != null) entry.add("apartment", rec("id", str(flat, "id"), "name", str(flat, "name")));
        list.add(entry);
        return list;
    }

    private static JsonObject commentView(Store store, JsonObject c) {
        JsonObject v = c.deepCopy();
        v.remove("imageUrl");
        v.addProperty("supportTickerId", str(c, "ticketId"));
        v.add("imageUrlList", urls(str(c, "imageUrl")));
        v.add("createdByResidentList", createdBy(store, str(c, "userId")));
        JsonObject u = store.byId("users", str(c, "userId"));
        v.addProperty("createdByString", u == null ? "" : str(u, "name"));
        return v;
    }

    /** A ticket as the app's TicketList / TicketDetails read it. */
    private static JsonObject view(Store store, JsonObject t, boolean withComments) {
        JsonObject v = t.deepCopy();
        v.remove("imageUrl");
        v.remove("voiceNote");
        String societyId = str(t, "societyId");
        for (JsonObject cat : store.where("issueCategories", "societyId", societyId)) {
            if (!str(cat, "name").equals(str(t, "category"))) continue;
            v.addProperty("categoryUI", str(cat, "displayName"));
            if (cat.has("children")) for (com.google.gson.JsonElement ch : cat.getAsJsonArray("children")) {
                if (str(ch.getAsJsonObject(), "name").equals(str(t, "subCategory"))) v.addProperty("subCategoryUI", str(ch.getAsJsonObject(), "displayName"));
            }
        }
        if (!v.has("categoryUI")) v.addProperty("categoryUI", str(t, "category"));
        v.addProperty("state", str(t, "parentState"));
        v.addProperty("stateUI", title(str(t, "parentState")));
        v.addProperty("parentStateUI", title(str(t, "parentState")));
        v.addProperty("ticketId", str(t, "id"));
        if (!v.has("admin")) v.addProperty("admin", false);
        if (!v.has("mc")) v.addProperty("mc", false);
        JsonObject area = store.byId("issueAreas", str(t, "placeId"));
        if (area != null) v.add("area", area);
        v.add("createdByResidentList", createdBy(store, str(t, "createdBy")));
        JsonObject u = store.byId("users", str(t, "createdBy"));
        v.addProperty("createdByString", u == null ? "" : str(u, "name"));
        List<JsonObject> comments = new ArrayList<>(store.where("ticketComments", "ticketId", str(t, "id")));
        v.addProperty("commentsCount", comments.size());
        if (withComments) {
            JsonArray all = new JsonArray(), plain = new JsonArray();
            for (JsonObject c : comments) {
                JsonObject cv = commentView(store, c);
                all.add(cv);
                if ("COMMENT".equals(str(c, "commentType"))) plain.add(cv);
            }
            v.add("commentsWithAudit", all);
            v.add("comments", plain);
            v.add("imageUrlList", urls(str(t, "imageUrl")));
            v.add("voiceNoteList", urls(str(t, "voiceNote")));
        }
        return v;
    }
}
