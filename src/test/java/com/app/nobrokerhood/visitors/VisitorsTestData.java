package com.app.nobrokerhood.visitors;

import com.android.volley.VolleyError;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.google.gson.JsonObject;

import java.util.Map;

import stubs.backend.BackendServer;
import stubs.backend.Store;

/** What only the visitors tests need: a visitor the gate registers, and a request sent as the screens send it. */
final class VisitorsTestData {
    private VisitorsTestData() {
    }

    /** A visitor the gate has registered for flat a1, waiting for the resident's answer. */
    static JsonObject waitingVisitor(BackendServer server, String name, String type) {
        long now = System.currentTimeMillis();
        return server.store().insert("visits", Store.rec("apartmentId", "a1", "visitorType", type, "visitorName", name,
                "phone", "9000000001", "approvalType", "WAITING", "active", true, "expectedInTime", now,
                "expectedOutTime", now + 3_600_000L, "createdOn", now,
                "visitingApartment", Store.rec("id", "a1", "name", "A-101")));
    }

    /** Sends a request through the app's ApiRequest; the answer (or the VolleyError). */
    static <T> Object call(String url, Map<String, String> params, int method, Class<T> type) throws Exception {
        final Object[] out = new Object[1];
        new ApiRequest<>(url, params, method, new ResponseCallback<T>() {
            @Override
            public void onSuccess(T data) {
                out[0] = data;
            }

            @Override
            public void onError(VolleyError error) {
                out[0] = error;
            }
        }, type).execute();
        TestSupport.waitFor(() -> out[0] != null);
        return out[0];
    }
}
