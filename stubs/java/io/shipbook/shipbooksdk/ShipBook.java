// Stand-in for the Shipbook remote logging SDK (served by no registry here). No log server is
// reached: start() only switches the SDK's Log on, and Log then writes to the device log.
package io.shipbook.shipbooksdk;

import android.app.Application;

public final class ShipBook {
    static volatile boolean started;

    private ShipBook() {
    }

    public static void start(Application application, String appId, String appKey) {
        started = true;
    }
}
