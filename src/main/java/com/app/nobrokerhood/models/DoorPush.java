/*
 * Turns a push message, given as a string map whose "banner", "buttons" and "payload" entries hold
 * JSON text, into parsed JSON members, and offers the buttons as DoorPushButton objects. The
 * constructor parses each entry on its own, so a malformed or missing entry leaves only that
 * member at its empty default while the others still load. getSamplePush goes the other way and
 * builds the same map shape from three JSON values.
 */
package com.app.nobrokerhood.models;

import android.content.Context;
import android.text.TextUtils;

import com.app.nobrokerhood.utilities.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoorPush {
    public static final String TAG = "DoorPush";
    /**
     * Starts as an empty object, so hasBanner and getBannerObject never see null when the "banner"
     * entry is absent or fails to parse.
     */
    private JSONObject bannerObject = new JSONObject();
    private JSONArray buttonsObject = new JSONArray();
    private JSONObject payloadObject = new JSONObject();
    private Context context;

    public DoorPush(Map<String,String> map, Context context){
        this.context = context;
        // Each of the three parses has its own try block; a JSONException in one is only printed,
        // and that field keeps its empty default.
        try {
            String bannerString = map.get("banner");
            // TextUtils.isEmpty treats both a missing key (null) and "" as absent, so no parse is
            // attempted.
            if (!TextUtils.isEmpty(bannerString))
                bannerObject = new JSONObject(bannerString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            String buttons = map.get("buttons");
            if (!TextUtils.isEmpty(buttons))
                buttonsObject = new JSONArray(buttons);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            String payload = map.get("payload");
            if (!TextUtils.isEmpty(payload))
                payloadObject = new JSONObject(payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after all three fields are assigned, because it reads the payload.
        runPostHooks();
    }

    private void runPostHooks(){
        // The title checks currently trigger no follow-up action.
        if(!getPayloadObject().optString("title").contains("Accepted:")) {
            getPayloadObject().optString("title").contains("Rejected:");
        }
    }

    /**
     * Produces the map format the constructor reads by calling toString on each argument, so every
     * argument must be non-null; the result is also logged at debug level.
     */
    public static Map<String,String> getSamplePush(JSONObject banner, JSONArray buttons, JSONObject payload) {
        Map<String, String> map = new HashMap<>();
        map.put("banner", banner.toString());
        map.put("buttons", buttons.toString());
        map.put("payload", payload.toString());
        Logger.debug(TAG, "requested sample object: " + map.toString());
        return map;
    }

    public JSONObject getBannerObject() {
        return bannerObject;
    }

    /**
     * Builds a new list on each call, one DoorPushButton per array element. optString gives "" for
     * a missing key, which DoorPushButton turns into its POST method and CHECK icon fallbacks.
     */
    public ArrayList<DoorPushButton> getButtons() {
        ArrayList<DoorPushButton> buttons = new ArrayList<>();
        if(buttonsObject != null) {
            for (int i = 0; i < buttonsObject.length(); i++) {
                JSONObject object = buttonsObject.optJSONObject(i);
                buttons.add(new DoorPushButton(object.optString("actionName"), object.optString("icon"), object.optString("endpointURL"), object.optString("methodType"), object.optString("formParams")));
            }
        }
        return buttons;
    }

    public JSONObject getPayloadObject() {
        return payloadObject;
    }

    public boolean hasBanner() {
        // True only when the banner holds a non-empty "url" value, so an empty banner gives false.
        return !TextUtils.isEmpty(bannerObject.optString("url"));
    }

    public boolean hasButtons() {
        // Zero length when the "buttons" entry was missing, empty or unparsable.
        return buttonsObject.length() != 0;
    }
}
