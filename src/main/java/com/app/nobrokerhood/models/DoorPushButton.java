/*
 * Holds one action button from a push message: its label, target endpoint, request method, form
 * parameters as JSON text, and icon kind. The constructor maps the method and icon strings onto
 * enums with fallbacks. getFormParams turns the stored JSON text into a flat key/value map on each
 * call.
 */
package com.app.nobrokerhood.models;

import com.app.nobrokerhood.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoorPushButton implements Serializable {
    String actionName;
    String endPointURL;
    MethodType methodType;
    /**
     * Raw JSON array text, parsed again by getFormParams every time it is called.
     */
    String formParams = "";
    IconType iconType;

    public DoorPushButton(String actionName, String iconTypeStr, String endPointURL, String methodTypeStr, String formParams) {
        this.actionName = actionName;
        this.endPointURL = endPointURL;
        // Enum.valueOf needs an exact, case-sensitive constant name: "GET" gives GET, but "get" or
        // "" throws IllegalArgumentException and falls back to POST.
        try {
            this.methodType = MethodType.valueOf(methodTypeStr);
        } catch (IllegalArgumentException i) {
            this.methodType = MethodType.POST;
        }
        this.formParams = formParams;
        // Same fallback rule for the icon: any name that is not one of the five IconType constants
        // becomes CHECK.
        try {
            this.iconType = IconType.valueOf(iconTypeStr);
        } catch (IllegalArgumentException i) {
            this.iconType = IconType.CHECK;
        }
    }

    public String getActionName() {
        return actionName;
    }

    public String getEndPointURL() {
        return endPointURL;
    }

    /**
     * Parses formParams as a JSON array of objects and merges every key of every object into one
     * map, so a later object wins on a duplicate key: [{"a":"1"},{"a":"2","b":"3"}] gives a=2,
     * b=3. Elements that are not objects are skipped, and text that fails to parse as an array
     * gives an empty map.
     */
    public Map<String, String> getFormParams() {
        Map<String, String> mapObject = new HashMap<>();
        try {
            JSONArray jsonObject = new JSONArray(formParams);
            for (int i = 0; i < jsonObject.length(); i++) {
                JSONObject object = jsonObject.optJSONObject(i);
                if (object != null) {
                    Iterator<String> key = object.keys();
                    while (key.hasNext()) {
                        String nextKey = key.next();
                        mapObject.put(nextKey, object.optString(nextKey));
                    }
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return mapObject;
    }

    public int getIconDrawable() {
        int iconDrawable = R.mipmap.ic_launcher;
        switch (getIconType()) {
            case CHECK:
            case SKIP:
            case CROSS:
            case VIEW:
            case SCHEDULE:
                break;
            default:
                iconDrawable = 0;
                break;
        }
        return iconDrawable;
    }

    public IconType getIconType() {
        return iconType;
    }

    public MethodType getMethodType() {
        return methodType;
    }

    @Override
    public String toString() {
        return "DoorPushButton{" +
                "actionName='" + actionName + '\'' +
                ", endPointURL='" + endPointURL + '\'' +
                ", methodType=" + methodType +
                ", formParams='" + formParams + '\'' +
                ", iconType=" + iconType +
                '}';
    }

    /**
     * Constant names must match the incoming methodType strings exactly for valueOf to choose
     * them.
     */
    public enum MethodType {
        GET, POST, PUT, DELETE,DEEP_LINK, DEEP_LINK_EXTERNAL
    }

    public enum IconType {
        CHECK, CROSS,VIEW,SCHEDULE,SKIP
    }
}
