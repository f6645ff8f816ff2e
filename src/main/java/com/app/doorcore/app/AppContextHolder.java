package com.app.doorcore.app;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.app.doorcore.preferences.PreferenceStore;

import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The core module's app-wide holder: the application context, the Volley request queue and the
 * HTTP client that downloads use. The Application registers itself here when it starts.
 */
public class AppContextHolder {
    /**
     * One per process, made on the first getInstance call.
     */
    private static AppContextHolder instance;

    public DefaultHttpClient httpClient;
    private Context context;
    private RequestQueue requestQueue;

    public static synchronized AppContextHolder getInstance() {
        if (instance == null) {
            instance = new AppContextHolder();
        }
        return instance;
    }

    /**
     * Keeps the application context, not the caller's, so a screen passed here is not held after
     * it goes. Calling again drops the queue and replaces the HTTP client, so the next
     * getRequestQueue builds a new queue.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        requestQueue = null;
        httpClient = new DefaultHttpClient();
    }

    /**
     * Null until init has run.
     */
    public Context getApplicationContext() {
        return context;
    }

    public RequestQueue getRequestQueue() {
        // Built on first use, not in init, and kept until init runs again.
        if (requestQueue == null) {
            // A space in a URL goes out as %20, as the platform's HTTP client sends it.
            // Each call carries the backend's session (JSESSIONID, kept by ApiRequest), whoever built the request.
            requestQueue = Volley.newRequestQueue(context, new HurlStack(url -> url.replace(" ", "%20")) {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    HttpURLConnection connection = super.createConnection(url);
                    String session = PreferenceStore.getInstance().getString(context, "JSESSIONID", "");
                    // With no stored session, no Cookie header is sent at all, rather than an
                    // empty JSESSIONID.
                    if (!session.isEmpty()) {
                        connection.setRequestProperty("Cookie", "JSESSIONID=" + session);
                    }
                    return connection;
                }
            });
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
