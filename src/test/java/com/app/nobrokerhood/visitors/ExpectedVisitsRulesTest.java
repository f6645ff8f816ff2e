package com.app.nobrokerhood.visitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.models.FrequentVisitorResponse;
import com.app.nobrokerhood.models.GetFrequentResponse;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.VisitorInfo;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.backend.BackendServer;
import stubs.backend.Store;

/**
 * The rules behind inviting guests and the Expected tab (C7, C10), with the requests the invite form,
 * the expected list and its cancel/pause actions send: each guest gets a passcode, a cancelled invite
 * leaves the list, a paused frequent pass stays listed as paused.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpectedVisitsRulesTest {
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

    private static <T> T call(String url, Map<String, String> params, int method, Class<T> type) throws Exception {
        Object out = VisitorsTestData.call(url, params, method, type);
        assertTrue("request failed: " + out, type.isInstance(out));
        return type.cast(out);
    }

    private List<GetFrequentResponse> expected() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("pageSize", "20");
        params.put("visitorCategory", "PENDING");
        params.put("apartmentId", "a1");
        return call(ApiUrls.FREQUENT_VISITORS + AppUtils.getInstance().toQueryString(params), new HashMap<>(), 0,
                FrequentVisitorResponse.class).getData().getPending();
    }

    @Test
    public void invitedGuestsGetPasscodesAndACancelledInviteLeavesTheList() throws Exception {
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date());
        Map<String, String> invite = new HashMap<>();
        invite.put("expectedInTime", today);
        invite.put("expectedOutTime", today);
        invite.put("visitorType", "GUEST");
        invite.put("apartmentId", "a1");
        invite.put("visitorInfo", new Gson().toJson(Arrays.asList(new VisitorInfo("Meera", "+919000000001", "91"),
                new VisitorInfo("Kiran", "+919000000002", "91"))));
        assertEquals(1, call(ApiUrls.BASE_URL + "api/v1/secured/visit/request", invite, 1, Response.class).getSts());

        List<GetFrequentResponse> pending = expected();
        assertEquals(2, pending.size());
        assertEquals(6, pending.get(0).getVisitor().getPassCode().length());

        Map<String, String> cancel = new HashMap<>();
        cancel.put("visitId", pending.get(0).getVisitor().getId());
        cancel.put("status", "false");
        call(ApiUrls.baseUrl + "api/v1/secured/visit/update", cancel, 1, Response.class);
        assertEquals(1, expected().size());
    }

    @Test
    public void aPausedFrequentPassIsListedAsPaused() throws Exception {
        server.store().insert("frequentVisits", Store.rec("id", "f1", "apartmentId", "a1", "active", true,
                "status", true, "frequentVisit", true, "days", "MON,TUE", "timeSlot", "09:00-11:00",
                "visitor", Store.rec("visitorType", "DELIVERY", "company", "Amazon")));
        call(String.format(ApiUrls.PAUSE_VISITOR_FREQUENT, "f1"), new HashMap<>(), 2, Response.class);
        List<GetFrequentResponse> pending = expected();
        assertEquals(1, pending.size());
        assertTrue(pending.get(0).getFrequentVisit());
        assertFalse(pending.get(0).getStatus());
    }
}
