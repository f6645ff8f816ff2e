// Stand-in for the MoEngage SDK's response reader: turns a sent connection into a NetworkResult.
package com.moengage.core.rest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

public class ResponseReader {
    private final HttpURLConnection connection;

    public ResponseReader(HttpURLConnection connection) {
        this.connection = connection;
    }

    public NetworkResult read() throws IOException {
        try {
            int code = connection.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            String text = readAll(ok ? connection.getInputStream() : connection.getErrorStream());
            return ok ? new NetworkResult(code, text, null) : new NetworkResult(code, null, text);
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) return null;
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.size() == 0 ? null : new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
