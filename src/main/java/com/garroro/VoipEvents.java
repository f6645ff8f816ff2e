/*
 * Defines VoIP call analytics event names as string constants and forwards an event, with optional
 * string properties, to the app's logEventWithExtras helper. Both sendEvent overloads end in that
 * single call.
 */
package com.garroro;

import com.app.nobrokerhood.utilities.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class VoipEvents {

    public static String CALL_ACTIVITY_DESTROYED = "call_activity_destroyed";

    /**
     * Each constant's value is the exact event name string passed to the analytics helper as the
     * action.
     */
    public static String CALL_DISCONNECT_NOTIFICATION_RECEIVED = "call_disconnect_notification_received";
    public static String CALL_END_CLICKED = "call_end_clicked";

    public static String CALL_HANGUP_CLICKED = "call_hangup_clicked";
    public static String CALL_MUTE_CLICKED = "call_mute_clicked";
    public static String CALL_NOTIFICATION_RECEIVED = "call_notification_received";
    public static String CALL_SPEAKER_ON_CLICKED = "call_speaker_on_clicked";
    public static String CALL_SPEAKER_OFF_CLICKED = "call_speaker_off_clicked";
    public static String CALL_START_CLICKED = "call_start_clicked";
    public static String CALL_START_CLICKED_SEARCH = "call_start_clicked_search";
    public static String CALL_REGISTRATION_FAILED = "call_registration_failed";
    public static String CALL_FEEDBACK_RATING_CLICKED = "call_feedback_rating_clicked";
    public static String CALL_FEEDBACK_NOTNOW = "call_feedback_notnow";
    public static String CALL_FEEDBACK_SUBMIT_CLICKED = "call_feedback_submit_clicked";
    public static String CALL_UNMUTE_CLICKED = "call_unmute_clicked";
    public static String CALL_RECEIVED_CLICKED = "call_received_clicked";
    private static String CATEGORY = "VOIP_CALL";

    /**
     * Sends the action with no extra properties by supplying a new empty HashMap, so the helper
     * receives an empty map rather than null on this path.
     */
    public static void sendEvent(String action) {
        sendEvent(action, new HashMap<>());
    }

    /**
     * Passes the action and map straight through, with no copying or checks; a null action or map
     * is forwarded as is.
     */
    public static void sendEvent(String action, Map<String, String> properties) {
        AppUtils.getInstance().logEventWithExtras(action, properties);
    }
}
