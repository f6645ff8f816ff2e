/*
 * Plain holder for remote-logging settings: a flag for whether remote logging is on, and an app id
 * and key pair. There is no constructor beyond the default, so every field starts as false or null
 * until its setter runs.
 */
package com.app.nobrokerhood.models;

public class LoggingConfiguration {
    private boolean enableRemoteLogging;

    private String shipBookAppId;

    private String shipBookAppKey;

    public String getShipBookAppId() {
        return shipBookAppId;
    }

    public String getShipBookAppKey() {
        return shipBookAppKey;
    }

    public boolean isEnableRemoteLogging() {
        return enableRemoteLogging;
    }

    public void setEnableRemoteLogging(boolean enableRemoteLogging) {
        this.enableRemoteLogging = enableRemoteLogging;
    }

    public void setShipBookAppId(String shipBookAppId) {
        this.shipBookAppId = shipBookAppId;
    }

    public void setShipBookAppKey(String shipBookAppKey) {
        this.shipBookAppKey = shipBookAppKey;
    }

    @Override
    public String toString() {
        // The text includes the id and key values as well as the flag.
        return "LoggingConfiguration{" +
                "enableRemoteLogging=" + enableRemoteLogging +
                ", shipBookAppId='" + shipBookAppId + '\'' +
                ", shipBookAppKey='" + shipBookAppKey + '\'' +
                '}';
    }
}
