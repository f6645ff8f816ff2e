// Stand-in for the MoEngage SDK's CoreUtils: the string and clock helpers its modules call.
package com.moengage.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CoreUtils {
    private CoreUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(new Date(millis));
    }

    public static String getCurrentTimeString() {
        return formatTime(getCurrentTimeMillis());
    }
}
