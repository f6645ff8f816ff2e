/*
 * A generic result callback that gets a typed value on success or a Volley error on failure.
 */
package com.app.nobrokerhood.callbacks;

import com.android.volley.VolleyError;

public interface ResponseCallback<T> {
    void onSuccess(T result);

    void onError(VolleyError error);
}
