package com.app.doorcore.app;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The core module's app-wide holder: the application context, the Volley request queue and the
 * HTTP client that downloads use. The Application registers itself here when it starts.
 */
public class AppContextHolder {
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

    public void init(Context context) {
        this.context = context.getApplicationContext();
        requestQueue = null;
        httpClient = new DefaultHttpClient();
    }

    public Context getApplicationContext() {
        return context;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // A space in a URL goes out as %20, as the platform's HTTP client sends it.
            requestQueue = Volley.newRequestQueue(context, new HurlStack(url -> url.replace(" ", "%20")));
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
