// Stand-in for the Shipbook remote logging SDK's Log: after ShipBook.start, lines go to android.util.Log.
package io.shipbook.shipbooksdk;

public final class Log {
    private Log() {
    }

    public static void v(String tag, String msg) {
        if (ShipBook.started) android.util.Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (ShipBook.started) android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (ShipBook.started) android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (ShipBook.started) android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        if (ShipBook.started) android.util.Log.e(tag, msg, t);
    }
}
