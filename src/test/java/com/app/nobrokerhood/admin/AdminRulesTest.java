package com.app.nobrokerhood.admin;

import static org.junit.Assert.assertEquals;

import com.app.nobrokerhood.models.ApproveStaffResponse;
import com.app.nobrokerhood.models.NoticeBoardWrapper;
import com.app.nobrokerhood.models.PostNoticeResponse;
import com.app.nobrokerhood.models.ResidentApprovalResponse;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stubs.backend.BackendServer;

/** The rules the admin jobs rest on, through the app's requests and URLs against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdminRulesTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18080);
        AdminTestSupport.signInAsAdmin(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void approvedResidentLeavesPendingListAndCannotBeDecidedAgain() throws Exception {
        server.store().insert("residentApprovals", JsonParser.parseString("{\"societyId\":\"s1\",\"status\":\"PENDING\","
                + "\"ownerORTenantUI\":{\"person\":{\"id\":\"p9\",\"name\":\"Ravi\"},\"apartment\":{\"id\":\"a1\"},\"residentType\":\"OWNER\"}}")
                .getAsJsonObject());
        String list = ApiUrls.RESIDENT_APPROVALS_URL + "?societyId=s1&start=1&length=10";
        assertEquals(1, ((ResidentApprovalResponse) AdminTestSupport.call(list, new HashMap<>(), 0, ResidentApprovalResponse.class)).getData().size());

        Map<String, String> params = new HashMap<>();
        params.put("apartmentId", "a1");
        String approve = ApiUrls.APPROVAL_BASE_URL + "resident/approve/p9";
        assertEquals(1, ((ApproveStaffResponse) AdminTestSupport.call(approve, params, 1, ApproveStaffResponse.class)).getSts());
        assertEquals(0, ((ResidentApprovalResponse) AdminTestSupport.call(list, new HashMap<>(), 0, ResidentApprovalResponse.class)).getData().size());
        assertEquals(0, ((ApproveStaffResponse) AdminTestSupport.call(approve, params, 1, ApproveStaffResponse.class)).getSts());
    }

    @Test
    public void postedNoticeShowsOnNoticeBoard() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("noticeType", "GENERAL");
        params.put("noticeRecipient", "ALL");
        params.put("subject", "Water cut on Sunday");
        params.put("text", "<p>From 10 to 2</p>");
        params.put("enableEmailNotification", "false");
        params.put("societyId", "s1");
        assertEquals(1, ((PostNoticeResponse) AdminTestSupport.call(ApiUrls.POST_NOTICE, params, 1, PostNoticeResponse.class)).getSts());
        NoticeBoardWrapper board = (NoticeBoardWrapper) AdminTestSupport.call(ApiUrls.NOTICE_BOARD_LIST_URL + "?societyId=s1&page=1&size=10",
                new HashMap<>(), 0, NoticeBoardWrapper.class);
        assertEquals("Water cut on Sunday", board.getData().get(0).getSubject());
    }
}
