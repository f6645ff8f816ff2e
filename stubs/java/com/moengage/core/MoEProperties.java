// Stand-in for the MoEngage SDK's event properties: the attributes of one tracked event.
package com.moengage.core;

import java.util.LinkedHashMap;
import java.util.Map;

public class MoEProperties {
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public MoEProperties addProperty(String name, Object value) {
        properties.put(name, value);
        return this;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
