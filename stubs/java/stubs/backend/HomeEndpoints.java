// Stand-in for the app's backend server: the home screen's calls (notification inbox, what's new, short
// links, tokens, partner consent, club consent, parcel count, event log, app feedback).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static stubs.backend.Router.fail;
import static stubs.backend.Router.ok;
import static stubs.backend.Store.rec;
import static stubs.backend.Store.str;

/**
 * Tables: "messages" (userId, date, content {title, small_message, uiData {type, photo, phone}}),
 * "whatsNew" (the app's WhatsNewData fields, plus societyId: empty for every society), "shortUrls" (id,
 * url, societyId, apartmentId, forumId, userId), "consents" (personId, serviceType, consentMode, consent),
 * "couriers" (societyId, apartmentId, collected), "societyFeatures" (societyId, featureType, enable), "events", "tokens" and "webTokens" (token, userId), "webFiles" (name, body, contentType: the web pages and the files they load, which the app caches; an HTML page when no type is given), "feedbackCategories" (key, value) and
 * "appFeedback" (personId, societyId, apartmentId, ratingStars, ratingCategory, ratingDesc, isCanceled,
 * createdOn).
 */
public final class HomeEndpoints implements Router.Endpoints {
    private static final long TOKEN_LIFE_MS = 60 * 60 * 1000L;

