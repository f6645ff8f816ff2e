// Stand-in for the app's backend server: the notice board, polls (create, edit and the polls tab's page) and short links to forum posts.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubs.backend.Router.fail;
import static stubs.backend.Router.ok;
import static stubs.backend.Store.rec;
import static stubs.backend.Store.str;

/**
 * Tables: "notices" (societyId, subject, text, richText, noticeType, createdOn, attachments [{fileType, fileUrl,
 * thumbnailUrl}], status), "polls" (societyId, apartmentId, question, description, options, min/max, expiry, ...)
 * and "shortLinks" (forumId, societyId, title, url). The forum itself lives in the Realtime Database.
 */
public final class ForumEndpoints implements Router.Endpoints {

    @Override
    public void register(Router r) {
        r.get("api/v1/secured/notice-board-list", this::notices);
        r.post("api/v1/secured/poll-create", this::createPoll);
        r.put("api/v1/secured/poll-update", this::updatePoll);
        r.get("polls", this::pollsPage);
        r.post("api/v1/secured/forum-short/{action}", this::shortLink);
    }

    private JsonObject notices(Router.Request rq) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject n : rq.store.where("notices", "societyId", rq.require("societyId"))) {
            if (!n.has("status") || Store.flag(n, "status")) found.add(n);
        }
        found.sort(Comparator.comparingLong((JsonObject n) -> n.get("createdOn").getAsLong()).reversed());
        int page = Integer.parseInt(rq.require("page")), size = Integer.parseInt(rq.require("size"));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) data.add(found.get(i));
        return ok("", data);
    }

    private static final String[] POLL_FIELDS = {"apartment_id", "applicable_to", "description", "expire_date", "max_option",
            "min_option", "multiple_vote", "society_id", "poll_result", "question"};

    private JsonObject createPoll(Router.Request rq) {
        JsonObject poll = fill(rq, new JsonObject());
        if (str(poll, "question") == null || str(poll, "question").trim().isEmpty()) return fail("Please enter the question");
        poll.addProperty("createdBy", rq.user().get("id").getAsString());
        poll.addProperty("createdOn", System.currentTimeMillis());
        rq.store.insert("polls", poll);
        return ok("Poll created", null);
    }

    private JsonObject updatePoll(Router.Request rq) {
        JsonObject poll = rq.store.byId("polls", rq.require("poll_id"));
        if (poll == null) return fail("Poll not found");
        if (!rq.user().get("id").getAsString().equals(str(poll, "createdBy"))) return fail("Only the poll's creator can edit it");
        fill(rq, poll);
        return ok("Poll updated", null);
    }

    private static JsonObject fill(Router.Request rq, JsonObject poll) {
        for (String f : POLL_FIELDS) if (rq.param(f) != null) poll.addProperty(f, rq.param(f));
        if (rq.param("options") != null) poll.add("options", JsonParser.parseString(rq.param("options")));
        return poll;
    }

    /**
     * The chat tab's polls page: the polls of the society that the web view's seSociety cookie names, newest first.
     * Its buttons call the app's bridge: "Create poll" createOrEditPolls(false, ""), a user's own poll's "Edit"
     * createOrEditPolls(true, the poll as the app's edit screen reads it).
     */
    private Router.Document pollsPage(Router.Request rq) {
        String societyId = null;
        for (String c : String.valueOf(rq.headers.get("cookie")).split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("seSociety")) societyId = kv[1];
        }
        List<JsonObject> polls = new ArrayList<>(rq.store.where("polls", "society_id", String.valueOf(societyId)));
        polls.sort(Comparator.comparingLong((JsonObject p) -> p.get("createdOn").getAsLong()).reversed());
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>Polls</title></head><body><button onclick=\"AndroidApp.createOrEditPolls(false, '')\">Create poll</button><ul>");
        for (JsonObject p : polls) {
            html.append("<li><h3>").append(escape(str(p, "question"))).append("</h3><p>").append(escape(str(p, "description"))).append("</p>");
            if (p.has("options")) for (JsonElement o : p.getAsJsonArray("options")) {
                html.append("<label>").append(escape(str(o.getAsJsonObject(), "optionType"))).append("</label>");
            }
            if (rq.userId != null && rq.userId.equals(str(p, "createdBy"))) {
                JsonObject edit = rec("q_id", str(p, "id"), "q_title", str(p, "question"), "description", str(p, "description"),
                        "expire_date", str(p, "expire_date"), "applicable_to", str(p, "applicable_to"), "show_results", str(p, "poll_result"),
                        "min_option", str(p, "min_option"), "max_option", str(p, "max_option"), "multiple_vote", str(p, "multiple_vote"),
                        "option_data", p.has("options") ? p.get("options") : new JsonArray(), "is_editable_all", "1");
                html.append("<button data-poll=\"").append(escape(edit.toString()))
                        .append("\" onclick=\"AndroidApp.createOrEditPolls(true, this.dataset.poll)\">Edit</button>");
            }
            html.append("</li>");
        }
        html.append(polls.isEmpty() ? "</ul><p>No polls yet</p></body></html>" : "</ul></body></html>");
        return new Router.Document("text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** A short link for sharing a post; the same post gets the same link again. */
    private JsonObject shortLink(Router.Request rq) {
        String forumId = rq.require("forumId"), societyId = rq.require("societyId");
        JsonObject link = null;
        for (JsonObject l : rq.store.where("shortLinks", "forumId", forumId)) if (societyId.equals(str(l, "societyId"))) link = l;
        if (link == null) {
            link = rq.store.insert("shortLinks", rec("forumId", forumId, "societyId", societyId, "title", rq.param("forumTitle"),
                    "action", rq.param("action")));
            link.addProperty("url", "http://127.0.0.1:18080/f/" + str(link, "id"));
        }
        return ok("", rec("message", str(link, "url")));
    }
}
