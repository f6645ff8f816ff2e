// Stand-in for the MoEngage push-amp module's entry point: one controller for the app.
package com.moengage.pushamp.internal;

import android.content.Context;

public class PushAmpManager {
    private static PushAmpManager instance;
    private PushAmpController controller;

    public static synchronized PushAmpManager getInstance() {
        if (instance == null) instance = new PushAmpManager();
        return instance;
    }

    public synchronized PushAmpController getController(Context context) {
        if (controller == null) controller = new PushAmpController(context.getApplicationContext());
        return controller;
    }
}
