// Stand-in for the app's backend server: SOS alerts, notification settings, leaving a flat, documents and the
// rental agreement, vehicles, profile details and photo, and the WhatsApp opt-in.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static stubs.backend.Router.fail;
import static stubs.backend.Router.ok;
import static stubs.backend.Store.rec;
import static stubs.backend.Store.str;

/**
 * Tables: "sos" (id, userId, apartmentId, societyId, emergencyType, status REQUESTED|ACKNOWLEDGED|DISMISSED,
 * acknowledgerName: set by the guard's device, which also writes society/&lt;soc&gt;/sos/&lt;id&gt;/status in the
 * Realtime Database), "notificationSettings" (personId, societyId and one "true"/"false" per category),
 * "rentalAgreements" (apartmentId, personId, startDate, endDate, files), "vehicles" (apartmentId, type, number),
 * "whatsApp" (personId, status "true"/"false"), "tenants" (apartmentId, name, phone, ownerUserId), "family" (ownerUserId, name, phone, countryCode, code; reinvitedOn once re-invited); documents are the "uploads" of the flat (type = the document type).
 */
public final class ProfileEndpoints implements Router.Endpoints {

    @Override
    public void register(Router r) {
        r.post("api/v1/secured/sos-request", this::sosRequest);
        r.get("api/v1/secured/sos-detail/{id}", rq -> ok("", sosJson(rq.store, sos(rq))));
        r.post("api/v1/secured/sos-dismiss/{id}", this::sosDismiss);
        r.post("api/v1/secured/update-notification-settings", this::notificationSettings);
        r.post("api/v1/user/secured/update/owner", this::leaveFlat);
        r.post("api/v1/user/secured/update/resident", this::leaveFlat);
        r.post("api/v1/secured/owner/update", rq -> rq.param("occupancy") == null ? leaveFlat(rq) : occupancy(rq));
        r.post("api/v1/secured/owner/tenant/add", rq -> {
            String apartmentId = rq.require("apartmentId");
            String[] names = rq.require("name").split(","), phones = rq.require("phone").split(",");
            for (int i = 0; i < names.length; i++) rq.store.insert("tenants", rec("apartmentId", apartmentId, "name", names[i], "phone", phones[i], "ownerUserId", str(rq.user(), "id")));
            return ok("Tenants added", FlatEndpoints.userData(rq.store, rq.user()));
        });
        r.post("api/v1/secured/resident/update", this::leaveFlat);
        r.get("api/v1/secured/documents", this::documents);
        r.post("api/v1/secured/rental-agreement-upload", this::rentalAgreement);
        r.get("api/v1/secured/vehicle", rq -> ok("", Store.array(rq.store.where("vehicles", "apartmentId", rq.require("apartmentId")))));
        r.post("api/v1/user/secured/profile/update", this::profileUpdate);
        r.post("api/v1/secured/reinvite-member", rq -> {
            JsonObject member = rq.store.byId("family", rq.require("id"));
            if (member == null || !str(rq.user(), "id").equals(str(member, "ownerUserId"))) return fail("No such family member");
            member.addProperty("reinvitedOn", System.currentTimeMillis());
            return ok("Re-invited", null);
        });
        r.post("api/v1/secured/family-member-add", rq -> {
            String owner = str(rq.user(), "id");
            rq.store.insert("family", rec("ownerUserId", owner, "name", rq.require("name"), "phone", rq.param("phone"),
                    "countryCode", rq.param("countryCode"), "pic", rq.param("pic")));
            return ok("Added", Store.array(rq.store.where("family", "ownerUserId", owner)));
        });
        r.post("api/v1/secured/whatsapp-alert-status", rq -> {
            String personId = str(rq.user(), "personId");
            JsonObject optIn = rq.store.first("whatsApp", "personId", personId);
            if (optIn == null) optIn = rq.store.insert("whatsApp", rec("personId", personId));
            optIn.addProperty("status", rq.require("consentStatus"));
            return ok("WhatsApp alerts updated", null);
        });
        r.get("api/v1/secured/whatsapp-status", rq -> {
            JsonObject optIn = rq.store.first("whatsApp", "personId", str(rq.user(), "personId"));
            return ok("", rec("whatsappConsent", optIn == null ? "false" : str(optIn, "status")));
        });
        r.post("api/v1/secured/update-profile-pic", rq -> {
            rq.user().addProperty("photo", rq.require("pic"));
            return ok("Profile picture updated", null);
        });
    }

    private static JsonObject sos(Router.Request rq) {
        JsonObject sos = rq.store.byId("sos", rq.require("id"));
        if (sos == null) throw new Router.HttpError(404, "No such SOS");
        return sos;
    }

    private static JsonObject sosJson(Store store, JsonObject sos) {
        JsonObject out = rec("id", str(sos, "id"), "emergencyType", str(sos, "emergencyType"), "status", str(sos, "status"));
        if (str(sos, "acknowledgerName") != null) out.add("acknowledger", rec("name", str(sos, "acknowledgerName")));
        return out;
    }

    /** Raised from one of the user's own flats in its society. */
    private Object sosRequest(Router.Request rq) {
        String userId = str(rq.user(), "id"), apartmentId = rq.require("apartmentId");
        if (rq.store.where("residents", "userId", userId).stream().noneMatch(r -> apartmentId.equals(str(r, "apartmentId")))) {
            return fail("This flat is not yours");
        }
        JsonObject sos = rq.store.insert("sos", rec("userId", userId, "apartmentId", apartmentId, "societyId", rq.require("societyId"),
                "emergencyType", rq.require("emergencyType"), "status", "REQUESTED", "createdOn", System.currentTimeMillis()));
        return ok("Security has been alerted", sosJson(rq.store, sos));
    }

