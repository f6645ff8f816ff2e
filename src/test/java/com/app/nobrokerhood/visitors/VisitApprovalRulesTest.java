package com.app.nobrokerhood.visitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.Visitor;
import com.app.nobrokerhood.models.VisitorWrapper;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer;

/**
 * The gate approval rules (C16) with the requests the app's approval screen and visitor log send
 * (ApiUrls.APPROVAL_URL; api/v2/secured/visit/all by category): an answer changes the visit the log shows.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitApprovalRulesTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object answer(String visitId, String approval) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("visitId", visitId);
        params.put("approval", approval);
        return VisitorsTestData.call(ApiUrls.APPROVAL_URL, params, 1, Response.class);
    }

    private VisitorWrapper.Data log(String category) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("pageSize", "5");
        params.put("visitorCategory", category);
        params.put("apartmentId", "a1");
        Object r = VisitorsTestData.call(ApiUrls.BASE_URL + "api/v2/secured/visit/all?" + AppUtils.getInstance().toQueryString(params),
                new HashMap<>(), 0, VisitorWrapper.class);
        return ((VisitorWrapper) r).getData();
    }

    @Test
    public void allowingLetsTheVisitorInAndDenyingFilesItUnderDenied() throws Exception {
        JsonObject ravi = VisitorsTestData.waitingVisitor(server, "Ravi", "GUEST");
        JsonObject courier = VisitorsTestData.waitingVisitor(server, "Swift Courier", "DELIVERY");
        assertTrue(log("CURRENT").getCurrent().isEmpty());

        assertEquals(1, ((Response) answer(ravi.get("id").getAsString(), "RESIDENT")).getSts());
        assertEquals(1, ((Response) answer(courier.get("id").getAsString(), "DENIED")).getSts());

        List<Visitor> inside = log("CURRENT").getCurrent();
        assertEquals(1, inside.size());
        assertEquals("Ravi", inside.get(0).getVisitorName());
        assertEquals("Asha Rao", inside.get(0).getApprovedBy().getName());
        assertTrue(inside.get(0).getInTime() > 0);
        List<Visitor> denied = log("DENIED").getDenied();
        assertEquals(1, denied.size());
        assertEquals("Swift Courier", denied.get(0).getVisitorName());
    }

    @Test
    public void aSecondAnswerAndAnotherFlatsVisitorAreRefused() throws Exception {
        JsonObject ravi = VisitorsTestData.waitingVisitor(server, "Ravi", "GUEST");
        answer(ravi.get("id").getAsString(), "RESIDENT");
        assertEquals(0, ((Response) answer(ravi.get("id").getAsString(), "DENIED")).getSts());
        assertEquals(1, log("CURRENT").getCurrent().size());

        JsonObject other = VisitorsTestData.waitingVisitor(server, "Stranger", "GUEST");
        other.addProperty("apartmentId", "a5");
        Object refused = answer(other.get("id").getAsString(), "RESIDENT");
        assertTrue(refused instanceof VolleyError);
        assertEquals(403, ((VolleyError) refused).networkResponse.statusCode);
    }
}
