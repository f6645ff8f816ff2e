// Stand-in for the app's backend server: the notice board, polls (create and edit) and short links to forum posts.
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
