// Stand-in for the app's backend server: daily helps (services), their flats, ratings, attendance and payments.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static stubs.backend.Router.fail;
import static stubs.backend.Router.ok;
import static stubs.backend.Store.rec;
import static stubs.backend.Store.str;

/**
 * Tables: "dailyHelps" (id, societyId, person {id, name, phone, photo, gender}, attributes {type},
 * rating {avg, tot}, currentlyInSociety), "helpFlats" (helpId, apartmentId, notification, status),
 * "helpReviews" (providedToId, providedById, providedByName, apartmentId, rating, review),
 * "helpAttendance" (personId, apartmentId, societyId, inTime, outTime, mode),
 * "servicePayments" (id, serviceId, payerId, apartmentId, societyId, amount, description, mode,
 * status, upiTransactionId, createdOn) and "employeeAttendance" (userId, societyId, inTime, outTime).
 * A cash payment is recorded as paid; a UPI one stays INITIATED until its status is reported.
 */
public final class DailyHelpEndpoints implements Router.Endpoints {

    @Override
    public void register(Router r) {
        r.get("api/v1/secured/get-daily-helps", this::myHelps);
        r.get("api/v1/secured/get-daily-help", this::search);
        r.post("api/v1/secured/add-daily-help", this::addToFlat);
        r.post("api/v1/secured/update-help-status", this::remove);
        r.post("api/v1/secured/daily-help-status", this::remove);
        r.post("api/v1/secured/update-help-notification", this::notification);
        r.post("api/v1/secured/daily-help-notification", this::notification);
        r.get("api/v1/secured/daily-help-rating-review/{id}", this::reviews);
        r.post("api/v1/rating/secured/resident/daily-help/add", this::rate);
        r.get("api/v1/secured/attendance", this::attendanceMonth);
        r.get("api/v1/secured/attendance-history", this::attendanceDay);
        r.post("api/v1/secured/daily-help-attendance", this::markAttendance);
        r.post("api/v1/secured/service-payment/{mode}/new", this::createPayment);
        r.put("api/v1/secured/update-service-payment-status", this::paymentStatus);
        r.get("api/v1/secured/service-payments-history", this::paymentHistory);
        r.get("api/v1/secured/employee-attendance", this::employeeAttendance);
    }

    /** A help as the app's DailyHelps reads it, seen from one flat (null: no flat). */
    static JsonObject helpJson(Store store, JsonObject help, String apartmentId) {
        JsonObject out = help.deepCopy();
        JsonObject link = apartmentId == null ? null : link(store, str(help, "id"), apartmentId);
        JsonObject attributes = out.has("attributes") ? out.getAsJsonObject("attributes") : new JsonObject();
        if (link != null && Store.flag(link, "notification")) attributes.addProperty("notificationLevel", "APARTMENT");
        out.add("attributes", attributes);
        JsonArray flats = new JsonArray();
        for (JsonObject l : store.where("helpFlats", "helpId", str(help, "id"))) {
            JsonObject flat = store.byId("apartments", str(l, "apartmentId"));
            if (flat != null) flats.add(rec("id", str(flat, "id"), "name", str(flat, "name")));
        }
        // The flats under their society's name (HelpApartmentModel), as the rows match them to the selected society.
        JsonArray groups = new JsonArray();
        JsonObject society = store.byId("societies", str(help, "societyId"));
        groups.add(rec("society", society == null ? null : str(society, "name"), "apartments", flats));
        out.add("apartments", groups);
        out.addProperty("flatCount", flats.size());
        JsonArray visits = new JsonArray();
        List<JsonObject> att = new ArrayList<>(store.where("helpAttendance", "personId", personId(help)));
        att.sort(Comparator.comparingLong((JsonObject a) -> a.get("inTime").getAsLong()).reversed());
        for (JsonObject a : att) visits.add(rec("inTime", a.get("inTime").getAsLong(), "outTime", a.has("outTime") ? a.get("outTime").getAsLong() : 0L));
        out.add("attendances", visits);
        return out;
    }

    private static String personId(JsonObject help) {
        return str(help.getAsJsonObject("person"), "id");
    }

    private static JsonObject link(Store store, String helpId, String apartmentId) {
        for (JsonObject l : store.where("helpFlats", "helpId", helpId)) {
            if (apartmentId.equals(str(l, "apartmentId")) && !"false".equals(str(l, "status"))) return l;
        }
        return null;
    }

    private static JsonObject helpByIdOrPerson(Store store, String id) {
        JsonObject h = store.byId("dailyHelps", id);
        if (h != null) return h;
        for (JsonObject d : store.table("dailyHelps")) if (id.equals(personId(d))) return d;
        return null;
    }

