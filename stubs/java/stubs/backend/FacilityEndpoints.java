// Stand-in for the app's backend server: amenities (facilities), their time slots and bookings, and classes.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import static stubs.backend.Router.fail;
import static stubs.backend.Router.ok;
import static stubs.backend.Store.rec;
import static stubs.backend.Store.str;

/**
 * Tables: "facilities" (id, societyId, name, info, rules, photo, numberOfUnits, underMaintenance,
 * bookable, openNow, price, slots [{start, end}]), "facilityBookings" (id, facilityId, personId,
 * apartmentId, societyId, unit, date (millis), fromTime, toTime, amount, bookingStatus,
 * paymentStatus, billId), "classes" (id, societyId, name, info, photo, daysList, startDate, endDate,
 * schedules [{day, schedules [{openTime, closeTime}]}]) and "classSubscriptions" (classId, personId,
 * apartmentId). A slot booked and not cancelled is no longer available; a paid booking leaves an
 * unpaid invoice of its amount in MaintenanceEndpoints' "invoices" table (payment status PAYMENT_PENDING,
 * then PAYMENT_SUCCESSFULL once the invoice is paid); cancelling it before paying takes the invoice off.
 */
public final class FacilityEndpoints implements Router.Endpoints {

    @Override
    public void register(Router r) {
        r.get("api/v1/secured/facilities/{societyId}", this::facilities);
        r.get("api/v1/secured/time-slots/{facilityId}", this::timeSlots);
        r.post("api/v1/secured/book-facility", this::book);
        r.post("api/v1/secured/cancel-booking/{bookingId}", this::cancel);
        r.get("api/v1/secured/my-bookings", this::myBookings);
        r.get("api/v1/secured/booking-details/{bookingId}", this::details);
        r.get("api/v1/secured/classes/{type}", this::classes);
        r.get("api/v1/secured/class-bookings", this::classBookings);
        r.post("api/v1/secured/subscribe-class", this::subscribe);
        r.post("api/v1/secured/unsubscribe-class", this::unsubscribe);
    }