    @Override
    public void register(Router r) {
        r.get("api/v1/secured/message-list", this::messages);
        r.get("api/v1/secured/whats-new", this::whatsNew);
        r.get("api/v1/secured/retrieve-short/{id}", this::shortUrl);
        r.get("api/v1/secured/get-token", this::token);
        r.get("api/v1/secured/token", this::token);
        r.get("api/v1/secured/partner-token", this::token);
        r.post("api/v1/secured/web-token", rq -> ok("", new JsonPrimitive(newToken(rq, "webTokens"))));
        r.get("api/v1/secured/consent", this::consent);
        r.get("api/v1/secured/consent/update", this::updateConsent);
        r.post("api/v1/user/consent/approve", this::approveClubConsent);
        r.get("api/v1/secured/courier-count", this::courierCount);
        r.get("api/v1/secured/society-features", rq -> {
            JsonArray out = new JsonArray();
            for (JsonObject f : rq.store.where("societyFeatures", "societyId", rq.require("societyId"))) {
                out.add(rec("featureType", str(f, "featureType"), "enable", Store.flag(f, "enable")));
            }
            return ok("", out);
        });
        r.post("api/v1/secured/event", rq -> {
            rq.store.insert("events", rec("userId", rq.param("userId"), "featureName", rq.param("featureName"),
                    "event", rq.require("event"), "time", System.currentTimeMillis()));
            return ok("", null);
        });
        r.get("web/{name}", rq -> {
            JsonObject file = rq.store.first("webFiles", "name", rq.require("name"));
            if (file == null) throw new Router.HttpError(404, "No such file");
            return new Router.Document(file.has("contentType") ? str(file, "contentType") : "text/html; charset=utf-8",
                    str(file, "body").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
        r.get("api/v1/secured/app-feedback/categories", this::feedbackCategories);
        r.get("api/v1/secured/app-feedback/latest", this::latestFeedback);
        r.post("api/v1/secured/app-feedback", this::saveFeedback);
    }

    private static int intParam(Router.Request rq, String name, int fallback) {
        try {
            return rq.param(name) == null ? fallback : Integer.parseInt(rq.param(name).trim());
        } catch (NumberFormatException e) {
            throw new Router.HttpError(400, "Bad number " + name);
        }
    }

    /** The user's messages, newest first, one 1-based page. */
    private Object messages(Router.Request rq) {
        int page = intParam(rq, "pageNo", 1), size = intParam(rq, "pageSize", 20);
        List<JsonObject> mine = new ArrayList<>(rq.store.where("messages", "userId", str(rq.user(), "id")));
        mine.sort((a, b) -> Long.compare(b.get("date").getAsLong(), a.get("date").getAsLong()));
        int from = Math.max(0, (page - 1) * size);
        return ok("", Store.array(mine.subList(Math.min(from, mine.size()), Math.min(from + size, mine.size()))));
    }

    /** Features for this app version (not newer) and this society (or every society). */
    private Object whatsNew(Router.Request rq) {
        int version = intParam(rq, "appVersion", Integer.MAX_VALUE);
        String societyId = rq.param("societyId");
        JsonArray out = new JsonArray();
        for (JsonObject f : rq.store.table("whatsNew")) {
            String only = str(f, "societyId");
            boolean forSociety = only == null || only.isEmpty() || only.equals(societyId);
            if (forSociety && (!f.has("appVersionCode") || f.get("appVersionCode").getAsInt() <= version)) out.add(f);
        }
        return ok("", out);
    }

    private Object shortUrl(Router.Request rq) {
        JsonObject link = rq.store.byId("shortUrls", rq.require("id"));
        if (link == null) throw new Router.HttpError(404, "This link has expired");
        return ok("", link);
    }

    private static String newToken(Router.Request rq, String table) {
        String token = UUID.randomUUID().toString();
        rq.store.insert(table, rec("token", token, "userId", str(rq.user(), "id")));
        return token;
    }

    /** A fresh token for the signed-in user, valid for an hour (TokenData: token, expTime). */
    private Object token(Router.Request rq) {
        return ok("", rec("token", newToken(rq, "tokens"), "expTime", System.currentTimeMillis() + TOKEN_LIFE_MS));
    }

    private static JsonObject consentRecord(Router.Request rq) {
        String person = rq.require("personId"), service = rq.require("serviceType"), mode = rq.require("consentMode");
        for (JsonObject c : rq.store.where("consents", "personId", person)) {
            if (service.equals(str(c, "serviceType")) && mode.equals(str(c, "consentMode"))) return c;
        }
        return null;
    }

    /** ConsentData: consent is "" until the person has answered for this brand and supplier. */
    private static JsonObject consentData(Router.Request rq, JsonObject c) {
        return rec("supplierUserId", rq.param("personId"), "brandName", rq.param("serviceType"),
                "supplier", rq.param("consentMode"), "consent", c == null ? "" : str(c, "consent"));
    }

    private Object consent(Router.Request rq) {
        return ok("", consentData(rq, consentRecord(rq)));
    }

    private Object updateConsent(Router.Request rq) {
        String value = rq.require("consentValue");
        if (!value.equals("AGREE") && !value.equals("DISAGREE")) return fail("Consent must be AGREE or DISAGREE");
        JsonObject c = consentRecord(rq);
        if (c == null) {
            c = rq.store.insert("consents", rec("personId", rq.param("personId"), "serviceType", rq.param("serviceType"),
                    "consentMode", rq.param("consentMode"), "consent", value));
        } else {
            c.addProperty("consent", value);
        }
        return ok("Consent saved", consentData(rq, c));
    }

    /** Club members accept the club's terms once per flat; answers the user's data again. */
    private Object approveClubConsent(Router.Request rq) {
        JsonObject user = rq.user();
        String apartmentId = rq.param("apartmentId");
        for (JsonObject res : rq.store.where("residents", "userId", str(user, "id"))) {
            if (apartmentId == null || apartmentId.equals(str(res, "apartmentId"))) res.addProperty("clubConsent", true);
        }
        return ok("Consent approved", FlatEndpoints.userData(rq.store, user));
    }

    /** Parcels at the gate not yet collected by the flat. */
    private Object courierCount(Router.Request rq) {
        String apartmentId = rq.require("apartmentId");
        int pending = 0;
        for (JsonObject c : rq.store.where("couriers", "apartmentId", apartmentId)) {
            if (!Store.flag(c, "collected")) pending++;
        }
        return ok("", rec("totalPending", pending));
    }

    /** data: {category key: text}, as FeedbackCategoriesResponse reads it. */
    private Object feedbackCategories(Router.Request rq) {
        JsonObject data = new JsonObject();
        for (JsonObject c : rq.store.table("feedbackCategories")) data.addProperty(str(c, "key"), str(c, "value"));
        return ok("", data);
    }

    /** LatestInAppReviewData: the person's last review for the flat (or none), with the reminder days. */
    private Object latestFeedback(Router.Request rq) {
        JsonObject last = null;
        for (JsonObject f : rq.store.where("appFeedback", "personId", rq.require("personId"))) {
            if (rq.require("apartmentId").equals(str(f, "apartmentId"))) last = f;
        }
        JsonObject data = rec("lowRatingReminder", 30, "ratingCanceledReminder", 7);
        if (last != null) data.add("review", last);
        return ok("", data);
    }

    private Object saveFeedback(Router.Request rq) {
        boolean canceled = "true".equals(rq.param("canceled"));
        String stars = rq.param("ratingStars");
        if (!canceled && stars == null) return fail("Please give a rating");
        JsonObject review = rec("personId", rq.require("personId"), "societyId", rq.require("societyId"),
                "apartmentId", rq.require("apartmentId"), "ratingCategory", rq.param("ratingCategory"),
                "ratingDesc", rq.param("ratingDescription"), "isCanceled", canceled, "status", true,
                "createdOn", System.currentTimeMillis());
        if (stars != null) review.addProperty("ratingStars", Integer.parseInt(stars));
        rq.store.insert("appFeedback", review);
        return ok("Thank you for your feedback", review);
    }
}
