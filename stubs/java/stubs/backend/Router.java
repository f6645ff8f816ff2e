// Stand-in for the app's backend server: routes a request to the endpoint that serves it.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes by method and path ("api/v1/person/{personId}/email", no leading slash). A path with a
 * "secured" segment needs a live session (the JSESSIONID cookie) and is answered 401 without one.
 */
public final class Router {

    /** One endpoint group, e.g. SignInEndpoints: adds its routes. */
    public interface Endpoints {
        void register(Router router);
    }

    public interface Handler {
        Object handle(Request rq) throws Exception;
    }

    /** Thrown by a handler to answer with an HTTP status other than 200. */
    public static final class HttpError extends RuntimeException {
        final int status;

        public HttpError(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** An uploaded file of a multipart body. */
    public static final class Upload {
        public final String fileName, contentType;
        public final byte[] bytes;

        Upload(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** An answer that is a file rather than JSON: its bytes go out under its content type. */
    public static final class Document {
        public final String contentType;
        public final byte[] bytes;

        public Document(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public static final class Request {
        public final String method, path;
        public final Store store;
        public final Map<String, String> pathParams = new HashMap<>(), query = new HashMap<>(), form = new HashMap<>();
        public final Map<String, Upload> files = new HashMap<>();
        public final Map<String, String> headers;
        public JsonElement json;
        public String sessionId, userId;
        String newSession;

        Request(String method, String path, Map<String, String> headers, Store store) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.store = store;
        }

        /** A parameter from the path, the form or multipart body, the query string or a JSON object body. */
        public String param(String name) {
            if (pathParams.containsKey(name)) return pathParams.get(name);
            if (form.containsKey(name)) return form.get(name);
            if (query.containsKey(name)) return query.get(name);
            if (json != null && json.isJsonObject()) return Store.str(json.getAsJsonObject(), name);
            return null;
        }

        public String require(String name) {
            String v = param(name);
            if (v == null || v.trim().isEmpty()) throw new HttpError(400, "Missing parameter " + name);
            return v.trim();
        }

        /** The signed-in user's record (the session is checked before any secured handler runs). */
        public JsonObject user() {
            JsonObject u = store.byId("users", userId);
            if (u == null) throw new HttpError(401, "Please log in again");
            return u;
        }

        /** Opens a session for the user; the answer carries Set-Cookie: JSESSIONID=... */
        public void startSession(String uid) {
            if (sessionId != null) store.closeSession(sessionId);
            newSession = sessionId = store.openSession(uid);
            userId = uid;
        }

        public void endSession() {
            if (sessionId != null) store.closeSession(sessionId);
            sessionId = null;
            userId = null;
        }
    }

    /** {"sts":1,"msg":msg,"data":data}: what the app's models parse. */
    public static JsonObject ok(String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("sts", 1);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return o;
    }

    /** {"sts":0,"msg":msg}: a refusal whose message the screen shows. */
    public static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("sts", 0);
        o.addProperty("msg", msg);
        return o;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.parts = path.split("/");
            this.handler = handler;
        }

        boolean matches(String method, String[] segs, Map<String, String> params) {
            if (!this.method.equals(method) || segs.length != parts.length) return false;
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) params.put(parts[i].substring(1, parts[i].length() - 1), decode(segs[i].replace("+", "%2B")));
                else if (!parts[i].equals(segs[i])) return false;
            }
            return true;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    public void get(String path, Handler h) { routes.add(new Route("GET", path, h)); }

    public void post(String path, Handler h) { routes.add(new Route("POST", path, h)); }

    public void put(String path, Handler h) { routes.add(new Route("PUT", path, h)); }

    public void delete(String path, Handler h) { routes.add(new Route("DELETE", path, h)); }

    /** Serves one request; returns the HTTP status and fills the reply body. */
    int dispatch(Request rq, String rawQuery, String contentType, byte[] body, Object[] reply) throws Exception {
        parseForm(rawQuery, rq.query);
        parseBody(contentType, body, rq);
        String cookie = rq.headers.get("cookie");
        if (cookie != null) {
            for (String c : cookie.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("JSESSIONID")) rq.sessionId = kv[1];
            }
        }
        rq.userId = rq.store.sessionUser(rq.sessionId);
        // Multipart uploads name the user in x_da_user_auth instead of the session cookie.
        String uploader = rq.headers.get("x_da_user_auth");
        if (rq.userId == null && uploader != null && rq.store.byId("users", uploader) != null) rq.userId = uploader;
        String[] segs = rq.path.split("/");
        for (Route r : routes) {
            Map<String, String> params = new HashMap<>();
            if (!r.matches(rq.method, segs, params)) continue;
            rq.pathParams.putAll(params);
            if (rq.userId == null && rq.path.matches("(.*/)?secured/.*")) {
                reply[0] = fail("Your session has expired, please log in again");
                return 401;
            }
            try {
                synchronized (rq.store) {
                    reply[0] = r.handler.handle(rq);
                }
                return 200;
            } catch (HttpError e) {
                reply[0] = fail(e.getMessage());
                return e.status;
            }
        }
        reply[0] = fail("No endpoint " + rq.method + " /" + rq.path);
        return 404;
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            into.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void parseBody(String contentType, byte[] body, Request rq) {
        if (body.length == 0) return;
        String ct = contentType == null ? "" : contentType.toLowerCase();
        if (ct.startsWith("multipart/form-data")) {
            parseMultipart(contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"), body, rq);
        } else if (ct.contains("json")) {
            rq.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), rq.form);
        }
    }

    /** Splits a multipart/form-data body: fields go to form, files to files. */
    private static void parseMultipart(String boundary, byte[] body, Request rq) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, headEnd + 4, Math.max(0, next - 2 - (headEnd + 4)));  // less the CRLF before the delimiter
            String name = head.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1");
            if (head.matches("(?is).*filename=\".*")) {
                String fileName = head.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1");
                String type = head.matches("(?is).*content-type:.*") ? head.replaceAll("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1") : null;
                rq.files.put(name, new Upload(fileName, type, content.toByteArray()));
            } else {
                rq.form.put(name, new String(content.toByteArray(), StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
