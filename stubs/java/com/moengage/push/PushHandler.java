// Stand-in for the MoEngage SDK's push handler: keeps the payloads handed to it in memory (shows nothing);
// the inbox sync hands them over from its own thread.
package com.moengage.push;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushHandler {
    private final List<Map<String, String>> payloads = new CopyOnWriteArrayList<>();

    public void handlePushPayload(Context context, Map<String, String> payload) {
        payloads.add(payload);
    }

    public List<Map<String, String>> getHandledPayloads() {
        return payloads;
    }
}
