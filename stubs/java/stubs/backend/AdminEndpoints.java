// Stand-in for the app's backend server: the society admin's summary, resident/staff/service approvals and their
// decisions, notice types and recipients, and posting a notice to the notice board.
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
 * Tables: "staffApprovals", "serviceApprovals" (societyId, status PENDING/APPROVED/REJECTED, plus the fields the
 * app's list models read), "noticeTypes" and "noticeRecipients" (code, name); a posted notice goes into
 * ForumEndpoints' "notices" table, which the notice board lists. A resident request is the flat's "residents"
 * record (FlatEndpoints) while its state is NO_ACTION: approving sets the state to APPROVED, rejecting removes the
 * record (the app has no rejected state: the flat leaves the user's flats).
 */
public final class AdminEndpoints implements Router.Endpoints {

    private static final String[] APPROVAL_TABLES = {"residents", "staffApprovals", "serviceApprovals"};

    @Override
    public void register(Router r) {
        r.get("api/v1/secured/admin-summary", this::summary);
        r.get("api/v1/secured/resident-approvals", rq -> pending(rq, "residents"));
        r.get("api/v1/secured/staff-approvals", rq -> pending(rq, "staffApprovals"));
        r.get("api/v1/secured/service-approvals", rq -> pending(rq, "serviceApprovals"));
        r.post("api/v1/secured/admin/approval/{role}/{type}/{id}", this::decide);
        r.get("api/v1/secured/current-residents/{apartmentId}", this::currentResidents);
        r.get("api/v1/secured/notice-types", rq -> codes(rq, "noticeTypes"));
        r.get("api/v1/secured/notice-recipients", rq -> codes(rq, "noticeRecipients"));
        r.post("api/v1/secured/post-notice", this::postNotice);
    }

    private static List<JsonObject> pendingOf(Router.Request rq, String table, String societyId) {
        List<JsonObject> found = new ArrayList<>();
        if (table.equals("residents")) {
            for (JsonObject res : rq.store.where("residents", "state", "NO_ACTION")) {
                JsonObject request = residentRequest(rq.store, res);
                if (request != null && societyId.equals(str(request, "societyId"))) found.add(request);
            }
            return found;
        }
        for (JsonObject a : rq.store.where(table, "societyId", societyId)) if ("PENDING".equals(str(a, "status"))) found.add(a);
        return found;
    }

    /** A pending flat as the resident approval list reads it (ResidentApprovalData): who asked, for which flat, as what. */
    private static JsonObject residentRequest(Store store, JsonObject res) {
        JsonObject flat = store.byId("apartments", str(res, "apartmentId"));
        JsonObject block = flat == null ? null : store.byId("blocks", str(flat, "blockId"));
        JsonObject user = store.byId("users", str(res, "userId"));
        if (block == null || user == null) return null;
        String type = str(res, "ownershipType");
        JsonObject ui = rec("person", SignInEndpoints.userJson(user).get("person"), "apartment", rec("id", str(flat, "id"), "name", str(flat, "name")),
                "residentType", type, "residentTypeUI", "TENANT".equals(type) ? "Tenant" : "Owner");
        return rec("societyId", str(block, "societyId"), "ownerORTenantUI", ui);
    }

    /** Pending requests of the society, page "start" (from 1) of "length" rows. */
    private JsonObject pending(Router.Request rq, String table) {
        List<JsonObject> found = pendingOf(rq, table, rq.require("societyId"));
        int page = Integer.parseInt(rq.require("start")), size = Integer.parseInt(rq.require("length"));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) data.add(found.get(i));
        return ok("", data);
    }

    /** approve / disapprove one request; only a pending one can be decided. A resident request is named by its person's id and flat. */
    private JsonObject decide(Router.Request rq) {
        String type = rq.pathParams.get("type"), id = rq.pathParams.get("id");
        if (!"approve".equals(type) && !"disapprove".equals(type)) return fail("Unknown action");
        boolean resident = "resident".equals(rq.pathParams.get("role"));
        JsonObject a = resident ? residentOf(rq.store, id, rq.param("apartmentId")) : rq.store.byId("staffApprovals", id);
        if (a == null && !resident) a = rq.store.byId("serviceApprovals", id);
        if (a == null) return fail("Request not found");
        String field = resident ? "state" : "status";
        if (!(resident ? "NO_ACTION" : "PENDING").equals(str(a, field))) return fail("Already decided");
        if (resident && "disapprove".equals(type)) return rq.store.table("residents").remove(a) ? ok("Rejected", null) : fail("Request not found");
        a.addProperty(field, "approve".equals(type) ? "APPROVED" : "REJECTED");
        a.addProperty("decidedBy", rq.user().get("id").getAsString());
        if (rq.param("dispprovalNote") != null) a.addProperty("disapprovalNote", rq.param("dispprovalNote"));
        return ok("approve".equals(type) ? "Approved" : "Rejected", null);
    }

    /** The person's record of the flat ("residents"), or null. */
    private static JsonObject residentOf(Store store, String personId, String apartmentId) {
        JsonObject user = store.first("users", "personId", personId);
        if (user == null) return null;
        for (JsonObject res : store.where("residents", "userId", str(user, "id"))) {
            if (str(res, "apartmentId").equals(apartmentId)) return res;
        }
        return null;
    }

    /** The flat's approved residents ("residents" joined to "users"): name and OWNER/TENANT. */
    private JsonObject currentResidents(Router.Request rq) {
        JsonArray list = new JsonArray();
        for (JsonObject r : rq.store.where("residents", "apartmentId", rq.pathParams.get("apartmentId"))) {
            if (!"APPROVED".equals(str(r, "state"))) continue;
            list.add(rec("name", str(rq.store.byId("users", str(r, "userId")), "name"),
                    "type", "TENANT".equals(str(r, "ownershipType")) ? "TENANT" : "OWNER"));
        }
        return ok("", rec("totalList", list));
    }

    /**
     * The admin home's summary cards, under the titles it reads: pending approvals counted per kind, the visits inside
     * now, the daily helps inside, the flats and the tickets of the society.
     */
    private JsonObject summary(Router.Request rq) {
        String societyId = rq.require("societyId");
        JsonObject counts = new JsonObject();
        int total = 0;
        String[] titles = {"Residents", "Staffs", "Services"};
        for (int i = 0; i < APPROVAL_TABLES.length; i++) {
            int n = pendingOf(rq, APPROVAL_TABLES[i], societyId).size();
            total += n;
            counts.add(titles[i], rec("value", String.valueOf(n)));
        }
        JsonArray data = new JsonArray();
        data.add(rec("summaryTypeDesc", "Pending Approvals", "totalCount", total, "enable", true));
        data.get(0).getAsJsonObject().add("counts", counts);
        int inside = 0, staff = 0, flats = 0;
        for (JsonObject v : rq.store.table("visits")) {
            if (Store.flag(v, "active") && "CURRENT".equals(VisitorEndpoints.category(v, System.currentTimeMillis()))
                    && societyId.equals(DailyHelpEndpoints.societyOf(rq.store, str(v, "apartmentId")))) inside++;
        }
        for (JsonObject h : rq.store.where("dailyHelps", "societyId", societyId)) if (Store.flag(h, "currentlyInSociety")) staff++;
        for (JsonObject b : rq.store.where("blocks", "societyId", societyId)) flats += rq.store.where("apartments", "blockId", str(b, "id")).size();
        String[] cards = {"Currently In", "Staff on Duty", "Total Flats", "All Complaints"};
        int[] totals = {inside, staff, flats, rq.store.where("tickets", "societyId", societyId).size()};
        for (int i = 0; i < cards.length; i++) data.add(rec("summaryTypeDesc", cards[i], "totalCount", totals[i], "enable", true, "counts", new JsonObject()));
        return ok("", data);
    }

    /** The code -> name map of a list. */
    private JsonObject codes(Router.Request rq, String table) {
        JsonObject map = new JsonObject();
        for (JsonObject t : rq.store.table(table)) map.addProperty(str(t, "code"), str(t, "name"));
        return ok("", map);
    }

    private JsonObject postNotice(Router.Request rq) {
        String subject = rq.param("subject");
        if (subject == null || subject.trim().isEmpty()) return fail("Please enter the subject");
        JsonObject n = rec("societyId", rq.require("societyId"), "subject", subject, "text", rq.param("text"),
                "richText", rq.param("text"), "noticeType", rq.require("noticeType"), "noticeRecipient", rq.param("noticeRecipient"),
                "noticeExpiryTime", rq.param("noticeExpiryTime"), "enableEmailNotification", rq.param("enableEmailNotification"),
                "createdBy", rq.user().get("id").getAsString(), "createdOn", System.currentTimeMillis(), "status", true);
        JsonArray attachments = new JsonArray();
        if (rq.param("attachment") != null && !rq.param("attachment").isEmpty()) {
            for (String url : rq.param("attachment").split(",")) attachments.add(rec("fileType", "file", "fileUrl", url));
        }
        n.add("attachments", attachments);
        rq.store.insert("notices", n);
        return ok("Notice posted", null);
    }
}
