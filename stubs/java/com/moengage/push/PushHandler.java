// Stand-in for the MoEngage SDK's push handler: keeps the payloads handed to it in memory (shows nothing).
package com.moengage.push;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PushHandler {
    private final List<Map<String, String>> payloads = new ArrayList<>();

    public void handlePushPayload(Context context, Map<String, String> payload) {
        payloads.add(payload);
    }

    public List<Map<String, String>> getHandledPayloads() {
        return payloads;
    }
}
