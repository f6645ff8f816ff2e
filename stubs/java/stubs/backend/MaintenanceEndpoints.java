// Stand-in for the app's backend server: maintenance dues and invoices, their payments (orders of the
// payment gateways), offline payments marked as paid, and the transaction history.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubs.backend.Router.fail;
import static stubs.backend.Router.ok;
import static stubs.backend.Store.rec;
import static stubs.backend.Store.str;

/**
 * Tables: "invoices" (id, societyId, apartmentId, title, invoiceNumber, amount, dueDate, createdOn,
 * paid, lineItems [{description, amount}]), "orders" (id, invoiceIds, amount, gateway RAZORPAY/UPI, made) and "transactions" (id, societyId,
 * apartmentId, invoiceIds, amount, mode, reference, status SUCCESS/FAILED/UPI_SUBMITTED, online, createdOn;
 * offline ones also paymentDate, remarks, approvedOn).
 * A gateway or UPI order stays unpaid unless a test marks it made ({@link #markOrderMade}); its status
 * check then records the transaction and marks its invoices paid. Marking invoices as paid with an
 * offline proof records a transaction and marks them paid (approved) at once. Paid invoices leave the dues.
 * "ledgerEntries" (apartmentId, tran_date yyyy-MM-dd, amount, dc D/C and the other fields of a ledger
 * line) make a flat's ledger: the balance before the range opens it, debits add and credits take off.
 * "prepaidMeters" (apartmentId, config {the bill config}, live {the meter's readings}, balance): an
 * order (Razorpay or UPI) for a recharge amount, once made, adds it to the balance and issues a token.
 * Files sent to file-upload (payment proofs) are recorded in "uploads" and answered as {fileName: url}.
 * An invoice's or a transaction's receipt is served as a PDF made from its record.
 */
public final class MaintenanceEndpoints implements Router.Endpoints {

    private static final String M = "api/v1/secured/maintenance/";

    @Override
    public void register(Router r) {
        r.get(M + "dues", this::dues);
        r.get(M + "invoices", this::dues);
        r.get(M + "bank-offers", rq -> ok("", new JsonArray()));
        r.get(M + "invoice-details", this::invoiceDetails);
        r.get(M + "payment-modes", this::paymentModes);
        r.post(M + "mark-paid", this::markPaid);
        r.get(M + "transactions", this::transactions);
        r.get(M + "transaction-details", this::transactionDetails);
        r.get(M + "payment-status", this::paymentStatus);
        r.get("api/v1/secured/payment-gateway-list", this::gateways);
        r.post("api/v1/secured/razor-pay-initiate", this::razorPayOrder);
        r.post("api/v1/secured/razor-pay-hdfc-initiate", this::razorPayOrder);
        r.post("api/v1/secured/upi-payment-initiate", this::upiOrder);
        r.post("api/v1/secured/upi-payment-status", this::upiStatus);
        r.get("api/v1/secured/ledger", this::ledger);
        r.get("api/v1/secured/payment-gateway-list/{societyId}", this::gateways);
        r.post("api/v1/secured/prepaid-bills", this::prepaidBills);
        r.get("api/v1/secured/hdfc-payment-status", this::rechargeStatus);
        r.post("api/v1/secured/file-upload", this::upload);
        r.get("api/v1/secured/invoice-pdf/{id}", rq -> document(rq.store, rq.param("id")));
        r.get("api/v1/secured/receipt-download/{id}", rq -> document(rq.store, rq.param("id")));
        // The invoice screen asks for "<invoice id>.<society id>".
        r.get("api/v1/secured/receipt/{file}", rq -> document(rq.store, rq.param("file").replaceAll("\\.[^.]*$", "")));
    }

    /** A test's own call: the gateway reports the order as paid. */
    public static void markOrderMade(Store store, String orderId) {
        store.byId("orders", orderId).addProperty("made", true);
    }

    static JsonObject newInvoice(Store store, String societyId, String apartmentId, String title, float amount) {
        JsonObject inv = rec("societyId", societyId, "apartmentId", apartmentId, "title", title, "amount", amount,
                "createdOn", System.currentTimeMillis(), "dueDate", System.currentTimeMillis() + 15L * 86400000L, "paid", false);
        store.insert("invoices", inv);
        inv.addProperty("invoiceNumber", "INV-" + str(inv, "id"));
        return inv;
    }

