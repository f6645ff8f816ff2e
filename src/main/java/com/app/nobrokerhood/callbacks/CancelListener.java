/*
 * A single no-argument callback that is invoked when something is cancelled.
 */
package com.app.nobrokerhood.callbacks;

public interface CancelListener {
    void onCancel();
}
