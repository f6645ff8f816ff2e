package stubs.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The password rule of the sign-in, through HTTP, and the session it gives. */
public class BackendServerTest {
    private BackendServer server;
    private String cookie;

    @Before
    public void setUp() throws IOException {
        server = BackendServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject call(String method, String path, String form, int status) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream os = c.getOutputStream()) {
                os.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(status, c.getResponseCode());
        String setCookie = c.getHeaderField("Set-Cookie");
        if (setCookie != null) cookie = setCookie.split(";")[0];
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    public void passwordLoginRefusesWrongPasswordAndOpensSessionOnRightOne() throws IOException {
        call("GET", "api/v1/secured/user/data", null, 401);

        JsonObject wrong = call("POST", "api/v1/user/login", "username=asha.rao%40example.com&password=wrong", 200);
        assertEquals(0, wrong.get("sts").getAsInt());
        assertEquals("Incorrect password, please try again", wrong.get("msg").getAsString());
        assertNull(cookie);

        JsonObject right = call("POST", "api/v1/user/login", "username=asha.rao%40example.com&password=Asha%401234", 200);
        assertEquals(1, right.get("sts").getAsInt());
        assertEquals("p1", right.getAsJsonObject("data").getAsJsonObject("user").getAsJsonObject("person").get("id").getAsString());
        assertNotNull(cookie);
        assertTrue(cookie.startsWith("JSESSIONID="));

        JsonObject data = call("GET", "api/v1/secured/user/data", null, 200).getAsJsonObject("data");
        assertEquals("A-101", data.getAsJsonArray("apartments").get(0).getAsJsonObject()
                .getAsJsonObject("apartment").get("name").getAsString());
    }
}
