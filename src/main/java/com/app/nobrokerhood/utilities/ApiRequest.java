/*
 * Builds a fresh Volley StringRequest each time start runs. getHeaders merges the extra headers
 * with the stored session cookie at send time. parseNetworkResponse saves any new session before
 * the body reaches the listeners. A good body is parsed and passed to callback.onSuccess; network
 * and parse errors both go to callback.onError, and a null callback drops the answer. Every public
 * start method ends in start; the message variants first open a loading dialog, which hideLoader
 * closes on either outcome.
 */
package com.app.nobrokerhood.utilities;

import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.doorcore.app.AppContextHolder;
import com.app.doorcore.dialogs.LoadingDialogManager;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.apache.http.impl.cookie.BasicClientCookie;

import java.util.HashMap;
import java.util.Map;

/**
 * A call to the backend through Volley: the body of the answer is parsed into type and handed to
 * the callback. The session cookie (JSESSIONID) that the backend sets is kept and sent back.
 * Callers start it under several names; those taking a message and a FragmentManager show a
 * progress dialog until the answer comes.
 */
public class ApiRequest<T> {
    /**
     * Package-private, so other classes in this package can use the same cookie name and
     * preference key.
     */
    static final String SESSION_KEY = "JSESSIONID";

    private final String url;
    private final Map<String, String> params;
    private final int method;
    private final ResponseCallback<T> callback;
    private final Class<T> type;
    private final Map<String, String> headers = new HashMap<>();
    /**
     * Passed to Volley's setShouldCache when the request is built; it is true unless a caller
     * turns it off first.
     */
    private boolean shouldCache = true;
    /**
     * Non-null only while this request's loading dialog is showing, which is how hideLoader knows
     * whether to close it.
     */
    private FragmentManager loaderManager;

    public ApiRequest(String url, Map<String, String> params, int method, ResponseCallback<T> callback, Class<T> type) {
        this.url = url;
        // A null map becomes an empty one, so getParams never returns null.
        this.params = params != null ? params : new HashMap<String, String>();
        this.method = method;
        this.callback = callback;
        this.type = type;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    /**
     * Later keys overwrite earlier ones. The map is read when Volley asks for headers, not copied
     * here.
     */
    public void addHeaders(Map<String, String> extra) {
        if (extra != null) {
            headers.putAll(extra);
        }
    }

    public void execute() {
        start();
    }

    public void send() {
        start();
    }

    public void execute(Map<String, String> extraHeaders) {
        addHeaders(extraHeaders);
        start();
    }

    public void send(Map<String, String> extraHeaders) {
        execute(extraHeaders);
    }

    public void execute(String message, FragmentManager fragmentManager) {
        loaderManager = fragmentManager;
        // Every request opens its dialog under the same "ApiRequest" tag.
        LoadingDialogManager.getInstance().show(fragmentManager, "ApiRequest", message);
        start();
    }

    public void executeWithLoader(String message, FragmentManager fragmentManager) {
        execute(message, fragmentManager);
    }

    public void executeWithProgress(String message, FragmentManager fragmentManager) {
        execute(message, fragmentManager);
    }

    public void show(String message, FragmentManager fragmentManager) {
        execute(message, fragmentManager);
    }

    public void showProgress(String message, FragmentManager fragmentManager) {
        execute(message, fragmentManager);
    }

    public void showLoading(String message, FragmentManager fragmentManager) {
        execute(message, fragmentManager);
    }

    public void submit(String message, FragmentManager fragmentManager) {
        execute(message, fragmentManager);
    }

    public void sendWithProgress(String message, FragmentManager fragmentManager) {
        execute(message, fragmentManager);
    }

    private void start() {
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                // The dialog is closed before parsing, so it closes even when parsing fails.
                hideLoader();
                if (callback != null) {
                    T parsed;
                    try {
                        parsed = parse(body);
                    } catch (JsonParseException e) {
                        // A parse failure reaches the caller on the same error path as a network
                        // failure, and onSuccess is skipped.
                        callback.onError(new ParseError(e));
                        return;
                    }
                    callback.onSuccess(parsed);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoader();
                if (callback != null) {
                    callback.onError(error);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Works on a copy, so the session cookie is never stored in the shared headers
                // map. When a session exists, it replaces any Cookie header set through
                // addHeaders.
                Map<String, String> all = new HashMap<>(headers);
                // The empty default means no cookie is sent until the backend has set a session.
                String session = PreferenceStore.getInstance().getString(DoorAppController.getInstance(), SESSION_KEY, "");
                if (!TextUtils.isEmpty(session)) {
                    all.put("Cookie", SESSION_KEY + "=" + session);
                }
                return all;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Runs before the body is delivered, so the new session is already stored for the
                // next request.
                keepSession(response);
                return super.parseNetworkResponse(response);
            }
        };
        // Applied to the new request because each start builds a fresh one.
        request.setShouldCache(shouldCache);
        AppContextHolder.getInstance().addToRequestQueue(request);
    }

    @SuppressWarnings("unchecked")
    private T parse(String body) {
        // A null type or String.class hands back the raw body through an unchecked cast; Gson is
        // skipped.
        if (type == null || type == String.class) {
            return (T) body;
        }
        // Whatever Gson returns, null included, goes to onSuccess unchanged.
        return new Gson().fromJson(body, type);
    }

    private void hideLoader() {
        if (loaderManager != null) {
            LoadingDialogManager.getInstance().hide();
            // Cleared so the second of two hide calls does nothing.
            loaderManager = null;
        }
    }

    static void keepSession(NetworkResponse response) {
        // Some responses carry no header list; without this check, the loop would throw.
        if (response.allHeaders == null) {
            return;
        }
        for (com.android.volley.Header header : response.allHeaders) {
            // The header name is matched in any case, but the value must start exactly with
            // "JSESSIONID=".
            if ("Set-Cookie".equalsIgnoreCase(header.getName()) && header.getValue().startsWith(SESSION_KEY + "=")) {
                // Takes the text after the "=" up to the first ";". For example, "JSESSIONID=abc;
                // Path=/; HttpOnly" gives "abc".
                String value = header.getValue().substring(SESSION_KEY.length() + 1).split(";", 2)[0];
                PreferenceStore.getInstance().putString(DoorAppController.getInstance(), SESSION_KEY, value);
                // The downloads' client (AppContextHolder.httpClient) sends the session from its own cookie store.
                BasicClientCookie cookie = new BasicClientCookie(SESSION_KEY, value);
                // The cookie's domain is the host of ApiUrls.BASE_URL.
                cookie.setDomain(Uri.parse(ApiUrls.BASE_URL).getHost());
                AppContextHolder.getInstance().httpClient.getCookieStore().addCookie(cookie);
            }
        }
    }

    /**
     * Another name for start; it adds no headers and shows no dialog.
     */
    public void initiateCall() {
        start();
    }
}
