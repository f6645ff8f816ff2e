// Stand-in for the app's backend server: its data, held in memory.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Tables of JSON records, seeded from a plain data file (each top-level array of the file is a table),
 * plus the sessions and the OTPs handed out. Endpoint groups read and write the tables; a test may add
 * records with {@link #insert} before it starts requests, and reads an OTP with {@link #lastOtp}.
 */
public final class Store {
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();   // JSESSIONID -> user id
    private final Map<String, String> otps = new HashMap<>();       // phone (last 10 digits) or e-mail -> OTP
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1000;

    /** Loads the seed file: the system property backend.seed, else stubs/data/seed.json. */
    public static Store seeded() throws IOException {
        String file = System.getProperty("backend.seed", "stubs/data/seed.json");
        String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        Store store = new Store();
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
            for (JsonElement rec : e.getValue().getAsJsonArray()) {
                store.insert(e.getKey(), rec.getAsJsonObject());
            }
        }
        return store;
    }

    /** Builds a record from name/value pairs: rec("name", "Asha", "phoneVerified", true). */
    public static JsonObject rec(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof JsonElement) o.add((String) pairs[i], (JsonElement) v);
            else if (v instanceof Boolean) o.addProperty((String) pairs[i], (Boolean) v);
            else if (v instanceof Number) o.addProperty((String) pairs[i], (Number) v);
            else if (v != null) o.addProperty((String) pairs[i], v.toString());
        }
        return o;
    }

    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Adds a record, giving it an "id" when it has none; returns it. */
    public synchronized JsonObject insert(String table, JsonObject rec) {
        if (!rec.has("id")) rec.addProperty("id", String.valueOf(nextId++));
        table(table).add(rec);
        return rec;
    }

    public synchronized List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : table(table)) {
            if (value != null && value.equals(str(r, field))) out.add(r);
        }
        return out;
    }

    public synchronized JsonObject first(String table, String field, String value) {
        List<JsonObject> found = where(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    public JsonObject byId(String table, String id) {
        return first(table, "id", id);
    }

    public static String str(JsonObject r, String field) {
        JsonElement v = r == null ? null : r.get(field);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    public static boolean flag(JsonObject r, String field) {
        JsonElement v = r.get(field);
        return v != null && !v.isJsonNull() && v.getAsBoolean();
    }

    public static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }

    /** The key a phone number is known by: its last ten digits (the app sends "+91 98...", "98..."). */
    public static String phoneKey(String phone) {
        if (phone == null) return null;
        String digits = phone.replaceAll("[^0-9]", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    /** OTPs are kept per phone (last ten digits) or per e-mail address (lower case). */
    private static String otpKey(String phoneOrEmail) {
        return phoneOrEmail.contains("@") ? phoneOrEmail.trim().toLowerCase() : phoneKey(phoneOrEmail);
    }

    /** Makes a new six-digit OTP for the phone or e-mail, replacing any earlier one. */
    public synchronized String issueOtp(String phoneOrEmail) {
        // Nothing is delivered here: the OTP is only stored, though the endpoints answer as if an
        // SMS, call or e-mail had gone out, so a test reads the code with lastOtp.
        String otp = String.format("%06d", random.nextInt(1_000_000));
        otps.put(otpKey(phoneOrEmail), otp);
        return otp;
    }

    public synchronized boolean checkOtp(String phoneOrEmail, String otp) {
        return phoneOrEmail != null && otp != null && otp.trim().equals(otps.get(otpKey(phoneOrEmail)));
    }

    /** For tests: the OTP last sent to this phone or e-mail (the "SMS"), or null. */
    public synchronized String lastOtp(String phoneOrEmail) {
        return otps.get(otpKey(phoneOrEmail));
    }

    public synchronized String openSession(String userId) {
        String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.put(id, userId);
        return id;
    }

    public synchronized String sessionUser(String sessionId) {
        return sessionId == null ? null : sessions.get(sessionId);
    }

    public synchronized void closeSession(String sessionId) {
        sessions.remove(sessionId);
    }
}
