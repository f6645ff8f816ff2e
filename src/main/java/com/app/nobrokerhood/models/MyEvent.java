/*
 * Mutable key holder; the no-argument constructor leaves the key null until setKey is called.
 */
package com.app.nobrokerhood.models;

/**
 * EventBus event carrying a key.
 */
public class MyEvent {
    private String key;

    public MyEvent() {
    }

    public MyEvent(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