    /** Only the one who raised it can call it off. */
    private Object sosDismiss(Router.Request rq) {
        JsonObject sos = sos(rq);
        if (!str(rq.user(), "id").equals(str(sos, "userId"))) return fail("Only the resident who raised this SOS can dismiss it");
        sos.addProperty("status", "DISMISSED");
        return ok("SOS Dismissed. Security Has Been Notified", null);
    }

    /** Mutes (true) or unmutes (false) one category for the person in the society. */
    private Object notificationSettings(Router.Request rq) {
        String personId = rq.require("personId"), societyId = rq.require("societyId");
        if (!personId.equals(str(rq.user(), "personId"))) return fail("You can change only your own settings");
        JsonObject settings = null;
        for (JsonObject s : rq.store.where("notificationSettings", "personId", personId)) {
            if (societyId.equals(str(s, "societyId"))) settings = s;
        }
        if (settings == null) settings = rq.store.insert("notificationSettings", rec("personId", personId, "societyId", societyId));
        for (String key : rq.form.keySet()) {
            if (!key.equals("personId") && !key.equals("societyId")) settings.addProperty(key, rq.form.get(key));
        }
        return ok("Notification settings updated", null);
    }

    /** status=false: the user leaves the flat (an owner's family and tenants stay listed on their own records). */
    /** The owner's own flat gets the new occupancy (SELF|VACANT|LETOUT). */
    private Object occupancy(Router.Request rq) {
        String userId = str(rq.user(), "id"), apartmentId = rq.require("apartmentId");
        for (JsonObject r : rq.store.where("residents", "userId", userId)) {
            if (apartmentId.equals(str(r, "apartmentId"))) {
                r.addProperty("occupancyStatus", rq.require("occupancy"));
                return ok("Occupancy updated", null);
            }
        }
        return fail("This flat is not in your account");
    }

    private Object leaveFlat(Router.Request rq) {
        String userId = str(rq.user(), "id"), apartmentId = rq.require("apartmentId");
        if (!"false".equals(rq.param("status"))) return fail("Nothing to update");
        boolean removed = rq.store.table("residents").removeIf(r -> userId.equals(str(r, "userId")) && apartmentId.equals(str(r, "apartmentId")));
        return removed ? ok("Flat removed", null) : fail("This flat is not in your account");
    }

    /** The flat's documents by type: uploads other than gate passes, tickets and profile pictures, and rental agreements. */
    private Object documents(Router.Request rq) {
        String userId = str(rq.user(), "id");
        JsonObject byType = new JsonObject();
        for (JsonObject res : rq.store.where("residents", "userId", userId)) {
            String flat = str(res, "apartmentId");
            for (JsonObject up : rq.store.where("uploads", "identifier", flat)) {
                String type = str(up, "type");
                if (type == null || type.equals("gatepass") || type.equals("SUPPORT_TICKET") || type.equals("PROFILE_PIC")) continue;
                add(byType, type, str(up, "id"), "http://127.0.0.1/uploads/" + str(up, "id") + "/" + str(up, "fileName"));
            }
            for (JsonObject ra : rq.store.where("rentalAgreements", "apartmentId", flat)) {
                for (com.google.gson.JsonElement f : ra.getAsJsonArray("files")) add(byType, "RENTAL_AGREEMENT", str(ra, "id"), f.getAsString());
            }
        }
        return ok("", byType);
    }

    private static void add(JsonObject byType, String type, String documentId, String url) {
        if (!byType.has(type)) byType.add(type, new JsonArray());
        JsonArray urls = new JsonArray();
        urls.add(url);
        byType.getAsJsonArray(type).add(rec("documentId", documentId, "photoUrl", urls));
    }

    /** Photos/PDFs of the agreement with its dates; only for a flat the user belongs to. */
    private Object rentalAgreement(Router.Request rq) {
        String userId = str(rq.user(), "id"), apartmentId = rq.require("apartmentId");
        if (rq.store.where("residents", "userId", userId).stream().noneMatch(r -> apartmentId.equals(str(r, "apartmentId")))) {
            return fail("This flat is not yours");
        }
        if (rq.files.isEmpty()) return fail("Add a photo or PDF of the agreement");
        JsonArray files = new JsonArray();
        for (Router.Upload f : rq.files.values()) files.add("http://127.0.0.1/uploads/rental/" + f.fileName);
        rq.store.insert("rentalAgreements", rec("apartmentId", apartmentId, "personId", rq.param("personId"),
                "startDate", rq.require("startDate"), "endDate", rq.require("endDate"), "files", files));
        return ok("Rental agreement uploaded", null);
    }

    /** Name, email and address of the signed-in user; an email that another user has is refused. */
    private Object profileUpdate(Router.Request rq) {
        JsonObject user = rq.user();
        String email = rq.param("email");
        if (email != null && !email.isEmpty()) {
            JsonObject other = rq.store.first("users", "email", email);
            if (other != null && !str(other, "id").equals(str(user, "id"))) return fail("Email id already exists");
            user.addProperty("email", email);
        }
        if (rq.param("name") != null && !rq.param("name").trim().isEmpty()) user.addProperty("name", rq.param("name").trim());
        if (rq.param("address") != null) user.addProperty("address", rq.param("address"));
        return ok("Profile updated", FlatEndpoints.userData(rq.store, user));
    }
}
