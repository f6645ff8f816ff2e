/*
 * Builds every backend address once, when the class is first loaded: configuredServerUrl picks the
 * base URL, and each field below it is that base plus a fixed path. The joining runs only during
 * class initialisation, so every endpoint keeps the base as it was then. Reassigning serverUrl or
 * baseUrl later changes neither the other fields nor any path already built. Many paths carry %s
 * placeholders for String.format, and a few end in "/", "?" or "=" so the caller appends a value.
 * The class also holds a few preference keys, month names and small enums.
 */
package com.app.nobrokerhood.utilities;

import android.text.TextUtils;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.app.DoorAppController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend's base URL and endpoint paths. The base URL is a setting: Remote Config's
 * server_url ({"url": ...}), kept by the splash in the preference prefAppServerUrl.
 */
public class ApiUrls {

    /**
     * Field initialisers run top to bottom, so serverUrl and baseUrl must come before any path
     * built from them. A path field placed above them would read null and produce an address that
     * starts with "null".
     */
    public static String serverUrl = configuredServerUrl();
    /**
     * The five base fields hold the same string; assigning one later leaves the others, and every
     * path built from baseUrl, unchanged.
     */
    public static String baseUrl = serverUrl;
    public static String BASE_URL = serverUrl;
    public static String BASE_URL_HOOD_REST = serverUrl;
    public static String BASE_ADMIN_URL = serverUrl;
    /**
     * No path starts with a slash because configuredServerUrl makes sure the base ends with one,
     * so base and path join with exactly one slash between them.
     */
    public static String APP_API_V4 = baseUrl + "api/v4/user/";
    public static String loginUrl = baseUrl + "api/v1/user/";
    public static String APPROVAL_BASE_URL = baseUrl + "api/v1/secured/admin/approval/";
    /**
     * Filled with String.format(emailOtpUrlFormat, phone); the phone goes into the query exactly
     * as given, so any encoding it needs must happen first.
     */
    public static String emailOtpUrlFormat = baseUrl + "api/v1/user/email-otp?phone=%s";
    /**
     * Takes two arguments joined by a dot; for example, format with "r1" and "pdf" gives
     * ".../receipt/r1.pdf".
     */
    public static String RECEIPT_URL_FORMAT = baseUrl + "api/v1/secured/receipt/%s.%s";
    /**
     * Two arguments in order: the first fills the path segment and the second fills receiptId in
     * the query.
     */
    public static String RECEIPT_DOWNLOAD_URL = baseUrl + "api/v1/secured/receipt-download/%s?receiptId=%s";
    public static String INVOICE_PDF_URL = baseUrl + "api/v1/secured/invoice-pdf/%s?ref=%s";
    /**
     * Unlike the other paths, this one has no api/ prefix: it is the base followed directly by
     * "polls".
     */
    public static String DEFAULT_POLLS_URL = baseUrl + "polls";

