// Stand-in for the app's backend server: the signed-in user's data, society/block/flat listings, adding a flat,
// removing a flat's tenant.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubs.backend.Router.fail;
import static stubs.backend.Router.ok;
import static stubs.backend.Store.rec;
import static stubs.backend.Store.str;

/**
 * Tables: "societies" (id, name, address, societyType, defaultCountryCode), "blocks" (id, societyId, name,
 * facility), "apartments" (id, blockId, name, intercom) and "residents" (userId, apartmentId,
 * ownershipType OWNER|TENANT, occupancyStatus SELF|VACANT|LETOUT, state NO_ACTION (waiting for the society) | APPROVED);
 * the user's data also lists the flats' "tenants" (ProfileEndpoints adds them).
 */
public final class FlatEndpoints implements Router.Endpoints {

    @Override
    public void register(Router r) {
        r.get("api/v1/secured/user/data", rq -> ok("", userData(rq.store, rq.user())));
        r.get("api/v1/secured/listing/society", this::societies);
        r.get("api/v1/secured/listing/block", rq -> ok("", Store.array(rq.store.where("blocks", "societyId", rq.require("societyId")))));
        r.get("api/v1/secured/listing/apartment", rq -> ok("", Store.array(rq.store.where("apartments", "blockId", rq.require("blockId")))));
        r.post("api/v1/user/secured/add/owner", rq -> addFlat(rq, "OWNER", rq.param("occupancy")));
        r.post("api/v1/user/secured/add/tenant", rq -> addFlat(rq, "TENANT", "SELF"));
        r.post("api/v1/secured/owner/tenant/update", this::removeTenant);
    }

    /** What the app's UserDataWrapper.data reads: the user and the flats with their block and society. */
    static JsonObject userData(Store store, JsonObject user) {
        return rec("user", SignInEndpoints.userJson(user), "apartments", residentApartments(store, str(user, "id")),
                "notifcationSettings", rec("personToPersonCalling", !user.has("personToPersonCalling") || Store.flag(user, "personToPersonCalling")),
                "showWhatsappConsentPopup", Store.flag(user, "showWhatsappConsentPopup"), "parkings", new JsonArray(),
                "tenants", tenants(store, str(user, "id")), "family", Store.array(store.where("family", "ownerUserId", str(user, "id"))));
    }

    /** The user's flats as the app's ResidentApartment reads them. */
    static JsonArray residentApartments(Store store, String userId) {
        JsonArray out = new JsonArray();
        for (JsonObject res : store.where("residents", "userId", userId)) {
            JsonObject flat = store.byId("apartments", str(res, "apartmentId"));
            JsonObject block = flat == null ? null : store.byId("blocks", str(flat, "blockId"));
            JsonObject society = block == null ? null : store.byId("societies", str(block, "societyId"));
            if (society == null) continue;
            JsonObject apartment = rec("id", str(flat, "id"), "name", str(flat, "name"), "flatName", str(flat, "name"),
                    "buildingName", str(block, "name"), "intercom", str(flat, "intercom"), "status", true,
                    "ownershipType", str(res, "ownershipType"), "occupancyStatus", str(res, "occupancyStatus"));
            out.add(rec("apartment", apartment, "area", rec("id", str(block, "id"), "name", str(block, "name")),
                    "society", society, "state", str(res, "state")));
        }
        return out;
    }

    /** Each of the user's flats with its tenants, as the app's TenantsWrapper reads them (a tenant's id is its record's). */
    static JsonArray tenants(Store store, String userId) {
        JsonArray out = new JsonArray();
        for (JsonObject res : store.where("residents", "userId", userId)) {
            JsonArray people = new JsonArray();
            for (JsonObject t : store.where("tenants", "apartmentId", str(res, "apartmentId"))) {
                people.add(rec("id", str(t, "id"), "name", str(t, "name"), "phone", str(t, "phone")));
            }
            out.add(rec("apartmentId", str(res, "apartmentId"), "data", people));
        }
        return out;
    }

    /** status=false: the tenant (personId = the tenant's id) leaves a flat of the user's. */
    private Object removeTenant(Router.Request rq) {
        String apartmentId = rq.require("apartmentId"), tenantId = rq.require("personId");
        if (!"false".equals(rq.param("status"))) return fail("Nothing to update");
        if (rq.store.where("residents", "userId", str(rq.user(), "id")).stream().noneMatch(r -> apartmentId.equals(str(r, "apartmentId")))) {
            return fail("This flat is not yours");
        }
        boolean removed = rq.store.table("tenants").removeIf(t -> tenantId.equals(str(t, "id")) && apartmentId.equals(str(t, "apartmentId")));
        return removed ? ok("Tenant removed", null) : fail("No such tenant");
    }

    /** Societies whose name holds the text (any case). */
    private Object societies(Router.Request rq) {
        String name = rq.param("name") == null ? "" : rq.param("name").trim().toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : rq.store.table("societies")) {
            if (str(s, "name") != null && str(s, "name").toLowerCase().contains(name)) found.add(s);
        }
        return ok("", Store.array(found));
    }

    /** Links the flat to the signed-in user, waiting for the society's approval. */
    private Object addFlat(Router.Request rq, String ownershipType, String occupancy) {
        String userId = str(rq.user(), "id"), apartmentId = rq.require("apartmentId");
        if (rq.store.byId("apartments", apartmentId) == null) return fail("This flat does not exist");
        for (JsonObject res : rq.store.where("residents", "userId", userId)) {
            if (apartmentId.equals(str(res, "apartmentId"))) return fail("This flat is already added to your account");
        }
        rq.store.insert("residents", rec("userId", userId, "apartmentId", apartmentId, "ownershipType", ownershipType,
                "occupancyStatus", occupancy, "state", "NO_ACTION"));
        return ok("Your flat is added; the society will verify it", null);
    }
}
