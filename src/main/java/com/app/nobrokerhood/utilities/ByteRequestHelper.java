/*
 * Sends a GET through the shared Volley queue and relays the outcome to a ByteResponseCallback:
 * the raw bytes on success, or the error, which is also logged through Logger.
 */
package com.app.nobrokerhood.utilities;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ByteRequestHelper {

    public static void fetchBytes(Context context, String url, ByteResponseCallback callback){
        ByteArrayRequest byteArrayRequest = new ByteArrayRequest(Request.Method.GET, url,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        callback.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The caller hears of the failure before the exception is logged.
                callback.onError(error);
                Logger.logException(error);
            }
        }, null);

        VolleySingleton.getInstance(context).addToRequestQueue(byteArrayRequest);
    }

    /**
     * Package-private, so code outside this package cannot name this type to implement a callback.
     */
    interface ByteResponseCallback {
        void onSuccess(byte[] response);
        void onError(VolleyError error);
    }
}
