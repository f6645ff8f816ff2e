package com.moengage.push.appopen;

import android.content.Context;

import com.moengage.core.Logger;

/**
 * Forwards app open events to the PushKit module.
 * If PushKit module is present then will invoke the corresponding methods, otherwise not.
 */
public class PushKitManager {

    /**
     * Lazily created, process-wide singleton set up through double-checked locking in getInstance.
     */
    private static PushKitManager instance;
    /**
     * Stays null when the PushKit handler class cannot be loaded; every call site checks for that.
     */
    AppOpenListener listener;

    private PushKitManager() {
        //load the push kit handler
        loadPushKitHandler();
    }

    public static PushKitManager getInstance() {
        if (instance == null) {
            synchronized (PushKitManager.class) {
                if (instance == null) {
                    instance = new PushKitManager();
                }
            }
        }
        return instance;
    }

    /**
     * If push kit module is available then initialise.
     */
    private void loadPushKitHandler() {
        // Loaded by reflection so this class works whether or not the PushKit module is bundled;
        // any load or cast failure is treated as absent.
        try {
            listener = (AppOpenListener) Class.forName("com.moengage.hms.pushkit.PushKitHandlerImpl")
                    .newInstance();
        } catch (Exception e) {
            Logger.info("PushKitManager PushKit module not present.");
        }
    }

    /**
     * Check whether the push kit module is present or not
     *
     * @return - {@code true} if the push kit module is present and initialised, {@code false}
     *         otherwise
     */
    public boolean isPushKitAvailable() {
        return listener != null;
    }

    /**
     * Notify the PushKit module about the app open action.
     * The module is notified only if push kit is available and initialised.
     *
     * @param context - app context.
     */
    public void notifyAppOpen(Context context) {
        // A null context or missing module makes this a silent no-op.
        if (context != null && listener != null) {
            listener.onAppOpen(context);
        }
    }
}
