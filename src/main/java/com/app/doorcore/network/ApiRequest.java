/*
 * Runs one Volley string request per call to request, which reads getUrl and getParams once and
 * queues the request through AppContextHolder. On a good answer the raw-body hooks run first. The
 * body is then parsed with Gson, and the typed hooks run after that. A JsonParseException becomes
 * a ParseError passed to onError, and the typed hooks are then skipped. Network failures go
 * straight to onError. Every hook does nothing by default, so a subclass overrides only the ones
 * it needs.
 */
package com.app.doorcore.network;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.doorcore.app.AppContextHolder;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.HashMap;
import java.util.Map;

/**
 * The core module's request: a subclass names the URL and may add params; the answer comes back
 * both as the raw body (onResponse(String), onSuccess(String)) and parsed into the type that
 * request/execute name (onResponse(T), onSuccess(T)).
 */
public abstract class ApiRequest<T> {
    private final Map<String, String> headers;

    public ApiRequest(Map<String, String> headers) {
        // A null map becomes an empty one, so getHeaders never hands Volley a null.
        this.headers = headers != null ? headers : new HashMap<String, String>();
    }

    public abstract String getUrl();

    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    public void onResponse(String response) {
    }

    public void onResponse(T response) {
    }

    public void onSuccess(String response) {
    }

    public void onSuccess(T response) {
    }

    public void onError(VolleyError error) {
    }

    /**
     * Same as request; there is no extra behaviour.
     */
    public void execute(int method, final Class<T> type) {
        request(method, type);
    }

    public void request(int method, final Class<T> type) {
        // Params are taken once, when the request is built, so a later change in getParams does
        // not reach a request that is already queued.
        final Map<String, String> params = getParams();
        StringRequest request = new StringRequest(method, getUrl(), body -> {
            onResponse(body);
            onSuccess(body);
            T parsed;
            try {
                parsed = new Gson().fromJson(body, type);
            } catch (JsonParseException e) {
                onError(new ParseError(e));
                return;
            }
            onResponse(parsed);
            onSuccess(parsed);
        }, this::onError) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        AppContextHolder.getInstance().addToRequestQueue(request);
    }
}
