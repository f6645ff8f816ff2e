/*
 * Keeps one process-wide Volley request queue built on the application context, so every caller
 * shares it; getInstance creates the holder on first use and getRequestQueue recreates the queue
 * if it is null.
 */
package com.app.nobrokerhood.utilities;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {
    private static VolleySingleton instance;
    private RequestQueue requestQueue;
    private static Context appContext;

    private VolleySingleton(Context context) {
        // Keeping only the application context means the singleton never holds on to an activity.
        appContext = context.getApplicationContext();
        requestQueue = getRequestQueue();

        ImageLoader imageLoader = new ImageLoader(requestQueue,
                new BitmapLruCache(appContext));
    }

    /**
     * Synchronized so concurrent first calls can't build two instances; later calls ignore their
     * context argument.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }
}