    /**
     * These are plain keys, not addresses: they are final and do not depend on the base URL.
     */
    public static final String BLOCKED_USERS_KEY = "blocked_users";
    public static final String BLOCKED_BY_USERS_KEY = "blocked_by_users";
    public static final String RESTRICTED_PERSON_IDS_KEY = "restricted_person_ids";
    public static final String ALLOWED_PERSON_IDS_KEY = "allowed_person_ids";
    /**
     * Twelve entries with Jan at index 0, so a zero-based month number such as Calendar.MONTH
     * indexes it directly; an index of 12 or more throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] MONTH_NAMES = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * ADD_DAILY_HELP and ADD_DAILY_HELP_URL hold identical strings but are separate fields.
     */
    public static String ADD_DAILY_HELP = baseUrl + "api/v1/secured/add-daily-help";
    public static String ADD_DAILY_HELP_URL = baseUrl + "api/v1/secured/add-daily-help";
    public static String ADMIN_REFER_URL = baseUrl + "api/v1/admin-refer";
    public static String ADMIN_SUMMARY_URL = baseUrl + "api/v1/secured/admin-summary";
    public static String APPROVAL_URL = baseUrl + "api/v1/secured/approval";
    public static String ATTENDANCE_HISTORY_URL = baseUrl + "api/v1/secured/attendance-history";
    public static String ATTENDANCE_URL = baseUrl + "api/v1/secured/attendance";
    public static String BLOCK_PERSON_URL = baseUrl + "api/v1/secured/block-person";
    public static String BLOCK_USER_URL = baseUrl + "api/v1/secured/block-user";
    public static String BOOKING_DETAILS_URL = baseUrl + "api/v1/secured/booking-details/%s";
    public static String BOOK_FACILITY_URL = baseUrl + "api/v1/secured/book-facility";
    /**
     * Three placeholders in the order personId, page, pageSize. String.format fills them by
     * position, so arguments given in another order land in the wrong parameters.
     */
    public static String CALL_LOGS = baseUrl + "api/v1/secured/call-logs?personId=%s&page=%s&pageSize=%s";
    public static String CANCEL_BOOKING_URL = baseUrl + "api/v1/secured/cancel-booking";
    /**
     * The id sits in the middle of the path; for example, format with "7" gives
     * ".../visitor-frequent/7/cancel". The pause and resume paths have the same shape.
     */
    public static String CANCEL_VISITOR_INVITE = baseUrl + "api/v1/secured/visitor-frequent/%s/cancel";
    public static String CHAT_REGISTER_URL = baseUrl + "api/v1/secured/chat-register";
    public static String CLASSES_URL = baseUrl + "api/v1/secured/classes";
    public static String CLASS_BOOKINGS_URL = baseUrl + "api/v1/secured/class-bookings";
    public static String CLUB_MEMBER_DETAILS = baseUrl + "api/v1/secured/club-member-details";
    public static String CLUB_PAYMENT_ACKNOWLEDGE = baseUrl + "api/v1/secured/club-payment-acknowledge";
    public static String CLUB_PAYMENT_INITIATE = baseUrl + "api/v1/secured/club-payment-initiate";
    public static String CLUB_TRANSACTION_HISTORY = baseUrl + "api/v1/secured/club-transaction-history";
    public static String COMMERCIAL_RESIDENTS_BY_BLOCK = baseUrl + "api/v1/secured/commercial-residents-by-block";
    public static String COUNTRY_LIST = baseUrl + "api/v1/user/country-list";
    public static String COURIER_COUNT_URL = baseUrl + "api/v1/secured/courier-count?societyId=%s&apartmentId=%s";
    public static String CREATE_ACCOUNT_URL = baseUrl + "api/v1/user/create-account";
    public static String CREATE_TICKET_URL = baseUrl + "api/v1/secured/create-ticket";
    /**
     * Like the other paths that end in "/", this one is completed by appending a segment; for
     * example, adding "42" gives ".../current-residents/42".
     */
    public static String CURRENT_RESIDENTS_URL = baseUrl + "api/v1/secured/current-residents/";
    public static String DAILY_HELP_ATTENDANCE = baseUrl + "api/v1/secured/daily-help-attendance";
    public static String DAILY_HELP_NOTIFICATION_URL = baseUrl + "api/v1/secured/daily-help-notification";
    public static String DAILY_HELP_RATING_REVIEW_URL = baseUrl + "api/v1/secured/daily-help-rating-review/";
    public static String DAILY_HELP_STATUS_URL = baseUrl + "api/v1/secured/daily-help-status";
    public static String DELETE_RENTAL_AGREEMENT = baseUrl + "api/v1/secured/rental-agreement/%s/delete";
    public static String DOCUMENTS_URL = baseUrl + "api/v1/secured/documents";
    public static String EMPLOYEE_ATTENDANCE_URL = baseUrl + "api/v1/secured/employee-attendance";
    /**
     * Two placeholders: name first, then societyId.
     */
    public static String ENUM_VALUES = baseUrl + "api/v1/secured/enum-values?name=%s&societyId=%s";
    public static String FACILITIES_URL = baseUrl + "api/v1/secured/facilities";
    public static String FAMILY_MEMBER_ADD = baseUrl + "api/v1/secured/family-member-add";
    public static String FAMILY_MEMBER_UPDATE = baseUrl + "api/v1/secured/family-member-update";
    public static String FILE_UPLOAD_URL = baseUrl + "api/v1/secured/file-upload";
    public static String FORUM_SHORT_URL = baseUrl + "api/v1/secured/forum-short/";
    public static String FREQUENT_VISITORS = baseUrl + "api/v1/secured/frequent-visitors";
    /**
     * Ends in "limit=", so the caller appends the limit value directly after it.
     */
    public static String FREQUENT_VISITOR_URL = baseUrl + "api/v1/secured/frequent-visitor?limit=";
    public static String GET_CONSENT = baseUrl + "api/v1/secured/consent?personId=%s&serviceType=%s&consentMode=%s";
    public static String GET_DAILY_HELPS = baseUrl + "api/v1/secured/get-daily-helps";
    public static String GET_DAILY_HELP_URL = baseUrl + "api/v1/secured/get-daily-help";
    public static String GET_TOKEN = baseUrl + "api/v1/secured/get-token";
    public static String HDFC_PAYMENT_STATUS = baseUrl + "api/v1/secured/hdfc-payment-status?societyId=%s&orderId=%s";
    public static String ISSUE_CATEGORY_URL = baseUrl + "api/v1/secured/issue-category";
    public static String LOGIN_WITH_SC = baseUrl + "api/v1/user/login-with-sc";
    public static String MC_REQUEST = baseUrl + "api/v1/secured/mc-request";
    /**
     * Ends with "?", so the caller appends a query string that has no leading "?" of its own, such
     * as the one DoorUtilities.urlEncodeUTF8 returns.
     */
    public static String MESSAGE_LIST_URL = baseUrl + "api/v1/secured/message-list?";
    public static String MY_BOOKINGS_URL = baseUrl + "api/v1/secured/my-bookings";
    public static String NOTICE_BOARD_LIST_URL = baseUrl + "api/v1/secured/notice-board-list";
    public static String NOTICE_RECIPIENTS = baseUrl + "api/v1/secured/notice-recipients";
    public static String NOTICE_TYPES = baseUrl + "api/v1/secured/notice-types";
    public static String NOTIFICATION_STATUS_URL = baseUrl + "api/v1/secured/notification-status";
    public static String NOTIFY_FREQUENT_CREATE = baseUrl + "api/v1/secured/notify-frequent-create";
    public static String NOTIFY_FREQUENT_UPDATE = baseUrl + "api/v1/secured/notify-frequent/%s/update";
    public static String OTP_URL = baseUrl + "api/v1/user/otp";
    public static String PARTNER_TOKEN_URL = baseUrl + "api/v1/secured/partner-token";
    public static String PAUSE_VISITOR_FREQUENT = baseUrl + "api/v1/secured/visitor-frequent/%s/pause";
    public static String PAYMENT_GATEWAY_LIST_URL = baseUrl + "api/v1/secured/payment-gateway-list";
    public static String PAYMENT_SUCCESS_URL = baseUrl + "api/v1/secured/payment-success";
    public static String POLLS_MENU = baseUrl + "api/v1/secured/polls-menu?societyId=%s";
    public static String POLL_CREATE = baseUrl + "api/v1/secured/poll-create";
    public static String POLL_UPDATE = baseUrl + "api/v1/secured/poll-update";
    public static String POST_NOTICE = baseUrl + "api/v1/secured/post-notice";
    public static String PUSH_TOKEN_URL = baseUrl + "api/v1/secured/push-token";
    public static String REFERRAL_DATA = baseUrl + "api/v1/referral-data";
    public static String REINVITE_MEMBER = baseUrl + "api/v1/secured/reinvite-member";
    public static String RENTAL_AGREEMENT_UPLOAD_URL = baseUrl + "api/v1/secured/rental-agreement-upload";
    public static String REQUEST_OTP_MAIL = baseUrl + "api/v1/user/request-otp-mail?phone=%s&email=%s";
    public static String RESIDENTS_BY_BLOCK = baseUrl + "api/v1/secured/residents-by-block";
    public static String RESIDENT_APPROVALS_URL = baseUrl + "api/v1/secured/resident-approvals";
    public static String RESIDENT_DIRECTORY = baseUrl + "api/v1/secured/resident-directory";
    public static String RESUME_VISITOR_FREQUENT = baseUrl + "api/v1/secured/visitor-frequent/%s/resume";
    public static String RETRIEVE_SHORT_URL = baseUrl + "api/v1/secured/retrieve-short/";
    public static String SAVE_INTERCOM = baseUrl + "api/v1/secured/save-intercom";
    public static String SCREEN_OPEN_TRACK_URL = baseUrl + "api/v1/secured/screen-open-track";
    public static String SERVICE_APPROVALS = baseUrl + "api/v1/secured/service-approvals";
    public static String SERVICE_PAYMENT = baseUrl + "api/v1/secured/service-payment/";
    public static String SERVICE_PAYMENTS_HISTORY = baseUrl + "api/v1/secured/service-payments-history";
    public static String SOCIETY_BLOCKS = baseUrl + "api/v1/secured/society-blocks";
    public static String SOCIETY_COMMITTEE_URL = baseUrl + "api/v1/secured/society-committee";
    public static String SOS_DETAIL_URL = baseUrl + "api/v1/secured/sos-detail/";
    public static String SOS_DISMISS_URL = baseUrl + "api/v1/secured/sos-dismiss/";
    public static String SOS_REQUEST_URL = baseUrl + "api/v1/secured/sos-request";
    public static String STAFF_APPROVALS = baseUrl + "api/v1/secured/staff-approvals";
    public static String STAFF_DIRECTORY_URL = baseUrl + "api/v1/secured/staff-directory";
    public static String SUBSCRIBE_CLASS_URL = baseUrl + "api/v1/secured/subscribe-class";
    public static String TEST_IVR = baseUrl + "api/v1/secured/test-ivr";
    public static String TICKET_LIST_URL = baseUrl + "api/v1/secured/ticket-list";
    public static String TICKET_URL = baseUrl + "api/v1/secured/ticket/";
    public static String TIME_SLOTS_URL = baseUrl + "api/v1/secured/time-slots";
    public static String TRUECALLER_SIGNIN = baseUrl + "api/v1/user/truecaller-signin";
    public static String UNBLOCK_PERSON_URL = baseUrl + "api/v1/secured/unblock-person";
    public static String UNBLOCK_USER_URL = baseUrl + "api/v1/secured/unblock-user";
    public static String UNSUBSCRIBE_CLASS_URL = baseUrl + "api/v1/secured/unsubscribe-class";
    /**
     * Four placeholders in the order personId, serviceType, consentMode, consentValue; GET_CONSENT
     * takes the first three in the same order.
     */
    public static String UPDATE_CONSENT = baseUrl + "api/v1/secured/consent/update?personId=%s&serviceType=%s&consentMode=%s&consentValue=%s";
    public static String UPDATE_HELP_NOTIFICATION = baseUrl + "api/v1/secured/update-help-notification";
    public static String UPDATE_HELP_STATUS = baseUrl + "api/v1/secured/update-help-status";
    public static String UPDATE_NAME = baseUrl + "api/v1/secured/update-name";
    public static String UPDATE_NOTIFICATION_SETTINGS = baseUrl + "api/v1/secured/update-notification-settings";
    public static String UPDATE_PROFILE_PIC_URL = baseUrl + "api/v1/secured/update-profile-pic";
    public static String UPDATE_SERVICE_PAYMENT_STATUS = baseUrl + "api/v1/secured/update-service-payment-status";
    public static String UPI_PAYMENT_STATUS = baseUrl + "api/v1/secured/upi-payment-status";
    public static String URL_CHECK_AB_CONFIG = baseUrl + "api/v1/secured/check-ab-config";
    public static String URL_GENERATE_BILL = baseUrl + "api/v1/secured/generate-bill";
    public static String URL_PAY_TM_CHECKSUM = baseUrl + "api/v1/secured/pay-tm-checksum";
    public static String URL_PREPAID_BILLS = baseUrl + "api/v1/secured/prepaid-bills";
    public static String URL_RAZOR_PAY_HDFC_INITIATE = baseUrl + "api/v1/secured/razor-pay-hdfc-initiate";
    public static String URL_RAZOR_PAY_INITIATE = baseUrl + "api/v1/secured/razor-pay-initiate";
    public static String URL_UPI_PAYMENT_INITIATE = baseUrl + "api/v1/secured/upi-payment-initiate";
    public static String URL_VERIFY_AB_CODE_PAYMENT = baseUrl + "api/v1/secured/verify-ab-code-payment";
    public static String URL_VERIFY_LATEST_AB_CODE = baseUrl + "api/v1/secured/verify-latest-ab-code";
    public static String URL_VERIFY_OLD_AB_CODE = baseUrl + "api/v1/secured/verify-old-ab-code";
    public static String USER_NAME = baseUrl + "api/v1/user/user-name?phone=@phone";
    public static String USER_NAME_CHECK_URL = baseUrl + "api/v1/user/user-name-check?phone=@phone";
    public static String VEHICLE_URL = baseUrl + "api/v1/secured/vehicle";
    public static String VERIFY_OTP_MAIL = baseUrl + "api/v1/user/verify-otp-mail?personId=%s";
    public static String VISIT_APPROVAL_URL = baseUrl + "api/v1/secured/visit-approval";
    public static String WEB_TOKEN_URL = baseUrl + "api/v1/secured/web-token";
    public static String WHATSAPP_ALERT_STATUS = baseUrl + "api/v1/secured/whatsapp-alert-status";
    public static String WHATSAPP_STATUS = baseUrl + "api/v1/secured/whatsapp-status?personId=%s&societyId=%s";
    public static String WHATS_NEW = baseUrl + "api/v1/secured/whats-new?appVersion=%s&societyId=%s";
    public static String addCommentUrl = baseUrl + "api/v1/secured/add-comment";
    public static String closeTicketUrl = baseUrl + "api/v1/secured/close-ticket/";
    public static String loginWithAccessTokenUrl = baseUrl + "api/v1/user/login-with-access-token";
    public static String notAnIssueUrl = baseUrl + "api/v1/secured/not-an-issue/";
    public static String otpFromUrl = baseUrl + "api/v1/user/otp-from";
    public static String otpRequestUrl = baseUrl + "api/v1/user/otp-request";
    public static String reopenUrl = baseUrl + "api/v1/secured/reopen/";
    public static String requestIvrOtpUrl = baseUrl + "api/v1/user/request-ivr-otp";
    public static String requestOtpUrl = baseUrl + "api/v1/user/request-otp";
    public static String statementRequest = baseUrl + "api/v1/secured/statement-request";
    public static String ticketDetailsUrl = baseUrl + "api/v1/secured/ticket-details/";
    public static String tokenUrl = baseUrl + "api/v1/secured/token";
    public static String updateVisibilityUrl = baseUrl + "api/v1/secured/update-visibility/";
    public static String userNameUrl = baseUrl + "api/v1/user/user-name?phone=@phone";
    public static String validateLoginOtpUrl = baseUrl + "api/v1/user/validate-login-otp";
    public static String visitApprovalUrl = baseUrl + "api/v1/secured/visit-approval";

