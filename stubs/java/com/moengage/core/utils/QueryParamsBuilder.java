// Stand-in for the MoEngage SDK's query parameter builder: collects the parameters into a JSON object.
package com.moengage.core.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryParamsBuilder {
    private final JSONObject params;

    public QueryParamsBuilder() {
        this(new JSONObject());
    }

    public QueryParamsBuilder(JSONObject params) {
        this.params = params;
    }

    public QueryParamsBuilder addParam(String key, String value) throws JSONException {
        params.put(key, value);
        return this;
    }

    public QueryParamsBuilder addBooleanParam(String key, boolean value) throws JSONException {
        params.put(key, value);
        return this;
    }

    public JSONObject build() {
        return params;
    }
}
