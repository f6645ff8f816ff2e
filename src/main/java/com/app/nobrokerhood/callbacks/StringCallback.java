/*
 * A single callback that delivers one string value.
 */
package com.app.nobrokerhood.callbacks;

public interface StringCallback {
    void onValue(String value);
}
