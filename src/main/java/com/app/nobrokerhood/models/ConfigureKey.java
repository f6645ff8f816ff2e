/*
 * Mutable holder for the mapStaticApiKey string, with a plain getter and setter.
 */
package com.app.nobrokerhood.models;

public class ConfigureKey {
    private String mapStaticApiKey;

    public String getMapStaticApiKey() {
        return mapStaticApiKey;
    }

    public void setMapStaticApiKey(String mapStaticApiKey) {
        this.mapStaticApiKey = mapStaticApiKey;
    }
}
