// Stand-in for the MoEngage SDK's logger (the SDK is served by no registry here): hands each line to
// the printers added with addPrinter; with none added it prints nothing.
package com.moengage.core;

import android.util.Log;

import com.moengage.core.logger.LogPrinter;

import java.util.concurrent.CopyOnWriteArrayList;

public final class Logger {
    private static final CopyOnWriteArrayList<LogPrinter> printers = new CopyOnWriteArrayList<>();

    private Logger() {
    }

    public static void addPrinter(LogPrinter printer) {
        if (printer != null && !printers.contains(printer)) printers.add(printer);
    }

    public static void verbose(String message) {
        print(Log.VERBOSE, message, null);
    }

    public static void info(String message) {
        print(Log.INFO, message, null);
    }

    public static void warn(String message) {
        print(Log.WARN, message, null);
    }

    public static void error(String message) {
        print(Log.ERROR, message, null);
    }

    public static void error(String message, Throwable t) {
        print(Log.ERROR, message, t);
    }

    private static void print(int priority, String message, Throwable t) {
        for (LogPrinter printer : printers) printer.log(priority, message, t);
    }
}