    static JsonObject invoiceJson(JsonObject inv) {
        boolean paid = Store.flag(inv, "paid");
        return rec("id", str(inv, "id"), "status", true, "title", str(inv, "title"), "invoiceNumber", str(inv, "invoiceNumber"),
                "amount", inv.get("amount").getAsFloat(), "totalAmount", inv.get("amount").getAsFloat(),
                "dueDate", inv.get("dueDate").getAsLong(), "createdOn", inv.get("createdOn").getAsLong(),
                "description", str(inv, "title"), "paymentStatus", paid ? "PAID" : "UNPAID", "invoiceStatus", paid ? "PAID" : "DUE",
                "debitType", "MAINTENANCE", "society", rec("id", str(inv, "societyId")), "lineItems", inv.get("lineItems"));
    }

    private static List<JsonObject> unpaid(Store store, String apartmentId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject inv : store.where("invoices", "apartmentId", apartmentId)) {
            if (!Store.flag(inv, "paid")) out.add(inv);
        }
        return out;
    }

    private Object dues(Router.Request rq) {
        JsonArray list = new JsonArray();
        for (JsonObject inv : unpaid(rq.store, rq.param("apartmentId"))) list.add(invoiceJson(inv));
        return ok("", rec("processingFee", 0, "totalCount", list.size(), "invoices", list));
    }

    private Object invoiceDetails(Router.Request rq) {
        JsonObject inv = rq.store.byId("invoices", rq.param("id"));
        return inv == null ? fail("No such invoice") : ok("", invoiceJson(inv));
    }

    private Object paymentModes(Router.Request rq) {
        JsonArray modes = new JsonArray();
        for (String m : new String[]{"CASH", "CHEQUE", "NEFT", "UPI"}) modes.add(rec("value", m, "enumValue", m));
        return ok("", rec("paymentMode", modes));
    }

    private static String[] ids(String joined) {
        return joined == null || joined.isEmpty() ? new String[0] : joined.split(",");
    }

    private static JsonObject record(Store store, String[] invoiceIds, float amount, String mode, String reference, boolean paid, boolean online) {
        String societyId = null, apartmentId = null;
        for (String id : invoiceIds) {
            JsonObject inv = store.byId("invoices", id.trim());
            if (inv == null) continue;
            societyId = str(inv, "societyId");
            apartmentId = str(inv, "apartmentId");
            if (paid) inv.addProperty("paid", true);
        }
        JsonObject t = rec("societyId", societyId, "apartmentId", apartmentId, "invoiceIds", String.join(",", invoiceIds),
                "amount", amount, "mode", mode, "reference", reference, "status", paid ? "SUCCESS" : "FAILED", "online", online,
                "createdOn", System.currentTimeMillis());
        return store.insert("transactions", t);
    }

    private Object markPaid(Router.Request rq) {
        String[] invoiceIds = ids(rq.require("invoiceIds"));
        for (String id : invoiceIds) {
            JsonObject inv = rq.store.byId("invoices", id.trim());
            if (inv == null) return fail("No such invoice");
            if (Store.flag(inv, "paid")) return fail(str(inv, "invoiceNumber") + " is already paid");
        }
        String amount = rq.param("partialAmount") != null && !rq.param("partialAmount").isEmpty() ? rq.param("partialAmount") : rq.require("amount");
        // The app sends the payment date as "reference" and the typed reference as "chequeNo"; approved at once.
        JsonObject t = record(rq.store, invoiceIds, Float.parseFloat(amount), rq.require("type"), rq.param("chequeNo"), true, false);
        t.addProperty("paymentDate", rq.param("reference"));
        t.addProperty("remarks", rq.param("remarks"));
        t.addProperty("approvedOn", t.get("createdOn").getAsLong());
        if (rq.param("attachments") != null && !rq.param("attachments").isEmpty()) t.addProperty("attachments", rq.param("attachments"));
        return ok("Payment recorded", null);
    }

    private static JsonObject transactionJson(JsonObject t) {
        String status = str(t, "status");
        return rec("id", str(t, "id"), "amount", t.get("amount").getAsFloat(), "description", "Maintenance",
                "transactionNumber", "TXN-" + str(t, "id"), "transactionDate", String.valueOf(t.get("createdOn").getAsLong()),
                "onlinePayment", Store.flag(t, "online"), "canViewReceipt", "SUCCESS".equals(status),
                "gatewayReferenceId", str(t, "reference"), "approvalDate", str(t, "approvedOn"),
                "paymentMode", rec("value", str(t, "mode"), "enumValue", str(t, "mode")),
                "paymentStatus", rec("value", status, "enumValue", status));
    }

    private Object transactions(Router.Request rq) {
        JsonArray out = new JsonArray();
        for (JsonObject t : rq.store.where("transactions", "apartmentId", rq.param("apartmentId"))) out.add(transactionJson(t));
        return ok("", out);
    }

    private static JsonObject details(Store store, JsonObject t) {
        JsonArray invoices = new JsonArray();
        for (String id : ids(str(t, "invoiceIds"))) {
            JsonObject inv = store.byId("invoices", id.trim());
            if (inv != null) invoices.add(invoiceJson(inv));
        }
        return rec("paymentStatus", str(t, "status"), "transaction", transactionJson(t), "invoices", invoices,
                "receipt", rec("id", "R-" + str(t, "id"), "receiptNumber", "R-" + str(t, "id")));
    }

    private Object transactionDetails(Router.Request rq) {
        JsonObject t = rq.store.byId("transactions", rq.param("transactionId"));
        return t == null ? fail("No such transaction") : ok("", details(rq.store, t));
    }

    private Object gateways(Router.Request rq) {
        JsonArray list = new JsonArray();
        list.add(rec("name", "RAZORPAY", "paymentFlowMode", "sdk", "initiateApi", "api/v1/secured/razor-pay-initiate"));
        list.add(rec("name", "PAYTM", "paymentFlowMode", "sdk", "initiateApi", "api/v1/secured/paytm-checksum"));
        return ok("", rec("paymentGateways", list));
    }

    /** A gateway's order for the invoices (their total unless the app sends an amount), or the refusal when one can't be paid. */
    private static JsonObject invoiceOrder(Router.Request rq, String gateway) {
        String[] invoiceIds = ids(rq.require("invoiceIds"));
        float total = 0;
        for (String id : invoiceIds) {
            JsonObject inv = rq.store.byId("invoices", id.trim());
            if (inv == null) return fail("No such invoice");
            if (Store.flag(inv, "paid")) return fail(str(inv, "invoiceNumber") + " is already paid");
            total += inv.get("amount").getAsFloat();
        }
        String amount = rq.param("amount") != null && !rq.param("amount").isEmpty() ? rq.param("amount") : String.valueOf(total);
        JsonObject order = rq.store.insert("orders", rec("invoiceIds", String.join(",", invoiceIds), "amount", amount, "gateway", gateway, "made", false));
        order.addProperty("orderId", "order_" + str(order, "id"));
        return order;
    }

    private Object razorPayOrder(Router.Request rq) {
        boolean recharge = rq.param("invoiceIds") == null && rq.param("rechargeAmount") != null;
        JsonObject order = recharge ? rechargeOrder(rq, "RAZORPAY") : invoiceOrder(rq, "RAZORPAY");
        if (!order.has("id")) return order;
        return ok("", rec("razorPayOrder", rec("id", str(order, "id"), "amount", str(order, "amount"), "currency", "INR",
                "paymentKeyId", "rzp_test_standin", "status", "created"), "extraFields", rec("name", recharge ? "Meter recharge" : "Maintenance")));
    }

    /** A UPI payment: the order is the reference (tr) that the resident's UPI app pays to the society's address. */
    private Object upiOrder(Router.Request rq) {
        boolean recharge = rq.param("invoiceIds") == null && rq.param("rechargeAmount") != null;
        JsonObject order = recharge ? rechargeOrder(rq, "UPI") : invoiceOrder(rq, "UPI");
        if (!order.has("id")) return order;
        String societyId = recharge ? rq.require("societyId") : str(rq.store.byId("invoices", ids(str(order, "invoiceIds"))[0].trim()), "societyId");
        return ok("", rec("transaction", rec("id", str(order, "id"), "amount", Float.parseFloat(str(order, "amount"))),
                "upiId", "society." + societyId + "@upi"));
    }

    /** The order's transaction, recorded at its first check: paid only when a test said it was made. */
    private static JsonObject settle(Store store, JsonObject order, String mode, String reference) {
        JsonObject t = str(order, "transactionId") == null ? null : store.byId("transactions", str(order, "transactionId"));
        if (t == null) {
            t = record(store, ids(str(order, "invoiceIds")), Float.parseFloat(str(order, "amount")), mode, reference, Store.flag(order, "made"), true);
            order.addProperty("transactionId", str(t, "id"));
        }
        return t;
    }

    private Object paymentStatus(Router.Request rq) {
        JsonObject order = rq.store.byId("orders", rq.require("orderId"));
        if (order == null) return fail("No such order");
        return ok("", details(rq.store, settle(rq.store, order, "ONLINE", str(order, "id"))));
    }

    /** What the UPI app reported for the order (txnRef); one it calls submitted and not yet made stays pending. */
    private Object upiStatus(Router.Request rq) {
        JsonObject order = rq.store.byId("orders", rq.require("txnRef"));
        if (order == null || !"UPI".equals(str(order, "gateway"))) return fail("No such order");
        if (Store.flag(order, "recharge")) return recharge(rq.store, order);
        boolean first = str(order, "transactionId") == null;
        JsonObject t = settle(rq.store, order, "UPI", rq.param("txnId"));
        if (first && !Store.flag(order, "made") && "SUBMITTED".equalsIgnoreCase(rq.param("Status"))) t.addProperty("status", "UPI_SUBMITTED");
        return ok("", details(rq.store, t));
    }

    private static long date(String value, String pattern) throws Exception {
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.ENGLISH).parse(value).getTime();
    }

    private Object ledger(Router.Request rq) throws Exception {
        long from = date(rq.require("startDate"), "MM/dd/yyyy"), to = date(rq.require("endDate"), "MM/dd/yyyy");
        int page = Integer.parseInt(rq.require("page")), size = Integer.parseInt(rq.require("size"));
        float opening = 0, closing;
        List<JsonObject> range = new ArrayList<>();
        for (JsonObject e : rq.store.where("ledgerEntries", "apartmentId", rq.require("apartmentId"))) {
            long on = date(str(e, "tran_date"), "yyyy-MM-dd");
            float signed = ("C".equals(str(e, "dc")) ? -1 : 1) * Float.parseFloat(str(e, "amount"));
            if (on < from) opening += signed;
            else if (on <= to) range.add(e);
        }
        closing = opening;
        JsonArray lines = new JsonArray();
        for (int i = 0; i < range.size(); i++) {
            JsonObject e = range.get(i);
            closing += ("C".equals(str(e, "dc")) ? -1 : 1) * Float.parseFloat(str(e, "amount"));
            if (i >= (page - 1) * size && i < page * size) lines.add(e);
        }
        return ok("", rec("opening_balance", String.format(java.util.Locale.ENGLISH, "%.2f", opening),
                "closing_balance", String.format(java.util.Locale.ENGLISH, "%.2f", closing),
                "voucher_count", String.valueOf(range.size()), "ledger_data", lines));
    }

    private Object prepaidBills(Router.Request rq) {
        List<JsonObject> meters = rq.store.where("prepaidMeters", "apartmentId", rq.require("apartment_id"));
        if (meters.isEmpty()) return fail("No prepaid meter for this flat");
        JsonObject m = meters.get(0), live = m.getAsJsonObject("live").deepCopy();
        live.addProperty("currentBalance", String.format(java.util.Locale.ENGLISH, "%.2f", m.get("balance").getAsFloat()));
        JsonObject config = m.getAsJsonObject("config").deepCopy();
        String billUrl = AbCodeEndpoints.latestBillUrl(rq, str(m, "apartmentId"));
        if (billUrl != null) config.addProperty("bill_url", billUrl); // a bill made from AB codes
        return ok("", rec("data", config, "liveMeterCheck", rec("com_key", str(m, "apartmentId"), "live_meter_reading", "1",
                "bill_type", "PREPAID", "data", live)));
    }

    private static JsonObject rechargeOrder(Router.Request rq, String gateway) {
        return rq.store.insert("orders", rec("apartmentId", rq.require("apartmentId"), "amount", rq.require("rechargeAmount"),
                "identifier", rq.param("identifier"), "gateway", gateway, "made", false, "recharge", true));
    }

    private Object rechargeStatus(Router.Request rq) {
        JsonObject order = rq.store.byId("orders", rq.require("orderId"));
        if (order == null || !Store.flag(order, "recharge")) return fail("No such order");
        return recharge(rq.store, order);
    }

    /** A recharge order's answer: made orders add to the meter's balance once and carry a token. */
    private static Object recharge(Store store, JsonObject order) {
        boolean made = Store.flag(order, "made");
        float amount = Float.parseFloat(str(order, "amount"));
        if (made && !Store.flag(order, "credited")) {
            for (JsonObject m : store.where("prepaidMeters", "apartmentId", str(order, "apartmentId"))) {
                m.addProperty("balance", m.get("balance").getAsFloat() + amount);
            }
            order.addProperty("credited", true);
        }
        String status = made ? "SUCCESS" : "FAILED";
        JsonObject t = rec("id", str(order, "id"), "amount", amount, "transactionNumber", "TXN-" + str(order, "id"),
                "transactionDate", String.valueOf(System.currentTimeMillis()), "onlinePayment", true,
                "paymentStatus", rec("value", status, "enumValue", status));
        return ok("", rec("recharge", rec("id", str(order, "id"), "type", "PREPAID", "identifier", str(order, "identifier"),
                "utilityType", "ELECTRICITY_METER", "utilityServiceProvider", str(order, "apartmentId"), "amount", amount,
                "rechargeTokenNumber", made ? "TKN-" + str(order, "id") : null, "showTokenNumber", made,
                "rechargeStatus", status, "billId", "", "orderId", str(order, "id"), "displayName", "Electricity", "transaction", t),
                "receipt", made ? rec("id", "R-" + str(order, "id"), "receiptNumber", "R-" + str(order, "id")) : null));
    }

    /** The PDF of a receipt ("R-" and its transaction's id) or of an invoice (its id or number). */
    private static Router.Document document(Store store, String id) {
        JsonObject t = id.startsWith("R-") ? store.byId("transactions", id.substring(2)) : null;
        if (t != null) {
            StringBuilder numbers = new StringBuilder();
            for (String inv : ids(str(t, "invoiceIds"))) {
                JsonObject i = store.byId("invoices", inv.trim());
                if (i != null) numbers.append(numbers.length() > 0 ? ", " : "").append(str(i, "invoiceNumber"));
            }
            return pdf("Receipt " + id, "Amount Rs " + money(t), "Paid by " + str(t, "mode"), "Invoices " + numbers);
        }
        JsonObject inv = store.byId("invoices", id);
        if (inv == null) inv = store.first("invoices", "invoiceNumber", id);
        if (inv == null) throw new Router.HttpError(404, "No such document");
        return pdf("Invoice " + str(inv, "invoiceNumber"), str(inv, "title"), "Amount Rs " + money(inv));
    }

    private static String money(JsonObject r) {
        return String.format(java.util.Locale.ENGLISH, "%.2f", r.get("amount").getAsFloat());
    }

    /** A one-page PDF holding the lines in Helvetica. */
    static Router.Document pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 20 180 Td");
        for (String l : lines) text.append(" (").append(l.replaceAll("([()\\\\])", "\\\\$1")).append(") Tj 0 -18 Td");
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(java.util.Locale.ENGLISH, "%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return new Router.Document("application/pdf", out.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
    }

    private Object upload(Router.Request rq) {
        if (rq.files.isEmpty()) return fail("No file");
        JsonObject urls = new JsonObject();
        for (Router.Upload file : rq.files.values()) {
            JsonObject up = rq.store.insert("uploads", rec("fileName", file.fileName, "type", rq.param("type"),
                    "identifier", rq.param("identifier"), "size", file.bytes.length));
            urls.addProperty(file.fileName, "http://127.0.0.1/uploads/" + str(up, "id") + "/" + file.fileName);
        }
        return ok("Uploaded", urls);
    }
}
