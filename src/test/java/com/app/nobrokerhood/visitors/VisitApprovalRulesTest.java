package com.app.nobrokerhood.visitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.Visitor;
import com.app.nobrokerhood.models.VisitorWrapper;
import com.app.nobrokerhood.utilities.ApiRequest;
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

/**
 * The gate approval rules (C16) with the requests the app's approval screen and visitor log send
 * (ApiUrls.APPROVAL_URL; api/v2/secured/visit/all by category): an answer changes the visit the log shows.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitApprovalRulesTest {
    private SignedInResident resident;

    @Before
    public void setUp() throws Exception {
        resident = new SignedInResident();
    }

    @After
    public void tearDown() {
        if (resident != null) resident.stop();
    }

    private <T> Object call(String url, Map<String, String> params, int method, Class<T> type) {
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
        SignedInResident.await(() -> out[0] != null);
        return out[0];
    }

    private Object answer(String visitId, String approval) {
        Map<String, String> params = new HashMap<>();
        params.put("visitId", visitId);
        params.put("approval", approval);
        return call(ApiUrls.APPROVAL_URL, params, 1, Response.class);
    }

    private VisitorWrapper.Data log(String category) {
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("pageSize", "5");
        params.put("visitorCategory", category);
        params.put("apartmentId", "a1");
        Object r = call(ApiUrls.BASE_URL + "api/v2/secured/visit/all?" + AppUtils.getInstance().toQueryString(params),
                new HashMap<>(), 0, VisitorWrapper.class);
        return ((VisitorWrapper) r).getData();
    }

    @Test
    public void allowingLetsTheVisitorInAndDenyingFilesItUnderDenied() {
        JsonObject ravi = resident.waitingVisitor("Ravi", "GUEST");
        JsonObject courier = resident.waitingVisitor("Swift Courier", "DELIVERY");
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
    public void aSecondAnswerAndAnotherFlatsVisitorAreRefused() {
        JsonObject ravi = resident.waitingVisitor("Ravi", "GUEST");
        answer(ravi.get("id").getAsString(), "RESIDENT");
        assertEquals(0, ((Response) answer(ravi.get("id").getAsString(), "DENIED")).getSts());
        assertEquals(1, log("CURRENT").getCurrent().size());

        JsonObject other = resident.waitingVisitor("Stranger", "GUEST");
        other.addProperty("apartmentId", "a5");
        Object refused = answer(other.get("id").getAsString(), "RESIDENT");
        assertTrue(refused instanceof VolleyError);
        assertEquals(403, ((VolleyError) refused).networkResponse.statusCode);
    }
}
