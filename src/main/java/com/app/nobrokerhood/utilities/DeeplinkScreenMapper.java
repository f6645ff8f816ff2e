/*
 * Maps a deeplink string to a screen name using case-insensitive substring checks. Path fragments
 * are tried first, then bare keywords in resolveInternalString. The first check that matches wins,
 * and an empty string means nothing matched. One shared instance is exposed through getInstance.
 */
package com.app.nobrokerhood.utilities;

public class DeeplinkScreenMapper {

    private static final DeeplinkScreenMapper INSTANCE = new DeeplinkScreenMapper();

    private DeeplinkScreenMapper() {

    }

    public static DeeplinkScreenMapper getInstance() {
        return INSTANCE;
    }

    public String resolveScreenName(String deeplink) {
        String screenName = "";
        Logger.error("varek", "screenNameForDeeplink deeplink-- " + deeplink);
        // Because every check is a substring test, order decides ties: a link containing both
        // "visitor/past" and "visitor/current" resolves to VISITOR_PAST.
        if (AppUtils.containsIgnoreCase(deeplink, "self/dialyhelps"))
            screenName = "SELF_DAILY_HELP";
        else if (AppUtils.containsIgnoreCase(deeplink, "tenant/notice"))
            screenName = "NOTICE";
        else if (AppUtils.containsIgnoreCase(deeplink, "visitor/upcoming"))
            screenName = "VISITOR_UPCOMING";
        else if (AppUtils.containsIgnoreCase(deeplink, "visitor/past"))
            screenName = "VISITOR_PAST";
        else if (AppUtils.containsIgnoreCase(deeplink, "visitor/current"))
            screenName = "VISITOR_CURRENT";
        else if (AppUtils.containsIgnoreCase(deeplink, "visitor/courier"))
            screenName = "VISITOR_COURIER";
        else if (AppUtils.containsIgnoreCase(deeplink, "st/updated"))
            screenName = "COMPLAINTS_TICKETS";
        else {
            // Reached only when no path fragment matched; its result, possibly empty, is returned
            // as is.
            return resolveInternalString(deeplink);
        }
        return screenName;
    }

    private String resolveInternalString(String deeplink) {
        if (AppUtils.containsIgnoreCase(deeplink, "SELF_DAILY_HELP")) {
            return "SELF_DAILY_HELP";
        } else if (AppUtils.containsIgnoreCase(deeplink, "CREATE_TICKET")) {
            return "CREATE_TICKET";
        } else if (AppUtils.containsIgnoreCase(deeplink, "NOTIFY_GATE")) {
            return "NOTIFY_GATE";
        } else if (AppUtils.containsIgnoreCase(deeplink, "START_DISCUSSION")) {
            return "START_DISCUSSION";
        } else if (AppUtils.containsIgnoreCase(deeplink, "MAINTENANCE")) {
            return "MAINTENANCE";
        } else if (AppUtils.containsIgnoreCase(deeplink, "bookings")) {
            return "bookings";
        } else if (AppUtils.containsIgnoreCase(deeplink, "SUPPORT")) {
            return "SUPPORT";
        } else if (AppUtils.containsIgnoreCase(deeplink, "admin")) {
            return "admin";
        } else if (AppUtils.containsIgnoreCase(deeplink, "classes-unsubscribe")) {
            return "classes-unsubscribe";
        } else if (AppUtils.containsIgnoreCase(deeplink, "classes")) {
            return "classes";
        } else if (AppUtils.containsIgnoreCase(deeplink, "polls")) {
            return "polls";
        } else if (AppUtils.containsIgnoreCase(deeplink, "already-paid")) {
            return "already-paid";
        }
        // No keyword matched, so the caller gets an empty screen name.
        return "";
    }

}
