package com.app.nobrokerhood.visitors;

import com.google.gson.JsonObject;

import stubs.backend.BackendServer;
import stubs.backend.Store;

/** What only the visitors tests need: a visitor the gate registers. */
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
}
