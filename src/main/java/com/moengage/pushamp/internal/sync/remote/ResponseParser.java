/*
 * Turns the raw push-amp sync response into a SyncResult holding one string map per campaign. A
 * result that fails validation, or any exception while parsing, yields SyncResult(false). A null
 * body or a response without messagesInfo yields a success result built without a campaign list.
 * Each array entry adds its "data" object as a string map, tagged with the push source and the
 * response-level app-open flag; entries without "data" are skipped.
 */
package com.moengage.pushamp.internal.sync.remote;

import com.moengage.core.Logger;
import com.moengage.core.rest.NetworkResult;
import com.moengage.core.utils.ResponseValidator;
import com.moengage.pushamp.internal.sync.request.SyncResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ResponseParser {

    private static String messagesInfoKey = "messagesInfo";
    private static String appOpenKey = "on_app_open";
    private static String dataKey = "data";

    private void addPushSourceTag(Map<String, String> jsonMap) {
        jsonMap.put("moe_push_source", "remote_inbox");
    }

    private void addAppOpenFlag(Map<String, String> jsonMap, boolean isAppOpen) {
        jsonMap.put("from_appOpen", Boolean.toString(isAppOpen));
    }

    /**
     * A JSONException while reading an entry's data is logged and gives null, so only that entry
     * is dropped.
     */
    private Map<String, String> parseCampaignPayload(JSONObject data, boolean isAppOpen) {
        try {
            if (!data.has(dataKey))
                return null;

            Map<String, String> jsonMap = jsonToMap(data.getJSONObject(dataKey));
            if (jsonMap == null)
                return null;

            // Tags are added after copying, so they overwrite any keys of the same name that came
            // in the data object.
            addPushSourceTag(jsonMap);
            addAppOpenFlag(jsonMap, isAppOpen);
            return jsonMap;
        } catch (JSONException e) {
            Logger.error("PushAmp_2.1.02_ResponseParser jsonPayloadToMap() : Exception ", e);
        }
        return null;
    }

    private Map<String, String> jsonToMap(JSONObject jsonObject) throws JSONException {
        Map<String, String> jsonMap = new HashMap<>(jsonObject.length());
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            jsonMap.put(key, jsonObject.getString(key));
        }
        return jsonMap;
    }

    SyncResult parseSyncResponse(NetworkResult networkResult) {
        try {
            if (!ResponseValidator.isSuccess(networkResult)) {
                Logger.info("PushAmp_2.1.02_ResponseParser parseSyncResponse() : " +
                        "Sync Failed.");

                // The error message is logged only when a result object exists to read it from.
                if (networkResult != null) {
                    Logger.warn("PushAmp_2.1.02_ResponseParser parseSyncResponse() : " +
                            "Error Message: " + networkResult.errorMessage);
                }
                return new SyncResult(false);
            }

            if(networkResult.body == null) {
                Logger.info("PushAmp_2.1.02_ResponseParser parseSyncResponse() : " +
                        " No response campaigns to show.");
                return new SyncResult(true);
            }

            JSONObject response = new JSONObject(networkResult.body);
            // Defaults to false when the key is absent, and every campaign in this response gets
            // the same flag.
            boolean isAppOpen = response.optBoolean(appOpenKey, false);

            if (!response.has(messagesInfoKey)) {
                return new SyncResult(true);
            }

            JSONArray messageInfoArray = response.getJSONArray(messagesInfoKey);
            List<Map<String, String>> campaignPayloadList = new ArrayList<>();

            // A non-object entry makes getJSONObject throw, and the outer catch then fails the
            // whole response. A missing "data" key, by contrast, drops only that entry; e.g. three
            // entries with one lacking data give a list of two.
            for (int index = 0; index < messageInfoArray.length(); index++) {
                JSONObject data = messageInfoArray.getJSONObject(index);

                Map<String, String> campaignPayload = parseCampaignPayload(data, isAppOpen);
                if (campaignPayload != null) {
                    campaignPayloadList.add(campaignPayload);
                }
            }
            return new SyncResult(true, campaignPayloadList);
        } catch (Exception e) {
            Logger.error("PushAmp_2.1.02_ResponseParser parseSyncResponse() : Exception ", e);
        }
        return new SyncResult(false);
    }
}
