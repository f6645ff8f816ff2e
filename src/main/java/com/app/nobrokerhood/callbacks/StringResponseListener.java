/*
 * Delivers either a raw string response or the Volley error.
 */
package com.app.nobrokerhood.callbacks;

import com.android.volley.VolleyError;

public interface StringResponseListener {
    void onResponse(String result);

    void onError(VolleyError error);
}
