/*
 * A single no-argument callback for refresh events.
 */
package com.app.nobrokerhood.callbacks;

public interface RefreshListener {
    void onRefresh();
}
