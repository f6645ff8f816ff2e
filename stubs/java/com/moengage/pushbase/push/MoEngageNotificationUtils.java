// Stand-in for the MoEngage SDK's push payload check: a payload is the platform's when its
// "push_from" value is "moengage".
package com.moengage.pushbase.push;

import java.util.Map;

public final class MoEngageNotificationUtils {
    private MoEngageNotificationUtils() {
    }

    public static boolean isFromMoEngagePlatform(Map<String, String> payload) {
        return payload != null && "moengage".equals(payload.get("push_from"));
    }
}
