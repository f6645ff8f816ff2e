// Stand-in for the MoEngage condition evaluator: {"filter_operator": "and"|"or", "filters": [...]},
// each filter {"name", "operator": eq|gt|gte|lt|lte, "value"} compared with the named number in the input.
package com.moengage.evaluator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConditionEvaluator {
    private final JSONObject condition;
    private final JSONObject input;

    public ConditionEvaluator(JSONObject condition, JSONObject input) {
        this.condition = condition;
        this.input = input;
    }

    public boolean evaluate() throws JSONException {
        boolean and = !"or".equals(condition.getString("filter_operator"));
        JSONArray filters = condition.getJSONArray("filters");
        for (int i = 0; i < filters.length(); i++) {
            boolean match = matches(filters.getJSONObject(i));
            if (and != match) return match;
        }
        return and;
    }

    private boolean matches(JSONObject filter) throws JSONException {
        String name = filter.getString("name");
        if (!input.has(name)) return false;
        int c = Double.compare(input.getDouble(name), filter.getDouble("value"));
        switch (filter.getString("operator")) {
            case "eq": return c == 0;
            case "gt": return c > 0;
            case "gte": return c >= 0;
            case "lt": return c < 0;
            case "lte": return c <= 0;
            default: throw new JSONException("Unknown operator " + filter.getString("operator"));
        }
    }
}
