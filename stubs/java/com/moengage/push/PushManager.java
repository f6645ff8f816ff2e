// Stand-in for the MoEngage SDK's push manager: the push token is stored for the SDK's requests
// and, as on the app's start, the token's inbox is synced (PushAmpServerSyncTask, off the main
// thread: the pushes it missed go to the push handler); payloads go to the push handler.
package com.moengage.push;

import android.content.Context;

import com.moengage.core.SharedPrefs;
import com.moengage.pushamp.internal.sync.remote.PushAmpServerSyncTask;

public class PushManager {
    private static PushManager instance;
    private final PushHandler pushHandler = new PushHandler();

    public static synchronized PushManager getInstance() {
        if (instance == null) instance = new PushManager();
        return instance;
    }

    public PushHandler getPushHandler() {
        return pushHandler;
    }

    public void refreshToken(Context context, String token) {
        SharedPrefs.getInstance(context).savePushId(token);
        new Thread(new PushAmpServerSyncTask(context.getApplicationContext(), true, null)::execute).start();
    }
}