    public enum TicketState {OPEN, CLOSED, RESOLVED}

    public enum AdminPriority {HIGH, MEDIUM}

    public enum PaymentMode {CASH, UPI}

    /**
     * Prefers the stored preference. Only when that is empty and a remote config object exists
     * does it parse the server_url entry as JSON and take its url member. It runs during class
     * initialisation, so it reads whatever the preference holds at the first use of ApiUrls.
     */
    private static String configuredServerUrl() {
        DoorAppController app = DoorAppController.getInstance();
        String url = PreferenceStore.getInstance().getString(app, "prefAppServerUrl", "");
        if (TextUtils.isEmpty(url) && app.remoteConfig != null) {
            try {
                // optString yields "" when the url member is absent, so a missing member ends in
                // the same empty result as malformed JSON.
                url = new JSONObject(app.remoteConfig.getString("server_url")).optString("url");
            } catch (JSONException e) {
                // Malformed JSON counts as no setting. An exception escaping here would fail class
                // initialisation and leave ApiUrls unusable.
                url = "";
            }
        }
        // Normalises to a trailing slash: "base" becomes "base/" and "base/" stays as it is; an
        // empty value becomes just "/".
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Declared after the method, but still below baseUrl in initialiser order, so these fields
     * read the finished base just like the ones above.
     */
    public static String EMERGENCY_DIRECTORY_URL = baseUrl + "api/v1/secured/emergency-directory";
    public static String BLOCKED_BY_PERSONS_URL = baseUrl + "api/v1/secured/blocked-by-persons";
    public static String BLOCKED_PERSONS_URL = baseUrl + "api/v1/secured/blocked-persons";

    /**
     * Ends in "societyId=", so the id is appended directly; for example, adding "9" gives
     * "...society-features?societyId=9".
     */
    public static String SOCIETY_FEATURES = baseUrl + "api/v1/secured/society-features?societyId=";
}
