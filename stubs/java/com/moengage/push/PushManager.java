// Stand-in for the MoEngage SDK's push manager: the push token is stored for the SDK's requests
// (nothing is sent); payloads go to the push handler.
package com.moengage.push;

import android.content.Context;

import com.moengage.core.SharedPrefs;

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
    }
}
