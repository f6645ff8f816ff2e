/*
 * Receives analytics events as plain strings through its single log method.
 */
package com.app.nobrokerhood.analytics;

public interface EventSink {
    void log(String event);
}
