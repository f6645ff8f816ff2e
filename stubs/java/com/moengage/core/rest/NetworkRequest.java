// Stand-in for the MoEngage SDK's HTTP request: sends a JSON body with HttpURLConnection.
package com.moengage.core.rest;

import android.net.Uri;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class NetworkRequest {
    public enum RequestMethod { GET, POST }

    private final Uri uri;
    private final RequestMethod method;
    private final Map<String, String> headers;
    private JSONObject body;

    public NetworkRequest(Uri uri, RequestMethod method, Map<String, String> headers) {
        this.uri = uri;
        this.method = method;
        this.headers = headers;
    }

    public void setBody(JSONObject body) {
        this.body = body;
    }

    /** Sends the request; the returned connection is read by ResponseReader. */
    public HttpURLConnection execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod(method.name());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (body != null && method == RequestMethod.POST) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }
}
