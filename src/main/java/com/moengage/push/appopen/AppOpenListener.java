package com.moengage.push.appopen;

import android.content.Context;

/**
 * Notified when the app is opened.
 */
public interface AppOpenListener {

    /**
     * Called with the context handed to PushKitManager.notifyAppOpen, which is never null there.
     */
    void onAppOpen(Context context);
}
