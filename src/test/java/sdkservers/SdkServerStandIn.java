package sdkservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in on this machine (127.0.0.1, a free port) for the SDK makers' servers that the copied SDK
 * code calls: MoEngage's geofence and inbox endpoints, Paytm's Assist enable endpoint. Each path
 * answers with the reply the test set for it (404 if none); the body sent to each path is kept.
 */
public final class SdkServerStandIn implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, Object[]> replies = new ConcurrentHashMap<>();
    private final Map<String, String> received = new ConcurrentHashMap<>();

    public SdkServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void reply(String path, int status, String body) {
        replies.put(path, new Object[]{status, body});
    }

    /** The body last sent to the path, or null. */
    public String received(String path) {
        return received.get(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            received.put(path, body.toString(StandardCharsets.UTF_8));
        }
        Object[] reply = replies.getOrDefault(path, new Object[]{404, ""});
        byte[] bytes = ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders((Integer) reply[0], bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
