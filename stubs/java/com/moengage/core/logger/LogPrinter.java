// Stand-in for the MoEngage SDK's log printer: writes the SDK's lines to android.util.Log.
package com.moengage.core.logger;

import android.util.Log;

public class LogPrinter {
    public void log(int priority, String message, Throwable t) {
        Log.println(priority, "MoEngage", t == null ? message : message + '\n' + Log.getStackTraceString(t));
    }
}
