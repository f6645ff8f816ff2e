// Stand-in for the app's backend server (the HTTP API behind ApiUrls), run on this machine only.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the app's API on 127.0.0.1 from the data in {@link Store}. The app's default server_url is
 * http://127.0.0.1:18080/. Each endpoint group lives in a file of its own and is listed once in GROUPS.
 */
public final class BackendServer {

    /** The endpoint groups: one line each. */
    private static final List<Router.Endpoints> GROUPS = new ArrayList<>();
    static {
        GROUPS.add(new SignInEndpoints());
        GROUPS.add(new SdkEndpoints());
        GROUPS.add(new FlatEndpoints());
        GROUPS.add(new OnboardingEndpoints());
        GROUPS.add(new HomeEndpoints());
        GROUPS.add(new DailyHelpEndpoints());
        GROUPS.add(new DirectoryEndpoints());
        GROUPS.add(new VisitorEndpoints());
        GROUPS.add(new ProfileEndpoints());
        GROUPS.add(new ChatEndpoints());
        GROUPS.add(new TicketEndpoints());
        GROUPS.add(new ForumEndpoints());
        GROUPS.add(new PushEndpoints());
        GROUPS.add(new MaintenanceEndpoints());
        GROUPS.add(new FacilityEndpoints());
        GROUPS.add(new AdminEndpoints());
        GROUPS.add(new AbCodeEndpoints());
        GROUPS.add(new ClubEndpoints());
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Router router = new Router();
    private final Gson gson = new Gson();

    private BackendServer(int port, Store store) throws IOException {
        this.store = store;
        for (Router.Endpoints group : GROUPS) group.register(router);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) with a fresh store loaded from the seed file. */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port, Store.seeded());
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public Store store() {
        return store;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the app's server_url setting takes, e.g. http://127.0.0.1:18080/ */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    private void serve(HttpExchange ex) throws IOException {
        int status;
        Object[] reply = new Object[1];
        Router.Request rq = null;
        try {
            Map<String, String> headers = new HashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), String.join("; ", v)));
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
            rq = new Router.Request(ex.getRequestMethod(), path, headers, store);
            status = router.dispatch(rq, ex.getRequestURI().getRawQuery(), headers.get("content-type"),
                    readAll(ex.getRequestBody()), reply);
        } catch (Exception e) {
            status = 500;
            reply[0] = Router.fail("Server error: " + e);
        }
        Router.Document doc = reply[0] instanceof Router.Document ? (Router.Document) reply[0] : null;
        byte[] out = doc != null ? doc.bytes : (reply[0] instanceof JsonElement ? reply[0].toString() : gson.toJson(reply[0]))
                .getBytes(StandardCharsets.UTF_8);
        if (rq != null && rq.newSession != null) {
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + rq.newSession + "; Path=/; HttpOnly");
        }
        ex.getResponseHeaders().set("Content-Type", doc != null ? doc.contentType : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        return buf.toByteArray();
    }

    /** Manual run: java stubs.backend.BackendServer [port] (from the project folder, for the seed file). */
    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Backend stand-in serving " + server.url());
        Thread.currentThread().join();
    }
}