    /** The flat's helps. */
    private Object myHelps(Router.Request rq) {
        String apartmentId = rq.require("apartmentId");
        JsonArray out = new JsonArray();
        for (JsonObject l : rq.store.where("helpFlats", "apartmentId", apartmentId)) {
            if ("false".equals(str(l, "status"))) continue;
            JsonObject h = rq.store.byId("dailyHelps", str(l, "helpId"));
            if (h != null) out.add(helpJson(rq.store, h, apartmentId));
        }
        return ok("", out);
    }

    /** Helps of a type in the flat's society, filtered by name/phone, gender and who is inside, sorted by rating, paged. */
    private Object search(Router.Request rq) {
        String apartmentId = rq.param("apartmentId"), type = rq.param("type"), query = rq.param("query");
        String gender = rq.param("gender"), sort = rq.param("sort");
        boolean inside = "true".equals(rq.param("currentlyInside")), selfExclude = "true".equals(rq.param("selfExclude"));
        String societyId = societyOf(rq.store, apartmentId);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject h : rq.store.table("dailyHelps")) {
            JsonObject p = h.getAsJsonObject("person");
            if (societyId != null && !societyId.equals(str(h, "societyId"))) continue;
            if (type != null && !type.isEmpty() && !"SPORT".equals(type) && !type.equalsIgnoreCase(str(h.getAsJsonObject("attributes"), "type"))) continue;
            if (query != null && !query.isEmpty() && !(String.valueOf(str(p, "name")).toLowerCase().contains(query.toLowerCase()) || String.valueOf(str(p, "phone")).contains(query))) continue;
            if (gender != null && !gender.isEmpty() && !gender.equalsIgnoreCase(str(p, "gender"))) continue;
            if (inside && !Store.flag(h, "currentlyInSociety")) continue;
            if (selfExclude && apartmentId != null && link(rq.store, str(h, "id"), apartmentId) != null) continue;
            found.add(helpJson(rq.store, h, null));
        }
        if (sort != null && !sort.isEmpty()) {
            Comparator<JsonObject> byRating = Comparator.comparingDouble(h -> h.getAsJsonObject("rating") == null ? 0 : h.getAsJsonObject("rating").get("avg").getAsDouble());
            found.sort(sort.toLowerCase().contains("asc") ? byRating : byRating.reversed());
        }
        int page = intParam(rq, "page", 1), size = intParam(rq, "size", 30);
        List<JsonObject> pageItems = found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size));
        return ok("", Store.array(pageItems));
    }

    private Object addToFlat(Router.Request rq) {
        String apartmentId = rq.require("apartmentId");
        JsonObject help = helpByIdOrPerson(rq.store, rq.require("personId"));
        if (help == null) return fail("This daily help does not exist");
        if (link(rq.store, str(help, "id"), apartmentId) != null) return fail("Already added to your flat");
        rq.store.insert("helpFlats", rec("helpId", str(help, "id"), "apartmentId", apartmentId, "notification", true, "status", true));
        JsonArray data = new JsonArray();
        data.add(helpJson(rq.store, help, apartmentId));
        return ok(str(help.getAsJsonObject("person"), "name") + " is added to your flat", data);
    }

    /** status=false removes the help from the signed-in user's flats. */
    private Object remove(Router.Request rq) {
        JsonObject help = helpByIdOrPerson(rq.store, rq.require("id"));
        if (help == null) return fail("This daily help does not exist");
        int removed = 0;
        for (JsonObject l : rq.store.where("helpFlats", "helpId", str(help, "id"))) {
            if (userFlats(rq).contains(str(l, "apartmentId"))) {
                l.addProperty("status", Boolean.parseBoolean(rq.require("status")));
                removed++;
            }
        }
        return removed == 0 ? fail("This daily help is not in your flat") : ok("Removed", null);
    }

    private Object notification(Router.Request rq) {
        JsonObject help = helpByIdOrPerson(rq.store, rq.require("id"));
        if (help == null) return fail("This daily help does not exist");
        boolean on = Boolean.parseBoolean(rq.require("notification"));
        int changed = 0;
        for (JsonObject l : rq.store.where("helpFlats", "helpId", str(help, "id"))) {
            if (userFlats(rq).contains(str(l, "apartmentId"))) {
                l.addProperty("notification", on);
                changed++;
            }
        }
        return changed == 0 ? fail("This daily help is not in your flat") : ok(on ? "Entry notifications on" : "Entry notifications off", null);
    }

    /** RatingReview as the profile reads it: the flats, the average, the count, the user's own review and the list. */
    private Object reviews(Router.Request rq) {
        JsonObject help = helpByIdOrPerson(rq.store, rq.require("id"));
        if (help == null) return fail("This daily help does not exist");
        List<JsonObject> all = rq.store.where("helpReviews", "providedToId", personId(help));
        JsonObject mine = rec("rating", 0);
        for (JsonObject r : all) if (str(rq.user(), "personId").equals(str(r, "providedById"))) mine = r;
        JsonObject rating = help.getAsJsonObject("rating");
        JsonArray flats = new JsonArray();
        for (JsonObject l : rq.store.where("helpFlats", "helpId", str(help, "id"))) {
            JsonObject flat = "false".equals(str(l, "status")) ? null : rq.store.byId("apartments", str(l, "apartmentId"));
            if (flat != null) flats.add(flat);
        }
        JsonArray groups = new JsonArray();
        groups.add(rec("apartments", flats));
        return ok("", rec("apartments", groups, "type", str(help.getAsJsonObject("attributes"), "type"), "rating",
                rec("avg", rating == null ? 0 : rating.get("avg").getAsDouble(), "rating_count", all.size(), "curr", mine, "review_list", Store.array(all))));
    }

    /** Adds or replaces the user's rating and recomputes the help's average. */
    private Object rate(Router.Request rq) {
        String to = rq.require("providedToId");
        JsonObject help = helpByIdOrPerson(rq.store, to);
        if (help == null) return fail("This daily help does not exist");
        double stars = Double.parseDouble(rq.require("rating"));
        if (stars < 1 || stars > 5) return fail("Rating must be between 1 and 5");
        JsonObject user = rq.user();
        rq.store.table("helpReviews").removeIf(r -> to.equals(str(r, "providedToId")) && str(user, "personId").equals(str(r, "providedById")));
        rq.store.insert("helpReviews", rec("providedToId", to, "providedToName", str(help.getAsJsonObject("person"), "name"),
                "providedById", str(user, "personId"), "providedByName", str(user, "name"), "apartmentId", rq.param("apartmentId"),
                "rating", stars, "review", rq.param("review") == null ? "" : rq.param("review")));
        double sum = 0;
        List<JsonObject> all = rq.store.where("helpReviews", "providedToId", to);
        for (JsonObject r : all) sum += r.get("rating").getAsDouble();
        JsonObject rating = rec("avg", sum / all.size(), "tot", all.size(), "curr", stars, "currReview", rq.param("review"));
        help.add("rating", rating);
        return ok("Thanks for your feedback", rec("rating", rating));
    }

    /** One code per day of the month, from the 1st: 2 present (a full visit), 1 half day (still inside), 0 absent. */
    private Object attendanceMonth(Router.Request rq) {
        String person = rq.require("dailyHelpServiceId");
        int month = Integer.parseInt(rq.require("month")), year = Integer.parseInt(rq.require("year"));
        int[] codes = new int[monthDays(month, year)];
        for (JsonObject a : rq.store.where("helpAttendance", "personId", person)) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(a.get("inTime").getAsLong());
            if (c.get(Calendar.MONTH) + 1 != month || c.get(Calendar.YEAR) != year || "ABSENT".equals(str(a, "mode"))) continue;
            int day = c.get(Calendar.DAY_OF_MONTH) - 1;
            codes[day] = Math.max(codes[day], a.has("outTime") && a.get("outTime").getAsLong() != 0 ? 2 : 1);
        }
        return ok("", codesJson(codes));
    }

    private static int monthDays(int month, int year) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static JsonArray codesJson(int[] codes) {
        JsonArray out = new JsonArray();
        for (int code : codes) out.add(code);
        return out;
    }

    /** The visits between fromDateStr and toDateStr ("d/M/yyyy HH:mm"). */
    private Object attendanceDay(Router.Request rq) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("d/M/yyyy HH:mm", Locale.ENGLISH);
        long from = f.parse(rq.require("fromDateStr")).getTime(), to = f.parse(rq.require("toDateStr")).getTime() + 59_999;
        JsonArray visits = new JsonArray();
        for (JsonObject a : rq.store.where("helpAttendance", "personId", rq.require("visitorId"))) {
            long in = a.get("inTime").getAsLong();
            if (in >= from && in <= to && !"ABSENT".equals(str(a, "mode"))) visits.add(a);
        }
        return ok("", rec("attendances", visits));
    }

    /** Marks the help present (a visit of that day) or absent for a date "d/M/yyyy". */
    private Object markAttendance(Router.Request rq) throws Exception {
        String person = rq.require("dailyHelpServiceId");
        long day = new SimpleDateFormat("d/M/yyyy", Locale.ENGLISH).parse(rq.require("date")).getTime();
        String mode = rq.param("attendance") == null ? "PRESENT" : rq.param("attendance").toUpperCase();
        rq.store.table("helpAttendance").removeIf(a -> person.equals(str(a, "personId")) && a.get("inTime").getAsLong() / 86_400_000L == (day + 9 * 3_600_000L) / 86_400_000L);
        rq.store.insert("helpAttendance", rec("personId", person, "societyId", rq.param("societyId"), "apartmentId", rq.param("apartmentId"),
                "inTime", day + 9 * 3_600_000L, "outTime", day + 11 * 3_600_000L, "mode", mode));
        return ok("Attendance marked", null);
    }

    private Object createPayment(Router.Request rq) {
        String mode = rq.require("mode").toUpperCase();
        double amount;
        try {
            amount = Double.parseDouble(rq.require("amount"));
        } catch (NumberFormatException e) {
            return fail("Enter a valid amount");
        }
        if (amount <= 0) return fail("Enter a valid amount");
        if (helpByIdOrPerson(rq.store, rq.require("serviceId")) == null) return fail("This daily help does not exist");
        JsonObject p = rq.store.insert("servicePayments", rec("serviceId", rq.require("serviceId"), "payerId", rq.param("payerId"),
                "apartmentId", rq.param("apartmentId"), "societyId", rq.param("societyId"), "amount", amount,
                "description", rq.param("description"), "mode", mode, "status", "CASH".equals(mode) ? "SUCCESS" : "INITIATED",
                "createdOn", System.currentTimeMillis()));
        p.addProperty("transactionId", str(p, "id"));
        describe(p);
        return ok("CASH".equals(mode) ? "Payment recorded" : "Payment initiated", p);
    }

    /** The app reports what the UPI app answered; only a SUCCESS makes the payment paid. */
    private Object paymentStatus(Router.Request rq) {
        JsonObject p = rq.store.byId("servicePayments", rq.require("transactionId"));
        if (p == null) return fail("No such payment");
        String status = rq.require("transactionStatus").toUpperCase();
        p.addProperty("status", status.equals("SUCCESS") ? "SUCCESS" : status.equals("SUBMITTED") ? "PENDING" : "FAILED");
        p.addProperty("upiTransactionId", rq.param("upiTransactionId"));
        p.addProperty("receiverUpiId", rq.param("receiverUpiId"));
        describe(p);
        return ok("SUCCESS".equals(str(p, "status")) ? "Payment successful" : "Payment " + str(p, "status").toLowerCase(), p);
    }

    /** The fields the app's ServicePaymentResponseData reads, from the payment's own. */
    private static void describe(JsonObject p) {
        p.addProperty("transactionNumber", "TXN" + str(p, "id"));
        p.addProperty("timestamp", String.valueOf(p.get("createdOn").getAsLong()));
        p.addProperty("servantTransactionMode", str(p, "mode"));
        p.add("transactionStatus", rec("value", str(p, "status"), "enumValue", str(p, "status")));
    }

    /** The flat's payments to one help, newest first, a page at a time. */
    private Object paymentHistory(Router.Request rq) {
        String serviceId = rq.require("serviceId"), apartmentId = rq.param("apartmentId");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : rq.store.where("servicePayments", "serviceId", serviceId)) {
            if (apartmentId == null || apartmentId.equals(str(p, "apartmentId"))) found.add(p);
        }
        found.sort(Comparator.comparingLong((JsonObject p) -> p.get("createdOn").getAsLong()).reversed());
        // "start" is the 1-based page number, "length" the page size.
        int length = intParam(rq, "length", 10), start = (Math.max(1, intParam(rq, "start", 1)) - 1) * length;
        List<JsonObject> page = found.subList(Math.min(found.size(), start), Math.min(found.size(), start + length));
        return ok("", Store.array(page));
    }

    /** The signed-in staff member's own month, one code per day from the 1st: 1 present, 0 absent. */
    private Object employeeAttendance(Router.Request rq) {
        String userId = str(rq.user(), "id");
        int month = Integer.parseInt(rq.require("month")), year = Integer.parseInt(rq.require("year"));
        int[] codes = new int[monthDays(month, year)];
        for (JsonObject a : rq.store.where("employeeAttendance", "userId", userId)) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(a.get("inTime").getAsLong());
            if (c.get(Calendar.MONTH) + 1 == month && c.get(Calendar.YEAR) == year) codes[c.get(Calendar.DAY_OF_MONTH) - 1] = 1;
        }
        return ok("", codesJson(codes));
    }

    private static List<String> userFlats(Router.Request rq) {
        List<String> flats = new ArrayList<>();
        for (JsonObject res : rq.store.where("residents", "userId", str(rq.user(), "id"))) flats.add(str(res, "apartmentId"));
        return flats;
    }

    static String societyOf(Store store, String apartmentId) {
        JsonObject flat = apartmentId == null ? null : store.byId("apartments", apartmentId);
        JsonObject block = flat == null ? null : store.byId("blocks", str(flat, "blockId"));
        return block == null ? null : str(block, "societyId");
    }

    static int intParam(Router.Request rq, String name, int dflt) {
        try {
            return Integer.parseInt(rq.param(name));
        } catch (Exception e) {
            return dflt;
        }
    }
}