    private static long day(String ddMMyyyy) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getDefault());
        return f.parse(ddMMyyyy).getTime();
    }

    private static JsonObject facilityJson(JsonObject f) {
        JsonObject out = f.deepCopy();
        out.remove("slots");
        out.remove("price");
        return out;
    }

    private static boolean taken(Store store, String facilityId, long date, String unit, String from) {
        for (JsonObject b : store.where("facilityBookings", "facilityId", facilityId)) {
            if (b.get("date").getAsLong() == date && unit.equals(str(b, "unit")) && from.equals(str(b, "fromTime"))
                    && !"CANCELLED".equals(str(b, "bookingStatus"))) return true;
        }
        return false;
    }

    private Object facilities(Router.Request rq) {
        JsonArray out = new JsonArray();
        for (JsonObject f : rq.store.where("facilities", "societyId", rq.pathParams.get("societyId"))) {
            JsonArray slots = f.getAsJsonArray("slots"), hours = new JsonArray();
            if (slots != null && slots.size() > 0) {
                String open = str(slots.get(0).getAsJsonObject(), "start"), close = str(slots.get(slots.size() - 1).getAsJsonObject(), "end");
                hours.add(rec("openTime", open, "closeTime", close, "openTimeString", open, "closeTimeString", close));
            }
            out.add(rec("facility", facilityJson(f), "checkedIn", 0, "operationalSchedules", hours));
        }
        return ok("", out);
    }

    private Object timeSlots(Router.Request rq) throws Exception {
        JsonObject f = rq.store.byId("facilities", rq.pathParams.get("facilityId"));
        if (f == null) return fail("This amenity does not exist");
        long date = day(rq.require("date"));
        JsonArray units = new JsonArray();
        int count = f.has("numberOfUnits") ? Math.max(1, f.get("numberOfUnits").getAsInt()) : 1;
        for (int u = 1; u <= count; u++) {
            JsonArray slots = new JsonArray();
            for (JsonElement s : f.getAsJsonArray("slots")) {
                String start = str(s.getAsJsonObject(), "start"), end = str(s.getAsJsonObject(), "end");
                slots.add(rec("startTime", start, "endTime", end, "startTimeStr", start, "endTimeStr", end,
                        "price", str(f, "price") == null ? "0" : str(f, "price"),
                        "availability", !taken(rq.store, str(f, "id"), date, String.valueOf(u), start)));
            }
            units.add(rec("unit", String.valueOf(u), "timeSlots", slots));
        }
        return ok("", rec("availabilityByUnit", units, "facility", facilityJson(f)));
    }

    private static JsonObject wrapper(Store store, JsonObject b) {
        JsonObject booking = b.deepCopy();
        booking.addProperty("bookedEntityId", str(b, "facilityId"));
        booking.addProperty("fromTimeString", str(b, "fromTime"));
        booking.addProperty("toTimeString", str(b, "toTime"));
        booking.addProperty("unit", Integer.parseInt(str(b, "unit")));
        booking.addProperty("status", !"CANCELLED".equals(str(b, "bookingStatus")));
        JsonObject invoice = str(b, "billId") == null ? null : store.byId("invoices", str(b, "billId"));
        if (invoice != null) {
            booking.addProperty("paymentStatus", Store.flag(invoice, "paid") ? "PAYMENT_SUCCESSFULL" : "PAYMENT_PENDING");
            booking.add("invoice", MaintenanceEndpoints.invoiceJson(invoice));
        }
        JsonObject f = store.byId("facilities", str(b, "facilityId"));
        return rec("booking", booking, "facility", f == null ? null : facilityJson(f),
                "pastBooking", b.get("date").getAsLong() < System.currentTimeMillis() - 86400000L);
    }

    private Object book(Router.Request rq) throws Exception {
        JsonObject f = rq.store.byId("facilities", rq.require("bookedEntityId"));
        if (f == null) return fail("This amenity does not exist");
        if (Store.flag(f, "underMaintenance")) return fail(str(f, "name") + " is under maintenance");
        long date = day(rq.require("date"));
        String unit = rq.param("unit") == null || rq.param("unit").isEmpty() ? "1" : rq.param("unit");
        String from = rq.require("fromTime");
        if (taken(rq.store, str(f, "id"), date, unit, from)) return fail("This slot is already booked");
        String amount = rq.param("amount");
        JsonObject b = rec("facilityId", str(f, "id"), "personId", rq.param("personId"), "apartmentId", rq.param("apartmentId"),
                "societyId", rq.param("societyId"), "unit", unit, "date", date, "fromTime", from, "toTime", rq.param("toTime"),
                "amount", amount, "bookingStatus", "SUCCESSFULL");
        if (amount != null && !amount.isEmpty() && Float.parseFloat(amount) > 0) {
            JsonObject invoice = MaintenanceEndpoints.newInvoice(rq.store, rq.param("societyId"), rq.param("apartmentId"),
                    str(f, "name") + " booking", Float.parseFloat(amount));
            b.addProperty("billId", str(invoice, "id"));
            b.addProperty("paymentStatus", "PAYMENT_PENDING");
        }
        rq.store.insert("facilityBookings", b);
        return ok(str(f, "name") + " is booked", wrapper(rq.store, b));
    }

    private Object cancel(Router.Request rq) {
        JsonObject b = rq.store.byId("facilityBookings", rq.pathParams.get("bookingId"));
        if (b == null) return fail("This booking does not exist");
        if ("CANCELLED".equals(str(b, "bookingStatus"))) return fail("This booking is already cancelled");
        b.addProperty("bookingStatus", "CANCELLED");
        JsonObject invoice = str(b, "billId") == null ? null : rq.store.byId("invoices", str(b, "billId"));
        if (invoice != null && !Store.flag(invoice, "paid")) {
            rq.store.table("invoices").remove(invoice);
            b.addProperty("paymentStatus", "CANCELLED");
        }
        return ok("Booking cancelled", new com.google.gson.JsonPrimitive("CANCELLED"));
    }

    private Object myBookings(Router.Request rq) {
        JsonArray upcoming = new JsonArray(), previous = new JsonArray();
        long today = System.currentTimeMillis() - 86400000L;
        for (JsonObject b : rq.store.where("facilityBookings", "personId", rq.param("personId"))) {
            if (rq.param("societyId") != null && !rq.param("societyId").equals(str(b, "societyId"))) continue;
            (b.get("date").getAsLong() < today ? previous : upcoming).add(wrapper(rq.store, b));
        }
        return ok("", rec("upcoming", upcoming, "previous", previous));
    }

    private Object details(Router.Request rq) {
        JsonObject b = rq.store.byId("facilityBookings", rq.pathParams.get("bookingId"));
        return b == null ? fail("This booking does not exist") : ok("", wrapper(rq.store, b));
    }

    private static boolean subscribed(Store store, String classId, String personId, String apartmentId) {
        for (JsonObject s : store.where("classSubscriptions", "classId", classId)) {
            if (String.valueOf(personId).equals(str(s, "personId")) && String.valueOf(apartmentId).equals(str(s, "apartmentId"))) return true;
        }
        return false;
    }

    private static JsonObject classJson(Store store, JsonObject c, String personId, String apartmentId) {
        JsonObject out = c.deepCopy();
        out.remove("schedules");
        out.addProperty("subscribed", subscribed(store, str(c, "id"), personId, apartmentId));
        return out;
    }

    private Object classes(Router.Request rq) {
        JsonArray out = new JsonArray();
        for (JsonObject c : rq.store.table("classes")) {
            out.add(rec("class", classJson(rq.store, c, rq.param("personId"), rq.param("apartmentId")),
                    "timeSchedules", c.has("schedules") ? c.get("schedules") : new JsonArray()));
        }
        return ok("", out);
    }

    private Object classBookings(Router.Request rq) {
        JsonArray out = new JsonArray();
        for (JsonObject s : rq.store.where("classSubscriptions", "personId", rq.param("personId"))) {
            if (!String.valueOf(rq.param("apartmentId")).equals(str(s, "apartmentId"))) continue;
            JsonObject c = rq.store.byId("classes", str(s, "classId"));
            if (c != null) out.add(rec("classs", classJson(rq.store, c, rq.param("personId"), rq.param("apartmentId")), "upcoming", true));
        }
        return ok("", out);
    }

    private Object subscribe(Router.Request rq) {
        JsonObject c = rq.store.byId("classes", rq.require("classId"));
        if (c == null) return fail("This class does not exist");
        String personId = rq.require("personId"), apartmentId = rq.param("apartmentId");
        if (subscribed(rq.store, str(c, "id"), personId, apartmentId)) return fail("Already subscribed to " + str(c, "name"));
        rq.store.insert("classSubscriptions", rec("classId", str(c, "id"), "personId", personId, "apartmentId", apartmentId));
        return ok("Subscribed", rec("classDetails", classJson(rq.store, c, personId, apartmentId)));
    }

    private Object unsubscribe(Router.Request rq) {
        String classId = rq.require("classId"), personId = rq.require("personId"), apartmentId = rq.param("apartmentId");
        boolean removed = rq.store.table("classSubscriptions").removeIf(s -> classId.equals(str(s, "classId"))
                && personId.equals(str(s, "personId")) && String.valueOf(apartmentId).equals(str(s, "apartmentId")));
        return removed ? ok("Unsubscribed", null) : fail("You are not subscribed to this class");
    }
}
